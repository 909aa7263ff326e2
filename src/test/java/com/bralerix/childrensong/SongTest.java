/*
 * Exercises the song screens on Robolectric: the SongListActivity rows, and the PlaySongActivity
 * details, playback, seeking, saving, sharing and download failures. A test reaches the player in
 * one of two ways: through the tab UI with openSong(tabViewId, row), or straight from an intent
 * built by songIntent. Either way, the Steps helpers wait for the screen's page-load pool before
 * any assertion runs. The media info provider installed before each test records every data source
 * a player is given in played, so tests compare the first or latest entry with an expected mp3
 * address. The provider reads preparation when a source is set, so a test must change it before
 * opening the player.
 */
package com.bralerix.childrensong;

import static com.bralerix.childrensong.Steps.assertOpensPlayer;
import static com.bralerix.childrensong.Steps.awaitLoad;
import static com.bralerix.childrensong.Steps.idle;
import static com.bralerix.childrensong.Steps.loaded;
import static com.bralerix.childrensong.Steps.offline;
import static com.bralerix.childrensong.Steps.openList;
import static com.bralerix.childrensong.Steps.opened;
import static com.bralerix.childrensong.Steps.rows;
import static com.bralerix.childrensong.Steps.startAgreed;
import static com.bralerix.childrensong.Steps.tap;
import static com.bralerix.childrensong.Steps.text;
import static com.bralerix.childrensong.Steps.waitFor;
import static com.bralerix.childrensong.Steps.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bralerix.childrensong.activity.PlaySongActivity;
import com.bralerix.childrensong.activity.SongListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongTest {

    /**
     * Folder on external storage where save and share write the mp3. Files are named after the
     * song's name extra plus .mp3, so tests look for them here.
     */
    private final File saveDir = new File(Environment.getExternalStorageDirectory(), "儿歌大全");
    /** The addresses that the app hands the device's player. */
    private final List<DataSource> played = new ArrayList<>();
    /** Preparation delay of the device's player; -1 leaves it unprepared. */
    private int preparation = -1;

    @Before
    public void player() {
        // Robolectric asks this provider once per data source set on a MediaPlayer. Every song
        // gets a 60_000 ms duration, which is why the total-length label later reads 01:00.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, preparation);
        });
    }

    /** From the song tab: the row or label that opens this category, then the song at this row. */
    private PlaySongActivity openSong(int tabViewId, int row) {
        // Confirms the agreement dialog, switches to the ring tab and taps the category entry;
        // openList also asserts that the loading dialog shows and then closes.
        SongListActivity list = openList(startAgreed(), R.id.rb_ring, tabViewId, SongListActivity.class);
        ListView lv = list.findViewById(R.id.lv_data);
        // performItemClick goes through the list's item listener, unlike tapping a row's listen
        // button; the position and the id are both the row index.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        // Builds the activity from the intent that the click started, then lets its page fetch
        // finish, so the labels and the player source are set before the caller asserts.
        PlaySongActivity play = opened(list, PlaySongActivity.class);
        awaitLoad(play);
        return play;
    }

    /** The player as a list row opens it, for a song page of the stand-in. */
    private PlaySongActivity openSong(String id, int type, int pos) {
        return loaded(PlaySongActivity.class, songIntent(id, type, pos));
    }

    /**
     * Gives the same extras a list row passes: the play page address built from id, a name of
     * "song" plus id, the type that the player uses to form the mp3 address, and the row position.
     */
    private static Intent songIntent(String id, int type, int pos) {
        return new Intent().putExtra("url", "https://www.9ku.com/play/" + id + ".htm")
                .putExtra("name", "song" + id).putExtra("type", type).putExtra("pos", pos);
    }

    @Test
    public void songListShowsTheCategoryAndOpensThePlayer() {
        SongListActivity list = openList(startAgreed(), R.id.rb_ring, R.id.rl_song, SongListActivity.class);
        ListView lv = list.findViewById(R.id.lv_data);
        // Each name comes from the tv_name of a freshly inflated adapter row; this category page
        // yields exactly two rows.
        assertEquals(Arrays.asList("拔萝卜", "数鸭子"), rows(lv));

        // Tapping only the listen button of row 1 must start the player with that row's address
        // and name, type 5 and position 1.
        tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_listen));
        assertOpensPlayer(list, "https://www.9ku.com/play/1006.htm", "数鸭子", 5, 1);
    }

    @Test
    public void eachCategoryLoadsItsPage() {
        // Index pos - 1 holds the first row expected for each pos from 1 to 10, so the array order
        // must follow the pos numbering.
        String[] first = {"Row Row Row Your Boat", "Twinkle Twinkle Little Star", "找朋友", "月光光", "拔萝卜", "小燕子", "丢手绢",
                "小兔子乖乖", "摇篮曲", "小红帽"};
        String[] shown = new String[10];
        for (int pos = 1; pos <= 10; pos++) {
            // Built from an intent carrying only pos, skipping the tab UI.
            SongListActivity list = loaded(SongListActivity.class, new Intent().putExtra("pos", pos));
            shown[pos - 1] = rows(list.findViewById(R.id.lv_data)).get(0);
        }
        assertArrayEquals(first, shown);
    }

    @Test
    public void listThatFailsToLoadClosesItsDialogAndShowsWhatItRead() {
        // The lullaby page's third row has no name, so reading stops there.
        SongListActivity list = loaded(SongListActivity.class, new Intent().putExtra("pos", 9));
        // The loading dialog must close even though reading stopped part way, and the rows read
        // before the stop are kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("摇篮曲", "月光奏鸣曲"), rows(list.findViewById(R.id.lv_data)));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        // With the network gone, the second load fails too. A toast count of 2 means each failed
        // load showed exactly one toast.
        offline();
        loaded(SongListActivity.class, new Intent().putExtra("pos", 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void playerShowsTheSongAndPlaysPausesAndSeeks() {
        // Set before opening, so the player takes 5_000 ms to prepare and becomes ready only after
        // the load has been awaited.
        preparation = 5_000;
        PlaySongActivity play = openSong(R.id.tv_new, 0);
        assertEquals("拔萝卜", text(play, R.id.tv_name));
        assertEquals("语言：中文 ", text(play, R.id.tv_language));
        assertEquals("大小：1.33M ", text(play, R.id.tv_size));
        assertEquals("时长：01:25 ", text(play, R.id.tv_length));
        assertEquals("评分：8.8", text(play, R.id.tv_fen));
        // The first source recorded in this test is the mp3 address read from the song page.
        assertEquals(DataSource.toDataSource("https://mp3.haoge500.com/hot/2016/01-15/1005.mp3"), played.get(0));

        // Prepared after the load: playback starts and the seek thread reports the position. The
        // thread floods the main looper while it plays, so the looper runs only once it is paused.
        ImageView ivPlay = play.findViewById(R.id.iv_play);
        SeekBar seek = play.findViewById(R.id.sb_seek);
        // Runs main-looper tasks one at a time rather than calling idle(), which would not return
        // while the seek thread keeps posting. The label reads 01:00 once the provider's 60_000 ms
        // duration is known.
        while (!text(play, R.id.tv_all_size).equals("01:00")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Reads the activity's private MediaPlayer by field name, so renaming mPlayer breaks this
        // test.
        MediaPlayer player = ReflectionHelpers.getField(play, "mPlayer");
        assertTrue(player.isPlaying());
        // The button shows icon_play while the song plays and icon_pause while it is paused.
        assertEquals(R.mipmap.icon_play, shadowOf(ivPlay.getDrawable()).getCreatedFromResId());
        // Past the second report, so that the first report over 0 has reached the looper.
        waitUntil(() -> seek.getProgress() >= 2000);
        tap(ivPlay);
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.icon_pause, shadowOf(ivPlay.getDrawable()).getCreatedFromResId());
        // Once playback is paused, tap's idle drains the posted reports, so the elapsed label has
        // moved past 00:00.
        assertFalse(text(play, R.id.tv_time).equals("00:00"));

        // Calling onStopTrackingTouch directly stands for the end of a drag. After idle runs the
        // posted work, the player must sit at the bar's 30_000 ms.
        seek.setProgress(30_000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        assertEquals(30_000, player.getCurrentPosition());
        // performClick without tap's idle: the play state and the icon must change during the
        // click itself.
        ivPlay.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.icon_play, shadowOf(ivPlay.getDrawable()).getCreatedFromResId());
        // Pauses again, so the test does not end while playback is running.
        tap(ivPlay);
    }

    @Test
    public void eachTypePlaysItsAddress() {
        // Each case holds a song id, a type, a position and the expected path after the mp3 host;
        // for example, id 1001 with type 1 must play hot/2013/07-02/1001.mp3.
        Object[][] cases = {{"1001", 1, 0, "hot/2013/07-02/1001.mp3"}, {"532443", 2, 0, "mp3/533/532443.mp3"},
                {"532596", 4, 1, "mp3/533/532596.mp3"}, {"3001", 10, 0, "mp3/536/3001.mp3"},
                {"3003", 11, 0, "mp3/537/3003.mp3"}, {"3006", 12, 1, "mp3/537/3006.mp3"},
                {"3007", 13, 0, "mp3/539/3007.mp3"}};
        for (Object[] c : cases) {
            openSong((String) c[0], (Integer) c[1], (Integer) c[2]);
            // Each openSong adds one recorded source, so the latest entry belongs to the song just
            // opened.
            assertEquals(DataSource.toDataSource("https://mp3.haoge500.com/" + c[3]), played.get(played.size() - 1));
        }
    }

    @Test
    public void seekWaitsForTheSongAndLeavingReleasesThePlayer() {
        // Here the test only requires that the stop-tracking callback returns without throwing
        // before any song plays.
        PlaySongActivity missing = openSong("9999", 1, 0);
        SeekBar seek = missing.findViewById(R.id.sb_seek);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);

        // Built with a controller rather than loaded(), so the test can drive pause, stop and
        // destroy itself.
        ActivityController<PlaySongActivity> controller =
                Robolectric.buildActivity(PlaySongActivity.class, songIntent("1001", 1, 0)).setup();
        awaitLoad(controller.get());
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mPlayer");
        // After back and destroy, the player the screen held must be released, which
        // ShadowMediaPlayer reports as END.
        tap(controller.get().findViewById(R.id.iv_back));
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Leaving before the page has loaded: no player is left behind by the screen that has gone.
        controller = Robolectric.buildActivity(PlaySongActivity.class, songIntent("1001", 1, 0)).create();
        controller.get().onBackPressed();
        controller.destroy();
        awaitLoad(controller.get());
        player = ReflectionHelpers.getField(controller.get(), "mPlayer");
        assertTrue(player == null || shadowOf(player).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void saveAsksForStorageThenSavesTheMp3() throws Exception {
        PlaySongActivity play = openSong(R.id.tv_new, 0);
        // Without the storage permission, save shows the permission toast, requests permissions
        // with request code 10000 and writes no file.
        tap(play.findViewById(R.id.tv_save));
        assertEquals("请开通相关权限，否则无法正常使用本应用！", ShadowToast.getTextOfLatestToast());
        assertEquals(10000, shadowOf(play).getLastRequestedPermission().requestCode);
        assertFalse(new File(saveDir, "拔萝卜.mp3").exists());

        // Granting on the application shadow lets the next permission check pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(play.findViewById(R.id.tv_save));
        assertEquals("下载中", ShadowToast.getTextOfLatestToast());
        // Runs the looper until the download thread's success toast arrives; startsWith is used
        // because the toast may carry more text after its opening words.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
        // The latest dialog is the download's ProgressDialog, and it must be dismissed by the time
        // success is shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The saved file must equal, byte for byte, the stub mp3 read from stubs/media/song.mp3
        // relative to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/song.mp3")),
                Files.readAllBytes(new File(saveDir, "拔萝卜.mp3").toPath()));
    }

    @Test
    public void shareSavesThenOffersTheFile() {
        // Row 1 of the same category, so the shared file takes the second song's name.
        PlaySongActivity play = openSong(R.id.tv_new, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(play.findViewById(R.id.tv_share));
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it afterwards.
        waitFor(() -> shadowOf(play).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority. Its path is the
        // provider's songs root followed by the folder and the file name.
        assertEquals("com.bralerix.childrensong.fileprovider", stream.getAuthority());
        assertEquals("/songs/儿歌大全/数鸭子.mp3", stream.getPath());
        assertTrue(new File(saveDir, "数鸭子.mp3").exists());
    }

    @Test
    public void downloadFailsWithoutTheMp3OrTheNetwork() {
        // Saving fails for this song, with a toast and no file; the file would be named
        // song1004.mp3, because songIntent sets the name to "song" plus id.
        PlaySongActivity play = openSong("1004", 3, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(play.findViewById(R.id.tv_save));
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("下载失败"));
        assertFalse(new File(saveDir, "song1004.mp3").exists());

        // Offline, share stops at the network check: it shows a toast and starts no activity.
        offline();
        tap(play.findViewById(R.id.tv_share));
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(play).getNextStartedActivity());
    }
}
