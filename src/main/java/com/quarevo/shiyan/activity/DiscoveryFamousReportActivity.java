/*
 * Shows a face-similarity result passed in through intent extras: two portraits drawn as circles,
 * a name and a similarity string. It copies those values into a report form, which is later sent
 * to generate a shareable report image. The first share tap asks the server to build the report
 * and keeps the returned url, so later taps share at once. Share outcomes come back through
 * shareListener, which turns errors into toasts.
 */
package com.quarevo.shiyan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.form.SimilarReportForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.EventUtil;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.view.CircleTransform;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * FilePath: com.quarevo.shiyan.activity
 *
 * 明星相似结果页面
 */
public class DiscoveryFamousReportActivity extends BaseActivity {

    private Button returnBtn, btnRetest, shareBtn;
    private ImageView picPortrait, picPortraitSimilar;
    private TextView tvName, tvSimilarVal;
    /**
     * Built in an instance initializer so it exists before initData fills it; initData must run
     * before the share button sends it.
     */
    private SimilarReportForm similarReportForm;
    /**
     * Empty until the first successful generation; once set, downloadAndShare skips the network
     * call and shares directly.
     */
    private String shareReportUrl;
    /**
     * Holds the loading dialog only while a generation request is in flight; both the success and
     * failure callbacks close it.
     */
    private Dialog mDialog;

    {
        similarReportForm = new SimilarReportForm();
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_famous_report_return);
        btnRetest = findViewById(R.id.famous_btn_retest);
        // The return and retest buttons do the same thing: each navigates to
        // DiscoveryFamousActivity.
        returnBtn.setOnClickListener(view -> navigateToNew(DiscoveryFamousActivity.class));
        btnRetest.setOnClickListener(view -> navigateToNew(DiscoveryFamousActivity.class));

        picPortrait = findViewById(R.id.pic_portrait);
        picPortraitSimilar = findViewById(R.id.pic_portrait_similar);
        tvName = findViewById(R.id.tv_name);
        tvSimilarVal = findViewById(R.id.tv_similarVal);

        shareBtn = findViewById(R.id.famous_btn_share);
        shareBtn.setOnClickListener((v) -> {
            downloadAndShare();
        });
    }

    /**
     * 下载报告并分享
     */
    private void downloadAndShare() {
        // A cached url means the report was already generated on this screen, so repeated taps
        // don't request it again.
        if (!StringUtil.isEmpty(shareReportUrl)) {
            share();
        } else {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
            Observable<HttpResult<Map<String, String>>> observable = RetrofitUtils.getApiService().similarReportDownload(similarReportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // bindRxLifecycle ties the subscription to the activity lifecycle. Observing on the
            // main thread lets the callbacks close the dialog and show toasts.
            observable.as(bindRxLifecycle()).subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                @Override
                public void onSuccess(HttpResult<Map<String, String>> result) {
                    LoadDialogUtils.closeDialog(mDialog);
                    if (result.isSuccess()) {
                        Map<String, String> data = result.getData();
                        // The report address is read from the "url" key of the returned map.
                        shareReportUrl = data.get("url");
                        share();
                    } else {
                        showToast("生成失败，请把问题反馈给我们");
                    }
                }

                @Override
                public void onFailure(ApiException e) {
                    LoadDialogUtils.closeDialog(mDialog);
                    showToast("网络连接失败");
                }
            });
        }
    }

    private void share() {
        UMImage image = new UMImage(mContext, shareReportUrl);
        // The thumbnail uses the same url with an image-processing query appended, asking for a
        // resize to height 150 in lfit mode.
        image.setThumb(new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize," +
                "h_150,m_lfit"));

        // The share panel offers three targets: WeChat, WeChat Moments and Sina Weibo. The result
        // of the chosen share is reported to shareListener.
        new ShareAction(DiscoveryFamousReportActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("识颜-AI图像潮玩社区").withMedia(image)
                .setCallback(shareListener)
                .open();
    }
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras fall back to defaults: empty image urls, "无" as the name and "0%" as the
        // similarity.
        String picUrl = bundle.getString("picUrl", "");
        String name = bundle.getString("name", "无");
        String similarVal = bundle.getString("similarVal", "0%");
        String faceUrl = bundle.getString("faceUrl", "");
        Picasso.get().load(picUrl).transform(new CircleTransform()).into(picPortrait);
        Picasso.get().load(faceUrl).transform(new CircleTransform()).into(picPortraitSimilar);
        tvName.setText(name);
        tvSimilarVal.setText(similarVal);

        // The type "famous" plus the displayed values form the request body that
        // similarReportDownload sends when sharing.
        similarReportForm.setType("famous");
        similarReportForm.setName(name);
        similarReportForm.setOriginHead(picUrl);
        similarReportForm.setResultHead(faceUrl);
        similarReportForm.setSimilarVal(similarVal);
        // Passes the "FAMOUS" and "report" labels with this activity to EventUtil.report when the
        // result is shown.
        EventUtil.report("FAMOUS", "report", this);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_famous_report;
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("successResult", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("shareFail", "分享失败： " + platform.getName());
            Log.e("shareFail", t.toString());
            // Only the two WeChat targets get the install hint, and only when the error text
            // contains the not-installed message. Every other error shows a generic failure toast.
            if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (t.toString().contains("没有安装应用")) {
                    showToast("请先安装微信客户端");
                } else {
                    showToast("分享失败");
                }
            } else {
                showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("cancelResult", "取消分享");
        }
    };
}
