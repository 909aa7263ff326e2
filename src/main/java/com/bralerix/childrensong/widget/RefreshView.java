/*
 * Keeps LoadingView's layout and rules, and changes only the tv_loading text once the parent
 * constructor has set the content view.
 */
package com.bralerix.childrensong.widget;

import android.content.Context;
import android.widget.TextView;

import com.bralerix.childrensong.R;

/**
 * The loading spinner with the word "清理中", shown while clearing.
 */
public class RefreshView extends LoadingView {

    public RefreshView(Context context, int themeResId) {
        super(context, themeResId);
        ((TextView) findViewById(R.id.tv_loading)).setText(R.string.clearing);
    }
}
