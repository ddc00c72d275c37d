/*
 * Drives each AI feature reached from the main screen's discovery tab against the stub server,
 * from opening its screen, through picking or shooting a photo, to the report screen it starts.
 * The usual path runs through three helpers: open waits for the server config and taps the tab and
 * the feature button, pickAndTap feeds a photo and waits until the button's label changes, and
 * report waits for the next screen and checks its class. Expected names, scores and labels come
 * from stub.server.Faces applied to the same image file handed to the app, not from fixed values.
 * The camera field switches the photo source for a single test.
 */
package com.quarevo.shiyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.quarevo.shiyan.activity.ComplaintActivity;
import com.quarevo.shiyan.activity.DiscoveryAgeActivity;
import com.quarevo.shiyan.activity.DiscoveryAgeReportActivity;
import com.quarevo.shiyan.activity.DiscoveryCartoonActivity;
import com.quarevo.shiyan.activity.DiscoveryCartoonReportActivity;
import com.quarevo.shiyan.activity.DiscoveryFamousActivity;
import com.quarevo.shiyan.activity.DiscoveryFamousReportActivity;
import com.quarevo.shiyan.activity.DiscoveryFoodActivity;
import com.quarevo.shiyan.activity.DiscoveryFoodReportActivity;
import com.quarevo.shiyan.activity.DiscoveryMultiBeautyActivity;
import com.quarevo.shiyan.activity.DiscoveryMultiBeautyReportActivity;
import com.quarevo.shiyan.activity.DiscoveryPortraitActivity;
import com.quarevo.shiyan.activity.DiscoveryPortraitReportActivity;
import com.quarevo.shiyan.activity.DiscoverySkinActivity;
import com.quarevo.shiyan.activity.DiscoverySkinReportActivity;
import com.quarevo.shiyan.activity.DiscoveryStarActivity;
import com.quarevo.shiyan.activity.DiscoveryStarReportActivity;
import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.server.Faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoveryTest extends AppTestBase {

    /** The next photo comes from the camera instead of the album. */
    private boolean camera;

    /** Main screen (once it has the server's config) → 发现 tab → the "AI潮玩" page's feature button. */
    private <T extends Activity> T open(int button, Class<T> feature) {
        TabLayoutActivity main = startMain();
        // Waiting for this key means the server's settings, including any a test changed with
        // setSetting beforehand, are stored before a feature button is tapped.
        waitFor("config", () -> main.getSharedPreferences("sp_gc", 0).contains("reward_ad_show"));
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        main.findViewById(button).performClick();
        idle();
        return next(main, feature);
    }

    /** Takes the photo from the album (or camera), then taps the button again. */
    private void pickAndTap(Activity screen, File photo) {
        Button take = screen.findViewById(R.id.takePhotoBtn);
        // The label is saved before the tap so the wait below can tell when it changes, the sign
        // that the photo was taken in and the same button now sends it on.
        String label = take.getText().toString();
        take.performClick();
        click(dialog(), camera ? "拍照" : "相册");
        // Permissions are granted only when the screen actually asked for one, so a pass that
        // triggers no request goes straight on to returning the photo.
        if (shadowOf(screen).getLastRequestedPermission() != null) {
            grantPermissions(screen);
        }
        if (camera) {
            returnCameraPhoto(screen, photo);
        } else {
            returnPickedPhoto(screen, photo);
        }
        // contentEquals compares the button's live CharSequence with the saved String on each
        // poll.
        waitFor("compressed photo", () -> !label.contentEquals(take.getText()));
        // The second tap on the same button sends the photo off; idle lets its click handling run
        // before callers start waiting for a result.
        take.performClick();
        idle();
    }

    /**
     * Success path: after the photo is sent, waits for the screen to start another activity and
     * checks that it is the given report class.
     */
    private <T extends Activity> T report(Activity screen, File photo, Class<T> report) {
        pickAndTap(screen, photo);
        waitForNext(screen);
        return next(screen, report);
    }

    /**
     * Failure path: the toast must appear, and peekNextStartedActivity, which looks without
     * removing, must find nothing, so no report was started.
     */
    private void fails(Activity screen, File photo, String toast) {
        pickAndTap(screen, photo);
        waitForToast(toast);
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** Logs in through the phone login the screen opened, with the code the server sent. */
    private void login(Activity screen) {
        // While logged out, the take-photo button leads to the login screen instead of the photo
        // sheet, as ageAndPortraitAskForLoginFirst checks.
        screen.findViewById(R.id.takePhotoBtn).performClick();
        logInByPhone(next(screen, LoginActivity.class), "13800138000");
    }

    /** Share: the server makes the report image on the given path, then the share panel opens. */
    private void share(Activity report, int button, String path) {
        report.findViewById(button).performClick();
        waitFor("share panel", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // A null path skips the server log check; the skin and multi-face reports pass null
        // because their share is not expected to call the server.
        if (path != null) {
            assertTrue(server.log().contains("POST /gcapi/" + path + " -> 200"));
        }
        // Item 0 of the share panel is chosen once the panel is showing.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    }

    /** Save: the picture the report downloaded into the app's Pictures folder. */
    private BufferedImage save(Activity report, int button, String toast) throws IOException {
        report.findViewById(button).performClick();
        waitForToast(toast);
        File[] files = report.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so each test can call save only once; a second save would
        // leave two files and fail this count.
        assertEquals(1, files.length);
        return ImageIO.read(files[0]);
    }

    /**
     * Polls the server log for an event line whose JSON carries the given module, for example
     * "STAR" in the lookalike test, which upper-cases its key.
     */
    private void logged(String module) {
        waitFor("event " + module, () -> server.log().stream()
                .anyMatch(l -> l.startsWith("EVENT ") && l.contains("\"module\":\"" + module + "\"")));
    }

    @Test
    public void ageChangeNeedsLoginThenReportsChosenAgeSavesSharesAndRetests() throws Exception {
        DiscoveryAgeActivity age = open(R.id.btn_age, DiscoveryAgeActivity.class);
        login(age);
        // The age option is found by its visible text anywhere in the window; the chosen 60 must
        // then reach the report as the long "age" extra.
        click(age.getWindow().getDecorView(), "60岁");
        File photo = photo("me", 300, 400, 0xC89070);
        DiscoveryAgeReportActivity report = report(age, photo, DiscoveryAgeReportActivity.class);
        assertEquals(60L, report.getIntent().getLongExtra("age", 0));
        logged("AGE");
        BufferedImage aged = save(report, R.id.age_btn_save, "已保存到相册");
        assertEquals(300, aged.getWidth());
        // Same width as the 300-pixel photo but a different Faces seed shows the saved picture is
        // the changed face, not the photo that went in.
        assertNotEquals(Faces.of(ImageIO.read(photo)).seed, Faces.of(aged).seed);
        share(report, R.id.age_btn_share, "ai/face/change/share");

        // Retest closes the report and starts the age screen again.
        report.findViewById(R.id.age_btn_retest).performClick();
        assertTrue(report.isFinishing());
        next(report, DiscoveryAgeActivity.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void starFamousAndCartoonLookAlikesNameTheMatchOfThePhoto() throws Exception {
        // Each row holds the feature button, screen class, report class, the key used for the
        // photo name, Faces.similar and the event module, and the share button.
        Object[][] features = {
                {R.id.btn_star, DiscoveryStarActivity.class, DiscoveryStarReportActivity.class, "star", R.id.star_btn_share},
                {R.id.btn_famous, DiscoveryFamousActivity.class, DiscoveryFamousReportActivity.class, "famous", R.id.famous_btn_share},
                {R.id.btn_cartoon, DiscoveryCartoonActivity.class, DiscoveryCartoonReportActivity.class, "cartoon", R.id.cartoon_btn_share},
        };
        // rgb grows by 0x030507 before each photo, giving 0xD3A587, 0xD6AA8E and 0xD9AF95 with no
        // carries, so the three features get three different pictures.
        int rgb = 0xD0A080;
        for (Object[] f : features) {
            File photo = photo("face" + f[3], 300, 400, rgb += 0x030507);
            Activity report = report(open((int) f[0], (Class<Activity>) f[1]), photo, (Class<Activity>) f[2]);
            // match[0] is the expected name and match[1] the expected similarity text.
            String[] match = Faces.of(ImageIO.read(photo)).similar((String) f[3]);
            assertEquals(match[0], text(report, R.id.tv_name));
            assertEquals(match[1], text(report, R.id.tv_similarVal));
            logged(((String) f[3]).toUpperCase());
            share(report, (int) f[4], "ai/face/similar/share");
        }
    }

    @Test
    public void portraitNeedsLoginThenDrawsTheChosenStyleSavesAndShares() throws Exception {
        DiscoveryPortraitActivity portrait = open(R.id.btn_portrait, DiscoveryPortraitActivity.class);
        login(portrait);
        click(portrait.getWindow().getDecorView(), "素描");
        DiscoveryPortraitReportActivity report = report(portrait, photo("me", 300, 400, 0xC89070),
                DiscoveryPortraitReportActivity.class);
        logged("PORTRAIT");
        BufferedImage drawn = save(report, R.id.portrait_btn_save, "已保存到相册");
        Faces f = Faces.of(drawn);
        // Equal red, green and blue in what Faces reads from the saved picture means it is grey.
        assertTrue("sumiao is grey", f.r == f.g && f.g == f.b);
        share(report, R.id.portrait_btn_share, "ai/human/style/generate/v2/share");
    }

    @Test
    public void skinTestShowsScoreAndLabelsOfThePhotoAndSharesTheLocalPicture() throws Exception {
        File photo = photo("me", 300, 400, 0xE0B090);
        DiscoverySkinReportActivity report = report(open(R.id.btn_skin, DiscoverySkinActivity.class), photo,
                DiscoverySkinReportActivity.class);
        Map<String, Object> skin = Faces.of(ImageIO.read(photo)).skin();
        // The score must show with a suffix character appended to the Faces value.
        assertEquals(skin.get("score") + "分", text(report, R.id.info_score));
        assertEquals(skin.get("skinType"), text(report, R.id.info_skinType));
        assertEquals(skin.get("skinSpot"), text(report, R.id.info_skinSpot));
        logged("SKIN");
        share(report, R.id.skin_btn_share, null);
    }

    @Test
    public void foodRecognitionShowsCategoryScoreAndCalorieAndShares() throws Exception {
        File photo = photo("dish", 600, 400, 0x80A040);
        // Set before open so pickAndTap chooses the camera option and returns the photo as a
        // camera result.
        camera = true;
        DiscoveryFoodReportActivity report = report(open(R.id.btn_food, DiscoveryFoodActivity.class), photo,
                DiscoveryFoodReportActivity.class);
        Map<String, String> food = Faces.of(ImageIO.read(photo)).food();
        assertEquals(food.get("category"), text(report, R.id.txtFoodCategory));
        assertEquals(food.get("score"), text(report, R.id.txtFoodScore));
        assertEquals(food.get("calorie"), text(report, R.id.txtFoodCalorie));
        share(report, R.id.food_btn_share, "ai/food/recognize/share");
    }

    @Test
    public void multiFaceContestRanksEveryFaceOfThePhotoSavesAndShares() throws Exception {
        int[] colours = {0x907060, 0xC0A080, 0xA0C0E0, 0x70B070, 0xE0D0C0};
        BufferedImage img = new BufferedImage(1000, 200, BufferedImage.TYPE_INT_RGB);
        // x / 200 maps columns 0 to 199 to the first colour, 200 to 399 to the second and so on,
        // so the 1000×200 image holds five 200×200 blocks; x = 450 lands in block 2, 0xA0C0E0.
        for (int x = 0; x < 1000; x++) {
            for (int y = 0; y < 200; y++) {
                img.setRGB(x, y, colours[x / 200]);
            }
        }
        File photo = new File(MyApplication.getInstance().getCacheDir(), "friends.png");
        ImageIO.write(img, "png", photo);
        DiscoveryMultiBeautyReportActivity report = report(
                open(R.id.btn_multi_beauty, DiscoveryMultiBeautyActivity.class), photo,
                DiscoveryMultiBeautyReportActivity.class);
        List<Faces> faces = Faces.all(img);
        // Sorting on the negated beauty puts the highest score first, the order the report ranks
        // in; index 4 is the lowest of the five.
        faces.sort(Comparator.comparingInt(f -> -f.beauty));
        assertTrue(text(report, R.id.tip).startsWith("共识别到5张人脸"));
        assertEquals("颜值：" + faces.get(0).beauty, text(report, R.id.rankFirstBeauty));
        assertEquals("年龄：" + faces.get(1).age, text(report, R.id.rankSecondAge));
        assertEquals("颜值：" + faces.get(2).beauty, text(report, R.id.rankThirdBeauty));
        assertEquals("颜值：" + faces.get(4).beauty, text(report, R.id.rankFifthBeauty));
        // With five faces the report holds no view for a sixth place.
        assertNull(report.findViewById(R.id.rankSixthAge));
        logged("MULTI_BEAUTY");
        assertEquals(600, save(report, R.id.btn_report_download, "报告已保存到相册").getWidth());
        share(report, R.id.btn_report_share, null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rewardVideoSkippedGivesNoReportWatchedToTheEndDoes() {
        // Both settings are set before the first open, whose config wait then covers every screen
        // in the loop.
        server.setSetting("reward_ad_show", "1");
        server.setSetting("allow_skip_reward", "0");
        // features[i] is opened with buttons[i]; the two arrays must stay in the same order.
        Class<?>[] features = {DiscoveryAgeActivity.class, DiscoveryPortraitActivity.class,
                DiscoveryStarActivity.class, DiscoveryFamousActivity.class, DiscoveryCartoonActivity.class,
                DiscoverySkinActivity.class, DiscoveryFoodActivity.class, DiscoveryMultiBeautyActivity.class};
        int[] buttons = {R.id.btn_age, R.id.btn_portrait, R.id.btn_star, R.id.btn_famous, R.id.btn_cartoon,
                R.id.btn_skin, R.id.btn_food, R.id.btn_multi_beauty};
        for (int i = 0; i < features.length; i++) {
            Activity screen = open(buttons[i], (Class<Activity>) features[i]);
            // Only the first pass, the age screen, logs in; later passes, the portrait screen
            // among them, run on that same session.
            if (i == 0) {
                login(screen);
            }
            pickAndTap(screen, photo("me", 300, 400, 0xE0B090));
            // Closed right away, the video gives no report and the screen stays.
            closeVideo(screen, 0);
            // Watched to its end: the report.
            screen.findViewById(R.id.takePhotoBtn).performClick();
            closeVideo(screen, 3000);
            waitForNext(screen);
            // getNextStartedActivity removes the report's intent from the queue, so it can't be
            // taken for a screen started later in the loop.
            shadowOf(screen).getNextStartedActivity();
            // Back from the report, the next video closed early gives none again.
            screen.findViewById(R.id.takePhotoBtn).performClick();
            closeVideo(screen, 0);
        }
    }

    @Test
    public void cameraPhotoReachesTheScreenMadeAgainWhileTheCameraWasOpen() {
        TabLayoutActivity main = startMain();
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        main.findViewById(R.id.btn_portrait).performClick();
        // The screen is built by hand from the started intent instead of through open so the test
        // holds the ActivityController that can recreate it; no config wait happens here.
        ActivityController<DiscoveryPortraitActivity> screen = Robolectric.buildActivity(
                DiscoveryPortraitActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        login(screen.get());
        // Read before the camera opens; after recreate, screen.get() returns the new instance,
        // whose button text is compared with this label.
        String label = text(screen.get(), R.id.takePhotoBtn);
        screen.get().findViewById(R.id.takePhotoBtn).performClick();
        click(dialog(), "拍照");
        grantPermissions(screen.get());
        // The system makes the screen again while the camera app is in front.
        screen.recreate();
        returnCameraPhoto(screen.get(), photo("me", 300, 400, 0xC89070));
        waitFor("compressed photo", () -> !label.equals(text(screen.get(), R.id.takePhotoBtn)));
        screen.get().findViewById(R.id.takePhotoBtn).performClick();
        waitForNext(screen.get());
        next(screen.get(), DiscoveryPortraitReportActivity.class);
    }

    @Test
    public void complaintButtonOpensComplaint() {
        TabLayoutActivity main = startMain();
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        // The complaint entry is found by its text on the window rather than by id.
        click(main.getWindow().getDecorView(), "投诉");
        next(main, ComplaintActivity.class);
    }

    @Test
    public void ageAndPortraitAskForLoginFirst() {
        // Without a login, the take-photo button of each of these two screens leads to login.
        DiscoveryAgeActivity age = open(R.id.btn_age, DiscoveryAgeActivity.class);
        age.findViewById(R.id.takePhotoBtn).performClick();
        next(age, LoginActivity.class);
        DiscoveryPortraitActivity portrait = open(R.id.btn_portrait, DiscoveryPortraitActivity.class);
        portrait.findViewById(R.id.takePhotoBtn).performClick();
        next(portrait, LoginActivity.class);
    }

    @Test
    public void darkPhotoFindsNoLookAlike() {
        // A flat, nearly black picture.
        fails(open(R.id.btn_star, DiscoveryStarActivity.class), photo("dark", 300, 400, 0x101010), "未匹配到人脸信息");
    }

    @Test
    public void fileThatIsNoImageIsRejected() throws Exception {
        File notes = new File(MyApplication.getInstance().getCacheDir(), "notes.png");
        // A .png name on plain text: the bytes can't be decoded as an image.
        Files.writeString(notes.toPath(), "not a picture");
        fails(open(R.id.btn_skin, DiscoverySkinActivity.class), notes, "未识别到人脸信息，请重新上传");
    }

    @Test
    public void serverDownGivesNetworkError() throws Exception {
        DiscoveryFamousActivity famous = open(R.id.btn_famous, DiscoveryFamousActivity.class);
        // The server goes down after the screen has opened, so only the photo's request meets it.
        serverDown();
        fails(famous, photo("me", 300, 400, 0xC89070), "网络异常，请重试");
    }
}
