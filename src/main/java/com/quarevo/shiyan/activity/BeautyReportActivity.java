/*
 * Shows a beauty report built from values passed in the launching intent's extras. It also lets
 * the user save, share or post the report image. initData fills the views and builds reportForm
 * from the same extras. The server turns that form into a report image URL, which is cached in
 * reportUrl. Sharing and saving first check reportUrl and call beautyReportDownload only when it
 * is still empty, so the image is generated at most once per successful request. Saving downloads
 * the image file, inserts it into the media store and triggers a media scan.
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
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.form.BeautyReportForm;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 颜值报告
 */
public class BeautyReportActivity extends BaseActivity {

    /**
     * Loading dialog that is created at the start of each share or save request and closed on
     * every outcome path of that request.
     */
    private Dialog mDialog;
    private static final String TAG = "BeautyReportActivity";
    private Button returnBtn;
    private Button retestBtn;
    private Button downloadBtn;
    private Button shareBtn;
    /**
     * Server-generated report image URL. It stays empty until the first successful
     * beautyReportDownload, and both sharing and saving reuse it after that.
     */
    private String reportUrl;
    /**
     * Request body for beautyReportDownload, built in initData. It must exist before the share or
     * save buttons are used.
     */
    private BeautyReportForm reportForm;
    private Button reportMoodBtn;
    private TextView reportAge;
    private TextView reportGender;
    private ImageView reportPicUrl;
    private TextView reportBeauty;
    private TextView reportBeautyKeyword;
    private TextView reportExceedPercent;
    private TextView reportFitness;
    private TextView reportExpression;
    private TextView reportGlass;
    private TextView reportOther;
    /**
     * Remote photo URL from the extras. It goes into the report form as the head field and is
     * forwarded as photoUrl when posting.
     */
    private String picUrl;

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_report_return);
        retestBtn = findViewById(R.id.btn_report_retest);
        downloadBtn = findViewById(R.id.btn_report_download);
        shareBtn = findViewById(R.id.btn_report_share);
        reportMoodBtn = findViewById(R.id.btn_report_publish);
        returnBtn.setOnClickListener(v -> navigateToNew(TabLayoutActivity.class));
        retestBtn.setOnClickListener(v -> navigateToNew(TabLayoutActivity.class));
        downloadBtn.setOnClickListener(v -> downloadAndSave());

        shareBtn.setOnClickListener(v -> downloadAndShare());

        reportPicUrl = findViewById(R.id.report_picUrl);
        reportBeauty = findViewById(R.id.report_beauty);
        reportBeautyKeyword = findViewById(R.id.report_beautyKeyword);
        reportExceedPercent = findViewById(R.id.report_exceedPercent);

        reportAge = findViewById(R.id.report_age);
        reportGender = findViewById(R.id.report_gender);
        reportExpression = findViewById(R.id.report_expression);
        reportFitness = findViewById(R.id.report_fitness);
        reportGlass = findViewById(R.id.report_glass);
        reportOther = findViewById(R.id.report_other);

        reportMoodBtn.setOnClickListener(v -> issueMood());
    }

    /**
     * Shares at once when the URL is cached. Otherwise it shows a loading dialog, asks the server
     * to build the report and shares the returned url.
     */
    private void downloadAndShare() {
        if (!StringUtil.isEmpty(reportUrl)) {
            share(reportUrl);
        } else {
            mDialog = LoadDialogUtils.createLoadingDialog(BeautyReportActivity.this, "报告生成中...");
            // The request runs on the io scheduler and the result is handled on the main thread.
            // bindRxLifecycle ties the subscription to this activity's lifecycle.
            RetrofitUtils.getApiService().beautyReportDownload(reportForm).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).as(bindRxLifecycle()).subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                @Override
                public void onSuccess(HttpResult<Map<String, String>> data) {
                    LoadDialogUtils.closeDialog(mDialog);
                    // When isSuccess is false the dialog is closed but nothing is shared and no
                    // message is shown.
                    if (data.isSuccess()) {
                        // Caching the URL here means a later save or share skips the server
                        // request.
                        reportUrl = data.getData().get("url");
                        share(reportUrl);
                    }
                }

                @Override
                public void onFailure(ApiException e) {
                    showToast("网络连接失败");
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        }
    }

    /**
     * The full-size image and a thumbnail both point at the report URL. The thumbnail adds a query
     * asking the image host to resize it to 150 pixels high in lfit mode.
     */
    private void share(String reportUrl) {
        UMImage imgIcon = new UMImage(mContext, reportUrl);
        UMImage imgThumb = new UMImage(mContext, reportUrl + "?x-oss-process=image/resize,h_150,m_lfit");

        imgIcon.setThumb(imgThumb);

        // Offers three SHARE_MEDIA targets with a fixed caption, and reports the outcome through
        // shareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA).withText("识颜-AI图像潮玩社区").withMedia(imgIcon).setCallback(shareListener).open();
    }

    /**
     * Opens the dialog before branching, so each branch, including every failure callback, must
     * close it.
     */
    private void downloadAndSave() {
        mDialog = LoadDialogUtils.createLoadingDialog(BeautyReportActivity.this, "报告保存中...");
        if (!StringUtil.isEmpty(this.reportUrl)) {
            // Uses the text after the last slash as the file name: for example, a URL ending in
            // "/r/abc.png" gives "abc.png".
            String fileName = this.reportUrl.substring(this.reportUrl.lastIndexOf("/") + 1);
            // This callback shows its message with showToastSync rather than showToast.
            FileDownloadUtils.downloadFile(this.reportUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoadDialogUtils.closeDialog(mDialog);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Writes the response stream to a local file with the derived name; that file
                    // is then added to the gallery.
                    File file = StorageUtils.getFile(mContext, response.body().byteStream(),
                            fileName);
                    galleryAddPic(file, fileName);
                    LoadDialogUtils.closeDialog(mDialog);
                    showToastSync("报告已保存到相册");
                }
            });

        } else {
            RetrofitUtils.getApiService().beautyReportDownload(this.reportForm).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).as(bindRxLifecycle()).subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                @Override
                public void onSuccess(HttpResult<Map<String, String>> data) {
                    if (data.isSuccess()) {
                        String url = data.getData().get("url");
                        // Cached before the download starts, so it is kept even if the file
                        // download then fails.
                        reportUrl = url;
                        FileDownloadUtils.downloadFile(url, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LoadDialogUtils.closeDialog(mDialog);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Derived from the freshly returned url in the same way as in the
                                // cached branch.
                                String fileName = url.substring(url.lastIndexOf("/") + 1);
                                File file = StorageUtils.getFile(mContext, response.body().byteStream(),
                                        fileName);
                                galleryAddPic(file, fileName);
                                LoadDialogUtils.closeDialog(mDialog);
                                showToastSync("报告已保存到相册");
                            }
                        });
                    } else {
                        // A server-side failure closes the dialog and shows a download-failed
                        // message, which is different from the network-failure message below.
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("下载失败");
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

    @Override
    protected void initData() {
        // Expects the launching intent to carry extras including a picUri string.
        Bundle bundle = getIntent().getExtras();
        Uri picUri = Uri.parse(bundle.getString("picUri"));
        picUrl = bundle.getString("picUrl");
        String gender = bundle.getString("gender");
        // Each int defaults to 0 when missing, and a unit suffix is added for display: age 25
        // becomes "25 岁", and a missing beauty score becomes "0 分".
        String age = bundle.getInt("age", 0) + " 岁";
        String beauty = bundle.getInt("beauty", 0) + " 分";

        String beautyKeyword = bundle.getString("beautyKeyword");
        String exceedPercent = bundle.getInt("exceedPercent", 0) + " %";
        String fitness = bundle.getString("fitness");
        String expression = bundle.getString("expression");
        String glass = bundle.getString("glass");
        String other = bundle.getString("other");
        // Loads the local photo URI with rounded corners, using the given fraction as the
        // transform's factor.
        Picasso.get().load(picUri).transform(new SquareCornerTransform(0.145F)).into(reportPicUrl);
        reportBeauty.setText(beauty);
        reportGender.setText(gender);
        reportBeautyKeyword.setText(beautyKeyword);
        reportExceedPercent.setText(exceedPercent);
        reportAge.setText(age);
        reportFitness.setText(fitness);
        reportExpression.setText(expression);
        reportGlass.setText(glass);
        reportOther.setText(other);

        // The form carries the same values without units. For example, age 25 is sent as "25", and
        // exceedPercent 80 as "80".
        reportForm = new BeautyReportForm();
        reportForm.setAppId("com.quarevo.shiyan");
        // TODO: unionId
        reportForm.setUnionId("xxx");
        BeautyReportForm.ReportInfo reportInfo = new BeautyReportForm.ReportInfo();
        reportInfo.setHead(picUrl);
        reportInfo.setAge(bundle.getInt("age", 0) + "");
        reportInfo.setBeauty(bundle.getInt("beauty", 0) + "");
        reportInfo.setGender(gender);
        reportInfo.setKeyword(beautyKeyword);
        reportInfo.setPercent(bundle.getInt("exceedPercent", 0) + "");
        reportInfo.setHealth(fitness);
        reportInfo.setSmall(expression);
        reportInfo.setAttr1(glass);
        reportInfo.setAttr2(other);
        reportForm.setReportInfo(reportInfo);

        // 事件统计
        EventUtil.report("BEAUTY", "report", this);
    }

    /**
     * Inserts the file into the MediaStore under fileName. A FileNotFoundException is only
     * printed, and the scan broadcast below is still sent.
     */
    private void galleryAddPic(File f, String fileName) {
        try {
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), f.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast targets the file's own URI so the gallery picks up the saved file.
        mediaScanIntent.setData(Uri.fromFile(f));
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Passes the remote photo URL, not the local URI, to the posting screen. navigateToByAuth
     * handles the navigation.
     */
    private void issueMood() {
        Bundle bundle = new Bundle();
        bundle.putString("photoUrl", picUrl);
        navigateToByAuth(IssueFaceMoodActivity.class, bundle);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_beauty_report;
    }

    /**
     * Only errors and cancellations give the user feedback; start and result do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("shareFail", "分享失败： " + platform.getName());
            Log.e("shareFail", t.toString());

            // A missing WeChat client is detected by matching text inside the error's toString.
            // Any other error, or any other platform, gets the generic failure message.
            if ((platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) && t.toString().contains("没有安装应用")) {
                showToast("请先安装微信客户端");

            } else {
                showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("取消分享");
        }
    };
}
