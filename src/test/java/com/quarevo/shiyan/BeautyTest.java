/*
 * Walks the beauty-score feature against the stub server. A solid-colour photo is handed over
 * through the gallery or camera helpers, and the take-photo button changes its text once the photo
 * is ready, then requests the report. Expected scores come from stub.server.Faces applied to the
 * same image, and the server's log shows what reached it. Settings made before startMain switch on
 * the reward video or the upgrade prompt. serverDown, followed by restoring shiyan.server,
 * exercises network failure.
 */
package com.quarevo.shiyan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.quarevo.shiyan.activity.BeautyReportActivity;
import com.quarevo.shiyan.activity.ComplaintActivity;
import com.quarevo.shiyan.activity.DiscoveryBeautyActivity;
import com.quarevo.shiyan.activity.IssueFaceMoodActivity;
import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;
import com.quarevo.shiyan.util.PrefUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import stub.server.Faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own stub server and fresh statics from AppTestBase.
 */
public class BeautyTest extends AppTestBase {

    /** The user picks the photo from the gallery on the screen's main button; the button then asks for the report. */
    private Button pick(Activity host, File photo) {
        Button take = host.findViewById(R.id.takePhotoBtn);
        take.performClick();
        idle();
        click(dialog(), "相册");
        // Permission is asked for only on the first pick; a later pick in the same test finds it
        // already granted and skips the grant step.
        if (host.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            grantPermissions(host);
        }
        returnPickedPhoto(host, photo);
        // The retest button appearing is taken as the sign that the picked photo is ready.
        waitFor("compressed photo", () -> host.findViewById(R.id.reTestBtn).isShown());
        return take;
    }

    private BeautyReportActivity report(Activity host, File photo) {
        // pick leaves the button ready, so one more click asks for the report.
        pick(host, photo).performClick();
        waitForNext(host);
        return next(host, BeautyReportActivity.class);
    }

    @Test
    public void beautyScoreFromPickedPhoto() throws Exception {
        TabLayoutActivity main = startMain();
        // r 200, g 144, b 112: female, 21, beauty 84 (Faces); BeautyInfo: 小姐姐, 极品尤物 beating 94 %.
        File photo = photo("me", 300, 400, 0xC89070);
        Button take = main.findViewById(R.id.takePhotoBtn);
        take.performClick();
        idle();
        click(dialog(), "相册");
        // The permission explanation dialog appears as soon as 相册 is chosen and must close once
        // the grant arrives.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(find(tip.getWindow().getDecorView(), "权限使用说明") != null);
        grantPermissions(main);
        assertFalse(tip.isShowing());
        returnPickedPhoto(main, photo);
        // Without the reward setting, the ready button reads 查看颜值报告 and leads straight to the
        // report.
        waitFor("compressed photo", () -> "查看颜值报告".contentEquals(take.getText()));

        take.performClick();
        waitForNext(main);
        BeautyReportActivity report = next(main, BeautyReportActivity.class);
        // Faces computes the score and age from the same image file, so these checks follow the
        // stub rather than fixed numbers.
        Faces faces = Faces.of(ImageIO.read(photo));
        assertEquals(faces.beauty + " 分", text(report, R.id.report_beauty));
        assertEquals(faces.age + " 岁", text(report, R.id.report_age));
        assertEquals("小姐姐", text(report, R.id.report_gender));
        assertEquals("极品尤物", text(report, R.id.report_beautyKeyword));
        assertEquals("94 %", text(report, R.id.report_exceedPercent));
        assertEquals("健康", text(report, R.id.report_fitness));
        assertEquals("不苟言笑", text(report, R.id.report_expression));
        assertEquals("视力很棒", text(report, R.id.report_glass));
        assertEquals("无遮挡", text(report, R.id.report_other));
        ImageView pic = report.findViewById(R.id.report_picUrl);
        // Each poll also advances the looper clock by 50 ms, so delayed main-thread work that
        // delivers the picture can run.
        waitFor("the photo on the report", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return pic.getDrawable() != null;
        });
        // Opening the report is expected to leave an EVENT line naming BEAUTY in the server's log.
        waitFor("report event", () -> server.log().stream().anyMatch(l -> l.startsWith("EVENT") && l.contains("\"BEAUTY\"")));
    }

    @Test
    public void rewardVideoWatchedToTheEndBeforeTheReport() throws Exception {
        // These settings turn on the reward video and forbid skipping it, before the main screen
        // loads its config.
        server.setSetting("reward_ad_show", "1");
        server.setSetting("allow_skip_reward", "0");
        TabLayoutActivity main = startMain();
        // r 80, g 160, b 200, taken with the camera: male, beauty 60 + (240 + 800 + 1400) % 40 = 60.
        File photo = photo("he", 300, 400, 0x50A0C8);
        Button take = main.findViewById(R.id.takePhotoBtn);
        take.performClick();
        idle();
        click(dialog(), "拍照");
        grantPermissions(main);
        returnCameraPhoto(main, photo);
        // With the reward on, the ready button asks the user to watch a video first.
        waitFor("compressed photo", () -> "看视频获取颜值报告".contentEquals(take.getText()));

        // Closed early: no report.
        take.performClick();
        idle();
        // Closing without advancing the clock counts as closing early.
        click(dialog(), "关闭");
        waitForToast("看完完整视频获取报告");
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);

        take.performClick();
        idle();
        View ad = dialog();
        assertTrue(find(ad, "广告视频") != null);
        // Three seconds of looper time is enough for the video to count as watched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(ad, "关闭");
        waitForNext(main);
        BeautyReportActivity report = next(main, BeautyReportActivity.class);
        assertEquals(Faces.of(ImageIO.read(photo)).beauty + " 分", text(report, R.id.report_beauty));
        assertEquals("冷都男", text(report, R.id.report_beautyKeyword));
        assertEquals("满面春风", text(report, R.id.report_expression));
        assertEquals("帽子很Fashion，无遮挡", text(report, R.id.report_other));

        // Back from the report, the next video closed early gives no report again.
        report.finish();
        // Without this reset, the toast from the first early close would satisfy the wait at once.
        ShadowToast.reset();
        take.performClick();
        idle();
        click(dialog(), "关闭");
        waitForToast("看完完整视频获取报告");
        // next already consumed the report intent, so anything found here would be a new screen.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void newVersionIsOfferedAtStart() {
        // The stub reports 2.2.0 as the latest version, and the app is expected to name it in the
        // dialog.
        server.setSetting("latest_version", "2.2.0");
        TabLayoutActivity main = startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null
                && find(dialog(), "发现新版本2.2.0") != null);
        click(dialog(), "立即更新");
        // The update button hands the download address to the host as a VIEW intent.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/download/shiyan-latest.apk", view.getDataString());
    }

    @Test
    public void shareTheReport() {
        BeautyReportActivity report = report(startMain(), photo("me", 300, 400, 0xC89070));
        report.findViewById(R.id.btn_report_share).performClick();
        waitFor("share board", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share board lists three targets, and the first one makes the report image through
        // the report endpoint.
        assertEquals(3, board.getListView().getCount());
        shadowOf(board).clickOnItem(0);
        idle();
        assertTrue(server.log().contains("POST /gcapi/ai/v2/report -> 200"));

        // The report image is made once; the next share reuses it.
        report.findViewById(R.id.btn_report_share).performClick();
        idle();
        // A second tap opens a new board, while the log still holds only one report POST.
        assertTrue(ShadowDialog.getLatestDialog() != board);
        assertEquals(1, server.log().stream().filter(l -> l.startsWith("POST /gcapi/ai/v2/report")).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the file
    public void saveTheReportIntoTheGallery() throws Exception {
        BeautyReportActivity report = report(startMain(), photo("me", 300, 400, 0xC89070));
        report.findViewById(R.id.btn_report_download).performClick();
        waitForToast("报告已保存到相册");
        File[] saved = report.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved image is 600 pixels wide, although the photo was 300.
        assertEquals(600, ImageIO.read(saved[0]).getWidth());
        // The first insert goes to external images under the saved file's name.
        ShadowContentResolver.InsertStatement insert = shadowOf(report.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(saved[0].getName(), insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void publishNeedsLoginAndReturnGoesBackToTheMainScreen() {
        BeautyReportActivity report = report(startMain(), photo("me", 300, 400, 0xC89070));
        String picUrl = report.getIntent().getStringExtra("picUrl");
        report.findViewById(R.id.btn_report_publish).performClick();
        // Without a token, publishing sends the user to the login screen first.
        assertEquals(LoginActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        // Storing a token is enough for publish to go ahead, carrying the report's picture
        // address.
        PrefUtils.save("pref_token", "100001");
        report.findViewById(R.id.btn_report_publish).performClick();
        Intent mood = shadowOf(report).getNextStartedActivity();
        assertEquals(IssueFaceMoodActivity.class.getName(), mood.getComponent().getClassName());
        assertEquals(picUrl, mood.getStringExtra("photoUrl"));

        // Retest returns to the existing main screen with CLEAR_TOP and closes the report.
        report.findViewById(R.id.btn_report_retest).performClick();
        Intent back = shadowOf(report).getNextStartedActivity();
        assertEquals(TabLayoutActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(report.isFinishing());
    }

    @Test
    public void complaintWithTwoTags() throws Exception {
        TabLayoutActivity main = startMain();
        main.findViewById(R.id.complaintBtn).performClick();
        ComplaintActivity complaint = next(main, ComplaintActivity.class);
        View submit = complaint.findViewById(R.id.tv_submit);
        // Empty content is rejected before the tag check, so the two toasts come in this order.
        submit.performClick();
        assertEquals("请填写您的投诉建议", ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.findViewById(R.id.etContent)).setText("有人冒用我的照片");
        submit.performClick();
        assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());
        // A second tap takes a tag back.
        View tags = complaint.findViewById(R.id.tagsRv);
        for (String tag : new String[]{"网络暴力", "有害信息", "其他", "有害信息"}) {
            click(tags, tag);
        }
        // A failed submit keeps the screen open; pointing shiyan.server back at the stub then lets
        // the retry go through.
        serverDown();
        submit.performClick();
        waitForToast("提交失败，请重试");
        assertFalse(complaint.isFinishing());
        System.setProperty("shiyan.server", server.url());
        submit.performClick();
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(complaint.isFinishing());
        // The callbacks of both submits must have returned rather than leaving an OkHttp thread
        // parked in a message loop.
        assertNoCallbackThreadParked();
        // orElse with an empty string lets the next assertion print what was found instead of
        // throwing.
        String stored = server.log().stream().filter(l -> l.startsWith("FEEDBACK")).findFirst().orElse("");
        assertTrue(stored, stored.contains("\"type\":\"complaint\"") && stored.contains("\"brief\":\"有人冒用我的照片\""));
        // The two remaining tags are joined with a trailing comma in an order not fixed here, so
        // both orders pass.
        assertTrue(stored, stored.contains("\"tags\":\"网络暴力,其他,\"") || stored.contains("\"tags\":\"其他,网络暴力,\""));
    }

    @Test
    public void photosWithoutOneFaceOrServerAreRejected() throws Exception {
        TabLayoutActivity main = startMain();
        // The 800 by 400 photo is expected to be seen as two people.
        Button take = pick(main, photo("pair", 800, 400, 0xC89070));
        take.performClick();
        waitForToast("识别到2个人，请上传单人照");
        waitFor("button reset", () -> "选择图片/拍照".contentEquals(take.getText()));
        // The rejected photo resets the button and hides retest.
        assertFalse(main.findViewById(R.id.reTestBtn).isShown());

        // A text file under a png name yields no face.
        File notImage = new File(main.getCacheDir(), "note.png");
        Files.writeString(notImage.toPath(), "no picture here");
        pick(main, notImage).performClick();
        waitForToast("未识别到人脸信息，请重新上传");
        waitFor("button reset", () -> "选择图片/拍照".contentEquals(take.getText()));

        pick(main, photo("me", 300, 400, 0xC89070));
        // The photo is ready before the server goes down, so only the report request fails.
        serverDown();
        take.performClick();
        waitForToast("网络异常，请重试");
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void beautyScreenFromTheQuizBanner() throws Exception {
        server.setSetting("reward_ad_show", "1");
        server.setSetting("allow_skip_reward", "0");
        TabLayoutActivity main = startMain();
        // Waits until the reward setting reaches the sp_gc preferences before the discovery tab is
        // opened.
        waitFor("config", () -> "1".equals(main.getSharedPreferences("sp_gc", 0).getString("reward_ad_show", "")));
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        click(main.getWindow().getDecorView(), "趣测");
        // The first banner item is the server's typeId 101, id 10101.
        waitFor("banner", () -> main.findViewById(R.id.banner) != null
                && ((Banner<?, ?>) main.findViewById(R.id.banner)).getAdapter() != null);
        // The ViewPager2's first child holds the item views, and the item tagged with banner
        // position 0 is clicked rather than simply the first child.
        ViewGroup items = (ViewGroup) ((Banner<?, ?>) main.findViewById(R.id.banner)).getViewPager2().getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(items.getChildAt(i).getTag(com.youth.banner.R.id.banner_pos_key))) {
                items.getChildAt(i).performClick();
                break;
            }
        }
        DiscoveryBeautyActivity beauty = next(main, DiscoveryBeautyActivity.class);
        File photo = photo("me", 300, 400, 0xC89070);
        // With the reward video on: closed early, no report; watched to its end, the report.
        Button take = pick(beauty, photo);
        take.performClick();
        // closeVideo with 0 also checks the early-close toast and that no screen started.
        closeVideo(beauty, 0);
        take.performClick();
        // 3000 ms of play counts as the whole video, so the report screen follows.
        closeVideo(beauty, 3000);
        waitForNext(beauty);
        BeautyReportActivity report = next(beauty, BeautyReportActivity.class);
        assertEquals(Faces.of(ImageIO.read(photo)).beauty + " 分", text(report, R.id.report_beauty));
        // Back from the report, the next video closed early gives none again.
        take.performClick();
        closeVideo(beauty, 0);
    }
}
