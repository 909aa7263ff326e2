/*
 * onCreateView has to run before updateDatas, which replaces the dots and the adapter.
 * setCornerRadius has to come before pages are built for the rounding to show. A page listener
 * keeps the marked dot in step with the pager. Once a scroll rests on either copy, it jumps
 * without animation to the real page. The inner adapter builds each page on demand from the
 * current bitmaps field.
 */
package com.bralerix.childrensong.widget.carousel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.childrensong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A swiping image carousel with one indicator dot per page. The bitmap list comes in looping form
 * (the last page, the real pages 1..n, the first page), so a swipe past either end lands on the
 * copy and then jumps to the real page. A tap reports the page's index in that list.
 */
public class CarouselFragment extends Fragment {

    private ViewPager viewPager;
    private LinearLayout llIndicator;
    private float cornerRadius;
    /**
     * Looped list: index 0 copies the last real page, and index size-1 copies the first.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private OnCarouselClickListener onCarouselClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carousel, container, false);
        viewPager = view.findViewById(R.id.vp_carousel);
        llIndicator = view.findViewById(R.id.ll_indicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // With 6 bitmaps (4 real pages), last is 5. Resting on 0 jumps to 4, and resting
                // on 5 jumps to 1. With fewer than 3 bitmaps there are no copies to skip, so
                // nothing jumps.
                int last = bitmaps.size() - 1;
                // Acting only once the scroll is idle lets the swipe animation reach the copy
                // first, so the jump can't be seen.
                if (state != ViewPager.SCROLL_STATE_IDLE || last < 2) {
                    return;
                }
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(last - 1, false);
                } else if (viewPager.getCurrentItem() == last) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
        return view;
    }

    /**
     * Rounds the corners of the images, in dp.
     */
    public void setCornerRadius(int radius) {
        // 8 dp at density 2.0 gives 16 px. This needs the fragment attached, since it reads
        // resources.
        cornerRadius = radius * getResources().getDisplayMetrics().density;
    }

    public void updateDatas(String[] descriptions, int indicatorSelectorRes, List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        llIndicator.removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        // The dots follow descriptions, so its length should be the real page count, two less than
        // the bitmaps.
        for (String description : descriptions) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(indicatorSelectorRes);
            dot.setContentDescription(description);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            llIndicator.addView(dot, params);
        }
        // A new adapter on each call makes the pager drop the pages built from the old list.
        viewPager.setAdapter(new CarouselAdapter());
        // Starts on index 1, the first real page, skipping the leading copy.
        viewPager.setCurrentItem(1, false);
        selectIndicator(1);
    }

    public void setOnClickListener(OnCarouselClickListener onCarouselClickListener) {
        this.onCarouselClickListener = onCarouselClickListener;
    }

    /**
     * Marks the dot of the real page that this list position shows.
     */
    private void selectIndicator(int position) {
        int count = llIndicator.getChildCount();
        if (count == 0) {
            return;
        }
        // Maps a list index to a dot. With 4 dots, index 1 gives dot 0 and index 4 gives dot 3,
        // while the copies 0 and 5 give dots 3 and 0.
        int real = (position - 1 + count) % count;
        for (int i = 0; i < count; i++) {
            llIndicator.getChildAt(i).setSelected(i == real);
        }
    }

    private class CarouselAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The radius is read when the page is built, so a later setCornerRadius changes only
            // pages built after it.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmaps.get(position));
            drawable.setCornerRadius(cornerRadius);
            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCarouselClickListener != null) {
                        // The index is the looped one, so the copies report 0 and size-1, not the
                        // real pages they show.
                        onCarouselClickListener.onCarouselClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnCarouselClickListener {
        void onCarouselClick(int index);
    }
}
