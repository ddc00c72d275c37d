// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for com.quarevo.shiyan: only the members the app calls.
package com.scwang.smartrefresh.layout.constants;

public enum RefreshState {
    None, PullDownToRefresh, Refreshing, RefreshFinish
}
