/*
 * Robolectric tests of the Mine tab's rows and of the back view on every screen, run through the
 * app's own views. Most tests begin with startAgreed, tap a row on the tab and check the screen,
 * dialog or toast that follows. Where timing matters, they advance the main looper's clock.
 */
package com.bralerix.childrensong;

import static com.bralerix.childrensong.Steps.opened;
import static com.bralerix.childrensong.Steps.rows;
import static com.bralerix.childrensong.Steps.startAgreed;
import static com.bralerix.childrensong.Steps.tap;
import static com.bralerix.childrensong.Steps.tapOnTab;
import static com.bralerix.childrensong.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.childrensong.activity.AnimationListActivity;
import com.bralerix.childrensong.activity.LocalSongActivity;
import com.bralerix.childrensong.activity.OpinBackActivity;
import com.bralerix.childrensong.activity.PlaySongActivity;
import com.bralerix.childrensong.activity.SongListActivity;
import com.bralerix.childrensong.activity.StoryActivity;
import com.bralerix.childrensong.activity.WebViewActivity;
import com.bralerix.childrensong.widget.RefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void clearShowsTheDialogForTwoSecondsThenTheToast() {
        MainActivity main = startAgreed();
        tapOnTab(main, R.id.rb_mine, R.id.rl_clear);
        Dialog refresh = ShadowDialog.getLatestDialog();
        assertTrue(refresh instanceof RefreshView && refresh.isShowing());
        assertEquals("清理中", ((TextView) refresh.findViewById(R.id.tv_loading)).getText().toString());
        // At 1999 ms the dialog is still up, and one more millisecond closes it. This pins the
        // delay to exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(refresh.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(refresh.isShowing());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        // Leaving the app within the two seconds closes the dialog with it, and no toast follows.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        tapOnTab(again.get(), R.id.rb_mine, R.id.rl_clear);
        Dialog left = ShadowDialog.getLatestDialog();
        again.get().onBackPressed();
        // Back, then the lifecycle down to destroy, both inside the two seconds.
        again.pause().stop().destroy();
        assertFalse(left.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Still only the first run's toast: the second run never showed one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void localSongsListsTheSaveFolderWithSizes() throws IOException {
        MainActivity main = startAgreed();
        tapOnTab(main, R.id.rb_mine, R.id.rl_local);
        // With no save folder yet, the list is empty.
        assertEquals(0, ((ListView) opened(main, LocalSongActivity.class).findViewById(R.id.lv_local)).getCount());

        // The folder the local screen lists, under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "儿歌大全");
        folder.mkdirs();
        String[] names = {"小星星.mp3", "龟兔赛跑.mp3"};
        long[] lengths = {2048, 3_500_000};
        for (int i = 0; i < names.length; i++) {
            try (RandomAccessFile file = new RandomAccessFile(new File(folder, names[i]), "rw")) {
                // setLength gives the file its size without writing any content, and the size is
                // what the rows show.
                file.setLength(lengths[i]);
            }
        }
        // Opens the screen again now that the files exist.
        tap(main.findViewById(R.id.rl_local));
        ListView lv = opened(main, LocalSongActivity.class).findViewById(R.id.lv_local);
        // Compared as sets, since the listing order is not checked.
        assertEquals(new HashSet<>(Arrays.asList(names)), new HashSet<>(rows(lv)));
        HashSet<String> sizes = new HashSet<>();
        for (int i = 0; i < lv.getCount(); i++) {
            sizes.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_size)).getText().toString());
        }
        // Decimal units with two places: 2048 / 1000 = 2.048 gives "2.05 kB", and 3500000 /
        // 1000000 gives "3.50 MB".
        assertEquals(new HashSet<>(Arrays.asList("2.05 kB", "3.50 MB")), sizes);
    }

    @Test
    public void feedbackSendThanksAndCloses() {
        MainActivity main = startAgreed();
        tapOnTab(main, R.id.rb_mine, R.id.rl_help);
        OpinBackActivity opin = opened(main, OpinBackActivity.class);
        // Sends with nothing typed into the form.
        tap(opin.findViewById(R.id.btn_send));
        assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertTrue(opin.isFinishing());
    }

    @Test
    public void policyRowsOpenTheirPagesInTheWebView() throws IOException {
        MainActivity main = startAgreed();
        int[] rows = {R.id.tv_fw, R.id.tv_ys};
        // Each row's page title and asset address, in the same order as rows.
        String[][] pages = {{"服务政策", "file:///android_asset/yh.html"}, {"隐私协议", "file:///android_asset/ys.html"}};
        for (int i = 0; i < rows.length; i++) {
            tapOnTab(main, R.id.rb_mine, rows[i]);
            WebViewActivity web = opened(main, WebViewActivity.class);
            assertEquals(pages[i][0], text(web, R.id.tv_title));
            WebView webView = web.findViewById(R.id.webview);
            assertEquals(pages[i][1], shadowOf(webView).getLastLoadedUrl());
            main.getAssets().open(pages[i][1].substring("file:///android_asset/".length())).close();

            // The loading dialog stays up until the WebViewClient reports the page finished.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, pages[i][1]);
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void backClosesEachScreen() {
        // Gives every data source a 60 s length, so a screen can set up a MediaPlayer under
        // Robolectric, whose shadow rejects unknown sources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, -1));
        Class<?>[] screens = {SongListActivity.class, StoryActivity.class, AnimationListActivity.class,
                PlaySongActivity.class, LocalSongActivity.class, OpinBackActivity.class, WebViewActivity.class};
        // One intent with url and name extras is handed to every screen.
        Intent intent = new Intent().putExtra("url", "https://www.9ku.com/play/1001.htm").putExtra("name", "小星星");
        for (Class<?> screen : screens) {
            // Each screen goes through setup (create, start and resume) before its back view is
            // tapped.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
            tap(activity.findViewById(R.id.iv_back));
            // The class name labels a failing assertion.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
