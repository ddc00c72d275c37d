/*
 * Shows a generated portrait report image and lets the user go back to the test, save the image to
 * the gallery, or share it. initData reads the result and origin image URLs from the launching
 * intent's extras, stores them in a form object shared by both actions, and loads the result image
 * into the view. Saving downloads the result image through OkHttp, writes it to storage and
 * registers it with the media store. Sharing first asks the API, through an RxJava call bound to
 * the activity lifecycle, for a share URL built from the same form, caches it, and then opens the
 * share panel.
 */
package com.quarevo.shiyan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.form.PortraitReportForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.EventUtil;
import com.quarevo.shiyan.util.FileDownloadUtils;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.SquareCornerTransform;
import com.quarevo.shiyan.util.StorageUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DiscoveryPortraitReportActivity extends BaseActivity {

    private Button returnBtn;
    private Button reTestBtn;
    private Button saveBtn;
    private Button shareBtn;
    private ImageView reportPicIv;
    /**
     * Share URL returned by the report download call. It stays empty until the first successful
     * request, and later shares reuse it without calling the API again.
     */
    private String shareReportUrl;

    /**
     * Loading dialog for whichever save or share started last. Each start replaces this reference,
     * so the callbacks close the newest dialog.
     */
    private Dialog mDialog;

    /**
     * Filled in initData. It is sent as the request body for the share URL and read for the image
     * URL that saving downloads.
     */
    private PortraitReportForm portraitReportForm = new PortraitReportForm();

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
            // Only WeChat targets whose error text contains the not-installed message get the
            // install hint; any other platform or error gets the generic failure toast.
            if ((platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE))
                    && t.toString().contains("没有安装应用")) {
                showToast("请先安装微信客户端");
            } else {
                showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("cancelResult", "取消分享");
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_portrait_report;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_portrait_report_return);
        reTestBtn = findViewById(R.id.portrait_btn_retest);
        // Return and retest both open the portrait test screen.
        returnBtn.setOnClickListener(view -> {
            navigateToNew(DiscoveryPortraitActivity.class);
        });
        reTestBtn.setOnClickListener(view -> {
            navigateToNew(DiscoveryPortraitActivity.class);
        });
        reportPicIv = findViewById(R.id.portrait_report_pic_url);
        saveBtn = findViewById(R.id.portrait_btn_save);
        saveBtn.setOnClickListener(view -> {
            downloadPic();
        });
        shareBtn = findViewById(R.id.portrait_btn_share);
        shareBtn.setOnClickListener(view -> {
            downloadAndShare();
        });
    }

    /**
     * Uses the cached share URL when there is one. Otherwise it requests one, caches it and then
     * shares, so a repeated tap does not hit the API again.
     */
    private void downloadAndShare() {
        if (!StringUtil.isEmpty(shareReportUrl)) {
            share();
        } else {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
            RetrofitUtils.getApiService().portraitReportDownload(portraitReportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {

                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> t) {
                            // The dialog is closed first in both callbacks, so it is dismissed
                            // whatever the outcome.
                            LoadDialogUtils.closeDialog(mDialog);
                            if (t.isSuccess()) {
                                Map<String, String> dataMap = t.getData();
                                shareReportUrl = dataMap.get("url");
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
        // The thumbnail uses the same URL plus an image-processing query that asks the server for
        // a copy resized to 150 pixels high.
        UMImage imageThumb = new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit");//缩略图
        image.setThumb(imageThumb);

        // The panel offers three targets, and shareListener receives the outcome.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA)
                .withMedia(image)
                .setCallback(shareListener).open();
    }

    private void downloadPic() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "保存中...");
        // A UUID with its dashes removed leaves 32 hex characters, so each save gets a distinct
        // name such as shiyan_portrait_ followed by those characters and .jpg, and never
        // overwrites an earlier save.
        String fileName = "shiyan_portrait_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";

        FileDownloadUtils.downloadFile(portraitReportForm.getImageUrl(),
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LoadDialogUtils.closeDialog(mDialog);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // This callback reports through showToastSync, while the Rx callbacks
                        // above use showToast.
                        InputStream inputStream = response.body().byteStream();
                        File file = StorageUtils.getFile(mContext, inputStream, fileName);
                        galleryAddPic(file, fileName);
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("已保存到相册");
                    }
                });

    }

    private void galleryAddPic(File file, String fileName) {
        try {
            // Inserts a copy of the file into the media store. A missing file is only logged, and
            // the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the file by its file URI so that gallery apps list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras default to empty strings rather than null.
        String resultUrl = bundle.getString("resultUrl", "");
        String originUrl = bundle.getString("originUrl", "");
        portraitReportForm.setImageUrl(resultUrl);
        portraitReportForm.setOriginUrl(originUrl);
        Picasso.get().load(resultUrl).transform(new SquareCornerTransform(0.11f)).into(reportPicIv);
        // Reports a PORTRAIT report event each time initData runs.
        EventUtil.report("PORTRAIT", "report", this);
    }
}
