/*
 * Shows stories with SongAdapter's row layout, list copy and listen callback, and adds nothing of
 * its own.
 */
package com.bralerix.childrensong.adapter;

import android.content.Context;

import com.bralerix.childrensong.bean.SongInfo;

import java.util.List;

/**
 * The story rows: the same name and listen button as the song rows.
 */
public class StoryAdapter extends SongAdapter {

    public StoryAdapter(Context context, List<SongInfo> list) {
        super(context, list);
    }
}
