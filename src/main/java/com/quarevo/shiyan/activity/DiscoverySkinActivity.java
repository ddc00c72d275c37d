/*
 * Lets the user pick a gallery image or take a photo, compresses it, uploads it and asks a server
 * for a skin analysis whose fields are handed to the report screen. One button drives the flow
 * through the status field. On the first tap it opens an action sheet, and the choice leads
 * through a permission check to choosePic or takePic. onActivityResult then passes the image path
 * to lubanCompress, whose success switches the button to requesting the report. That second tap
 * calls goReport directly, or first shows a reward video whose callbacks decide whether goReport
 * runs. picUri, compressedFile, mDialog and the two video flags are shared across these callbacks.
 */
package com.quarevo.shiyan.activity;

import android.Manifest;
import android.app.Activity;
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

public class DiscoverySkinActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private static final String TAG = "DiscoverySkinActivity";
    private Button returnBtn;
    private ImageView ivPicShow;
    private ScaleAnimation scaleAnimation = null;
    /**
     * Holds the camera's output URI, or the picked gallery image's URI. onActivityResult reads it
     * back to resolve a file path.
     */
    private Uri picUri = null;
    private Button takePhotoBtn;
    /**
     * 1 means no compressed photo yet, and the button opens the picture sheet. 2 means compressedFile
     * is ready, and the button requests the report. It becomes 2 only after compression succeeds
     * and goes back to 1 when the upload or analysis fails.
     */
    private int status = 1;
    /**
     * Written only by lubanCompress on success; it is the file goReport uploads.
     */
    private File compressedFile;
    /**
     * Loading dialog shared by loadAndShowAd and goReport. Each closes the current one before
     * creating a new one, so only one is ever referenced.
     */
    private Dialog mDialog;
    /**
     * Created only in initView when reward_ad_show is "1"; loadAndShowAd calls through it.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * True once the video completes, or preset to true when allow_skip_reward is "1", so that
     * closing or skipping still yields the report.
     */
    private boolean isVideoFinished = false;
    /**
     * Set by onSkippedVideo so that the onAdClose that follows does not act a second time.
     */
    private boolean isVideoSkipped = false;

    @Override
    protected void initData() {
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_skin;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_skin_return);
        returnBtn.setOnClickListener((v) -> finish());
        ivPicShow = findViewById(R.id.ivPicShow);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener((v) -> showPicSelector());
        // The same remote key is checked again in showPicSelector and when labelling the button
        // after compression.
        String show = findByKey("reward_ad_show");
        if ("1".equals(show)) {
            initAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The animation repeats forever, so it is cancelled when the screen leaves the foreground.
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }


    @Override
    public void onClick(int whichButton) {
        // 100 leads to the gallery path through the storage permission check; 200 leads to the
        // camera path through the camera check.
        if (whichButton == 100) {
            applyStorageDynamicPermission();
        } else if (whichButton == 200) {
            applyCameraDynamicPermission();
        }
    }

    /**
     * 选择图片
     */
    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // onActivityResult matches request code 1 and reads the picked image URI from the result
        // intent.
        int PICK_REQUEST_CODE = 1;
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    /**
     * 拍照获取图片
     */
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into this file, so picUri must be set before launch. onActivityResult
        // for code 2 reads picUri rather than the result intent.
        File file = ImageUtil.createImgFile(this,"skin");
        try {
            picUri = ImageUtil.getUriFromFile(this, file);
            int TAKE_REQUEST_CODE = 2;
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, TAKE_REQUEST_CODE);
        } catch (Exception e) {
            // A failure while building the URI or launching the camera only logs and shows a
            // toast; status is unchanged.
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
        // Restoring picUri lets a code 2 result still resolve the photo's path after the activity
        // was recreated.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled results are ignored, which leaves status and compressedFile as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                picUri = data.getData();
                // Only gallery images set FIT_CENTER; both paths then converge on lubanCompress,
                // which rejects an empty path.
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String path = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                lubanCompress(path);
            } else if (requestCode == 2) {
                String path = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                lubanCompress(path);
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * 判断申请存储权限
     */
    private void applyStorageDynamicPermission() {
        // Below API 33 both read and write external storage are requested; from 33 on only
        // READ_MEDIA_IMAGES. Request code 1 makes onRequestPermissionsResult continue with
        // choosePic after a grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int readForStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeForStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readForStorage != PackageManager.PERMISSION_GRANTED || writeForStorage != PackageManager.PERMISSION_GRANTED) {
                // The tip popup is shown alongside the system dialog and hidden again in
                // onRequestPermissionsResult by passing false.
                PopupPermissionUtil.showPermissionsTip(this,true);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                choosePic();
            }
        } else {
            int readForStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (readForStorage != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this,true);
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else {
                choosePic();
            }
        }
    }

    /**
     * 判断申请相机权限
     */
    private void applyCameraDynamicPermission() {
        int cameraPermission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this,true);
                // Request code 2 makes onRequestPermissionsResult continue with takePic once
                // granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                PopupPermissionUtil.showPermissionsTip(this,true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }
        // cameraPermission holds the state before any request, so takePic runs here only if
        // the permission was already granted. After a new grant it runs from
        // onRequestPermissionsResult with code 2.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }

    /**
     * 显示图片选择器
     */
    private void showPicSelector() {
        // Status 1 shows the sheet with this activity as its selection listener. Otherwise a
        // compressed file exists, and the report is requested with or without the ad.
        if (status == 1) {
            ActionSheet.showSheet(this, this, null);
        } else {
            String show = findByKey("reward_ad_show");
            if ("1".equals(show)) {
                // If loading the ad throws synchronously, the report is requested without it.
                try {
                    loadAndShowAd();
                } catch (Exception e) {
                    goReport(compressedFile);
                    Log.e("AdShowErr",e.toString());
                }
            } else {
                goReport(compressedFile);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted stays true only if no entry was denied. Each denied entry shows a toast and
        // opens the app's settings page. For example, a storage request with read granted and
        // write denied gives one toast, one settings launch and no choosePic. Empty result arrays
        // leave granted true.
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            //禁用状态
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String perText;
                // Any permission other than CAMERA is labelled as the album in the toast.
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    perText = "相机";
                } else {
                    perText = "相册";
                }
                showToast("请授予访问 " + perText + " 权限");
                //申请失败，跳转到应用设置页
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                granted = false;
            }
        }
        PopupPermissionUtil.showPermissionsTip(this,false);
        if (granted) {
            if (requestCode == 1) {
                choosePic();
            } else if (requestCode == 2) {
                takePic();
            }
        }
    }

    /**
     * Chains three requests. An async GET fetches upload signature data, and inside its callback a
     * synchronous file upload and a synchronous analysis POST follow. Only the first request has a
     * failure callback; the later two are judged by the upload status and the response code.
     */
    private void goReport(File compressedFile){
        LoadDialogUtils.closeDialog(mDialog);
        // The dialog stays open across all three requests and is closed on each exit path, or just
        // before navigating.
        mDialog =  LoadDialogUtils.createLoadingDialog(this, "AI识别中...");
        OkHttpUtils.builder().url("https://api.app.example/gcapi/file/signature")
                .addParam("platform", "android")
                .get().async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String res) {
                        Gson gson = new Gson();
                        ApiResponse apiResponse = gson.fromJson(res, ApiResponse.class);
                        JsonObject data = apiResponse.getData();
                        String uploadedURI = "";
                        // A UUID with its hyphens removed gives 32 hex characters, for example
                        // skin_<32 hex>.jpg, so repeated uploads get distinct names.
                        String fileName = "skin_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                        // The signature data object is passed along with the file. Only an HTTP
                        // status of 200 counts as an upload success.
                        int uploadStatus = OkHttpUtils.builder().url("https://assets.app.example")
                                .postFile(fileName, compressedFile, data).syncFile();
                        Log.d("uploadStatus", uploadStatus + "");
                        if (uploadStatus == 200) {
                            // The URL is the asset host, then the signature's "dir" value, then
                            // fileName, with nothing inserted between the last two; a dir of
                            // "skin/" gives host/skin/skin_<hex>.jpg.
                            uploadedURI = "https://assets.app.example/" + data.get("dir").getAsString() + fileName;
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put("imageUrl", uploadedURI);
                            String result = OkHttpUtils.builder().url("https://api.app.example/gcapi/ai/skin")
                                    .post(gson.toJson(dataMap)).sync();
                            ApiResponse aiResponse = gson.fromJson(result, ApiResponse.class);
                            LoadDialogUtils.closeDialog(mDialog);
                            // Code 1 with non-null data counts as a recognised face. Score is read
                            // as an int and every other key as a string, all copied under the same
                            // names.
                            if(aiResponse.getCode() == 1 && aiResponse.getData() != null){
                                JsonObject resData = aiResponse.getData();
                                Bundle skinBundle = new Bundle();
                                skinBundle.putString("picUrl", uploadedURI);
                                skinBundle.putInt("score", resData.get("score").getAsInt());
                                skinBundle.putString("skinColor", resData.get("skinColor").getAsString());
                                skinBundle.putString("leftEyelids", resData.get("leftEyelids").getAsString());
                                skinBundle.putString("rightEyelids", resData.get("rightEyelids").getAsString());
                                skinBundle.putString("eyePouch", resData.get("eyePouch").getAsString());
                                skinBundle.putString("darkCircle", resData.get("darkCircle").getAsString());
                                skinBundle.putString("foreheadWrinkle", resData.get("foreheadWrinkle").getAsString());
                                skinBundle.putString("crowsFeet", resData.get("crowsFeet").getAsString());
                                skinBundle.putString("eyeFinelines", resData.get("eyeFinelines").getAsString());
                                skinBundle.putString("glabellaWrinkle", resData.get("glabellaWrinkle").getAsString());
                                skinBundle.putString("nasolabialFold", resData.get("nasolabialFold").getAsString());
                                skinBundle.putString("skinType", resData.get("skinType").getAsString());
                                skinBundle.putString("poresForehead", resData.get("poresForehead").getAsString());
                                skinBundle.putString("poresLeftCheek", resData.get("poresLeftCheek").getAsString());
                                skinBundle.putString("poresRightCheek", resData.get("poresRightCheek").getAsString());
                                skinBundle.putString("poresJaw", resData.get("poresJaw").getAsString());
                                skinBundle.putString("blackhead", resData.get("blackhead").getAsString());
                                skinBundle.putString("acne", resData.get("acne").getAsString());
                                skinBundle.putString("mole", resData.get("mole").getAsString());
                                skinBundle.putString("skinSpot", resData.get("skinSpot").getAsString());
                                // The report screen receives the uploaded image URL together with
                                // every analysis field.
                                navigateToWithBundle(DiscoverySkinReportActivity.class, skinBundle);
                            }else{
                                // Resetting to 1 makes the next tap open the picture sheet again.
                                // The label is set through runOnUiThread because this callback may
                                // run off the main thread.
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
                    public void onFailure(Call call, String msg) {
                        // Status stays 2 here, so the next tap retries with the same
                        // compressedFile.
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络异常，请重试");
                    }
                });
    }

    /**
     * 鲁班压缩图片
     *
     * @param path 原图路径
     */
    private void lubanCompress(String path) {
        // Compressed output goes to the first app-specific external DCIM directory.
        String targetDir = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0].getAbsolutePath();
        // An empty path, such as an unresolved URI, or an empty directory aborts with a toast and
        // leaves status unchanged.
        if (StringUtil.isEmpty(path) || StringUtil.isEmpty(targetDir)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        Luban.with(mContext)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(targetDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The only place status becomes 2, so the report can be requested only
                        // after a successful compression.
                        status = 2;
                        compressedFile = file;
                        // The label depends on whether a reward video will precede the report.
                        takePhotoBtn.setText("1".equals(findByKey("reward_ad_show")) ? "看视频获取报告" : "获取报告");
                        Picasso.get().load(compressedFile).transform(new CircleTransform()).into(ivPicShow);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, status and any earlier compressedFile are kept.
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }

    /**
     * 初始化广告
     */
    private void initAd() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(DiscoverySkinActivity.this);
    }

    /**
     * 加载并且展示广告
     */
    private void loadAndShowAd() {
        // Both flags are reset for each showing. A remote allow_skip_reward of "1" presets
        // finished, so closing or skipping still gives the report.
        isVideoSkipped = false;
        isVideoFinished = false;
        String skip = findByKey("allow_skip_reward");
        if ("1".equals(skip)) {
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);
        mDialog =  LoadDialogUtils.createLoadingDialog(this, "视频加载中...");
        // The ad slot ID comes from the remote key reward_ad_code.
        String codeId = "";
        codeId = findByKey("reward_ad_code");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                //广告加载失败
                Log.e(TAG, "Callback --> " + "onError: " + i + ", " + s);
                // A load failure falls back to requesting the report directly.
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> " + "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                Log.e(TAG, "Callback --> " + "onRewardVideoCached");
                // This overload shows the ad as soon as it is cached. The interaction listener was
                // attached earlier in onRewardVideoAdLoad.
                ttRewardVideoAd.showRewardVideoAd(DiscoverySkinActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The interaction listener is attached here, when the ad loads, so it is in place
                // before the cached callback shows the ad.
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
                        // After a skip, onSkippedVideo has already either requested the report or
                        // shown the toast, so the close is ignored.
                        if(isVideoSkipped){
                            return;
                        }
                        // If the video is not finished, the dialog closes and a toast explains.
                        // Status stays 2, so tapping again loads a new ad.
                        if (isVideoFinished) {
                            goReport(compressedFile);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Completion alone does not request the report; that happens when the ad
                        // closes or is skipped.
                        isVideoFinished = true;
                    }

                    // Playback errors fall back to the report rather than leaving the user without
                    // one.
                    @Override
                    public void onVideoError() {
                        //视频播放失败会返回
                        goReport(compressedFile);
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        // Applies the same finished-or-not rule as onAdClose and marks the skip so
                        // the later close does nothing.
                        isVideoSkipped = true;
                        if (isVideoFinished) {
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

    /**
     * 开始动画
     * @param v 需要加载动画的控件
     */
    public void startScaleInAnim(View v) {
        // Scales from 1.0 to 1.1 around the view's centre over 1000 ms, then reverses endlessly: a
        // two-second grow-and-shrink pulse.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();
        v.startAnimation(scaleAnimation);
    }

}
