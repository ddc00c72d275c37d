// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for com.quarevo.shiyan: only the members the app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constants.RefreshState;

public interface RefreshHeader {
    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
