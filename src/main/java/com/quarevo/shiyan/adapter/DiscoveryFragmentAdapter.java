/*
 * Adds tab titles to TopicAdapter's pages, looked up by the same position.
 */
package com.quarevo.shiyan.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Pages of fixed fragments; titles[i] names fragments[i].
 */
public class DiscoveryFragmentAdapter extends TopicAdapter {

    private final String[] titles;

    public DiscoveryFragmentAdapter(FragmentManager fm, int behavior, Fragment[] fragments, String[] titles) {
        super(fm, behavior, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be at least as long as the fragment array, or a title request past its end
        // throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
