/*
 * Exercises the mood tab's feed and posting flow against the stub server. feed opens the tab and
 * waits for rows, row scrolls a position into view to reach its holder, and pull fakes a drag on
 * the refresh layout and waits for the adapter to report a change. Actions that need an account,
 * such as thumbing up, reporting or posting, first lead to the login screen; logIn completes it
 * and the test repeats the action. Effects on the server are checked through lines in the stub
 * server's log.
 */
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
import com.quarevo.shiyan.util.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.server.Faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoodTest extends AppTestBase {

    /**
     * Every login in this class uses this one number.
     */
    private static final String PHONE = "13800001234";

    /** Opens the mood tab and waits for the first page of the feed. */
    private RecyclerView feed(TabLayoutActivity main) {
        main.findViewById(R.id.tab_mood).performClick();
        idle();
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        // Waits for any rows at all, not a full page; feedLoadsRefreshesAndLoadsMore then checks
        // the page size.
        waitFor("feed rows", () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private View row(RecyclerView rv, int position) {
        // Scrolling and idling lets the RecyclerView lay the row out;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads text under any view, such as one row, rather than a whole screen.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pulls the feed down from its top far enough to refresh, and waits for the new rows. */
    private void pull(TabLayoutActivity main, RecyclerView rv) {
        rv.scrollToPosition(0);
        idle();
        // A one-element array lets the anonymous observer set a flag that the waiting lambda
        // reads.
        boolean[] changed = {false};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        rv.getAdapter().registerAdapterDataObserver(observer);
        View layout = main.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Four events at x = 100, all stamped with the same time t: down at y 100, moves to 150
        // and 600, up at 600, a 500-pixel pull from the top of the feed.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        waitFor("refreshed feed", () -> changed[0]);
        // Removing the observer keeps repeated pulls in one test from piling observers onto the
        // adapter.
        rv.getAdapter().unregisterAdapterDataObserver(observer);
    }

    /** Logs in on the login screen the given one opened, with the SMS code the server sent. */
    private void logIn(Activity from) {
        // The caller's tap must already have started the login screen; waitForNext waits for it
        // before it is taken.
        waitForNext(from);
        logInByPhone(next(from, LoginActivity.class), PHONE);
    }

    /** From the mood tab's add button, logging in on the way. */
    private IssueFaceMoodActivity issue(TabLayoutActivity main) {
        // Logged out, this first tap leads to login; the same button tapped again after login
        // opens the posting screen.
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
        // One page holds 11 rows.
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

        // Scrolling far past the end reaches the last row, which asks for the next page.
        rv.scrollBy(0, 100000);
        waitFor("next page", () -> rv.getAdapter().getItemCount() > 11);
        // Of 22 rows the newest 20 stay; the 11 new ones are the last.
        assertEquals(20, rv.getAdapter().getItemCount());
        // 11 + 11 = 22 rows, of which 20 stay; the insert starts at 9, so 9 rows of the first page
        // remain ahead of the 11 new ones, 9 + 11 = 20.
        assertEquals(9, inserted[0]);
        assertEquals(11, inserted[1]);
        // The next page starts after the last row shown, mood 16.
        assertTrue(server.log().contains("GET /gcapi/shiyan/mood/recommend/refresh?timelineId=16 -> 200"));

        // After a refresh the feed is back to one page of 11 whose top row is the one seen first.
        pull(main, rv);
        assertEquals(11, rv.getAdapter().getItemCount());
        assertEquals(newest, text(row(rv, 0), R.id.nickname));
    }

    @Test
    public void officialCardOpensItsAiScreen() {
        TabLayoutActivity main = startMain();
        RecyclerView rv = feed(main);
        // The sixth row of a page is the server's card for one of the AI features.
        View card = row(rv, 5);
        assertEquals("AI 头像", text(card, R.id.title));
        card.performClick();
        next(main, DiscoveryPortraitActivity.class);
    }

    @Test
    public void thumbUpNeedsLoginCountsOnceAndSaysAlreadyThumbed() {
        TabLayoutActivity main = startMain();
        RecyclerView rv = feed(main);
        // The count before any thumb, read from the top row.
        int thumbs = Integer.parseInt(text(row(rv, 0), R.id.thumbNum));
        // Logged out, this tap only leads to login and adds nothing; the tap after login is the
        // one counted.
        row(rv, 0).findViewById(R.id.btnThumb).performClick();
        logIn(main);

        row(rv, 0).findViewById(R.id.btnThumb).performClick();
        assertEquals(String.valueOf(thumbs + 1), text(row(rv, 0), R.id.thumbNum));
        waitFor("thumb stored", () -> server.log().stream().anyMatch(l -> l.startsWith("THUMB 25 by ")));
        // The server keeps it: after a refresh the row still counts it, and a second tap is refused.
        pull(main, rv);
        assertEquals(String.valueOf(thumbs + 1), text(row(rv, 0), R.id.thumbNum));
        row(rv, 0).findViewById(R.id.btnThumb).performClick();
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notInterestedHidesTheRow() {
        TabLayoutActivity main = startMain();
        RecyclerView rv = feed(main);
        // Brief and nickname together identify the second row, which must be at the top once the
        // first row is hidden.
        String second = text(row(rv, 1), R.id.brief) + text(row(rv, 1), R.id.nickname);
        row(rv, 0).findViewById(R.id.question).performClick();
        click(dialog(), "不感兴趣");
        // One row fewer: 11 − 1 = 10.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(second, text(row(rv, 0), R.id.brief) + text(row(rv, 0), R.id.nickname));
    }

    @Test
    public void reportAMood() {
        TabLayoutActivity main = startMain();
        RecyclerView rv = feed(main);
        // The first attempt leads to login; the report is only made on the second.
        row(rv, 1).findViewById(R.id.question).performClick();
        click(dialog(), "举报");
        logIn(main);

        row(rv, 1).findViewById(R.id.question).performClick();
        click(dialog(), "举报");
        click(dialog(), "提交");
        // Submitting with the text field empty is refused with a toast.
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.complaintTxt)).setText("广告内容");
        click(dialog(), "提交");
        waitForToast("举报成功");
        // The complaint must name object 24 and carry the typed text.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("COMPLAINT ")
                && l.contains("\"object\":\"24\"") && l.contains("广告内容")));
    }

    @Test
    public void postAMoodFromAPickedPhotoAndSeeItInTheFeed() throws Exception {
        TabLayoutActivity main = startMain();
        RecyclerView rv = feed(main);
        IssueFaceMoodActivity issue = issue(main);
        File photo = photo("me", 300, 400, 0xC89070);
        pick(issue, photo);
        TextView beauty = issue.findViewById(R.id.moodBeautyTxt);
        // The beauty field stays empty until the recognition result arrives.
        waitFor("recognition", () -> beauty.length() > 0);
        Faces faces = Faces.of(ImageIO.read(photo));
        assertEquals(String.valueOf(faces.beauty), beauty.getText().toString());
        EditText brief = issue.findViewById(R.id.moodTxt);
        // The brief is filled in from recognition before the user types; Faces.brief gives the
        // expected text.
        assertEquals(faces.brief(), brief.getText().toString());

        brief.setText("今天去海边");
        issue.findViewById(R.id.titleRightBtn).performClick();
        waitForToast("发布成功");
        assertTrue(issue.isFinishing());
        assertNoCallbackThreadParked();
        // The pull fetches the new mood as the top row, with the logged-in user's nickname and the
        // recognised score.
        pull(main, rv);
        assertEquals("今天去海边", text(row(rv, 0), R.id.brief));
        assertEquals(UserUtils.getUserInfo().getNickName(), text(row(rv, 0), R.id.nickname));
        assertEquals(String.valueOf(faces.beauty), text(row(rv, 0), R.id.scoreBeauty));
    }

    @Test
    public void postAMoodFromTheBeautyReportPhoto() throws Exception {
        TabLayoutActivity main = startMain();
        File photo = photo("me", 300, 400, 0x70A0C8);
        main.findViewById(R.id.takePhotoBtn).performClick();
        idle();
        click(dialog(), "相册");
        grantPermissions(main);
        returnPickedPhoto(main, photo);
        // The home screen's button changes to this exact label once the photo has been taken in.
        waitFor("compressed photo", () -> "查看颜值报告".contentEquals(((TextView) main.findViewById(R.id.takePhotoBtn)).getText()));
        main.findViewById(R.id.takePhotoBtn).performClick();
        waitForNext(main);
        BeautyReportActivity report = next(main, BeautyReportActivity.class);
        report.findViewById(R.id.btn_report_publish).performClick();
        // Publishing from the report also needs a login first; the second tap opens the posting
        // screen.
        logIn(report);

        report.findViewById(R.id.btn_report_publish).performClick();
        IssueFaceMoodActivity issue = next(report, IssueFaceMoodActivity.class);
        TextView beauty = issue.findViewById(R.id.moodBeautyTxt);
        waitFor("recognition", () -> beauty.length() > 0);
        Faces faces = Faces.of(ImageIO.read(photo));
        assertEquals(String.valueOf(faces.beauty), beauty.getText().toString());
        // Published without editing, so the feed row must show the filled-in brief.
        issue.findViewById(R.id.titleRightBtn).performClick();
        waitForToast("发布成功");

        // The feed is opened only after posting, so its first page already holds the new mood.
        RecyclerView rv = feed(main);
        assertEquals(faces.brief(), text(row(rv, 0), R.id.brief));
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("MOOD 26 ") && l.contains("/beauty_")));
    }

    @Test
    public void publishNeedsARecognisedPhoto() throws Exception {
        TabLayoutActivity main = startMain();
        RecyclerView rv = feed(main);
        // The row's PK button also leads to login first, then to the posting screen.
        row(rv, 0).findViewById(R.id.btnPk).performClick();
        logIn(main);
        row(rv, 0).findViewById(R.id.btnPk).performClick();
        IssueFaceMoodActivity issue = next(main, IssueFaceMoodActivity.class);
        assertEquals("发布心情", text(issue.getWindow().getDecorView(), R.id.titleText));
        issue.findViewById(R.id.titleRightBtn).performClick();
        assertEquals("请上传美照~", ShadowToast.getTextOfLatestToast());

        // photo writes a real image first; overwriting its bytes with text leaves a file under an
        // image name that can't be decoded.
        File notImage = photo("broken", 10, 10, 0);
        Files.write(notImage.toPath(), "no picture here".getBytes());
        pick(issue, notImage);
        TextView tip = issue.findViewById(R.id.photoErrTip);
        waitFor("recognition failure", () -> tip.length() > 0);
        assertEquals("图片无法识别", tip.getText().toString());
        // With the error tip set, publishing is refused and the screen stays open.
        issue.findViewById(R.id.titleRightBtn).performClick();
        assertEquals("请上传能识别心情的头像美照", ShadowToast.getTextOfLatestToast());
        assertFalse(issue.isFinishing());
    }
}
