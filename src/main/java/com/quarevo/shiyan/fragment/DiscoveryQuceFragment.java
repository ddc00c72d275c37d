/*
 * Builds the quiz tab of the discovery screen: a rotating banner of recommended papers at the top,
 * and below it a tabbed pager with one DiscoveryQuceCategoryFragment per category. The two are
 * filled by independent requests started in initData, so either may finish first, and each fails
 * on its own with a toast. initData runs when the view is created, not on resume, so both requests
 * start as soon as the parent pager creates this page, even while it is not the current one. A
 * banner click opens either a fixed discovery activity or the quiz guide, with the paper's fields
 * in a Bundle.
 */
package com.quarevo.shiyan.fragment;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.DiscoveryAgeActivity;
import com.quarevo.shiyan.activity.DiscoveryBeautyActivity;
import com.quarevo.shiyan.activity.DiscoveryPortraitActivity;
import com.quarevo.shiyan.activity.DiscoveryStarActivity;
import com.quarevo.shiyan.activity.TestGuideActivity;
import com.quarevo.shiyan.adapter.DiscoveryQuceCategoryFragmentAdapter;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.CategoryBean;
import com.quarevo.shiyan.entity.PaperBean;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.RoundedCornersTransformation;
import com.quarevo.shiyan.viewpager.AutoFitViewPager;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryQuceFragment extends BaseFragment {
    public static DiscoveryQuceFragment newInstance() {
        return new DiscoveryQuceFragment();
    }

    SlidingTabLayout tabLayout;
    AutoFitViewPager viewPager;
    DiscoveryQuceCategoryFragmentAdapter adapter;
    private Banner banner;
    /**
     * getTabs rebuilds both arrays together, so index i of nameList labels the page at index i of
     * fragments.
     */
    private String[] nameList;
    private Fragment[] fragments;
    private boolean  isLoad=false;
    @Override
    protected void initView() {
        banner = mRootView.findViewById(R.id.banner);
        tabLayout = mRootView.findViewById(R.id.slidingTabLayout);
        viewPager = mRootView.findViewById(R.id.vp);
    }

    @Override
    protected void initData() {
        getBanners();
        getTabs();
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery_quce;
    }

    private void getBanners(){
        // Created before the request and handed to the banner adapter, so the banner shows exactly
        // the items copied in onSuccess.
        List<PaperBean> imgList = new ArrayList<>();
        RetrofitUtils.getApiService()
                .recommendPaper()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            String data = result.getData();
                            List<PaperBean> list = new Gson().fromJson(data, new TypeToken<List<PaperBean>>() {}.getType());
                            // Every parsed paper is copied into imgList in the order received,
                            // which becomes the banner order.
                            for (PaperBean bean:list){
                                imgList.add(bean);
                            }
                            banner.setAdapter(new BannerImageAdapter<PaperBean>(imgList) {
                                @Override
                                public void onBindView(BannerImageHolder holder, PaperBean data, int position, int size) {
                                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    // Picasso loads each paper's cover image asynchronously and
                                    // applies the rounded-corner transformation before display;
                                    // FIT_XY stretches the image to fill the slot whatever its
                                    // aspect ratio.
                                    Picasso.get().load(data.getCoverImg()).transform(new RoundedCornersTransformation(8,6, RoundedCornersTransformation.CornerType.ALL)).into(holder.imageView);
                                }
                            })
                            .setIndicator(new CircleIndicator(getContext()))
                            .setLoopTime(2000)
                            .addBannerLifecycleObserver(DiscoveryQuceFragment.this)
                            .setBannerGalleryMZ(15, 0.88f)
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(Object o, int i) {
                                    PaperBean bean = (PaperBean)o;
                                    // The checks run in order, so the fixed typeId and id pairs
                                    // win over the type check. A paper with typeId 101 and id
                                    // 10103 or 10104 opens the portrait activity even if its type
                                    // is 1, while typeId 101 with id 10106 and type 1 falls
                                    // through to the quiz guide.
                                    if(bean.getTypeId()==101&&bean.getId()==10101){
                                        navigateTo(DiscoveryBeautyActivity.class);
                                    }else if(bean.getTypeId()==101&&bean.getId()==10102){
                                        navigateTo(DiscoveryAgeActivity.class);
                                    }else if(bean.getTypeId()==101&&(bean.getId()==10103||bean.getId()==10104)){
                                        navigateTo(DiscoveryPortraitActivity.class);
                                    }else if(bean.getTypeId()==101&&bean.getId()==10105){
                                        navigateTo(DiscoveryStarActivity.class);
                                    }else if(bean.getType()==1){
                                        // Uses the same keys and values as the category list, so
                                        // the guide opens the same way from a banner as from a
                                        // list item.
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
                        }else{
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    private void getTabs(){
        RetrofitUtils.getApiService()
                .getCategory("vivo")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            String data = result.getData();
                            List<CategoryBean> list = new Gson().fromJson(data, new TypeToken<List<CategoryBean>>() {}.getType());
                            // Both arrays are sized to the category count: for three categories,
                            // nameList gets three labels and fragments gets three pages.
                            nameList = new String[list.size()];
                            fragments = new Fragment[list.size()];
                            for(int i=0;i<list.size();i++){
                                nameList[i]=list.get(i).getLabel();
                                // Each page receives its category value as the typeId argument it
                                // later uses when requesting papers.
                                fragments[i]=new DiscoveryQuceCategoryFragment(list.get(i).getValue());
                            }
                            // Pages live in this fragment's child manager, as in DiscoveryFragment,
                            // so they are restored with this fragment's view.
                            adapter = new DiscoveryQuceCategoryFragmentAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, nameList);
                            // The limit equals the category count, so every page stays created;
                            // under resume-only-current behavior, each page still fetches its
                            // papers only when first shown.
                            viewPager.setOffscreenPageLimit(list.size());
                            viewPager.setAdapter(adapter);
                            tabLayout.setViewPager(viewPager,nameList);
                        }else{
                            // Without a successful response the tabs and the pager stay empty, and
                            // nothing retries.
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
