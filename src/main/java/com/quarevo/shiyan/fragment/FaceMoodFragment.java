/*
 * Hosts the mood circle screen: a one-tab pager showing the mood timeline, plus an add button for
 * posting a mood. The button is wired in initView. The pager is built on the first onResume,
 * guarded by isLoad, so the timeline fragment and its adapter are created once per instance.
 */
package com.quarevo.shiyan.fragment;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.IssueFaceMoodActivity;
import com.quarevo.shiyan.adapter.FaceMoodFragmentAdapter;

/**
 * Mood circle fragment
 */
public class FaceMoodFragment extends BaseFragment {

    private static final String TAG = "FaceMoodFragment";

    public static FaceMoodFragment newInstance() {
        return new FaceMoodFragment();
    }

    private ImageView addBtn;
    private Fragment[] fragments;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    FaceMoodFragmentAdapter adapter;
    private boolean  isLoad=false;

    private String[] nameList = new String[]{"心情圈"};

    @Override
    protected void initView() {
        addBtn = mRootView.findViewById(R.id.addBtn);
        tabLayout = mRootView.findViewById(R.id.faceMoodSlidingTabLayout);
        viewPager = mRootView.findViewById(R.id.viewPager);


        // With a null bundle, navigateToByAuth opens the post screen without extras when a user is
        // logged in, and the login screen otherwise.
        addBtn.setOnClickListener(view -> {
            navigateToByAuth(IssueFaceMoodActivity.class, null);
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_mood;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isLoad){
            fragments = new Fragment[1];
            fragments[0]=new FaceMoodTimeLineFragment();
            adapter = new FaceMoodFragmentAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,fragments,nameList);
            // nameList has one entry, so the limit is 1; the single timeline page is the current
            // page and receives onResume.
            viewPager.setOffscreenPageLimit(nameList.length);
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager,nameList);
            isLoad=true;
        }
    }
}
