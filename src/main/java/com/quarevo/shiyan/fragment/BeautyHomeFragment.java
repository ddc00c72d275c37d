/*
 * Runs a photo-to-face-report flow. A tap on the main button opens an action sheet: the user picks
 * a gallery image or takes a camera shot, asking for storage, media or camera permission first if
 * needed. The chosen image is compressed with Luban, shown as a preview, and the `status` field
 * moves from 1 to 2. The next tap may first play a reward video ad. It then uploads the compressed
 * file using a signature fetched from the server, asks the server for face recognition on the
 * uploaded URL, and opens BeautyReportActivity with the parsed values. Remote config read at
 * start-up is stored with `insertVal` and read back with `findByKey` to decide whether the ad
 * plays and whether skipping counts; a version check also runs shortly after the view is built.
 */
package com.quarevo.shiyan.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.quarevo.shiyan.activity.BeautyReportActivity;
import com.quarevo.shiyan.activity.ComplaintActivity;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.api.ApiResponse;
import com.quarevo.shiyan.entity.BeautyInfo;
import com.quarevo.shiyan.entity.UpgradeInfo;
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
import com.quarevo.shiyan.util.UpgradeDialogUtil;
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
 * Implements ActionSheet.OnActionSheetSelected so the sheet opened by showPicSelector reports the
 * chosen item to onClick(int), with 100 for the album and 200 for the camera.
 */
public class BeautyHomeFragment extends BaseFragment implements ActionSheet.OnActionSheetSelected {
    private static final String TAG = "DiscoveryStarActivity";
    private TextView btnComplaint;
    private Button takePhotoBtn;
    /**
     * Drives what the main button does. At 1, showPicSelector opens the action sheet. At 2, set
     * only when compression succeeds, the tap leads to the ad or report. reTestBtn, a compression
     * error and every failed recognition result set it back to 1, some of them from the network
     * callback rather than the UI thread.
     */
    private int status = 1; //1表示未选择，2表示已选择未提交
    private ImageView ivPicShow;
    /**
     * The loading dialog currently shown, if any; each place that shows one closes the previous
     * one first, so only one is referenced at a time.
     */
    private Dialog mDialog;
    private Button reTestBtn;
    /**
     * Created by startScaleInAnim in initView; onPause cancels it and onResume starts it again, so
     * it is null only before the view is built.
     */
    private ScaleAnimation scaleAnimation = null;
    /**
     * For the camera, the URI handed to the camera app as the output target before launch and read
     * back when the result arrives; for the gallery, replaced by the URI the picker returns. It is
     * kept in the saved instance state.
     */
    private Uri picUri = null;
    /**
     * The compressed picture from lubanCompress, which goReport uploads.
     */
    private File compressedFile;
    /**
     * Created only by initAd, which runs only when the config returns reward_ad_show "1";
     * loadAndShowAd uses it directly, and an exception thrown there is caught by showPicSelector,
     * which then calls goReport.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Both flags are cleared at the start of every loadAndShowAd. isVideoFinished is preset to
     * true when skipping is allowed and set by onVideoComplete; isVideoSkipped is set by
     * onSkippedVideo so that the close callback does not act a second time.
     */
    private boolean isVideoFinished = false;
    private boolean isVideoSkipped = false;

    public static BeautyHomeFragment newInstance() {
        return new BeautyHomeFragment();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btnComplaint = mRootView.findViewById(R.id.complaintBtn);
        takePhotoBtn = mRootView.findViewById(R.id.takePhotoBtn);
        ivPicShow = mRootView.findViewById(R.id.ivPicShow);
        reTestBtn = mRootView.findViewById(R.id.reTestBtn);

        //按钮缩放动画实现
        startScaleInAnim(takePhotoBtn);
        btnComplaint.setOnClickListener(view -> {
            navigateTo(ComplaintActivity.class);
        });

        // The same button either starts picture selection or requests the report, depending on
        // status.
        takePhotoBtn.setOnClickListener(view -> {
            showPicSelector();
        });

        // Hidden until a compressed picture is ready. Its click resets status and the button text
        // before calling showPicSelector, so the sheet opens instead of the report path.
        reTestBtn.setVisibility(View.INVISIBLE);
        reTestBtn.setOnClickListener(view -> {
            status = 1;
            takePhotoBtn.setText("选择图片/拍照");
            reTestBtn.setVisibility(View.INVISIBLE);
            showPicSelector();
        });
        //初始化应用配置信息
        initAppCfg();

        // Posted on the current thread's looper 100 ms later, so the version check starts only
        // after initView returns and after the config request has been subscribed.
        new Handler().postDelayed(() -> checkVersion(), 100);
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_beauty;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the pulse, since onPause cancelled it.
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

    public void startScaleInAnim(View view) {
        // Scales from 1.0 to 1.1 about the view's centre (0.5, 0.5 relative to itself); a 200 px
        // wide button grows to 220 px, 10 px on each side.
        scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f); //这些参数分别为放大的起始x倍数，结束x放大倍数，起始y倍数，结束y放大倍数，伸缩位置的x值类型，伸缩位置的x坐标值，伸缩位置的y值类型，伸缩位置的y坐标值
        scaleAnimation.setDuration(1000); //动画时长1000ms
        scaleAnimation.setFillAfter(true);
        // With REVERSE and INFINITE repeats, one cycle is 1000 ms growing plus 1000 ms shrinking,
        // so the button pulses every 2 seconds until cancelled.
        scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);//设置重复模式，反转表示当动画达到最大值，会再次默认值伸缩，造成一直收缩，伸缩的动画
        scaleAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数，无限重复
        scaleAnimation.start();
        view.startAnimation(scaleAnimation);
    }

    /*----------选择图片相关代码开始----------*/
    @Override
    public void onClick(int actionSheetItem) {
        // Any other item value, such as a cancel, is ignored.
        switch (actionSheetItem) {
            case 100:
                applyStorageDynamicPermission();
                break;
            case 200:
                applyCameraDynamicPermission();
                break;
        }
    }

    /**
     * OnClick中动态申请存储权限
     */
    private void applyStorageDynamicPermission() {
        //判断API版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //判断权限
            int readCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            // Below API 33 both read and write storage must be granted. If either is missing, both
            // are requested with code 1, and onRequestPermissionsResult calls choosePic once all
            // are granted.
            int writeCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //申请权限
            if ((readCheck != PackageManager.PERMISSION_GRANTED) || (writeCheck != PackageManager.PERMISSION_GRANTED)) {

                //授权弹窗提示
                PopupPermissionUtil.showPermissionsTip(getContext(), true);
                //申请授权
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                //已经持有了权限
                choosePic();
            }
        } else {
            // From API 33 on, READ_MEDIA_IMAGES alone gates the gallery, requested with the same
            // code 1.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {

                //授权弹窗提示
                PopupPermissionUtil.showPermissionsTip(getContext(), true);
                //申请授权
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);

            } else {
                //有了权限
                choosePic();
            }
        }
    }

    /**
     * OnClick中动态申请相机权限
     */
    private void applyCameraDynamicPermission() {
        // Overwritten in both branches; it keeps GRANTED only if the camera permission is already
        // held.
        int cameraCheck = PackageManager.PERMISSION_GRANTED;
        //判断API版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Both API branches check and request CAMERA the same way, with request code 2.
            cameraCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            //申请权限
            if (cameraCheck != PackageManager.PERMISSION_GRANTED) {

                //授权弹窗提示
                PopupPermissionUtil.showPermissionsTip(getContext(), true);
                //申请授权
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            cameraCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            //申请权限
            if (cameraCheck != PackageManager.PERMISSION_GRANTED) {

                //授权弹窗提示
                PopupPermissionUtil.showPermissionsTip(getContext(), true);
                //申请授权
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }

        //已经获得了权限
        if (cameraCheck == PackageManager.PERMISSION_GRANTED) {
            // Runs only when permission was already held; otherwise takePic is started later from
            // onRequestPermissionsResult.
            takePic();
        }
    }

    /**
     * 点击上传图片
     */
    private void showPicSelector() {
        if (status == 1) {
            ActionSheet.showSheet(getActivity(), this, null);
        } else {
            // The ad plays only when the stored reward_ad_show is exactly "1". The catch covers
            // only exceptions thrown while starting the ad load; failures reported later through
            // the ad callbacks call goReport themselves.
            if ("1".equals(this.findByKey("reward_ad_show"))) {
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
     * 用户权限申请的回调方法
     *
     * @param requestCode  申请码，onClick()方法里申请，则是对应的 1-读写文件，2-相机
     * @param permissions  返回参数，本次申请的权限
     * @param grantResults 返回参数，本次申请权限的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;//所有权限均已通过
        // Every denied permission shows a toast naming the camera or the album and opens this
        // app's settings page, once per denied entry; a single denial makes allGranted false.
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                showToast("请授予访问 " + (Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" : "相册") + " 权限");
                //有权限被拒绝时，跳转到设置中，让用户手动开启权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                allGranted = false;
            }
        }
        //取消屏幕提示
        PopupPermissionUtil.showPermissionsTip(getContext(), false);

        //所有权限均被允许时继续操作
        if (allGranted) {
            // Code 1 comes from the storage and media requests, code 2 from the camera request.
            // The tip popup above is dismissed whatever the outcome.
            if (requestCode == 1) {//申请读写文件权限通过后，选择图片
                choosePic();
            } else if (requestCode == 2) {
                //权限oK，调取相机
                takePic();
            }
        }
    }

    /**
     * 选择图片
     */
    private void choosePic() {
        // Opens the system picker on external images; the result arrives in onActivityResult with
        // request code 1.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //startForResult -- onActivityResult
        startActivityForResult(intent, 1);
    }

    /**
     * 调取相机，拍照并选择
     */
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo into this file through the content URI built
        // below, so the result intent carries no image data.
        File imgFile = ImageUtil.createImgFile(getContext(), "beauty");
        try {
            picUri = ImageUtil.getUriFromFile(getContext(), imgFile);
            // Grants the camera app read access to picUri as well as the write target.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.e("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    // The camera may outlast this instance: keep where it writes the photo.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", picUri);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the URI saved above; without saved state the field keeps its current value.
            picUri = savedInstanceState.getParcelable("picUri");
        }
    }

    /**
     * Activity结果回调方法
     *
     * @param requestCode requestCode 1表示从相册选择，2表示拍照。（startActivityForResult()的第二个参数）
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled or failed results are ignored, leaving status and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //选择图片
            if (requestCode == 1) {
                // The picker returns the chosen image's URI in the result intent, which replaces
                // picUri.
                picUri = data.getData();
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The URI is resolved to a file path; an empty path is caught in lubanCompress,
                // which shows an error toast.
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(getContext(), picUri));
                //拍照
            } else if (requestCode == 2) {
                // The camera result has no data URI, so the photo is found through picUri, set in
                // takePic or restored from saved state.
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(getContext(), picUri));
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * 唤醒系统其他APP进行图片的浏览更新
     *
     * @param uri 图片uri
     */
    private void galleryAddPic(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /*----------选择图片相关代码结束----------*/

    /**
     * 上传图片并获取AI人脸识别结果
     *
     * @param compressedFile 压缩后的图片文件
     */
    public void goReport(File compressedFile) {
        // Closes any earlier dialog first. A new one is created only while the fragment is
        // attached, since it needs the context.
        LoadDialogUtils.closeDialog(mDialog);
        if (this.isAdded()) {
            mDialog = LoadDialogUtils.createLoadingDialog(getContext(), "AI识别中...");
        }
        File file = compressedFile;
        // Three requests run in a chain: an async GET for the upload signature, then, inside its
        // callback, a synchronous file upload and a synchronous GET for face recognition on the
        // uploaded URL.
        OkHttpUtils.builder()
                .url("https://api.app.example/gcapi/file/signature")
                .addParam("platform", "android")
                .get().async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call callback, String result) {
                        Gson gson = new Gson();
                        // The response data is the signature object; it is passed whole to the
                        // upload and also supplies the "dir" prefix.
                        ApiResponse apiResponse = gson.fromJson(result, ApiResponse.class);
                        JsonObject signature = apiResponse.getData();
                        // A random UUID without hyphens is 32 hex characters, giving a name like
                        // beauty_ followed by 32 hex digits and .jpg, so repeated uploads do not
                        // reuse a name.
                        String fileName = "beauty_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                        // syncFile returns the HTTP status of the upload; only 200 counts as
                        // success.
                        int uploadStatus = OkHttpUtils.builder().url("https://assets.app.example")
                                .postFile(fileName, file, signature).syncFile();
                        Log.d("uploadStatus", uploadStatus + "");
                        if (uploadStatus == 200) {
                            String dir = signature.get("dir").getAsString();
                            String ossUrl = "https://assets.app.example/" + dir + fileName;
                            String aiResult = OkHttpUtils.builder()
                                    .url("https://api.app.example/gcapi/ai/face/recognition")
                                    .addParam("ossUrl", ossUrl)
                                    .get().sync();
                            Gson gson2 = new Gson();
                            ApiResponse aiResp = gson2.fromJson(aiResult, ApiResponse.class);
                            //关闭动画
                            LoadDialogUtils.closeDialog(mDialog);
                            // The user may have left while the requests ran: there is no screen
                            // left to show the result on.
                            if (!isAdded()) {
                                return;
                            }
                            // Success needs code 1 and a data object; anything else resets to the
                            // selection state and asks for a new upload.
                            if (aiResp.getCode() == 1 && aiResp.getData() != null) {
                                JsonObject jsData = aiResp.getData();
                                //faceCount
                                int faceCount = jsData.get("faceCount").getAsInt();
                                // Two or more faces are rejected. Status is reset on this thread,
                                // while the button changes are posted to the UI thread because
                                // views may only be touched there.
                                if (faceCount > 1) {
                                    BeautyHomeFragment.this.showToastSync("识别到" + faceCount + "个人，请上传单人照");
                                    status = 1;
                                    BeautyHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            takePhotoBtn.setText("选择图片/拍照");
                                            reTestBtn.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                } else {
                                    //正常结果
                                    int gender = jsData.get("genderList").getAsJsonArray().get(0).getAsInt();
                                    int age = jsData.get("ageList").getAsJsonArray().get(0).getAsInt();
                                    int beauty = jsData.get("beautyList").getAsJsonArray().get(0).getAsInt();
                                    int expressionIndex = jsData.get("expressions").getAsJsonArray().get(0).getAsInt();
                                    int hat = jsData.get("hatList").getAsJsonArray().get(0).getAsInt();
                                    int mask = jsData.get("masks").getAsJsonArray().get(0).getAsInt();
                                    int glasses = jsData.get("glasses").getAsJsonArray().get(0).getAsInt();
                                    BeautyInfo beautyInfo = new BeautyInfo();
                                    beautyInfo.setAge(age);
                                    beautyInfo.setBeauty(beauty);
                                    beautyInfo.setGender(gender);
                                    beautyInfo.setExpression(expressionIndex);
                                    beautyInfo.setHat(hat);
                                    beautyInfo.setMask(mask);
                                    beautyInfo.setGlass(glasses);
                                    // The bundle carries the local preview URI, the uploaded URL
                                    // and the values as returned by BeautyInfo's getters, some of
                                    // which are stored as numbers but read out as text.
                                    Bundle bundle = new Bundle();
                                    // The preview URI is built from the compressedFile field rather
                                    // than the parameter. Every call in this class passes that
                                    // same field, so both name one file.
                                    bundle.putString("picUri", ImageUtil.getUriFromFile(getContext(), BeautyHomeFragment.this.compressedFile).toString());
                                    bundle.putString("picUrl", ossUrl);
                                    bundle.putString("gender", beautyInfo.getGender());
                                    bundle.putInt("age", beautyInfo.getAge());
                                    bundle.putInt("beauty", beautyInfo.getBeauty());
                                    bundle.putString("beautyKeyword", beautyInfo.getBeautyKeyword());
                                    bundle.putInt("exceedPercent", beautyInfo.getExceedPercent());
                                    bundle.putString("fitness", beautyInfo.getFitness());
                                    bundle.putString("expression", beautyInfo.getExpression());
                                    bundle.putString("glass", beautyInfo.getGlass());
                                    // putString needs a String, so this + joins the hat and mask
                                    // values as text rather than adding them.
                                    bundle.putString("other", beautyInfo.getHat() + beautyInfo.getMask());
                                    navigateToWithBundle(BeautyReportActivity.class, bundle);
                                }
                            } else {
                                status = 1;
                                BeautyHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        takePhotoBtn.setText("选择图片/拍照");
                                        reTestBtn.setVisibility(View.INVISIBLE);
                                    }
                                });

                                BeautyHomeFragment.this.showToastSync("未识别到人脸信息，请重新上传");
                            }
                        } else {
                            // An upload status other than 200 ends the flow here with a network
                            // error toast, after the same attachment check as above.
                            LoadDialogUtils.closeDialog(mDialog);
                            // The user may have left while the requests ran: there is no screen
                            // left to show the result on.
                            if (!isAdded()) {
                                return;
                            }
                            status = 1;
                            BeautyHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    takePhotoBtn.setText("选择图片/拍照");
                                    reTestBtn.setVisibility(View.INVISIBLE);
                                }
                            });

                            BeautyHomeFragment.this.showToastSync("网络异常，请重新上传");
                        }
                    }

                    @Override
                    public void onFailure(Call callback, String error) {
                        // A failed signature request leaves status at 2, so the preview stays and
                        // the next tap tries the report again.
                        LoadDialogUtils.closeDialog(mDialog);
                        if (!isAdded()) {
                            return;
                        }
                        BeautyHomeFragment.this.showToastSync("网络异常，请重试");
                    }
                });
    }

    /**
     * 图片鲁班处理库实现
     *
     * @param picPath 待压缩的本地绝对路径
     */
    private void lubanCompress(String picPath) {
        // Compressed output goes to the first app-specific external DCIM directory.
        String rootPath = ContextCompat.getExternalFilesDirs(getContext(), Environment.DIRECTORY_DCIM)[0].getAbsolutePath();
        // An empty source path or target directory shows a toast and returns without changing
        // status or the preview.
        if (StringUtil.isEmpty(picPath) || StringUtil.isEmpty(rootPath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        Luban.with(getContext())
                .load(picPath)  // 传人要压缩的图片
                .ignoreBy(100)      // 忽略不压缩图片的大小
                .setTargetDir(rootPath)         // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Success makes the picture current: status 2, retake button shown, and
                        // button text chosen by reward_ad_show. The preview is loaded from the
                        // compressed file with SquareCornerTransform(0.145f).
                        compressedFile = file;
                        status = 2;
                        reTestBtn.setVisibility(View.VISIBLE);
                        compressedFile = file;
                        takePhotoBtn.setText("1".equals(findByKey("reward_ad_show")) ? "看视频获取颜值报告" : "查看颜值报告");
                        Picasso.get()
                                .load(compressedFile)
                                .transform(new SquareCornerTransform(0.145f))
                                .into(ivPicShow);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "onError: 鲁班压缩出错" + e.toString());
                        // On failure status returns to 1 and the button text resets; the earlier
                        // preview and the retake button's visibility are left as they were.
                        status = 1;
                        takePhotoBtn.setText("选择图片/拍照");
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }

    /**
     * 加载并呈现广告
     */
    private void loadAndShowAd() {
        isVideoSkipped = false;
        isVideoFinished = false;
        // When allow_skip_reward is "1", a skip or an early close already counts as a finished
        // video.
        if ("1".equals(findByKey("allow_skip_reward"))) {
            //允许跳过时，直接判断为看完即可
            isVideoFinished = true;
        }
        LoadDialogUtils.closeDialog(mDialog);
        if (this.isAdded()) {
            mDialog = LoadDialogUtils.createLoadingDialog(getContext(), "视频加载中...");
        }
        // The code id comes from config; initAppCfg always stores a value for this key when its
        // request succeeds, using a fixed default when the server sends none.
        String codeId = findByKey("reward_ad_code");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        // Every load error falls back to goReport, so a failed ad never blocks the report.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError: " + code + ", " + String.valueOf(message));
                goReport(compressedFile);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached");

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached");
                // Playback starts here, once the ad is cached; the interaction listener is
                // attached earlier in onRewardVideoAdLoad.
                ad.showRewardVideoAd(getActivity(),
                        TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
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
                        // A skip was already handled in onSkippedVideo; returning keeps the later
                        // close from calling goReport or showing the toast a second time.
                        if (isVideoSkipped) {
                            return;
                        }
                        // Without a finished video, the dialog closes and a toast asks for a full
                        // viewing. Status stays 2, so the next tap loads a new ad.
                        if (isVideoFinished) {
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

                    @Override
                    public void onVideoError() {
                        // A playback error goes straight to the report rather than leaving the
                        // user stuck.
                        goReport(compressedFile);
                    }

                    /**
                     * 视频跳过播放的回调
                     */
                    @Override
                    public void onSkippedVideo() {
                        // Skipping counts only when allow_skip_reward preset isVideoFinished or
                        // the video had already completed.
                        isVideoSkipped = true;
                        if (isVideoFinished) {
                            goReport(compressedFile);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            ToastUtils.showToastAtCenter("看完完整视频获取报告");
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {

                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                    }
                });

            }

        });
    }

    /**
     * Fetches remote config once per view. Each flag is stored as "1" only when the server sends
     * the text "1", otherwise as "0". initAd runs only in the reward_ad_show "1" branch. On
     * failure only reward_ad_show is written, as "0", leaving other keys as they were.
     */
    private void initAppCfg() {
        RetrofitUtils.getApiService()
                .initCfg("vivo", "2.1.5")
                .subscribeOn(Schedulers.io())//在子线程执行订阅
                .observeOn(AndroidSchedulers.mainThread())//在主线程中回调响应事件
                .as(bindRxLifecycle())//与Activity/Fragment的生命周期绑定
                .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                    /**
                     * 重写HttpResultSubscriber的成功方法
                     * @param result    返回的数据的T类型数据
                     */
                    @Override
                    public void onSuccess(HttpResult<Map<String, String>> result) {
                        Map<String, String> cfgMap = result.getData();
                        // A missing key is checked before toString; a value such as "true" is
                        // stored as "0".
                        if (cfgMap.get("reward_ad_show") == null || !"1".equals(cfgMap.get("reward_ad_show").toString())) {
                            insertVal("reward_ad_show", "0");
                        } else {
                            insertVal("reward_ad_show", "1");
                            //初始化头条广告
                            initAd();
                        }
                        if (cfgMap.get("allow_skip_reward") == null || !"1".equals(cfgMap.get("allow_skip_reward").toString())) {
                            insertVal("allow_skip_reward", "0");
                        } else {
                            insertVal("allow_skip_reward", "1");
                        }
                        if (cfgMap.get("show_reward_analysis") == null || !"1".equals(cfgMap.get("show_reward_analysis").toString())) {
                            insertVal("show_reward_analysis", "0");
                        } else {
                            insertVal("show_reward_analysis", "1");
                        }
                        String rewardAdCode = cfgMap.get("reward_ad_code");
                        if (!StringUtil.isEmpty(rewardAdCode)) {
                            insertVal("reward_ad_code", rewardAdCode);
                        } else {
                            insertVal("reward_ad_code", "REWARD_AD_CODE_PLACEHOLDER");
                        }
                        //是否上传OAID
                        String isUploadOAID = cfgMap.get("is_upload_oaid");
                        if (!StringUtil.isEmpty(isUploadOAID)) {
                            PrefUtils.save("is_upload_oaid", isUploadOAID);
                        } else {
                            PrefUtils.save("is_upload_oaid", "0");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        insertVal("reward_ad_show", "0");
                    }
                });
    }

    private void initAd() {
        // Built from this fragment's context; loadAndShowAd uses it for every reward video
        // request.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext());
    }

    /**
     * 检测版本信息，并自动弹窗提示
     */
    public void checkVersion() {
        RetrofitUtils.getApiService()
                .checkVersion("2.1.5")
                .subscribeOn(Schedulers.io())//在子线程执行订阅
                .observeOn(AndroidSchedulers.mainThread())//在主线程中回调响应事件
                .as(bindRxLifecycle())//与Activity/Fragment的生命周期绑定
                .subscribe(new HttpResultSubscriber<HttpResult<UpgradeInfo>>() {
                    /**
                     * 重写HttpResultSubscriber的成功方法
                     * @param result    返回的数据的T类型数据
                     */
                    @Override
                    public void onSuccess(HttpResult<UpgradeInfo> result) {
                        UpgradeInfo upgradeInfo = result.getData();
                        // The dialog appears only when an upgrade is offered and the new version
                        // has isEnable 1. A failed check, with or without data, is ignored.
                        if (upgradeInfo != null && upgradeInfo.getUpgrade()) {
                            UpgradeInfo.NewInfo newInfo = upgradeInfo.getNewInfo();
                            if (newInfo.getIsEnable() == 1) {
                                // The dialog is shown on the hosting activity, since the callback
                                // runs on the main thread after the request.
                                UpgradeDialogUtil.showNewVersionDialog(BeautyHomeFragment.this.getActivity(), newInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        //未获取版本信息
                    }
                });
    }

}
