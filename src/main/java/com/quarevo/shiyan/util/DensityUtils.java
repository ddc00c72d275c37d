/*
 * Static helpers that convert between px, dp and sp using the given Context's display metrics.
 * They also report screen, status bar and navigation bar sizes and measure text and views. dp
 * conversions round to nearest while sp conversions truncate, and the density, screen and bar
 * getters log their result through SoutUtils.
 */
package com.quarevo.shiyan.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 跟屏幕密度相关的工具类
 */
public class DensityUtils {

    /**
     * Throws so that even a reflective call cannot create an instance, because every method is
     * static.
     */
    private DensityUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }
    //将px值转换为dp值，保证尺寸大小不变
    public static int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 100 px at density 3.0 gives 33.33 +
        // 0.5 = 33.83, so 33.
        return (int) (px / density + 0.5f);
    }

    public static float getDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        SoutUtils.out("密度 = " + density);
        return density;
    }

    public static int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding: 25 dp at density 2.75 gives 68.75 + 0.5 = 69.25, so 69 px.
        return (int) (dpValue * density + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity follows the user's font scale, and the cast truncates without rounding: 14
        // sp at 3.3 gives 46.2, so 46.
        return (int) (spValue * density);
    }

    public static int pxToSp(Context context, int pxValue) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / density);
    }

    //获取屏幕宽度
    public static int getScreenWidthInPx(Context context) {
        int widthInPx = context.getResources().getDisplayMetrics().widthPixels;
        SoutUtils.out("屏幕宽度 = " + widthInPx);
        return widthInPx;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return 屏幕高度（px）
     */
    public static int getScreenHeightInPx(Context context) {
        int heightInPx = context.getResources().getDisplayMetrics().heightPixels;
        SoutUtils.out("屏幕高度 = " + heightInPx);
        return heightInPx;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return 屏幕高度（dp）
     */
    public static float getScreenHeightInDp(Context context) {
        int heightInPx = getScreenHeightInPx(context);
        // Float division keeps fractions: 2400 px at density 3.0 gives 800.0 dp, and both helpers
        // log their values.
        return heightInPx / getDensity(context);
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        // 25 dp is the fallback used when the framework dimen is missing or reading it throws.
        int statusBarHeight = DensityUtils.dpToPx(context, 25);
        try {
            //获取status_bar_height资源的ID
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoutUtils.out("状态栏的高度 = " + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * 判断导航栏是否显示（是否有虚拟按键）
     *
     * @param activity
     * @return 是否有显示
     */
    public static boolean isNavigationBarShow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // Only heights are compared, so a bar that takes width instead of height leaves this
        // false. A real height of 2400 against a usable 2280 gives true.
        return realSize.y != size.y;
    }

    public static int getNavigationBarHeight(Activity activity) {
        boolean isShow = isNavigationBarShow(activity);
        int navigationBarHeight = 0;
        // When the bar is not shown, the height stays 0 and no resources are read.
        if (isShow) {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        SoutUtils.out("导航栏高度 = " + navigationBarHeight + " 导航栏是否显示  = " + isShow);
        return navigationBarHeight;
    }

    /**
     * 获取字体高度
     *
     * @param paint 画笔
     * @return 字体高度
     */
    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height runs from top to descent, rounded up, plus 2: top -30.2 and descent 7.5 give
        // ceil(37.7) + 2 = 40.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * 检查是否存在虚拟导航栏
     *
     * @param context
     * @return 是否有导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {

        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The system property read by reflection overrides the resource: 1 forces false and 0
        // forces true. Any other value, or a reflection failure, keeps the resource value.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        SoutUtils.out("是否有导航栏 = " +hasNavigationBar);
        return hasNavigationBar;
    }

    //获取当前View的宽度
    public static int getViewWidth(View view) {
        // UNSPECIFIED in both directions lets the view report its natural width before layout. The
        // call replaces the view's stored measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
}
