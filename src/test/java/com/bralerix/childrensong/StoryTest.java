/*
 * Checks StoryActivity. Reached from the story tab, it lists its page, and a row click hands that
 * story to the player. Built from an intent with type 1 to 4, it shows each page's first story and
 * plays it as player type 9 + type. Offline, it closes its loading dialog and shows a failure
 * toast.
 */
package com.bralerix.childrensong;

import static com.bralerix.childrensong.Steps.assertOpensPlayer;
import static com.bralerix.childrensong.Steps.loaded;
import static com.bralerix.childrensong.Steps.offline;
import static com.bralerix.childrensong.Steps.openList;
import static com.bralerix.childrensong.Steps.rows;
import static com.bralerix.childrensong.Steps.startAgreed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bralerix.childrensong.activity.StoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    @Test
    public void storyTabListsThePageAndOpensThePlayer() {
        StoryActivity stories = openList(startAgreed(), R.id.rb_story, R.id.rl_s2, StoryActivity.class);
        ListView lv = stories.findViewById(R.id.lv_data);
        assertEquals(Arrays.asList("龟兔赛跑", "狼来了"), rows(lv));

        // A click on the row itself, not on its listen button, opens the player with type 11 and
        // position 1.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertOpensPlayer(stories, "https://www.9ku.com/play/3004.htm", "狼来了", 11, 1);
    }

    @Test
    public void eachPageLoadsAndPlaysAsItsStoryType() {
        String[] first = {"小红帽", "龟兔赛跑", "守株待兔", "The Ugly Duckling"};
        for (int type = 1; type <= 4; type++) {
            StoryActivity stories = loaded(StoryActivity.class, new Intent().putExtra("type", type));
            ListView lv = stories.findViewById(R.id.lv_data);
            assertEquals(first[type - 1], rows(lv).get(0));
            Steps.tap(lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_listen));
            // The story type maps to the player type by adding 9: type 1 plays as 10 and type 4 as
            // 13, the types whose mp3 addresses SongTest checks.
            assertEquals(9 + type, shadowOf(stories).getNextStartedActivity().getIntExtra("type", 0));
        }
    }

    @Test
    public void pageThatFailsToLoadClosesItsDialog() {
        offline();
        loaded(StoryActivity.class, new Intent().putExtra("type", 1));
        // The loading dialog must close when the load fails, as it does after a successful one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
