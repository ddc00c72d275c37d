/*
 * Adds nothing to DiscoveryFragmentAdapter: fragments and titles go straight to its constructor,
 * so paging and titles behave exactly as there.
 */
package com.quarevo.shiyan.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Pages of fixed fragments; titles[i] names fragments[i].
 */
public class DiscoveryQuceCategoryFragmentAdapter extends DiscoveryFragmentAdapter {

    public DiscoveryQuceCategoryFragmentAdapter(FragmentManager fm, int behavior, Fragment[] fragments, String[] titles) {
        super(fm, behavior, fragments, titles);
    }
}
