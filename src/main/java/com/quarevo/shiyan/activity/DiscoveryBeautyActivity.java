/*
 * Drives a face-scoring screen: the user picks a gallery image or takes a photo, the image is
 * compressed with Luban and previewed, and a second press of the same button asks for the report.
 * The status field switches that button between choosing an image (1) and reporting on
 * compressedFile (2). A successful compression moves status to 2, and a rejected photo or failed
 * upload moves it back to 1. The report path may play a rewarded video first, then fetches an
 * upload signature, uploads the file, calls a face recognition API and passes the parsed values to
 * BeautyReportActivity. Whether the ad plays, whether it may be skipped and which ad slot it uses
 * all come from server config that initAppCfg stores at start-up and that later calls read back
 * through findByKey.
 */
package com.quarevo.shiyan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.api.ApiResponse;
import com.quarevo.shiyan.entity.BeautyInfo;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.popup.PopupPermissionUtil;
import com.quarevo.shiyan.util.FilePathNewUtil;
import com.quarevo.shiyan.util.ImageUtil;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.OkHttpUtils;
import com.quarevo.shiyan.util.PrefUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.SquareCornerTransform;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.ToastUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 颜值鉴定
 */
public class DiscoveryBeautyActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {
    private final static String TAG = DiscoveryBeautyActivity.class.getSimpleName();
    private TextView btnComplaint;
    private Button takePhotoBtn, reTestBtn;
    private ImageView ivPicShow;
    /**
     * Only one loading dialog is tracked. Each place that opens a new one closes the previous one
     * first, and every goReport outcome closes it.
     */
    private Dialog mDialog;//加载框
    /**
     * Set only by a successful compression, and every report request uploads this file, so it is
     * non-null whenever status is 2.
     */
    private File compressedFile;//压缩后的图片
    private int status = 1;//1-选择图片/拍照；2-查看颜值报告
    /**
     * Kept so that onResume and onPause can restart and cancel the pulse on the take-photo button.
     */
    private ScaleAnimation scaleAnimation = null;
    /**
     * Content Uri of the last picked image or of the camera output file. The camera result carries
     * no usable data, so request code 2 reads the path back from here.
     */
    private Uri picUri = null;
    /**
     * 广告部分
     */
    private TTAdNative mTTAdNative;//广告对象
    /**
     * Reset at the start of each ad load, and preset to true when skipping is allowed, so an early
     * close still earns the report.
     */
    private boolean isVideoFinished = false;//标记看完视频
    /**
     * Set by onSkippedVideo so that the later onAdClose does not handle the same ad a second time.
     */
    private boolean isVideoSkipped = false;//标记跳过了视频
    /**
     * Holds the loaded rewarded ad, which gets its interaction listener as soon as it loads.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_beauty;
    }

    @Override
    protected void initView() {
        btnComplaint = findViewById(R.id.complaintBtn);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        ivPicShow = findViewById(R.id.ivPicShow);
        reTestBtn = findViewById(R.id.reTestBtn);

        startScaleInAnim(takePhotoBtn);

        btnComplaint.setOnClickListener(v -> navigateTo(ComplaintActivity.class));
        takePhotoBtn.setOnClickListener(v -> showPicSelector());
        // Re-test stays hidden until a compression succeeds and status becomes 2.
        reTestBtn.setVisibility(View.INVISIBLE);
        // Resets to status 1 first, so showPicSelector opens the chooser sheet instead of asking
        // for a report on the old file.
        reTestBtn.setOnClickListener(v -> {
            status = 1;
            takePhotoBtn.setText("选择图片/拍照");
            reTestBtn.setVisibility(View.INVISIBLE);
            showPicSelector();
        });

        // Fetches the ad settings that showPicSelector and loadAndShowAd later read back by key.
        // initAd runs only from its success callback.
        initAppCfg();
    }

    @Override
    protected void initData() {

    }

    /**
     * 恢复拍照按钮动画
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause cancels this same object, so returning to the screen restarts the pulse.
        if (scaleAnimation != null) {
            scaleAnimation.start();
        }
    }

    /**
     * 暂停拍照按钮动画
     */
    @Override
    public void onPause() {
        super.onPause();
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    /**
     * 设置拍照按钮动画
     */
    public void startScaleInAnim(final View view) {
        // Scales from 100% to 110% around the view's centre. With REVERSE and INFINITE repeats,
        // one grow-and-shrink cycle takes 2 x 1000 ms = 2000 ms.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);// 设置动画时间
        scaleAnimation.setFillAfter(true);//动画结束时停留在最后位置
        scaleAnimation.setRepeatMode(Animation.REVERSE);//设置方式
        scaleAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        scaleAnimation.start();
        view.startAnimation(scaleAnimation);
    }


    @Override
    public void onClick(int whichButton) {
        // Item ids come from the action sheet: 100 leads to the gallery path and 200 to the camera
        // path, each gated by its own permission check.
        switch (whichButton) {
            case 100:
                applyStorageDynamicPermission();//动态获取SD卡读写权限
                break;
            case 200:
                applyCameraDynamicPermission();//动态获取相机权限
                break;

        }
    }

    /**
     * 动态获取STORAGE权限
     */
    private void applyStorageDynamicPermission() {
        // Below API 33 the gallery needs both legacy storage permissions. From API 33 only
        // READ_MEDIA_IMAGES is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                // The tip popup stays up until onRequestPermissionsResult hides it. Request code 1
                // makes that callback continue with choosePic.
                PopupPermissionUtil.showPermissionsTip(this, true);
                //没有授权，编写申请权限代码
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                choosePic();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else {
                choosePic();
            }
        }
    }

    /**
     * 动态获取相机权限
     */
    private void applyCameraDynamicPermission() {
        // Both API branches check and request CAMERA the same way with request code 2, which
        // onRequestPermissionsResult maps to takePic.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this, true);
                //没有授权，编写申请权限代码
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }
        //已授予相机权限则直接拍照
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }

    /**
     * 选择 showPicSelector 方式
     */
    private void showPicSelector() {
        // Status 1 means there is no compressed image yet, so the chooser sheet opens. Status 2
        // means compressedFile is set, so the button asks for the report, either through an ad or
        // directly.
        if (status == 1) {//选择图片
            ActionSheet.showSheet(this, this, null);
        } else if ("1".equals(findByKey("reward_ad_show"))) {// 开启了广告
            // Any exception while starting the ad, such as an ad loader that initAd never created,
            // falls back to the report without an ad.
            try {
                loadAndShowAd();
            } catch (Exception e) {
                goReport(compressedFile);
                Log.e("AdShowErr", e.toString());
            }
        } else {
            goReport(compressedFile);
        }
    }

    /**
     * 申请到权限或者拒绝了权限都会进入该回调
     */
    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(i, strings, grantResults);
        boolean isAll = true;
        // Each denied entry shows a toast naming camera or album and opens this app's settings
        // page. For example, a storage request with both permissions denied gives two toasts and
        // two settings launches.
        for (int j = 0; j < strings.length; j++) {
            Log.i("HomeFragment", "申请的权限为：" + strings[j] + ",申请结果：" + grantResults[j]);
            if (grantResults[j] == PackageManager.PERMISSION_DENIED) {//拒绝授权
                isAll = false;
                String msg = Manifest.permission.CAMERA.equals(strings[j]) ? "相机" : "相册";
                showToast("请授予访问 " + msg + " 权限");
                //跳转到设置界面手动开启权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
        // Hides the tip popup shown before the request, whatever the outcome.
        PopupPermissionUtil.showPermissionsTip(this, false);
        // Continues only when no entry was denied. Code 1 is the gallery and code 2 the camera,
        // matching the codes used when asking.
        if (isAll) {
            if (i == 1) {//申请选择照片权限
                choosePic();
            } else if (i == 2) {//申请拍照权限
                takePic();
            }
        }
    }

    /**
     * 选择图片
     */
    private void choosePic() {
        // This request code 1 is the activity-result code, separate from the permission code of
        // the same value. onActivityResult reads the chosen image's Uri from the returned data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * 拍照选择
     */
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight into this file, and picUri records its Uri for
        // onActivityResult, which does not read the returned intent for code 2.
        File imgFile = ImageUtil.createImgFile(this, "multi_beauty");
        try {
            picUri = ImageUtil.getUriFromFile(this, imgFile);
            // Grants the camera app read access to the Uri. Any failure while creating the Uri or
            // starting the camera only logs and shows a toast.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.i("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    // The camera may outlast this instance: keep where it writes the photo.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", picUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target so a recreated activity can still find the captured photo.
        // The value is null if no photo was taken yet.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * 选择图片/拍照
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled picks or captures are ignored and leave status and the preview unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {//选择照片
                // For a gallery pick, picUri is replaced by the selected image. Compression needs
                // a file path, so FilePathNewUtil turns the content Uri into one.
                picUri = data.getData();
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String dataPath = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                lubanCompress(dataPath);
            } else if (requestCode == 2) {//拍照
                // Same path lookup, using the Uri stored by takePic.
                String imgPath = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                lubanCompress(imgPath);
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * 上传图片并进行AI人脸识别，识别成功后跳转到颜值报告
     */
    public void goReport(File imgFile) {
        // Closes any dialog left over from the ad flow before showing the recognition progress
        // dialog.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI识别中...");
        //step1,获取OSS配置参数
        OkHttpUtils.builder().url("https://api.backend.example/gcapi/file/signature")
                .addParam("platform", "android")
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String string) {
                        Gson gson = new Gson();
                        ApiResponse ossSignInfo = gson.fromJson(string, ApiResponse.class);
                        // The signature response's data object is the upload form config. It must
                        // contain dir, which later becomes the prefix of the object path.
                        JsonObject ossConfig = ossSignInfo.getData();
                        //step2,开始上传图片文件
                        String objectName = "beauty_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                        // syncFile blocks inside this callback until the upload returns. Only HTTP
                        // status 200 goes on to recognition; anything else resets to status 1.
                        int uploadStatus = OkHttpUtils.builder()
                                .url("https://assets.backend.example")
                                .postFile(objectName, imgFile, ossConfig)
                                .syncFile();
                        Log.d("uploadStatus", uploadStatus + "");
                        //step3,文件上传成功后，云端AI人脸识别
                        if (uploadStatus == 200) {
                            // No separator is added between dir and the object name, so dir must
                            // end with a slash. For example, dir img/ and name beauty_x.jpg give
                            // the host followed by /img/beauty_x.jpg.
                            String ossUrl = "https://assets.backend.example/" + ossConfig.get("dir").getAsString() + objectName;
                            // Recognition is a blocking GET that passes the uploaded URL as
                            // ossUrl.
                            String result = OkHttpUtils.builder()
                                    .url("https://api.backend.example/gcapi/ai/face/recognition")
                                    .addParam("ossUrl", ossUrl)
                                    .get()
                                    .sync();
                            ApiResponse AIResponse = gson.fromJson(result, ApiResponse.class);
                            LoadDialogUtils.closeDialog(mDialog);//关闭加载动画
                            // Code 1 with a data object is the only accepted answer. Any other
                            // code, or empty data, is reported as no face found.
                            if (AIResponse.getCode() == 1 && AIResponse.getData() != null) {
                                JsonObject aiData = AIResponse.getData();
                                int faceCount = aiData.get("faceCount").getAsInt();
                                // A faceCount above 1 rejects the photo; for example, 3 gives a
                                // toast naming 3 people. A count of 0 or 1 falls through and reads
                                // the first entry of each list.
                                if (faceCount > 1) {
                                    showToastSync("识别到" + faceCount + "个人，请上传单人照");
                                    // Back to status 1, so the next press opens the chooser
                                    // instead of retrying this photo.
                                    status = 1;//退回状态一
                                    runOnUiThread(() -> {
                                        takePhotoBtn.setText("选择图片/拍照");
                                        reTestBtn.setVisibility(View.INVISIBLE);
                                    });
                                } else {
                                    //AI数据
                                    int gender = aiData.get("genderList").getAsJsonArray().get(0).getAsInt();
                                    int age = aiData.get("ageList").getAsJsonArray().get(0).getAsInt();
                                    int beauty = aiData.get("beautyList").getAsJsonArray().get(0).getAsInt();
                                    int expression = aiData.get("expressions").getAsJsonArray().get(0).getAsInt();
                                    int hat = aiData.get("hatList").getAsJsonArray().get(0).getAsInt();
                                    int mask = aiData.get("masks").getAsJsonArray().get(0).getAsInt();
                                    int glass = aiData.get("glasses").getAsJsonArray().get(0).getAsInt();
                                    //接口识别到人脸
                                    BeautyInfo mAIData = new BeautyInfo();
                                    mAIData.setAge(age);
                                    mAIData.setBeauty(beauty);
                                    mAIData.setGender(gender);
                                    mAIData.setExpression(expression);
                                    mAIData.setHat(hat);
                                    mAIData.setMask(mask);
                                    mAIData.setGlass(glass);
                                    //跳转到颜值报告
                                    Bundle bundle = new Bundle();
                                    // The preview Uri is built from compressedFile, not from the
                                    // imgFile argument; every caller passes compressedFile, so
                                    // both name the same file.
                                    bundle.putString("picUri", ImageUtil.getUriFromFile(mContext, compressedFile).toString());
                                    bundle.putString("picUrl", ossUrl);
                                    bundle.putString("gender", mAIData.getGender());
                                    bundle.putInt("age", mAIData.getAge());
                                    bundle.putInt("beauty", mAIData.getBeauty());
                                    bundle.putString("beautyKeyword", mAIData.getBeautyKeyword());
                                    bundle.putInt("exceedPercent", mAIData.getExceedPercent());
                                    bundle.putString("fitness", mAIData.getFitness());
                                    bundle.putString("expression", mAIData.getExpression());
                                    bundle.putString("glass", mAIData.getGlass());
                                    // Hat and mask values are joined with + into the single other
                                    // field.
                                    bundle.putString("other", mAIData.getHat() + mAIData.getMask());
                                    navigateToWithBundle(BeautyReportActivity.class, bundle);
                                }
                            } else {
                                // Any rejected response drops back to status 1 and asks for a new
                                // photo.
                                status = 1;//退回状态一
                                runOnUiThread(() -> {
                                    takePhotoBtn.setText("选择图片/拍照");
                                    reTestBtn.setVisibility(View.INVISIBLE);
                                });
                                showToastSync("未识别到人脸信息，请重新上传");
                            }
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);//关闭加载动画
                            status = 1;//退回状态一
                            runOnUiThread(() -> {
                                takePhotoBtn.setText("选择图片/拍照");
                                reTestBtn.setVisibility(View.INVISIBLE);
                            });
                            showToastSync("网络异常，请重新上传");
                        }
                    }

                    @Override
                    public void onFailure(Call call, String errorMsg) {
                        // A failed signature request leaves status at 2, so pressing the button
                        // again retries with the same compressed file.
                        LoadDialogUtils.closeDialog(mDialog);//关闭加载动画
                        showToastSync("网络异常，请重试");
                    }
                });
    }

    /**
     * 通知媒体库扫描文件
     */
    private void galleryAddPic(Uri fileUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * 鲁班压缩
     */
    private void lubanCompress(String dataPath) {
        // Compressed output goes to the first external app-specific DCIM directory. An empty
        // source path aborts with a toast and leaves status unchanged.
        File dirs = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0];
        String compressPath = dirs.getAbsolutePath();
        if (StringUtil.isEmpty(dataPath) || StringUtil.isEmpty(compressPath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        Luban.with(mContext)
                .load(dataPath)
                .ignoreBy(100)
                .setTargetDir(compressPath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // This is the only place status becomes 2, so compressedFile is set before
                        // any report request can run.
                        status = 2;//选择了有效图片
                        reTestBtn.setVisibility(View.VISIBLE);
                        compressedFile = file;
                        // The label reflects the ad setting stored at this moment. showPicSelector
                        // reads the setting again when the button is pressed.
                        boolean isLoadAd = "1".equals(findByKey("reward_ad_show"));
                        takePhotoBtn.setText(isLoadAd ? "看视频获取颜值报告" : "查看颜值报告");
                        Picasso.get().load(compressedFile).transform(new SquareCornerTransform(0.145f)).into(ivPicShow);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "onError: 鲁班压缩出错" + e.toString());
                        status = 1;//退回状态一
                        takePhotoBtn.setText("选择图片/拍照");
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }

    /**
     * 加载并且展示广告
     */
    private void loadAndShowAd() {
        // Both flags reset for each ad, so state from an earlier video cannot trigger or block
        // this report.
        isVideoSkipped = false;
        isVideoFinished = false;
        //是否忽略完整播放广告
        if ("1".equals(findByKey("allow_skip_reward"))) {
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);//关闭加载动画
        mDialog = LoadDialogUtils.createLoadingDialog(mContext, "视频加载中...");
        // The slot code comes from initAppCfg, which stores either the server's code or a fixed
        // default.
        String adCode = findByKey("reward_ad_code");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode) // 广告位ID
                .setOrientation(TTAdConstant.VERTICAL) // 期望视频的播放方向
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次广告请求为预加载
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + message);
                // A failed ad load does not block the user; the report runs without the ad.
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The ad is shown from this activity as soon as the cached ad arrives.
                ttRewardVideoAd.showRewardVideoAd(DiscoveryBeautyActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                mttRewardVideoAd = ttRewardVideoAd;
                // This listener decides whether the report runs after the video.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        if (isVideoSkipped) return;//跳过视频时已在onSkippedVideo中处理
                        // A close after a finished or skippable video runs the report. Otherwise
                        // the dialog closes and the user is told to watch to the end, with status
                        // still 2, so another press loads a new ad.
                        if (isVideoFinished) {//看完视频
                            goReport(compressedFile);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);//关闭加载动画
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        isVideoFinished = true;
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error falls back to the report without requiring the video.
                        goReport(compressedFile);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        // Marks the skip first so onAdClose ignores this ad. The report still runs
                        // when skipping is allowed.
                        isVideoSkipped = true;
                        if (isVideoFinished) {//看完视频
                            goReport(compressedFile);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);//关闭加载动画
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化广告配置信息
     */
    private void initAppCfg() {
        // Runs on an IO thread, delivers results on the main thread, and is bound to the activity
        // lifecycle.
        RetrofitUtils.getApiService().initCfg("vivo", "2.1.5")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                    @Override
                    public void onSuccess(HttpResult<Map<String, String>> mapHttpResult) {
                        Map<String, String> data = mapHttpResult.getData();
                        // Each flag is stored as exactly 1 or 0, so later comparisons with 1 see
                        // only those two values. Only reward_ad_show equal to 1 creates the ad
                        // loader.
                        if (data.get("reward_ad_show") != null && "1".equals(data.get("reward_ad_show").toString())) {
                            insertVal("reward_ad_show", "1");
                            initAd();
                        } else {
                            insertVal("reward_ad_show", "0");
                        }
                        if (data.get("allow_skip_reward") != null && "1".equals(data.get("allow_skip_reward").toString())) {
                            insertVal("allow_skip_reward", "1");
                        } else {
                            insertVal("allow_skip_reward", "0");
                        }
                        if (data.get("show_reward_analysis") != null && "1".equals(data.get("show_reward_analysis").toString())) {
                            insertVal("show_reward_analysis", "1");
                        } else {
                            insertVal("show_reward_analysis", "0");
                        }
                        // A missing or empty ad code stores a fixed default, so findByKey still
                        // returns a value for AdSlot.
                        String ad_code = data.get("reward_ad_code");
                        if (!StringUtil.isEmpty(ad_code)) {
                            insertVal("reward_ad_code", ad_code);
                        } else {
                            insertVal("reward_ad_code", "REWARD_AD_CODE_PLACEHOLDER");
                        }
                        //是否上传OAID，未下发时默认0
                        String is_upload_oaid = data.get("is_upload_oaid");
                        if (!StringUtil.isEmpty(is_upload_oaid)) {
                            PrefUtils.save("is_upload_oaid", is_upload_oaid);
                        } else {
                            PrefUtils.save("is_upload_oaid", "0");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // On failure only reward_ad_show is reset, to 0. The other keys keep any
                        // earlier stored values, and no ad loader is created.
                        insertVal("reward_ad_show", "0");//失败 默认不走广告
                    }
                });
    }

    /**
     * 广告sdk初始化
     */
    private void initAd() {
        // Called only when the config enables rewarded ads. Until then mTTAdNative stays null and
        // loadAndShowAd throws, which showPicSelector catches before falling back to the report.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext); //创建广告加载对象
    }

}
