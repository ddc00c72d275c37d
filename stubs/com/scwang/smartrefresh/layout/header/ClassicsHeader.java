// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for com.quarevo.shiyan: only the members the app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constants.RefreshState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A text header showing the current value of REFRESH_HEADER_* for each state. */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {
    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static String REFRESH_HEADER_FINISH = "刷新完成";
    private final TextView title;
    private final TextView lastTime;
    private boolean enableLastTime = true;
    private Date lastUpdate;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTextSize(15);
        title.setTextColor(Color.rgb(102, 102, 102));
        title.setText(REFRESH_HEADER_PULLING);
        addView(title);
        lastTime = new TextView(context);
        lastTime.setTextSize(12);
        lastTime.setTextColor(Color.rgb(153, 153, 153));
        lastTime.setVisibility(GONE);
        addView(lastTime);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        showLastTime();
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case Refreshing:
                title.setText(REFRESH_HEADER_REFRESHING);
                break;
            case RefreshFinish:
                title.setText(REFRESH_HEADER_FINISH);
                lastUpdate = new Date();
                break;
            default:
                title.setText(REFRESH_HEADER_PULLING);
                showLastTime();
        }
    }

    private void showLastTime() {
        boolean show = enableLastTime && lastUpdate != null;
        if (show) lastTime.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(lastUpdate));
        lastTime.setVisibility(show ? VISIBLE : GONE);
    }
}
