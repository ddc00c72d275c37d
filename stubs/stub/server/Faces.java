// Stand-in of the app's backend, for local runs and tests: the pixel rule behind every "AI" value
// the server answers (no real AI can run here).
package stub.server;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in "sees" in a photo: integer arithmetic on its size and mean colour only, so
 * different photos give different results and a test can compute the expected reply itself.
 * <pre>
 * r, g, b     mean of each channel over all pixels, 0..255 (sum / pixel count, rounded down)
 * brightness  (r + g + b) / 3
 * hasFace     brightness &gt;= 30   (darker: face endpoints fail "未检测到人脸", look-alikes find no match)
 * faceCount   width &gt;= 2 * height ? min(9, round(width / height)) : 1
 *             face i of n is the vertical strip x in [i * width / n, (i + 1) * width / n), see {@link #strip};
 *             per-face values (face recognition lists, multi-face ranking) are Faces.of(that strip); one face = whole photo
 * gender      r &gt;= b ? 0 (female) : 1 (male)
 * age         15 + (r + 2g + 3b + width + height) % 46     15..60
 * beauty      60 + (3r + 5g + 7b) % 40                      60..99
 * expression  g &gt; r ? 1 : 0          hat   b &gt; 160 ? 1 : 0
 * mask        brightness &gt; 220 ? 1 : 0   glass (r + g + b) % 3
 * mood        1 + g % 5         fortune  1 + b % 5         (stars)
 * seed        r * 65536 + g * 256 + b
 * a label from a list L for the field at index i: L[(seed + 7 * i) % L.length]
 * </pre>
 */
public final class Faces {

    public final int width, height, r, g, b, brightness, faceCount, gender, age, beauty,
            expression, hat, mask, glass, mood, fortune, seed;
    public final boolean hasFace;

    private Faces(BufferedImage img) {
        width = img.getWidth();
        height = img.getHeight();
        long sr = 0, sg = 0, sb = 0;
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            img.getRGB(0, y, width, 1, row, 0, width);
            for (int p : row) {
                sr += p >> 16 & 0xff;
                sg += p >> 8 & 0xff;
                sb += p & 0xff;
            }
        }
        long n = (long) width * height;
        r = (int) (sr / n);
        g = (int) (sg / n);
        b = (int) (sb / n);
        brightness = (r + g + b) / 3;
        hasFace = brightness >= 30;
        faceCount = width >= 2 * height ? (int) Math.min(9, Math.round((double) width / height)) : 1;
        gender = r >= b ? 0 : 1;
        age = 15 + (r + 2 * g + 3 * b + width + height) % 46;
        beauty = 60 + (3 * r + 5 * g + 7 * b) % 40;
        expression = g > r ? 1 : 0;
        hat = b > 160 ? 1 : 0;
        mask = brightness > 220 ? 1 : 0;
        glass = (r + g + b) % 3;
        mood = 1 + g % 5;
        fortune = 1 + b % 5;
        seed = r * 65536 + g * 256 + b;
    }

    public static Faces of(BufferedImage img) {
        return new Faces(img);
    }

    /** Face i of n: the i-th of n equal vertical strips of the photo. */
    public static BufferedImage strip(BufferedImage img, int i, int n) {
        int x0 = i * img.getWidth() / n, x1 = (i + 1) * img.getWidth() / n;
        return img.getSubimage(x0, 0, Math.max(1, x1 - x0), img.getHeight());
    }

    /** One Faces per face of the photo, left to right (faceCount strips). */
    public static List<Faces> all(BufferedImage img) {
        int n = of(img).faceCount;
        List<Faces> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(of(strip(img, i, n)));
        }
        return list;
    }

    public String pick(int i, String... labels) {
        return labels[(seed + 7 * i) % labels.length];
    }

    private static final String[][] SKIN = {
            {"skinColor", "透白", "白皙", "自然色", "小麦色", "暗沉"},
            {"leftEyelids", "单眼皮", "双眼皮", "内双"},
            {"rightEyelids", "单眼皮", "双眼皮", "内双"},
            {"eyePouch", "无", "轻度", "明显"},
            {"darkCircle", "无", "色素型", "血管型", "阴影型"},
            {"foreheadWrinkle", "无", "轻度", "明显"},
            {"crowsFeet", "无", "轻度"},
            {"eyeFinelines", "无", "轻度"},
            {"glabellaWrinkle", "无", "轻度"},
            {"nasolabialFold", "无", "轻度", "明显"},
            {"skinType", "油性皮肤", "干性皮肤", "中性皮肤", "混合性皮肤"},
            {"poresForehead", "无", "轻度", "明显"},
            {"poresLeftCheek", "无", "轻度", "明显"},
            {"poresRightCheek", "无", "轻度", "明显"},
            {"poresJaw", "无", "轻度", "明显"},
            {"blackhead", "无", "轻度", "中度", "重度"},
            {"acne", "无", "轻度", "中度"},
            {"mole", "无", "有"},
            {"skinSpot", "无", "轻度", "明显"},
    };

    /**
     * Skin test: score = 55 + (2r + 3g + b) % 45, then the 19 labels in the order of SKIN
     * (i = 0 skinColor .. 18 skinSpot), each picked as in the class comment.
     */
    public Map<String, Object> skin() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("score", 55 + (2 * r + 3 * g + b) % 45);
        for (int i = 0; i < SKIN.length; i++) {
            String[] labels = new String[SKIN[i].length - 1];
            System.arraycopy(SKIN[i], 1, labels, 0, labels.length);
            m.put(SKIN[i][0], pick(i, labels));
        }
        return m;
    }

    /** {category, calorie (kcal per 100 g), health score}, one row picked by seed % 8. */
    private static final String[][] FOOD = {
            {"米饭", "116", "70"}, {"蔬菜沙拉", "45", "95"}, {"红烧肉", "470", "40"}, {"清蒸鱼", "113", "90"},
            {"水果拼盘", "60", "92"}, {"奶油蛋糕", "348", "35"}, {"牛肉面", "160", "65"}, {"炸鸡", "279", "30"},
    };

    public Map<String, String> food() {
        String[] f = FOOD[seed % FOOD.length];
        Map<String, String> m = new LinkedHashMap<>();
        m.put("category", f[0]);
        m.put("calorie", f[1]);
        m.put("score", f[2]);
        return m;
    }

    private static final Map<String, String[]> NAMES = Map.of(
            "star", new String[]{"林晚星", "顾北辰", "苏念安", "陆子昂", "沈清歌", "江屿白"},
            "famous", new String[]{"李白", "苏轼", "花木兰", "诸葛亮", "王昭君", "杜甫"},
            "cartoon", new String[]{"元气少女", "热血少年", "呆萌小熊", "机灵小狐", "魔法学徒", "小小宇航员"});

    /**
     * Look-alike of the given type (star, famous, cartoon): {name, similarVal}, name = list[seed % n],
     * similarVal = (60 + (r + g + b) % 40) + "%"; null when no face (no match). Unknown type: IllegalArgumentException.
     */
    public String[] similar(String type) {
        String[] names = NAMES.get(type);
        if (names == null) {
            throw new IllegalArgumentException("type " + type);
        }
        return hasFace ? new String[]{names[seed % names.length], (60 + (r + g + b) % 40) + "%"} : null;
    }

    private static final String[] BRIEFS = {"今天的阳光刚刚好，心情也是", "保持微笑，好运自然来", "平平淡淡才是真",
            "元气满满的一天", "有点小情绪，明天会更好", "吃饱喝足，万事顺意"};

    /** Suggested mood text: BRIEFS[seed % 6]. */
    public String brief() {
        return BRIEFS[seed % BRIEFS.length];
    }

    public String recognition() {
        return "性别：" + (gender == 0 ? "女" : "男") + "，年龄：" + age + "，颜值：" + beauty
                + "，表情：" + (expression == 0 ? "不苟言笑" : "满面春风");
    }
}
