/*
 * Lets the user pick an album image or take a camera photo, compresses it, previews it cropped to
 * 3:2 with rounded corners, then on a second tap uploads it for food recognition and opens the
 * report screen with the result. A tap on takePhotoBtn goes to showPicSelector, which branches on
 * status. While status is 1, the action sheet choice goes through a permission check to choosePic
 * or takePic, and onActivityResult passes the image path to lubanCompress. A successful
 * compression sets compressedFile and status 2. The next tap then runs goReport, either directly
 * or after a reward video when the config key reward_ad_show reads "1". goReport fetches upload
 * signing fields, uploads the file, calls the recognition endpoint and navigates or resets status
 * to 1.
 */
package com.quarevo.shiyan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 拍照返回结果需要注意的权限：android.permission.CAMERA
 */
public class DiscoveryFoodActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {


    private static final String TAG = "DiscoveryFoodActivity";
    private Button returnBtn;
    private ImageView ivPicShow;
    private Button takePhotoBtn;
    private ScaleAnimation scaleAnimation = null;
    /**
     * Content URI of the current image: the camera output target set by takePic before launching,
     * or the album pick set in onActivityResult; both paths resolve it to a file path for
     * compression.
     */
    private Uri picUri = null;
    /**
     * Defaults of 600x400 until compression decodes the real bounds; both are then cropped to 3:2
     * and passed to the report screen.
     */
    private int picWidth = 600;
    private int picHeight = 400;
    private int status = 1; // 1为初始状态，2为已选择图片
    /**
     * Set in the same compression callback that sets status to 2, so goReport, reachable only at
     * status 2, always finds it assigned.
     */
    private File compressedFile;  // 用于存储压缩后的文件
    /**
     * Single loading dialog shared by the ad load and the recognition flow; each creator closes
     * the previous one first so at most one is open.
     */
    private Dialog mDialog;

    /**
     * Reset on every ad attempt; set early when allow_skip_reward is "1", so a skipped or closed
     * video still leads to the report.
     */
    private boolean isVideoFinished = false;//默认未看完
    /**
     * Marks that onSkippedVideo already handled the outcome, so the later onAdClose returns
     * without a second report or toast.
     */
    private boolean isVideoSkipped = false;//判断是否关闭的标志

    /**
     * Created only by initAd under the reward_ad_show check; loadAndShowAd runs under the same
     * check.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;


    @Override
    protected int initLayout() {
        return R.layout.activity_discovery_food;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Wires the back button, starts the breathing animation at once and creates the ad loader
        // only when reward_ad_show reads "1".
        returnBtn = findViewById(R.id.btn_food_return);
        returnBtn.setOnClickListener(view -> {
            finish();
        });
        ivPicShow = findViewById(R.id.ivPicShow);

        // 拍照/选照片按钮呼吸动画
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(view -> {
            showPicSelector();
        });
        // 奖励视频是否展示
        if ("1".equals(findByKey("reward_ad_show"))) {
            initAd();
        }

    }


    @Override
    public void onClick(int whichButton) {
        // Action sheet callback: 100 is the album path, 200 the camera path; any other value does
        // nothing.
        if (whichButton == 100) {
            applyStorageDynamicPermission();
        } else if (whichButton == 200) {
            applyCameraDynamicPermission();
        }
    }


    /**
     * 从相册获取照片
     */
    private void choosePic() {
        // Request code 1; the picked URI comes back in the result intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }


    /**
     * 拍照获取本地返回图像，并生成文件
     */
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is created before launch; picUri must outlive the call because
        // onActivityResult for code 2 reads it rather than the result intent.
        File imgFile = ImageUtil.createImgFile(this, "food");
        try {
            picUri = ImageUtil.getUriFromFile(this, imgFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            // A failure building the URI or launching the camera only logs and shows a toast;
            // status stays 1.
            Log.i("TakePicInvokeErr", ex.toString());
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

    /**
     * 拍照/相册返回结果处理，压缩所选图片
     *
     * @param requestCode 请求标识码
     * @param resultCode  结果码
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Only RESULT_OK is handled; a cancelled pick or capture leaves status and the preview
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                picUri = data.getData();
                // FIT_CENTER is applied only on the album path.
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else if (requestCode == 2) {
                // Relies on picUri set by takePic, or restored after recreation.
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * 获取读写权限
     */
    private void applyStorageDynamicPermission() {
        // 申请相册权限，只针对Android13及以上，其它版本仍走旧逻辑即可
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 both READ and WRITE external storage must be granted; from API 33 only
            // READ_MEDIA_IMAGES. When granted the picker opens at once; otherwise the request uses
            // code 1 and onRequestPermissionsResult opens the picker.
            @SuppressLint("InlinedApi") int readExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            @SuppressLint("InlinedApi") int writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readExternalStorage == PackageManager.PERMISSION_GRANTED && writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
                choosePic();
            } else {
                // 权限申请和权限申请失败提示同时展示
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            @SuppressLint("InlinedApi") int readImage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (readImage != PackageManager.PERMISSION_GRANTED) {
                // 权限申请和权限申请失败提示同时展示
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else {
                choosePic();
            }
        }
    }

    /**
     * 获取相机权限
     */
    private void applyCameraDynamicPermission() {
        // Both branches run the same CAMERA check, so camera ends as its real grant state; when
        // not granted, the request uses code 2 and takePic waits for the result callback.
        int camera = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (camera != PackageManager.PERMISSION_GRANTED) {
                // 权限申请和权限申请失败提示同时展示
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (camera != PackageManager.PERMISSION_GRANTED) {
                // 权限申请和权限申请失败提示同时展示
                PopupPermissionUtil.showPermissionsTip(this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }

        // Launches directly only when already granted, so a pending request never opens the camera
        // twice.
        if (camera == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }


    /**
     * 应用请求结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays, read index by index.
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            // Each denied permission opens this app's settings page. Any denial also stops the
            // follow-up album or camera launch.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String keyPermission = permissions[i];
                // Every permission other than CAMERA gets the album label, so each denied storage
                // permission gives its own toast and settings launch.
                if (Manifest.permission.CAMERA.equals(keyPermission)) {
                    keyPermission = "相机";
                } else {
                    keyPermission = "相册";
                }
                showToast("请授予访问 " + keyPermission + " 权限");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                allGranted = false;
            }
        }
        // 权限处理成功或失败，关闭浮窗
        PopupPermissionUtil.showPermissionsTip(this, false);
        if (allGranted) {
            // Codes 1 and 2 match the requests made by the storage and camera methods.
            if (requestCode == 1) {
                choosePic();
            } else if (requestCode == 2) {
                takePic();
            }
        }
    }


    /**
     * 获取照片并识别食品
     * 上传压缩后的图片并调用识别接口；
     * 识别成功则携带识别内容跳转到结果展示界面，失败则提示用户重新上传。
     */
    public void goReport() {
        // Closes any open dialog, such as the video loading one, before showing the recognition
        // dialog.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI识别中...");
        // Three steps: an async GET for signing fields, then a synchronous upload and a
        // synchronous recognition call made inside that callback, so they run strictly in order.
        // UI changes in the callback go through runOnUiThread or the Sync toast helper.
        OkHttpUtils.builder().url("https://api.foodapp.example/gcapi/file/signature").addParam("platform", "android").get().async(new OkHttpUtils.ICallBack() {
            @Override
            public void onSuccessful(Call call, String data) {
                Gson gson = new Gson();
                ApiResponse response = gson.fromJson(data, ApiResponse.class);
                // Holds the signing fields passed to postFile and the dir prefix used to build the
                // public URL.
                JsonObject responseData = response.getData();

                // 获取签名参数，拼接图片名称，上传文件
                String filename = "food_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                // Only HTTP 200 counts as a successful upload; any other status takes the network
                // error branch.
                int uploadStatus = OkHttpUtils.builder().url("https://assets.foodapp.example").postFile(filename, compressedFile, responseData).syncFile();
                Log.d("uploadStatus", uploadStatus + "");
                if (uploadStatus == 200) {
                    // Host, then dir, then filename, with no separator added between dir and
                    // filename.
                    String OSS_PIC_URL = "https://assets.foodapp.example/" + responseData.get("dir").getAsString() + filename;
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("imageUrl", OSS_PIC_URL);

                    String foodBack = OkHttpUtils.builder().url("https://api.foodapp.example/gcapi/ai/food/recognize").post(new Gson().toJson(paramMap)).sync();
                    ApiResponse response_food = gson.fromJson(foodBack, ApiResponse.class);
                    LoadDialogUtils.closeDialog(mDialog);
                    // Success needs code 1 and non-null data; the data must hold calorie, score
                    // and category, which are read as strings.
                    if (response_food.getCode() == 1 && response_food.getData() != null) {
                        JsonObject dataFood = response_food.getData();
                        Bundle bundle = new Bundle();
                        // Passes the local content URI, the remote URL and the cropped 3:2 size,
                        // so the report screen can show the same crop.
                        bundle.putString("picUri", ImageUtil.getUriFromFile(mContext, compressedFile).toString());
                        bundle.putString("picUrl", OSS_PIC_URL);
                        bundle.putInt("picWidth", picWidth);
                        bundle.putInt("picHeight", picHeight);
                        bundle.putString("calorie", dataFood.get("calorie").getAsString());
                        bundle.putString("score", dataFood.get("score").getAsString());
                        bundle.putString("category", dataFood.get("category").getAsString());

                        navigateToWithBundle(DiscoveryFoodReportActivity.class, bundle);
                    } else {
                        // A failed recognition resets status to 1 so the next tap reopens the
                        // selector; the next successful compression replaces compressedFile.
                        status = 1;
                        runOnUiThread(() -> {
                            takePhotoBtn.setText("选择图片/拍照");
                        });
                        showToastSync("未识别到菜品信息，请重新上传");
                    }
                } else {
                    LoadDialogUtils.closeDialog(mDialog);
                    status = 1;
                    runOnUiThread(() -> {
                        takePhotoBtn.setText("选择图片/拍照");
                    });
                    showToastSync("网络异常，请重新上传");
                }
            }

            @Override
            public void onFailure(Call call, String errorMsg) {
                // Unlike the other failure branches, status stays 2, so the next tap retries with
                // the same compressed file.
                LoadDialogUtils.closeDialog(mDialog);
                showToastSync("网络异常，请重试");

            }
        });

    }


    /**
     * 压缩图片
     *
     * @param oldPath
     */
    private void lubanCompress(String oldPath) {
        // Output goes to the first entry of the app's external DCIM directories.
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM);
        String targetStorePath = externalFilesDirs[0].getAbsolutePath();
        // Both paths must be non-empty; otherwise only a toast is shown.
        if (!(StringUtil.isEmpty(oldPath) || StringUtil.isEmpty(targetStorePath))) {
            // ignoreBy(100) makes Luban leave files under 100 KB uncompressed.
            Luban.with(mContext).load(oldPath).ignoreBy(100).setTargetDir(targetStorePath)//缓存压缩的图片路径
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
                            compressedFile = file;
                            takePhotoBtn.setText("1".equals(findByKey("reward_ad_show")) ? "看视频获取识别结果" : "获取识别结果");
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Reads only the image bounds, without decoding pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(compressedFile.getAbsolutePath(), options);
                            picWidth = options.outWidth;
                            picHeight = options.outHeight;
                            // 若宽高比大于1.5以1.5为标准，小于等于1.5以1.5为标准量
                            if ((double) picWidth / picHeight > 1.5) {
                                double croppedWidth = picHeight * 1.5;
                                picWidth = Double.valueOf(croppedWidth).intValue();
                            } else {
                                double croppedHeight = picWidth / 1.5;
                                picHeight = Double.valueOf(croppedHeight).intValue();
                            }
                            // Crops to the computed size first, then rounds all corners with
                            // radius 25 and margin 0.
                            Picasso.get().load(compressedFile)
                                    .transform(new CropTransformation(picWidth, picHeight))
                                    .transform(new RoundedCornersTransformation(25, 0, RoundedCornersTransformation.CornerType.ALL))
                                    .into(ivPicShow);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            showToast("加载失败，请检查后重新选择");
                        }
                    }).launch();    //启动压缩
        } else {
            showToast("选择图片出错，请重新选择");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the breathing animation started in initView.
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    private void initAd() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    private void loadAndShowAd() {
        // Both flags are reset each attempt so a previous video's outcome does not carry over.
        isVideoSkipped = false;
        isVideoFinished = false;
        // 是否允许跳过完整视频：允许时跳过视频后流程正常进行
        if ("1".equals(findByKey("allow_skip_reward"))) {
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "视频加载中...");

        String codeId = findByKey("reward_ad_code");
        // The slot ID comes from the reward_ad_code config key; vertical orientation with PRELOAD
        // load type.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)//推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + message);
                // A failed ad load falls back to the report so recognition is not blocked.
                goReport();

            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // The video is shown from the cached callback; its interaction listener is
                // attached in onRewardVideoAdLoad.
                ad.showRewardVideoAd(DiscoveryFoodActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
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
                        if (isVideoSkipped) return;
                        // Without a finished video, closing only dismisses the dialog and asks for
                        // a full viewing; status stays 2, so tapping again loads a new video.
                        if (isVideoFinished) {
                            // 可以自行发放奖励
                            goReport();
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Set when playback reaches the end, which makes a later close or skip
                        // produce the report.
                        isVideoFinished = true;
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error goes straight to the report.
                        goReport();
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        // Set before the outcome check so the close callback that follows is
                        // ignored.
                        isVideoSkipped = true;
                        if (isVideoFinished) {
                            // 可以自行发放奖励
                            goReport();
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }

                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {

                    }
                });
            }

        });
    }

    /**
     * 实体点击获取照片
     */
    private void showPicSelector() {
        if (status == 1) {
            // 未选择图片时先选图，压缩成功后status变为2，再次点击上传服务器并识别
            ActionSheet.showSheet(this, this, null);
        } else {
            // 奖励视频是否展示
            if ("1".equals(findByKey("reward_ad_show"))) {
                // Any exception thrown while building or requesting the ad falls back to the
                // report.
                try {
                    loadAndShowAd();
                } catch (Exception exception) {
                    goReport();
                    Log.e("AdShowErr", exception.toString());
                }
            } else {
                goReport();
            }

        }
    }


    /**
     * 按钮呼吸缩放动画
     *
     * @param pos
     */
    public void startScaleInAnim(View pos) {
        // 以自身中心为轴心进行缩放
        scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from 1.0 to 1.1 around the view's center over 1000 ms, reversing without end so
        // the button keeps growing and shrinking. fillAfter keeps the last frame. The field keeps
        // the animation so onPause can cancel it.
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);// 倒序
        scaleAnimation.setRepeatCount(Animation.INFINITE);// 无限重复
        scaleAnimation.start();
        pos.startAnimation(scaleAnimation);// 开始进行动画的显示。
    }

}
