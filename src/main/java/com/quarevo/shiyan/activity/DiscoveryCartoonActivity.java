/*
 * Lets the user pick a gallery image or take a photo, compresses it, and on a second press of the
 * same button uploads it and asks a face-matching endpoint for a cartoon look-alike, opening
 * DiscoveryCartoonReportActivity with the top match. The status field switches that one button
 * between two phases: 1 opens the source sheet, and 2 runs the report, first gated by a rewarded
 * video when the "reward_ad_show" setting is "1". Selection runs through a permission check, then
 * startActivityForResult with request code 1 (gallery) or 2 (camera). onActivityResult turns the
 * result into a file path for lubanCompress, whose success sets compressedFile and status 2.
 * goReport gets an upload signature, uploads the file, posts its URL for matching, and resets
 * status to 1 when the upload fails or no face is found.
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
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
 * 卡通变身页
 *
 */

public class DiscoveryCartoonActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    /**
     * Tag for the ad callback logs in loadAndShowAd.
     */
    private static final String TAG = "DiscoveryCartoonActivity";
    private Button returnBtn;
    private ImageView uploadPortrait;
    private ImageView anonymousPortrait;
    private TextView similarTxt;
    private Button takePhotoBtn;
    /**
     * Kept in a field so onResume and onPause can restart and cancel the looping pulse; it stays
     * null until startScaleInAnim runs in initView.
     */
    private ScaleAnimation scaleAnimation = null;
    /**
     * For the camera this is the output location, set before the capture starts and read back
     * under request code 2. For the gallery it is replaced by the URI the picker returns.
     */
    private Uri picUri = null;
    private Dialog mDialog;
    /**
     * Luban's compressed output. It is assigned in the same callback that sets status to 2, and
     * every report path sends this file.
     */
    private File compressedFile;
    private int status = 1;//1 表示提交状态 2 表示查看结果状态
    /**
     * Created in initView only when reward_ad_show is "1". loadAndShowAd uses it and is reached
     * only when that setting is still "1" at click time.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Set by a completed video or by allow_skip_reward; cleared when the next video is loaded.
     */
    private boolean isVideoFinished = false;
    /**
     * Set by onSkippedVideo so the onAdClose that follows returns early instead of acting on the
     * same video a second time.
     */
    private boolean isVideoSkipped = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_cartoon;
    }

    @Override
    protected void initView() {
        this.returnBtn = findViewById(R.id.btn_cartoon_return);
        returnBtn.setOnClickListener(v -> {
            finish();
        });


        this.uploadPortrait = findViewById(R.id.uploadPortrait);
        this.anonymousPortrait = findViewById(R.id.anonymousPortrait);
        this.similarTxt = findViewById(R.id.similarTxt);
        this.takePhotoBtn = findViewById(R.id.takePhotoBtn);
        //按钮缩放动画
        startScaleInAnim(takePhotoBtn);

        //一键拍照 
        takePhotoBtn.setOnClickListener(v -> {
            showPicSelector();
        });

        // "1".equals works with a null setting: any value other than "1" leaves mTTAdNative unset
        // and the ad flow unused.
        String adShow = findByKey("reward_ad_show");
        if ("1".equals(adShow)) {
            initAd();
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The pulse loops forever, so it is paused while the activity is in the background and
        // started again here.
        if (null != scaleAnimation) {
            scaleAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != scaleAnimation) {
            scaleAnimation.cancel();
        }
    }


    /**
     * 选择照片来源（相机、相册）
     *
     * @param index 100 为相册，200 为相机
     */
    @Override
    public void onClick(int index) {
        // Each branch only checks permissions. If they are already granted the picker opens at
        // once; if not, onRequestPermissionsResult continues with the matching request code.
        // Indices other than 100 and 200 do nothing.
        switch (index) {
            case 100:
                applyStorageDynamicPermission();
                break;
            case 200:
                applyCameraDynamicPermission();
                break;
        }
    }

 //选择图片
    private void choosePic() {
        // Request code 1 sends the result to the gallery branch of onActivityResult; the storage
        // permission request also uses code 1.
        final Intent i = new Intent(android.content.Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 1);
    }

//拍照
    private void takePic() {
        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes to this file and returns no data URI, so the
        // location is kept in picUri for onActivityResult.
        File f  = ImageUtil.createImgFile(this, "cartoon");
        try {
            picUri = ImageUtil.getUriFromFile(this, f);
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent2, 2);
        } catch (Exception e) {
            // If building the URI or launching the camera throws, only a toast is shown and no
            // result arrives.
            Log.i("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

//申请存储权限
    private void applyStorageDynamicPermission() {
        // Below Android 13 both legacy storage permissions must be granted. From Android 13 on,
        // READ_MEDIA_IMAGES alone is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int readPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission == PackageManager.PERMISSION_GRANTED &&
                    writePermission == PackageManager.PERMISSION_GRANTED) {
                choosePic();
            } else {
                // The tip popup stays up while the system dialog is open;
                // onRequestPermissionsResult hides it by calling with false.
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            int readPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES);
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else {
                choosePic();
            }
        }
    }
//申请相机使用权限
    private void applyCameraDynamicPermission() {
        // Both branches make the same check. requestPermissions is asynchronous, so the check at
        // the end opens the camera only when permission was already held; otherwise takePic runs
        // from onRequestPermissionsResult with code 2.
        int cameraPermission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }

        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            takePic();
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
        // Restoring the camera's output URI lets a request code 2 result still find the photo
        // after the activity is recreated.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Results other than RESULT_OK are ignored, so a cancelled picker or camera leaves status
        // and the current photo unchanged.
        if (resultCode == RESULT_OK) {
            if(requestCode == 1) {
                // The gallery returns a content URI. FilePathNewUtil turns it into an absolute
                // path, because Luban loads from a path.
                picUri = data.getData();
                this.lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            }else if(requestCode == 2) {
                this.lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            }else{
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    private void showPicSelector() {
        // Status 2 is only reached after a successful compression, so compressedFile is set on every
        // path below.
        if (status == 1) {
            // Passing this as the listener routes the sheet's choice to onClick(int).
            ActionSheet.showSheet(this, this, null);
        }else {
            String adShow = findByKey("reward_ad_show");
            if ("1".equals(adShow)) {
                try {
                    // Any exception while starting the ad load falls back to fetching the report
                    // directly.
                    loadAndShowAd();
                } catch (Exception e) {
                    goReport(compressedFile);
                    Log.e("AdShowErr", e.toString());
                }
            }else {
                goReport(compressedFile);
            }
        }
    }
//照相，用于向用户提示 申请 哪个（摄像头、相册）权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each denied entry shows a toast naming camera or album, opens this app's settings page,
        // and blocks continuing. For example, with storage read granted and write denied there is
        // one toast and one settings launch, and choosePic is not called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allowPermission = true;
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                showToast("请授予访问 " + ((Manifest.permission.CAMERA.equals(permissions[i])) ? "相机" : "相册") + " 权限");
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                allowPermission = false;
            }
        }
        // Hides the tip popup opened before the request, whatever the outcome.
        PopupPermissionUtil.showPermissionsTip(this, false);
        if(allowPermission) {
            // The codes match those passed to requestPermissions: 1 is storage, which opens the
            // gallery, and 2 is camera, which opens the camera.
            if(requestCode == 1){
                choosePic();
            }else if(requestCode == 2) {
                takePic();
            }
        }
    }

    /**
     * 调用AI接口，返回数据，跳转至报告页
     */
    public void goReport(File file) {
        // mDialog is shared with the ad flow, so any open loading dialog is closed before the
        // field is overwritten.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI匹配中...");
        // The upload and the face request below are synchronous calls inside this callback, so
        // they finish in order before any result is handled.
        OkHttpUtils.builder().url("https://api.example/gcapi/file/signature").addParam("platform", "android").get().async(new OkHttpUtils.ICallBack() {
            @Override
            public void onSuccessful(Call call, String data) {
                ApiResponse resp = new Gson().fromJson(data, ApiResponse.class);
                JsonObject signature = resp.getData();
                // A random UUID with hyphens removed gives names like "cartoon_" + 32 hex
                // characters + ".jpg", so uploads do not share a name.
                String filename = "cartoon_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                int uploadStatus = OkHttpUtils.builder().url("https://files.example").postFile(filename, file, signature).syncFile();
                Log.d("uploadStatus", uploadStatus+"");
                // Only HTTP 200 counts as uploaded. The public URL joins the files host, the
                // signature's "dir" and the filename with no added slash, so a dir of "a/b/" gives
                // ".../a/b/cartoon_….jpg".
                if (uploadStatus == 200) {
                    String portrait = "https://files.example/" + signature.get("dir").getAsString() + filename;
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("portrait", portrait);
                    paramsMap.put("type","cartoon");
                    String json = new Gson().toJson(paramsMap);
                    // Sends {"portrait": url, "type": "cartoon"} and parses the reply as the same
                    // ApiResponse shape.
                    String responseStr = OkHttpUtils.builder().url("https://api.example/gcapi/ai/face/similar").post(json).sync();
                    ApiResponse response = new Gson().fromJson(responseStr, ApiResponse.class);
                    LoadDialogUtils.closeDialog(mDialog);
                    // Code 1 means a face was recognized. The returned portrait becomes picUrl,
                    // and only the first similarFaceList entry supplies name, similarVal and
                    // faceUrl.
                    if (response.getCode() == 1) {
                        JsonObject dataJson = response.getData();
                        String portraitVal = dataJson.get("portrait").getAsString();
                        Bundle bundle = new Bundle();
                        bundle.putString("picUrl", portraitVal);
                        // A null or empty list resets status to 1 and restores the picker label,
                        // so the next press starts a new selection.
                        if(!dataJson.get("similarFaceList").isJsonNull() && dataJson.getAsJsonArray("similarFaceList").size() > 0){
                            JsonArray similarFaceListJson = dataJson.getAsJsonArray("similarFaceList");
                            JsonObject similarFaceJson = (JsonObject) similarFaceListJson.get(0);
                            bundle.putString("name", similarFaceJson.get("name").getAsString());
                            bundle.putString("similarVal", similarFaceJson.get("similarVal").getAsString());
                            bundle.putString("faceUrl", similarFaceJson.get("faceUrl").getAsString());
                            navigateToWithBundle(DiscoveryCartoonReportActivity.class, bundle);
                        }else {
                            status = 1;
                            runOnUiThread(()-> takePhotoBtn.setText("选择图片/拍照"));
                            showToastSync("未匹配到人脸信息");
                        }
                    }else {
                        // Any other response code is treated as no face recognized and also goes
                        // back to selection.
                        status = 1;
                        runOnUiThread(()-> takePhotoBtn.setText("选择图片/拍照"));
                        showToastSync("未识别到人脸信息，请重新上传");
                    }
                } else {
                    LoadDialogUtils.closeDialog(mDialog);
                    status = 1;
                    runOnUiThread(()-> takePhotoBtn.setText("选择图片/拍照"));
                    showToastSync("网络异常，请重新上传");
                }
            }

            @Override
            public void onFailure(Call call, String errMsg) {
                LoadDialogUtils.closeDialog(mDialog);
                showToastSync("网络异常，请重试");
            }
        });
    }

    /**
     * Asks the media scanner to index the given URI.
     */
    private void galleryAddPic(Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private void lubanCompress(String filePath) {
        // The compressed copy goes into the first DCIM directory among the app's external files
        // dirs.
        File[] externComPath = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM);
        String targetDir = externComPath[0].getAbsolutePath();
        // An empty path, as when the URI could not be resolved, stops here with status unchanged.
        if(StringUtil.isEmpty(filePath) || StringUtil.isEmpty(targetDir) ){
            showToast("选择图片出错，请重新选择");
            return;
        }
        // With ignoreBy(100), Luban leaves files under 100 KB uncompressed.
        Luban.with(mContext)
                .load(filePath)
                .ignoreBy(100)
                .setTargetDir(targetDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File localFile) {
                        // From here on the button fetches the report for compressedFile instead of
                        // picking a new image.
                        status = 2;
                        compressedFile = localFile;
                        String adShow = findByKey("reward_ad_show");
                        // The label reflects reward_ad_show at this moment, telling the user
                        // whether a video will come before the result.
                        takePhotoBtn.setText("1".equals(adShow) ? "看视频查看结果" : "查看结果");
                        Picasso.get().load(compressedFile).transform(new CircleTransform()).into(uploadPortrait);
                        // The match side is reset to the anonymous placeholder and "? %" until a
                        // report is fetched.
                        Picasso.get().load(R.drawable.anonymous_portrait).transform(new CircleTransform()).into(anonymousPortrait);
                        similarTxt.setText("? %");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression error leaves status and compressedFile unchanged, so the
                        // user picks again.
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }

    private void initAd() {
        // Builds the ad loader bound to this activity; loadAndShowAd depends on it.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    private void loadAndShowAd() {
        // Both flags are reset on each attempt. When allow_skip_reward is "1", finished is preset,
        // so closing or skipping the video still leads to the report.
        isVideoSkipped = false;
        isVideoFinished = false;
        String allowSkip = findByKey("allow_skip_reward");
        if ("1".equals(allowSkip)) {
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "视频加载中...");

        // reward_ad_code selects the ad slot, requested in vertical orientation.
        String codeId = findByKey("reward_ad_code");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求用途为预加载
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // A failed ad load falls back to the report, so the result never depends on an ad
                // being available.
                Log.e(TAG, "Callback --> onError: " + code + ", " + message);
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The video is shown as soon as it is cached. The interaction listener was already
                // attached in onRewardVideoAdLoad.
                ad.showRewardVideoAd(DiscoveryCartoonActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The listener is attached on load so that close, complete and skip events are
                // caught once the video shows.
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
                        // After a skip, onSkippedVideo has already handled the outcome. Otherwise
                        // a finished video leads to the report, and closing early, with
                        // allow_skip_reward not "1" and no onVideoComplete, only closes the dialog
                        // and shows a toast, keeping status 2 for a retry.
                        if (isVideoSkipped) return;
                        if (isVideoFinished) {
                            goReport(compressedFile);
                        }else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Marks the video as watched; the report itself starts on close or skip.
                        isVideoFinished = true;
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error goes straight to the report.
                        goReport(compressedFile);
                    }

                    /**
                     * 奖励校验回调
                     * @param rewardVerify 奖励验证是否有效
                     * @param rewardAmount 奖励数量
                     * @param rewardName 奖励名称
                     * @param errorCode 校验错误码
                     * @param errorMsg 校验发生异常时的错误信息
                     */
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Set before branching so the onAdClose that follows returns early and
                        // does not call goReport or show the toast a second time.
                        isVideoSkipped = true;
                        if (isVideoFinished) {
                            goReport(compressedFile);
                        }else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }
                });
            }
        });
    }

    /**
     * 按钮的缩放动画
     *
     * @param view 执行动画的按钮
     */
    public void startScaleInAnim(View view) {
        // Scales from 1.0 to 1.1 around the view's center. With a 1000 ms duration and REVERSE
        // repeat, one grow-and-shrink pulse takes 2 s, repeated forever.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //设置动画持续时间
        scaleAnimation.setDuration(1000);
        //设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        //启动动画
        scaleAnimation.start();
        //启动按钮的动画
        view.startAnimation(scaleAnimation);
    }
}
