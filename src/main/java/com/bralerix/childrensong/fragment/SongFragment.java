/*
 * Builds the song home screen: a carousel child fragment fed with bundled ad images, plus text and
 * row views that each open SongListActivity with an integer pos extra that chooses the list.
 * onCreateView inflates the layout, then initView looks up the carousel, hands it its data and
 * registers this fragment for both carousel clicks and view clicks. onCarouselClick and onClick
 * both build the same kind of intent, so one pos value can be reached from more than one entry;
 * for example, pos 2 comes from carousel item 2 and from rl_english.
 */
package com.bralerix.childrensong.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.activity.SongListActivity;
import com.bralerix.childrensong.base.BaseFragment;
import com.bralerix.childrensong.util.TypefaceHelper;
import com.bralerix.childrensong.widget.carousel.CarouselFragment;

import java.util.ArrayList;
import java.util.List;

public class SongFragment extends BaseFragment implements CarouselFragment.OnCarouselClickListener, View.OnClickListener {

    private CarouselFragment mAdFragment;
    private TextView tvClassic;
    private TextView tvStory;
    private TextView tvEnglish;
    private TextView tvSleep;
    private Typeface typeface;
    private TextView tvNew;
    private TextView tvRank;
    private TextView tvFashion;
    private TextView tvFairy;
    private RelativeLayout rlSong;
    private RelativeLayout rlEnglish;
    private RelativeLayout rlSleep;
    private RelativeLayout rlStory;
    public static final String TAG = "ADManager";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song, container,false);
        setStatusBarColor(view, R.id.tv_status_bar, Color.TRANSPARENT);
        initData();
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The carousel is looked up by id in the child fragment manager, so it must be present
        // once the layout is inflated; the next line calls it directly.
        mAdFragment = (CarouselFragment) getChildFragmentManager().findFragmentById(R.id
                .fragment_ad);
        mAdFragment.setCornerRadius(8);

        String[] desArray = new String[]{"123", "123", "123", "123"};
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ad1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ad2);
        Bitmap bitmap3 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ad3);
        Bitmap bitmap4 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ad4);

        // Six bitmaps go in the order ad4, ad1, ad2, ad3, then ad4 and ad1 again, while desArray
        // holds four descriptions; updateDatas receives both as they are.
        bitmaps.add(bitmap4);
        bitmaps.add(bitmap1);
        bitmaps.add(bitmap2);
        bitmaps.add(bitmap3);

        bitmaps.add(bitmap4);
        bitmaps.add(bitmap1);

        mAdFragment.updateDatas(desArray, R.drawable.selector_indicator, bitmaps);
        // Carousel taps arrive in onCarouselClick with an index, and only indexes 1 to 4 lead
        // anywhere.
        mAdFragment.setOnClickListener(this);

        tvClassic = view.findViewById(R.id.tv_classic);
        tvStory = view.findViewById(R.id.tv_story);
        tvEnglish = view.findViewById(R.id.tv_english);
        tvSleep = view.findViewById(R.id.tv_sleep);
        // The typeface is loaded once by the t18.ttf name, stored in the field and reused for the
        // other three headings, which get no click listener here.
        tvClassic.setTypeface(typeface = TypefaceHelper.get(mContext, "t18.ttf"));
        tvStory.setTypeface(typeface);
        tvEnglish.setTypeface(typeface);
        tvSleep.setTypeface(typeface);

        tvNew = view.findViewById(R.id.tv_new);
        tvRank = view.findViewById(R.id.tv_rank);
        tvFashion = view.findViewById(R.id.tv_fashion);
        tvFairy = view.findViewById(R.id.tv_fairy);

        // These four labels and the four rows below share onClick, which maps each view id to a
        // pos value.
        tvNew.setOnClickListener(this);
        tvRank.setOnClickListener(this);
        tvFashion.setOnClickListener(this);
        tvFairy.setOnClickListener(this);

        rlSong = view.findViewById(R.id.rl_song);
        rlEnglish = view.findViewById(R.id.rl_english);
        rlSleep = view.findViewById(R.id.rl_sleep);
        rlStory = view.findViewById(R.id.rl_story);

        rlSong.setOnClickListener(this);
        rlEnglish.setOnClickListener(this);
        rlSleep.setOnClickListener(this);
        rlStory.setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onCarouselClick(int i) {
        Intent intent = null;
        switch (i) {
            case 1:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 1);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 2);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 3);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 4);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // tv_new and rl_song fall through to the same case, and both send pos 5.
            case R.id.tv_new:
            case R.id.rl_song:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 5);
                startActivity(intent);
                break;
            case R.id.tv_rank:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 6);
                startActivity(intent);
                break;
            case R.id.tv_fashion:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 7);
                startActivity(intent);
                break;
            case R.id.tv_fairy:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 8);
                startActivity(intent);
                break;
            // rl_english sends pos 2, the same list that carousel item 2 opens. The other two rows
            // use 9 and 10, past the 5 to 8 of the labels.
            case R.id.rl_english:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 2);
                startActivity(intent);
                break;
            case R.id.rl_sleep:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 9);
                startActivity(intent);
                break;
            case R.id.rl_story:
                intent = new Intent(getActivity(), SongListActivity.class);
                intent.putExtra("pos", 10);
                startActivity(intent);
                break;
        }
    }
}
