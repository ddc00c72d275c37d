/*
 * Serves a fixed fragment array to a ViewPager: each position returns the same instance held in
 * the array, and the page count is its length.
 */
package com.quarevo.shiyan.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * One page per fragment, e.g. per quiz topic.
 */
public class TopicAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public TopicAdapter(FragmentManager fm, int behavior, Fragment[] fragments) {
        // behavior goes straight to FragmentPagerAdapter, which uses it to decide whether pages
        // off screen may be resumed.
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
