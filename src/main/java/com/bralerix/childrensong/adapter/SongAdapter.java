/*
 * Backs the song list. Each row shows a SongInfo name, and a tap on its listen view reaches the
 * registered OnEditClickListener with the row's position, which indexes the adapter's current copy
 * through getItem.
 */
package com.bralerix.childrensong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.bean.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per song: its name and a listen button. The adapter shows a copy of the list it was last
 * given, so a list filled on another thread shows only once setData hands it over.
 */
public class SongAdapter extends BaseAdapter {

    private Context mContext;
    private List<SongInfo> mList;
    /**
     * May stay null, in which case listen taps are ignored.
     */
    private OnEditClickListener onEditClickListener;

    public SongAdapter(Context context, List<SongInfo> list) {
        mContext = context;
        mList = new ArrayList<>(list);
    }

    /**
     * Takes a new copy and notifies the list, so every row is rebuilt from it.
     */
    public void setData(List<SongInfo> list) {
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SongInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_song, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.tv_name);
        tvName.setText(mList.get(position).getName());
        // The click listener is set again on every getView call, so a recycled row reports its new
        // position and not the one it was first built for. The null check runs at click time, so a
        // listener set later still gets clicks.
        convertView.findViewById(R.id.tv_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditClickListener != null) {
                    onEditClickListener.onListen(position);
                }
            }
        });
        return convertView;
    }

    /**
     * The position counts rows of the adapter's current copy, starting at 0.
     */
    public interface OnEditClickListener {
        void onListen(int position);
    }
}
