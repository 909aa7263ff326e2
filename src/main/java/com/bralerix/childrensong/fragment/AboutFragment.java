/*
 * Builds the about screen: a row that shows a busy dialog for two seconds and then a completion
 * toast, a row opening LocalSongActivity, a row opening OpinBackActivity, and two links that open
 * bundled HTML assets in WebViewActivity. onCreateView inflates the layout and calls initView,
 * which creates the dialog and makes the fragment the click listener of all five views. onClick
 * then dispatches on the view id. The handler and onDestroy both use the dialog, so onDestroy
 * relies on initView having run first.
 */
package com.bralerix.childrensong.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.activity.LocalSongActivity;
import com.bralerix.childrensong.activity.OpinBackActivity;
import com.bralerix.childrensong.activity.WebViewActivity;
import com.bralerix.childrensong.base.BaseFragment;
import com.bralerix.childrensong.widget.RefreshView;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private RefreshView refreshView;
    /**
     * Both URLs point into the app's assets folder and are sent to WebViewActivity as the url
     * extra; agreeUrl goes with the tv_fw link and ruleUrl with tv_ys.
     */
    private static final String agreeUrl = "file:///android_asset/yh.html";
    private static final String ruleUrl = "file:///android_asset/ys.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container,false);
        setStatusBarColor(view, R.id.tv_status_bar, Color.TRANSPARENT);
        initView(view);
        return view;
    }

    private RelativeLayout rlClear;
    private RelativeLayout rlLocal;
    private RelativeLayout rlOpin;
    private TextView tvFw;
    private TextView tvYs;

    private void initView(View view) {
        refreshView = new RefreshView(getContext(), R.style.CustomDialog);
        rlClear = view.findViewById(R.id.rl_clear);
        rlLocal = view.findViewById(R.id.rl_local);
        rlOpin = view.findViewById(R.id.rl_help);
        tvFw = view.findViewById(R.id.tv_fw);
        tvYs = view.findViewById(R.id.tv_ys);
        rlOpin.setOnClickListener(this);
        rlLocal.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        tvFw.setOnClickListener(this);
        tvYs.setOnClickListener(this);
    }

    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Any message
     * it receives, whatever its what value, closes the dialog and shows the toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshView.dismiss();
            Toast.makeText(getContext(), "清理完成", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A clear still pending when the screen goes ends here, with its dialog.
     */
    @Override
    public void onDestroy() {
        // A null token removes every pending message and callback, so the delayed message from
        // onClick cannot close the dialog or show the toast after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        refreshView.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_clear:
                refreshView.show();
                // Each tap queues its own message, so two taps within two seconds give two toasts;
                // the second dismiss finds the dialog already closed.
                mHandler.sendEmptyMessageDelayed(0, 2000);
                break;
            case R.id.rl_local:
                intent = new Intent(getActivity(), LocalSongActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_help:
                intent = new Intent(mActivity, OpinBackActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_fw:
                intent = new Intent(getActivity(), WebViewActivity.class);
                // The keys type, url and title are sent to WebViewActivity; the privacy link below
                // uses the same three keys with its own URL and title.
                intent.putExtra("type", 1);
                intent.putExtra("url", agreeUrl);
                intent.putExtra("title", "服务政策");
                startActivity(intent);

                break;
            case R.id.tv_ys:
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("url", ruleUrl);
                intent.putExtra("title", "隐私协议");
                startActivity(intent);
                break;
        }
    }
}
