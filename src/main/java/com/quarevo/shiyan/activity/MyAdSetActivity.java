/*
 * Turns a setting on or off with a switch; the setting is stored as "1" or "0" under pref_ad_set.
 * initData applies the title passed in the extras and sets the switch from the stored value,
 * treating a missing value as "1". The listener writes every change back and shows a toast.
 */
package com.quarevo.shiyan.activity;

import android.os.Bundle;
import android.widget.Switch;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.util.PrefUtils;
import com.quarevo.shiyan.util.StringUtil;

public class MyAdSetActivity extends BaseTitleActivity {

    private Switch adSwitch;

    @Override
    protected int initLayout() {
        return R.layout.activity_my_adset;
    }

    @Override
    protected void initView() {
        adSwitch = findViewById(R.id.adSwitch);
        adSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                PrefUtils.save("pref_ad_set", "1");
                showToast("已开启");
            } else {
                // The stored value, "1" when none is stored, is read before "0" is saved. So
                // "已关闭" appears only when the setting really goes from on to off.
                if ("1".equals(PrefUtils.get(MyAdSetActivity.this, "pref_ad_set", "1"))) {
                    showToast("已关闭");
                }
                PrefUtils.save("pref_ad_set", "0");
            }
        });
    }

    @Override
    protected void initData() {
        // 先读取title属性
        Bundle bundle = getIntent().getExtras();
        // The title extra is optional. With no extras, or with an empty title, the screen keeps
        // its default title.
        if(bundle != null) {
            String title = bundle.getString("title");
            if(!StringUtil.isEmpty(title)) {
                setTitle(title);
            }
        }
        // Only "1" checks the switch; "0" or any other stored string leaves it off.
        String adSwitchStr = PrefUtils.get(this, "pref_ad_set", "1");
        if ("1".equals(adSwitchStr)) {
            adSwitch.setChecked(true);
        } else {
            adSwitch.setChecked(false);
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_adset;
    }
}
