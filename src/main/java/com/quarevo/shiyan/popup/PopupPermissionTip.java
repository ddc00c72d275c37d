package com.quarevo.shiyan.popup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.quarevo.shiyan.R;

/**
 * Static guide shown while the system asks for the album or camera permission of a photo feature.
 */
public class PopupPermissionTip extends BasePopupView {

    public PopupPermissionTip(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_permission_tip;
    }
}
