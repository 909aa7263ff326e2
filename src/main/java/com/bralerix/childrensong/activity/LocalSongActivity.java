/*
 * Lists the files in one fixed folder on external storage, each with its size. initView binds the
 * list and the back button; initData builds the adapter over mList and fills it once through
 * getFiles, and nothing here refreshes it later.
 */
package com.bralerix.childrensong.activity;

import android.graphics.Color;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.adapter.LocalAdapter;
import com.bralerix.childrensong.base.BaseActivity;
import com.bralerix.childrensong.bean.LocalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalSongActivity extends BaseActivity {
    private ListView lvLocal;
    private ImageView ivBack;
    private LocalAdapter mAdapter;
    private List<LocalInfo> mList;
    /**
     * Folder under the external storage root; if it is missing or unreadable, listFiles returns
     * null and the list stays empty.
     */
    private String savePath = Environment.getExternalStorageDirectory() + File.separator + "儿歌大全";

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        lvLocal = findViewById(R.id.lv_local);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mAdapter = new LocalAdapter(mContext, mList);
        lvLocal.setAdapter(mAdapter);
        getFiles();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_local;
    }

    private void getFiles() {
        File file = new File(savePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // formatFileSize turns the byte count from length() into a short, readable size
                // string for the device's locale.
                String size = Formatter.formatFileSize(mContext, files[i].length());
                mList.add(new LocalInfo(files[i].getName(), size));
            }
            // Called once after the loop, so the adapter gets every file in a single update.
            mAdapter.setData(mList);
        }
    }
}
