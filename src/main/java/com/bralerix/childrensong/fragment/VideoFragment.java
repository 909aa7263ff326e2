/*
 * Shows sixteen video rows and opens AnimationListActivity with an integer pos extra equal to the
 * tapped row's number. onCreateView inflates the layout and calls initView, which looks up rows
 * rl_s1 to rl_s16 and makes this fragment each row's click listener. onClick then turns the
 * clicked id into the extra and starts the activity.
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
import com.bralerix.childrensong.activity.AnimationListActivity;
import com.bralerix.childrensong.base.BaseFragment;

public class VideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each field holds one row. The field number, the layout id suffix and the pos sent for it are
     * the same, so rlS12 is rl_s12 and sends pos 12.
     */
    private RelativeLayout rlS1;
    private RelativeLayout rlS2;
    private RelativeLayout rlS3;
    private RelativeLayout rlS4;
    private RelativeLayout rlS5;
    private RelativeLayout rlS6;
    private RelativeLayout rlS7;
    private RelativeLayout rlS8;
    private RelativeLayout rlS9;
    private RelativeLayout rlS10;
    private RelativeLayout rlS11;
    private RelativeLayout rlS12;
    private RelativeLayout rlS13;
    private RelativeLayout rlS14;
    private RelativeLayout rlS15;
    private RelativeLayout rlS16;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container,false);
        setStatusBarColor(view, R.id.tv_status_bar, Color.TRANSPARENT);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Every lookup must find its row, because each result has setOnClickListener called on it
        // below. Adding a row needs a field, a lookup, a listener and a case in onClick.
        rlS1 = view.findViewById(R.id.rl_s1);
        rlS2 = view.findViewById(R.id.rl_s2);
        rlS3 = view.findViewById(R.id.rl_s3);
        rlS4 = view.findViewById(R.id.rl_s4);
        rlS5 = view.findViewById(R.id.rl_s5);
        rlS6 = view.findViewById(R.id.rl_s6);
        rlS7 = view.findViewById(R.id.rl_s7);
        rlS8 = view.findViewById(R.id.rl_s8);
        rlS9 = view.findViewById(R.id.rl_s9);
        rlS10 = view.findViewById(R.id.rl_s10);
        rlS11 = view.findViewById(R.id.rl_s11);
        rlS12 = view.findViewById(R.id.rl_s12);
        rlS13 = view.findViewById(R.id.rl_s13);
        rlS14 = view.findViewById(R.id.rl_s14);
        rlS15 = view.findViewById(R.id.rl_s15);
        rlS16 = view.findViewById(R.id.rl_s16);
        rlS1.setOnClickListener(this);
        rlS2.setOnClickListener(this);
        rlS3.setOnClickListener(this);
        rlS4.setOnClickListener(this);
        rlS5.setOnClickListener(this);
        rlS6.setOnClickListener(this);
        rlS7.setOnClickListener(this);
        rlS8.setOnClickListener(this);
        rlS9.setOnClickListener(this);
        rlS10.setOnClickListener(this);
        rlS11.setOnClickListener(this);
        rlS12.setOnClickListener(this);
        rlS13.setOnClickListener(this);
        rlS14.setOnClickListener(this);
        rlS15.setOnClickListener(this);
        rlS16.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is created once before the switch and started after it, so each case only
        // sets pos. A click whose id matches none of the sixteen cases still starts the activity,
        // without a pos extra.
        Intent intent = new Intent(getActivity(), AnimationListActivity.class);
        switch (v.getId()) {
            case R.id.rl_s1:
                intent.putExtra("pos", 1);
                break;
            case R.id.rl_s2:
                intent.putExtra("pos", 2);
                break;
            case R.id.rl_s3:
                intent.putExtra("pos", 3);
                break;
            case R.id.rl_s4:
                intent.putExtra("pos", 4);
                // Cases 5 to 8 sit on the same lines as the preceding break, but each still ends
                // with its own break, so rl_s6, for example, puts pos 6 and stops.
                break;  case R.id.rl_s5:
                intent.putExtra("pos", 5);
                break;  case R.id.rl_s6:
                intent.putExtra("pos", 6);
                break;  case R.id.rl_s7:
                intent.putExtra("pos", 7);
                break;  case R.id.rl_s8:
                intent.putExtra("pos", 8);
                break;
            case R.id.rl_s9:
                intent.putExtra("pos", 9);
                break;
            case R.id.rl_s10:
                intent.putExtra("pos", 10);
                break;
            case R.id.rl_s11:
                intent.putExtra("pos", 11);
                break;
            case R.id.rl_s12:
                intent.putExtra("pos", 12);
                break;
            case R.id.rl_s13:
                intent.putExtra("pos", 13);
                break;
            case R.id.rl_s14:
                intent.putExtra("pos", 14);
                break;
            case R.id.rl_s15:
                intent.putExtra("pos", 15);
                break;
            case R.id.rl_s16:
                intent.putExtra("pos", 16);
                break;
        }
        startActivity(intent);
    }
}
