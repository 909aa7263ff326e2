/*
 * Shows four story rows and opens StoryActivity with an integer type extra from 1 to 4 that
 * matches the tapped row. initView, called from onCreateView after inflating, makes this fragment
 * the click listener of each row.
 */
package com.bralerix.childrensong.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.activity.StoryActivity;
import com.bralerix.childrensong.base.BaseFragment;

public class StoryFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rlS1;
    private RelativeLayout rlS2;
    private RelativeLayout rlS3;
    private RelativeLayout rlS4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story, container,false);
        setStatusBarColor(view, R.id.tv_status_bar, Color.TRANSPARENT);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlS1 = view.findViewById(R.id.rl_s1);
        rlS2 = view.findViewById(R.id.rl_s2);
        rlS3 = view.findViewById(R.id.rl_s3);
        rlS4 = view.findViewById(R.id.rl_s4);

        rlS1.setOnClickListener(this);
        rlS2.setOnClickListener(this);
        rlS3.setOnClickListener(this);
        rlS4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch and started after it, so each row only adds its
        // type. A view id outside the four cases would still start StoryActivity, just without a
        // type extra.
        Intent intent = new Intent(getActivity(), StoryActivity.class);
        switch (v.getId()) {
            case R.id.rl_s1:
                intent.putExtra("type", 1);
                break;
            case R.id.rl_s2:
                intent.putExtra("type", 2);
                break;
            case R.id.rl_s3:
                intent.putExtra("type", 3);
                break;
            case R.id.rl_s4:
                intent.putExtra("type", 4);
                break;
        }
        startActivity(intent);
    }
}
