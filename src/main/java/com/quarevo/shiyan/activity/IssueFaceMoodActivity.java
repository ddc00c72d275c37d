/*
 * Publishes a mood post built from a face photo. Without a "photoUrl" extra, the user picks a
 * photo from the album or camera through an action sheet, after any needed runtime permissions.
 * The result is compressed, previewed, uploaded with a server-issued signature and then sent for
 * recognition. With the extra, the screen fetches that image's size, shows it and starts
 * recognition directly. Recognition fills the score, stars, brief, gender and raw recognition on
 * shared fields and on moodForm, and submitMood posts them as JSON.
 */
package com.quarevo.shiyan.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiResponse;
import com.quarevo.shiyan.form.MoodForm;
import com.quarevo.shiyan.popup.PopupPermissionUtil;
import com.quarevo.shiyan.response.AIRecognizeBody;
import com.quarevo.shiyan.util.CropTransformation;
import com.quarevo.shiyan.util.FilePathNewUtil;
import com.quarevo.shiyan.util.ImageUtil;
import com.quarevo.shiyan.util.OkHttpUtils;
import com.quarevo.shiyan.util.RoundedCornersTransformation;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.UserUtils;
import com.quarevo.shiyan.view.CustomStarRatingView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class IssueFaceMoodActivity extends BaseIssueTitleActivity implements ActionSheet.OnActionSheetSelected, CustomStarRatingView.OnStarChangeListener {
    /**
     * Set before the camera launches so the camera branch of onActivityResult knows where the
     * photo was written; the album branch overwrites it with the picked URI.
     */
    private Uri picUri = null;
    private ImageView facePhoto;
    private TextView faceMoodAddIcon;
    // 压缩照片
    private File compressedFile;
    private ProgressBar faceMoodAddProgressBar;
    /**
     * Source pixel size, replaced by measured values; the 300x400 defaults stay in place when the
     * remote size query fails, and picWidth/picHeight then hold the 3:4 crop shown and submitted.
     */
    private int picOriginWidth = 300;
    private int picOriginHeight = 400;
    private int picWidth = 300;
    private int picHeight = 400;
    private EditText moodTxt;
    private TextView photoErrTip;
    private CustomStarRatingView starRatingMood;
    private CustomStarRatingView starRatingFortune;
    private TextView moodBeautyTxt;
    /**
     * Twice the star rating, rounded, as set by onStarChange; these are the values submitted as
     * the mood and fortune scores.
     */
    private int moodStarCnt = 0;
    private int fortuneStarCnt = 0;

    private String picUrl;
    /**
     * Recognition and gender are set by photoRecognize; every other field is filled only in
     * submitMood, just before posting.
     */
    private MoodForm moodForm = new MoodForm();

    private ScrollView scrollView;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_facemood_issue;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_facemood_issue;
    }

    @Override
    protected void initView() {
        moodTxt = findViewById(R.id.moodTxt);
        photoErrTip = findViewById(R.id.photoErrTip);
        moodBeautyTxt = findViewById(R.id.moodBeautyTxt);
        scrollView = findViewById(R.id.scrollView);
        // Returning false lets the EditText still handle the touch; focus is requested in a posted
        // runnable so it happens after the scroll has been queued.
        moodTxt.setOnTouchListener((v, event) -> {
            scrollView.smoothScrollTo(0, moodTxt.getTop());
            scrollView.post(() -> moodTxt.requestFocus());
            return false;
        });
        facePhoto = findViewById(R.id.facePhoto);
        faceMoodAddIcon = findViewById(R.id.faceMoodAddIcon);
        faceMoodAddProgressBar = findViewById(R.id.faceMoodAddProgressBar);
        facePhoto.setOnClickListener(v -> {
            ActionSheet.showSheet(this, this, null);
        });
        starRatingMood = findViewById(R.id.moodRb);
        starRatingMood.setViewName("mood");
        starRatingMood.setOnStarChangeListener(this);
        starRatingFortune = findViewById(R.id.fortuneRb);
        starRatingFortune.setViewName("fortune");
        starRatingFortune.setOnStarChangeListener(this);
        setOnRightBtnClickListener(v -> {
            submitMood();
        });
    }

    @Override
    protected void initData() {
        // With no extras or an empty "photoUrl", nothing loads and the screen waits for the user
        // to add a photo; with one, upload is skipped because the image is already remote.
        Bundle extras = getIntent().getExtras();
        if(Objects.isNull(extras)){
            return;
        }
        String photoUrl = extras.getString("photoUrl", "");
        if(StringUtil.isEmpty(photoUrl)){
            return;
        }
        picUrl = photoUrl;
        beautyMoodIssue();
    }

    /**
     * 相册或相机选择 操作菜单的点击回调
     *
     * @param index 操作菜单 item 的值，100 为相册，200 为拍照
     */
    @Override
    public void onClick(int index) {
        switch (index) {
            case 100://表示点击了相册获取照片item;
                applyStorageDynamicPermission();
                break;
            case 200://表示点击了现场拍照获取照片的item;
                applyCameraDynamicPermission();
                break;
            default://其他的点击事件
                break;
        }
    }

    @Override
    public void onStarChange(CustomStarRatingView view, float rating) {
        String viewName = view.getViewName();
        // The rating is doubled so half stars become whole numbers: a rating of 2.5 gives 5, and
        // 3.25 gives round(6.5) = 7.
        int newStarCnt = Math.round(2 * rating);
        if ("mood".equals(viewName)) {
            moodStarCnt = newStarCnt;
        } else if ("fortune".equals(viewName)) {
            fortuneStarCnt = newStarCnt;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only if no entry was denied; if the arrays are empty, the loop does nothing
        // and the flow goes on as if granted.
        boolean isAllGranted = true;
        // 判断是否所有的权限都已经授予了
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            // Every denied entry shows a toast and opens the app's system settings page.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                showToast("请授予访问 " + (Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" : "相册") + " 权限");
                //跳转到系统设置权限页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                isAllGranted = false;
            }
        }
        // Called with false once the result arrives, paired with the true call made before each
        // permission request.
        PopupPermissionUtil.showPermissionsTip(this, false);
        if(!isAllGranted) return;
        // Request codes match those passed to requestPermissions: 1 for album storage, 2 for
        // camera.
        if (requestCode == 1) {
            //授权相册
            choosePic();
        } else if (requestCode == 2) {
            //授权相机
            takePic();
        }

    }

    //选择相册
    private void choosePic() {
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 routes back to the album branch of onActivityResult.
        startActivityForResult(getAlbum, 1);
    }

    /**
     * 启动相机,获得照片,保存至本地
     */
    private void takePic() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgFile = ImageUtil.createImgFile(this, "face_photo");
        try {
            // The camera returns no data URI when EXTRA_OUTPUT is given, which is why the target
            // is kept in picUri instead of read from the result intent.
            picUri = ImageUtil.getUriFromFile(this, imgFile);
            intentFromCapture.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // Request code 2 routes back to the camera branch of onActivityResult.
            startActivityForResult(intentFromCapture, 2);
        } catch (Exception e) {
            Log.i("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    /**
     * 获取存储服务器上传签名,自动执行 bolb->formData->oss
     */
    private void handlePic() {
        // Two steps: a GET fetches upload form fields, then the compressed file is posted with
        // them synchronously inside this callback, and on HTTP 200 recognition starts.
        OkHttpUtils.builder()
                .url("https://api.moodapp.example/gcapi/file/signature")
                .addHeader("token", UserUtils.getUserToken())
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    /**
                     * 请求成功的回调
                     */
                    @Override
                    public void onSuccessful(Call call, String json) {
                        ApiResponse apiResponse = new Gson().fromJson(json, ApiResponse.class);
                        // A code other than 1 means no signature; the message goes into
                        // photoErrTip, which also keeps submitMood from posting.
                        if (apiResponse.getCode() != 1) {
                            runOnUiThread(() -> {
                                photoErrTip.setText(apiResponse.getMsg());
                                faceMoodAddProgressBar.setVisibility(View.GONE);
                            });
                            return;
                        }
                        JsonObject formDataObj = apiResponse.getData();
                        // A random UUID with hyphens removed gives a 32-character name, so each
                        // upload gets a new key.
                        String fileName = "mood_" +
                                UUID.randomUUID().toString().replace("-", "") + ".jpg";
                        int uploadStatus = OkHttpUtils.builder()
                        .url("https://assets.moodapp.example")
                        .postFile(fileName, compressedFile, formDataObj).syncFile();
                        Log.d("uploadStatus", uploadStatus+"");
                        if(uploadStatus == 200) {
                            // picUrl is the upload host, the returned "dir" and the file name
                            // joined directly, with no separator added between dir and name.
                            picUrl = "https://assets.moodapp.example/" + formDataObj.get("dir").getAsString() + fileName;
                            // Goes straight to recognition rather than through fillPhoto, since
                            // lubanCompress already drew the local preview and measured its size.
                            photoRecognize();
                        } else{
                            showToastSync("网络异常，请重新上传");
                            runOnUiThread(() -> {
                                faceMoodAddProgressBar.setVisibility(View.GONE);
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, String errMsg) {
                        showToastSync("网络异常，请重试");
                        runOnUiThread(() -> {
                            faceMoodAddProgressBar.setVisibility(View.GONE);
                        });
                    }
                });
    }

    /**
     * Fetches the remote image's size through an image-info query on picUrl, then shows and
     * recognizes it whether or not the query succeeds.
     */
    private void beautyMoodIssue(){
        OkHttpUtils.builder()
                .url(picUrl + "?x-oss-process=image/info")
                .get()
                .async(new OkHttpUtils.ICallBack(){
                    @Override
                    public void onSuccessful(Call call, String json) {
                        try {
                            JsonObject imageInfoJson = new Gson().fromJson(json, JsonObject.class);
                            // Expects ImageHeight and ImageWidth objects that each carry a
                            // "value"; any other shape throws, and the catch keeps the earlier
                            // sizes.
                            JsonObject imageHeightJson = imageInfoJson.get("ImageHeight").getAsJsonObject();
                            JsonObject imageWidthJson = imageInfoJson.get("ImageWidth").getAsJsonObject();
                            picOriginHeight = imageHeightJson.get("value").getAsInt();
                            picOriginWidth = imageWidthJson.get("value").getAsInt();
                        }catch (Exception e){
                            e.printStackTrace();
                        } finally{
                            // Placed in finally so the photo is shown and recognized even when
                            // parsing fails.
                            fillPhoto();
                        }
                    }

                    @Override
                    public void onFailure(Call call, String errMsg) {
                        fillPhoto();
                    }
                });
    }

    private void fillPhoto(){
        // Crops to 3:4 inside the source: 1920x1080 has ratio above 0.75, so width becomes
        // 1080*0.75 = 810 and height stays 1080; 1080x1920 has ratio 0.5625, so height becomes
        // 1080/0.75 = 1440 and width stays 1080.
        picWidth = picOriginWidth;
        picHeight = picOriginHeight;
        //比例大于3:4,宽固定
        if (((double) picOriginWidth / (double) picOriginHeight) > (double) 3 / 4) {
            picWidth = new Double((double) picOriginHeight * (double) 3 / 4).intValue();
        } else {//比例小于等于3:4,高固定
            picHeight = new Double((double) picOriginWidth / 0.75).intValue();
        }
        // Runs from a network callback, so the view changes are posted to the main thread.
        runOnUiThread(() -> {
            // 隐藏加号
            faceMoodAddIcon.setVisibility(View.GONE);
            Picasso.get()
                    .load(picUrl)
                    .transform(new CropTransformation(picWidth, picHeight))
                    .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(facePhoto);
        });
        // Recognition is started for the remote URL alongside the posted drawing.
        photoRecognize();
    }

    /**
     * Sends picUrl to the recognition endpoint; on success its scores fill the form and clear
     * photoErrTip, and on an error response they are reset and the error text blocks submission.
     */
    private void photoRecognize() {
        OkHttpUtils.builder()
                .url("https://api.moodapp.example/gcapi/shiyan/mood/issue/face/recognize")
                .addHeader("token", UserUtils.getUserToken())
                .addParam("ossUrl", picUrl)
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    /**
                     * 请求成功的回调
                     */
                    @Override
                    public void onSuccessful(Call call, String json) {
                        // The progress bar is hidden for any parsed response, before the success
                        // check.
                        runOnUiThread(() -> {
                            faceMoodAddProgressBar.setVisibility(View.GONE);
                        });
                        ApiResponse apiResponse = new Gson().fromJson(json, ApiResponse.class);
                        if (apiResponse.isSuccess()) {
                            AIRecognizeBody aiRecognizeBody = new Gson().fromJson(apiResponse.getData(), AIRecognizeBody.class);
                            runOnUiThread(() -> {
                                // The raw recognition data is stored as a JSON string next to the
                                // parsed gender.
                                moodForm.setRecognition(new Gson().toJson(apiResponse.getData()));
                                moodForm.setGender(aiRecognizeBody.getGender());
                                photoErrTip.setText("");
                                moodBeautyTxt.setText(aiRecognizeBody.getScoreBeauty()+"");
                                // intValue drops the fraction, so a score of 3.7 shows 3 stars.
                                starRatingFortune.setStars(aiRecognizeBody.getScoreFortune().intValue() / 1.0f);
                                starRatingMood.setStars(aiRecognizeBody.getScoreMood().intValue() / 1.0f);
                                moodTxt.setText(aiRecognizeBody.getBrief());
                            });
                        } else {
                            runOnUiThread(() -> {
                                // A non-empty error text here is what submitMood uses to refuse
                                // the post.
                                photoErrTip.setText(apiResponse.getMsg());
                                moodBeautyTxt.setText("");
                                starRatingFortune.setStars(0.0f);
                                starRatingMood.setStars(0.0f);
                                moodTxt.setText("");
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, String errMsg) {
                        // On a network failure the earlier photoErrTip and fields stay as they
                        // were.
                        showToastSync("网络异常，请重试");
                        runOnUiThread(() -> {
                            faceMoodAddProgressBar.setVisibility(View.GONE);
                        });
                    }
                });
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
        // Restores the camera target so a result arriving after the activity is recreated still
        // resolves to the photo file.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    // 相册：data.getData() 用相机：picUri
    // 处理结果：uri => 文件路径 => 压缩
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled or failed picks change nothing; on success the progress bar shows until upload
        // or recognition ends.
        if (resultCode == Activity.RESULT_OK) {
            faceMoodAddIcon.setVisibility(View.GONE);
            faceMoodAddProgressBar.setVisibility(View.VISIBLE);
            if (requestCode == 1) {//相册选择返回
                //照片的原始资源地址
                picUri = data.getData();
                facePhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else if (requestCode == 2) {//拍照返回
                // Uses the picUri saved in takePic, since the camera result has no data URI.
                lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }


    /**
     * 读写权限申请
     **/
    private void applyStorageDynamicPermission() {
        //判断当前Activity是否已经获得了该权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 the album needs both read and write storage; from 13 on,
            // READ_MEDIA_IMAGES alone is checked.
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE);
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                choosePic();
            } else {
                // 显示权限使用申请指引
                PopupPermissionUtil.showPermissionsTip(this, true);
                //如果没有授予该权限，就去提示用户请求
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            //判断当前Activity是否已经获得了该权限
            int readImagesPermission = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .READ_MEDIA_IMAGES);
            // When missing, the album opens later from onRequestPermissionsResult under request
            // code 1.
            if (readImagesPermission != PackageManager.PERMISSION_GRANTED) {
                // 显示权限使用申请指引
                PopupPermissionUtil.showPermissionsTip(this, true);
                //如果没有授予该权限，就去提示用户请求
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else {
                choosePic();
            }
        }
    }

    /**
     * 摄像头权限申请
     **/
    private void applyCameraDynamicPermission() {
        // Starts as granted and is replaced by the actual check, so takePic runs here only when
        // the camera is already allowed.
        int cameraPermission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //判断当前Activity是否已经获得了该权限
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // 显示权限使用申请指引
                PopupPermissionUtil.showPermissionsTip(this, true);
                //如果没有授予该权限，就去提示用户请求
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // 显示权限使用申请指引
                PopupPermissionUtil.showPermissionsTip(this, true);
                //如果没有授予该权限，就去提示用户请求
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }
        // When not yet granted, takePic runs later from onRequestPermissionsResult under request
        // code 2.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }

    private void lubanCompress(String srcFilePath) {
        // Output goes to the first app-specific DCIM directory; an empty source path, such as an
        // unresolved URI, stops here with a toast.
        String targetDir = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0].getAbsolutePath();
        if (StringUtil.isEmpty(srcFilePath) || StringUtil.isEmpty(targetDir)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        // Luban skips compressing files under 100 KB; the result arrives in onSuccess, which
        // previews it and starts the upload.
        Luban.with(mContext)
                .load(srcFilePath)
                .ignoreBy(100)
                .setTargetDir(targetDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩");
                    }

                    @Override
                    public void onSuccess(File tmpFile) {
                        // 压缩成功回调
                        faceMoodAddIcon.setVisibility(View.GONE);
                        compressedFile = tmpFile;//获得压缩之后的图片
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Reads only the image bounds, without decoding pixels, to get the
                        // compressed file's width and height.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(compressedFile.getAbsolutePath(), options);
                        picOriginWidth = options.outWidth;
                        picOriginHeight = options.outHeight;
                        // Same 3:4 crop as fillPhoto: a 1200x1200 file gives ratio 1 > 0.75, so it
                        // shows as 900x1200.
                        picWidth = picOriginWidth;
                        picHeight = picOriginHeight;
                        //比例大于3:4,宽固定
                        if (((double) picWidth / (double) picHeight) > (double) 3 / 4) {
                            picWidth = new Double((double) picHeight * (double) 3 / 4).intValue();
                        } else {//比例小于等于3:4,高固定
                            picHeight = new Double((double) picWidth / 0.75).intValue();
                        }
                        Picasso.get()
                                .load(compressedFile)
                                .transform(new CropTransformation(picWidth, picHeight))
                                .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                                .into(facePhoto);
                        // Upload starts after compressedFile is set, because handlePic sends that file.
                        handlePic();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a toast is shown; compressedFile and picUrl keep their previous
                        // values.
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();    //启动压缩
    }

    private void submitMood() {
        // A post needs an uploaded or passed-in photo, and no recognition or upload error text.
        if (StringUtil.isEmpty(picUrl)) {
            showToast("请上传美照~");
            return;
        }
        if (StringUtil.isNotEmpty(photoErrTip.getText().toString())) {
            showToast("请上传能识别心情的头像美照");
            return;
        }
        String beautyTxt = moodBeautyTxt.getText().toString();
        // An empty score, such as when recognition has not filled it, is sent as 80.
        beautyTxt = StringUtil.isEmpty(beautyTxt) ? "80" : beautyTxt;
        Integer beauty = Integer.valueOf(beautyTxt);
        moodForm.setPhotoUrl(picUrl);
        moodForm.setPhotoOriginWidth(picOriginWidth);
        moodForm.setPhotoOriginHeight(picOriginHeight);
        moodForm.setPhotoShowWidth(picWidth);
        moodForm.setPhotoShowHeight(picHeight);
        moodForm.setScoreBeauty(beauty);
        // The doubled star counts from onStarChange are sent, not the raw ratings.
        moodForm.setScoreMood(moodStarCnt);
        moodForm.setScoreFortune(fortuneStarCnt);
        moodForm.setBrief(moodTxt.getText().toString());
        // 提交创建
        OkHttpUtils.builder()
                .url("https://api.moodapp.example/gcapi/shiyan/mood/issue/face/submit")
                .addHeader("token", UserUtils.getUserToken())
                .post(new Gson().toJson(moodForm))
                .async(new OkHttpUtils.ICallBack(){
                    @Override
                    public void onSuccessful(Call call, String json) {
                        ApiResponse apiResponse = new Gson().fromJson(json, ApiResponse.class);
                        // This callback is not on the main thread: the toast and finish go to
                        // the main thread, and this thread returns to its pool.
                        runOnUiThread(() -> {
                            if (apiResponse.getCode() == 1) {
                                showToast("发布成功");
                                IssueFaceMoodActivity.this.finish();
                            } else {
                                showToast(apiResponse.getMsg());
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, String errMsg) {
                        // A network failure also closes the screen after the toast, so the draft
                        // is not kept.
                        runOnUiThread(() -> {
                            showToast("发布失败，请重试");
                            IssueFaceMoodActivity.this.finish();
                        });
                    }
                });
    }

}
