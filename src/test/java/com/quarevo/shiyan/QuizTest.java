/*
 * Robolectric tests that walk the quiz flow on the main screen. The flow goes from the 趣测 page of
 * the discovery tab to a paper's guide screen, then through the quiz pager to the result screen
 * and its analysis. The helpers chain in that order: openQuce selects the page, openPaper picks a
 * category and a card, start leaves the guide, tap and answer pick options, and result takes the
 * screen that opens next. The tests also cover recreating screens, entering from the banner, a
 * failing server, and reward videos switched on by server settings.
 */
package com.quarevo.shiyan;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarevo.shiyan.activity.TabLayoutActivity;
import com.quarevo.shiyan.activity.TestActivity;
import com.quarevo.shiyan.activity.TestAnalysisActivity;
import com.quarevo.shiyan.activity.TestAnswerActivity;
import com.quarevo.shiyan.activity.TestGuideActivity;
import com.quarevo.shiyan.util.PrefUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends AppTestBase {

    /** Clicks the tab (its title's parent) of a SlidingTabLayout. */
    private void tab(View root, String title) {
        // The title is looked up again on each retry because it may appear only after later layout
        // passes. Clicking its parent before it exists would throw on null.
        waitFor("tab " + title, () -> find(root, title) != null);
        ((View) find(root, title).getParent()).performClick();
        idle();
    }

    /** From the main screen: the Discovery tab, its page 趣测. */
    private View openQuce(TabLayoutActivity main) {
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        View root = main.getWindow().getDecorView();
        tab(root, "趣测");
        return root;
    }

    /** The category tab, then the paper card with this use count; starts the paper's quiz. */
    private TestActivity openPaper(TabLayoutActivity main, String category, String useCount) {
        View root = openQuce(main);
        tab(root, category);
        String card = useCount + " 万人已测试";
        // Each retry idles 20 ms first, giving the cards time to load after the tab switch. The
        // card text is matched exactly, so useCount must be written as the card shows it, such as
        // "5.3".
        waitFor("paper " + card, () -> { idleFor(20); return find(root, card) != null; });
        ((View) find(root, card).getParent()).performClick();
        // The card opens the guide screen, and start() goes on from there to the quiz through
        // testBtn.
        return start(next(main, TestGuideActivity.class));
    }

    private TestActivity start(TestGuideActivity guide) {
        guide.findViewById(R.id.testBtn).performClick();
        return next(guide, TestActivity.class);
    }

    /** Taps the option at each index, topic after topic, then 查看结果 in the dialog that follows. */
    private void answer(TestActivity test, int... options) {
        tap(test, options);
        dialog().findViewById(R.id.confirm_button).performClick();
        idle();
    }

    private ViewPager tap(TestActivity test, int... options) {
        ViewPager pager = test.findViewById(R.id.testOptionsVp);
        // getItem below needs the adapter, so nothing is tapped until the pager has one.
        waitFor("topics", () -> pager.getAdapter() != null);
        for (int option : options) {
            idleFor(50);
            // Only the page the pager shows now is read, so each index answers whatever topic is
            // current. The 300 ms idle after a tap lets the pager move on before the next index is
            // used.
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            // findViewByPosition gives null for a row that is not laid out, so each index must be
            // a row the page shows.
            View row = ((RecyclerView) page.findViewById(R.id.optionRecyclerView)).getLayoutManager().findViewByPosition(option);
            View text = row.findViewById(R.id.optionContent);
            (text.getVisibility() == View.VISIBLE ? text : row.findViewById(R.id.optionImg)).performClick();
            idleFor(300);
        }
        return pager;
    }

    private TestAnswerActivity result(TestActivity test) {
        waitForNext(test);
        return next(test, TestAnswerActivity.class);
    }

    @Test
    public void categoryQuizGivesResultOfTheAnswersAndTheirAnalysis() {
        TabLayoutActivity main = startMain();
        TestActivity test = openPaper(main, "知识", "5.3");
        assertEquals("生活常识小测验", text(test, R.id.paperTitle));
        // A on the first topic; swiped forward to the third for A, which leads on to the second;
        // swiped back to the first for B, then A on the second.
        tap(test, 0).setCurrentItem(2);
        ViewPager pager = tap(test, 0);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Index 1 replaces the first topic's A with B, and index 0 then answers the second topic.
        // The confirm dialog that answer() clicks appears only once all three topics are answered.
        answer(test, 1, 0);
        // B, A, A: two of three right (one point each) → the range 2..2.
        TestAnswerActivity result = result(test);
        assertEquals("常识达人", text(result, R.id.testKeyword));
        assertEquals("答得不错，只差一点就满分了。", text(result, R.id.testBrief));

        result.findViewById(R.id.btn_report_analysis).performClick();
        waitForNext(result);
        TestAnalysisActivity analysis = next(result, TestAnalysisActivity.class);
        idleFor(50);
        RecyclerView cards = analysis.findViewById(R.id.testAnalysisVp);
        // There is one card per topic. The third card shows A given against the right answer C, so
        // it is red. The first topic's B was right, so it stays gray.
        assertEquals(3, cards.getAdapter().getItemCount());
        TextView mine = cards.getLayoutManager().findViewByPosition(2).findViewById(R.id.yourAnswer);
        TextView right = cards.getLayoutManager().findViewByPosition(2).findViewById(R.id.correctAnswer);
        assertEquals("C A", right.getText() + " " + mine.getText());
        assertEquals(ContextCompat.getColor(analysis, R.color.red), mine.getCurrentTextColor());
        TextView first = cards.getLayoutManager().findViewByPosition(0).findViewById(R.id.yourAnswer);
        assertEquals(ContextCompat.getColor(analysis, R.color.gray), first.getCurrentTextColor());

        analysis.findViewById(R.id.btn_retest).performClick();
        // Retest closes the quiz, result and analysis screens together.
        assertTrue(test.isFinishing() && result.isFinishing() && analysis.isFinishing());
    }

    @Test
    public void quizPagesComeBackWhenTheirScreensAreMadeAgain() {
        // The main screen is built through a controller so that recreate() can be called on it.
        // The same flag that agreeing to the policy stores is set first.
        PrefUtils.save("pref_policy_flag", true);
        ActivityController<TabLayoutActivity> mainScreen = Robolectric.buildActivity(TabLayoutActivity.class).setup();
        tab(openQuce(mainScreen.get()), "知识");
        // A change such as the system's language makes the screen again, with the pages it had.
        mainScreen.recreate();
        TabLayoutActivity main = mainScreen.get();
        View root = main.getWindow().getDecorView();
        // The 知识 tab is not clicked again after recreate, so finding this card shows that the page
        // selection came back.
        String card = "5.3 万人已测试";
        waitFor("paper " + card, () -> { idleFor(20); return find(root, card) != null; });
        ((View) find(root, card).getParent()).performClick();
        TestGuideActivity guide = next(main, TestGuideActivity.class);
        guide.findViewById(R.id.testBtn).performClick();
        // The quiz is built from the intent the guide started, through its own controller, so it
        // can be recreated too.
        ActivityController<TestActivity> quiz = Robolectric.buildActivity(TestActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup();
        tap(quiz.get(), 0);
        quiz.recreate();
        // One answer moved the pager to the second topic, and that topic must still be shown after
        // the recreate.
        waitFor("second topic", () -> find(quiz.get().getWindow().getDecorView(), "一年中白天最长的节气是？") != null);
    }

    @Test
    public void bannerQuizWithoutAnalysisGivesOtherResultOnRetest() {
        TabLayoutActivity main = startMain();
        View root = openQuce(main);
        Banner<?, ?> banner = root.findViewById(R.id.banner);
        waitFor("banner", () -> banner.getAdapter() != null);
        assertEquals(10, banner.getRealCount());
        // Five AI items first, then the papers; the banner loops, so its pages start at 1.
        banner.setCurrentItem(6, false);
        idleFor(50);
        ((RecyclerView) banner.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(6).itemView.performClick();
        TestGuideActivity guide = next(main, TestGuideActivity.class);
        TestActivity test = start(guide);
        assertEquals("你的性格色彩", text(test, R.id.paperTitle));
        // Image options on the last topic; A is worth 3 on each topic → the range 8..9.
        answer(test, 0, 0, 0);
        TestAnswerActivity result = result(test);
        // Three A answers at 3 points each make 9, which lies inside 8..9.
        assertEquals("红色性格", text(result, R.id.testKeyword));
        // This paper has no analysis, so its button stays hidden.
        assertFalse(result.findViewById(R.id.btn_report_analysis).isShown());

        result.findViewById(R.id.btn_report_retest).performClick();
        assertTrue(test.isFinishing() && result.isFinishing());
        // Retest finishes only the quiz and the result, so start(guide) begins the same paper
        // again from the guide.
        assertFalse(guide.isFinishing());
        test = start(guide);
        // B is worth 1 on each topic → the range 0..4.
        answer(test, 1, 1, 1);
        // Three B answers at 1 point each make 3, which lies inside 0..4.
        assertEquals("蓝色性格", text(result(test), R.id.testKeyword));
    }

    @Test
    public void serverFailingOnTheResultKeepsTheQuiz() {
        TabLayoutActivity main = startMain();
        TestActivity test = openPaper(main, "性格", "12.6");
        // The server goes down after the quiz has loaded, so only the request for the result
        // fails.
        serverDown();
        answer(test, 0, 1, 2);
        waitForToast("网络开小差了");
        // No screen is started, so the quiz stays where it was.
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void rewardVideosBeforeResultAndAnalysis() {
        // These settings show a video before the result and another before the analysis, and they
        // do not allow skipping.
        server.setSetting("reward_ad_show", "1");
        server.setSetting("show_reward_analysis", "1");
        server.setSetting("allow_skip_reward", "0");
        TabLayoutActivity main = startMain();
        TestActivity test = openPaper(main, "知识", "3.9");
        answer(test, 1, 0, 0);
        click(dialog(), "关闭");
        waitForToast("看完完整视频获取报告");
        // Closed early: no result until a video is watched to its end.
        answer(test, 0);
        closeVideo(test, 3000);
        TestAnswerActivity result = result(test);
        assertEquals("火眼金睛", text(result, R.id.testKeyword));
        result.findViewById(R.id.btn_report_analysis).performClick();
        // The video is closed after 0 ms, so the analysis does not open, and its button has to be
        // clicked again.
        closeVideo(result, 0);
        result.findViewById(R.id.btn_report_analysis).performClick();
        idle();
        closeVideo(result, 3000);
        waitForNext(result);
        next(result, TestAnalysisActivity.class);
    }

    /** The video before the analysis while the one before the result is off. */
    @Test
    public void analysisVideoWhenOnlyItIsAskedFor() {
        server.setSetting("show_reward_analysis", "1");
        TestActivity test = openPaper(startMain(), "知识", "5.3");
        answer(test, 0, 0, 0);
        TestAnswerActivity result = result(test);
        // On this paper B, A, A scored 2, with B right on the first topic and C on the third. A,
        // A, A therefore scores 1, which gives this keyword.
        assertEquals("继续加油", text(result, R.id.testKeyword));
        result.findViewById(R.id.btn_report_analysis).performClick();
        idle();
        // reward_ad_show is not set here, so the only video comes before the analysis.
        closeVideo(result, 3000);
        waitForNext(result);
        next(result, TestAnalysisActivity.class);
    }
}
