// Stand-in of the app's backend, for local runs and tests: the mood circle (feed pages by id,
// official cards, thumbs, posting, complaints and letters).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.StubServer.User;

import static stub.server.StubServer.apiFail;
import static stub.server.StubServer.apiOk;
import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.str;

/**
 * Feed: pages of {@link #PAGE} moods, newest first, older than the timelineId cursor (absent or 0 =
 * newest). After the 5th mood of a page comes an official card (viewType 10) for one of the AI
 * items; it carries the id of the mood before it, so the last row's id is always a valid cursor.
 * Mood scores are kept in half stars as the app posts them and shown as stars (/ 2).
 */
final class Moods {

    static final int PAGE = 10;
    private static final String[] NICKNAMES = {"晚风", "小鹿乱撞", "阿椰", "橘子汽水", "山海", "Luna", "木子", "夏天的风"};

    private final StubServer server;
    private final TreeMap<Long, Mood> moods = new TreeMap<>();

    static final class Mood {
        long id, time;
        String userId, nickname, headUrl, photoUrl, brief, recognition;
        int gender, beauty, moodHalfStars, fortuneHalfStars, showWidth, showHeight, seedThumbs;
        final Set<String> thumbs = new HashSet<>();
    }

    /** Seeds 25 moods whose photos are generated placeholders, their values read from them (Faces). */
    Moods(StubServer server) {
        this.server = server;
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 25; i++) {
            Mood m = new Mood();
            m.id = i;
            m.time = now - (26 - i) * 47 * 60_000L;
            m.userId = "";
            m.nickname = NICKNAMES[i % NICKNAMES.length];
            m.headUrl = "img/head-seed-" + i % NICKNAMES.length + ".png";
            m.showWidth = 300;
            m.showHeight = 400;
            m.photoUrl = "img/mood-seed-" + i + "-300x400.png";
            Faces f = Faces.of(Ai.placeholder("mood-seed-" + i + "-300x400"));
            m.gender = f.gender;
            m.beauty = f.beauty;
            m.moodHalfStars = 2 * f.mood;
            m.fortuneHalfStars = 2 * f.fortune;
            m.brief = f.brief();
            m.recognition = f.recognition();
            m.seedThumbs = i * 7 % 50;
            moods.put(m.id, m);
        }
    }

    Reply route(Req r, String api) {
        return switch (api) {
            case "shiyan/mood/recommend/refresh" -> page(r);
            case "shiyan/mood/thumb" -> thumb(r);
            case "shiyan/mood/complaint/submit", "shiyan/mood/letter/submit" -> {
                User u = server.user(r);
                yield u == null ? StubServer.unauthorized()
                        : server.record(r, api.contains("letter") ? "LETTER" : "COMPLAINT", u, ok((String) null));
            }
            case "shiyan/mood/issue/face/submit" -> submit(r);
            default -> null;
        };
    }

    private synchronized Reply page(Req r) {
        long cursor = StubServer.number(r.q("timelineId"));
        User u = server.user(r);
        List<JsonObject> items = server.quizzes.aiItems();
        JsonArray list = new JsonArray();
        int n = 0;
        for (Mood m : (cursor > 0 ? moods.headMap(cursor, false) : moods).descendingMap().values()) {
            list.add(row(r, m, u));
            if (++n == 5) {
                JsonObject item = items.get((int) (m.id % items.size())), other = new JsonObject(), card = new JsonObject();
                other.addProperty("coverImg", r.url(str(item, "coverImg")));
                other.addProperty("title", str(item, "title"));
                other.addProperty("brief", str(item, "brief"));
                other.addProperty("useNum", str(item, "showUseCnt") + "万");
                other.addProperty("typeId", 101);
                other.addProperty("paperId", item.get("id").getAsInt());
                card.addProperty("id", m.id);
                card.addProperty("viewType", 10);
                card.add("other", other);
                list.add(card);
            }
            if (n == PAGE) {
                break;
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    private JsonObject row(Req r, Mood m, User u) {
        JsonObject photo = new JsonObject();
        photo.addProperty("url", r.url(m.photoUrl));
        photo.addProperty("showWidth", m.showWidth);
        photo.addProperty("showHeight", m.showHeight);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("viewType", m.gender == 0 ? 0 : 1);
        o.addProperty("nickname", m.nickname);
        o.addProperty("headUrl", r.url(m.headUrl));
        o.addProperty("issueAddress", new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.time)));
        o.addProperty("scoreBeauty", m.beauty);
        o.addProperty("scoreMood", m.moodHalfStars / 2.0);
        o.addProperty("scoreFortune", m.fortuneHalfStars / 2.0);
        o.addProperty("photoInfo", StubServer.GSON.toJson(photo));
        o.addProperty("brief", m.brief);
        o.addProperty("recognition", m.recognition);
        o.addProperty("thumb", m.seedThumbs + m.thumbs.size());
        o.addProperty("isThumb", u != null && m.thumbs.contains(u.id));
        return o;
    }

    private synchronized Reply thumb(Req r) {
        User u = server.user(r);
        if (u == null) {
            return StubServer.unauthorized();
        }
        Mood m = moods.get(StubServer.number(str(r.json(), "timelineId")));
        if (m == null) {
            return fail("4004", "心情不存在");
        }
        boolean added = m.thumbs.add(u.id);
        server.log("THUMB " + m.id + " by " + u.id + (added ? "" : " (again)"));
        return ok(String.valueOf(m.seedThumbs + m.thumbs.size()));
    }

    /** MoodForm from IssueFaceMoodActivity; without a (known) token it is posted as 匿名用户. */
    private synchronized Reply submit(Req r) {
        JsonObject f = r.json();
        String photoUrl = str(f, "photoUrl");
        if (photoUrl.isEmpty()) {
            return apiFail("请上传美照");
        }
        BufferedImage photo = server.image(photoUrl);
        User u = server.user(r);
        Mood m = new Mood();
        m.id = moods.isEmpty() ? 1 : moods.lastKey() + 1;
        m.time = System.currentTimeMillis();
        m.userId = u == null ? "" : u.id;
        m.nickname = u == null ? "匿名用户" : u.nickName;
        m.headUrl = u == null ? "img/head-anonymous.png" : u.headUrl;
        m.photoUrl = photoUrl;
        m.showWidth = size(f, "photoShowWidth", photo == null ? 300 : photo.getWidth());
        m.showHeight = size(f, "photoShowHeight", photo == null ? 400 : photo.getHeight());
        m.brief = str(f, "brief");
        m.recognition = str(f, "recognition");
        m.gender = str(f, "gender").equals("0") ? 0 : 1;
        m.beauty = Math.min(100, size(f, "scoreBeauty", 80));
        m.moodHalfStars = Math.min(10, size(f, "scoreMood", 0));
        m.fortuneHalfStars = Math.min(10, size(f, "scoreFortune", 0));
        moods.put(m.id, m);
        server.log("MOOD " + m.id + " by " + (u == null ? "anonymous" : u.id) + " " + photoUrl);
        JsonObject d = new JsonObject();
        d.addProperty("id", m.id);
        return apiOk(d);
    }

    /** A number of the form, or fallback when it is missing or not above 0. */
    private static int size(JsonObject f, String key, int fallback) {
        long v = StubServer.number(str(f, key));
        return v > 0 ? (int) v : fallback;
    }
}
