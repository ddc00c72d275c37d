package com.quarevo.shiyan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base for the app's dialog fragments. Subclasses build their dialog's content themselves.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    /**
     * Navigate to next Activity (use Bundle )
     */
    public void navigateToWithBundle(Class clazz, Bundle bundle) {
        Intent intent = new Intent(mActivity, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
