/*
 * Shows the launch screen and decides how to reach TabLayoutActivity. On first run (no policy flag
 * saved) it shows the policy dialog and waits for its agreement event; that event asks for the
 * phone-state permission and starts the OAID, analytics and sharing setup, and the permission step
 * then inits the ad manager and navigates. On later runs it starts a 3.2-second timer and requests
 * a splash ad at the same time. The timer and the ad callbacks share timer, isLoadAd and
 * mForceGoMain to decide which of them moves on: a rendered ad holds the screen until it closes,
 * otherwise the timer's finish or a late render failure goes to the main screen.
 */
package com.quarevo.shiyan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.adutil.TTAdManagerHolder;
import com.quarevo.shiyan.adutil.UIUtils;
import com.quarevo.shiyan.event.OnAgreePolicyEvent;
import com.quarevo.shiyan.fragment.PolicyDialogFragment;
import com.quarevo.shiyan.util.OaidHelper;
import com.quarevo.shiyan.util.PrefUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity implements OaidHelper.AppIdsUpdater {
    private static final int AD_TIME_OUT = 3000;
    private static final String TAG = "SplashActivity";
    private FrameLayout splashContainer;
    private RelativeLayout bottomSlogan;
    private TTAdNative mTTAdNative;
    /**
     * Non-null only while the fallback countdown is running; onFinish and onDestroy are the places
     * that stop caring about it.
     */
    private CountDownTimer timer;
    /**
     * Set when the ad's close callback has already navigated, so the timer's onFinish does not
     * start the main screen a second time.
     */
    private boolean mForceGoMain = false;
    /**
     * True once an ad has loaded or rendered; while true, the timer's onFinish leaves navigation
     * to the ad callbacks.
     */
    private boolean isLoadAd = false;
    //开屏广告位ID
    private String mCodeId = "YOUR_SPLASH_CODE_ID";

    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        splashContainer = findViewById(R.id.splash_container);
        bottomSlogan = findViewById(R.id.bottomSlogan);
        // The policy flag's presence, not its value, separates a first run from later ones; only
        // later runs see the splash ad.
        if(!PrefUtils.contains(this,"pref_policy_flag")){
            // The dialog is posted 100 ms later rather than shown directly from initView; agreeing
            // to it fires OnAgreePolicyEvent, handled by onAgreePolicyEvent below.
            new Handler().postDelayed(() -> {
                PolicyDialogFragment policyDialogFragment = PolicyDialogFragment.newInstance();
                policyDialogFragment.show(getSupportFragmentManager(), "PolicyDialogFragment");
            }, 100);
        }else{
            goToMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //此处可以继续跳转其他页面
        TTAdManagerHolder.init(this);
        goToMainActivity();
    }

    private void goToMain() {
        //初始化
        timer = new CountDownTimer(AD_TIME_OUT + 200, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // A finished timer is dropped, so a later render failure knows it must go on.
                timer = null;
                if (!isLoadAd) {
                    if (!mForceGoMain) {
                        //倒计时结束仍未加载到广告，直接进入主页面
                        goToMainActivity();
                    }
                }
            }
        }.start();
        // Started after the timer so that timer is already set when any ad callback checks it.
        loadSplashAdV2();
    }

    @Override
    protected void onDestroy() {
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
        // Cancelling stops onFinish from starting the main screen after this activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initData() {

    }

    /**
     * Delivered on the main thread, so the permission request and the OAID lookup start from the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgreePolicyEvent(OnAgreePolicyEvent event) {
        // A missing permission is requested with code 1 and the flow resumes in
        // onRequestPermissionsResult; a granted one continues straight away.
        applyDynamicPermission();
        OaidHelper helper =new OaidHelper(this);
        // Device ids come back through onIdsValid, which stores the OAID.
        helper.getDeviceIds(this, true, false, false);

        //友盟
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "vivo", UMConfigure.DEVICE_TYPE_PHONE, null);
        // The remaining setup runs on a plain background thread, so it may still be running when
        // the main screen opens.
        new Thread(() -> initAsync()).start();

    }

    //在子线程中执行初始化
    private void initAsync() {
        // A fresh random id (32 hex characters once the dashes are removed) is saved on every
        // agreement. The method then registers the share platforms and stores "0" under
        // reward_ad_show, which TestActivity reads to decide whether rewarded videos run.
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        PrefUtils.save("pref_devid", deviceId);
        //微信
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.quarevo.shiyan.fileprovider");
        //新浪微博
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        PlatformConfig.setSinaFileProvider("com.quarevo.shiyan.fileprovider");
        //插入默认广告设置
        insertVal("reward_ad_show","0");

    }


    /**
     * 申请权限
     */
    private void applyDynamicPermission(){
        //动态申请权限
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            //申请
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},1);
        }else{
            // Already granted: no request, so no result either; go on as the result would.
            TTAdManagerHolder.init(this);
            goToMainActivity();
        }
    }
    /**
     * NEW_TASK together with CLEAR_TASK empties the task, so Back from the main screen cannot
     * return to this splash; finish() also ends this activity.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, TabLayoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onIdsValid( Map<String,String> ids) {
        // Saves whatever the map holds under "oaid", null included.
        PrefUtils.save("pref_user_oaid",ids.get("oaid"));
    }

    /**
     * Only the later-run path calls this; the system bars are hidden first so the ad gets the full
     * screen.
     */
    private void loadSplashAdV2() {
        this.hideBottomUIMenu();
        //step2:创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(SplashActivity.this);
        //step3:创建广告请求参数AdSlot
        float expressViewWidth =UIUtils.getScreenWidthDp(this);
        // The ad is asked to fill the screen width and 54 dp less than the screen height, e.g. a
        // 360×780 dp screen gives 360×726.
        float expressViewHeight =UIUtils.getScreenHeightDp(this) - 54.0f;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(expressViewWidth ,expressViewHeight )
                .build();
        //step4:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.d("SplashActivity","开屏广告请求成功");
                // Marking the ad as loaded here hands navigation from the timer to the ad's close
                // callback.
                isLoadAd = true;
                //获取SplashView
                if (csjSplashAd == null) {
                    return;
                }
                View splashView = csjSplashAd.getSplashView();
                // The view is attached only while this activity is still alive and the container
                // exists; the slogan bar is shown only with it.
                if (splashView != null && splashContainer != null && !SplashActivity.this.isFinishing()) {
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(splashView);
                    bottomSlogan.setVisibility(View.VISIBLE);
                }
                //设置SplashView的交互监听器
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {

                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {

                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        // Marks that navigation already happened, in case the timer is still
                        // pending.
                        mForceGoMain = true;
                        goToMainActivity();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // Clearing the flag hands navigation back to the timer's onFinish, or, once the
                // timer has finished, goes on to the main screen here.
                isLoadAd = false;
                if (timer == null) {
                    goToMainActivity();
                }
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // A loaded but not yet rendered ad also stops the timer from navigating; a render
                // failure clears the flag again.
                isLoadAd = true;
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // A load failure leaves isLoadAd false, so the timer's onFinish goes to the main
                // screen.
                mForceGoMain = false;
            }
        }, AD_TIME_OUT);
    }

    /**
     * Hides both the navigation and status bars; IMMERSIVE_STICKY lets a swipe show them briefly
     * before they hide again.
     */
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
