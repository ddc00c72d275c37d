/*
 * Shows the result of a star look-alike test and lets the user share it as an image. initData
 * reads the user's portrait, the matched face, the name and the similarity from the launching
 * intent's extras, draws them, and fills the report form. The share button sends that form to the
 * server to get a generated report image and keeps the returned URL, so later taps skip the
 * request. It then opens a share panel for WeChat, WeChat Moments and Weibo. Return and retest
 * both open DiscoveryStarActivity.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class DiscoveryStarReportActivity extends BaseActivity {
    private ImageView picPortrait;
    private ImageView picPortraitSimilar;
    private TextView tvName;
    private TextView tvSimilarVal;
    private Button shareBtn;
    /**
     * Stays empty until a download request succeeds; downloadAndShare checks it to decide whether
     * a server round trip is needed.
     */
    private String shareReportUrl;
    private Button returnBtn;
    private Button btnRetest;
    private Dialog mDialog;
    /**
     * Sent as the request body by downloadAndShare, so it must be filled by initData before the
     * share button is used.
     */
    private SimilarReportForm similarReportForm = new SimilarReportForm();

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_star_report_return);
        btnRetest = findViewById(R.id.star_btn_retest);
        returnBtn.setOnClickListener(v -> navigateToNew(DiscoveryStarActivity.class));
        btnRetest.setOnClickListener(v -> navigateToNew(DiscoveryStarActivity.class));
        picPortrait = findViewById(R.id.pic_portrait);
        picPortraitSimilar = findViewById(R.id.pic_portrait_similar);
        tvName = findViewById(R.id.tv_name);
        tvSimilarVal = findViewById(R.id.tv_similarVal);
        shareBtn = findViewById(R.id.star_btn_share);
        shareBtn.setOnClickListener(v -> downloadAndShare());
    }

    /**
     * Shares the cached report URL at once if there is one; otherwise it requests the report image
     * first and shares from the success callback.
     */
    private void downloadAndShare() {
        if (!StringUtil.isEmpty(shareReportUrl)) {
            share();
        } else {
            // The loading dialog stays open until one of the two callbacks closes it.
            mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
            RetrofitUtils.getApiService().similarReportDownload(similarReportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(this.bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            LoadDialogUtils.closeDialog(mDialog);
                            // The server answered but reported failure, so a toast asks for
                            // feedback and the URL stays empty; the next tap sends the request
                            // again.
                            if (result.isSuccess()) {

                                Map<String, String> data = result.getData();
                                // Stored in the field before share() runs, because share() reads
                                // the URL from the field.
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
        UMImage image = new UMImage(mContext, shareReportUrl);//网络图片
        // Builds the thumbnail from the same address with a resize query asking for a version 150
        // pixels high that fits within that limit.
        UMImage thumb = new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit");
        image.setThumb(thumb);
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withMedia(image)
                .setCallback(shareListener).open();
    }

    /**
     * A single listener handles the callbacks of every share panel this activity opens.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.i("successResult", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.e("shareFail", "分享失败： " + share_media.getName());
            Log.e("shareFail", throwable.toString());
            // Only WeChat targets whose error text contains the not-installed message get the
            // install hint; Weibo errors and all other failures get the generic toast.
            if ((share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE))
                    && throwable.toString().contains("没有安装应用")) {
                showToast("请先安装微信客户端");
            } else {
                showToast("分享失败");
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.i("cancelResult", "取消分享");
        }
    };

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Missing keys fall back to defaults: empty image URLs, the name "无" and a similarity of
        // "0%".
        String picUrl = bundle.getString("picUrl", "");
        String name = bundle.getString("name", "无");
        String similarVal = bundle.getString("similarVal", "0%");
        String faceUrl = bundle.getString("faceUrl", "");
        Picasso.get().load(picUrl).transform(new CircleTransform()).into(picPortrait);
        Picasso.get().load(faceUrl).transform(new CircleTransform()).into(picPortraitSimilar);
        tvName.setText(name);
        tvSimilarVal.setText(similarVal);
        // The "star" type marks this as a star look-alike report for the download request.
        similarReportForm.setType("star");
        similarReportForm.setName(name);
        similarReportForm.setOriginHead(picUrl);
        similarReportForm.setResultHead(faceUrl);
        similarReportForm.setSimilarVal(similarVal);
        // Sends an analytics event each time the report data is loaded.
        EventUtil.report("STAR", "report", this);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_star_report;
    }
}
