/*
 * Wraps every subclass screen in a shared title frame: setContentView builds the frame, then
 * inflates the subclass content into it.
 */
package com.quarevo.shiyan.activity;

import android.widget.TextView;

import com.quarevo.shiyan.R;

/**
 * An activity under a title bar with a back button; its content is getContentViewResId().
 */
public abstract class BaseTitleActivity extends BaseActivity {
    private TextView titleText;

    @Override
    public void setContentView(int layoutResID) {
        // The layoutResID argument is not used; BaseActivity passes initLayout() here, but the
        // content comes from getContentViewResId().
        super.setContentView(R.layout.activity_base_title);
        titleText = findViewById(R.id.titleText);
        findViewById(R.id.titleBack).setOnClickListener(v -> finish());
        getLayoutInflater().inflate(getContentViewResId(), findViewById(R.id.titleContent), true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleText.setText(title);
    }

    public abstract int getContentViewResId();
}
