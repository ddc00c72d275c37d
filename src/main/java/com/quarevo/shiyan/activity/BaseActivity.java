package com.quarevo.shiyan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarevo.shiyan.event.BaseEvent;
import com.quarevo.shiyan.util.UserUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for the app's activities. Subclasses give a layout id, look up views in initView and wire
 * behaviour in initData. Every activity is registered with EventBus while it exists.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(initLayout());
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Lets EventBus register activities that subscribe to nothing else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultEvent(BaseEvent baseEvent) {
    }

    /**
     * Show toast
     *
     * @param msg content for toast
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show toast from any thread; the calling thread goes on
     */
    public void showToastSync(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    /**
     * Navigate to next Activity
     */
    public void navigateTo(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * Navigate to next Activity (use Bundle )
     */
    public void navigateToWithBundle(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Navigate to next Activity requiring authorized
     */
    public void navigateToByAuth(Class clazz, Bundle bundle) {
        if (UserUtils.isLogin()) {
            Intent intent = new Intent(this, clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Open a fresh instance of the screen, dropping the screens above it and this one
     */
    public void navigateToNew(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * insert key/value into SharedPreferences
     */
    protected void insertVal(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences("sp_gc", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Find SharedPreferences by key
     */
    protected String findByKey(String key) {
        return getSharedPreferences("sp_gc", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Bind RxJava and Component Lifecycle
     */
    public <T> AutoDisposeConverter<T> bindRxLifecycle() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }

    protected abstract int initLayout();
    protected abstract void initView();
    protected abstract void initData();
}
