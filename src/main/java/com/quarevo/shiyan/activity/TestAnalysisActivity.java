/*
 * Shows a list of answer analyses handed over by the previous screen, together with a list of
 * recommended papers fetched from the server. initView gives both RecyclerViews vertical layout
 * managers. initData then decodes the "analysisList" extra from JSON into the first list and calls
 * getRecommend. getRecommend fills the second list only when the request succeeds. Tapping a
 * recommendation opens a fixed discovery screen for certain typeId and id pairs, or opens
 * TestGuideActivity with the paper's fields in a bundle.
 */
package com.quarevo.shiyan.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.shiyan.MyApplication;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.adapter.MorePaperAdapter;
import com.quarevo.shiyan.adapter.TopicAnalysisAdapter;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.OfficialTopicAnalysisBean;
import com.quarevo.shiyan.entity.PaperBean;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TestAnalysisActivity extends BaseActivity {

    private Button retestBtn;
    private Button returnBtn;
    private RecyclerView recyclerView;
    private RecyclerView recommendRv;

    private TopicAnalysisAdapter analysisAdapter;
    private MorePaperAdapter morePaperAdapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_test_analysis;
    }

    @Override
    protected void initView() {
        retestBtn = findViewById(R.id.btn_retest);
        returnBtn = findViewById(R.id.btn_return);
        recyclerView = findViewById(R.id.testAnalysisVp);
        // Both buttons call MyApplication.clearActivity, the same registry this activity joins
        // through addActivity at the end of initData.
        retestBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        returnBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setStackFromEnd(false);
        recyclerView.setLayoutManager(manager);

        returnBtn.setOnClickListener(view -> {
            MyApplication.clearActivity();
        });
        // 推荐列表
        recommendRv = findViewById(R.id.recommendRv);
        LinearLayoutManager recommendManager = new LinearLayoutManager(this);
        recommendManager.setOrientation(RecyclerView.VERTICAL);
        recommendManager.setStackFromEnd(false);
        recommendRv.setLayoutManager(recommendManager);
    }

    @Override
    protected void initData() {
        // Requires the launching intent to carry extras with an "analysisList" JSON string, which
        // is how TestAnswerActivity.getAnalysis builds it; initData also relies on initView having
        // already bound recyclerView.
        Bundle extras = this.getIntent().getExtras();
        String analysisJson = extras.getString("analysisList");
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type, so Gson builds
        // OfficialTopicAnalysisBean objects rather than untyped maps.
        List<OfficialTopicAnalysisBean> analysisList = gson.fromJson(analysisJson, new TypeToken<List<OfficialTopicAnalysisBean>>() {}.getType());
        analysisAdapter = new TopicAnalysisAdapter(this, analysisList);
        // Nested scrolling is turned off for the analysis list, so it does not take part in nested
        // scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(analysisAdapter);

        getRecommend();
        MyApplication.addActivity(this);
    }

    public void getRecommend() {
        // The request runs on an IO thread and its callbacks arrive on the main thread, where
        // setting the adapter and showing toasts have to happen.
        RetrofitUtils.getApiService().recommendPaper().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> rs) {
                        if(rs.isSuccess()) {
                            // The payload is itself a JSON string, so the PaperBean list is parsed
                            // in a second step from the data field.
                            String recommendPapers = rs.getData();
                            Gson gson = new Gson();
                            List<PaperBean> papers = gson.fromJson(recommendPapers, new TypeToken<List<PaperBean>>() {}.getType());
                            morePaperAdapter = new MorePaperAdapter(mContext, papers);
                            morePaperAdapter.setOnItemClickListener(item -> {
                                PaperBean paper = (PaperBean) item;
                                // Checks run in order: typeId 101 with ids 10101, 10102, 10103 or
                                // 10104, or 10105 opens a discovery screen, and any other paper
                                // with type 1 goes to TestGuideActivity. For example, typeId 101
                                // with id 10104 opens DiscoveryPortraitActivity, while typeId 7
                                // with type 1 opens the guide.
                                if (paper.getTypeId() == 101 && paper.getId() == 10101) {
                                    navigateTo(DiscoveryBeautyActivity.class);
                                } else if (paper.getTypeId() == 101 && paper.getId() == 10102) {
                                    navigateTo(DiscoveryAgeActivity.class);
                                } else if (paper.getTypeId() == 101 && (paper.getId() == 10103 || paper.getId() == 10104)) {
                                    navigateTo(DiscoveryPortraitActivity.class);
                                } else if (paper.getTypeId() == 101 && paper.getId() == 10105) {
                                    navigateTo(DiscoveryStarActivity.class);
                                } else if(paper.getType() == 1) {
                                    // These keys match what TestGuideActivity.initData reads; the
                                    // button image is sent under "btnImg" and is read back into
                                    // setBgBtn there.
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
                            // A response that arrives but is not successful leaves the
                            // recommendation list without an adapter and only shows a toast.
                            showToast("网络开小差了");
                        }
                    }
                    @Override
                    public void onFailure(ApiException e){
                        showToast("网络开小差了");
                    }
                });
    }


}
