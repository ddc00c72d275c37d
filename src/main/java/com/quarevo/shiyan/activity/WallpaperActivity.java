/*
 * Supplies the wallpaper layout resource id through initLayout, while the initView and initData
 * overrides do nothing.
 */
package com.quarevo.shiyan.activity;

import com.quarevo.shiyan.R;

/**
 * 壁纸页面
 */
public class WallpaperActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_wallpaper;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }
}
