/*
 * Runs one test paper. It loads the paper's topics from the server, shows one TopicFragment per
 * topic in a pager, and collects one answer per topic through onNextTopic. Once every topic has an
 * answer, a dialog lets the user send them for a result, which opens in TestAnswerActivity. When
 * the stored reward_ad_show value is "1", a rewarded video is loaded and shown before the result
 * is requested; its callbacks share isVideoFinished and isVideoSkipped to decide whether the
 * result is fetched or the user is asked to watch the whole video. onNextTopic reads fragments and
 * topicList, so the topic list must have loaded before any answer arrives.
 */
package com.quarevo.shiyan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.shiyan.MyApplication;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.adapter.TopicAdapter;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.OfficialTopicAnswerBean;
import com.quarevo.shiyan.entity.OptionBean;
import com.quarevo.shiyan.entity.TopicBean;
import com.quarevo.shiyan.form.OfficialTopicAnswerForm;
import com.quarevo.shiyan.fragment.TopicFragment;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity {
    private static final String TAG = "TestActivity";
    private TextView paperBrief, paperTitle, topicSequence;
    private Button returnBtn;
    private List<TopicBean> topicList;
    private TopicAdapter topicAdapter;
    /**
     * One fragment per topic, in server order; its length is the topic count that onNextTopic
     * counts answers against.
     */
    private Fragment[] fragments;
    private ViewPager viewPager, testOptionsVp;
    private OfficialTopicAnswerForm answerForm = new OfficialTopicAnswerForm();
    /**
     * Keyed by topic id and kept in the order of first answer; its values become the form's answer
     * list.
     */
    private Map<Integer, OfficialTopicAnswerForm.TopicAnswer> answerMap = new LinkedHashMap<>();
    /**
     * Index of the first unanswered topic, recomputed from 0 on every answer.
     */
    private int topicIndex = 0;
    private boolean isLastTopic = false;

    /**
     * At most one loading dialog is kept; each new one first closes the previous.
     */
    private Dialog loadingDialog;
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Set when the video plays to the end, or up front when skipping is allowed; it decides
     * whether closing or skipping the video still fetches the result.
     */
    private boolean isVideoFinished = false;
    /**
     * Set by onSkippedVideo, which has already handled the outcome, so onAdClose returns early and
     * does not act twice.
     */
    private boolean isVideoSkipped = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_return);
        returnBtn.setOnClickListener(view -> {
            finish();
        });
        paperBrief = findViewById(R.id.paperBrief);
        paperTitle = findViewById(R.id.paperTitle);
        topicSequence = findViewById(R.id.topicSequence);
        // Both pager fields are looked up by the same id, so they refer to the same view.
        viewPager = findViewById(R.id.testOptionsVp);
        testOptionsVp = findViewById(R.id.testOptionsVp);
        String rewardAdShow = findByKey("reward_ad_show");
        // The ad object is created only when rewarded videos are enabled; loadAndShowAd is reached
        // only after the same check.
        if ("1".equals(rewardAdShow)) {
            initAd();
        }

    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // A missing id falls back to 0 and is used both for the topic request and as the form's
        // paper id.
        Integer id = extras.getInt("id", 0);
        String brief = extras.getString("brief", "");
        String title = extras.getString("title", "");
        paperBrief.setText("# " + brief + " #");
        paperTitle.setText(title);
        getTopicList(id);
        answerForm.setPaperId(id);
        MyApplication.addActivity(this);
    }

    /**
     * The response data is a JSON string that is parsed here into the topic list; a non-success
     * result or a network failure only shows a toast, leaving the pager empty.
     */
    private void getTopicList(Integer id) {
        RetrofitUtils.getApiService()
                .getTopicList(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> response) {
                        if (response.isSuccess()) {
                            String result = response.getData();
                            Gson gson = new Gson();
                            topicList = gson.fromJson(result, new TypeToken<List<TopicBean>>() {
                            }.getType());
                            fragments = new Fragment[topicList.size()];
                            topicSequence.setText("第 " + "1/" + topicList.size() + " 题");
                            for (int i = 0; i < topicList.size(); i++) {
                                // Keeping every topic page offscreen (limit = topic count) keeps
                                // all fragments alive while the user moves between them.
                                fragments[i] = new TopicFragment(topicList.get(i));
                            }
                            topicAdapter = new TopicAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
                            viewPager.setOffscreenPageLimit(topicList.size());
                            viewPager.setAdapter(topicAdapter);
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    // Updated while scrolling, using the page position plus one,
                                    // e.g. position 2 of 10 topics shows "3/10".
                                    topicSequence.setText("第 " + (position + 1) + "/" + topicList.size() + " 题");
                                }

                                @Override
                                public void onPageSelected(int position) {
                                }
                            });
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Keeps one answer per topic, found by its topic id: a new answer to a topic replaces the old
     * one. topicIndex then moves to the first topic without an answer; once every topic has one,
     * topicIndex equals fragments.length and the dialog opens.
     */
    public void onNextTopic(OptionBean optionBean) {
        OfficialTopicAnswerForm.TopicAnswer ta = answerMap.get(optionBean.getTopicId());
        if (ta == null) {
            ta = answerForm.new TopicAnswer();
            ta.setTopicId(optionBean.getTopicId());
            answerMap.put(optionBean.getTopicId(), ta);
        }
        ta.setAnswer(optionBean.getYourAnswer());

        topicIndex = 0;
        while (topicIndex < fragments.length
                && answerMap.containsKey(topicList.get(topicIndex).getOptionList().get(0).getTopicId())) {
            topicIndex++;
        }
        if (topicIndex < fragments.length) {
            viewPager.setCurrentItem(topicIndex);
        } else {
            // Answers are sent in the order topics were first answered, not in page order.
            answerForm.setAnswer(new ArrayList<>(answerMap.values()));
            isLastTopic = true;
            showAnswerDialog(TestActivity.this, answerForm);
        }
    }

    /**
     * 测试结果提示
     */
    public void showAnswerDialog(Activity activity, OfficialTopicAnswerForm answerForm) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_topic_answer, null);
        // The dialog can't be dismissed by Back or an outside tap; only its two buttons close it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).setView(dialogView).create();
        // A fully transparent window background lets the dialog layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ImageView confirmButton = dialogView.findViewById(R.id.confirm_button);
        //关闭按钮
        ImageView closeButton = dialogView.findViewById(R.id.dialog_close);
        confirmButton.setOnClickListener(v -> {
            dialog.dismiss();
            String rewardAdShow = findByKey("reward_ad_show");
            if ("1".equals(rewardAdShow)) {
                // If starting the ad throws, the result is fetched straight away so the user still
                // gets it.
                try {
                    loadAndShowAd();
                } catch (Exception e) {
                    getAnswer(answerForm);
                    Log.e("AdShowErr", e.toString());
                }
            } else {
                getAnswer(answerForm);
            }
        });
        // Closing keeps the collected answers; the dialog opens again when onNextTopic next finds
        // every topic answered.
        closeButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Sends the whole form and, on success, passes the paper title plus the form and the result as
     * JSON strings to the answer screen.
     */
    private void getAnswer(OfficialTopicAnswerForm answerForm) {
        LoadDialogUtils.closeDialog(loadingDialog);
        loadingDialog = LoadDialogUtils.createLoadingDialog(TestActivity.this, "加载中...");
        RetrofitUtils.getApiService().getResult(answerForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<OfficialTopicAnswerBean>>() {
                    @Override
                    public void onSuccess(HttpResult<OfficialTopicAnswerBean> response) {
                        LoadDialogUtils.closeDialog(loadingDialog);
                        if (response.isSuccess()) {
                            OfficialTopicAnswerBean data = response.getData();
                            Bundle bundle = new Bundle();
                            bundle.putString("paperTitle", paperTitle.getText().toString());
                            bundle.putString("answerForm", new Gson().toJson(answerForm));
                            bundle.putString("data", new Gson().toJson(data));
                            navigateToWithBundle(TestAnswerActivity.class, bundle);
                        } else {
                            showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        LoadDialogUtils.closeDialog(loadingDialog);
                        showToast("网络开小差了");
                    }
                });
    }


    private void initAd() {
        //step2:创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

    }

    /**
     * Flags are reset first so an earlier attempt's outcome does not leak into this one.
     */
    private void loadAndShowAd() {
        isVideoSkipped = false;
        isVideoFinished = false;
        //判断是否允许无广告查看结果
        String allowSkip = findByKey("allow_skip_reward");
        if("1".equals(allowSkip)){
            // When skipping is allowed, marking the video finished now makes a skip or an early
            // close still fetch the result.
            isVideoFinished=true;
        }
        LoadDialogUtils.closeDialog(loadingDialog);
        loadingDialog = LoadDialogUtils.createLoadingDialog(TestActivity.this, "加载中...");
        // The ad slot id is read from a stored value instead of being fixed in code.
        String codeId = findByKey("reward_ad_code");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "Callback --> onError: " + code + ", " + message);
                // A failed load falls back to fetching the result without an ad.
                getAnswer(answerForm);
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.d(TAG, "Callback --> onRewardVideoCached");
                String scenesCode = "scenes_test";
                // The video is shown from this callback, once the cached ad object is handed over.
                ad.showRewardVideoAd(TestActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, scenesCode);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The interaction listener is attached here on load; the show call itself is made
                // in onRewardVideoCached above.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        if(isVideoSkipped){
                            return;
                        }
                        // Without a finished video, the loading dialog is closed and the user is
                        // told to watch the full video; the answers stay so they can try again.
                        if(isVideoFinished) {
                            getAnswer(answerForm);
                        }else{
                            LoadDialogUtils.closeDialog(loadingDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        isVideoFinished =true;
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error falls back to fetching the result without the reward.
                        getAnswer(answerForm);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Marked before deciding, so the following close callback does not run the
                        // same outcome again.
                        isVideoSkipped=true;
                        if(isVideoFinished) {
                            getAnswer(answerForm);
                        }else{
                            LoadDialogUtils.closeDialog(loadingDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }
                });
            }
        });
    }
}
