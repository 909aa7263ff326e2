/*
 * Outside taps don't close it, but back still does, since setCancelable keeps the Dialog default.
 * The theme comes from the caller.
 */
package com.bralerix.childrensong.widget;

import android.app.Dialog;
import android.content.Context;

import com.bralerix.childrensong.R;

/**
 * A spinner with the word "加载中", shown while a page loads.
 */
public class LoadingView extends Dialog {

    public LoadingView(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
