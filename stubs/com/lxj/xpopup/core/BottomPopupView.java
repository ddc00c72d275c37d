// Stand-in for XPopup (com.lxj.xpopup), written for com.quarevo.shiyan: only the members the app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

/** A popup at the bottom of the screen, full width. */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    int popupGravity() {
        return Gravity.BOTTOM;
    }
}
