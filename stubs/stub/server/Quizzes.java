// Stand-in of the app's backend, for local runs and tests: the quizzes ("趣测") from quiz.json,
// with results scored from the answers and analysis from the correct options.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.str;

final class Quizzes {

    private final JsonArray categories;
    private final List<JsonObject> aiItems = new ArrayList<>();
    private final Map<Integer, JsonObject> papers = new LinkedHashMap<>();

    Quizzes() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub/server/quiz.json")) {
            if (in == null) {
                throw new IOException("quiz.json not on the class path");
            }
            JsonObject all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            categories = all.getAsJsonArray("categories");
            all.getAsJsonArray("aiItems").forEach(e -> aiItems.add(e.getAsJsonObject()));
            all.getAsJsonArray("papers").forEach(e -> papers.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject()));
        }
    }

    /** The built-in AI features (typeId 101), as in quiz.json. */
    List<JsonObject> aiItems() {
        return aiItems;
    }

    Reply route(Req r, String api) {
        return switch (api) {
            case "quce/test/op/type/v2" -> list(categories);
            case "quce/test/op/recommend/paper/v2" -> {
                JsonArray l = new JsonArray();
                aiItems.stream().filter(i -> i.get("banner").getAsBoolean()).forEach(i -> l.add(bean(r, i)));
                papers.values().forEach(p -> l.add(bean(r, p)));
                yield list(l);
            }
            case "quce/test/op/paper/v2" -> {
                JsonArray l = new JsonArray();
                papers.values().stream().filter(p -> str(p, "typeId").equals(r.q("paperId"))).forEach(p -> l.add(bean(r, p)));
                yield list(l);
            }
            case "quce/test/op/choose" -> topics(r, papers.get((int) StubServer.number(r.q("paperId"))));
            case "quce/test/op/result", "quce/test/op/analysis" -> answer(r, api.endsWith("analysis"));
            default -> null;
        };
    }

    /** The category, recommended-paper, paper and topic replies carry their list as a JSON string in data. */
    private static Reply list(JsonArray l) {
        return ok(StubServer.GSON.toJson(l));
    }

    /** A paper or AI item as the app's PaperBean. */
    private static JsonObject bean(Req r, JsonObject p) {
        boolean quiz = p.has("topics");
        JsonObject b = new JsonObject();
        b.addProperty("id", p.get("id").getAsInt());
        b.addProperty("title", str(p, "title"));
        b.addProperty("brief", str(p, "brief"));
        b.addProperty("coverImg", r.url(str(p, "coverImg")));
        b.addProperty("bgImg", r.url(str(p, quiz ? "bgImg" : "coverImg")));
        b.addProperty("bgBtn", r.url(str(p, "bgBtn")));
        b.addProperty("showUseCnt", str(p, "showUseCnt"));
        b.addProperty("hasAnalysis", quiz ? p.get("hasAnalysis").getAsInt() : 0);
        b.addProperty("isStandard", quiz ? p.get("isStandard").getAsInt() : 0);
        b.addProperty("topicNum", quiz ? p.getAsJsonArray("topics").size() : 0);
        b.addProperty("type", quiz ? 1 : 0);
        b.addProperty("typeId", quiz ? p.get("typeId").getAsInt() : 101);
        b.addProperty("subTypeId", quiz ? p.get("subTypeId").getAsInt() : 0);
        return b;
    }

    private static Reply topics(Req r, JsonObject paper) {
        if (paper == null) {
            return fail("4004", "试卷不存在");
        }
        JsonArray l = new JsonArray();
        for (JsonElement e : paper.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject(), topic = new JsonObject();
            topic.addProperty("id", t.get("id").getAsInt());
            topic.addProperty("title", str(t, "title"));
            topic.addProperty("imgCnt", t.has("imgItem") ? 1 : 0);
            topic.addProperty("imgItem", r.url(str(t, "imgItem")));
            JsonArray options = new JsonArray();
            for (JsonElement oe : t.getAsJsonArray("optionList")) {
                JsonObject o = oe.getAsJsonObject(), option = new JsonObject();
                option.addProperty("topicId", t.get("id").getAsInt());
                option.addProperty("opType", o.get("opType").getAsInt());
                option.addProperty("opName", str(o, "opName"));
                option.addProperty("opContent", o.get("opType").getAsInt() == 1 ? str(o, "opContent") : r.url(str(o, "opContent")));
                options.add(option);
            }
            topic.add("optionList", options);
            l.add(topic);
        }
        return list(l);
    }

    /**
     * Result: the chosen options' scores summed (an answer per topic, the last one counts; unknown
     * ones are ignored) → the result range holding the sum. Analysis: per topic, the correct and the
     * chosen option and the explanation.
     */
    private Reply answer(Req r, boolean analysis) {
        JsonObject form = r.json();
        JsonObject paper = papers.get((int) StubServer.number(str(form, "paperId")));
        if (paper == null) {
            return fail("4004", "试卷不存在");
        }
        Map<String, String> answers = new HashMap<>();
        if (form.get("answer") instanceof JsonArray given) {
            for (JsonElement e : given) {
                answers.put(String.valueOf(StubServer.number(str(e.getAsJsonObject(), "topicId"))), str(e.getAsJsonObject(), "answer"));
            }
        }
        if (analysis) {
            if (paper.get("hasAnalysis").getAsInt() == 0) {
                return fail("4003", "该测试暂无解析");
            }
            JsonArray l = new JsonArray();
            for (JsonElement e : paper.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject(), a = new JsonObject();
                a.addProperty("correctAnswer", str(t, "correct"));
                a.addProperty("yourAnswer", answers.getOrDefault(str(t, "id"), ""));
                a.addProperty("imgCnt", t.has("imgItem") ? 1 : 0);
                a.addProperty("imgItem", r.url(str(t, "imgItem")));
                a.addProperty("content", str(t, "analysis"));
                l.add(a);
            }
            return ok(l);
        }
        int score = 0, answered = 0;
        for (JsonElement e : paper.getAsJsonArray("topics")) {
            String chosen = answers.get(str(e.getAsJsonObject(), "id"));
            for (JsonElement o : e.getAsJsonObject().getAsJsonArray("optionList")) {
                if (str(o.getAsJsonObject(), "opName").equals(chosen)) {
                    score += o.getAsJsonObject().get("score").getAsInt();
                    answered++;
                }
            }
        }
        if (answered == 0) {
            return fail("4002", "请先完成答题");
        }
        JsonObject range = null;
        for (JsonElement e : paper.getAsJsonArray("results")) {
            JsonObject x = e.getAsJsonObject();
            if (range == null || x.get("min").getAsInt() <= score) {
                range = x;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("tag", str(range, "tag"));
        d.addProperty("answerUrl", r.url(str(range, "answerUrl")));
        d.addProperty("answerDesc", str(range, "answerDesc"));
        d.addProperty("hasAnalysis", paper.get("hasAnalysis").getAsInt());
        d.addProperty("isStandard", paper.get("isStandard").getAsInt());
        d.addProperty("score", score);
        return ok(d);
    }
}
