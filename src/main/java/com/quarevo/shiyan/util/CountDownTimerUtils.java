/*
 * CountDownTimer that turns a button into a countdown. Each tick disables the button and shows the
 * whole seconds left on a gray background, and finishing re-enables it with retry text.
 */
package com.quarevo.shiyan.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.quarevo.shiyan.R;

public class CountDownTimerUtils extends CountDownTimer {
    private Button timeButton;

    public CountDownTimerUtils(Button timeButton, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.timeButton = timeButton;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeButton.setClickable(false); // 设置不能点击
        // Integer division truncates, so 59,800 ms left shows as 59.
        timeButton.setText(millisUntilFinished / 1000 + " 秒");// 设置倒计时时间
        timeButton.setBackgroundResource(R.drawable.shape_btn_verify_gray);
    }

    @Override
    public void onFinish() {
        timeButton.setText("重新获取");
        timeButton.setClickable(true);//重新获得点击
        timeButton.setBackgroundResource(R.drawable.shape_btn_verify);

    }
}
