package com.quarevo.shiyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;
import com.quarevo.shiyan.util.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own stub server, with shiyan.server pointed at it, and plays the
 * Android host's parts: starting the next screen, idling the main thread while the network works.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("shiyan.server", server.url());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("shiyan.server");
        // Statics outlive the test's application here, unlike in a process: start the next test
        // with fresh ones.
        resetStatic(EventBus.class, "defaultInstance");
        resetStatic(com.squareup.picasso.Picasso.class, "singleton");
        // FileProvider caches the roots it read, which name this test's directories.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** From now on the app's requests find no server. */
    protected void serverDown() {
        System.setProperty("shiyan.server", "http://127.0.0.1:1");
    }

    /** Closes the video after it played for the given time; closed early, it gives no report. */
    protected void closeVideo(Activity screen, long played) {
        waitFor("video", () -> ShadowDialog.getLatestDialog() != null && find(dialog(), "广告视频") != null);
        idleFor(played);
        ShadowToast.reset();
        click(dialog(), "关闭");
        if (played == 0) {
            // The star screen words it 看完整视频获取报告.
            waitFor("toast to watch the whole video", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                    .matches("看完?完整视频获取报告"));
            assertNull(screen.getClass().getSimpleName(), shadowOf(screen).peekNextStartedActivity());
        }
    }

    /** Fails if a network callback left its thread parked in a message loop. */
    protected void assertNoCallbackThreadParked() throws InterruptedException {
        Thread.sleep(100);
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (thread.getName().startsWith("OkHttp")) {
                for (StackTraceElement frame : stack) {
                    assertFalse(thread.getName() + " is parked in Looper.loop",
                            frame.getClassName().equals("android.os.Looper") && frame.getMethodName().contains("loop"));
                }
            }
        });
    }

    /** The main screen, as a user who agreed to the policy before reaches it. */
    protected TabLayoutActivity startMain() {
        PrefUtils.save("pref_policy_flag", true);
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        idle();
        return main;
    }

    /** Waits until the given screen asked for another one. */
    protected void waitForNext(Activity from) {
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Starts the screen that the given one asked for, as the host would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, while other threads do their work. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The SMS code the server sent to the phone last, read from its log. */
    protected String smsCode(String phone) {
        String sent = "SMS " + phone + " ";
        return server.log().stream().filter(l -> l.startsWith(sent)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("no SMS to " + phone)).substring(sent.length());
    }

    /** Types the phone, asks for a code and types the code that came. */
    protected void enterPhoneAndCode(Activity screen, String phone) {
        ((TextView) screen.findViewById(R.id.phone)).setText(phone);
        screen.findViewById(R.id.verifyBtn).performClick();
        waitForToast("短信发送成功");
        ((TextView) screen.findViewById(R.id.verifyCode)).setText(smsCode(phone));
    }

    /** Logs in on the login screen with the phone and the SMS code the server sent it. */
    protected void logInByPhone(LoginActivity login, String phone) {
        enterPhoneAndCode(login, phone);
        ((CheckBox) login.findViewById(R.id.isAgree)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        waitForToast("登录成功");
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the shown view under root whose text is the given one. */
    protected void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
        idle();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView textView && text.contentEquals(textView.getText())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest dialog shown, such as the action sheet or a popup. */
    protected View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** A photo file of the given size and colour, as the user's gallery holds it. */
    protected File photo(String name, int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(MyApplication.getInstance().getCacheDir(), name + ".png");
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** The host grants the permissions that the screen asked for last. */
    protected void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked for", request);
        // The request went out as a screen of the host's: take it off the started list.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
    }

    /** The gallery answers the screen's pick request with the photo. */
    protected void returnPickedPhoto(Activity activity, File photo) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker started", request);
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /** The camera writes the photo where the screen asked and answers. */
    protected void returnCameraPhoto(Activity activity, File photo) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no camera started", request);
        shadowOf(activity).getNextStartedActivity();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(photo.toPath()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle();
    }
}
