/*
 * Hosts four tab fragments in one container and switches them as the radio buttons change. The
 * checked-change listener maps a button id to its index, and showTab creates that fragment on
 * first use, shows it and hides the rest in one transaction; initData opens tab 0.
 */
package com.quarevo.shiyan.activity;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.fragment.BeautyHomeFragment;
import com.quarevo.shiyan.fragment.DiscoveryFragment;
import com.quarevo.shiyan.fragment.FaceMoodFragment;
import com.quarevo.shiyan.fragment.MyFragment;

/**
 * Main screen: the home, discovery, mood and my tabs. Only the shown tab is resumed, so a tab
 * refreshes each time it is shown.
 */
public class TabLayoutActivity extends BaseActivity {

    /**
     * Indexed like tabIds; a slot stays null until that tab is first shown or is found again after
     * recreation.
     */
    private final Fragment[] fragments = new Fragment[4];
    private final int[] tabIds = {R.id.tab_home, R.id.tab_discovery, R.id.tab_mood, R.id.tab_my};

    @Override
    protected int initLayout() {
        return R.layout.activity_tab_layout;
    }

    @Override
    protected void initView() {
        RadioGroup tabBar = findViewById(R.id.tab_bar);
        tabBar.setOnCheckedChangeListener((group, checkedId) -> {
            // An id matching no entry, such as -1 when the group is cleared, shows nothing.
            for (int i = 0; i < tabIds.length; i++) {
                if (tabIds[i] == checkedId) {
                    showTab(i);
                }
            }
        });
    }

    @Override
    protected void initData() {
        showTab(0);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A recreated screen finds the tabs it had among the restored fragments.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            // The tag "tab" + index lets the lookup loop above find this fragment after recreation
            // instead of adding a second copy.
            transaction.add(R.id.tab_container, fragments[index], "tab" + index);
        }
        for (Fragment fragment : fragments) {
            if (fragment == fragments[index]) {
                // Capping the others at STARTED pauses them while hidden, so returning to a tab
                // takes it back to RESUMED and its onResume runs again.
                transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else if (fragment != null) {
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        transaction.commit();
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return BeautyHomeFragment.newInstance();
            case 1:
                return DiscoveryFragment.newInstance();
            case 2:
                return FaceMoodFragment.newInstance();
            default:
                return MyFragment.newInstance();
        }
    }
}
