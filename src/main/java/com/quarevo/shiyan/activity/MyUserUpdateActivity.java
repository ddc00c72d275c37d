/*
 * Edits the signed-in user's profile (nickname, brief and head portrait) and also offers logout
 * and account cancellation. initView binds the views and click handlers, and initData fills them
 * from the cached user info. Tapping the head image opens an action sheet whose choice comes back
 * to onClick(int), which checks permissions and launches the gallery or the camera. The chosen
 * image path is compressed into compressedFile. On submit, a non-null compressedFile sends the
 * flow through updatePortrait, uploadFile and then updateUser; otherwise updateUser runs alone.
 * mDialog and picUrl carry state across these asynchronous steps.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.custom.NickNameUpdateDialog;
import com.quarevo.shiyan.entity.UserInfoBean;
import com.quarevo.shiyan.form.UserInfoForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.popup.PopupPermissionUtil;
import com.quarevo.shiyan.util.FilePathNewUtil;
import com.quarevo.shiyan.util.ImageUtil;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.PrefUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.UserUtils;
import com.quarevo.shiyan.view.CircleTransform;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MyUserUpdateActivity extends BaseTitleActivity  implements
        ActionSheet.OnActionSheetSelected,
        NickNameUpdateDialog.ConfirmCallback
{
    private EditText briefTxt;
    private TextView briefLen;
    private TextView submitBtn;
    private TextView nicknameTxt;
    private TextView uniqueCodeTxt;
    private ImageView headImg;
    private LinearLayout updateHeadBtn;
    private RelativeLayout nicknameBtn;
    private TextView tv_logout;
    private TextView delAccount;

    /**
     * Set only by a successful compression in lubanCompress; while non-null, submitting uploads
     * the portrait before the profile update.
     */
    private File compressedFile;

    /**
     * Loading dialog created by updatePortrait and closed on each success or failure branch of the
     * signature, upload and update callbacks.
     */
    private Dialog mDialog;

    // 图片真实地址
    private Uri picUri = null;
    /**
     * Stays empty until uploadFile succeeds; once non-empty, updateUser sends it as headUrl and
     * writes it into the cached user info.
     */
    private String picUrl = "";

    @Override
    protected void initView() {
        tv_logout = findViewById(R.id.tv_logout);
        // Logout runs only after the confirm popup's confirm button is pressed.
        tv_logout.setOnClickListener(v -> {
            new XPopup.Builder(mContext).asConfirm("提示","确认退出账户吗",
                    new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            logout();
                        }
                    }).show();
        }); delAccount = findViewById(R.id.delAccount);
        // Cancelling the account is irreversible on the server side, so it also sits behind a
        // confirm popup.
        delAccount.setOnClickListener(v -> {
            new XPopup.Builder(mContext).asConfirm("提示","账号注销后无法恢复，\n确认注销账户吗",
                    new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            cancelAccount();
                        }
                    }).show();
        });
        nicknameTxt = findViewById(R.id.nicknameTxt);
        uniqueCodeTxt = findViewById(R.id.uniqueCodeTxt);
        briefTxt = findViewById(R.id.briefTxt);
        briefLen = findViewById(R.id.briefLen);
        // The watcher also fires when initData sets the stored brief, so the counter then shows
        // the loaded length.
        briefTxt.addTextChangedListener(new EditChangedListener());

        updateHeadBtn = findViewById(R.id.updateHeadBtn);
        headImg = findViewById(R.id.headImg);
        // The activity is passed both as host and as selection listener, so the picked item comes
        // back to onClick(int).
        headImg.setOnClickListener(v -> {
            ActionSheet.showSheet(MyUserUpdateActivity.this,MyUserUpdateActivity.this,null);
        });

        submitBtn = findViewById(R.id.submitBtn);
        // A pending compressed image forces the upload path, which ends in updateUser itself;
        // without one the profile text is saved directly and no head URL is sent.
        submitBtn.setOnClickListener(v -> {
            if(compressedFile != null){
                updatePortrait();
            }else{
                updateUser();
            }
        });
    }

    @Override
    protected void initData() {
        // Uses headImg, nicknameTxt and briefTxt, so the views bound in initView must already
        // exist.
        UserInfoBean userInfo = UserUtils.getUserInfo();
        if(!StringUtil.isEmpty(userInfo.getHeadUrl())){
            Picasso.get().load(userInfo.getHeadUrl()).transform(new CircleTransform()).into(headImg);
        }
        nicknameTxt.setText(userInfo.getNickName());
        uniqueCodeTxt.setText(userInfo.getUniqueId());
        // An empty stored brief leaves the field and its counter at their layout defaults.
        if(!StringUtil.isEmpty(userInfo.getBrief())){
            briefTxt.setText(userInfo.getBrief());
        }
        setTitle("编辑资料");
        nicknameBtn = findViewById(R.id.nicknameBtn);
        // The dialog starts with the current label text. A confirmed name only comes back through
        // onClick(String) and reaches the server on submit.
        nicknameBtn.setOnClickListener(v -> {
            new XPopup.Builder(mContext).asCustom(
                    new NickNameUpdateDialog(mContext, nicknameTxt.getText().toString())).show();
        });
    }

    private void logout() {
        // Work runs on the io scheduler and results are observed on the main thread, so the
        // callbacks can show toasts and finish the activity.
        RetrofitUtils.getApiService().logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        // Only a successful result clears the stored user info and token; a failed
                        // or rejected call leaves the user logged in locally.
                        if (result.isSuccess()) {
                            PrefUtils.remove(mContext,"pref_user_info");
                            PrefUtils.remove(mContext,"pref_token");
                            showToast("退出成功");
                            finish();
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }
    private void cancelAccount() {
        // Follows the same pattern as logout: stored user info and token are removed only on a
        // successful result.
        RetrofitUtils.getApiService().cancelAccount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            PrefUtils.remove(mContext,"pref_user_info");
                            PrefUtils.remove(mContext,"pref_token");
                            showToast("注销成功");
                            finish();
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }
    /**
     * 弹出菜单处理
     */
    @Override
    public void onClick(int index) {
      // 100 selects the gallery and 200 selects the camera; any other index does nothing.
      switch (index){
          case 100:
              applyStorageDynamicPermission();
              break;
          case 200:
              applyCameraDynamicPermission();
              break;
          default:
              break;
      }
    }

    /**
     * 相册选择图片
     */
    private void choosePic(){
        // 打开相册
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 sends the result to the gallery branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 相机拍照
     */
    private void takePic(){
        // 创建隐式intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 获取图片File
        File imgFile = ImageUtil.createImgFile(MyUserUpdateActivity.this,"age");
        // 获取图片URI
        try {

            // The camera writes to this URI and returns no data URI, so the field is the only way
            // the result handler finds the photo. If building the URI or starting the camera
            // throws, the user only gets a toast.
            picUri = ImageUtil.getUriFromFile(MyUserUpdateActivity.this, imgFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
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
        // Restores the camera target so the request-code-2 branch can still locate the photo after
        // the activity is recreated.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    //通过startActivityForResult的方法  跳转Activity需要用到Result来接受返回值
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)  {
            super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag",requestCode+" "+resultCode);
            // Any result other than RESULT_OK, such as a cancelled pick, changes nothing, and a
            // compressedFile from an earlier pick stays in place.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    //从相册返回
                    case 1:
                        // The gallery returns the image URI in the intent. It replaces picUri and
                        // is resolved to a file path before compression.
                        picUri = data.getData();
                        headImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext,picUri));
                        break;
                    //拍照返回
                    case 2:
                        // Reads the picUri saved in takePic, or restored from saved state, since
                        // the camera intent carries no data.
                        lubanCompress(FilePathNewUtil.getFileAbsolutePath(mContext,picUri));
                        break;
                    default:
                        Log.d("onActivityResultOther","other invoke");
                        break;
             }
            }
    }

    //    动态申请权限
    private void applyStorageDynamicPermission() {
        // Below API 33 (TIRAMISU) the gallery needs both read and write external storage; from 33
        // on it needs only READ_MEDIA_IMAGES. A missing grant shows the tip popup and requests
        // with code 1; the gallery then opens only on a later pick from the sheet.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int readPermission = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED ) {
                choosePic();
            } else {
                PopupPermissionUtil.showPermissionsTipPortrait(MyUserUpdateActivity.this, true);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            int readImagesPermission = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.READ_MEDIA_IMAGES);
            if (readImagesPermission != PackageManager.PERMISSION_GRANTED ) {
                PopupPermissionUtil.showPermissionsTipPortrait(MyUserUpdateActivity.this, true);
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else {
                choosePic();
            }
        }
    }
    /**
     * Both version branches do the same CAMERA check and request it with code 2.
     */
    private void applyCameraDynamicPermission(){
        //检查权限状态
        int cameraPermissionCheck = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            cameraPermissionCheck = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.CAMERA);
            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED ) {
                //申请相机权限
                PopupPermissionUtil.showPermissionsTipPortrait(MyUserUpdateActivity.this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            cameraPermissionCheck = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.CAMERA);
            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED ) {
                PopupPermissionUtil.showPermissionsTipPortrait(MyUserUpdateActivity.this, true);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }
        // The camera opens only when the permission was already held. After a request,
        // onRequestPermissionsResult reopens the sheet instead, so the user taps the camera again.
        if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) { //有权限
            takePic();
        }
    }

    // 权限返回
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked, so storage and camera requests share this handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        //逐个判断你申请的权限是否通过了
        for (int i = 0; i < permissions.length; i++) {
            // Each denied permission shows a toast and opens the app settings page. For example,
            // denying both storage permissions opens settings twice.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // 没有通过
                isAllGranted = false;
                // Any permission other than CAMERA is named as the album permission.
                showToast("请授予访问 " + (Manifest.permission.CAMERA.equals(permissions[i])?"相机":"相册") + " 权限");
                //跳转到开启权限界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
        // Hides the tip popup shown when the request was made, whatever the outcome.
        PopupPermissionUtil.showPermissionsTipPortrait(MyUserUpdateActivity.this,false);
        // An empty permissions array, such as from an interrupted request, leaves isAllGranted
        // true and the sheet reappears.
        if(isAllGranted){
            ActionSheet.showSheet(MyUserUpdateActivity.this,MyUserUpdateActivity.this,null);
        }
    }


    /**
     * 鲁班文件压缩
     */
    private void lubanCompress(String filePath){
        // The compressed copy goes to the first app-specific DCIM directory returned by
        // getExternalFilesDirs.
        String path = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0].getAbsolutePath();
        // An empty source path or target directory stops here and leaves compressedFile unchanged.
        if(StringUtil.isEmpty(filePath) || StringUtil.isEmpty(path)){
            showToast("选择图片出错，请重新选择");
            return;
        }
        // Luban reports the output through the listener, and launch() starts the work.
        Luban.with(mContext).load(filePath) // 加载原图
                .ignoreBy(100)// 小于100kb不压缩
                .setTargetDir(path)// 自定义压缩图片路径
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "onStart:开始鲁班压缩 ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功，保存压缩后的图片 compressedFile
                        compressedFile = file;
                        // The new image replaces the preview immediately, even though nothing is
                        // uploaded until submit.
                        Picasso.get().load(compressedFile).transform(new CircleTransform()).into(headImg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure compressedFile keeps any earlier result, so a later submit
                        // still uploads that earlier image.
                        Log.e("TAG", "onError: 鲁班压缩出错" );
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();    //启动压缩
    }

    /**
     * 文件验签
     */
    private void updatePortrait(){
        // Closing any previous dialog first means mDialog tracks only one loading dialog.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "更新中...");
        // 获取文件签名
        RetrofitUtils.getApiService().getFileSignature("quce/portrait/").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<JsonObject>>() {
                    @Override
                    public void onSuccess(HttpResult<JsonObject> result) {
                        // 获取签名成功后上传
                        if("1".equals(result.getCode())){
                            uploadFile(result.getData());
                        }else{
                            LoadDialogUtils.closeDialog(mDialog);
                            showToast("网络开小差了~");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        Log.e("FileSignature",e.getMessage());
                        showToastSync("网络开小差了~");
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                });
    }
    // 图片上传阿里云OSS
    private void uploadFile(JsonObject data){
        // The name is "ce_p_", the UUID's 32 hex digits without dashes, and ".jpg". If dir comes
        // back as "quce/portrait/", the object key becomes "quce/portrait/ce_p_<32 hex>.jpg".
        String fileName = "ce_p_"+ UUID.randomUUID().toString().replace("-","")+".jpg";
        // Sent as a generic byte stream, whatever the compressed file's real format.
        final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");
        // 构造请求体
        MultipartBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name",fileName)
                .addFormDataPart("key",data.get("dir").getAsString()+fileName)
                .addFormDataPart("policy",data.get("policy").getAsString())
                .addFormDataPart("signature",data.get("signature").getAsString())
                .addFormDataPart("OSSAccessKeyId",data.get("accessid").getAsString())
                .addFormDataPart("success_action_status","200")
                .addFormDataPart("file",compressedFile.getName(),RequestBody.create(compressedFile, MEDIA_TYPE))
                .build();
        // 发送图片请求
        RetrofitUtils.getApiService().uploadFile(fileBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        // Any response body counts as success. The public URL is a fixed host plus
                        // the same key used in the form, and the dialog stays open until
                        // updateUser's callbacks close it.
                        picUrl = "https://assets.example/"+data.get("dir").getAsString()+fileName;
                        updateUser();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("UpLoadFile",e.getMessage());
                        LoadDialogUtils.closeDialog(mDialog);
                        // A failed upload leaves compressedFile set, so submitting again repeats
                        // the signature request and upload.
                        showToastSync("网络开小差了~");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 更新资料
     */
    private void updateUser(){
        // Reads the label as shown, including any name confirmed in the nickname dialog but not
        // yet saved.
        String nickname = nicknameTxt.getText().toString();
        String brief = briefTxt.getText().toString();
        UserInfoForm form = new UserInfoForm();
        form.setNickname(nickname);
        form.setBrief(brief);
        // Only a completed upload adds headUrl; the text-only path leaves it unset.
        if(!StringUtil.isEmpty(picUrl)){
            form.setHeadUrl(picUrl);
        }
        RetrofitUtils.getApiService().userInfoUpdate(form).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        // On code "1" the cached user info is updated from the form values, plus
                        // the new head URL when one was uploaded, then saved, and the screen
                        // closes.
                        if("1".equals(result.getCode())){ //更新成功
                            UserInfoBean userInfo = UserUtils.getUserInfo();
                            if(!StringUtil.isEmpty(picUrl)){
                                userInfo.setHeadUrl(picUrl);
                            }
                            userInfo.setNickName(form.getNickname());
                            userInfo.setBrief(form.getBrief());
                            UserUtils.setUserInfo(userInfo);
                            LoadDialogUtils.closeDialog(mDialog);
                            finish();
                            showToast("修改成功");

                        }else{
                            // A refusal, such as of the nickname, gives the server's reason.
                            LoadDialogUtils.closeDialog(mDialog);
                            // Any non-"1" code shows the server's message.
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToastSync("网络开小差了~");
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                });
    }

    @Override
    public void onClick(String name) {
        // Only the on-screen label changes here; updateUser picks it up on submit.
        nicknameTxt.setText(name);
    }

    // TextWatch监听器
    class  EditChangedListener implements TextWatcher {
        // 编辑后调用
        @Override
        public void afterTextChanged(Editable s) {
            // Counts the whole field's text after every edit, e.g. 12 characters shows "12/30".
            // The 30 appears only in the label, and this watcher does not trim the input.
            int editLen  = briefTxt.getText().toString().length();
            briefLen.setText(editLen+"/30");
        }
        // 编辑前调用
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        // 编辑中调用
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    @Override
    public int getContentViewResId() {
        // Returns the same layout as initLayout.
        return R.layout.activity_my_update;
    }
    @Override
    protected int initLayout() {
        return R.layout.activity_my_update;
    }
}
