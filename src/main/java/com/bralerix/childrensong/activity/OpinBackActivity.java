/*
 * Shows a feedback screen whose send button shows a thank-you toast and closes the screen; the
 * back icon just closes it.
 */
package com.bralerix.childrensong.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.base.BaseActivity;

public class OpinBackActivity extends BaseActivity implements View.OnClickListener {
    private TextView btnSend;
    private ImageView ivBack;

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_opin;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The toast is shown before finish and stays visible after the screen closes,
                // because a toast is not tied to the activity.
                Toast.makeText(mContext, "感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
