/*
 * Lets a logged-in user pick a gallery photo or take one with the camera, compresses it, uploads
 * it and asks a server for a styled portrait, then opens the result screen with both image URLs.
 * The take-photo button does two jobs chosen by the status field: with status 1 it opens a sheet
 * offering gallery or camera, and once a compression succeeds (status 2) the same button reads the
 * checked style and starts generation. Both picture paths pass a runtime permission check, then
 * onActivityResult resolves a file path and hands it to lubanCompress. When the "reward_ad_show"
 * setting is "1", a reward video is loaded first and goReport runs from its callbacks; otherwise
 * goReport runs at once. goReport fetches an upload signature, uploads compressedFile, and posts
 * its URL with portraitType.
 */
package com.quarevo.shiyan.activity;

import android.Manifest;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.quarevo.shiyan.api.ApiResponse;
import com.quarevo.shiyan.popup.PopupPermissionUtil;
import com.quarevo.shiyan.util.FilePathNewUtil;
import com.quarevo.shiyan.util.ImageUtil;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.OkHttpUtils;
import com.quarevo.shiyan.util.SquareCornerTransform;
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

/**
 * Implements ActionSheet.OnActionSheetSelected so the sheet opened in showPicSelector reports the
 * chosen item back through onClick(int).
 */
public class DiscoveryPortraitActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    /**
     * Used as the log tag only by the reward-ad callbacks.
     */
    private static final String TAG = "DiscoveryStarActivity";
    //返回
    private Button returnBtn;
    // 图片展示
    private ImageView ivPicShow;
    //拍照
    private Button takePhotoBtn;
    //动画
    private ScaleAnimation scaleAnimation = null;

    // 头像uri
    private Uri picUri = null;

    /**
     * Output of the last successful compression; goReport uploads this file whether it is called
     * directly or from an ad callback.
     */
    private File compressedFile;

    /**
     * Its checked button's label picks portraitType when generation starts.
     */
    private RadioGroup portraitRadioGroup;

    /**
     * 1 means no compressed image is ready yet, and 2 means compressedFile holds one. It is set to 2
     * only in the compression success callback and reset to 1 when upload or generation does not
     * succeed.
     */
    private int  status = 1;

    /**
     * Server style key set in showPicSelector from the checked label and sent as "type" in the
     * generation request.
     */
    private String portraitType;

    /**
     * The single loading dialog; goReport and loadAndShowAd close the previous one before creating
     * a new one, so only one is held at a time.
     */
    private Dialog mDialog;


    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_portrait;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_portrait_return);
        returnBtn.setOnClickListener(v -> finish());
        ivPicShow = findViewById(R.id.ivPicShow);
        portraitRadioGroup = findViewById(R.id.portraitRadioGroup);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        // Starts the endless pulse on the button; onResume restarts it and onPause cancels it
        // through the scaleAnimation field.
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(v -> {
            // Without a login the tap goes to LoginActivity instead of the picture sheet.
            if(!UserUtils.isLogin()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }else {
                showPicSelector();
            }
        });
        // 开启激励视频时初始化广告
        if("1".equals(findByKey("reward_ad_show"))) {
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

    @Override
    public void onClick(int i) {
        // 100 leads to the gallery path and 200 to the camera path; any other value is ignored.
        switch (i) {
            case 100:
                applyStorageDynamicPermission();
                break;
            case 200:
                applyCameraDynamicPermission();
                break;
        }
    }

    // 从相册选取照片
    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 selects the gallery branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    // 调用相机拍照
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is made before the camera opens, and its URI is kept in picUri because
        // the code 2 result branch reads the photo from picUri rather than from the returned
        // Intent.
        File file = ImageUtil.createImgFile(this, "portrait");
        try {
            picUri = ImageUtil.getUriFromFile(this, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, 2);

        } catch (Exception e) {
            // A failure while building the URI or starting the camera only logs and shows a toast;
            // no result will arrive.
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
        // Restores the camera output URI saved in onSaveInstanceState so the code 2 branch can
        // still find the photo.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    //通过onActivityResult的方法获取图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag",requestCode+" "+resultCode);
        // Cancelled results are ignored, leaving status and compressedFile unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The picked content URI replaces picUri.
                picUri = data.getData();
                //选择图片后更改图片显示效果
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Luban loads by path, so the content URI is turned into a file path;
                // lubanCompress checks that path with StringUtil.isEmpty before compressing.
                String path = FilePathNewUtil.getFileAbsolutePath(mContext,picUri);
                lubanCompress(path);

            } else if (requestCode == 2) {
                // This reads the picUri set in takePic, kept across a recreation while the
                // camera was open.
                String path = FilePathNewUtil.getFileAbsolutePath(mContext,picUri);
                lubanCompress(path);
            }else {
                Log.d("onActivityResultOther","other invoke");
            }
        }
    }

    /**
     * 动态请求读取相册权限
     */
    private void applyStorageDynamicPermission() {
        int readPermission;
        int writePermission;
        // Below Android 13 (TIRAMISU) gallery access needs both read and write storage
        // permissions; from 13 on only READ_MEDIA_IMAGES is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 检查该权限是否已经获取
            readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 如果没有授予该权限，就去提示用户请求
            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                // The tip popup shows alongside the system dialog and is hidden again in
                // onRequestPermissionsResult.
                PopupPermissionUtil.showPermissionsTip(DiscoveryPortraitActivity.this, true);
                // Request code 1 makes onRequestPermissionsResult call choosePic once everything
                // is granted.
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                choosePic();
            }
        } else {
            readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            // 如果没有授予该权限，就去提示用户请求
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(DiscoveryPortraitActivity.this, true);
                requestPermissions(
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        1);
            } else {
                choosePic();
            }
        }
    }

    /**
     * 动态请求相机权限
     */
    private void applyCameraDynamicPermission() {
        int cameraPermission;
        // Both branches check CAMERA in the same way; request code 2 routes a later grant to
        // takePic.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 检查该权限是否已经获取
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // 如果没有授予该权限，就去提示用户请求
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(DiscoveryPortraitActivity.this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // 如果没有授予该权限，就去提示用户请求
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(DiscoveryPortraitActivity.this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }


        // The camera opens here only if permission was already held; otherwise takePic runs from
        // onRequestPermissionsResult after a grant.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }

    private void showPicSelector() {
        // Status 1 means no compressed picture yet, so the tap offers gallery or camera.
        if(status == 1) {
            ActionSheet.showSheet(this, this, null);
        }else {
            // With status 2 the tap starts generation; getCheckedRadioButtonId gives -1 when
            // nothing is checked, so findViewById returns null and the user is asked to pick a
            // style.
            RadioButton radioButton=findViewById(portraitRadioGroup.getCheckedRadioButtonId());
            if(radioButton == null) {
                LoadDialogUtils.closeDialog(mDialog);
                showToast("请选择生成类型");
                return;
            }
            String type = radioButton.getText().toString();
            // Maps the visible label to the server key, e.g. "3D" becomes "3d"; any label not
            // listed falls back to "artstyle".
            if("日漫".equals(type)) {
                portraitType = "anime";
            }else if("3D".equals(type)) {
                portraitType = "3d";
            }else if("手绘".equals(type)) {
                portraitType = "handdrawn";
            }else if("铅笔".equals(type)) {
                portraitType = "sketch";
            }else if("素描".equals(type)) {
                portraitType = "sumiao";
            }else {
                portraitType = "artstyle";
            }
            // With reward ads on, generation waits for the ad callbacks; an exception thrown while
            // starting the load skips the ad and generates directly.
            if("1".equals(findByKey("reward_ad_show"))){
                try {
                    loadAndShowAd();
                }catch (Exception e) {
                    goReport(compressedFile);
                    Log.e("AdShowErr",e.toString());
                }
            }else {
                goReport(compressedFile);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and is cleared by any denied entry, so an empty result array still proceeds
        // to choosePic or takePic.
        boolean isAllGranted = true;
        //判断是否所有的权限都已经授予了
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            // Each denied entry shows a toast and opens the app settings page. Any permission other
            // than CAMERA is labelled as album access.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String per = "android.permission.CAMERA".equals(permissions[i]) ? "相机" : "相册";
                showToast("请授予访问 " + per +" 权限");
                //如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's name opens this app's own settings page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                isAllGranted = false;
            }
        }
        // Hides the tip popup shown before the request, whatever the outcome.
        PopupPermissionUtil.showPermissionsTip(DiscoveryPortraitActivity.this, false);
        if (isAllGranted) {
            // The request code says which request this was: 1 is the storage or media request, 2
            // the camera request.
            if (requestCode == 1) {
                choosePic();
            } else if (requestCode == 2) {
                takePic();
            }
        }
    }


    /**
     * 上传图片并生成头像
     */
    private void goReport(File file) {
        // Replaces any dialog still open, such as the ad loading dialog, with the recognition
        // dialog.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog =  LoadDialogUtils.createLoadingDialog(DiscoveryPortraitActivity.this, "AI识别中...");
        // The signature request is asynchronous; the upload and the generation request then run as
        // blocking calls chained inside its success callback, and the UI changes there go through
        // runOnUiThread or showToastSync.
        OkHttpUtils.builder()
                .url("https://api.portrait-app.example/gcapi/file/signature")
                .addParam("platform", "android")
                .get().async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String res) {
                        // The signature data is passed whole as the upload form fields and must
                        // carry "dir", which is used below to build the file URL.
                        JsonObject imageSignRes = new Gson().fromJson(res, ApiResponse.class).getData();
                        //生成文件标识
                        String jpgName = "portrait_" + UUID.randomUUID().toString().replace("-","") + ".jpg";
                        int uploadStatus = OkHttpUtils.builder()
                                .url("https://assets.portrait-app.example")
                                .postFile(jpgName, file, imageSignRes)
                                .syncFile();
                        Log.d("uploadStatus", ""+uploadStatus);
                        // Only a return value of 200 counts as an uploaded file.
                        if (uploadStatus == 200) {
                            // No slash is inserted between dir and jpgName, so a dir of "img/"
                            // yields host/img/portrait_….jpg.
                            String url = "https://assets.portrait-app.example/" + imageSignRes.get("dir").getAsString() + jpgName;
                            Map<String, String> params = new HashMap<>();
                            params.put("ossUrl", url);
                            params.put("type",portraitType);
                            String ansRes = OkHttpUtils.builder()
                                    .url("https://api.portrait-app.example/gcapi/ai/human/style/generate/v2")
                                    .post(new Gson().toJson(params))
                                    .sync();
                            ApiResponse genFigRes = new Gson().fromJson(ansRes, ApiResponse.class);
                            LoadDialogUtils.closeDialog(mDialog);
                            // Success needs code 1 and non-null data holding "imageUrl"; the
                            // result screen gets both the styled URL and the uploaded original's
                            // URL.
                            if (genFigRes.getCode() == 1 && genFigRes.getData() != null) {
                                String resultUrl = genFigRes.getData().get("imageUrl").getAsString();
                                Bundle bundle = new Bundle();
                                bundle.putString("resultUrl", resultUrl);
                                bundle.putString("originUrl", url);
                                navigateToWithBundle(DiscoveryPortraitReportActivity.class, bundle);
                            }else {
                                // Any other answer resets status to 1, so the next tap reopens the
                                // picture sheet and a new photo must be compressed.
                                status = 1;
                                runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                                showToastSync("未识别到人脸信息");
                            }
                        }else {
                            LoadDialogUtils.closeDialog(mDialog);
                            status = 1;
                            runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                            showToastSync("网络异常");
                        }
                    }
                    @Override
                    public void onFailure(Call call, String errMsg) {
                        // A failed signature request only closes the dialog and leaves status at
                        // 2, so the next tap retries generation with the same compressed file.
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络异常，请重试");
                    }
                });
    }

    /**
     * 鲁班压图
     * @param path String
     */
    private void lubanCompress(String path) {
        // 压缩后的图片保存在DCIM目录中
        File[] externalFiles = ContextCompat.getExternalFilesDirs(mContext,
                Environment.DIRECTORY_DCIM);
        // The first entry of the external DCIM directories is on primary storage; compressed
        // output is written there.
        String targetPath = externalFiles[0].getAbsolutePath();
        if (StringUtil.isEmpty(path) || StringUtil.isEmpty(targetPath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }

        // 小于100KB的图片不压缩
        Luban.with(mContext).load(path)
                .ignoreBy(100)
                .setTargetDir(targetPath)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的文件
                        status = 2;
                        // Only this callback sets status to 2, turning the button into the
                        // generate action; its text says whether a video will play first.
                        compressedFile = file;
                        String buttonText = "1".equals(findByKey("reward_ad_show")) ?"看视频获取头像" : "获取头像";
                        takePhotoBtn.setText(buttonText);
                        // The preview shows the compressed file, not the original picture.
                        Picasso.get().load(compressedFile).transform(new SquareCornerTransform(0.11f)).into(ivPicShow);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // 当压缩过程出现问题时调用
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }

    /**
     * 视频广告相关
     */

    private TTAdNative mTTAdNative;
    /**
     * Holds the loaded ad; its interaction listener decides when goReport runs.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * True once the video completes, or from the start when "allow_skip_reward" is "1"; closing or
     * skipping calls goReport only when it is true.
     */
    private boolean isVideoFinished = false;
    /**
     * Set on skip so that a later onAdClose returns early instead of handling the same ad a second
     * time.
     */
    private boolean isVideoSkipped = false;
    /**
     * 初始化广告
     */
    private void initAd() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    private void loadAndShowAd() {
        // Both flags are reset for each ad, so state from an earlier video cannot trigger
        // generation.
        isVideoSkipped = false;
        isVideoFinished = false;
        if("1".equals(findByKey("allow_skip_reward"))) {
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "视频加载中...");
        // The ad unit id comes from the same settings lookup as the other ad switches.
        String adId = findByKey("reward_ad_code");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)                    //广告位id
                .setOrientation(TTAdConstant.VERTICAL) //设置期望视频播放的方向：TTAdConstant.HORIZONTAL表示横版视频； TTAdConstant.VERTICAL表示竖版视频。
                .setAdLoadType(TTAdLoadType.PRELOAD)  //可选配，表示广告加载方式： PRELOAD：预加载。用户需要时，广告的加载、请求都已经完成，可立即展示，适用于要求速度快的场景。
                .build();
        //load ad
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + message);
                // A load error skips the ad and generates directly.
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(final TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The ad is shown as soon as its video is cached; the no-argument overload above
                // only logs.
                ad.showRewardVideoAd(DiscoveryPortraitActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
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
                        // 如果上一步已经跳过了，这一步就不执行了
                        if (isVideoSkipped) return;
                        // A full watch, or skipping being allowed, leads to generation; otherwise
                        // the dialog closes and status stays 2, so another tap plays a new ad.
                        if (isVideoFinished) {
                            // 跳转到报告界面
                            goReport(compressedFile);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        isVideoFinished = true;
                    }

                    // A video error does not block the user; generation proceeds as if the video
                    // had been watched.
                    @Override
                    public void onVideoError() {
                        // 视频出错，直接上报
                        goReport(compressedFile);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Mirrors onAdClose and also marks the skip, so the close event after it
                        // does nothing.
                        isVideoSkipped = true;
                        if (isVideoFinished) {
                            // 跳转到报告界面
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

    public void startScaleInAnim(View view) {
        // Scales from 1.0 to 1.1 about the view's centre over 1000 ms, reversing without end, so
        // the button pulses.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f,
                1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);//设置动画结束后保持动画最后的状态
        scaleAnimation.setRepeatMode(Animation.REVERSE); // 重复模式
        scaleAnimation.setRepeatCount(Animation.INFINITE); // 重复次数
        scaleAnimation.start();
        view.startAnimation(scaleAnimation);
    }
}
