/*
 * Shows the result of a finished test and lets the user request its detailed analysis, which can
 * be gated behind a rewarded video ad. initData decodes the "data" and "answerForm" extras, fills
 * the title, image, description and tag views, and starts getRecommend for the recommendation
 * list. When the "show_reward_analysis" key is "1", the analysis button goes through
 * loadAndShowAd. The ad callbacks then use isVideoFinished and isVideoSkipped to decide whether to
 * call getAnalysis. For any other value the button calls getAnalysis directly, which posts the
 * stored answerForm and opens TestAnalysisActivity with the returned list as JSON.
 */
package com.quarevo.shiyan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quarevo.shiyan.adapter.MorePaperAdapter;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.OfficialTopicAnalysisBean;
import com.quarevo.shiyan.entity.OfficialTopicAnswerBean;
import com.quarevo.shiyan.entity.PaperBean;
import com.quarevo.shiyan.form.OfficialTopicAnswerForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.ToastUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TestAnswerActivity extends BaseActivity {

    private static final String TAG = "TestAnswerActivity";

    private Button returnBtn;
    private Button retestBtn;
    private Button analysisBtn;

    private TextView paperTitle;
    private TextView testKeyword;
    private LinearLayout tagLayout;
    private ImageView testImg;
    private TextView testBrief;
    /**
     * Kept from initData so that getAnalysis can send the same form, including after an ad has
     * played.
     */
    private OfficialTopicAnswerForm answerForm;
    /**
     * Holds one loading dialog at a time; every place that opens a new dialog closes the previous
     * one first.
     */
    private Dialog loadingDialog;

    private RecyclerView recommendRv;
    private MorePaperAdapter morePaperAdapter;


    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Both flags are reset at the start of every loadAndShowAd call and then set by the ad
     * callbacks. onAdClose and onSkippedVideo read them to choose between loading the analysis and
     * showing a toast.
     */
    private boolean isVideoFinished = false;
    private boolean isVideoSkipped = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_test_answer;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_return);
        tagLayout = findViewById(R.id.tagLayout);
        retestBtn = findViewById(R.id.btn_report_retest);
        analysisBtn = findViewById(R.id.btn_report_analysis);
        // Return and retest both call MyApplication.clearActivity; this activity registers itself
        // with addActivity in initData.
        returnBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        retestBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        analysisBtn.setOnClickListener(view -> {
            // When the key is "1", the analysis is fetched only after the rewarded ad flow; for
            // any other value, including null, it is fetched at once.
            String show = this.findByKey("show_reward_analysis");
            if("1".equals(show)) {
                loadAndShowAd();
            } else {
                getAnalysis();
            }
        });

        paperTitle = findViewById(R.id.paperTitle);
        testKeyword = findViewById(R.id.testKeyword);
        testImg = findViewById(R.id.testImg);
        testBrief = findViewById(R.id.testBrief);

        recommendRv = findViewById(R.id.recommendRv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setStackFromEnd(false);
        recommendRv.setLayoutManager(manager);

        // mTTAdNative is created under the same key that routes the analysis through
        // loadAndShowAd.
        String showRewardAnalysis = this.findByKey("show_reward_analysis");
        if("1".equals(showRewardAnalysis)) {
            this.initAd();
        }
    }

    @Override
    protected void initData() {
            // Requires extras with "paperTitle", "data" and "answerForm". The data extra is parsed
            // as one OfficialTopicAnswerBean, and answerForm becomes the request body for
            // getAnalysis.
            Bundle extras = this.getIntent().getExtras();
            String titleName = extras.getString("paperTitle");
            String jsonData = extras.getString("data");
            String answerFormJson = extras.getString("answerForm");
            Gson gson = new Gson();
            OfficialTopicAnswerBean data = gson.fromJson(jsonData, OfficialTopicAnswerBean.class);

            answerForm = gson.fromJson(answerFormJson, OfficialTopicAnswerForm.class);
            paperTitle.setText(titleName);


            // A missing image URL hides the image view instead of leaving an empty slot.
            if(!StringUtil.isEmpty(data.getAnswerUrl())) {
                Picasso.get().load(data.getAnswerUrl()).into(testImg);
            } else {
                testImg.setVisibility(View.GONE);
            }
            testBrief.setText(data.getAnswerDesc());

            // 判断是否有解析
            if(data.getHasAnalysis() == 0) {
                // Hiding the button means neither the ad nor getAnalysis can be started from this
                // screen.
                analysisBtn.setVisibility(View.GONE);
            }

            // An empty tag hides the whole tagLayout, not only the keyword text.
            if(!StringUtil.isEmpty(data.getTag())) {
                testKeyword.setText(data.getTag());
            } else {
                tagLayout.setVisibility(View.GONE);
            }

            MyApplication.addActivity(this);

            // Runs last, after the views are filled and the activity is registered.
            this.getRecommend();
    }

    private void getAnalysis() {
        // Closing the previous dialog first means that repeated taps, or a call from an ad
        // callback while the ad's loading dialog is still open, leave a single dialog rather than
        // a stack of them.
        LoadDialogUtils.closeDialog(loadingDialog);
        loadingDialog = LoadDialogUtils.createLoadingDialog(this, "加载中...");
        RetrofitUtils.getApiService().getAnalysis(answerForm).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<List<OfficialTopicAnalysisBean>>>() {
                    @Override
                    public void onSuccess(HttpResult<List<OfficialTopicAnalysisBean>> rs) {
                        // The dialog is closed on both success and failure, before anything else
                        // is done.
                        LoadDialogUtils.closeDialog(loadingDialog);
                        if(rs.isSuccess()) {
                            List<OfficialTopicAnalysisBean> analysisList = rs.getData();
                            Bundle bundle = new Bundle();
                            Gson gson = new Gson();
                            // The list is serialized back to JSON because it travels as a string
                            // extra; TestAnalysisActivity parses it with a TypeToken under the
                            // same "analysisList" key.
                            String analysisStr = gson.toJson(analysisList);
                            bundle.putString("analysisList", analysisStr);
                            navigateToWithBundle(TestAnalysisActivity.class, bundle);
                        } else {
                            showToast("网络开小差了");
                        }
                    }
                    @Override
                    public void onFailure(ApiException e){
                        LoadDialogUtils.closeDialog(loadingDialog);
                        showToast("网络开小差了");
                    }
                });
    }

    public void getRecommend() {
        // Same request and item routing as TestAnalysisActivity.getRecommend, so any change to
        // routing by typeId, id and type has to be made in both places.
        RetrofitUtils.getApiService().recommendPaper().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> rs) {
                        if(rs.isSuccess()) {
                            String recommendPapers = rs.getData();
                            Gson gson = new Gson();
                            List<PaperBean> papers = gson.fromJson(recommendPapers, new TypeToken<List<PaperBean>>() {}.getType());
                            morePaperAdapter = new MorePaperAdapter(mContext, papers);
                            morePaperAdapter.setOnItemClickListener(item -> {
                                PaperBean paper = (PaperBean) item;
                                // As there, typeId 101 with ids 10101 to 10105 opens a discovery
                                // screen (10103 and 10104 share one), and other papers with type 1
                                // open TestGuideActivity.
                                if (paper.getTypeId() == 101 && paper.getId() == 10101) {
                                    navigateTo(DiscoveryBeautyActivity.class);
                                } else if (paper.getTypeId() == 101 && paper.getId() == 10102) {
                                    navigateTo(DiscoveryAgeActivity.class);
                                } else if (paper.getTypeId() == 101 && (paper.getId() == 10103 || paper.getId() == 10104)) {
                                    navigateTo(DiscoveryPortraitActivity.class);
                                } else if (paper.getTypeId() == 101 && paper.getId() == 10105) {
                                    navigateTo(DiscoveryStarActivity.class);
                                } else if(paper.getType() == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bgImg", paper.getBgImg());
                                    bundle.putString("btnImg", paper.getBgBtn());
                                    bundle.putInt("id", paper.getId());
                                    bundle.putInt("typeId", paper.getTypeId());
                                    bundle.putString("brief", paper.getBrief());
                                    bundle.putString("title", paper.getTitle());
                                    bundle.putInt("isStandard", paper.getIsStandard());
                                    bundle.putInt("hasAnalysis", paper.getHasAnalysis());
                                    bundle.putInt("type", paper.getType());
                                    navigateToWithBundle(TestGuideActivity.class, bundle);
                                } else if(paper.getType() == 2) {

                                }
                            });
                            recommendRv.setAdapter(morePaperAdapter);
                        } else {
                            showToast("网络开小差了");
                        }
                    }
                    @Override
                    public void onFailure(ApiException e){
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * loadAndShowAd dereferences mTTAdNative, so this method must have run before the analysis
     * button is tapped on the ad path.
     */
    private void initAd() {
        // 创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    private void loadAndShowAd() {
        // Both flags start false for every new ad. If "allow_skip_reward" is "1", isVideoFinished
        // is preset to true, so a skip or early close still counts as finished. With skipping
        // allowed, a skip at five seconds reaches getAnalysis through onSkippedVideo; without it,
        // the same skip closes the dialog and shows a toast.
        isVideoSkipped = false;
        isVideoFinished = false;
        String allowSkip = this.findByKey("allow_skip_reward");
        if("1".equals(allowSkip)) {
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(loadingDialog);
        // The loading dialog stays up while the ad loads and plays, until a callback closes it
        // either directly or through getAnalysis.
        loadingDialog = LoadDialogUtils.createLoadingDialog(this, "加载中...");

        String codeId = this.findByKey("reward_ad_code");
        // Requests a vertical rewarded video using the code id read from the "reward_ad_code" key.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)               //广告id
                .setOrientation(TTAdConstant.VERTICAL)  //设置横竖屏
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // A failed load falls back to fetching the analysis directly, so the user still gets
            // it without an ad.
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "Callback --> onError: " + code + ", " + message);
                getAnalysis();
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "Callback --> onRewardVideoCached");
            }

            // The cached ad is shown as soon as it is ready, under a custom scene named
            // "scenes_test".
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.d(TAG, "Callback --> onRewardVideoCached");
                ad.showRewardVideoAd(TestAnswerActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES,"scenes_test");
            }

            // The interaction listener is attached to the ad object delivered here; showing the ad
            // happens in onRewardVideoCached.
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    // A skip has already been handled by onSkippedVideo, so the close that follows
                    // returns early to avoid a second getAnalysis or toast. Otherwise a fully
                    // watched or skip-allowed ad leads to getAnalysis, and an unfinished one
                    // closes the dialog and shows a toast.
                    @Override
                    public void onAdClose() {
                        if(isVideoSkipped) {
                            return;
                        }
                        if(isVideoFinished) {
                            getAnalysis();
                        } else {
                            LoadDialogUtils.closeDialog(loadingDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    // Marks the video as watched so that the later onAdClose fetches the analysis.
                    @Override
                    public void onVideoComplete() {
                        isVideoFinished = true;
                    }

                    // A playback error fetches the analysis straight away, just as a load error
                    // does.
                    @Override
                    public void onVideoError() {
                        getAnalysis();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {}

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                    }


                    // Sets the skip flag first so that onAdClose will not act again. The outcome
                    // then depends on isVideoFinished, including the value preset in
                    // loadAndShowAd.
                    @Override
                    public void onSkippedVideo() {
                        isVideoSkipped = true;
                        if(isVideoFinished) {
                            getAnalysis();
                        } else {
                            LoadDialogUtils.closeDialog(loadingDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }
                });
            }
        });
    }
}
