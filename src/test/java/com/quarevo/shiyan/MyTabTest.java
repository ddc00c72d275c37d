/*
 * Covers the My tab of the main screen: phone, WeChat and QQ login, binding a phone, profile
 * editing, logout, account cancellation, feedback, ad setting, update check, web pages and a
 * server error. myTab builds the main screen with the policy flag already stored and keeps its
 * controller in mainScreen, which back uses to run the main screen through being hidden and shown
 * again once the screens above it are done. Tests call back before checking what the tab shows.
 * Third-party logins are played by answering the app's outgoing intents by hand, and server
 * effects are checked in the stub server's log.
 */
package com.quarevo.shiyan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.activity.LoginPerfectActivity;
import com.quarevo.shiyan.activity.MyAdSetActivity;
import com.quarevo.shiyan.activity.MyFeedbackActivity;
import com.quarevo.shiyan.activity.MyUserUpdateActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;
import com.quarevo.shiyan.activity.WebActivity;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.UserInfoBean;
import com.quarevo.shiyan.form.LoginPhoneForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.PrefUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTabTest extends AppTestBase {

    /**
     * Set by myTab, so back works only after myTab has run in the same test.
     */
    private ActivityController<TabLayoutActivity> mainScreen;

    /** The main screen of a user who agreed to the policy before, on its My tab. */
    private TabLayoutActivity myTab() {
        // Stored before the screen is built so the flag is already there when the screen sets up.
        PrefUtils.save("pref_policy_flag", true);
        mainScreen = Robolectric.buildActivity(TabLayoutActivity.class).setup();
        idle();
        mainScreen.get().findViewById(R.id.tab_my).performClick();
        idle();
        return mainScreen.get();
    }

    /** The screens above the main screen closed: it comes to the front again. */
    private void back() {
        // pause through resume is the sequence an activity goes through when it is hidden and then
        // shown again.
        mainScreen.pause().stop().restart().start().resume();
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private LoginActivity openLogin(TabLayoutActivity main) {
        // Logged out, the anonymous row opens the login screen.
        main.findViewById(R.id.anonymousRl).performClick();
        return next(main, LoginActivity.class);
    }

    /** Logs in by phone from the My tab and opens the profile editor. */
    private MyUserUpdateActivity editProfile(TabLayoutActivity main, String phone) {
        logInByPhone(openLogin(main), phone);
        // back first, so the tab shows the rows it shows after login, as phoneLogin checks, before
        // the edit entry is tapped.
        back();
        main.findViewById(R.id.userInfoEdit).performClick();
        return next(main, MyUserUpdateActivity.class);
    }

    /** Taps QQ; the QQ app answers request 11101 as a user who signed in with the given openid. */
    private void qqLogin(LoginActivity login, String openId) {
        ((CheckBox) login.findViewById(R.id.isAgree)).setChecked(true);
        // The agreement box is ticked first; without it the QQ button starts nothing, as
        // loginNeedsTheAgreementAndTheRightCode shows.
        login.findViewById(R.id.thirdQQ).performClick();
        // The QQ request goes out for a result, with request code 11101 and the QQ login action.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(11101, request.requestCode);
        assertEquals("com.tencent.mobileqq.action.LOGIN", request.intent.getAction());
        // Robolectric also queues a start for result as a plain started activity; popping it here
        // keeps it from being taken by the later next call.
        shadowOf(login).getNextStartedActivity();
        // The reply carries openid, access_token and expires_in as string extras.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("openid", openId).putExtra("access_token", "qq-token").putExtra("expires_in", "7776000"));
        waitForToast("登录成功");
    }

    @Test
    public void phoneLogin() {
        TabLayoutActivity main = myTab();
        LoginActivity login = openLogin(main);
        // The login screen closes once the login succeeds.
        logInByPhone(login, "13800001111");
        assertTrue(login.isFinishing());

        back();
        assertTrue(main.findViewById(R.id.userInfoRl).isShown());
        // The expected nickname ends with the phone's last four digits, 1111.
        assertEquals("识颜用户1111", text(main, R.id.nickname));
        assertEquals("这个家伙很懒，什么都没写~", text(main, R.id.brief));
        // The user id is the token the next call carries: the server knows the session.
        waitFor("profile refresh", () -> server.log().contains("GET /gcapi/shiyan/user/mine/info -> 200"));
    }

    @Test
    public void loginNeedsTheAgreementAndTheRightCode() {
        LoginActivity login = openLogin(myTab());
        // Without the agreement box ticked, neither the phone login nor the QQ button goes ahead;
        // the QQ tap starts no activity.
        enterPhoneAndCode(login, "13800002222");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请先阅读并同意相关政策和协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.thirdQQ).performClick();
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.isAgree)).setChecked(true);
        // Picks a code sure to be wrong: if the sent code is 123456 the test types 654321,
        // otherwise 123456.
        type(login, R.id.verifyCode, smsCode("13800002222").equals("123456") ? "654321" : "123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLogin() throws Exception {
        // The WeChat app is installed, signed with the certificate the SDK checks for.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // setAccessible lets get read the field whatever its access; get(null) works because the
        // field is static.
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        // The installed package makes the shadow package manager report WeChat as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        TabLayoutActivity main = myTab();
        LoginActivity login = openLogin(main);
        ((CheckBox) login.findViewById(R.id.isAgree)).setChecked(true);
        login.findViewById(R.id.thirdWeixin).performClick();
        // The request is addressed to WeChat's package; SendAuth.Req rebuilt from its extras gives
        // the scope the app asked for.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        // The user agrees in WeChat, which answers the app's WXEntryActivity with a code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-consent-code";
        // The response echoes the request's state, as WeChat's reply to that request would.
        resp.state = req.state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The answer reuses the request's sdk version and names WeChat as the sending package; the
        // checksum extra is filled from that same version and package.
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        Intent answer = new Intent().setClassName("com.quarevo.shiyan", "com.quarevo.shiyan.wxapi.WXEntryActivity")
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, "com.tencent.mm"));
        // Resolving the answer confirms the app declares WXEntryActivity under that class name.
        assertNotNull(login.getPackageManager().resolveActivity(answer, 0));
        // Building the entry screen with the answer hands it the response; it finishes itself once
        // it has handled it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());

        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // A new WeChat account has no phone yet: the user skips binding one.
        next(login, LoginPerfectActivity.class).findViewById(R.id.notPerfect).performClick();
        back();
        // A WeChat account gets a nickname starting with this prefix.
        assertTrue(text(main, R.id.nickname).startsWith("微信用户"));
    }

    @Test
    public void qqLogin() {
        TabLayoutActivity main = myTab();
        LoginActivity login = openLogin(main);
        qqLogin(login, "QQOPENID0001");
        assertTrue(login.isFinishing());
        next(login, LoginPerfectActivity.class).findViewById(R.id.notPerfect).performClick();
        back();
        // The QQ nickname ends with the openid's last four characters, 0001.
        assertEquals("QQ用户0001", text(main, R.id.nickname));
    }

    @Test
    public void bindPhoneAfterThirdPartyLogin() {
        // Someone already signed up with this phone elsewhere.
        RetrofitUtils.getApiService().getSms("13800003333").blockingFirst();
        LoginPhoneForm form = new LoginPhoneForm();
        form.setPhone("13800003333");
        form.setVerifyCode(smsCode("13800003333"));
        assertTrue(RetrofitUtils.getApiService().loginByPhone(form).blockingFirst().isSuccess());

        LoginActivity login = openLogin(myTab());
        qqLogin(login, "QQOPENID0002");
        LoginPerfectActivity perfect = next(login, LoginPerfectActivity.class);
        // Binding the phone that is already registered is refused, and the screen stays for
        // another try.
        enterPhoneAndCode(perfect, "13800003333");
        perfect.findViewById(R.id.loginBtn).performClick();
        waitForToast("该手机号已绑定");
        assertFalse(perfect.isFinishing());

        enterPhoneAndCode(perfect, "13800004444");
        perfect.findViewById(R.id.loginBtn).performClick();
        // Success shows as the screen finishing, which happens after the server's reply, so it is
        // polled.
        waitFor("phone bound", perfect::isFinishing);
        // The BIND line must end with the newly bound phone.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("BIND ") && l.endsWith(" 13800004444")));
    }

    @Test
    public void editProfileWithNewAvatarShowsOnTheTab() {
        TabLayoutActivity main = myTab();
        MyUserUpdateActivity edit = editProfile(main, "13800005555");
        assertEquals("编辑资料", text(edit, R.id.titleText));
        ImageView head = edit.findViewById(R.id.headImg);
        head.performClick();
        click(dialog(), "相册");
        grantPermissions(edit);
        // After the grant the sheet shows again.
        click(dialog(), "相册");
        returnPickedPhoto(edit, photo("avatar", 180, 120, 0x3366CC));
        // The header must end up showing a bitmap 120 pixels wide.
        waitForPicture(head, 120);

        edit.findViewById(R.id.nicknameBtn).performClick();
        View popup = dialog();
        // Done on a name under four characters is refused as the button refuses it.
        EditText name = popup.findViewById(R.id.nicknameTxt);
        name.setText("新昵称");
        // Done on the keyboard with a three-character name is refused with a toast, and the popup
        // stays open.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入不少于4个字符的昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShown());
        // Four characters is the shortest name accepted; confirm copies it into the screen's
        // nickname field.
        name.setText("新的昵称");
        popup.findViewById(R.id.confirmBtn).performClick();
        assertEquals("新的昵称", text(edit, R.id.nicknameTxt));
        type(edit, R.id.briefTxt, "爱笑的人");
        // The counter shows the typed length over 30; the brief typed is 4 characters long.
        assertEquals("4/30", text(edit, R.id.briefLen));
        edit.findViewById(R.id.submitBtn).performClick();
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());

        back();
        assertEquals("新的昵称", text(main, R.id.nickname));
        assertEquals("爱笑的人", text(main, R.id.brief));
        // The tab loads the avatar from its new URL, whose path is where it was uploaded to.
        String upload = server.log().stream().filter(l -> l.startsWith("UPLOAD quce/portrait/ce_p_")).findFirst().get();
        // The log line's second space-separated token, the one after UPLOAD, is the key the avatar
        // was uploaded under.
        String key = upload.split(" ")[1];
        waitForPicture(main.findViewById(R.id.img_header), 120);
        // A request on the stub server for that key shows the tab loaded the new avatar URL.
        assertTrue(server.log().contains("GET /" + key + " -> 200"));
    }

    /** Waits for Picasso to show a picture of the width; it hands results on in batches, 200 ms apart. */
    private void waitForPicture(ImageView view, int width) {
        // Each poll moves the main looper's clock on by 200 ms so batched results are delivered;
        // the pattern variable bitmap binds the drawable when it is a BitmapDrawable.
        waitFor("a picture " + width + " wide", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getDrawable() instanceof BitmapDrawable bitmap
                    && bitmap.getBitmap().getWidth() == width;
        });
    }

    @Test
    public void logout() {
        TabLayoutActivity main = myTab();
        MyUserUpdateActivity edit = editProfile(main, "13800006666");
        // Logout has to be confirmed in a dialog.
        edit.findViewById(R.id.tv_logout).performClick();
        click(dialog(), "确定");
        waitForToast("退出成功");
        assertTrue(edit.isFinishing());
        back();
        // After logout the tab is back to the anonymous row, with the default portrait resource in
        // the header.
        assertTrue(main.findViewById(R.id.anonymousRl).isShown());
        assertFalse(main.findViewById(R.id.userInfoRl).isShown());
        ImageView head = main.findViewById(R.id.img_header);
        assertEquals(R.drawable.anonymous_portrait, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancelAccount() {
        TabLayoutActivity main = myTab();
        MyUserUpdateActivity edit = editProfile(main, "13800007777");
        edit.findViewById(R.id.delAccount).performClick();
        click(dialog(), "确定");
        waitForToast("注销成功");
        assertTrue(edit.isFinishing());
        // A CANCEL line in the log shows the server received the request.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("CANCEL ")));
        back();
        assertTrue(main.findViewById(R.id.anonymousRl).isShown());
    }

    @Test
    public void feedback() throws Exception {
        TabLayoutActivity main = myTab();
        main.findViewById(R.id.my_feedback).performClick();
        MyFeedbackActivity feedback = next(main, MyFeedbackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.titleText));
        // Empty text is refused with a toast before anything is sent.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写您的意见或建议", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_text, "希望增加夜间模式");
        type(feedback, R.id.et_phone, "13800008888");
        // With the server down the submit fails and the screen stays open, so the same text can be
        // sent again.
        serverDown();
        feedback.findViewById(R.id.tv_submit).performClick();
        waitForToast("提交失败，请重试");
        assertFalse(feedback.isFinishing());
        // Pointing the property back at the running stub server lets the retry get through.
        System.setProperty("shiyan.server", server.url());
        feedback.findViewById(R.id.tv_submit).performClick();
        waitForToast("提交成功，感谢您宝贵的意见");
        // The screen closes after the success toast, so its finishing is polled.
        waitFor("feedback screen closed", feedback::isFinishing);
        assertNoCallbackThreadParked();
        // The stored feedback must carry both typed fields, under brief and contact.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("FEEDBACK ")
                && l.contains("\"brief\":\"希望增加夜间模式\"") && l.contains("\"contact\":\"13800008888\"")));
    }

    @Test
    public void adSetting() {
        TabLayoutActivity main = myTab();
        main.findViewById(R.id.ad_set).performClick();
        MyAdSetActivity adSet = next(main, MyAdSetActivity.class);
        assertEquals("广告设置", text(adSet, R.id.titleText));
        Switch ads = adSet.findViewById(R.id.adSwitch);
        // Ads start switched on.
        assertTrue(ads.isChecked());
        ads.performClick();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        adSet.findViewById(R.id.titleBack).performClick();
        assertTrue(adSet.isFinishing());

        main.findViewById(R.id.ad_set).performClick();
        // The choice persists: the reopened screen shows the switch off and the preference holds
        // "0".
        assertFalse(((Switch) next(main, MyAdSetActivity.class).findViewById(R.id.adSwitch)).isChecked());
        assertEquals("0", PrefUtils.get(main, "pref_ad_set"));
    }

    @Test
    public void updateCheck() {
        TabLayoutActivity main = myTab();
        main.findViewById(R.id.my_update).performClick();
        // With the server's default settings the app counts as up to date.
        waitForToast("已经是最新版本");

        // Raising the server's latest version makes the next check offer an upgrade.
        server.setSetting("latest_version", "2.2.0");
        main.findViewById(R.id.my_update).performClick();
        // getLatestDialog must be non-null before dialog() is searched for the title text.
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null && find(dialog(), "发现新版本2.2.0") != null);
        assertNotNull(find(dialog(), "修复已知问题，提升稳定性"));
        assertNotNull(find(dialog(), "立即更新"));
    }

    @Test
    public void webPagesOpenWithTheirUrlAndTitle() {
        TabLayoutActivity main = myTab();
        // rows[i] must open a page whose title and loaded URL are pages[i], so both arrays must
        // keep the same order.
        int[] rows = {R.id.my_privacy_policy, R.id.my_user_protocol, R.id.icpBeian};
        String[][] pages = {{"隐私政策", "https://app.example/privacy.html"},
                {"用户协议", "https://app.example/user.html"}, {"APP备案查询", "https://beian.miit.gov.cn"}};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            WebActivity web = next(main, WebActivity.class);
            assertEquals(pages[i][0], text(web, R.id.titleText));
            // getLastLoadedUrl gives the URL the WebView was last asked to load.
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void serverErrorEnvelopeReachesOnFailure() {
        TabLayoutActivity main = myTab();
        logInByPhone(openLogin(main), "13800009999");
        // The server restarts and forgets every session.
        server.stop();
        server = StubServer.start(0);
        System.setProperty("shiyan.server", server.url());

        ApiException[] failure = new ApiException[1];
        // blockingSubscribe runs the call to its end on this thread before returning, so
        // failure[0] is set by the time the asserts run.
        RetrofitUtils.getApiService().getUserInfo().blockingSubscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
            @Override
            public void onSuccess(HttpResult<UserInfoBean> result) {
            }

            @Override
            public void onFailure(ApiException e) {
                failure[0] = e;
            }
        });
        // code and error carry the server's values for a call without a known session.
        assertEquals("401", failure[0].code);
        assertEquals("未登录", failure[0].error);
        // Shown again, the main screen meets the same failure and shows a toast.
        back();
        waitForToast("网络开小差了");
    }
}
