/*
 * Sends one analytics event to the server. report fills an EventLog with device brand and model,
 * OS release, the stored oaid and the given module and event, then posts it through the API
 * service.
 */
package com.quarevo.shiyan.util;

import android.os.Build;

import com.quarevo.shiyan.activity.BaseActivity;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.EventLog;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EventUtil {

    public static void report(String module, String event, BaseActivity baseActivity) {
        EventLog eventLog = new EventLog();
        eventLog.setDeviceModel(android.os.Build.BRAND + " " + android.os.Build.MODEL);
        eventLog.setOsVersion(Build.VERSION.RELEASE); //设置使用的系统版本
        eventLog.setOaid(PrefUtils.get(baseActivity, "pref_user_oaid"));
        eventLog.setModule(module);
        eventLog.setEvent(event);
        // No request is made when the activity is null, finishing or destroyed.
        if (baseActivity == null || baseActivity.isFinishing()
                || baseActivity.isDestroyed()) {
        } else {
            // The request runs on the io scheduler, and results return on the main thread. The
            // subscription ends with the activity's lifecycle, and both outcomes are ignored.
            RetrofitUtils.getApiService().eventLog(eventLog).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).as(baseActivity.bindRxLifecycle()).
                    subscribe(new HttpResultSubscriber<HttpResult>() {
                        @Override
                        public void onFailure(ApiException e) {
                        }

                        @Override
                        public void onSuccess(HttpResult httpResult) {
                        }
                    });
        }
    }
}
