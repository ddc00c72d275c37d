/*
 * Lists the quiz papers of one category in a vertical RecyclerView and opens the quiz guide when a
 * paper is tapped. The category id arrives in the fragment arguments, and initView reads it and
 * prepares the list. The network request waits for onResume and is gated by isViewReady and
 * isFirst, so it runs once per instance. Under the parent pager's resume-only-current behavior, a
 * category's papers are fetched the first time its tab becomes the current page.
 */
package com.quarevo.shiyan.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.TestGuideActivity;
import com.quarevo.shiyan.adapter.PaperListAdapter;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.PaperBean;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

public class DiscoveryQuceCategoryFragment extends BaseFragment{

    private static final String TAG = "DiscoveryQuceCategoryFragment";

    /** The host makes the page again from its arguments when it restores it. */
    public DiscoveryQuceCategoryFragment() {
    }

    /**
     * Stores the id in the arguments Bundle rather than in a field, so initView can read it back
     * through getArguments.
     */
    public DiscoveryQuceCategoryFragment(int typeId) {
        Bundle args = new Bundle();
        args.putInt("typeId", typeId);
        setArguments(args);
    }

    @Override
    protected void initView() {
        typeId = getArguments().getInt("typeId");
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        paperListAdapter = new PaperListAdapter(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // isViewReady marks that recyclerView and its adapter exist, so the request can run.
        isViewReady=true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery_quce_category;
    }

    @Override
    public void onResume() {
        super.onResume();
        initLoadData();
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private PaperListAdapter paperListAdapter;
    private List<PaperBean> list;
    /**
     * isFirst drops to false after the first request, so later resumes keep the loaded list and do
     * not fetch again.
     */
    private boolean isViewReady = false, isFirst = true;
    private int typeId;

    // Load the paper list once, after the view is ready
    private void initLoadData(){
        if(isViewReady&&isFirst){
            getPaperList(typeId);
            isFirst=false;
        }
    }

    public void getPaperList(int typeId){
        // The id is sent as a string, so 3 becomes "3". The call runs on the io scheduler, results
        // arrive on the main thread, and the subscription ends with the host activity's lifecycle
        // through bindRxLifecycle.
        RetrofitUtils.getApiService()
                .getPaper(typeId+"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            String data = result.getData();
                            // The payload is a JSON string inside the result and is parsed here
                            // into a list of PaperBean; the list field keeps the last parsed
                            // result.
                            list = new Gson().fromJson(data, new TypeToken<List<PaperBean>>() {}.getType());
                            paperListAdapter.setList(list);
                            paperListAdapter.setOnItemClickListener(new PaperListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(Serializable paperBean) {
                                    PaperBean bean = (PaperBean)paperBean;
                                    // Only papers with type 1 lead anywhere; their fields are
                                    // copied into the Bundle passed to TestGuideActivity, with
                                    // bgBtn stored under the key "btnImg".
                                    if(bean.getType()==1){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("bgImg",bean.getBgImg());
                                        bundle.putString("btnImg",bean.getBgBtn());
                                        bundle.putInt("id",bean.getId());
                                        bundle.putInt("typeId",bean.getTypeId());
                                        bundle.putString("brief",bean.getBrief());
                                        bundle.putString("title",bean.getTitle());
                                        bundle.putInt("isStandard",bean.getIsStandard());
                                        bundle.putInt("hasAnalysis",bean.getHasAnalysis());
                                        bundle.putInt("type",bean.getType());
                                        //跳转quce引导页
                                        navigateToWithBundle(TestGuideActivity.class,bundle);
                                    }else{
                                        bean.getType();
                                    }
                                }
                            });
                            // The adapter is attached only after a successful response, so before
                            // that, and after a failure, the list shows nothing.
                            recyclerView.setAdapter(paperListAdapter);
                        }else{
                            // An unsuccessful response and a transport failure show the same
                            // toast, and neither retries because isFirst is already false.
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

}
