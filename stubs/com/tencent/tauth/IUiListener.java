// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect), written for com.quarevo.shiyan: only the members the app calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
