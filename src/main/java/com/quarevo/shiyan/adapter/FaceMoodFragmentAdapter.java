/*
 * A DiscoveryFragmentAdapter under another name; the constructor only forwards its arguments, so
 * pages and titles work exactly as there.
 */
package com.quarevo.shiyan.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Pages of fixed fragments; titles[i] names fragments[i].
 */
public class FaceMoodFragmentAdapter extends DiscoveryFragmentAdapter {

    public FaceMoodFragmentAdapter(FragmentManager fm, int behavior, Fragment[] fragments, String[] titles) {
        super(fm, behavior, fragments, titles);
    }
}
