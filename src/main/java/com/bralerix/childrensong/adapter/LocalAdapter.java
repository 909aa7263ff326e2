/*
 * Fills a ListView from its own copy of the LocalInfo entries, writing each row's name and size
 * text views. setData swaps in a fresh copy and asks the list to redraw.
 */
package com.bralerix.childrensong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.bean.LocalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per saved file: its name and its size.
 */
public class LocalAdapter extends BaseAdapter {

    private Context mContext;
    private List<LocalInfo> mList;

    public LocalAdapter(Context context, List<LocalInfo> list) {
        mContext = context;
        // Because the list is copied, later changes to the caller's list stay invisible until
        // setData is called again.
        mList = new ArrayList<>(list);
    }

    public void setData(List<LocalInfo> list) {
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LocalInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row's position, so the same entry can get a different id after
        // setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both text views are overwritten below, so no text
        // from its earlier item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(position).getName());
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(mList.get(position).getSize());
        return convertView;
    }
}
