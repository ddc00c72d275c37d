package com.quarevo.shiyan.util;

import android.view.Gravity;
import android.widget.Toast;

import com.quarevo.shiyan.MyApplication;

public class ToastUtils {

    private ToastUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * Short toast in the middle of the screen. Call it on the main thread.
     */
    public static void showToastAtCenter(String msg) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
