/*
 * Robolectric tests of the main screen: the agreement dialog and whether its answer is remembered
 * across starts, tab switching, the song tab's category links and fonts, and the looping carousel.
 * Results are read from the views, the latest shown dialog and the activities MainActivity starts.
 * The helpers below find the carousel page in view and let a swipe settle as it would on a device.
 */
package com.bralerix.childrensong;

import static com.bralerix.childrensong.Steps.start;
import static com.bralerix.childrensong.Steps.startAgreed;
import static com.bralerix.childrensong.Steps.tap;
import static com.bralerix.childrensong.Steps.tapOnTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bralerix.childrensong.activity.SongListActivity;
import com.bralerix.childrensong.activity.WebViewActivity;
import com.bralerix.childrensong.fragment.AboutFragment;
import com.bralerix.childrensong.fragment.SongFragment;
import com.bralerix.childrensong.fragment.StoryFragment;
import com.bralerix.childrensong.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Index 0 is the song tab, checked at start. Indexes 1, 2 and 3 lead to VideoFragment,
     * StoryFragment and AboutFragment.
     */
    private static final int[] TABS = {R.id.rb_ring, R.id.rb_class, R.id.rb_story, R.id.rb_mine};

    @Test
    public void startShowsSongTabTabButtonsAndAgreement() {
        MainActivity main = start();
        // The song page sits in the content container before any tab is tapped.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SongFragment);
        for (int tab : TABS) {
            assertTrue(main.findViewById(tab).isShown());
        }
        assertTrue(((RadioButton) main.findViewById(R.id.rb_ring)).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementLinksOpenPoliciesAndConfirmIsRemembered() {
        MainActivity main = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The links come in text order: the service policy first, then privacy.
        assertEquals(2, links.length);
        String[][] expected = {{"服务政策", "file:///android_asset/yh.html"}, {"隐私协议", "file:///android_asset/ys.html"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[i][0], intent.getStringExtra("title"));
            assertEquals(expected[i][1], intent.getStringExtra("url"));
            // Each span covers exactly the bracketed title.
            assertEquals("《" + expected[i][0] + "》", text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
        }
        // Back does nothing, since the dialog can't be cancelled.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        tap(dialog.findViewById(R.id.tv_confirm));
        assertFalse(dialog.isShowing());
        start();
        // The next start shows no new dialog, so the latest is still this one: the confirm was
        // remembered.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineClosesTheAppAndAsksAgainNextStart() {
        MainActivity main = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.tv_cancel));
        assertFalse(dialog.isShowing());
        // Declining finishes MainActivity, and the next start asks again with a new dialog.
        assertTrue(main.isFinishing());

        start();
        assertNotEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsSwitchPagesAndUncheckTheOthers() {
        MainActivity main = startAgreed();
        Class<?>[] pages = {VideoFragment.class, StoryFragment.class, AboutFragment.class, SongFragment.class};
        // Visits the other three tabs and then returns to the first, so every tab is both entered
        // and left.
        int[] order = {1, 2, 3, 0};
        for (int i = 0; i < order.length; i++) {
            tap(main.findViewById(TABS[order[i]]));
            Fragment shown = null;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    // Only one fragment may be visible, and a second one fails here.
                    assertEquals(null, shown);
                    shown = fragment;
                }
            }
            assertEquals(pages[i], shown.getClass());
            for (int tab : TABS) {
                // Only the tapped RadioButton stays checked.
                assertEquals(tab == TABS[order[i]], ((RadioButton) main.findViewById(tab)).isChecked());
            }
        }
    }

    @Test
    public void songTabOpensEachCategory() {
        MainActivity main = startAgreed();
        int[] views = {R.id.tv_new, R.id.tv_rank, R.id.tv_fashion, R.id.tv_fairy, R.id.rl_song, R.id.rl_english,
                R.id.rl_sleep, R.id.rl_story};
        // The "pos" extra that each view sends to SongListActivity, by its index in views.
        int[] positions = {5, 6, 7, 8, 5, 2, 9, 10};
        for (int i = 0; i < views.length; i++) {
            tapOnTab(main, R.id.rb_ring, views[i]);
            assertEquals(positions[i], openedPos(main));
        }
        Typeface title = ((TextView) main.findViewById(R.id.tv_classic)).getTypeface();
        // The section titles use a loaded typeface, not the default one.
        assertNotEquals(Typeface.DEFAULT, title);
        for (int id : new int[]{R.id.tv_story, R.id.tv_english, R.id.tv_sleep}) {
            // assertSame: all titles hold the one cached Typeface instance.
            assertSame(title, ((TextView) main.findViewById(id)).getTypeface());
        }
    }

    @Test
    public void carouselShowsFourPagesWrapsAndOpensTheTappedOne() {
        MainActivity main = startAgreed();
        ViewPager pager = main.findViewById(R.id.vp_carousel);
        ViewGroup dots = main.findViewById(R.id.ll_indicator);
        // One dot per real page: four.
        assertEquals(4, dots.getChildCount());
        // The pager starts on index 1, the first real page, which marks dot 0. A tap reports that
        // index.
        assertEquals(0, selectedDot(dots));
        tap(currentPage(pager));
        assertEquals(1, openedPos(main));

        // Index 4 is the last real page.
        swipeTo(pager, 4);
        assertEquals(3, selectedDot(dots));
        tap(currentPage(pager));
        assertEquals(4, openedPos(main));

        // Past the last page comes the copy of the first, which gives way to the real first page.
        swipeTo(pager, 5);
        // After settling on the copy at 5, the pager jumps to 1 and marks dot 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, selectedDot(dots));
        swipeTo(pager, 0);
        // The copy at 0 gives way to the last real page at 4.
        assertEquals(4, pager.getCurrentItem());
        tap(currentPage(pager));
        assertEquals(4, openedPos(main));
    }

    private static int openedPos(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Every category opens SongListActivity. -1 marks a missing extra.
        assertEquals(SongListActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("pos", -1);
    }

    /** The page in view: the child that the pager placed at its current item. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager.LayoutParams keeps the page index in a package-private field, which is
            // read here by reflection.
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == pager.getCurrentItem()) {
                return child;
            }
        }
        throw new AssertionError("no page in view");
    }

    /** Scrolls as a swipe settles on this page, with the frames that a device would draw. */
    private static void swipeTo(ViewPager pager, int item) {
        pager.setCurrentItem(item, true);
        // 60 frames of 16 ms, about 960 ms, let the smooth scroll finish and reach idle, which is
        // when the carousel jumps off a copy.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        Steps.idle();
    }

    private static int selectedDot(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                return i;
            }
        }
        // -1 when no dot is selected.
        return -1;
    }
}
