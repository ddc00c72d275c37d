/*
 * Shows an age-test result image whose URLs and age arrive as intent extras, and offers three
 * actions: go back to a new test, save the image, or share a report. initData copies the extras
 * into ageReportForm, which the later actions read. Saving downloads the form's resultUrl into a
 * new file and registers it with the gallery. Sharing asks the API to generate a report image for
 * the form and caches the returned URL in shareReportUrl, so later shares reuse it. Both actions
 * show a loading dialog held in mDialog, which their callbacks close.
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
import com.quarevo.shiyan.form.AgeReportForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.CropTransformation;
import com.quarevo.shiyan.util.EventUtil;
import com.quarevo.shiyan.util.FileDownloadUtils;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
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
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DiscoveryAgeReportActivity extends BaseActivity {
    private Button returnBtn;
    private Button reTestBtn;
    private Button shareBtn;
    private ImageView reportPicIv;
    private Button saveBtn;
    private Dialog mDialog;
    /**
     * Filled from the intent extras in initData; sent as the body of the report-generation
     * request, and its resultUrl is the source for saving.
     */
    private AgeReportForm ageReportForm = new AgeReportForm();
    /**
     * Empty until the first successful generation; once set, downloadAndShare skips the request
     * and opens the share panel directly.
     */
    private String shareReportUrl;

    /**
     * Success, cancel and start only log or do nothing; only errors reach the user as a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("successResult", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("shareFail", "分享失败： " + platform.getName());
            Log.e("shareFail", t.toString());
            // For the two WEIXIN targets the error text is checked so a missing-app failure gets
            // its own message; every other failure shows the generic one.
            if (platform.equals(SHARE_MEDIA.WEIXIN) ||
                    platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (t.toString().contains("没有安装应用")) {
                    showToast("请先安装微信客户端");
                } else {
                    showToast("分享失败");
                }
            } else  {
                showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("cancelResult", "取消分享");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_age_report;
    }

    @Override
    protected void initView() {
        this.returnBtn = findViewById(R.id.btn_age_report_return);
        this.reTestBtn = findViewById(R.id.age_btn_retest);
        this.shareBtn = findViewById(R.id.age_btn_share);
        this.reportPicIv = findViewById(R.id.age_report_pic_url);
        this.saveBtn = findViewById(R.id.age_btn_save);

        // The return and retest buttons both open DiscoveryAgeActivity.
        this.returnBtn.setOnClickListener(v -> {
            navigateToNew(DiscoveryAgeActivity.class);
        });

        this.reTestBtn.setOnClickListener(v -> {
            navigateToNew(DiscoveryAgeActivity.class);
        });

        this.saveBtn.setOnClickListener(v -> {
            downloadPic();
        });

        this.shareBtn.setOnClickListener(v -> {
            downloadAndShare();
        });
    }

    /**
     * Uses the cached report URL if present; otherwise requests a generated report for
     * ageReportForm and shares it once the URL comes back.
     */
    private void downloadAndShare() {
        if (!StringUtil.isEmpty(shareReportUrl)) {
            share();
        } else {
            // Kept in mDialog so both callbacks below can close it, whether the request succeeds,
            // is rejected or fails on the network.
            this.mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
            RetrofitUtils.getApiService()
                    .ageReportDownload(ageReportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(this.bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            LoadDialogUtils.closeDialog(mDialog);
                            if (result.isSuccess()) {
                                Map<String, String> data = result.getData();
                                // Cached so a second tap on share does not generate the report
                                // again.
                                shareReportUrl = data.get("url");
                                share();
                            } else {
                                showToast("生成失败，请把问题反馈给我们");
                            }
                        }

                        @Override
                        public void onFailure(ApiException ex) {
                            LoadDialogUtils.closeDialog(mDialog);
                            showToast("网络连接失败");
                        }
                    });
        }
    }

    private void share() {
        // The share carries the full image, plus a smaller thumbnail of the same URL.
        UMImage shareImage = new UMImage(mContext, shareReportUrl);
        // OSS image processing parameters produce a scaled-down thumbnail
        UMImage thumbImage = new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit");
        shareImage.setThumb(thumbImage);
        // The share panel is limited to three targets, and the outcome is reported through
        // shareListener.
        ShareAction shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("识颜-AI图像潮玩社区")
                .withMedia(shareImage);
        shareAction.setCallback(shareListener).open();
    }

    private void downloadPic() {
        this.mDialog = LoadDialogUtils.createLoadingDialog(this, "保存中...");
        // The dashes are stripped from a random UUID, leaving 32 hex characters, so each save
        // writes a new file such as shiyan_age_<32 hex chars>.jpg instead of overwriting an
        // earlier one.
        final String fileName = "shiyan_age_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        FileDownloadUtils.downloadFile(ageReportForm.getResultUrl(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response stream is written to a file first, because galleryAddPic reads that
                // file's path.
                File file = StorageUtils.getFile(mContext, response.body().byteStream(), fileName);
                galleryAddPic(file, fileName);
                LoadDialogUtils.closeDialog(mDialog);
                // Uses showToastSync rather than showToast, which the Rx callbacks use because
                // they are observed on the main thread.
                showToastSync("已保存到相册");
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download only closes the dialog and shows no message.
                LoadDialogUtils.closeDialog(mDialog);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Missing extras fall back to an empty URL and age 0.
        String resultUrl = bundle.getString("resultUrl", "");
        String originUrl = bundle.getString("originUrl", "");
        Long age = bundle.getLong("age", 0);
        ageReportForm.setAge(age);
        ageReportForm.setOriginUrl(originUrl);
        ageReportForm.setResultUrl(resultUrl);
        // The result image is loaded into the view with a centred CropTransformation applied.
        Picasso.get()
                .load(resultUrl)
                .transform(new CropTransformation(1, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.CENTER))
                .into(reportPicIv);
        EventUtil.report("AGE", "report", this);
    }

    private void galleryAddPic(File targetFile, String fileName) {
        try {
            // Copies the file into the MediaStore images collection. If the file is not found, the
            // error is logged and the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), targetFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the file at its own path as well.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(targetFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
}
