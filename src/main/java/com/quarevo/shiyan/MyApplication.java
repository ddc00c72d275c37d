/*
 * Sets up the whole app process and keeps the one Application instance for static access. It also
 * tracks activities so they can all be finished together. onCreate installs a Picasso singleton,
 * then moves SDK setup onto a background thread. That thread pre-initialises Umeng, loads the
 * msaoaidsec native library and creates a persistent device id once. Only when a pref_policy_flag
 * entry exists does it go on to look up device ids, fully initialise Umeng, configure share
 * platforms and initialise ads. Device ids come back through onIdsValid, which stores the oaid.
 */
package com.quarevo.shiyan;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import com.quarevo.shiyan.adutil.TTAdManagerHolder;
import com.quarevo.shiyan.http.ServerInterceptor;
import com.quarevo.shiyan.util.OaidHelper;
import com.quarevo.shiyan.util.PrefUtils;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

public class MyApplication extends Application implements OaidHelper.AppIdsUpdater {

	private static final String TAG = MyApplication.class.getName();

	private static MyApplication sInstance;

	/**
	 * 存放所有activity
	 */
	private static List<Activity> historyActivity = new ArrayList<>();

	/**
	 * 往容器中添加activity
	 */
	public static void addActivity(Activity activity) {
		// Activities stay in the list until clearActivity runs.
		historyActivity.add(activity);
	}

	/**
	 * Finishes every tracked activity with no exit animation (transition resources 0, 0), then
	 * empties the list so finished activities are not finished again.
	 */
	public static void clearActivity() {
		if (historyActivity != null) {
			for (Activity activity : historyActivity) {
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
			historyActivity.clear();
		}
	}

	@Override
	public void onIdsValid(Map<String, String> ids) {
		// Map.get yields null when the map has no oaid entry, and that null is what gets saved.
		PrefUtils.save("pref_user_oaid", ids.get("oaid"));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before the thread below starts, because the thread reads sInstance.
		sInstance = this;
		// Picasso loads through the same server setting as the app's other HTTP clients.
		Picasso.setSingletonInstance(new Picasso.Builder(this)
				.downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
						.addInterceptor(new ServerInterceptor()).build()))
				.build());
		// SDK setup runs on this thread so onCreate returns without waiting for it.
		new Thread(() -> {
			//----------------------------------------umeng初始化
			UMConfigure.preInit(MyApplication.this, AppConst.UMENG_APP_ID, AppConst.APP_CHANNEL);
			//初始化基础id
			System.loadLibrary("msaoaidsec");
			if (!PrefUtils.contains(sInstance, "pref_devid")) {
				// The UUID with dashes removed is 32 hex characters. It is written only when no
				// pref_devid exists yet, so the id stays the same across launches.
				PrefUtils.save("pref_devid", UUID.randomUUID().toString().replace("-", ""));
			}
			// Id lookup, full Umeng init, sharing and ads all run only when this preference key
			// exists.
			if (PrefUtils.contains(sInstance, "pref_policy_flag")) {
				//查找设备id
				new OaidHelper(sInstance).getDeviceIds(sInstance, true, false, false);
				UMConfigure.init(sInstance, AppConst.UMENG_APP_ID, AppConst.APP_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
				//----------------------------------------友盟--结束 --------------------------------
				initSharePlatforms();
				initPush();
				TTAdManagerHolder.init(sInstance);
			}
		}).start();
	}

	/**
	 * 初始化社交平台 -- 分享功能
	 */
	private void initSharePlatforms() {
		// Registers the app credentials and the file provider authority for each share platform
		// used by ShareAction.
		PlatformConfig.setWeixin(AppConst.WX_APP_ID, AppConst.WX_APP_SECRET);
		PlatformConfig.setWXFileProvider("com.quarevo.shiyan.fileprovider");
		PlatformConfig.setSinaWeibo(AppConst.WB_APP_ID, AppConst.WB_APP_SECRET, "http://sns" +
				".whalecloud" + ".com");
		PlatformConfig.setSinaFileProvider("com.quarevo.shiyan.fileprovider");
	}

	public static MyApplication getInstance() {
		return sInstance;
	}

	public static void exitClient() {
		Process.killProcess(Process.myPid());
		// Runs after the process kill request and ends the VM with status 10.
		System.exit(10);
	}

	private void initPush() {}

}
