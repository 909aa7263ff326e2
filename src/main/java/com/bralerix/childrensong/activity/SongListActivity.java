/*
 * Fetches one category of song entries from a web page, shows them in a list and opens
 * PlaySongActivity for a tapped row. initData reads the category number from the launching intent,
 * shows a loading dialog and runs doRequest once on a worker pool. doRequest clears the shared
 * mList and refills it with name and link pairs parsed by Jsoup. It reports back only through
 * mHandler, whose messages run on the main thread, dismiss the dialog and pass mList to the
 * adapter. initView must run before initData, because the worker and the handler both use the list
 * and adapter it creates.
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
import com.bralerix.childrensong.adapter.SongAdapter;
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

public class SongListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;

    private SongAdapter mAdapter;
    private List<SongInfo> mList;
    private ListView lvData;
    /**
     * Category number, 1 to 10, read from the pos extra; it picks the page to fetch and is passed
     * on to PlaySongActivity as its type extra.
     */
    private int type = 1;

    /**
     * Created on each initData call and shut down right after its one task is queued, so its
     * threads end once that fetch returns.
     */
    private ThreadPoolExecutor poolExecutor;
    private LoadingView loadingView;

    private static final String basePath = "https://www.9ku.com";
    private static final String URL_1 = "https://www.9ku.com/erge/127.htm";
    private static final String URL_2 = "https://www.9ku.com/geshou/45215.htm";
    private static final String URL_3 = "https://www.9ku.com/erge/126.htm";
    private static final String URL_4 = "https://www.9ku.com/geshou/44930.htm";
    private static final String URL_5 = "https://www.9ku.com/erge/ertonggequ.htm";
    private static final String URL_6 = "https://www.9ku.com/zjmusic/141638.htm";
    private static final String URL_7 = "https://www.9ku.com/zjmusic/141628.htm";
    private static final String URL_8 = "https://www.9ku.com/zjmusic/141637.htm";
    private static final String URL_9 = "https://www.9ku.com/erge/taijiao.htm";
    private static final String URL_10 = "https://www.9ku.com/geshou/45218.htm";

    /**
     * Built with no Looper argument, so it binds to the main thread that creates the activity, and
     * handleMessage touches the dialog and adapter on that thread rather than on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Message 99, sent when a fetch starts, matches neither check below and changes nothing;
        // 88 still hands over whatever rows were parsed before the failure, then adds the toast.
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

        // The adapter shows a copy of this list; doRequest fills the list, and message 1 hands it
        // over.
        mList = new ArrayList<>();

        lvData = findViewById(R.id.lv_data);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        // The row button here and the row tap below build the same PlaySongActivity intent.
        mAdapter = new SongAdapter(mContext, mList);
        mAdapter.setOnEditClickListener(new SongAdapter.OnEditClickListener() {
            @Override
            public void onListen(int position) {
                Intent intent = new Intent(SongListActivity.this, PlaySongActivity.class);
                // position indexes mList directly, so it relies on mList holding the rows the
                // adapter last received through setData.
                intent.putExtra("url", mList.get(position).getPath());
                intent.putExtra("name", mList.get(position).getName());
                // This is the category number; the row index goes separately under pos.
                intent.putExtra("type", type);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });
        lvData.setAdapter(mAdapter);


        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SongListActivity.this, PlaySongActivity.class);
                intent.putExtra("url", mList.get(position).getPath());
                intent.putExtra("name", mList.get(position).getName());
                intent.putExtra("type", type);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData() {
        loadingView = new LoadingView(mContext, R.style.CustomDialog);

        // The category arrives under the pos key and defaults to 1 when absent.
        type = getIntent().getIntExtra("pos", 1);

        if (loadingView != null) {
            loadingView.show();
        }

        // Core 20, at most 60 threads, a 10 s keep-alive and a 50-slot queue; this method submits
        // a single task.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so the network call stays off the main thread. A type
                // outside 1 to 10 matches no case: nothing is fetched, no message is sent and the
                // loading dialog stays shown.
                switch (type) {
                    case 1:
                        doRequest(URL_1);
                        break;
                    case 2:
                        doRequest(URL_2);
                        break;
                    case 3:
                        doRequest(URL_3);
                        break;
                    case 4:
                        doRequest(URL_4);
                        break;
                    case 5:
                        doRequest(URL_5);
                        break;
                    case 6:
                        doRequest(URL_6);
                        break;
                    case 7:
                        doRequest(URL_7);
                        break;
                    case 8:
                        doRequest(URL_8);
                        break;
                    case 9:
                        doRequest(URL_9);
                        break;
                    case 10:
                        doRequest(URL_10);
                        break;
                }

            }
        });
        // shutdown lets the queued fetch run to completion but rejects any later task on this
        // pool.
        poolExecutor.shutdown();
    }

    /**
     * Runs on the worker thread. Each call ends with exactly one message, 1 or 88, preceded by 99
     * when the network check passes; because mList is cleared first, a failure before parsing
     * leaves an empty list.
     */
    private void doRequest(String url) {
        mList.clear();
        try {
            if (NetUtil.isNetworkConnected(mContext)) {
                mHandler.sendEmptyMessage(99);
                // Stays null if the download throws IOException, which is printed and then
                // reported as 88 below.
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
                    // Two page layouts are handled: a container found by this class lookup holds
                    // numbered ol > li rows, and without it the links inside songName elements are
                    // read as they are.
                    Elements details = document.getElementsByClass("songList songList960 clearfix");
                    if (details.size() > 0) {
                        // The select runs over every matched container, so rows from all of them
                        // are appended in document order.
                        Elements content = details.select("ol > li");
                        if (content.size() > 0) {
                            for (Element item : content
                            ) {
                                // text() gives the row's visible text, e.g. "3. Twinkle Star",
                                // which the split below turns into "3" and "Twinkle Star"; the
                                // limit of 2 keeps any later ". " inside the name, so "4. A. B"
                                // yields "A. B".
                                String title = item.text();
                                // attr on the selection returns the href of the first link in the
                                // row that has one, resolved against the page address by the abs:
                                // prefix; a row with no link gets an empty path.
                                String link = item.select("a").attr("abs:href");
                                // Entries are numbered text, and what follows the first ". "
                                // becomes the name. A row that does not split throws here; the
                                // outer catch logs it, ends the loop and sends message 88.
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
                                // In this layout the link text is used whole as the name, with no
                                // number to strip.
                                String link = item.attr("abs:href");
                                Log.e("songlog", "text = " + title + "  ,link = " + link);
                                mList.add(new SongInfo(link, title));
                            }
                        }
                    }
                    // Sent even when no rows matched, which shows an empty list; the 500 ms delay
                    // keeps the dialog up at least that long after parsing ends.
                    mHandler.sendEmptyMessageDelayed(1, 500);
                }
            } else {
                // Offline: the list stays empty after the clear above, so the adapter gets no rows
                // and the failure toast appears.
                mHandler.sendEmptyMessage(88);
            }
        } catch (Exception e) {
            // Also catches a failure inside the network check; rows appended before the exception
            // stay in mList and are shown by the 88 branch.
            Log.e("songlog", " eeeeeeeeeeeeeee    = " + e.getMessage());
            mHandler.sendEmptyMessage(88);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected int initLayout() {
        // The layout must contain lv_data and iv_back, because initView looks them up and uses
        // them at once.
        return R.layout.activity_songlist;
    }
}
