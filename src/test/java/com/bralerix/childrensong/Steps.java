/*
 * Drives the app for the test classes. Starting MainActivity, clicking and opening the screen a
 * click started all end by draining the paused main looper, so assertions see the result at once.
 * awaitLoad ties these helpers to each screen's private poolExecutor: it waits on that real thread
 * pool, then advances the looper one second for the delayed result. waitUntil polls without
 * running the looper and waitFor runs it between polls; both fail after 30 seconds.
 */
package com.bralerix.childrensong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralerix.childrensong.activity.PlaySongActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does on Robolectric's host: starts it, taps, opens what a tap started
 * and waits for the work that a screen runs off the main thread.
 */
final class Steps {

    private Steps() {
    }

    static MainActivity start() {
        // setup() runs create, start and resume, and idle then runs what they posted, so
        // startAgreed finds the agreement dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the app and confirms the agreement, as a user does on the first start. */
    static MainActivity startAgreed() {
        MainActivity activity = start();
        // Fails with an exception if no dialog has been shown.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // taps that would do nothing.
        assertTrue(view.performClick());
        idle();
    }

    /** Taps the tab button, then the view with this id on the page that the tab shows. */
    static void tapOnTab(MainActivity main, int tabId, int viewId) {
        tap(main.findViewById(tabId));
        // Only visible fragments receive the second tap, so the view id must belong to the page
        // that the tab shows.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                tap(fragment.requireView().findViewById(viewId));
            }
        }
    }

    /** Takes the device off the network. */
    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network info is how the app's network check sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The activity that the last tap on `from` started, created from that intent. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call returns a later
        // intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the row of a tab page that opens a list screen; it shows its loading dialog until loaded. */
    static <T extends Activity> T openList(MainActivity main, int tabId, int viewId, Class<T> type) {
        tapOnTab(main, tabId, viewId);
        T list = opened(main, type);
        // Checking the dialog before awaiting proves that it is open while the page loads.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitLoad(list);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** The screen as an intent starts it, once its page load has ended. */
    static <T extends Activity> T loaded(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        awaitLoad(activity);
        return activity;
    }

    /** Checks that the last tap on `from` opened the player for this song. */
    static void assertOpensPlayer(Activity from, String url, String name, int type, int pos) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PlaySongActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(type, intent.getIntExtra("type", 0));
        assertEquals(pos, intent.getIntExtra("pos", -1));
    }

    /** Waits until the screen's page load on its pool has ended, then runs its delayed result. */
    static void awaitLoad(Activity activity) {
        // Reads a private field named poolExecutor, so a screen without it fails here. The counts
        // match once every submitted task has finished; for example, one load task gives 1 == 1
        // after it ends.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(activity, "poolExecutor");
        waitUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        // Advancing one second runs results posted with a delay of up to that second; anything
        // later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main looper run until the condition holds, as work of other threads arrives. */
    static void waitFor(BooleanSupplier done) {
        waitUntil(() -> {
            idle();
            return done.getAsBoolean();
        });
    }

    /** Waits, without running the main looper, until the condition holds. */
    static void waitUntil(BooleanSupplier done) {
        // A 30-second deadline checked before each 10 ms sleep.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The names that the list's rows show. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
