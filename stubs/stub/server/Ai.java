// Stand-in of the app's backend, for local runs and tests: the photo "AI" endpoints, their report
// and share images, and the image operations behind them (values from Faces, images drawn here).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntUnaryOperator;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

import static stub.server.StubServer.apiFail;
import static stub.server.StubServer.apiOk;
import static stub.server.StubServer.str;

final class Ai {

    static final List<String> STYLES = List.of("anime", "3d", "handdrawn", "sketch", "sumiao", "artstyle");

    private final StubServer server;
    /** Multi-face results by id: {data, picUrl}, for the share call. */
    private final Map<String, JsonObject> multi = new ConcurrentHashMap<>();

    Ai(StubServer server) {
        this.server = server;
    }

    Reply route(Req r, String api) {
        JsonObject f = r.json();
        return switch (api) {
            case "ai/face/recognition" -> recognition(r.q("ossUrl"));
            case "shiyan/mood/issue/face/recognize" -> moodRecognize(r.q("ossUrl"));
            case "ai/face/change" -> change(r, str(f, "url"), str(f, "age"));
            case "ai/face/similar" -> similar(r, str(f, "portrait"), str(f, "type"));
            case "ai/human/style/generate/v2" -> style(r, str(f, "ossUrl"), str(f, "type"));
            case "ai/skin" -> skin(str(f, "imageUrl"));
            case "ai/food/recognize" -> food(str(f, "imageUrl"));
            case "ai/multi/face/recognition" -> multi(r, r.q("picUrl"));
            case "ai/v2/report", "ai/face/change/share", "ai/face/similar/share",
                    "ai/human/style/generate/v2/share", "ai/food/recognize/share",
                    "ai/multi/face/recognition/share" -> share(r, api, f);
            default -> null;
        };
    }

    private static final String NOT_IMAGE = "图片无法识别";
    private static final String NO_FACE = "未检测到人脸";

    private Reply recognition(String url) {
        BufferedImage img = server.image(url);
        // A face is "detected" by Faces' brightness rule alone, so any readable image with a mean
        // brightness of at least 30 passes, even a solid colour that a real face detector would
        // reject.
        if (img == null || !Faces.of(img).hasFace) {
            return apiFail(img == null ? NOT_IMAGE : NO_FACE);
        }
        List<Faces> faces = Faces.all(img);
        JsonObject d = new JsonObject();
        d.addProperty("faceCount", faces.size());
        d.add("genderList", ints(faces, x -> x.gender));
        d.add("ageList", ints(faces, x -> x.age));
        d.add("beautyList", ints(faces, x -> x.beauty));
        d.add("expressions", ints(faces, x -> x.expression));
        d.add("hatList", ints(faces, x -> x.hat));
        d.add("masks", ints(faces, x -> x.mask));
        d.add("glasses", ints(faces, x -> x.glass));
        return apiOk(d);
    }

    private static JsonArray ints(List<Faces> faces, ToIntFunction<Faces> value) {
        JsonArray a = new JsonArray();
        faces.forEach(x -> a.add(value.applyAsInt(x)));
        return a;
    }

    private Reply moodRecognize(String url) {
        BufferedImage img = server.image(url);
        Faces f = img == null ? null : Faces.of(img);
        if (f == null || !f.hasFace) {
            return apiFail(f == null ? NOT_IMAGE : NO_FACE);
        }
        JsonObject d = new JsonObject();
        d.addProperty("gender", f.gender);
        d.addProperty("recognition", f.recognition());
        d.addProperty("brief", f.brief());
        d.addProperty("scoreBeauty", f.beauty);
        d.addProperty("scoreMood", f.mood);
        d.addProperty("scoreFortune", f.fortune);
        return apiOk(d);
    }

    private Reply change(Req r, String url, String age) {
        BufferedImage img = server.image(url);
        if (img == null || !Faces.of(img).hasFace) {
            return apiFail(img == null ? NOT_IMAGE : NO_FACE);
        }
        if (!age.matches("\\d{1,3}")) {
            return apiFail("年龄无效");
        }
        JsonObject d = new JsonObject();
        // The "aged" photo is the original mixed toward a sepia grey in proportion to age/100, not
        // a model's rendering of an older face.
        d.addProperty("resultUrl", server.save(r, "age", aged(img, Integer.parseInt(age))));
        return apiOk(d);
    }

    private Reply similar(Req r, String url, String type) {
        BufferedImage img = server.image(url);
        if (img == null) {
            return apiFail(NOT_IMAGE);
        }
        if (!List.of("star", "famous", "cartoon").contains(type)) {
            return apiFail("不支持的类型: " + type);
        }
        String[] match = Faces.of(img).similar(type);
        JsonObject d = new JsonObject();
        d.addProperty("portrait", url);
        if (match == null) {
            d.add("similarFaceList", JsonNull.INSTANCE);
        } else {
            JsonObject face = new JsonObject();
            face.addProperty("name", match[0]);
            face.addProperty("similarVal", match[1]);
            // The look-alike picture is the user's own photo mirrored and tinted with a colour
            // taken from the match's name, not a picture of the named person.
            face.addProperty("faceUrl", server.save(r, "similar_" + type, lookalike(img, match[0])));
            JsonArray list = new JsonArray();
            list.add(face);
            d.add("similarFaceList", list);
        }
        return apiOk(d);
    }

    private Reply style(Req r, String url, String type) {
        BufferedImage img = server.image(url);
        if (img == null || !Faces.of(img).hasFace) {
            return apiFail(img == null ? NOT_IMAGE : NO_FACE);
        }
        if (!STYLES.contains(type)) {
            return apiFail("不支持的风格: " + type);
        }
        JsonObject d = new JsonObject();
        // Each style is a fixed per-pixel colour filter, such as posterizing, contrast, grey or a
        // tint, applied to the photo rather than a generated portrait.
        d.addProperty("imageUrl", server.save(r, "portrait_" + type, styled(img, type)));
        return apiOk(d);
    }

    private Reply skin(String url) {
        BufferedImage img = server.image(url);
        Faces f = img == null ? null : Faces.of(img);
        if (f == null || !f.hasFace) {
            return apiFail(f == null ? NOT_IMAGE : NO_FACE);
        }
        return apiOk(StubServer.GSON.toJsonTree(f.skin()).getAsJsonObject());
    }

    private Reply food(String url) {
        BufferedImage img = server.image(url);
        return img == null ? apiFail(NOT_IMAGE) : apiOk(StubServer.GSON.toJsonTree(Faces.of(img).food()).getAsJsonObject());
    }

    /** Every face (strip) of the photo, ranked by beauty, highest first (ties keep left-to-right order). */
    private Reply multi(Req r, String url) {
        BufferedImage img = server.image(url);
        if (img == null || !Faces.of(img).hasFace) {
            return apiFail(img == null ? NOT_IMAGE : NO_FACE);
        }
        List<Faces> faces = Faces.all(img);
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < faces.size(); i++) {
            JsonObject face = new JsonObject();
            // Faces are not located: they are the photo's equal vertical strips, so a wide photo
            // gives several "faces" whatever it shows.
            face.addProperty("faceUrl", server.save(r, "multi_face", Faces.strip(img, i, faces.size())));
            face.addProperty("age", faces.get(i).age);
            face.addProperty("beauty", faces.get(i).beauty);
            list.add(face);
        }
        list.sort(Comparator.comparingInt((JsonObject x) -> -x.get("beauty").getAsInt()));
        JsonArray ranked = new JsonArray();
        list.forEach(ranked::add);
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("tip", "共识别到" + faces.size() + "张人脸，颜值冠军"
                + list.get(0).get("beauty").getAsInt() + "分");
        d.addProperty("faceCount", faces.size());
        d.add("faceInfoList", ranked);
        JsonObject kept = new JsonObject();
        kept.add("data", d);
        kept.addProperty("picUrl", url);
        multi.put(id, kept);
        return apiOk(d);
    }

    /** Report and share images: a card with the photos and the texts; data {url}. */
    private Reply share(Req r, String api, JsonObject f) {
        List<String> urls;
        List<String> lines = new ArrayList<>();
        switch (api) {
            case "ai/v2/report" -> {
                JsonObject i = f.get("reportInfo") instanceof JsonObject o ? o : new JsonObject();
                urls = List.of(str(i, "head"));
                lines.addAll(Arrays.asList("颜值 " + str(i, "beauty"), "年龄 " + str(i, "age"), str(i, "gender"),
                        str(i, "keyword"), "超过 " + str(i, "percent") + "% 的人", str(i, "health"), str(i, "small"),
                        str(i, "attr1"), str(i, "attr2")));
            }
            case "ai/face/change/share" -> {
                urls = List.of(str(f, "originUrl"), str(f, "resultUrl"));
                lines.add(str(f, "age") + " 岁的你");
            }
            case "ai/face/similar/share" -> {
                urls = List.of(str(f, "originHead"), str(f, "resultHead"));
                lines.addAll(List.of(str(f, "name"), "相似度 " + str(f, "similarVal")));
            }
            case "ai/human/style/generate/v2/share" -> {
                urls = List.of(str(f, "originUrl"), str(f, "imageUrl"));
                lines.add("AI 肖像画");
            }
            case "ai/food/recognize/share" -> {
                urls = List.of(str(f, "picUrl"));
                lines.addAll(List.of(str(f, "category"), "热量 " + str(f, "calorie") + " 千卡/100克",
                        "健康度 " + str(f, "score")));
            }
            default -> {
                JsonObject kept = multi.get(r.q("id"));
                if (kept == null) {
                    return StubServer.fail("4004", "记录不存在");
                }
                urls = List.of(str(kept, "picUrl"));
                JsonObject d = kept.getAsJsonObject("data");
                lines.add(str(d, "tip"));
                int rank = 1;
                for (JsonElement e : d.getAsJsonArray("faceInfoList")) {
                    JsonObject face = e.getAsJsonObject();
                    lines.add("No." + rank++ + "  颜值 " + str(face, "beauty") + "  年龄 " + str(face, "age"));
                }
            }
        }
        List<BufferedImage> images = new ArrayList<>();
        for (String u : urls) {
            BufferedImage img = server.image(u);
            if (img == null && images.isEmpty()) {
                return StubServer.fail("4004", "图片不存在");
            }
            if (img != null) {
                images.add(img);
            }
        }
        JsonObject d = new JsonObject();
        // The share image is drawn here as a plain card holding the photos and text lines.
        d.addProperty("url", server.save(r, "share", card(lines, images)));
        return StubServer.ok(d);
    }

    // ---- image operations ----

    /**
     * The picture behind img/&lt;name&gt;.png: one solid colour, "c-RRGGBB" if the name holds one, else
     * {@link #colorOf} the name; size "-WxH" at the end of the name, else 240x240.
     */
    static BufferedImage placeholder(String name) {
        Matcher size = Pattern.compile("-(\\d{1,4})x(\\d{1,4})$").matcher(name);
        Matcher rgb = Pattern.compile("c-([0-9a-fA-F]{6})").matcher(name);
        boolean sized = size.find();
        int w = sized ? Math.min(2000, Math.max(1, Integer.parseInt(size.group(1)))) : 240;
        int h = sized ? Math.min(2000, Math.max(1, Integer.parseInt(size.group(2)))) : 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(rgb.find() ? new Color(Integer.parseInt(rgb.group(1), 16)) : colorOf(name));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** A light colour from the text's (mixed) hash: hue, saturation 0.3..0.7, brightness 0.7..0.95. */
    static Color colorOf(String s) {
        int h = s.hashCode() * 0x9E3779B1;
        h ^= h >>> 15;
        return Color.getHSBColor(Math.floorMod(h, 360) / 360f, 0.3f + Math.floorMod(h >> 9, 41) / 100f,
                0.7f + Math.floorMod(h >> 17, 26) / 100f);
    }

    static BufferedImage scale(BufferedImage img, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, img.getColorModel().hasAlpha()
                ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** A copy with every pixel (0xRRGGBB) replaced by op(pixel). */
    static BufferedImage map(BufferedImage img, IntUnaryOperator op) {
        int w = img.getWidth();
        BufferedImage out = new BufferedImage(w, img.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        for (int y = 0; y < img.getHeight(); y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++) {
                row[x] = op.applyAsInt(row[x] & 0xffffff);
            }
            out.setRGB(0, y, w, 1, row, 0, w);
        }
        return out;
    }

    private static int rgb(double r, double g, double b) {
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    /** Mixes each pixel with a sepia grey: the older the target age (0..100), the stronger. */
    static BufferedImage aged(BufferedImage img, int age) {
        double t = Math.min(100, age) / 100.0;
        return map(img, p -> {
            int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff, grey = (r + g + b) / 3;
            return rgb(r + (grey + 25 - r) * t, g + (grey + 10 - g) * t, b + (grey - 15 - b) * t);
        });
    }

    static BufferedImage styled(BufferedImage img, String type) {
        IntUnaryOperator op = switch (type) {
            case "anime" -> p -> posterize(p, 4);
            case "3d" -> p -> contrast(p, 1.4);
            case "handdrawn" -> p -> blend(posterize(p, 3), 0xf0c080, 0.2);
            case "sketch" -> p -> grey(p);
            case "sumiao" -> p -> contrast(grey(p), 1.6);
            default -> p -> blend(p, 0x8050c0, 0.35);
        };
        return map(img, op);
    }

    /** The "matched" face: the photo mirrored and tinted with the match's colour. */
    static BufferedImage lookalike(BufferedImage img, String name) {
        int w = img.getWidth(), tint = colorOf(name).getRGB() & 0xffffff;
        BufferedImage mirrored = new BufferedImage(w, img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < w; x++) {
                mirrored.setRGB(w - 1 - x, y, img.getRGB(x, y));
            }
        }
        return map(mirrored, p -> blend(p, tint, 0.4));
    }

    private static int posterize(int p, int levels) {
        int step = 255 / (levels - 1);
        return rgb(Math.round((p >> 16 & 0xff) / (double) step) * step,
                Math.round((p >> 8 & 0xff) / (double) step) * step, Math.round((p & 0xff) / (double) step) * step);
    }

    private static int contrast(int p, double k) {
        return rgb(128 + ((p >> 16 & 0xff) - 128) * k, 128 + ((p >> 8 & 0xff) - 128) * k, 128 + ((p & 0xff) - 128) * k);
    }

    private static int grey(int p) {
        int v = ((p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff)) / 3;
        return rgb(v, v, v);
    }

    private static int blend(int p, int c, double t) {
        return rgb((p >> 16 & 0xff) * (1 - t) + (c >> 16 & 0xff) * t,
                (p >> 8 & 0xff) * (1 - t) + (c >> 8 & 0xff) * t, (p & 0xff) * (1 - t) + (c & 0xff) * t);
    }

    /** A 600 px wide card: the photos side by side, then one line per text (characters the font lacks are left out). */
    static BufferedImage card(List<String> lines, List<BufferedImage> images) {
        int w = 600, box = 440, h = 30 + box + 30 + 40 * lines.size() + 20;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(colorOf(String.join("|", lines)));
        g.fillRect(0, 0, w, h);
        int cell = (w - 40) / Math.max(1, images.size());
        for (int i = 0; i < images.size(); i++) {
            BufferedImage img = images.get(i);
            double s = Math.min((cell - 10) / (double) img.getWidth(), box / (double) img.getHeight());
            int iw = (int) (img.getWidth() * s), ih = (int) (img.getHeight() * s);
            g.drawImage(img, 20 + i * cell + (cell - iw) / 2, 30 + (box - ih) / 2, iw, ih, null);
        }
        try {
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, 26);
            g.setFont(font);
            g.setColor(new Color(40, 40, 40));
            int y = 30 + box + 30;
            for (String line : lines) {
                StringBuilder shown = new StringBuilder();
                line.codePoints().filter(font::canDisplay).forEach(shown::appendCodePoint);
                g.drawString(shown.toString().trim(), 30, y += 40);
            }
        } catch (RuntimeException | Error e) {
            // no usable font here: the card keeps its photos only
        }
        g.dispose();
        return out;
    }
}
