/*
 * Shows a food recognition result passed in through intent extras and lets the user share a
 * generated report image. initData displays the picture, category, calorie and score, and copies
 * the same values into a form; downloadAndShare posts that form, keeps the returned image URL in
 * shareReportUrl, and share opens a share panel built on that URL. The loading dialog lives in
 * mDialog so either request callback can close it. Both navigation buttons open
 * DiscoveryFoodActivity.
 */
package com.quarevo.shiyan.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.form.FoodReportForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.CropTransformation;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.RoundedCornersTransformation;
import com.quarevo.shiyan.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class DiscoveryFoodReportActivity extends BaseActivity {

    private Button returnBtn;//返回
    private Button reTestBtn;//重新测试
    private Button shareBtn;//分享
    private ImageView reportPicUrl;
    private Dialog mDialog;
    /**
     * Stays empty until a request succeeds with a URL; after that, every share tap reuses it
     * without another request.
     */
    private String shareReportUrl;

    private TextView txtFoodCategory;
    private TextView txtFoodCalorie;
    private TextView txtFoodScore;
    /**
     * Sent as the request body, so initData must fill it before the share button is tapped.
     */
    private FoodReportForm foodReportForm = new FoodReportForm();

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_food_report_return);
        reTestBtn = findViewById(R.id.food_btn_retest);

        returnBtn.setOnClickListener(v -> navigateToNew(DiscoveryFoodActivity.class));
        reTestBtn.setOnClickListener(v -> navigateToNew(DiscoveryFoodActivity.class));

        shareBtn = findViewById(R.id.food_btn_share);
        shareBtn.setOnClickListener(v -> downloadAndShare());

        reportPicUrl = findViewById(R.id.food_report_pic_url);
        txtFoodCategory = findViewById(R.id.txtFoodCategory);
        txtFoodScore = findViewById(R.id.txtFoodScore);
        txtFoodCalorie = findViewById(R.id.txtFoodCalorie);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // picUri feeds the on-screen image, while picUrl goes only into the form sent to the
        // server.
        String picUri = bundle.getString("picUri", "");
        String picUrl = bundle.getString("picUrl", "");
        // getInt returns 0 when a size extra is absent, and that 0 is passed to the crop.
        int picWidth = bundle.getInt("picWidth");
        int picHeight = bundle.getInt("picHeight");
        Picasso.get()
                .load(Uri.parse(picUri))
                .transform(new CropTransformation(picWidth, picHeight))
                .transform(new RoundedCornersTransformation(25, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(reportPicUrl);

        // Any absent extra falls back to its default here, and the same string is shown and stored
        // in the form, so the report matches the screen.
        String category = bundle.getString("category", "未识别出");//食物类型
        String calorie = bundle.getString("calorie", "0");//卡路里
        String score = bundle.getString("score", "0");//健康度
        txtFoodCategory.setText(category);
        txtFoodScore.setText(score);
        txtFoodCalorie.setText(calorie);

        foodReportForm.setPicUrl(picUrl);
        foodReportForm.setCalorie(calorie);
        foodReportForm.setCategory(category);
        foodReportForm.setScore(score);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_food_report;
    }

    private void downloadAndShare() {
        if (!StringUtil.isEmpty(shareReportUrl)) {//已分享过，不再重新发送网络请求
            share();
            return;
        }
        // Only reached when no URL is cached yet.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
        RetrofitUtils.getApiService()
                .foodReportDownload(foodReportForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                    @Override
                    public void onSuccess(HttpResult<Map<String, String>> result) {
                        LoadDialogUtils.closeDialog(mDialog);
                        // A success without data or its "url" entry counts as a failure, and the
                        // next tap requests the report again.
                        if (result.isSuccess() && result.getData() != null
                                && !StringUtil.isEmpty(result.getData().get("url"))) {
                            Map<String, String> data = result.getData();
                            shareReportUrl = data.get("url");
                            share();
                        } else {
                            showToast("生成失败，请把问题反馈给我们");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // shareReportUrl is left unset here, so the next tap retries the request.
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("网络连接失败");
                    }
                });
    }

    private void share() {
        UMImage image = new UMImage(mContext, shareReportUrl);
        // The thumbnail asks the image host for a copy resized to 150 px high, for example
        // "…/r.png" becomes "…/r.png?x-oss-process=image/resize,h_150,m_lfit". This only works
        // when the URL has no query string of its own.
        image.setThumb(new UMImage(mContext,shareReportUrl+ "?x-oss-process=image/resize,h_150,m_lfit"));
        // The panel offers three targets: WeChat chat, WeChat Moments and Weibo.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("识颜-AI图像潮玩社区")
                .withMedia(image)
                .setCallback(shareListener)
                .open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("successResult", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("shareFail", "分享失败： " + platform.getName());
            Log.e("shareFail", t.toString());
            // 判断分享失败类型
            if ((platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) && t.toString().contains("没有安装应用")) {
                showToast("请先安装微信客户端");
                return;
            }
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("cancelResult", "取消分享");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };
}
