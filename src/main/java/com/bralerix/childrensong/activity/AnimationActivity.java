/*
 * Plays one video in a VideoView after finding its address on a web page. initView reads the page
 * URL from the "url" extra, attaches media controls and listeners, then runs doRequest on a
 * single-use thread pool. doRequest fetches the page with Jsoup off the main thread and, if a
 * videoInfo block exists, replaces videoPath with the src of its video tag. It then posts message
 * 1, which mHandler turns into showVideo on the main thread. No network, a failed fetch or any
 * exception posts 88, which shows a toast instead.
 */
package com.bralerix.childrensong.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.bralerix.childrensong.R;
import com.bralerix.childrensong.base.BaseActivity;
import com.bralerix.childrensong.util.NetUtil;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AnimationActivity extends BaseActivity {

    private VideoView videoView;
    /**
     * Used as is when the page loads but has no videoInfo element.
     */
    private String videoPath = "https://mp3.haoge500.com/pic/erge/egdq/1/1309.mp4";

    /**
     * Created on the main thread, so showVideo runs there. Only what == 1 starts playback; 88
     * tells that the page could not be loaded, and 99 is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showVideo(videoPath);
            } else if (msg.what == 88) {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private ThreadPoolExecutor poolExecutor;


    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        final String url = getIntent().getStringExtra("url");
        videoView = findViewById(R.id.vv_player);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The info listener can only be attached once the player is prepared, since it
                // needs the MediaPlayer this callback supplies.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // 	MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START 开始渲染
                        // 	MediaPlayer.MEDIA_INFO_BUFFERING_START 开始缓冲
                        // 	MediaPlayer.MEDIA_INFO_BUFFERING_END 缓冲结束
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Clears the background once the first frame renders, so the view's
                            // background stays visible until video appears.
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Returning true marks every info event as handled, including the ones
                        // this listener ignores.
                        return true;
                    }
                });
            }
        });
        // Core 20, maximum 60, 10 second keep-alive and a queue of 50, though only one task is
        // submitted.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doRequest(url);
            }
        });
        // shutdown lets the queued task finish but refuses any further work, so the pool serves
        // this one fetch.
        poolExecutor.shutdown();

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_animation;
    }


    /**
     * Any failure sends message 88 instead of message 1, and nothing plays.
     */
    private void doRequest(String url) {
        try {
            if (NetUtil.isNetworkConnected(mContext)) {
                // 99 only signals that a request has begun; the handler does nothing with it.
                mHandler.sendEmptyMessage(99);
                Document document = null;
                try {
                    // An IOException leaves document null, and the check below turns that into
                    // message 88.
                    document = Jsoup.connect(url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (document == null) {
                    Log.e("childsong", "document == null");
                    mHandler.sendEmptyMessage(88);
                } else {
                    Elements content = document.getElementsByClass("videoInfo");
                    if (content.size() > 0) {
                        // select gathers every video tag in the block, and attr then returns the
                        // src of the first one that has it.
                        Elements select = content.select("video");
                        videoPath = select.attr("src");
                        Log.e("childsong", "videoPath = " + videoPath);
                    }
                    // Playback starts after a 500 ms delay, and message 1 is sent whether or not
                    // videoPath was replaced.
                    mHandler.sendEmptyMessageDelayed(1, 500);
                }
            } else {
                mHandler.sendEmptyMessage(88);
            }
        } catch (Exception e) {
            Log.e("childsong", " eeeeeeeeeeeeeee    = " + e.getMessage());
            mHandler.sendEmptyMessage(88);
        }
    }


    /**
     * Left empty, so requests to change this activity's screen orientation have no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }


    //======================音视频播放===========================
    private void showVideo(String videoPath) {
        // Keeps the screen on while this view is shown, so the display timeout does not cut
        // playback.
        videoView.setKeepScreenOn(true);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        videoView.start();
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion only shows a toast; the player is not restarted or released here.
            Toast.makeText(AnimationActivity.this, "播放完成了", Toast.LENGTH_SHORT).show();
        }
    }

}
