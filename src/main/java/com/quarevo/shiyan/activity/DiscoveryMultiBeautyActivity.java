/*
 * Lets the user pick or shoot one photo, compresses it, shows a rounded preview cropped to a 1.55
 * width-to-height ratio, and then fetches a multi-face comparison report for it. The main button
 * drives a two-state flow held in status: in state 1 it opens an action sheet whose choice runs a
 * permission check and then the gallery or camera, and the result is compressed by Luban, whose
 * success moves to state 2. In state 2 a tap either plays a reward video first, when the
 * reward_ad_show setting is "1", or goes straight to goReport. goReport gets an upload signature,
 * uploads the compressed file, asks the recognition service about the uploaded picture and opens
 * the report screen with the image, its crop size and the result as JSON. A failed upload or
 * recognition returns the screen to state 1.
 */
package com.quarevo.shiyan.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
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
import com.quarevo.shiyan.util.RoundedCornersTransformation;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 多美美比拼
 */
public class DiscoveryMultiBeautyActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private static final String TAG = "MultiBeautyActivity";

    private Button returnBtn;

    /**
     * Created only in initView when reward_ad_show is "1"; loadAndShowAd uses it to request the
     * reward video.
     */
    private TTAdNative mTTAdNative;

    private Button reTestBtn;
    private Button takePhotoBtn;
    private ImageView ivPicShow;
    /**
     * Held so onPause can cancel the pulse started by startScaleInAnim.
     */
    private ScaleAnimation scaleAnimation = null;
    /**
     * For a gallery pick this is the returned content Uri; for the camera it is set in takePic
     * before launch, and onActivityResult reads it back for request 2.
     */
    private Uri picUri = null;

    /**
     * 1 means no compressed image is ready, so a tap opens the picture sheet. 2 means compressedFile is
     * set, so a tap goes to the ad or straight to the report.
     */
    private int status=1;
    /**
     * Crop size of the preview, 620 by 400 being a 1.55 ratio, until a compressed image replaces
     * both in lubanCompress; goReport passes these to the report screen.
     */
    private int picWidth = 620;
    private int picHeight = 400;
    private File compressedFile;

    /**
     * One loading dialog shared by goReport and loadAndShowAd; each closes the previous one before
     * creating its own.
     */
    private Dialog mDialog;

    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Reset on each ad load; together they decide in the ad callbacks whether the report is
     * unlocked.
     */
    private boolean isVideoFinished = false;
    private boolean isVideoSkipped = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_multibeauty;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_multi_beauty_return);
        returnBtn.setOnClickListener((view)->finish());

        //重新比拼
        reTestBtn = findViewById(R.id.reTestBtn);
        reTestBtn.setVisibility(View.GONE);
        reTestBtn.setOnClickListener((view)->{
            // Going back to state 1 makes the sheet open again, and the next compressed image
            // replaces compressedFile.
            status=1;
            takePhotoBtn.setText("开 始 比 拼");
            reTestBtn.setVisibility(View.GONE);
            showPicSelector();
        });

        //图片展示区域
        ivPicShow = findViewById(R.id.ivPicShow);

        //比拼按钮
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        // Starts the endless pulse on the main button as soon as the views are set up.
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener((view)->showPicSelector());

        // The ad client is created only when the stored reward_ad_show value is exactly "1"; the
        // same check in showPicSelector decides whether loadAndShowAd is reached.
        String rewardAdShow = findByKey("reward_ad_show");
        if("1".equals(rewardAdShow)){
            initAd();
        }

    }


    @Override
    public void onClick(int whichButton) {
        // 100 is the action sheet choice that leads to the gallery path and 200 the one for the
        // camera path, each behind its permission check.
        if (whichButton == 100){
            applyStorageDynamicPermission();
        }else if (whichButton==200){
            applyCameraDynamicPermission();
        }
    }
    //选择图片
    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is matched in onActivityResult, which reads the picked image from the
        // returned Intent.
        startActivityForResult(intent, 1);
    }

    //拍照
    private void takePic(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image into this file through picUri, so for request 2
        // onActivityResult reads picUri rather than the returned Intent.
        File file = ImageUtil.createImgFile(this,"multi_beauty");
        try {
            picUri = ImageUtil.getUriFromFile(this,file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // If building the Uri or starting the camera throws, the catch shows a toast and
            // status stays as it was.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.i("TakePicInvokeErr",e.toString());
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
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        Log.d("onActivityResultTag",requestCode+" "+resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1){  //选择图片
                // Setting FIT_CENTER here affects only the gallery path; the camera path leaves
                // the scale type unchanged.
                picUri = data.getData();
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The content Uri is turned into a file path because Luban loads from a path; an
                // empty path is rejected inside lubanCompress with a toast.
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext,picUri));
            }else if (requestCode == 2) { //拍照
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext,picUri));
            }else {
                Log.d("onActivityResultOther","other invoke");
            }
        }
    }

    //动态申请相册权限
    private void applyStorageDynamicPermission() {
        // Both start as GRANTED so a value that a branch does not check cannot block the final
        // test.
        int storagePermission  = PackageManager.PERMISSION_GRANTED;
        int writePermission = PackageManager.PERMISSION_GRANTED;
        // From Android 13, READ_MEDIA_IMAGES replaces the two storage permissions. writePermission
        // then stays GRANTED, so only storagePermission decides below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 查阅是否已经有相册权限
            storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // When missing, a tip popup is shown and the request is made; the gallery then opens
            // from onRequestPermissionsResult, not here, because the final test below fails.
            if (storagePermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this,true);
                // 暂不具备相册权限：申请
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this,true);
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            }
        }

        // Reached with both values granted only when nothing had to be requested, so choosePic is
        // not called both here and from the permission callback.
        if (storagePermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED){
            choosePic();
        }
    }

    //动态申请拍照权限
    private void applyCameraDynamicPermission(){
        int cameraPermission  = PackageManager.PERMISSION_GRANTED;
        // Both SDK branches check and request CAMERA the same way, with request code 2, which
        // onRequestPermissionsResult maps to takePic.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            // 查阅是否已经有相机权限
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this,true);
                // 暂不具备拍照权限：申请
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }else {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this,true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }

        // Opens the camera at once only when the permission was already held.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }

    private void showPicSelector(){
        // State 1 asks for a picture; state 2, set after a successful compression, sends
        // compressedFile on for the report.
        if (status==1){
            ActionSheet.showSheet(this,this,null);
        }else {
            // 判断是否需要展示广告
            String rewardAdShow = findByKey("reward_ad_show");
            if("1".equals(rewardAdShow)){
                // If starting the ad load throws, the report is fetched anyway so an ad failure
                // does not block the result.
                try{
                    loadAndShowAd();
                }catch (Exception e){
                    goReport(compressedFile);
                    Log.e("AdShowErr",e.toString());
                }
            }else {
                goReport(compressedFile);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // flag ends false if any permission in the result was denied; the settings page has then
        // been opened and the original action is not resumed.
        boolean flag = true;
        // Each denied entry shows its own toast and opens the app's settings page, so two denials
        // in one result, such as the two storage permissions, open it twice.
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                // 获取权限被拒绝：提醒去设置中开启权限
                showToast("请授予访问 "+ (Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" :"相册")+" 权限");
                // 前往系统设置页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                flag = false;
            }
        }
        // Hides the tip popup shown before the request, whatever the outcome.
        PopupPermissionUtil.showPermissionsTip(this,false);
        // 全部授予后继续原操作
        if (flag){
            // Request codes match those used by the two apply methods: 1 for the gallery, 2 for
            // the camera.
            switch (requestCode) {
                case 1:
                    choosePic();
                    break;
                case 2:
                    takePic();
                    break;
                default:
            }
        }

    }

    public void goReport(File file){

        // Replaces any loading dialog still open, for example the one from loadAndShowAd, with the
        // recognition one.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this,"AI识别中...");
        // Step one asks for an upload signature; its data object supplies the form fields for the
        // upload and the dir prefix of the stored file.
        OkHttpUtils.builder()
                .url("https://api.backend.example/gcapi/file/signature")
                .addParam("platform","android")
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String data) {
                        ApiResponse apiResponse = new Gson().fromJson(data, ApiResponse.class);
                        JsonObject dataJo = apiResponse.getData();
                        //文件名
                        String newName = "multi_beauty_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                        // Upload and recognition run synchronously inside this callback, one after
                        // the other; only HTTP 200 from the upload leads on to recognition.
                        int uploadStatus = OkHttpUtils.builder().url("https://assets.backend.example").postFile(newName, file, dataJo).syncFile();
                        Log.d("uploadStatus",uploadStatus+"");
                        if (uploadStatus==200){
                            // The public address is the storage host, a slash, the dir from the
                            // signature and the new name; no slash is added between dir and
                            // newName.
                            String picUrl = "https://assets.backend.example/"+dataJo.get("dir").getAsString()+newName;
                            String multiInfo = OkHttpUtils.builder()
                                    .url("https://api.backend.example/gcapi/ai/multi/face/recognition").addParam("picUrl", picUrl)
                                    .get()
                                    .sync();
                            ApiResponse multiInfoRes = new Gson().fromJson(multiInfo, ApiResponse.class);
                            LoadDialogUtils.closeDialog(mDialog);
                            // Code 1 with a non-null data object counts as a recognised result;
                            // any other answer is treated as no face found.
                            if (multiInfoRes.getCode()==1&&multiInfoRes.getData()!=null) {
                                //跳转页面
                                JsonObject multiBeautyDataJo = multiInfoRes.getData();
                                Bundle bundle = new Bundle();
                                // The report reads the compressedFile field rather than the file
                                // parameter. Both refer to the same compressed image when called
                                // from this activity.
                                bundle.putString("picUri",ImageUtil.getUriFromFile(mContext,compressedFile).toString());
                                bundle.putInt("picWidth",picWidth);
                                bundle.putInt("picHeight",picHeight);
                                bundle.putString("recognizeResult",new Gson().toJson(multiBeautyDataJo));
                                navigateToWithBundle(DiscoveryMultiBeautyReportActivity.class,bundle);
                            }else {
                                // Back to state 1 with the start label restored, so the next tap
                                // opens the picture sheet for a new photo; view changes are posted
                                // to the UI thread.
                                status = 1;
                                runOnUiThread(() -> {
                                    takePhotoBtn.setText("开 始 比 拼");
                                    takePhotoBtn.setTextSize(16);
                                    reTestBtn.setVisibility(View.GONE);
                                });
                                showToastSync("未识别到人脸信息，请重新上传");
                            }

                        }else {
                            // An upload that does not return 200 resets the screen the same way as
                            // a failed recognition, with a network toast instead.
                            LoadDialogUtils.closeDialog(mDialog);
                            status = 1;
                            runOnUiThread(() -> {
                                takePhotoBtn.setText("开 始 比 拼");
                                takePhotoBtn.setTextSize(16);
                                reTestBtn.setVisibility(View.GONE);
                            });
                            showToastSync("网络异常，请重新上传");
                        }

                    }

                    @Override
                    public void onFailure(Call call, String msg) {
                        // status is left at 2 here, so the next tap retries the report with the
                        // same compressedFile.
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络异常，请重试");
                    }
                });
    }

    //鲁班压缩
    private void lubanCompress(String picPath){
        // Compressed output goes to the first entry, the primary app-specific DCIM folder.
        File[] mediaDir = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM);
        String path = mediaDir[0].getAbsolutePath();
        // Stops before compressing if the Uri could not be turned into a path or no output folder
        // path is available.
        if (StringUtil.isEmpty(picPath) || StringUtil.isEmpty(path)){
            showToast("选择图片出错，请重新选择");
            return;
        }
        Luban.with(mContext)
                .load(picPath)                                  // 传入要压缩的图片
                .ignoreBy(100)                               // 忽略不压缩图片的大小
                .setTargetDir(path)                            // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }
                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        status = 2;
                        // From here a tap on the main button leads to the report, and the retest
                        // button lets the user start over.
                        reTestBtn.setVisibility(View.VISIBLE);
                        compressedFile = file;
                        // The label depends on whether a reward video will come before the report,
                        // checked with the same setting as showPicSelector.
                        String rewardAdShow = findByKey("reward_ad_show");
                        if("1".equals(rewardAdShow)){
                            takePhotoBtn.setText("看视频获取比拼报告");
                            takePhotoBtn.setTextSize(12);
                        }else {
                            takePhotoBtn.setText("查看比拼报告");
                            takePhotoBtn.setTextSize(15);
                        }

                        // inJustDecodeBounds reads only the width and height of the compressed
                        // file without decoding its pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(compressedFile.getAbsolutePath(),options);
                        picWidth = options.outWidth;
                        picHeight = options.outHeight;
                        //按1.55的宽高比裁剪
                        if((double) picWidth/picHeight>1.55){
                            double croppedWidth = picHeight*1.55;
                            picWidth = (new Double(croppedWidth)).intValue();
                        }else {
                            double croppedHeight = picWidth/1.55;
                            picHeight = (new Double(croppedHeight)).intValue();
                        }
                        // The image is first cut to the computed size, then its corners are
                        // rounded, and the result is shown in the preview.
                        Picasso.get().load(compressedFile)
                                .transform(new CropTransformation(picWidth,picHeight))
                                .transform(new RoundedCornersTransformation(28, 0, RoundedCornersTransformation.CornerType.ALL))
                                .into(ivPicShow);

                    }
                    // A compression error leaves status and compressedFile as they were, so the
                    // screen keeps its previous state.
                    @Override
                    public void onError(Throwable e) {
                        // 压缩过程出现问题时调用
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();    //启动压缩

    }


    @Override
    public void onPause() {
        // Only the pulse is stopped here.
        super.onPause();
        //停止动画
        if (scaleAnimation!=null)
            scaleAnimation.cancel();
    }

    //初始化激励广告
    private void initAd(){
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    //加载并展示广告
    private void loadAndShowAd(){
        // Flags are cleared for each load; with allow_skip_reward set to "1" the video counts as
        // finished from the start, so skipping or closing early still unlocks the report.
        isVideoSkipped = false;
        isVideoFinished = false;
        // 允许跳过时直接视为已看完
        if ("1".equals(findByKey("allow_skip_reward"))){
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);
        // This dialog stays open while the video loads; goReport replaces it later, and the close
        // and skip paths that deny the report close it.
        mDialog = LoadDialogUtils.createLoadingDialog(this,"视频加载中...");

        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                // 广告位id
                .setCodeId(findByKey("reward_ad_code"))
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向：竖屏
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        // A load error goes straight to the report, onRewardVideoAdLoad attaches the interaction
        // listener, and the cached callback shows the video.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG , "Callback --> onError: " + code + ", " + message);
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG , "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.e(TAG , "Callback --> onRewardVideoCached");
                // Shows the video once its media is cached, using the ad object passed to this
                // callback.
                ttRewardVideoAd.showRewardVideoAd(DiscoveryMultiBeautyActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        //广告展示回调
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //广告的下载bar点击回调
                    }

                    // After a skip, onSkippedVideo has already decided the outcome, so closing
                    // does nothing more; otherwise a finished video unlocks the report and an
                    // unfinished one only shows a hint.
                    @Override
                    public void onAdClose() {
                        //广告关闭回调
                        if (!isVideoSkipped){
                            if (isVideoFinished){
                                goReport(compressedFile);
                            }else {
                                LoadDialogUtils.closeDialog(mDialog);
                                ToastUtils.showToastAtCenter("看完完整视频获取报告");
                            }
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完毕回调
                        isVideoFinished = true;
                    }
                    // A playback error also leads to the report.
                    @Override
                    public void onVideoError() {
                        //视频播放错误回调
                        goReport(compressedFile);
                    }
                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }
                    // Marking the skip keeps onAdClose from repeating the decision made here.
                    @Override
                    public void onSkippedVideo() {
                        //广告视频跳过
                        isVideoSkipped = true;
                        if (isVideoFinished){
                            goReport(compressedFile);
                        }else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }
                });
            }
        });


    }

    /**
     * Pulses the view from 100% to 110% around its centre, one second out and one back, without
     * end until onPause cancels it.
     */
    public void startScaleInAnim(View view) {
        scaleAnimation =
                new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();
        view.startAnimation(scaleAnimation);
    }
}
