/*
 * Shows a vertical timeline of JSON mood entries fetched page by page from the API service, with
 * pull-to-refresh and load-more driven by a SmartRefresh RefreshLayout. initView wires the views,
 * the header texts, the adapter and both refresh listeners, and onResume makes the first load
 * while isFirst is true. getRecommendRefreshList then does all loading: it merges each page into
 * the shared list, stores the last entry's "id" in timelineId as the cursor for the next request,
 * and updates the adapter. Item taps come back through moodClick, which either opens a screen or
 * posts a thumb request.
 */
package com.quarevo.shiyan.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.DiscoveryAgeActivity;
import com.quarevo.shiyan.activity.DiscoveryBeautyActivity;
import com.quarevo.shiyan.activity.DiscoveryMultiBeautyActivity;
import com.quarevo.shiyan.activity.DiscoveryPortraitActivity;
import com.quarevo.shiyan.activity.DiscoveryStarActivity;
import com.quarevo.shiyan.activity.IssueFaceMoodActivity;
import com.quarevo.shiyan.adapter.FaceMoodTimeLineAdapter;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.enums.MoodClickType;
import com.quarevo.shiyan.form.ThumbMoodForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.response.RecommendRefreshBody;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FaceMoodTimeLineFragment extends BaseFragment {

    private static final String TAG = FaceMoodTimeLineFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private FaceMoodTimeLineAdapter faceMoodTimeLineAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Cleared only inside onSuccess, so a network failure leaves it true and the next onResume
     * retries the first load, while a received reply stops later resumes from reloading.
     */
    private boolean isFirst = true;

    private RefreshLayout refreshLayout;
    private ProgressBar progressBar;

    /**
     * Cursor passed to getRecommendRefresh: it starts at 0, is set to null by pull-to-refresh, and
     * after each non-empty page becomes the "id" of the last entry in list.
     */
    private Long timelineId = 0L;

    /**
     * Entries handed to the adapter: on refresh it becomes the reply's own list object, and on
     * load-more the page is appended to it.
     */
    private List<JsonObject> list = new ArrayList<>();

    @Override
    protected int initLayout() {
        return R.layout.fragment_mood_timeline;
    }

    @Override
    protected void initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) mRootView.findViewById(R.id.refreshLayout);
        progressBar = mRootView.findViewById(R.id.progressBar);

        // These assign static fields of ClassicsHeader, so the texts are class-wide rather than
        // held by this fragment's header; they are set before that header is built below.
        ClassicsHeader.REFRESH_HEADER_PULLING = "下拉刷新";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
        ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";

        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        // Hides the last-updated time in the refresh header.
        classicsHeader.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(classicsHeader);

        faceMoodTimeLineAdapter = new FaceMoodTimeLineAdapter(getActivity());
        faceMoodTimeLineAdapter.setOnItemClickListener((dataJson, moodClickType) -> {
            moodClick(dataJson, moodClickType);
        });
        recyclerView.setAdapter(faceMoodTimeLineAdapter);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Pull-to-refresh drops the cursor so the request starts from the top, and passes true so
        // the reply replaces list instead of extending it.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            timelineId = null;
            getRecommendRefreshList(true);
        });
        // Load-more keeps timelineId, so the request continues after the last entry already shown.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> getRecommendRefreshList(false));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst){
            getRecommendRefreshList(false);
        }
    }

    /**
     * Requests one page after timelineId on the io scheduler and handles the reply on the main
     * thread, passing the stream through BaseFragment's bindRxLifecycle. isRefresh chooses between
     * replacing and appending, and it also chooses whether finishRefresh or a finishLoadMore call
     * ends the RefreshLayout animation. Every reply and failure path calls one of these, so the
     * indicator stops.
     */
    private void getRecommendRefreshList(boolean isRefresh) {
        RetrofitUtils.getApiService().getRecommendRefresh(timelineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<RecommendRefreshBody>>() {
                    @Override
                    public void onSuccess(HttpResult<RecommendRefreshBody> httpResult) {
                        // The initial progress bar is hidden on any reply or failure.
                        progressBar.setVisibility(View.GONE);
                        if (httpResult.isSuccess()) {
                            RecommendRefreshBody recommendRefreshBody = httpResult.getData();
                            int size = recommendRefreshBody.getList().size();
                            // An empty page leaves list, the cursor and the adapter unchanged, and
                            // only ends the animation below.
                            if (size > 0) {

                                if (isRefresh) {
                                    list.clear();
                                    list = recommendRefreshBody.getList();
                                } else {
                                    list.addAll(recommendRefreshBody.getList());
                                    // keep only the newest 20 items
                                    if (list.size() > 20) {
                                        // Worked example: 15 shown + 10 loaded = 25, so
                                        // removeCount = 5. The first 5 entries are dropped from
                                        // the front and positions 0 to 4 are reported as removed.
                                        int removeCount = list.size() - 20;
                                        for (int i = 0; i < removeCount; i++) {
                                            list.remove(0);
                                        }
                                        faceMoodTimeLineAdapter.notifyItemRangeRemoved(0, removeCount);
                                    }
                                }

                                // Each entry must hold a numeric "id": Gson's get returns null for
                                // a missing key, and getAsLong on that would throw.
                                JsonObject dataJson = list.get(list.size() - 1);
                                timelineId = dataJson.get("id").getAsLong();

                                faceMoodTimeLineAdapter.setList(list);
                                if (isRefresh) {
                                    // After a refresh the whole list is redrawn, because its
                                    // contents were replaced rather than extended.
                                    faceMoodTimeLineAdapter.notifyDataSetChanged();
                                } else {
                                    // The new entries are reported as a block at the end, for
                                    // example 12 entries after a merge of 5 gives positions 7 to
                                    // 11.
                                    faceMoodTimeLineAdapter.notifyItemRangeInserted(list.size() - size, size);
                                }
                            }
                            if (isRefresh) {
                                refreshLayout.finishRefresh(true);
                            } else {
                                // No-more-data is signalled only when the shown list is empty, so
                                // an empty page after earlier entries still ends load-more
                                // normally.
                                if (list.size() > 0) {
                                    refreshLayout.finishLoadMore(true);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // A reply that is not a success ends the animation the same way as a
                            // network failure, then shows the load-failed toast.
                            if (isRefresh) {
                                refreshLayout.finishRefresh(true);
                            } else {
                                refreshLayout.finishLoadMore(true);
                            }
                            showToast("数据加载失败");
                        }

                        if (isFirst) {
                            isFirst = false;
                        }
                    }

                    @Override
                    public void onFailure(ApiException throwable) {
                        progressBar.setVisibility(View.GONE);
                        if (isRefresh) {
                            refreshLayout.finishRefresh(true);
                        } else {
                            refreshLayout.finishLoadMore(true);
                        }
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Dispatches on the click type. THUMB needs a numeric "moodId" and OFFICIAL needs numeric
     * "typeId" and "paperId" in the entry, while any other type does nothing.
     */
    private void moodClick(JsonObject dataJson, MoodClickType moodClickType) {
        switch (moodClickType) {
            case PK:
                handlePk();
                break;
            case THUMB:
                Long moodId = dataJson.get("moodId").getAsLong();
                handleThumb(new ThumbMoodForm(moodId));
                break;
            case OFFICIAL:
                handleOfficial(dataJson);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the issue screen through navigateToByAuth with no bundle.
     */
    private void handlePk(){
        navigateToByAuth(IssueFaceMoodActivity.class, null);
    }

    /**
     * Posts the thumb form. The success result does not change any view, and only a network
     * failure shows a toast.
     */
    private void handleThumb(ThumbMoodForm thumbMoodForm){
        RetrofitUtils.getApiService().thumb(thumbMoodForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> httpResult) {
                        httpResult.isSuccess();
                    }

                    @Override
                    public void onFailure(ApiException t) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Maps fixed (typeId, paperId) pairs to screens, and only typeId 101 is matched: for example
     * 101 with 10103 or 10104 both open DiscoveryPortraitActivity. Any other pair does nothing.
     */
    private void handleOfficial(JsonObject dataJson){
        int typeId = dataJson.get("typeId").getAsInt();
        int paperId = dataJson.get("paperId").getAsInt();

        if (typeId == 101 && paperId == 10101){
            navigateTo(DiscoveryBeautyActivity.class);
        }else if (typeId == 101 && paperId == 10102){
            navigateTo(DiscoveryAgeActivity.class);
        } else if (typeId == 101 && (paperId == 10103 || paperId == 10104)){
            navigateTo(DiscoveryPortraitActivity.class);
        } else if (typeId == 101 && paperId == 10105){
            navigateTo(DiscoveryStarActivity.class);
        }else if (typeId == 101 && paperId == 10107){
            navigateTo(DiscoveryMultiBeautyActivity.class);
        }
    }
}
