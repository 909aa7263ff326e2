/*
 * Lists the entries of one of four pages, fetched and parsed on a worker thread, and opens
 * PlaySongActivity for a tapped entry. initData reads the type extra, shows a loading dialog and
 * queues one task that picks a page, sets storyType and calls doRequest. doRequest refills mList
 * with name and link pairs parsed by Jsoup and reports through mHandler on the main thread, where
 * messages 1 and 88 dismiss the dialog and hand mList to the adapter. initView must run before
 * initData, because the worker and the handler both use the list and adapter it builds.
 */
package com.bralerix.childrensong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.adapter.StoryAdapter;
import com.bralerix.childrensong.base.BaseActivity;
import com.bralerix.childrensong.bean.SongInfo;
import com.bralerix.childrensong.util.NetUtil;
import com.bralerix.childrensong.widget.LoadingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StoryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;

    private StoryAdapter mAdapter;
    private List<SongInfo> mList;
    private ListView lvData;
    /**
     * Page selector from the type extra; values 1 to 4 choose a page, while any other value
     * fetches nothing and leaves the loading dialog shown.
     */
    private int type = 1;
    /**
     * Passed to PlaySongActivity as its type extra: 10 to 13 for pages 1 to 4, set on the worker
     * before the fetch. It starts at 10, the same value case 1 assigns.
     */
    private int storyType = 10;

    private ThreadPoolExecutor poolExecutor;
    private LoadingView loadingView;

    private static final String basePath = "https://www.9ku.com";
    private static final String URL_1 = "https://www.9ku.com/geshou/45218.htm";
    private static final String URL_2 = "https://www.9ku.com/geshou/45221.htm";
    private static final String URL_3 = "https://www.9ku.com/geshou/45225.htm";
    private static final String URL_4 = "https://www.9ku.com/geshou/45234.htm";

    /**
     * No Looper is given, so the handler attaches to the main thread that builds the activity, and
     * doRequest's results reach the dialog and adapter on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Message 99 from doRequest falls through both checks; an 88 still shows any rows parsed
        // before the failure, then the toast.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: loaded; 88: not loaded, or stopped at a row it could not read.
            if (msg.what == 1 || msg.what == 88) {
                loadingView.dismiss();
                mAdapter.setData(mList);
            }
            if (msg.what == 88) {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);

        mList = new ArrayList<>();

        lvData = findViewById(R.id.lv_data);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        // The row button and the row tap launch the same intent, with position read straight from
        // mList.
        mAdapter = new StoryAdapter(mContext, mList);
        mAdapter.setOnEditClickListener(new StoryAdapter.OnEditClickListener() {
            @Override
            public void onListen(int position) {
                Intent intent = new Intent(StoryActivity.this, PlaySongActivity.class);
                intent.putExtra("url", mList.get(position).getPath());
                intent.putExtra("name", mList.get(position).getName());
                // Sends storyType rather than the page selector, so the player receives 10 to 13.
                intent.putExtra("type", storyType);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });
        lvData.setAdapter(mAdapter);


        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StoryActivity.this, PlaySongActivity.class);
                intent.putExtra("url", mList.get(position).getPath());
                intent.putExtra("name", mList.get(position).getName());
                intent.putExtra("type", storyType);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData() {
        loadingView = new LoadingView(mContext, R.style.CustomDialog);

        // Unlike the song list, the page number comes under the type key; a missing extra means
        // page 1.
        type = getIntent().getIntExtra("type", 1);

        if (loadingView != null) {
            loadingView.show();
        }

        // One task is queued on a pool of up to 60 threads with a 50-slot queue; shutdown below
        // lets that task finish while rejecting new ones.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // For example, type 3 sets storyType to 12 and fetches URL_3; because storyType is
                // set before the request, rows shown by message 1 already launch the player with
                // 12.
                switch (type) {
                    case 1:
                        storyType = 10;
                        doRequest(URL_1);
                        break;
                    case 2:
                        storyType = 11;
                        doRequest(URL_2);
                        break;
                    case 3:
                        storyType = 12;
                        doRequest(URL_3);
                        break;
                    case 4:
                        storyType = 13;
                        doRequest(URL_4);
                        break;


                }

            }
        });
        poolExecutor.shutdown();
    }

    /**
     * Worker-thread fetch: clears mList, sends 99 once the network check passes, then ends with
     * exactly one of 1 (parsed, possibly with no rows) or 88 (offline, download failed, or a parse
     * error).
     */
    private void doRequest(String url) {
        mList.clear();
        try {
            if (NetUtil.isNetworkConnected(mContext)) {
                mHandler.sendEmptyMessage(99);
                // Stays null when the download throws IOException.
                Document document = null;
                try {
                    document = Jsoup.connect(url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (document == null) {
                    Log.e("songlog", "document == null");
                    mHandler.sendEmptyMessage(88);
                } else {
                    // A container found by this class lookup means numbered ol > li rows;
                    // otherwise the page's songName links are read directly.
                    Elements details = document.getElementsByClass("songList songList960 clearfix");
                    if (details.size() > 0) {
                        Elements content = details.select("ol > li");
                        if (content.size() > 0) {
                            for (Element item : content
                            ) {
                                // Example: "2. Bedtime Tale" splits with limit 2 into "2" and
                                // "Bedtime Tale", and the second part becomes the name.
                                String title = item.text();
                                // The first href in the row, made absolute by the abs: prefix; it
                                // is empty when the row has no link.
                                String link = item.select("a").attr("abs:href");
                                // What follows the first ". " becomes the name. A row that does
                                // not split throws; the outer catch logs it, stops the loop and
                                // sends message 88.
                                String name = title.split("\\. ", 2)[1];
                                Log.e("songlog", "name = " + name + "  ,link = " + link);
                                mList.add(new SongInfo(link, name));
                            }
                        }
                    } else {
                        Elements elementList = document.getElementsByClass("songName").select("a");
                        if (elementList.size() > 0) {
                            for (Element item : elementList) {
                                String title = item.text();
                                // In this layout the link text is used unchanged as the name.
                                String link = item.attr("abs:href");
                                Log.e("songlog", "text = " + title + "  ,link = " + link);
                                mList.add(new SongInfo(link, title));
                            }
                        }
                    }
                    // Sent even if nothing matched, which gives an empty list; the 500 ms delay
                    // keeps the dialog up at least that long after parsing.
                    mHandler.sendEmptyMessageDelayed(1, 500);
                }
            } else {
                // Offline: the list was just cleared, so an empty list is shown along with the
                // toast.
                mHandler.sendEmptyMessage(88);
            }
        } catch (Exception e) {
            // Any exception from the network check or from parsing ends here; rows appended before
            // it stay in mList.
            Log.e("songlog", " eeeeeeeeeeeeeee    = " + e.getMessage());
            mHandler.sendEmptyMessage(88);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view that registers this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected int initLayout() {
        // The layout must provide lv_data and iv_back, which initView dereferences right away.
        return R.layout.activity_story;
    }
}
