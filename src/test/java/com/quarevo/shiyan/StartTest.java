/*
 * Robolectric tests of the first launch and later launches. On a first launch the splash screen
 * shows a policy dialog. Agreeing stores pref_policy_flag and, once phone-state permission is
 * settled, opens the main screen. Cancelling twice exits the app. With the flag already stored,
 * the splash ad is shown instead of the dialog. One test checks the rounding of the px-to-dp
 * conversion.
 */
package com.quarevo.shiyan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarevo.shiyan.activity.SplashActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;
import com.quarevo.shiyan.activity.WebActivity;
import com.quarevo.shiyan.util.DensityUtils;
import com.quarevo.shiyan.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 200 ms lets the policy dialog or the ad be shown before the tests look for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return splash;
    }

    private View policyDialog(SplashActivity splash) {
        // findFragmentByTag gives null when no dialog was shown, which the test for later launches
        // relies on.
        DialogFragment policy = (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("PolicyDialogFragment");
        return policy.getDialog().getWindow().getDecorView();
    }

    @Test
    public void firstLaunchShowsPolicyAndAgreeLeadsToMainScreen() {
        SplashActivity splash = launch();
        View dialog = policyDialog(splash);
        TextView hint = dialog.findViewById(R.id.tv_hint);
        assertTrue(hint.getText().toString().contains("《隐私协议》"));
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        // The second clickable span in the hint is the one that opens the privacy page checked
        // below.
        links[1].onClick(hint);
        WebActivity web = next(splash, WebActivity.class);
        assertEquals("隐私政策", text(web, R.id.titleText));
        assertEquals("https://policy.example/privacy.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(PrefUtils.contains(splash, "pref_policy_flag"));
        // The host answers the phone-state request.
        shadowOf(splash).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // No permission prompt is shown in the test, so the grant is delivered by calling the
        // callback directly with request code 1.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        TabLayoutActivity main = next(splash, TabLayoutActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(main.findViewById(R.id.tab_container).isShown());
    }

    @Test
    public void agreeWithPhoneStateAlreadyGrantedLeadsToMainScreen() {
        // The permission is granted on the application before launch, so agreeing leads to the
        // main screen with no result delivered by hand.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = launch();
        policyDialog(splash).findViewById(R.id.btn_ok).performClick();
        idle();
        next(splash, TabLayoutActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void splashAdSizeInDpRoundsToTheNearest() {
        // Density 2: 1080 px is 540 dp, 1081 px is 540.5 dp.
        assertEquals(540, DensityUtils.pxToDp(MyApplication.getInstance(), 1080));
        // 540.5 gives 541, so halves round up rather than being cut off.
        assertEquals(541, DensityUtils.pxToDp(MyApplication.getInstance(), 1081));
    }

    @Test
    public void cancelTwiceExitsTheApp() {
        SplashActivity splash = launch();
        View dialog = policyDialog(splash);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // The first cancel keeps the dialog open but turns the button into 退出 and the hint into
        // its second text.
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString().startsWith("如果您不同意"));

        SecurityManager before = System.getSecurityManager();
        // System.exit would otherwise end the test JVM, so exit checks throw instead.
        // checkPermission is left empty so that all other checks, including setting the old
        // manager back, pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.btn_cancel).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            // The app exits with status 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Refusing never stores the flag, so the next launch asks again.
        assertFalse(PrefUtils.contains(splash, "pref_policy_flag"));
    }

    @Test
    public void laterLaunchShowsSplashAdThenMainScreen() {
        // With the flag stored, launch skips the policy dialog.
        PrefUtils.save("pref_policy_flag", true);
        SplashActivity splash = launch();
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("PolicyDialogFragment"));
        View ad = splash.findViewById(R.id.splash_container);
        assertTrue(find(ad, "广告") != null);

        click(ad, "跳过");
        next(splash, TabLayoutActivity.class);
    }
}
