/*
 * Hosts four tab fragments in one content container and swaps among them when a tab button is
 * clicked, then unchecks the other buttons. initView binds the four TabRadioButtons, registers
 * this activity as their click listener and builds the fragment list. The order of that list
 * (song, video, story, about) fixes the index each tab uses. The launching intent's "id" extra
 * picks the first fragment shown: 0 or absent shows index 0, and any other value shows index 2 and
 * checks the story tab. initData shows the agreement dialog until the user has confirmed it once,
 * and that flag is kept in preferences.
 */
package com.bralerix.childrensong;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralerix.childrensong.base.BaseActivity;
import com.bralerix.childrensong.fragment.AboutFragment;
import com.bralerix.childrensong.fragment.SongFragment;
import com.bralerix.childrensong.fragment.StoryFragment;
import com.bralerix.childrensong.fragment.VideoFragment;
import com.bralerix.childrensong.util.PreferenceHelper;
import com.bralerix.childrensong.widget.AgreementDialog;
import com.bralerix.childrensong.widget.TabRadioButton;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private SongFragment songFragment;
    private StoryFragment storyFragment;
    private AboutFragment aboutFragment;
    /**
     * Holds the VideoFragment, which sits at index 1 and is shown by the rb_class tab.
     */
    private VideoFragment classFragment;
    /**
     * Tabs reach fragments by position 0 to 3, not by field, so reordering this list changes which
     * tab shows what.
     */
    private List<Fragment> fragments;
    private TabRadioButton rbRing;
    private TabRadioButton rbStory;
    private TabRadioButton rbMine;
    private TabRadioButton rbClass;


    @Override
    protected void initView() {
        rbRing = findViewById(R.id.rb_ring);
        rbStory = findViewById(R.id.rb_story);
        rbMine = findViewById(R.id.rb_mine);
        rbClass = findViewById(R.id.rb_class);

        rbRing.setOnClickListener(this);
        rbStory.setOnClickListener(this);
        rbMine.setOnClickListener(this);
        rbClass.setOnClickListener(this);

        // Must come after the buttons are bound, because the non-zero id branch checks and
        // unchecks them.
        initFragment();
    }

    @Override
    protected void initData() {
        showRule();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        songFragment = new SongFragment();
        classFragment = new VideoFragment();
        storyFragment = new StoryFragment();
        aboutFragment = new AboutFragment();
        // Adding order defines the indices: 0 song, 1 video, 2 story, 3 about.
        fragments.add(songFragment);
        fragments.add(classFragment);
        fragments.add(storyFragment);
        fragments.add(aboutFragment);

        Intent intent = getIntent();
        // A missing extra yields 0, so a plain launch takes the default branch; for example, id 5
        // opens the story fragment instead.
        int id = intent.getIntExtra("id", 0);
        //要给一个默认的fragment
        if (id == 0) {
            // Stores the visible fragment in the inherited mCurrFragment and places it in
            // R.id.content with replace, not through switchContent.
            mCurrFragment = fragments.get(0);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content, mCurrFragment);
            // commitAllowingStateLoss lets the transaction run even after the activity's state was
            // saved, at the cost that the change may be lost on restore.
            transaction.commitAllowingStateLoss();
        } else {
            // The story tab is checked by hand because the fragment shown is not the first one.
            rbStory.setChecked(true);
            rbMine.setChecked(false);
            rbRing.setChecked(false);

            mCurrFragment = fragments.get(2);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content, mCurrFragment);
            transaction.commitAllowingStateLoss();
        }
    }


    private static final String ruleUrl = "file:///android_asset/ys.html";
    private static final String agreeUrl = "file:///android_asset/yh.html";

    private void showRule() {
        // Reads the boolean firstRule from the ring_data store with false as the default, so a
        // first launch sees the dialog; the cast expects a Boolean back.
        boolean b = (boolean) PreferenceHelper.get(mContext, "ring_data", "firstRule", false);
        if (!b) {
            AgreementDialog dialog = new AgreementDialog(mContext, new AgreementDialog.DialogListener() {
                @Override
                public void onConfirmClick(Dialog mDialog) {
                    // Only confirming sets the flag, so the dialog comes back on every launch
                    // until the user accepts.
                    PreferenceHelper.put(mContext, "ring_data", "firstRule", true);
                }

                @Override
                public void onCancelClick(Dialog mDialog) {
                    // Declining calls the inherited finishAll instead of leaving the user in the
                    // app.
                    finishAll();
                }
            });
            dialog.show();
            // Hands the dialog the two bundled asset pages; this runs after show(), so the dialog
            // is already on screen when they are set.
            dialog.setUrlAndTitle(ruleUrl, agreeUrl);
        }
    }


    @Override
    public void onClick(View v) {
        // Each case shows the fragment at the tab's index and unchecks the other three buttons,
        // leaving the clicked one as the click set it.
        switch (v.getId()) {
            case R.id.rb_ring:
                switchContent(fragments.get(0), R.id.content);
                rbStory.setChecked(false);
                rbMine.setChecked(false);
                rbClass.setChecked(false);

                break;
            case R.id.rb_class:
                switchContent(fragments.get(1), R.id.content);
                rbRing.setChecked(false);
                rbStory.setChecked(false);
                rbMine.setChecked(false);
                break;
            case R.id.rb_story:
                switchContent(fragments.get(2), R.id.content);
                rbRing.setChecked(false);
                rbClass.setChecked(false);
                rbMine.setChecked(false);
                break;
            case R.id.rb_mine:
                switchContent(fragments.get(3), R.id.content);
                rbRing.setChecked(false);
                rbStory.setChecked(false);
                rbClass.setChecked(false);
                break;
            default:
                break;
        }
    }
}
