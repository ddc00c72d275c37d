// Stand-in for Luban (top.zibin.luban), written for com.quarevo.shiyan: only the members the app calls.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
