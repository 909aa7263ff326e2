/*
 * Checks the cartoon screens. AnimationListActivity is reached either from the class tab or from
 * an intent with pos 1 to 16. AnimationActivity loads its page and plays the address it finds in a
 * VideoView. Opening a video from the list goes through the listen button, then the video screen's
 * own page load, before the shadow VideoView is inspected.
 */
package com.bralerix.childrensong;

import static com.bralerix.childrensong.Steps.awaitLoad;
import static com.bralerix.childrensong.Steps.loaded;
import static com.bralerix.childrensong.Steps.offline;
import static com.bralerix.childrensong.Steps.openList;
import static com.bralerix.childrensong.Steps.opened;
import static com.bralerix.childrensong.Steps.rows;
import static com.bralerix.childrensong.Steps.startAgreed;
import static com.bralerix.childrensong.Steps.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.bralerix.childrensong.activity.AnimationActivity;
import com.bralerix.childrensong.activity.AnimationListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void cartoonListShowsTheCategoryAndPlaysTheTappedVideo() {
        AnimationListActivity list = openList(startAgreed(), R.id.rb_class, R.id.rl_s3, AnimationListActivity.class);
        ListView lv = list.findViewById(R.id.lv_anim);
        assertEquals(Arrays.asList("小星星", "两只老虎"), rows(lv));

        tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_listen));
        AnimationActivity video = opened(list, AnimationActivity.class);
        awaitLoad(video);
        // The shadow records the URI that was set and the last playback call; START means start()
        // was called.
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vv_player));
        assertEquals("https://mp3.haoge500.com/pic/erge/egdq/1/2012.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Invokes the completion listener directly, as if playback had ended; the listener must
        // accept a null player.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals("播放完成了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRowLoadsItsCategoryPage() {
        // Index pos - 1 holds the first row expected for each pos from 1 to 16.
        String[] first = {"拔萝卜", "ABC Song", "小星星", "静夜思", "弟子规", "三字经一", "认识汉字", "认识数字", "过马路",
                "刷牙歌", "小熊跳舞", "折纸飞机", "画太阳", "四季变化", "小马过河", "找不同"};
        String[] shown = new String[16];
        for (int pos = 1; pos <= 16; pos++) {
            // Built from an intent with only pos, skipping the tab UI.
            AnimationListActivity list = loaded(AnimationListActivity.class, new Intent().putExtra("pos", pos));
            shown[pos - 1] = rows(list.findViewById(R.id.lv_anim)).get(0);
        }
        assertArrayEquals(first, shown);
    }

    @Test
    public void categoryThatFailsToLoadClosesItsDialog() {
        offline();
        loaded(AnimationListActivity.class, new Intent().putExtra("pos", 1));
        // The loading dialog closes and the failure toast shows when the network is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageWithoutVideoPlaysTheBuiltInOne() {
        // Only the url extra is set; that page carries no video, so the screen must fall back to
        // its fixed default address.
        Intent intent = new Intent().putExtra("url", "https://www.9ku.com/play/1001.htm");
        AnimationActivity video = loaded(AnimationActivity.class, intent);
        assertEquals("https://mp3.haoge500.com/pic/erge/egdq/1/1309.mp4",
                shadowOf((VideoView) video.findViewById(R.id.vv_player)).getVideoURIString());
    }
}
