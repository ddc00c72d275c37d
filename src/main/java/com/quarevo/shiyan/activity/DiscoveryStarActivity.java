/*
 * Lets the user pick an album photo or take a camera shot, compresses it, and on a second tap
 * uploads it to a face-similarity service that returns the closest-matching star, then opens a
 * report screen with the first match. A tap on the take-photo button leads to the action sheet,
 * then onClick, a permission check, choosePic or takePic, onActivityResult, and finally
 * lubanCompress, which switches status to 2. A tap in status 2 goes through showPicSelector, which
 * may play a rewarded video first, and then goReport. status, compressedFile, picUri and mDialog
 * are shared across these steps and their callbacks, and the two video flags are read only by the
 * ad listener callbacks.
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
import android.widget.TextView;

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
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.ToastUtils;
import com.quarevo.shiyan.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @Description: 发现明星
 */
public class DiscoveryStarActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private Button returnBtn;           // 返回按钮
    private ImageView uploadPortrait;   // 用户上传人像
    private Button takePhotoBtn;        // 拍照按钮

    private ImageView anonymousPortrait;    // 匿名人像
    private TextView similarTxt;            // 相似度

    /**
     * Created by startScaleInAnim in initView and paused or resumed by onPause and onResume; it
     * stays null only if initView has not run.
     */
    private ScaleAnimation scaleAnimation = null;

    /**
     * Set only by the compression success callback and read by every goReport call, so it is null
     * until the first compression succeeds.
     */
    private File compressedFile;

    // 相机拍照输出地址
    private Uri picUri = null;

    // 广告
    private TTAdNative mTTAdNative;
    /**
     * Assigned in onRewardVideoAdLoad, where the interaction listener that decides whether the
     * report is fetched is attached.
     */
    private TTRewardVideoAd mttRewardVideoAd;   // 激励视频广告
    /**
     * Reset on each loadAndShowAd call, but set to true up front when allow_skip_reward is "1", so
     * closing or skipping the video early still leads to the report.
     */
    private boolean isVideoFinished = false; // 当前视频是否播放完毕，默认没有完成
    /**
     * Once onSkippedVideo has handled the outcome, onAdClose returns early, so a skip followed by
     * a close produces only one goReport call.
     */
    private boolean isVideoSkipped = false;  // 视频是否被跳过，用于二次校验，防止重复发送请求

    /**
     * The single loading-dialog handle; each step closes the previous dialog before creating a new
     * one, so only one dialog is ever tracked here.
     */
    private Dialog mDialog;

    /** 按钮状态，有拍照和查看两种状态
     * 1. 拍照
     * 2. 查看
     */
    private int status = 1;

    private static final String TAG = "DiscoveryStarActivity";

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_star;
    }

    @Override
    protected void initData() {

    }

    /**
     * Wires the views; the ad client is created only when reward_ad_show is "1", and
     * showPicSelector checks the same key before using it.
     */
    @Override
    protected void initView() {
        // 返回按钮
        returnBtn = findViewById(R.id.btn_star_return);
        returnBtn.setOnClickListener((View v) -> {
            finish();
        });

        // 上传人像和匿名人像
        uploadPortrait = findViewById(R.id.uploadPortrait);
        anonymousPortrait = findViewById(R.id.anonymousPortrait);
        similarTxt = findViewById(R.id.similarTxt);

        // 开始拍照
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        // The animation object is kept in scaleAnimation so the lifecycle methods can stop and
        // restart the pulse.
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(view -> {
            showPicSelector();
        });

        // 广告控制
        if ("1".equals(findByKey("reward_ad_show"))) {
            initAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the pulse that onPause cancelled; the null check covers a resume before
        // initView has created it.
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

    /*
     * @Description 底部操作菜单选择后的回调：100 相册，200 相机
     */
    @Override
    public void onClick(int index) {
        // Indexes 100 and 200 are the only handled values; any other selection is ignored.
        // Requests 1 (album) and 2 (camera) reuse the same numbers for permission requests and
        // activity results.
        switch (index) {
            case 100:
                applyStorageDynamicPermission();
                break;
            case 200:
                applyCameraDynamicPermission();
                break;
        }
    }

    // 从相册选择
    private void choosePic() {
        // 加载图片
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    // 打开相机拍照
    private void takePic() {
        // Creates the target file and its content Uri before launching the camera, because the
        // result Intent is not read for case 2; onActivityResult locates the photo through picUri
        // instead.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pictureFile = ImageUtil.createImgFile(this, "star");
        try {
            picUri = ImageUtil.getUriFromFile(this, pictureFile);

            // Lets the camera app access the Uri passed as EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            // Any failure while building the Uri or launching the camera only logs and shows a
            // toast; status and compressedFile are left as they were.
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
        // Restores the camera output Uri so the case 2 branch in onActivityResult can still find
        // the photo after the activity is recreated.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    // 打开相机以及相册获取回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled or failed picks fall through silently, so status and the button label stay
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 相册回调获取文件路径
                    Uri selectedImage = data.getData();
                    // Overwrites picUri with the album Uri; the Uri is resolved to a file path
                    // because Luban loads the original by path.
                    picUri = selectedImage;

                    // 对照片进行压缩
                    lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, selectedImage));
                    break;
                case 2:
                    // 相机回调获取文件路径，对照片进行压缩
                    lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
                    break;
                default:
                    Log.d("onActivityResultOther", "other invoke");
                    break;
            }
        }
    }

    //存储权限申请
    private void applyStorageDynamicPermission() {

        // Android 13 起相册读取使用 READ_MEDIA_IMAGES 权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int readPermissionCheck = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE);

            int writePermissionCheck = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPermissionCheck != PackageManager.PERMISSION_GRANTED || writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                // 申请访问相册权限
                PopupPermissionUtil.showPermissionsTip(this, true);
                // Request code 1 makes onRequestPermissionsResult call choosePic once the
                // permission is granted.
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            } else {
                choosePic();
            }
        } else {
            int readPermissionCheck = ContextCompat.checkSelfPermission(
                    this,Manifest.permission.READ_MEDIA_IMAGES);

            if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                // 申请访问相册权限
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES
                }, 1);
            } else {
                choosePic();
            }
        }
    }

    //相机权限申请
    private void applyCameraDynamicPermission() {
        // Starts as GRANTED and is replaced by the real CAMERA check; if it is not granted, the
        // request goes out with code 2 and takePic waits for the result callback.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionCheck = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // 申请相机权限
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                }, 2);
            }
        } else {
            permissionCheck = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // 申请相机权限
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                }, 2);
            }
        }

        // 已授权则直接拍照
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }

    // 拍照状态弹出图片选择方式，查看状态获取报告
    private void showPicSelector() {
        // status 1 opens the album/camera sheet; status 2 means a compressed photo is ready in
        // compressedFile and the tap requests its report.
        if (status == 1) {
            ActionSheet.showSheet(this, this, null);
        } else {
            // 广告控制
            if ("1".equals(findByKey("reward_ad_show"))) {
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

    /**
     * @Description: 请求权限回调
     * @Param [requestCode, permissions, grantResults]
     * @return void
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Becomes DENIED if any result in the batch is denied. For example, a storage request
        // where read is granted but write is denied gives one "相册" toast, opens the app settings
        // page, and skips choosePic.
        int grantState = PackageManager.PERMISSION_GRANTED;
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                grantState = PackageManager.PERMISSION_DENIED;
                String per = "相机";
                // Any denied permission other than CAMERA is named as the album.
                if (!Manifest.permission.CAMERA.equals(permissions[i])) {
                    per = "相册";
                }
                showToast("请授予访问 " + per + " 权限");

                // 跳转到应用详情设置页，由用户手动授权
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Each denied permission launches its own settings Intent and toast, so two
                // denials in one batch open the settings page twice.
                startActivity(intent);
            }
        }

        //去除请求权限提示
        PopupPermissionUtil.showPermissionsTip(this, false);

        // The pick only proceeds when every permission in the batch was granted, and the request
        // code chooses between album and camera.
        if (grantState == PackageManager.PERMISSION_GRANTED) {
            //选择相册
            if (requestCode == 1) {
                choosePic();
            } else if (requestCode == 2) {
                //设置相机
                takePic();
            }
        }
    }

    // 上传图片并获取相似明星报告
    public void goReport(File file) {
        // 隐藏加载框
        LoadDialogUtils.closeDialog(mDialog);
        // Three chained requests follow: an asynchronous GET for an upload signature, a
        // synchronous file upload, and a synchronous similarity POST. Both synchronous calls run
        // inside the callback, and UI changes go through runOnUiThread.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI匹配中...");

        OkHttpUtils.builder()
                .url("https://api.service.example/gcapi/file/signature")
                .addParam("platform", "android")
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String data) {
                        ApiResponse rs = new Gson().fromJson(data, ApiResponse.class);
                        // This data object supplies the form fields for the upload and the "dir"
                        // prefix used to build the public URL.
                        JsonObject jsonObject = rs.getData();

                        // Produces a name such as star_ followed by 32 hex characters and .jpg,
                        // because the UUID's four dashes are stripped from its 36 characters.
                        String fileName = "star_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";

                        //上传文件
                        int uploadStatus = OkHttpUtils.builder()
                                .url("https://assets.service.example")
                                .postFile(fileName, file, jsonObject)
                                .syncFile();
                        Log.d("uploadStatus", uploadStatus + "");
                        // Only status 200 counts as a successful upload; any other value resets
                        // the button to picking mode.
                        if (uploadStatus == 200) {
                            // The asset host, dir and file name are joined with no separator added
                            // between dir and the name, so the object's URL depends on how dir is
                            // written.
                            String picUrl = "https://assets.service.example/" + jsonObject.get("dir").getAsString() + fileName;
                            String getFaceRSUrl = "https://api.service.example/gcapi/ai/face/similar";

                            Map<String, String> params = new HashMap<>();
                            params.put("portrait", picUrl);
                            params.put("type", "star");

                            // Sends the JSON body {"portrait": picUrl, "type": "star"} and reads
                            // the reply as an ApiResponse.
                            String result = OkHttpUtils.builder().url(getFaceRSUrl).post(new Gson().toJson(params)).sync();

                            ApiResponse rsResult = new Gson().fromJson(result, ApiResponse.class);
                            // 隐藏加载框
                            LoadDialogUtils.closeDialog(mDialog);
                            // Response code 1 means a face was recognised; any other code resets
                            // status to 1 and asks for a new upload.
                            if (rsResult.getCode() == 1) {
                                JsonObject resultData = rsResult.getData();
                                String userPicUrl = resultData.get("portrait").getAsString();
                                Bundle bundle = new Bundle();
                                bundle.putString("picUrl", userPicUrl);

                                // 取最相似的一位
                                if (!resultData.get("similarFaceList").isJsonNull() && resultData.getAsJsonArray("similarFaceList").size() > 0) {
                                    // Only the first entry of similarFaceList is passed on;
                                    // similarVal is forwarded as a string, exactly as received.
                                    JsonObject first = (JsonObject) resultData.getAsJsonArray("similarFaceList").get(0);
                                    bundle.putString("name", first.get("name").getAsString());
                                    bundle.putString("similarVal", first.get("similarVal").getAsString());
                                    bundle.putString("faceUrl", first.get("faceUrl").getAsString());

                                    // status stays 2 after navigating, so coming back and tapping
                                    // again resubmits the same compressedFile.
                                    navigateToWithBundle(DiscoveryStarReportActivity.class, bundle);
                                } else {
                                    // An empty or null match list resets status to 1, so the next
                                    // tap reopens the picker sheet instead of resubmitting.
                                    status = 1;
                                    runOnUiThread(() -> {
                                        takePhotoBtn.setText("选择图片/拍照");
                                    });
                                    showToastSync("未匹配到人脸信息");
                                }
                            } else {
                                status = 1;
                                runOnUiThread(() -> {
                                    takePhotoBtn.setText("选择图片/拍照");
                                });
                                showToastSync("未识别到人脸信息，请重新上传");
                            }
                        } else {
                            // 隐藏加载框
                            LoadDialogUtils.closeDialog(mDialog);

                            // The button label is changed on the UI thread because this callback
                            // also runs the synchronous network calls.
                            status = 1;
                            runOnUiThread(() -> {
                                takePhotoBtn.setText("选择图片/拍照");
                            });
                            showToastSync("网络异常，请重新上传");
                        }
                    }

                    @Override
                    public void onFailure(Call call, String err) {
                        // 隐藏加载框
                        LoadDialogUtils.closeDialog(mDialog);
                        // A failed signature request only closes the dialog and shows a toast;
                        // status stays 2, so the next tap resubmits the same compressedFile.
                        showToastSync("网络异常，请重试");
                    }
                });
    }

    // 通知媒体库扫描图片
    private void galleryAddPic(Uri contentURI) {
        // Sends the media-scanner broadcast for the given Uri so the gallery can index that image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentURI);
        sendBroadcast(mediaScanIntent);
    }


    // 使用鲁班工具类统一对选取的图片信息进行压缩操作
    private void lubanCompress(String originPic) {
        // 压缩图片输出目录
        String outPath = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0].getAbsolutePath();

        // An unresolved original path or output folder stops here with a toast, and status is left
        // unchanged.
        if (StringUtil.isEmpty(originPic) || StringUtil.isEmpty(outPath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }

        // Images of 100 KB or less are not compressed, but the callback still delivers a File, so
        // status becomes 2 either way.
        Luban.with(mContext)
                .load(originPic)           // 传入原图
                .ignoreBy(100)             // 一百KB以内的图片不压缩
                .setTargetDir(outPath) // 缓存压缩图片路径
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        status = 2;
                        // Setting status 2 together with compressedFile switches the button to view
                        // mode; the label asks for a video only when rewarded ads are on.
                        compressedFile = file;
                        takePhotoBtn.setText("1".equals(findByKey("reward_ad_show")) ? "看视频查看结果" : "查看结果");

                        // Shows the user's photo cropped to a circle beside an anonymous
                        // placeholder portrait.
                        Picasso.get().load(compressedFile).transform(new CircleTransform())
                                .into(uploadPortrait);

                        // 显示匿名人像
                        Picasso.get().load(R.drawable.anonymous_portrait).transform(new CircleTransform())
                                .into(anonymousPortrait);

                        // Resets the similarity text to an unknown placeholder until a report is
                        // fetched.
                        similarTxt.setText("? %");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }

    private void initAd() {
        //创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    // 加载并展示激励视频广告
    private void loadAndShowAd() {
        // Both flags are cleared for every new ad. For example, with allow_skip_reward set to "1",
        // isVideoFinished starts true, so a skip or an early close still calls goReport.
        isVideoSkipped = false;
        isVideoFinished = false;
        // 允许跳过广告时，视为已看完
        if ("1".equals(findByKey("allow_skip_reward"))) {
            isVideoFinished = true;
        }

        // 隐藏加载框
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "视频加载中...");

        // The ad slot code id comes from the same configuration lookup as the on/off switches.
        String adCodeId = findByKey("reward_ad_code");
        AdSlot adSlot = new AdSlot.Builder()
                //广告id
                .setCodeId(adCodeId)
                //设置广告的视频播放方向 1竖屏2横向
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求用途为预加载
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + message);
                // If the ad cannot be loaded, the report is fetched without the video.
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The cached ad is shown from this callback, using a fixed scene name.
                ttRewardVideoAd.showRewardVideoAd(DiscoveryStarActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Keeps the loaded ad and attaches the listener whose callbacks decide whether
                // goReport runs.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // 点击Call to Action按钮的回调
                    }

                    @Override
                    public void onAdClose() {
                        // 跳过时已在 onSkippedVideo 中处理
                        if (isVideoSkipped) {
                            return;
                        }

                        // A full viewing, or the allow-skip setting, sends the report request;
                        // otherwise the dialog is closed and the user is told to watch the whole
                        // video.
                        if (isVideoFinished) {
                            goReport(compressedFile);
                        } else {
                            // 隐藏加载框
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // 当前激励视频播放完成
                        isVideoFinished = true;
                    }

                    @Override
                    public void onVideoError() {
                        // 播放出现异常，跳转
                        goReport(compressedFile);
                    }

                    @Override
                    public void onRewardVerify(boolean isValid, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // 跳过视频时调用
                        isVideoSkipped = true;

                        // Handles the skip the same way as a close and sets isVideoSkipped first,
                        // so the later onAdClose returns early instead of repeating this.
                        if (isVideoFinished) {
                            goReport(compressedFile);
                        } else {
                            // 隐藏加载框
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完整视频获取报告");
                        }
                    }
                });
            }
        });
    }


    /**
     * 开启呼吸动画
     */
    public void startScaleInAnim(View view) {
        // Scales from 1.0 to 1.1 around the view's centre over 1000 ms, then reverses without end,
        // so one full pulse takes 2 seconds.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        // The animation is started and also attached to the view, which is what runs it on screen.
        scaleAnimation.start();

        view.startAnimation(scaleAnimation);
    }
}
