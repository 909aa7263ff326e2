/*
 * Lists the videos of one category scraped from a web page and opens a tapped entry in
 * AnimationActivity. initData reads the "pos" extra into type, shows a loading dialog and runs
 * doRequest on a pool thread with the category URL that type maps to. doRequest fills the shared
 * mList with one SongInfo per link in the page's gd-main-con block, then posts message 1 after 500
 * ms. mHandler, on the main thread, then dismisses the dialog and gives mList to the adapter. A
 * row tap or the adapter's listen callback passes the entry's path, name, type and position on as
 * extras.
 */
package com.bralerix.childrensong.activity;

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

public class AnimationListActivity extends BaseActivity implements View.OnClickListener {
    private ListView lvData;
    private ImageView ivBack;
    /**
     * Category number from the launching intent, default 1; it is also forwarded to
     * AnimationActivity as the type extra.
     */
    private int type = 1;
    private SongAdapter mAdapter;
    /**
     * Filled by the background fetch and read on the main thread by the handler and the tap
     * handlers.
     */
    private List<SongInfo> mList;
    private LoadingView loadingView;
    private static final String basePath = "https://www.9ku.com";
    /**
     * Category pages chosen by number in initData; the numbers in these names do not follow the
     * order of type.
     */
    private static final String CATEGORY_2_URL = "https://www.9ku.com/erge/spdqfenlei/2/";
    private static final String CATEGORY_1_URL = "https://www.9ku.com/erge/spdqfenlei/1/";
    private static final String CATEGORY_3_URL = "https://www.9ku.com/erge/spdqfenlei/3/";
    private static final String CATEGORY_5_URL = "https://www.9ku.com/erge/spdqfenlei/5/";
    private static final String CATEGORY_6_URL = "https://www.9ku.com/erge/spdqfenlei/6/";
    private static final String CATEGORY_7_URL = "https://www.9ku.com/erge/spdqfenlei/7/";
    private static final String CATEGORY_8_URL = "https://www.9ku.com/erge/spdqfenlei/8/";
    private static final String CATEGORY_9_URL = "https://www.9ku.com/erge/spdqfenlei/9/";
    private static final String CATEGORY_10_URL = "https://www.9ku.com/erge/spdqfenlei/10/";
    private static final String CATEGORY_11_URL = "https://www.9ku.com/erge/spdqfenlei/11/";
    private static final String CATEGORY_12_URL = "https://www.9ku.com/erge/spdqfenlei/12/";
    private static final String CATEGORY_13_URL = "https://www.9ku.com/erge/spdqfenlei/13/";
    private static final String CATEGORY_14_URL = "https://www.9ku.com/erge/spdqfenlei/14/";
    private static final String CATEGORY_15_URL = "https://www.9ku.com/erge/spdqfenlei/15/";
    private static final String CATEGORY_16_URL = "https://www.9ku.com/erge/spdqfenlei/16/";
    private static final String CATEGORY_17_URL = "https://www.9ku.com/erge/spdqfenlei/17/";


    /**
     * Runs on the main thread. what == 1 or 88 dismisses the loading view and hands mList to the
     * adapter; 99 is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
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
    private ThreadPoolExecutor poolExecutor;

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        mList = new ArrayList<>();
        lvData = findViewById(R.id.lv_anim);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        mAdapter = new SongAdapter(mContext, mList);
        // The listen callback from the adapter does the same thing as a row tap.
        mAdapter.setOnEditClickListener(new SongAdapter.OnEditClickListener() {
            @Override
            public void onListen(int pos) {
                Intent intent = new Intent(AnimationListActivity.this, AnimationActivity.class);
                // The path is the page link taken from the list, and AnimationActivity fetches it
                // as a page to find the video address.
                intent.putExtra("url", mList.get(pos).getPath());
                intent.putExtra("name", mList.get(pos).getName());
                // type and pos tell the player screen which category and which row were chosen.
                intent.putExtra("type", type);
                intent.putExtra("pos", pos);
                startActivity(intent);
            }
        });
        lvData.setAdapter(mAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(AnimationListActivity.this, AnimationActivity.class);
                intent.putExtra("url", mList.get(pos).getPath());
                intent.putExtra("name", mList.get(pos).getName());
                intent.putExtra("type", type);
                intent.putExtra("pos", pos);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // The handler dismisses this dialog, so it is created before the fetch that posts message
        // 1 or 88 is started.
        loadingView = new LoadingView(mContext, R.style.CustomDialog);
        // Reads the "pos" extra as the category; a missing extra gives 1, which fetches the
        // category 2 page.
        type = getIntent().getIntExtra("pos", 1);
        if (loadingView != null) loadingView.show();
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Maps type to a page, for example type 3 fetches category 1 and type 12 fetches
                // category 3; a type outside 1 to 16 matches no case, so no request runs and the
                // loading view stays open.
                switch (type) {
                    case 1:
                        doRequest(CATEGORY_2_URL);
                        break;
                    case 2:
                        doRequest(CATEGORY_8_URL);
                        break;
                    case 3:
                        doRequest(CATEGORY_1_URL);
                        break;
                    case 4:
                        doRequest(CATEGORY_9_URL);
                        break;
                    case 5:
                        doRequest(CATEGORY_10_URL);
                        break;
                    case 6:
                        doRequest(CATEGORY_11_URL);
                        break;
                    case 7:
                        doRequest(CATEGORY_12_URL);
                        break;
                    case 8:
                        doRequest(CATEGORY_13_URL);
                        break;
                    case 9:
                        doRequest(CATEGORY_7_URL);
                        break;
                    case 10:
                        doRequest(CATEGORY_6_URL);
                        break;
                    case 11:
                        doRequest(CATEGORY_5_URL);
                        break;
                    case 12:
                        doRequest(CATEGORY_3_URL);
                        break;
                    case 13:
                        doRequest(CATEGORY_14_URL);
                        break;
                    case 14:
                        doRequest(CATEGORY_15_URL);
                        break;
                    case 15:
                        doRequest(CATEGORY_16_URL);
                        break;
                    case 16:
                        doRequest(CATEGORY_17_URL);
                        break;
                }
            }
        });
        // shutdown lets the queued fetch run but takes no more tasks.
        poolExecutor.shutdown();
    }

    private void doRequest(String url) {
        // Empties the list first, so a repeated request does not keep the rows of the previous
        // one.
        mList.clear();
        try {
            if (NetUtil.isNetworkConnected(mContext)) {
                // 99 only marks the start of a request; the handler ignores it.
                mHandler.sendEmptyMessage(99);
                Document document = null;
                try {
                    // An IOException leaves document null, which the next check reports as message
                    // 88.
                    document = Jsoup.connect(url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (document == null) {
                    Log.e("childsong", "document == null");
                    mHandler.sendEmptyMessage(88);
                } else {
                    Elements divBook = document.getElementsByClass("gd-main-con");
                    if (divBook.size() > 0) {
                        // Takes every anchor inside every ul of the block; each anchor becomes one
                        // row, in page order.
                        Elements elements = divBook.select("ul").select("a");
                        if (elements.size() > 0) {
                            for (Element element : elements) {
                                // The title is the anchor's paragraph text, and abs:href resolves
                                // a relative href against the page address, so the link is
                                // absolute.
                                String text = element.select("p").text();
                                String link = element.attr("abs:href");
                                // The image source is only logged; each row keeps just the link
                                // and the title.
                                String pic = element.select("img").attr("src");

                                Log.e("childsong", "text = " + text + "  ,link = " + link + "  ,pic = " + pic);
                                mList.add(new SongInfo(link, text));
                            }
                        }
                    }
                    // Sent even when no block or no anchors matched, in which case the handler
                    // shows an empty list with no failure toast.
                    mHandler.sendEmptyMessageDelayed(1, 500);
                }
            } else {
                mHandler.sendEmptyMessage(88);
            }
        } catch (Exception e) {
            // An exception partway through the loop also ends in 88, and rows added before it are
            // still shown, since the handler passes mList as it stands.
            Log.e("childsong", " eeeeeeeeeeeeeee    = " + e.getMessage());
            mHandler.sendEmptyMessage(88);
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_animlist;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon simply closes this screen.
                finish();
                break;
        }
    }
}
