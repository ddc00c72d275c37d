/*
 * Shows eight entry buttons on the AI tab of the discovery screen, and each button opens its own
 * discovery activity through BaseFragment.navigateTo. initView looks up the buttons once, when the
 * root view is first inflated. initData, which BaseFragment calls after the view exists, then
 * attaches the click listeners, so the fields are assigned before any listener line runs.
 */
package com.quarevo.shiyan.fragment;

import android.widget.LinearLayout;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.DiscoveryAgeActivity;
import com.quarevo.shiyan.activity.DiscoveryCartoonActivity;
import com.quarevo.shiyan.activity.DiscoveryFamousActivity;
import com.quarevo.shiyan.activity.DiscoveryFoodActivity;
import com.quarevo.shiyan.activity.DiscoveryMultiBeautyActivity;
import com.quarevo.shiyan.activity.DiscoveryPortraitActivity;
import com.quarevo.shiyan.activity.DiscoverySkinActivity;
import com.quarevo.shiyan.activity.DiscoveryStarActivity;

public class DiscoveryAIFragment extends BaseFragment{
    /**
     * Filled by initView from the cached root view; they stay valid across view recreation because
     * BaseFragment reuses that root.
     */
    private LinearLayout discoveryAge, discoveryStar, discoveryPortrait,discoveryFamous,discoverySkin,discoveryFood,discoveryMultiBeauty,discoveryCartoon;
    @Override
    protected void initView() {
        discoveryAge = mRootView.findViewById(R.id.btn_age);
        discoveryStar = mRootView.findViewById(R.id.btn_star);
        discoveryPortrait = mRootView.findViewById(R.id.btn_portrait);
        discoveryFamous = mRootView.findViewById(R.id.btn_famous);
        discoverySkin = mRootView.findViewById(R.id.btn_skin);
        discoveryFood = mRootView.findViewById(R.id.btn_food);
        discoveryMultiBeauty = mRootView.findViewById(R.id.btn_multi_beauty);
        discoveryCartoon = mRootView.findViewById(R.id.btn_cartoon);
    }

    @Override
    protected void initData() {
        // Each listener starts a plain Intent with no extras, so the target activity gets no data
        // from this screen.
        discoveryMultiBeauty.setOnClickListener(view -> {
            navigateTo(DiscoveryMultiBeautyActivity.class);

        });

        discoveryAge.setOnClickListener(view -> {
            navigateTo(DiscoveryAgeActivity.class);
        });
        discoveryStar.setOnClickListener(view -> {
            navigateTo(DiscoveryStarActivity.class);
        });
        discoveryPortrait.setOnClickListener(view -> {
            navigateTo(DiscoveryPortraitActivity.class);
        });
        discoveryFamous.setOnClickListener(view -> {
            navigateTo(DiscoveryFamousActivity.class);
        });
        discoverySkin.setOnClickListener(view -> {
            navigateTo(DiscoverySkinActivity.class);
        });
        discoveryFood.setOnClickListener(view -> {
            navigateTo(DiscoveryFoodActivity.class);
        });
        discoveryCartoon.setOnClickListener(view -> {
            navigateTo(DiscoveryCartoonActivity.class);
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery_ai;
    }
}
