package com.quarevo.shiyan;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarevo.shiyan.activity.BeautyReportActivity;
import com.quarevo.shiyan.activity.DiscoveryPortraitActivity;
import com.quarevo.shiyan.activity.IssueFaceMoodActivity;
import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.activity.TabLayoutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.server.Faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoodTest extends AppTestBase {

    private static final String PHONE = "13800001234";

    /** Opens the mood tab and waits for the first page of the feed. */
    private RecyclerView feed(TabLayoutActivity main) {
        main.findViewById(R.id.tab_mood).performClick();
        idle();
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        waitFor("feed rows", () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pulls the feed down from its top far enough to refresh. */
    private void pull(TabLayoutActivity main, RecyclerView rv) {
        rv.scrollToPosition(0);
        idle();
        View layout = main.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Logs in on the login screen the given one opened, with the SMS code the server sent. */
    private void logIn(Activity from) {
        waitForNext(from);
        LoginActivity login = next(from, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        login.findViewById(R.id.verifyBtn).performClick();
        waitFor("SMS code", () -> server.log().stream().anyMatch(l -> l.startsWith("SMS " + PHONE)));
        String sms = server.log().stream().filter(l -> l.startsWith("SMS " + PHONE)).findFirst().get();
        ((EditText) login.findViewById(R.id.verifyCode)).setText(sms.split(" ")[2]);
        ((CheckBox) login.findViewById(R.id.isAgree)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor("login", login::isFinishing);
    }

    /** From the mood tab's add button, logging in on the way. */
    private IssueFaceMoodActivity issue(TabLayoutActivity main) {
        main.findViewById(R.id.addBtn).performClick();
        logIn(main);
        main.findViewById(R.id.addBtn).performClick();
        return next(main, IssueFaceMoodActivity.class);
    }

    private void pick(IssueFaceMoodActivity issue, File photo) {
        issue.findViewById(R.id.facePhoto).performClick();
        idle();
        click(dialog(), "相册");
        grantPermissions(issue);
        returnPickedPhoto(issue, photo);
    }

    @Test
    public void feedLoadsRefreshesAndLoadsMore() {
        TabLayoutActivity main = startMain();
        RecyclerView rv = feed(main);
        assertEquals(11, rv.getAdapter().getItemCount());
        String newest = text(row(rv, 0), R.id.nickname);
        int[] inserted = new int[2];
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });

        rv.scrollBy(0, 100000);
        waitFor("next page", () -> rv.getAdapter().getItemCount() > 11);
        // Of 22 rows the newest 20 stay; the 11 new ones are the last.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals(9, inserted[0]);
        assertEquals(11, inserted[1]);

        pull(main, rv);
        waitFor("first page again", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals(newest, text(row(rv, 0), R.id.nickname));
    }
}
