/*
 * Title bar screen whose title is fixed once the frame is built; subclasses attach the publish
 * action through setOnRightBtnClickListener.
 */
package com.quarevo.shiyan.activity;

import android.view.View;
import android.widget.TextView;

import com.quarevo.shiyan.R;

/**
 * A title bar screen with a "发布" button on the right.
 */
public abstract class BaseIssueTitleActivity extends BaseTitleActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView because setTitle writes into titleText, which that call
        // looks up.
        setTitle("发布心情");
    }

    public void setOnRightBtnClickListener(View.OnClickListener listener) {
        TextView rightBtn = findViewById(R.id.titleRightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(listener);
    }
}
