/*
 * Supplies the shared lifecycle and helpers for the app's fragments. onCreateView inflates the
 * subclass layout from initLayout and calls initView only on the first creation, because the root
 * is kept in mRootView and handed back on later calls. ButterKnife then binds on every call, and
 * onViewCreated follows with initData. Subclasses therefore find their views once in initView,
 * while initData may run again each time the view is recreated. The rest are helpers for toasts,
 * starting activities, one preferences file and tying Rx subscriptions to the host activity's
 * lifecycle.
 */
package com.quarevo.shiyan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quarevo.shiyan.activity.LoginActivity;
import com.quarevo.shiyan.util.UserUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public abstract class BaseFragment extends Fragment {
    /**
     * Kept across view destruction, so a returning fragment reuses the same inflated tree and the
     * fields set in initView stay valid.
     */
    protected View mRootView;
    private Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(initLayout(), container, false);
            initView();
        }
        // Bound on every onCreateView call, including reuse of a cached root, so onDestroyView has
        // a fresh Unbinder to release.
        unbinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; the cached mRootView itself is kept for the
        // next creation.
        unbinder.unbind();
    }
    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initData runs here, after onCreateView has returned, so every view found in initView
        // exists when subclasses attach listeners or start requests.
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * Show toast
     *
     * @param msg content for toast
     */
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show toast from any thread; the calling thread goes on
     */
    public void showToastSync(String msg) {
        // The activity is read on the calling thread before posting, so the toast uses the context
        // present at the time of the call.
        Context context = getActivity();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Navigate to next Activity
     */
    public void navigateTo(Class clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }
    /**
     * Navigate to next Activity (use Bundle )
     */
    public void navigateToWithBundle(Class clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Navigate to next Activity requiring authorized
     */
    public void navigateToByAuth(Class clazz, Bundle bundle) {
        // When no user is logged in, the target class and bundle are dropped and the login screen
        // opens instead; a null bundle is accepted on the logged-in path.
        if (UserUtils.isLogin()) {
            Intent intent = new Intent(getActivity(), clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }
    /**
     * Navigate to next Activity (Set Flag for Intent)
     */
    public void navigateToWithFlag(Class clazz, int flag) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.setFlags(flag);
        startActivity(intent);
    }
    /**
     * insert key/value into SharedPreferences
     */
    protected void insertVal(String key, String value) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_gc",
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns once the preferences file is updated.
        editor.commit();
    }
    /**
     * Find SharedPreferences by key
     */
    protected String findByKey(String key) {
        // A missing key yields an empty string rather than null.
        return getActivity().getSharedPreferences("sp_gc",
                Context.MODE_PRIVATE).getString(key, "");
    }
    /**
     * Delete SharedPreferences by key
     */
    protected void removeByKey(String key) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sp_gc",
                Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
    /**
     * Bind RxJava and Component Lifecycle
     */
    public <T> AutoDisposeConverter<T> bindRxLifecycle() {
        // The scope comes from the host activity rather than this fragment, so subscriptions end
        // on the activity's matching lifecycle event.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getActivity()));
    }


    protected abstract int initLayout();
    protected abstract void initView();
    protected abstract void initData();
}
