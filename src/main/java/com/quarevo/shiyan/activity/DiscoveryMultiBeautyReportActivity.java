/*
 * Shows the ranked result of a multi-face beauty test and lets the user save or share a report
 * image of it. initData reads the photo URI, its size and a JSON recognition result from the
 * launching intent, draws the photo and fills up to nine face slots in rank order, and hides the
 * slots that have no face. It writes into views that initView binds, so initView must run first.
 * Both the share and save buttons need a report image URL, which multiBeautyReportDownload returns
 * for the result's id. The first successful request caches that URL in shareReportUrl, so later
 * taps skip the request. Saving streams the image to a file, then inserts it into the media store
 * and asks the media scanner to index it.
 */
package com.quarevo.shiyan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.MultiFaceResult;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.CropTransformation;
import com.quarevo.shiyan.util.EventUtil;
import com.quarevo.shiyan.util.FileDownloadUtils;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.RoundedCornersTransformation;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 多颜报告页
 */
public class DiscoveryMultiBeautyReportActivity extends BaseActivity {
    private static final String TAG = "MultiBeautyReportActivity";
    private Button returnBtn;
    private Button retestBtn;// 再测一次按钮
    private Button downloadBtn;// 保存图片
    private Button shareBtn;// 分享
    private ImageView ivPicShow;//原图显示
    private TextView tip;
    private ImageView rankFirstPic;
    private TextView rankFirstAge;
    private TextView rankFirstBeauty;
    private FrameLayout rankSecondCard;
    private ImageView rankSecondPic;
    private TextView rankSecondAge;
    private TextView rankSecondBeauty;
    private FrameLayout rankThirdCard;
    private ImageView rankThirdPic;
    private TextView rankThirdAge;
    private TextView rankThirdBeauty;
    private LinearLayout rankOtherCard;
    private ImageView rankFourthPic;
    private TextView rankFourthAge;
    private TextView rankFourthBeauty;
    private LinearLayout rankFifthCard;
    private ImageView rankFifthPic;
    private TextView rankFifthAge;
    private TextView rankFifthBeauty;
    private View rankFifthLine;
    private LinearLayout rankSixthCard;
    private ImageView rankSixthPic;
    private TextView rankSixthAge;
    private TextView rankSixthBeauty;
    private View rankSixthLine;
    private LinearLayout rankSeventhCard;
    private ImageView rankSeventhPic;
    private TextView rankSeventhAge;
    private TextView rankSeventhBeauty;
    private View rankSeventhLine;
    private LinearLayout rankEighthCard;
    private ImageView rankEighthPic;
    private TextView rankEighthAge;
    private TextView rankEighthBeauty;
    private View rankEighthLine;
    private LinearLayout rankNinthCard;
    private ImageView rankNinthPic;
    private TextView rankNinthAge;
    private TextView rankNinthBeauty;
    private View rankNinthLine;
    /**
     * Id taken from the parsed recognition result; it is the only argument sent to
     * multiBeautyReportDownload when the report image URL is requested.
     */
    private String shareId;
    /**
     * Holds the loading dialog opened most recently by the share or save flow; each flow
     * overwrites it and later closes it from its own callbacks.
     */
    private Dialog mDialog;
    /**
     * Stays null until a report request succeeds; after that, both downloadAndShare and
     * downloadAndSave use it directly instead of asking the server again.
     */
    private String shareReportUrl;// 分享图片url

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_multi_beauty_report_return);
        retestBtn = findViewById(R.id.btn_multi_report_retest);
        downloadBtn = findViewById(R.id.btn_report_download);
        shareBtn = findViewById(R.id.btn_report_share);
        ivPicShow = findViewById(R.id.ivPicShow);
        tip = findViewById(R.id.tip);
        rankFirstPic = findViewById(R.id.rankFirstPic);
        rankFirstAge = findViewById(R.id.rankFirstAge);
        rankFirstBeauty = findViewById(R.id.rankFirstBeauty);
        rankSecondCard = findViewById(R.id.rankSecondCard);
        rankSecondPic = findViewById(R.id.rankSecondPic);
        rankSecondAge = findViewById(R.id.rankSecondAge);
        rankSecondBeauty = findViewById(R.id.rankSecondBeauty);
        rankThirdCard = findViewById(R.id.rankThirdCard);
        rankThirdPic = findViewById(R.id.rankThirdPic);
        rankThirdAge = findViewById(R.id.rankThirdAge);
        rankThirdBeauty = findViewById(R.id.rankThirdBeauty);
        rankOtherCard = findViewById(R.id.rankOtherCard);
        rankFourthPic = findViewById(R.id.rankFourthPic);
        rankFourthAge = findViewById(R.id.rankFourthAge);
        rankFourthBeauty = findViewById(R.id.rankFourthBeauty);
        rankFifthCard = findViewById(R.id.rankFifthCard);
        rankFifthPic = findViewById(R.id.rankFifthPic);
        rankFifthAge = findViewById(R.id.rankFifthAge);
        rankFifthBeauty = findViewById(R.id.rankFifthBeauty);
        rankFifthLine = findViewById(R.id.rankFifthLine);
        rankSixthCard = findViewById(R.id.rankSixthCard);
        rankSixthPic = findViewById(R.id.rankSixthPic);
        rankSixthAge = findViewById(R.id.rankSixthAge);
        rankSixthBeauty = findViewById(R.id.rankSixthBeauty);
        rankSixthLine = findViewById(R.id.rankSixthLine);
        rankSeventhCard = findViewById(R.id.rankSeventhCard);
        rankSeventhPic = findViewById(R.id.rankSeventhPic);
        rankSeventhAge = findViewById(R.id.rankSeventhAge);
        rankSeventhBeauty = findViewById(R.id.rankSeventhBeauty);
        rankSeventhLine = findViewById(R.id.rankSeventhLine);
        rankEighthCard = findViewById(R.id.rankEighthCard);
        rankEighthPic = findViewById(R.id.rankEighthPic);
        rankEighthAge = findViewById(R.id.rankEighthAge);
        rankEighthBeauty = findViewById(R.id.rankEighthBeauty);
        rankEighthLine = findViewById(R.id.rankEighthLine);
        rankNinthCard = findViewById(R.id.rankNinthCard);
        rankNinthPic = findViewById(R.id.rankNinthPic);
        rankNinthAge = findViewById(R.id.rankNinthAge);
        rankNinthBeauty = findViewById(R.id.rankNinthBeauty);
        rankNinthLine = findViewById(R.id.rankNinthLine);

        // Return and retest both open DiscoveryMultiBeautyActivity, so the two buttons behave the
        // same.
        returnBtn.setOnClickListener(view -> this.navigateToNew(DiscoveryMultiBeautyActivity.class));
        retestBtn.setOnClickListener(view -> this.navigateToNew(DiscoveryMultiBeautyActivity.class));
        // Save and share each show their own loading dialog and share the cached report URL, so
        // tapping one after the other makes at most one report request.
        downloadBtn.setOnClickListener(view -> {
            downloadAndSave();
        });
        shareBtn.setOnClickListener(view -> {
                    downloadAndShare();
                }
        );
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_multibeauty_report;
    }

    @Override
    protected void initData() {
        // Expects the extras picUri, picWidth, picHeight and recognizeResult from the activity
        // that started this page.
        Bundle bundle = getIntent().getExtras();
        Uri uri = Uri.parse(bundle.getString("picUri", ""));
        // 600 by 400 is used when the launching intent gives no size; these numbers go to
        // CropTransformation for the displayed photo.
        int picWidth = bundle.getInt("picWidth", 600);
        int picHeight = bundle.getInt("picHeight", 400);
        String recognizeResult = bundle.getString("recognizeResult");
        Gson gson = new Gson();
        // Parses the JSON result with Gson; the id read just below is what later requests the
        // report image.
        MultiFaceResult multiFaceResult = gson.fromJson(recognizeResult, MultiFaceResult.class);
        shareId = multiFaceResult.getId();
        // The photo goes through CropTransformation with the intent's size and then
        // RoundedCornersTransformation with radius 25, margin 0 and all corners before Picasso
        // puts it in ivPicShow.
        Picasso.get().load(uri).transform(new CropTransformation(picWidth, picHeight)).transform(new RoundedCornersTransformation(25, 0, RoundedCornersTransformation.CornerType.ALL)).into(ivPicShow);
        tip.setText(multiFaceResult.getTip());
        // faceCount alone decides which slots are filled, and faceInfoList is read by index up to
        // 8, so the list must hold at least min(faceCount, 9) entries. Slot one is filled without
        // any check, so at least one face is expected.
        int faceCount = multiFaceResult.getFaceCount();
        List<MultiFaceResult.FaceInfo> faceInfoList = multiFaceResult.getFaceInfoList();
        MultiFaceResult.FaceInfo faceInfo = faceInfoList.get(0);
        Picasso.get().load(faceInfo.getFaceUrl()).into(rankFirstPic);
        rankFirstAge.setText("年龄：" + faceInfo.getAge());
        rankFirstBeauty.setText("颜值：" + faceInfo.getBeauty());

        // Slots two and three are hidden with INVISIBLE rather than removed, so they keep their
        // space in the layout when the photo has one or two faces.
        if (faceCount > 1) {
            faceInfo = faceInfoList.get(1);
            Picasso.get().load(faceInfo.getFaceUrl()).into(rankSecondPic);
            rankSecondAge.setText("年龄：" + faceInfo.getAge());
            rankSecondBeauty.setText("颜值：" + faceInfo.getBeauty());
        } else {
            rankSecondCard.setVisibility(View.INVISIBLE);
            rankSecondAge.setVisibility(View.INVISIBLE);
            rankSecondBeauty.setVisibility(View.INVISIBLE);
        }
        if (faceCount > 2) {
            faceInfo = faceInfoList.get(2);
            Picasso.get().load(faceInfo.getFaceUrl()).into(rankThirdPic);
            rankThirdAge.setText("年龄：" + faceInfo.getAge());
            rankThirdBeauty.setText("颜值：" + faceInfo.getBeauty());
        } else {
            rankThirdCard.setVisibility(View.INVISIBLE);
            rankThirdAge.setVisibility(View.INVISIBLE);
            rankThirdBeauty.setVisibility(View.INVISIBLE);
        }
        // Slots four to nine are nested: each level is reached only if the previous slot got a
        // face, and each else branch empties the cards of every slot not yet filled and hides
        // their divider lines. For example, faceCount 5 fills slots one to five, fails the
        // faceCount > 5 test, and clears slots six to nine. No slot checks beyond nine, so extra
        // faces are not shown.
        if (faceCount > 3) {
            faceInfo = faceInfoList.get(3);
            Picasso.get().load(faceInfo.getFaceUrl()).into(rankFourthPic);
            rankFourthAge.setText("年龄：" + faceInfo.getAge());
            rankFourthBeauty.setText("颜值：" + faceInfo.getBeauty());

            if (faceCount > 4) {
                faceInfo = faceInfoList.get(4);
                Picasso.get().load(faceInfo.getFaceUrl()).into(rankFifthPic);
                rankFifthAge.setText("年龄：" + faceInfo.getAge());
                rankFifthBeauty.setText("颜值：" + faceInfo.getBeauty());

                if (faceCount > 5) {
                    faceInfo = faceInfoList.get(5);
                    Picasso.get().load(faceInfo.getFaceUrl()).into(rankSixthPic);
                    rankSixthAge.setText("年龄：" + faceInfo.getAge());
                    rankSixthBeauty.setText("颜值：" + faceInfo.getBeauty());

                    if (faceCount > 6) {
                        faceInfo = faceInfoList.get(6);
                        Picasso.get().load(faceInfo.getFaceUrl()).into(rankSeventhPic);
                        rankSeventhAge.setText("年龄：" + faceInfo.getAge());
                        rankSeventhBeauty.setText("颜值：" + faceInfo.getBeauty());

                        if (faceCount > 7) {
                            faceInfo = faceInfoList.get(7);
                            Picasso.get().load(faceInfo.getFaceUrl()).into(rankEighthPic);
                            rankEighthAge.setText("年龄：" + faceInfo.getAge());
                            rankEighthBeauty.setText("颜值：" + faceInfo.getBeauty());

                            if (faceCount > 8) {
                                faceInfo = faceInfoList.get(8);
                                Picasso.get().load(faceInfo.getFaceUrl()).into(rankNinthPic);
                                rankNinthAge.setText("年龄：" + faceInfo.getAge());
                                rankNinthBeauty.setText("颜值：" + faceInfo.getBeauty());
                            } else {
                                // With exactly eight faces, only the ninth card is emptied and its
                                // line hidden.
                                rankNinthCard.removeAllViews();
                                rankNinthLine.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            rankEighthCard.removeAllViews();
                            rankEighthLine.setVisibility(View.INVISIBLE);
                            rankNinthCard.removeAllViews();
                            rankNinthLine.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        rankEighthCard.removeAllViews();
                        rankEighthLine.setVisibility(View.INVISIBLE);
                        rankSeventhCard.removeAllViews();
                        rankSeventhLine.setVisibility(View.INVISIBLE);
                        rankNinthCard.removeAllViews();
                        rankNinthLine.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rankSixthCard.removeAllViews();
                    rankSixthLine.setVisibility(View.INVISIBLE);
                    rankEighthCard.removeAllViews();
                    rankEighthLine.setVisibility(View.INVISIBLE);
                    rankSeventhCard.removeAllViews();
                    rankSeventhLine.setVisibility(View.INVISIBLE);
                    rankNinthCard.removeAllViews();
                    rankNinthLine.setVisibility(View.INVISIBLE);
                }
            } else {
                rankFifthCard.removeAllViews();
                rankFifthLine.setVisibility(View.INVISIBLE);
                rankSixthCard.removeAllViews();
                rankSixthLine.setVisibility(View.INVISIBLE);
                rankEighthCard.removeAllViews();
                rankEighthLine.setVisibility(View.INVISIBLE);
                rankSeventhCard.removeAllViews();
                rankSeventhLine.setVisibility(View.INVISIBLE);
                rankNinthCard.removeAllViews();
                rankNinthLine.setVisibility(View.INVISIBLE);
            }
        } else {
            // With three faces or fewer, the whole container for slots four to nine is emptied and
            // hidden, so the nested slot cards are never touched.
            rankOtherCard.removeAllViewsInLayout();
            rankOtherCard.setVisibility(View.INVISIBLE);
        }

        // Sends a MULTI_BEAUTY report event once the page has been filled.
        EventUtil.report("MULTI_BEAUTY", "report", this);
    }

    /**
     * Only errors and cancellation give the user feedback; the start and success callbacks do
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param media 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA media) {
        }

        /**
         * @descrption 分享成功的回调
         * @param media 平台名称
         */
        @Override
        public void onResult(SHARE_MEDIA media) {
        }

        /**
         * @descrption 分享失败的回调
         * @param media 平台名称
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            Log.e("shareFail", "分享失败： " + media.getName());
            Log.e("shareFail", t.toString());
            // For WeChat and WeChat Moments, error text containing "没有安装应用" is taken to mean the
            // client is not installed, and the user is asked to install it. Every other error on
            // any platform shows the generic failure toast.
            if (media.equals(SHARE_MEDIA.WEIXIN) || media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (t.toString().contains("没有安装应用")) {
                    showToast("请先安装微信客户端");
                } else {
                    showToast("分享失败");
                }
            } else {
                showToast("分享失败");
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param media 平台名称
         */
        @Override
        public void onCancel(SHARE_MEDIA media) {
            showToast("取消分享");
        }
    };

    /**
     * 分享
     */
    private void downloadAndShare() {
        // A cached report URL opens the share panel at once, with no dialog and no request.
        if (!StringUtil.isEmpty(shareReportUrl)) {
            share();
        } else {
            // 显示等待中弹窗
            mDialog = LoadDialogUtils.createLoadingDialog(this, "报告生成中...");
            // 获取分享的报告url
            RetrofitUtils.getApiService().multiBeautyReportDownload(shareId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            // 关闭等待弹窗
                            LoadDialogUtils.closeDialog(mDialog);
                            // The dialog is closed before this check, so it goes away whether or
                            // not the server reports success. An unsuccessful result then ends
                            // silently, without a toast.
                            if (result.isSuccess()) {
                                // The report URL is read from the "url" key of the data map and
                                // cached, so a later save downloads it without another request.
                                String shareUrl = result.getData().get("url");
                                shareReportUrl = shareUrl;
                                share();
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            showToast("网络连接失败");
                            // 关闭等待弹窗
                            LoadDialogUtils.closeDialog(mDialog);
                        }
                    });
        }
    }

    private void share() {
        // The report image is shared by URL; the thumbnail is the same image resized through an
        // x-oss-process query. For example, ".../r/a.png" becomes
        // ".../r/a.png?x-oss-process=image/resize,h_150,m_lfit", a version 150 pixels high.
        // Because "?" is appended directly, the URL is assumed to carry no query string already.
        UMImage image = new UMImage(mContext, shareReportUrl);
        String thumbUrl = shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit";
        UMImage thumb = new UMImage(mContext, thumbUrl);
        image.setThumb(thumb);
        // Opens the share panel limited to WeChat, WeChat Moments and Sina Weibo, with fixed text,
        // and routes the outcome to shareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("识颜-AI图像潮玩社区")
                .withMedia(image)
                .setCallback(shareListener).open();
    }

    /**
     * 下载并保存文件
     */
    private void downloadAndSave() {
        // 显示等待中弹窗
        mDialog = LoadDialogUtils.createLoadingDialog(this, "报告保存中...");
        // 如果有分享图片url直接下载该图片，没有则先获取url再下载
        if (!StringUtil.isEmpty(shareReportUrl)) {
            // The saved file is named after the last path segment; ".../report/abc.jpg" gives
            // "abc.jpg". A URL without a slash gives -1 here, so the whole URL becomes the name.
            int start = shareReportUrl.lastIndexOf("/");
            String fileName = shareReportUrl.substring(start + 1);
            // These download callbacks use showToastSync, while the Rx subscribers, which observe
            // on the main thread, use showToast.
            FileDownloadUtils.downloadFile(shareReportUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed download only closes the dialog; the user gets no message.
                    LoadDialogUtils.closeDialog(mDialog);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream inputStream = response.body().byteStream();
                    // StorageUtils.getFile writes the response stream to a file with the derived
                    // name. That file is then handed to galleryAddPic, and the dialog closes only
                    // after both steps return.
                    File photoFile = StorageUtils.getFile(mContext, inputStream, fileName);
                    galleryAddPic(photoFile, fileName);
                    LoadDialogUtils.closeDialog(mDialog);

                    showToastSync("报告已保存到相册");
                }
            });
        } else {
            // With no cached URL, the report URL is requested first, cached, and then downloaded.
            // The dialog opened above stays up through both steps.
            RetrofitUtils.getApiService().multiBeautyReportDownload(shareId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            // The dialog is not closed on success here; the download callbacks
                            // below close it when the file is saved or the download fails.
                            if (result.isSuccess()) {
                                final String url = result.getData().get("url");
                                // The URL is cached before the download starts, so a later share
                                // skips the request even if this download fails.
                                shareReportUrl = url;
                                FileDownloadUtils.downloadFile(url, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        LoadDialogUtils.closeDialog(mDialog);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The file name comes from the fetched URL's last path
                                        // segment, the same way as in the cached-URL branch.
                                        int start = url.lastIndexOf("/");
                                        String fileName = url.substring(start + 1);
                                        InputStream inputStream = response.body().byteStream();
                                        File photoFile = StorageUtils.getFile(mContext, inputStream, fileName);
                                        galleryAddPic(photoFile, fileName);
                                        LoadDialogUtils.closeDialog(mDialog);

                                        showToastSync("报告已保存到相册");
                                    }
                                });
                            } else {
                                // 关闭等待弹窗
                                LoadDialogUtils.closeDialog(mDialog);
                                // A reply the server marks unsuccessful closes the dialog and
                                // reports the download as failed, unlike the share flow, which
                                // stays silent.
                                showToast("下载失败");
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // 关闭等待弹窗
                            LoadDialogUtils.closeDialog(mDialog);
                            // Network or API errors close the dialog and show a connection failure
                            // toast.
                            showToast("网络连接失败");
                        }
                    });
        }
    }

    /**
     * 保存文件到相册
     */
    private void galleryAddPic(File file, String fileName) {
        try {
            // insertImage copies the file into the media store, using fileName as its title. A
            // missing file is only logged, and the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // After the media store insert, an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with the
        // file's Uri asks the media scanner to index the written file itself.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private void invisibleOtherRank(int rank) {

    }
}
