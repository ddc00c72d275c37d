/*
 * Takes a face photo from the gallery or the camera, compresses it with Luban, and once an age
 * range is chosen uploads it and asks a server for an age-changed image, then opens
 * DiscoveryAgeReportActivity with the result. The field status drives the single button. At 1 it
 * opens an ActionSheet to choose a source; after compression succeeds it becomes 2, and the next
 * press reads the age radio and goes on to goReport. When the config key "reward_ad_show" is "1",
 * a reward video plays first and its callbacks decide whether goReport runs. Request code 1 means
 * gallery and 2 means camera, both for permission requests and for activity results.
 */
package com.quarevo.shiyan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.quarevo.shiyan.api.ApiResponse;
import com.quarevo.shiyan.popup.PopupPermissionUtil;
import com.quarevo.shiyan.util.CropTransformation;
import com.quarevo.shiyan.util.FilePathNewUtil;
import com.quarevo.shiyan.util.ImageUtil;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.OkHttpUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.ToastUtils;
import com.quarevo.shiyan.util.UserUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DiscoveryAgeActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private final static String TAG = "DiscoveryAgeActivity";

    /**
     * 返回按钮
     */
    private Button returnBtn;
    /**
     * 控制按钮大小变化动画
     */
    private ScaleAnimation scaleAnimation = null;
    /**
     * 自定义按钮
     */
    private Button takePhotoBtn;

    /**
     * picUri : 存储相机保存位置的Uri
     * <p>
     * ivPicShow : 页面图片显示ImageView
     */
    private Uri picUri = null;
    private ImageView ivPicShow;
    /**
     * 单选组件
     */
    private RadioGroup ageRadioGroup;

    /**
     * Created only in initAd, which runs only when "reward_ad_show" is "1". loadAndShowAd is
     * reached under the same check, inside a try block whose catch falls back to goReport.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * The one loading dialog shown at a time. Each place that opens a new one closes the previous
     * one first.
     */
    private Dialog mDialog;
    //    进行了压缩的文件
    private File compressedFile;
    /**
     * status : 控制页面中图片获取和查看结果[图片选择、拍照]->[查看结果生成]->[页面跳转] 执行流程
     */
    private int status = 1;  // 1-选择图片
    /**
     * age : 页面传递年龄段参数值
     */
    private int age;
    //    视频是否看完
    private boolean isVideoFinished = false;
    //    视频是否点击了跳过
    private boolean isVideoSkipped = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_age;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_age_return);
        returnBtn.setOnClickListener(v->finish());
        ivPicShow = findViewById(R.id.ivPicShow);
        ageRadioGroup = findViewById(R.id.ageRadioGroup);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        // Starts the pulsing animation on the main button. onResume and onPause later restart and
        // cancel it through the stored scaleAnimation.
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(v -> {
            // A user who is not logged in goes to LoginActivity and is not shown the photo flow.
            if (!UserUtils.isLogin()) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            showPicSelector();
        });

        // The ad loader is created only when this flag is "1". showPicSelector and the button
        // label check the same key again later.
        String adShortId = findByKey("reward_ad_show");
        if ("1".equals(adShortId)) {
            initAd();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (scaleAnimation != null) {
            scaleAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    /**
     * 切换按钮缩放动画
     *
     * @param v
     */
    public void startScaleInAnim(View v) {
        // Scales from 1.0 to 1.1 on both axes around the view's centre over 1000 ms. With REVERSE
        // and INFINITE repeats, the button grows 10% in one second, shrinks back the next second,
        // and keeps doing so.
        scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        //用于设置是应用在View动画的开始状态还是应用在View动画的介绍状态，当其值为ture时，表示应用View动画的结束状态，false
        scaleAnimation.setFillAfter(true);
        //表示动画重复播放的方式，当其值为Animation.RESTART时，表示动画重头开始进行重复，当其值为Animation.REVERSE时，表示会从动画的结束状态开始进行重播。
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        //表示动画进行重播的次数，当值为Animation.INFINITE时，表示会一直循环播放动画。
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        scaleAnimation.start();
        v.startAnimation(scaleAnimation);
    }

    @Override
    public void onClick(int which) {
        // 100 leads to the storage-permission check and then the gallery. 200 leads to the
        // camera-permission check and then the camera. Any other value is ignored.
        switch (which) {
            case 100:
                applyStorageDynamicPermission();
                break;
            case 200:
                applyCameraDynamicPermission();
                break;
        }
    }

    /**
     * 选择照片
     */
    private void choosePic() {
        // Request code 1 makes onActivityResult read the chosen image's Uri from the returned
        // intent.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * 拍照
     */
    private void takePic() {
        // The camera writes the full image to the Uri given in EXTRA_OUTPUT, so picUri is stored
        // first and onActivityResult reads the file from it rather than from the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = ImageUtil.createImgFile(this, "age");
        try {
            picUri = ImageUtil.getUriFromFile(this, photoFile);
            // Grants read access to the Uri passed to the camera app.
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
        // Brings back the camera's output Uri, so a result that arrives after the activity is
        // recreated still finds the photo.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        String picPath = null;
        // A cancelled pick or capture does nothing, and the previous image and status are kept.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    /**
                     * 在选择图库后，获取到图片的Uri，从而获取文件真实路径，并且预览图片
                     */
                    picUri = data.getData();
                    ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    picPath = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                    lubanCompress(picPath);
                    break;
                case 2:
                    // Camera result: the path comes from the Uri set in takePic, because the
                    // captured image was written there.
                    picPath = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                    lubanCompress(picPath);
                    break;
                default:
                    Log.d("onActivityResultOther", "other invoke");
                    break;
            }
        }
    }

    /**
     * 动态获取权限
     */
    private void applyStorageDynamicPermission() {
        // Below API 33 both storage permissions must be granted before the gallery opens. From 33
        // on, only READ_MEDIA_IMAGES is checked. If a permission is missing, the tip popup is
        // shown next to the system request, and onRequestPermissionsResult hides it again.
        int permissionRead;
        int permissionWrite;
        //API级别32以下，通过"android.permission.READ_EXTERNAL_STORAGE"和"android.permission.WRITE_EXTERNAL_STORAGE"来管理文件
        //API级别33以上，使用"android.permission.READ_MEDIA_IMAGES"代替"android.permission.READ_EXTERNAL_STORAGE"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionRead = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            permissionWrite = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permissionRead != PackageManager.PERMISSION_GRANTED || permissionWrite != PackageManager.PERMISSION_GRANTED) {
                //弹出对话框智能否获取权限
                PopupPermissionUtil.showPermissionsTip(DiscoveryAgeActivity.this,true);
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            } else {
                choosePic();
            }
        } else {
            permissionRead = ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES");
            if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                //弹出对话框智能否获取权限
                PopupPermissionUtil.showPermissionsTip(DiscoveryAgeActivity.this,true);
                requestPermissions(new String[]{"android.permission.READ_MEDIA_IMAGES"}, 1);
            } else {
                choosePic();
            }
        }
    }

    /**
     * Both version branches run the same CAMERA check. If it is already granted, takePic runs at
     * once. Otherwise request code 2 is used, and onRequestPermissionsResult calls takePic if the
     * user grants it.
     */
    private void applyCameraDynamicPermission() {
        int permissionCamera;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionCamera = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                //弹出对话框智能否获取权限
                PopupPermissionUtil.showPermissionsTip(DiscoveryAgeActivity.this,true);
                requestPermissions(new String[]{"android.permission.CAMERA"}, 2);
            }
        } else {
            permissionCamera = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(DiscoveryAgeActivity.this,true);
                requestPermissions(new String[]{"android.permission.CAMERA"}, 2);
            }
        }

        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }

    }

    private void showPicSelector() {
        // Status 1 means no compressed image yet, so the source chooser opens. Any other status
        // means an image is ready to send.
        if (status == 1) {
            ActionSheet.showSheet(this, this, null);
        } else {
            int ageRadioButtonId = ageRadioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is checked. findViewById(-1) then
            // gives null, and the user is asked to pick an age range.
            RadioButton ageRadioBtn = findViewById(ageRadioButtonId);

            if (null == ageRadioBtn) {
                LoadDialogUtils.closeDialog(mDialog);
                showToast("请选择穿越年龄段");
                return;
            }
            // Keeps the text before the first "岁" and parses it as the age. For example, a label
            // "20岁" gives "20", which becomes 20.
            age = Integer.valueOf(ageRadioBtn.getText().toString().split("岁")[0]);
            String adShortId = findByKey("reward_ad_show");
            if ("1".equals(adShortId)) {
                // Only exceptions thrown while setting up the ad land here, and then the report
                // runs without an ad. Ad errors reported later through callbacks are handled in
                // loadAndShowAd.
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
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean flag = true;
        for (int i = 0; i < permissions.length; i++) {
            // Each denied permission opens the app's settings page, and any denial skips the
            // follow-up action. Every permission other than CAMERA is labelled as album access.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String permissionName = "android.permission.CAMERA".equals(permissions[i]) ? "相机" : "相册";
                showToast("请授予访问 " + permissionName + " 权限");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                flag = false;
            }
        }
        //隐藏 获取权限对话框
        PopupPermissionUtil.showPermissionsTip(DiscoveryAgeActivity.this,false);
        if (flag) {
            // Code 1 came from the storage request, so the gallery opens. Code 2 came from the
            // camera request, so the camera opens.
            if (requestCode == 1) {
                choosePic();
            } else if (requestCode == 2) {
                takePic();
            }
        }
    }

    /**
     * Runs three network steps in order: it GETs upload signature data, uploads the file with that
     * data, and then POSTs the uploaded image's URL and the age to the face-change endpoint. The
     * upload and the face request are synchronous calls made inside the first call's success
     * callback, so each step waits for the one before it.
     */
    public void goReport(File compressedFile) {
        // Closes any earlier dialog, such as the video-loading one, before the "AI识别中..." dialog
        // replaces it.
        if (!isDestroyed()) {
            LoadDialogUtils.closeDialog(mDialog);
        }
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI识别中...");
        OkHttpUtils.builder()
                .url("https://api.service.example/gcapi/file/signature")
                .addParam("platform", "android")
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String resData) {
                        File file = compressedFile;
                        // The "data" object of the signature response is passed as the form fields
                        // of the upload, and its "dir" value later builds the file's public URL.
                        ApiResponse apiResponse = new Gson().fromJson(resData, ApiResponse.class);
                        JsonObject dataJson = apiResponse.getData();
                        // A random UUID with its dashes removed gives 32 hex characters, so names
                        // look like "age_" + 32 hex chars + ".jpg" and do not collide between
                        // uploads.
                        String fileName = "age_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                        //文件上传
                        int flag = OkHttpUtils.builder()
                                .url("https://gc-assets.service.example")
                                .postFile(fileName, file, dataJson).syncFile();
                        Log.d("uploadStatus", flag + "");
                        // syncFile returns the HTTP status of the upload, and only 200 counts as
                        // success.
                        if (200 == flag) {
                            // The public URL is the assets host, then "dir" exactly as returned,
                            // then the file name. It is sent both to the face-change request and
                            // to the report screen as "originUrl".
                            String uploadUrl = "https://gc-assets.service.example/" + dataJson.get("dir").getAsString() + fileName;
                            Map<String, Object> postDataObj = new HashMap<>();
                            postDataObj.put("age", age);
                            postDataObj.put("url", uploadUrl);
                            // Asks the face-change endpoint to reply with an image URL, which is
                            // read back as "resultUrl".
                            postDataObj.put("rspImgType", "url");
                            String rspJson = OkHttpUtils.builder()
                                    .url("https://api.service.example/gcapi/ai/face/change")
                                    .post(new Gson().toJson(postDataObj))
                                    .sync();
                            ApiResponse rsp = new Gson().fromJson(rspJson, ApiResponse.class);
                            LoadDialogUtils.closeDialog(mDialog);
                            // Success needs code 1 and a non-null data object. Any other reply is
                            // treated as no face found.
                            if (rsp.getCode() == 1 && rsp.getData() != null) {
                                String resultUrl = rsp.getData().get("resultUrl").getAsString();
                                Bundle bundle = new Bundle();
                                bundle.putString("resultUrl", resultUrl);
                                // The int age is widened to long, so the report screen must read
                                // it with getLong.
                                bundle.putLong("age", age);
                                bundle.putString("originUrl", uploadUrl);
                                navigateToWithBundle(DiscoveryAgeReportActivity.class, bundle);
                            } else {
                                //条件初始化，返回新的录入信息
                                status = 1;
                                runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                                showToastSync("未识别到人脸信息，请重新上传");
                            }
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            // A failed upload also resets to status 1, so a new image is required.
                            status = 1;
                            runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                            showToastSync("网络异常，请重新上传");
                        }
                    }

                    @Override
                    public void onFailure(Call call, String error) {
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络异常，请重试");
                    }
                });
    }

    /**
     * 更新图库
     */
    private void galleryAddPic(Uri fileUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * 图片文件 压缩路径
     */
    private void lubanCompress(String picPath) {
        // Compressed output goes to the first app-specific external DCIM directory. An empty
        // source path or directory stops here with a toast, and status stays unchanged.
        String luBanPathDir = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0].getAbsolutePath();
        if (StringUtil.isEmpty(picPath) || StringUtil.isEmpty(luBanPathDir)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        Luban.with(mContext)
                .load(picPath)
                .ignoreBy(100)
                .setTargetDir(luBanPathDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Only a successful compression moves the flow to status 2 and stores the
                        // file that goReport uploads.
                        status = 2;
                        compressedFile = file;
                        // The label says a video must be watched first only when the reward-ad
                        // flag is "1", which matches the check in showPicSelector.
                        takePhotoBtn.setText("1".equals(findByKey("reward_ad_show"))?"看视频查看穿越结果":"查看穿越结果");
                        Picasso.get()
                                .load(compressedFile)
                                .transform(new CropTransformation(1, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.CENTER))
                                .into(ivPicShow);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("TAG", "onError: 鲁班压缩出错");
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }

    /**
     * 激励视频初始化
     */
    private void initAd() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    /**
     * 激励视频加载
     */
    private void loadAndShowAd() {
        // Both flags are reset on each attempt so results from an earlier video do not carry over.
        // When "allow_skip_reward" is "1", the video counts as finished from the start, so
        // skipping or closing early still leads to the report.
        isVideoSkipped = false;
        isVideoFinished = false;
        if ("1".equals(findByKey("allow_skip_reward"))) {
//            当设置允许跳过时，默认视频已看完
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "视频加载中...");
        String rwShortId = findByKey("reward_ad_code");
        // The slot uses the ad code read from the "reward_ad_code" config key, in portrait
        // orientation with preload loading.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rwShortId)
                .setOrientation(TTAdConstant.VERTICAL) // 竖屏
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "Callback --> " + "onError: " + code + ", " + message);
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "Callback --> " + "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.d(TAG, "Callback --> " + "onRewardVideoCached");
                ad.showRewardVideoAd(DiscoveryAgeActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Keeps the ad and attaches the listener whose close, complete and skip callbacks
                // decide whether goReport runs.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        // A skip is already handled in onSkippedVideo, and this return stops a
                        // second goReport when the ad closes after it.
                        if (isVideoSkipped) {
                            return;
                        }

                        // Closing after a full view, or with skipping allowed, starts the report.
                        // Otherwise the dialog closes, a toast asks for the full video, and status
                        // stays at 2 so the user can try again.
                        if (isVideoFinished) {
                            //执行进行报告生成

                            goReport(compressedFile);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Marks the video as fully watched, which lets a later close or skip go on
                        // to the report.
                        isVideoFinished = true;
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error does not block the user, and the report runs as if the
                        // video had been watched.
                        goReport(compressedFile);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onRewardArrived(boolean isVerify, int rewardType, Bundle extraInfo) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        // The flag is set before the check, so the later onAdClose returns at once
                        // instead of running goReport a second time.
                        isVideoSkipped = true;
                        if (isVideoFinished) {
                            //执行进行报告生成
                            goReport(compressedFile);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }
                });
            }
        });
    }
}
