package com.quarevo.shiyan.popup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quarevo.shiyan.R;

/**
 * Static guide shown while the system asks for the permissions to change the avatar (头像).
 */
public class PopupPermissionTipPortrait extends PopupPermissionTip {

    public PopupPermissionTipPortrait(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_permission_tip_portrait;
    }
}
