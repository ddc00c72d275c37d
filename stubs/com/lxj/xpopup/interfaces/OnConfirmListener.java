// Stand-in for XPopup (com.lxj.xpopup), written for com.quarevo.shiyan: only the members the app calls.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
