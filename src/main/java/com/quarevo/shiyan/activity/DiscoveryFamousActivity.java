/*
 * Lets the user pick or shoot a portrait, shrinks it with Luban, uploads it and asks a server
 * which famous face it most resembles, optionally after a reward video. A tap on takePhotoBtn goes
 * to showPicSelector: with status 1 it opens the action sheet, whose choice runs a permission
 * check, then the gallery or camera, then onActivityResult and lubanCompress. A successful
 * compression sets status to 2 and stores compressedFile, so the next tap runs goReport, directly
 * or after loadAndShowAd. goReport gets upload parameters, uploads the file, posts its URL for
 * matching and opens DiscoveryFamousReportActivity with the best match; failures set status back
 * to 1.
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
 * Implementing ActionSheet.OnActionSheetSelected makes the sheet opened in showPicSelector report
 * the chosen button to onClick(int).
 */
public class DiscoveryFamousActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {
    private static final String TAG = "DiscoveryFamousActivity";

    private Button returnBtn;
    private ImageView uploadPortrait;
    private ImageView anonymousPortrait;
    private TextView similarTxt;
    private Button takePhotoBtn;
    /**
     * Kept as a field so onResume and onPause can restart and cancel the pulse begun in
     * startScaleInAnim.
     */
    private ScaleAnimation scaleAnimation = null;
    //拍照或修改头像路径
    private Uri picUri = null;
    //压缩后的图片文件
    private File compressedFile;
    //加载对话框
    private Dialog mDialog;
    //操作状态 1等待按钮操作 2等待结果反馈
    private  int status = 1;

    /**
     * Built in initView only when reward_ad_show is "1"; loadAndShowAd uses it to request the
     * reward video.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Both flags are reset at the start of every loadAndShowAd and then read by onAdClose and
     * onSkippedVideo to decide whether the result is fetched.
     */
    private boolean isVideoFinished = false;
    private boolean isVideoSkipped = false;
    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_famous_return);
        returnBtn.setOnClickListener(v -> finish());

        uploadPortrait = findViewById(R.id.uploadPortrait);
        anonymousPortrait = findViewById(R.id.anonymousPortrait);
        similarTxt = findViewById(R.id.similarTxt);

        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(v -> showPicSelector());
        // 初始化广告sdk
        if ("1".equals(findByKey("reward_ad_show"))) {
            initAd();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_famous;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before startScaleInAnim has created the animation.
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
     * 头像选择弹窗事件监听
     */
    @Override
    public void onClick(int whichButton) {
        // 100 and 200 are the sheet's gallery and camera button codes; any other value, such as a
        // cancel, is ignored.
        switch (whichButton) {
            case 100: {
                //从相册选择
                applyStorageDynamicPermission();
                break;
            }
            case 200: {
                //拍照
                applyCameraDynamicPermission();
                break;
            }
            default:
                break;
        }
    }

    //选择相册
    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is matched by case 1 in onActivityResult; the storage permission request
        // uses the same number, so its callback can call this again.
        startActivityForResult(intent, 1);
    }

    //拍照
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file and its URI are made before the camera opens, because with EXTRA_OUTPUT the
        // photo is written there and onActivityResult reads it through picUri, not from the
        // returned Intent.
        File file = ImageUtil.createImgFile(this, "famous");
        //通过文件获得 uri
        try {
            picUri = ImageUtil.getUriFromFile(this, file);
            // Lets the camera app write through the URI handed to it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //传递路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, 2);//采用 ForResult 打开
        } catch (Exception e) {
            Log.i("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    //申请读存储空间动态权限
    private void applyStorageDynamicPermission() {
        // Below Android 13 both storage permissions must be granted; from 13 on only
        // READ_MEDIA_IMAGES is checked. When missing, a tip popup is shown and the request's
        // outcome arrives in onRequestPermissionsResult with code 1, which then calls choosePic.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                //选择相册
                choosePic();
            } else {
                //存在未授权的权限
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, 1);//1为选择相册
            }
        } else {
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_MEDIA_IMAGES)==PackageManager.PERMISSION_GRANTED){
                choosePic();
            }else{
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                }, 1);//1为选择相册
            }
        }
    }

    //申请相机动态权限
    private void applyCameraDynamicPermission() {
        // Both branches overwrite this initial value with the real check, so takePic runs here
        // only if the camera was already granted; otherwise the request with code 2 calls takePic
        // from onRequestPermissionsResult.
        int cameraPermission = PackageManager.PERMISSION_GRANTED;//默认为0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                //存在未授权的权限
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA
                }, 2);//2为拍照
            }
        } else {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                //存在未授权的权限
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA
                }, 2);//2为拍照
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
        // The key "picUri" must match the one read in onRestoreInstanceState.
        outState.putParcelable("picUri", picUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring picUri lets case 2 of onActivityResult find the camera's file even after the
        // activity was recreated while the camera was open.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * 拍照/相册选中处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled or failed picks leave status, picUri and compressedFile as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    //相册选择
                    picUri = data.getData();
                    String path = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                    lubanCompress(path);
                    break;
                }
                case 2: {
                    //拍照
                    String path2 = FilePathNewUtil.getFileAbsolutePath(mContext, picUri);
                    lubanCompress(path2);
                    break;
                }
                default:
                    Log.d("onActivityResultOther", "other invoke");
                    break;
            }
        }
    }

    private void showPicSelector() {
        // Status 1 means no compressed image exists yet, so the tap opens the picker. Status 2
        // means compressedFile is ready, so the tap fetches the result, behind a reward video when
        // reward_ad_show is "1".
        if (status == 1) {
            ActionSheet.showSheet(this, this, null);
        } else {
            if("1".equals(findByKey("reward_ad_show"))){
                try {
                    // Any exception while starting the ad load falls back to fetching the result
                    // at once, so the result is not lost to an ad failure.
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
     * 检查权限申请结果，处理不同权限逻辑
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionRequestSuccessResult = true;
        // Every denied entry shows a toast naming camera or album and opens this app's settings
        // page; the flag turns false so nothing is launched below.
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Any permission other than CAMERA is labelled as the album, which covers both
                // storage permissions and READ_MEDIA_IMAGES.
                String permissionName = "android.permission.CAMERA".equals(permissions[i]) ? "相机" : "相册";
                showToast("请授予访问 " + permissionName + " 权限");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                permissionRequestSuccessResult = false;
            }
        }
        // Hides the tip popup that was shown just before requestPermissions.
        PopupPermissionUtil.showPermissionsTip(this, false);
        if (permissionRequestSuccessResult) {
            // Request codes follow the ones used when asking: 1 reopens the gallery, 2 the camera.
            switch (requestCode) {
                case 1:
                    //选择相册
                    choosePic();
                    break;
                case 2:
                    //拍照
                    takePic();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Closing any earlier dialog before making a new one keeps a single loading dialog in mDialog.
     * The first call is an async GET for upload parameters; its data object is handed to postFile
     * and also supplies "dir". The upload and the matching call then run synchronously inside that
     * callback, which is why UI changes below go through runOnUiThread and showToastSync.
     */
    public void goReport(File file) {
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI匹配中...");
        OkHttpUtils.builder().url("https://api.app.example/gcapi/file/signature")
                .addParam("platform", "android")
                .get().async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String data) {
                        JsonObject tempData = new Gson().fromJson(data, ApiResponse.class).getData();
                        // A dash-free random UUID gives a unique name, for example "famous_" plus
                        // 32 hex characters plus ".jpg".
                        String fileName = "famous_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";

                        int uploadStatus = OkHttpUtils.builder().url("https://assets.app.example")
                                .postFile(fileName, file, tempData).syncFile();
                        Log.d("uploadStatus", uploadStatus + "");
                        // Only a status of 200 counts as an upload; any other value closes the
                        // dialog, sets status to 1 and asks for a new upload.
                        if (uploadStatus == 200) {
                            //文件上传后的完整路径
                            String picUrl = "https://assets.app.example/" + tempData.get("dir").getAsString() + fileName;
                            Map<String, String> params = new HashMap<>();
                            params.put("portrait", picUrl);
                            params.put("type", "famous");

                            String backStr = OkHttpUtils.builder().url("https://api.app.example/gcapi/ai/face/similar").post(new Gson().toJson(params)).sync();
                            ApiResponse apiResponse = new Gson().fromJson(backStr, ApiResponse.class);
                            LoadDialogUtils.closeDialog(mDialog);
                            // A code of 1 means the server recognized a face; any other code sends
                            // the user back to choosing a picture.
                            if (apiResponse.getCode() == 1) {
                                JsonObject aiResult = apiResponse.getData();
                                String portrait = aiResult.get("portrait").getAsString();
                                Bundle bundle = new Bundle();
                                bundle.putString("picUrl", portrait);
                                // Only the first entry of similarFaceList is used; a JSON null or
                                // an empty list is treated as no match.
                                if (!aiResult.get("similarFaceList").isJsonNull() && aiResult.getAsJsonArray("similarFaceList").size() > 0) {
                                    JsonObject similarFaceResult = aiResult.getAsJsonArray("similarFaceList").get(0).getAsJsonObject();
                                    bundle.putString("name", similarFaceResult.get("name").getAsString());
                                    bundle.putString("similarVal", similarFaceResult.get("similarVal").getAsString());
                                    // name, similarVal and faceUrl must all be present in that
                                    // entry, since getAsString is called on each.
                                    bundle.putString("faceUrl", similarFaceResult.get("faceUrl").getAsString());
                                    // status stays 2 here, so on return the button still fetches a
                                    // result for the same compressedFile.
                                    navigateToWithBundle(DiscoveryFamousReportActivity.class, bundle);
                                } else {
                                    // Setting status to 1 and restoring the button text makes the
                                    // next tap open the picker again; setText is posted to the UI
                                    // thread because this callback runs off it.
                                    status = 1;
                                    runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                                    showToastSync("未匹配到人脸信息");
                                }
                            } else {
                                status = 1;
                                runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                                showToastSync("未识别到人脸信息，请重新上传");
                            }
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            status = 1;
                            runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                            showToastSync("网络异常，请重新上传");
                        }
                    }

                    @Override
                    public void onFailure(Call call, String errMsg) {
                        // On a failed signature request status stays 2, so tapping again retries
                        // with the same compressedFile.
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络异常，请重试");
                    }
                });
    }

    /**
     * Asks the media scanner to index the given URI so the image shows up in the gallery.
     */
    private void galleryAddPic(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);
    }

    private void lubanCompress(String path) {
        // Compressed output goes to the app's first DCIM external files directory; if the source
        // path or this directory is empty, nothing is compressed.
        String basePath = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0].getAbsolutePath();
        if (StringUtil.isEmpty(path) || StringUtil.isEmpty(basePath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        Luban.with(mContext)
                .load(path)                     //传入要压缩的图片
                .ignoreBy(100)                  //设置不压缩的大小
                .setTargetDir(basePath)         //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // status and compressedFile are set together, so a status of 2 always
                        // comes with a file to upload. The button text tells the user whether a
                        // video comes first.
                        status = 2;
                        compressedFile = file;
                        takePhotoBtn.setText("1".equals(findByKey("reward_ad_show")) ? "看视频查看结果" : "查看结果");
                        Picasso.get().load(compressedFile).transform(new CircleTransform()).into(uploadPortrait);
                        // The second portrait and the similarity text go back to placeholders
                        // until a new result is shown.
                        Picasso.get().load(R.drawable.anonymous_portrait).transform(new CircleTransform()).into(anonymousPortrait);
                        similarTxt.setText("? %");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compression keeps any earlier status and compressedFile
                        // unchanged.
                        showToast("加载失败，请检查后重新选择");
                    }
                })//设置回调接口
                .launch();
    }

    private void initAd() {
        // 获取TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    private void loadAndShowAd(){
        // When allow_skip_reward is "1", isVideoFinished starts true, so skipping or closing the
        // video still yields the result; otherwise only onVideoComplete sets it.
        isVideoSkipped = false;
        isVideoFinished = false;
        if ("1".equals(findByKey("allow_skip_reward"))) {
            isVideoFinished = true;
        }
        // 开始加载广告
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "视频加载中...");
        String rewardAdCode = findByKey("reward_ad_code");
        // The code id comes from the reward_ad_code config key; the ad is requested in portrait
        // orientation with preload loading.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardAdCode)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {


            // A load error falls back to goReport so the user still gets a result without the
            // video.
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + String.valueOf(message));
                goReport(compressedFile);
            }


            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(final TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                ad.showRewardVideoAd(DiscoveryFamousActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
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
                        // A skip was already handled in onSkippedVideo, so close acts only for
                        // unskipped videos: a finished one fetches the result, an unfinished one
                        // closes the dialog and asks the user to watch it all, leaving status at 2
                        // for another try.
                        if (!isVideoSkipped) {
                            if (isVideoFinished) {
                                goReport(compressedFile);
                            } else {
                                LoadDialogUtils.closeDialog(mDialog);
                                ToastUtils.showToastAtCenter("看完完整视频获取报告");
                            }
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        isVideoFinished = true;
                    }

                    // A playback error also falls back to fetching the result.
                    @Override
                    public void onVideoError() {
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
                        // Setting isVideoSkipped first stops the onAdClose that may follow from
                        // calling goReport a second time.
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
     * 缩放动画
     */
    public void startScaleInAnim(View view) {
        // Scales from 1.0 to 1.1 around the view's centre over 1000 ms, then reverses, forever,
        // giving a steady pulse; fillAfter keeps the last frame when it is cancelled in onPause.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();
        view.startAnimation(scaleAnimation);
    }

}
