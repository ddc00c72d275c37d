/*
 * Requests runtime permissions through AndPermission and chains reminder dialogs around the system
 * prompt. applyPermission registers two callbacks. The rationale callback stores the library's
 * Rationale in a static field and asks the user before resuming. The result callback reports
 * success to the caller's listener. On a denial under the first request code, a failure dialog
 * offers another prompt while the permissions are not marked always-denied; otherwise a second
 * dialog sends the user to the app's system settings page. Dialog texts are picked by comparing
 * the permission count with the lengths of the preset arrays.
 */
package com.quarevo.shiyan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.quarevo.shiyan.activity.TabLayoutActivity;
import com.quarevo.shiyan.activity.widget.MyAlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;

import java.util.List;

/**
 * 权限帮助类
 */

public class PermissionUtils {
    /**
     * Preset groups passed as permissions; their lengths (3, 2 and 1) are what the dialogs use to
     * tell them apart.
     */
    public static final String[] PERMISSIONS_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] PERMISSIONS_SD = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 读取手机状态权限
     */
    public static final String[] PERMISSIONS_PHONE_STATE = new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * 234 tags the in-app request and 235 starts the settings screen; onSucceed accepts both codes
     * while onFailed reacts only to 234.
     */
    public static final int REQUEST_NEED_PERMISSION_CODE = 234;
    public static final int REQUEST_SETTINGS_OPT_PERMISSION_CODE = 235;

    public static final String DENY_HINT = "开启相机权限，轻松缓存资料。权限二次拒绝后，将需要前往系统设置手动开启";
    public static final String AGAIN_DENY_HINT = "您拒绝了我们必要的一些权限，这样会导致相关功能无法正常使用，请在设置中授权！";

    public static final String FIRST_SD_HINT = "开启存储权限，轻松缓存资料。";
    public static final String FIRST_CAMERA_HINT = "开启相机权限，轻松编辑图片";
    public static final String FIRST_PHONE_STATE_HINT = "为了正常识别手机设备和运营商网络，保证您正常获取空投活动等福利，请您允许情报使用电话权限。";

    private static final String CANCEL = "取消";

    public static void applyPermission(final Activity activity, final String[] permissions, final OnApplyPermissionSuccessListener listener) {
        AndPermission.with(activity)
                .permission(permissions)
                .rationale((requestCode, mRationale) -> {
                    // Kept so the failure dialog can show the system prompt again later; resume
                    // continues the pending request and cancel stops it.
                    PermissionUtils.mRationale = mRationale;
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                    builder.setTitle("提醒");
                    String message;
                    String buttonName;
                    // Only the array length is compared: any single permission gets the
                    // phone-state text, any pair the storage text, and anything else, such as the
                    // three camera permissions, the camera text.
                    if (PERMISSIONS_PHONE_STATE.length == permissions.length) {
                        buttonName = "设置";
                        message = "为了正常识别手机设备和运营商网络，保证您正常获取空投活动等福利，请您允许情报使用电话权限。";
                    } else if (PERMISSIONS_SD.length == permissions.length) {
                        buttonName = "开启";
                        message = "开启存储权限，轻松缓存资料。";
                    } else {
                        buttonName = "开启";
                        message = FIRST_CAMERA_HINT;
                    }
                    builder.setMessage(message)
                            .setUniversalImage()
                            .setPositiveButton(buttonName, () -> mRationale.resume())
                            .setNegativeButton(CANCEL, () -> {
                                boolean isTabLayout = activity instanceof TabLayoutActivity;
                                mRationale.cancel();
                            }).build()
                            .show();
                })
                .requestCode(REQUEST_NEED_PERMISSION_CODE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // Success is forwarded with the originally requested array, not the
                        // granted list.
                        if (requestCode == REQUEST_NEED_PERMISSION_CODE || requestCode == REQUEST_SETTINGS_OPT_PERMISSION_CODE) {
                            if (listener != null) {
                                listener.onSuccess(permissions);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        SoutUtils.out("权限申请失败　requestCode = " + requestCode + " 被拒绝的权限　= "
                                + deniedPermissions.toString() + " 是否不再提示= "
                                + AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions));
                        // Denials are handled only for the in-app request code: a denial not yet
                        // marked permanent gets the retry dialog, and a permanent one gets the
                        // settings dialog.
                        if (requestCode == REQUEST_NEED_PERMISSION_CODE) {
                            // 检测是否有拒绝过，第一次会是false
                            boolean hasAlwaysDeniedPermission = AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);
                            if (!hasAlwaysDeniedPermission) {
                                showApplyPermissionFailedDialog(activity, mRationale, deniedPermissions);
                            } else {
                                showApplyPermissionAgainFailedDialog(activity);
                            }
                        }
                    }
                }).start();
    }

    /**
     * Shared by every call: null until the library first invokes a rationale callback, then
     * holding the most recent one.
     */
    private static Rationale mRationale;

    /**
     * 第1次拒绝权限的弹框
     *
     * @param activity
     * @param deniedPermissions 被拒绝的权限
     */
    private static void showApplyPermissionFailedDialog(final Activity activity, final Rationale rationale, List<String> deniedPermissions) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        String message;
        // Chosen by the count of denied permissions: if the camera group was requested but only
        // CAMERA was refused, size 1 selects the phone-state text; counts matching no preset fall
        // back to the storage text.
        if (PERMISSIONS_PHONE_STATE.length == deniedPermissions.size()) {
            message = FIRST_PHONE_STATE_HINT;
        } else if (PERMISSIONS_SD.length == deniedPermissions.size()) {
            message = FIRST_SD_HINT;
        } else if (PERMISSIONS_CAMERA.length == deniedPermissions.size()) {
            message = FIRST_CAMERA_HINT;
        } else {
            message = FIRST_SD_HINT;
        }
        builder.setTitle("提醒")
                .setMessage(message)
                .setUniversalImage()
                .setNegativeButton(CANCEL, null)
                .setPositiveButton("开启", () -> {
                    // 检测是否有拒绝过，第2次会是true
                    boolean hasAlwaysDeniedPermission = AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);
                    // Checked again when tapped rather than reusing the earlier result, so a
                    // permanent denial made since then routes to the settings dialog.
                    if (hasAlwaysDeniedPermission) {
                        showApplyPermissionAgainFailedDialog(activity);
                    } else {
                        //拒绝了一次，就再弹一次申请框
                        if (rationale != null) {
                            // Resuming the stored rationale shows the system prompt again; with no
                            // rationale stored, the tap does nothing more.
                            rationale.resume();
                        }
                    }
                }).build().show();
    }

    /**
     * 第2次拒绝权限的弹框
     *
     * @param activity
     */
    private static void showApplyPermissionAgainFailedDialog(final Activity activity) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setTitle("提醒")
                .setMessage(AGAIN_DENY_HINT)
                .setUniversalImage()
                .setNegativeButton(CANCEL, null)
                .setPositiveButton("去设置", () -> {
                    //不再提示的自定义申请框，点击`去设置`，直接进入应用本身的详情页
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI points the settings screen at this app's own detail page,
                    // and the result returns to the activity with code 235.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, REQUEST_SETTINGS_OPT_PERMISSION_CODE);
                }).build().show();
    }

    /**
     * 申请权限成功回调
     */
    public interface OnApplyPermissionSuccessListener {
        void onSuccess(String[] permissions);
    }
}
