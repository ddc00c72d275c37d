/*
 * Hosts the discovery screen: a two-tab pager holding the AI page and the quiz page, plus a button
 * that opens the complaint activity. The pager is not built in initView but on the first onResume,
 * guarded by isLoad, so the child fragments and the adapter are created once per instance.
 */
package com.quarevo.shiyan.fragment;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.ComplaintActivity;
import com.quarevo.shiyan.adapter.DiscoveryFragmentAdapter;

public class DiscoveryFragment extends BaseFragment {

    private static final String TAG = "DiscoveryFragment";

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    private TextView complaintBtn;
    private Fragment[] fragments;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    private DiscoveryFragmentAdapter adapter;
    /**
     * Set after the pager is first built and never cleared, so later resumes do not create new
     * child fragments.
     */
    private boolean  isLoad=false;

    private String[] nameList = new String[]{"AI潮玩", "趣测"};

    @Override
    protected void initView() {
        complaintBtn = mRootView.findViewById(R.id.complaintBtn);
        tabLayout = mRootView.findViewById(R.id.faceMoodSlidingTabLayout);
        viewPager = mRootView.findViewById(R.id.viewPager);
    }

    @Override
    protected void initData() {
        complaintBtn.setOnClickListener(view -> navigateTo(ComplaintActivity.class));
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isLoad){
            fragments = new Fragment[2];
            fragments[0]=new DiscoveryAIFragment();
            fragments[1]=new DiscoveryQuceFragment();
            // Under resume-only-current behavior only the visible page receives onResume, while an
            // offscreen limit of 2 keeps both pages created and attached.
            adapter = new DiscoveryFragmentAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,fragments,nameList);
            viewPager.setOffscreenPageLimit(nameList.length);
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager,nameList);
            isLoad=true;
        }
    }
}
