/*
 * Base for the app's fragments. It keeps the host context and activity once attached, and reuses
 * BaseActivity's status-bar sizing for a view inside the fragment.
 */
package com.bralerix.childrensong.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Both fields stay null until onAttach, so a constructor can't use them.
        mActivity = getActivity();
    }

    /**
     * Gives the strip with this id in the fragment's view the status bar's height and the colour.
     */
    protected void setStatusBarColor(View root, int viewId, int color) {
        BaseActivity.setStatusBarColor(root, viewId, color);
    }
}
