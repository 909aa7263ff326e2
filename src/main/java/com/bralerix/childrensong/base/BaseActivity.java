/*
 * Base for the app's screens, built on FragmentActivity so that they can host support fragments.
 * switchContent keeps one fragment visible per container by hiding the previous one instead of
 * removing it, so hidden fragments keep their views and state. The static status-bar helper is
 * shared with BaseFragment.
 */
package com.bralerix.childrensong.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen of the app: sets the layout from initLayout(), then runs initView() and initData()
 * in that order, and keeps track of the open activities for finishAll().
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static, so it is shared by all subclasses. It holds each activity from onCreate until
     * onDestroy.
     */
    private static final List<Activity> activities = new ArrayList<>();

    protected Context mContext;
    protected Activity mActivity;
    /**
     * The fragment that switchContent last made visible; null until the first switch.
     */
    protected Fragment mCurrFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        mContext = this;
        mActivity = this;
        setContentView(initLayout());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Gives the strip with this id the status bar's height and the colour, so the layout's own
     * title row starts below the (translucent) status bar.
     */
    protected void setStatusBarColor(int viewId, int color) {
        setStatusBarColor(getWindow().getDecorView(), viewId, color);
    }

    static void setStatusBarColor(View root, int viewId, int color) {
        View bar = root.findViewById(viewId);
        // getIdentifier returns 0 when the system has no such dimension. The strip then keeps its
        // layout height and only takes the colour.
        int resId = root.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            bar.getLayoutParams().height = root.getResources().getDimensionPixelSize(resId);
        }
        bar.setBackgroundColor(color);
    }

    /**
     * Hides the current fragment and adds or shows the given one, which becomes current.
     */
    public void switchContent(Fragment to, int containerId) {
        // Switching to the fragment already shown does nothing, so no empty transaction is built.
        if (mCurrFragment == to) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrFragment != null) {
            transaction.hide(mCurrFragment);
        }
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(containerId, to);
        }
        // Allows the commit after the activity has saved its state, at the cost of losing this
        // switch if that state is later restored.
        transaction.commitAllowingStateLoss();
        mCurrFragment = to;
    }

    /**
     * Finishes every open activity of the app.
     */
    public void finishAll() {
        // Iterates a copy, since each finish can lead to onDestroy removing entries from the
        // shared list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
