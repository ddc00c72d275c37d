/*
 * Drives the first launch under Robolectric, idling the main looper by hand between steps because
 * no real host runs it. The stub server's address goes into shiyan.server before any screen
 * exists. The policy dialog is accepted, the permission result is handed straight to the splash,
 * and the screen the splash started is built from its intent. snap draws a view into a bitmap and
 * saves it as a PNG.
 */
package com.quarevo.shiyan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.quarevo.shiyan.activity.SplashActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the stub server, then SplashActivity as the launcher starts it, a first-time
 * user agreeing to the policy, and the main screen. Each screen is written to target/screens/.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("shiyan.server", server.url());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // Advancing the looper clock by 200 ms lets the splash's delayed steps run, so the
            // policy dialog is showing when it is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            DialogFragment policy = (DialogFragment) splash.getSupportFragmentManager()
                    .findFragmentByTag("PolicyDialogFragment");
            View dialog = policy.getDialog().getWindow().getDecorView();
            snap(dialog, "1-policy.png");

            dialog.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The host grants the phone-state permission that the splash asks for.
            shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // Request code 1 is taken to match the splash's own request, and the result goes
            // straight to the activity because no host answers it.
            splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_GRANTED});

            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(TabLayoutActivity.class, next).setup().get();
            // About two seconds of real time, idling after each sleep, lets the network threads
            // answer and their main-thread callbacks run before the snapshot.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            snap(main.getWindow().getDecorView(), "2-main.png");
        } finally {
            // Stops the server even when a step above fails.
            server.stop();
        }
    }

    private static void snap(View view, String name) throws Exception {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
