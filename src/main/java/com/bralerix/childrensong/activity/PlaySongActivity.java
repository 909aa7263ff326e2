/*
 * Plays one song and lets the user save or share it. initData reads the name, page URL, type and
 * position from the intent, then runs getPlayUrl on a worker thread: it fetches the page with
 * Jsoup, builds an MP3 address and stores the picture and detail text before posting message 1.
 * mHandler handles that message on the main thread. It fills the views, swaps in a table URL for
 * types 2 and 4, and calls playOrPause, which creates the MediaPlayer. While isPlay is true,
 * SeekThread posts the playback position every second. Save and share check the network and
 * storage permission, then download through DownloadUtil, whose callbacks report back to mHandler
 * as messages.
 */
package com.bralerix.childrensong.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bralerix.childrensong.R;
import com.bralerix.childrensong.base.BaseActivity;
import com.bralerix.childrensong.util.DownloadUtil;
import com.bralerix.childrensong.util.FileUtil;
import com.bralerix.childrensong.util.NetUtil;
import com.bralerix.childrensong.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * One onClick serves the back, play, share and save views that initView registers on this
 * activity.
 */
public class PlaySongActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These fields feed the english and yueyu arrays below. A position picks by array order, not
     * by the number in the field name: yueyu[1] is yueyuSongUrl2, and yueyu[9] is yueyuSongUrl10.
     */
    private static String yueyuSongUrl1 = "https://mp3.haoge500.com/mp3/533/532638.mp3";
    private static String yueyuSongUrl10 = "https://mp3.haoge500.com/mp3/533/532639.mp3";
    private static String yueyuSongUrl11 = "https://mp3.haoge500.com/mp3/535/534849.mp3";
    private static String yueyuSongUrl12 = "https://mp3.haoge500.com/mp3/533/532517.mp3";
    private static String yueyuSongUrl13 = "https://mp3.haoge500.com/mp3/533/532640.mp3";
    private static String yueyuSongUrl14 = "https://mp3.haoge500.com/mp3/533/532489.mp3";
    private static String yueyuSongUrl15 = "https://mp3.haoge500.com/mp3/533/532603.mp3";
    private static String yueyuSongUrl16 = "https://mp3.haoge500.com/mp3/533/532644.mp3";
    private static String yueyuSongUrl17 = "https://mp3.haoge500.com/mp3/533/532497.mp3";
    private static String yueyuSongUrl18 = "https://mp3.haoge500.com/mp3/533/532495.mp3";
    private static String yueyuSongUrl19 = "https://mp3.haoge500.com/mp3/533/532604.mp3";
    private static String yueyuSongUrl2 = "https://mp3.haoge500.com/mp3/533/532596.mp3";
    private static String yueyuSongUrl20 = "https://mp3.haoge500.com/mp3/533/532477.mp3";
    private static String yueyuSongUrl21 = "https://mp3.haoge500.com/mp3/533/532516.mp3";
    private static String yueyuSongUrl3 = "https://mp3.haoge500.com/mp3/535/534852.mp3";
    private static String yueyuSongUrl4 = "https://mp3.haoge500.com/mp3/533/532499.mp3";
    private static String yueyuSongUrl5 = "https://mp3.haoge500.com/mp3/533/532473.mp3";
    private static String yueyuSongUrl6 = "https://mp3.haoge500.com/mp3/533/532608.mp3";
    private static String yueyuSongUrl7 = "https://mp3.haoge500.com/mp3/533/532643.mp3";
    private static String yueyuSongUrl8 = "https://mp3.haoge500.com/mp3/533/532642.mp3";
    private static String yueyuSongUrl9 = "https://mp3.haoge500.com/mp3/533/532518.mp3";
    private static String englishSongUrl1 = "https://mp3.haoge500.com/mp3/533/532443.mp3";
    private static String englishSongUrl10 = "https://mp3.haoge500.com/mp3/536/535617.mp3";
    private static String englishSongUrl11 = "https://mp3.haoge500.com/mp3/533/532505.mp3";
    private static String englishSongUrl12 = "https://mp3.haoge500.com/mp3/533/532468.mp3";
    private static String englishSongUrl13 = "https://mp3.haoge500.com/mp3/533/532504.mp3";
    private static String englishSongUrl14 = "https://mp3.haoge500.com/mp3/533/532448.mp3";
    private static String englishSongUrl15 = "https://mp3.haoge500.com/mp3/533/532444.mp3";
    private static String englishSongUrl16 = "https://mp3.haoge500.com/mp3/533/532510.mp3";
    private static String englishSongUrl17 = "https://mp3.haoge500.com/mp3/533/532557.mp3";
    private static String englishSongUrl18 = "https://mp3.haoge500.com/mp3/533/532575.mp3";
    private static String englishSongUrl19 = "https://mp3.haoge500.com/mp3/533/532549.mp3";
    private static String englishSongUrl2 = "https://mp3.haoge500.com/hot/2013/07-02/535750.mp3";
    private static String englishSongUrl20 = "https://mp3.haoge500.com/mp3/533/532571.mp3";
    private static String englishSongUrl21 = "https://mp3.haoge500.com/mp3/536/535577.mp3";
    private static String englishSongUrl22 = "https://mp3.haoge500.com/mp3/533/532580.mp3";
    private static String englishSongUrl23 = "https://mp3.haoge500.com/mp3/536/535566.mp3";
    private static String englishSongUrl24 = "https://mp3.haoge500.com/mp3/533/532587.mp3";
    private static String englishSongUrl25 = "https://mp3.haoge500.com/mp3/536/535584.mp3";
    private static String englishSongUrl26 = "https://mp3.haoge500.com/mp3/533/532572.mp3";
    private static String englishSongUrl27 = "https://mp3.haoge500.com/mp3/536/535612.mp3";
    private static String englishSongUrl28 = "https://mp3.haoge500.com/mp3/533/532454.mp3";
    private static String englishSongUrl29 = "https://mp3.haoge500.com/mp3/533/532566.mp3";
    private static String englishSongUrl3 = "https://mp3.haoge500.com/mp3/536/535586.mp3";
    private static String englishSongUrl30 = "https://mp3.haoge500.com/mp3/533/532539.mp3";
    private static String englishSongUrl31 = "https://mp3.haoge500.com/mp3/533/532542.mp3";
    private static String englishSongUrl32 = "https://mp3.haoge500.com/mp3/536/535592.mp3";
    private static String englishSongUrl33 = "https://mp3.haoge500.com/mp3/533/532583.mp3";
    private static String englishSongUrl34 = "https://mp3.haoge500.com/mp3/533/532534.mp3";
    private static String englishSongUrl35 = "https://mp3.haoge500.com/mp3/533/532471.mp3";
    private static String englishSongUrl36 = "https://mp3.haoge500.com/mp3/533/532565.mp3";
    private static String englishSongUrl37 = "https://mp3.haoge500.com/mp3/533/532589.mp3";
    private static String englishSongUrl38 = "https://mp3.haoge500.com/mp3/533/532472.mp3";
    private static String englishSongUrl39 = "https://mp3.haoge500.com/mp3/533/532456.mp3";
    private static String englishSongUrl4 = "https://mp3.haoge500.com/mp3/536/535607.mp3";
    private static String englishSongUrl40 = "https://mp3.haoge500.com/mp3/536/535582.mp3";
    private static String englishSongUrl41 = "https://mp3.haoge500.com/mp3/533/532465.mp3";
    private static String englishSongUrl5 = "https://mp3.haoge500.com/mp3/533/532512.mp3";
    private static String englishSongUrl6 = "https://mp3.haoge500.com/mp3/536/535601.mp3";
    private static String englishSongUrl7 = "https://mp3.haoge500.com/mp3/533/532548.mp3";
    private static String englishSongUrl8 = "https://mp3.haoge500.com/mp3/533/532570.mp3";
    private static String englishSongUrl9 = "https://mp3.haoge500.com/mp3/533/532463.mp3";
    /**
     * Formatted total duration, filled in onPrepared once the player knows the song length.
     */
    private String allTime;
    private String songName;
    /**
     * Created in initData to run the single page-loading task.
     */
    private ThreadPoolExecutor poolExecutor;
    /**
     * 播放状态
     *
     * @param isPlay playing = true / pause = false
     */
    private Boolean isPlay = false;
    private ImageView ivBack;
    private ImageView ivPic;
    /**
     * 当前歌曲播放的Url
     */
    private String mPathUrl;
    /**
     * 图片URL
     */
    private String mPicUrl;
    /**
     * 歌曲简介
     */
    private String mSongDetail;
    /**
     * Stays null until message 1 arrives. playOrPause creates it on the first call and toggles it
     * on later calls. onDestroy releases it.
     */
    private MediaPlayer mPlayer;
    private ImageView ivPlay;
    private SeekBar sbSeek;
    /**
     * 2 means save and 3 means share. onClick sets it just before checkPermission reads it, and
     * checkPermission maps it to downLoadRing's setting (2 becomes 3, anything else becomes 2).
     */
    private int type = 2;
    private ProgressDialog dialog;
    /**
     * Holds only the most recently started SeekThread. A running thread ends through isPlay,
     * because this field is only a reference to it.
     */
    private SeekThread mThread;
    /**
     * The song page address from the intent. getPlayUrl also cuts the file number out of its tail.
     */
    private String songPath;
    /**
     * getPlayUrl also uses 10, 11, 12 and 13 to choose a download folder; any other value takes
     * the dated path.
     */
    private int songType = 0;//类型 2：英语歌曲 4 ：粤语
    /**
     * Index into english (41 entries) or yueyu (21 entries), used only when songType is 2 or 4, so
     * it must be below that table's length.
     */
    private int position = 0;
    private String[] english = {englishSongUrl1, englishSongUrl2, englishSongUrl3, englishSongUrl4, englishSongUrl5,
            englishSongUrl6, englishSongUrl7, englishSongUrl8, englishSongUrl9, englishSongUrl10, englishSongUrl11,

            englishSongUrl12, englishSongUrl13, englishSongUrl14, englishSongUrl15, englishSongUrl16, englishSongUrl17,
            englishSongUrl18, englishSongUrl19, englishSongUrl20, englishSongUrl21, englishSongUrl22,
            englishSongUrl23, englishSongUrl24, englishSongUrl25, englishSongUrl26, englishSongUrl27,
            englishSongUrl28, englishSongUrl29, englishSongUrl30, englishSongUrl31, englishSongUrl32,
            englishSongUrl33, englishSongUrl34, englishSongUrl35, englishSongUrl36, englishSongUrl37,
            englishSongUrl38, englishSongUrl39, englishSongUrl40, englishSongUrl41};
    private String[] yueyu = {yueyuSongUrl1, yueyuSongUrl2, yueyuSongUrl3, yueyuSongUrl4, yueyuSongUrl5,
            yueyuSongUrl6, yueyuSongUrl7, yueyuSongUrl8, yueyuSongUrl9, yueyuSongUrl10, yueyuSongUrl11,

            yueyuSongUrl12, yueyuSongUrl13, yueyuSongUrl14, yueyuSongUrl15, yueyuSongUrl16, yueyuSongUrl17,
            yueyuSongUrl18, yueyuSongUrl19, yueyuSongUrl20, yueyuSongUrl21,};
    /**
     * 语言
     */
    private TextView tvLanguage;
    /**
     * 时长
     */
    private TextView tvLength;
    /**
     * 大小
     */
    private TextView tvSize;
    private TextView tvShare, tvSave;

    /**
     * 歌曲播放时间
     */
    private TextView tvTime;
    /**
     * 歌曲总时间
     */
    private TextView tvAllSize;
    /**
     * 得分
     */
    private TextView tvFen;
    /**
     * 名字
     */
    private TextView tvName;

    /**
     * Set in initView. Downloads are written here as songName + ".mp3", and message 4 rebuilds the
     * same path to find the file.
     */
    private String savePath;
    /**
     * Message codes: 1 page loaded, 2 playback position, 3 saved, 4 downloaded for sharing, 7
     * download failed, 9 download progress, 88 page not loaded. Messages from the worker threads
     * are handled here so the views are updated on this handler's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mHandler is created by a field initializer, so it is bound to the main looper;
            // worker threads post here instead of touching views directly.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://加载歌曲数据成功

                    // A screen left before its page loaded gets no player; Glide refuses it too.
                    if (isDestroyed()) {
                        break;
                    }
                    // The logo placeholder shows until the picture URL loads, and stays if the URL
                    // is empty or fails.
                    Glide.with(mContext).load(mPicUrl).placeholder(R.mipmap.icon_logo).into(ivPic);
                    tvName.setText(songName);
                    // Each slice runs from one label to the start of the next, so the detail text
                    // must hold 语言, 大小, 时长 and 比特率 in that order. For example, "语言：英语 大小：3M
                    // 时长：03:20 比特率：128 评分：5" gives "语言：英语 " here, and 评分 takes everything up to
                    // the end.
                    String language = mSongDetail.substring(mSongDetail.indexOf("语言"), mSongDetail.indexOf("大小"));
                    String length = mSongDetail.substring(mSongDetail.indexOf("时长"), mSongDetail.indexOf("比特率"));
                    String size = mSongDetail.substring(mSongDetail.indexOf("大小"), mSongDetail.indexOf("时长"));
                    String star = mSongDetail.substring(mSongDetail.indexOf("评分"), mSongDetail.length());
                    tvFen.setText(star);
                    tvLength.setText(length);
                    tvSize.setText(size);
                    // For other types, playback uses the URL getPlayUrl built, and the language
                    // label keeps the slice taken from the page.
                    if (songType == 2) {
                        mPathUrl = english[position];
                        language = "英语";
                    } else if (songType == 4) {
                        mPathUrl = yueyu[position];
                        language = "粤语";
                    }
                    tvLanguage.setText(language);
                    playOrPause(mPathUrl);
                    break;
                case 2://音乐播放中
                    // This local shadows the position field and holds the playback position in
                    // milliseconds sent by SeekThread.
                    int position = (Integer) msg.obj;
                    tvTime.setText(TimeUtil.changeTime(position));
                    break;
                case 3://保存成功
                    // Messages 3, 4 and 7 each end a download, so each dismisses the dialog that
                    // message 9 showed.
                    dialog.dismiss();
                    Toast.makeText(mContext, "下载成功 保存于《儿歌大全》文件夹下", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    dialog.dismiss();
                    String fileName = (String) msg.obj;
                    // The name matches the one downLoadRing gave DownloadUtil, so this points at
                    // the file just written.
                    File file = new File(savePath, fileName + ".mp3");
                    FileUtil.shareFile(mContext, file);
                    break;
                case 7://下载失败
                    dialog.dismiss();
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    int pro = (Integer) msg.obj;
                    // Message 9 arrives once per progress update. The style and text are reapplied
                    // each time, but the dialog is shown only if it is hidden, so a second
                    // download shows it again after an earlier dismiss.
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress(pro);
                    dialog.setMessage("下载进度");
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        // The folder sits under the external storage root and needs the write permission that
        // checkPermission asks for.
        savePath = Environment.getExternalStorageDirectory() + File.separator + "儿歌大全";
        ivPic = findViewById(R.id.iv_pic);
        tvName = findViewById(R.id.tv_name);
        tvSave = findViewById(R.id.tv_save);
        tvShare = findViewById(R.id.tv_share);
        ivPlay = findViewById(R.id.iv_play);
        tvTime = findViewById(R.id.tv_time);
        tvAllSize = findViewById(R.id.tv_all_size);
        tvFen = findViewById(R.id.tv_fen);
        tvLanguage = findViewById(R.id.tv_language);
        tvLength = findViewById(R.id.tv_length);
        tvSize = findViewById(R.id.tv_size);
        ivBack = findViewById(R.id.iv_back);
        sbSeek = findViewById(R.id.sb_seek);
        // The dialog cannot be cancelled, so it closes only when message 3, 4 or 7 dismisses it.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        dialog.setCancelable(false);
        tvShare.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        sbSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pro = sbSeek.getProgress();
                // Progress is in milliseconds because the bar maximum is the song duration, so it
                // can be passed straight to seekTo. There is no player until the song has loaded.
                if (mPlayer != null) {
                    mPlayer.seekTo(pro);
                }
            }
        });

    }

    @Override
    protected void initData() {
        songName = getIntent().getStringExtra("name");
        songPath = getIntent().getStringExtra("url");
        songType = getIntent().getIntExtra("type", 0);
        position = getIntent().getIntExtra("pos", 0);
        // Only one task is ever submitted. shutdown lets that task finish but rejects any later
        // execute on this pool.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // getPlayUrl sets mPathUrl before it posts message 1, so the handler reads it and
                // may replace it with the table entry.
                getPlayUrl(songPath);
                // By the time this logs, mHandler may already have replaced mPathUrl with a table
                // entry.
                Log.e("yanwei", "mPathUrl = " + mPathUrl);
            }
        });
        poolExecutor.shutdown();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_playsong;
    }

    /**
     * 通过jsoup解析HTML元素数据
     */
    private String getPlayUrl(String url) {
        Document document;
        String playUrl = "";
        try {
            // The fetch runs on the pool thread. A network or HTTP failure ends in the IOException
            // branch and message 88.
            document = Jsoup.connect(url).get();
            if (!TextUtils.isEmpty(url)) {
                // The JSON is the text of the first ld+json script block on the page.
                String jsonStr = document.select("script[type=application/ld+json]").get(0).childNode(0).toString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A pubDate of "2013-07-02T10:00:00" gives year "2013" and time "07-02". For a
                // page ".../play/535750.htm", the dated branch then builds
                // ".../hot/2013/07-02/535750.mp3".
                String pathTime = (String) jsonObject.get("pubDate");//发布时间
                String[] strings = pathTime.split("T");
                String year = strings[0].substring(0, 4);
                String time = strings[0].substring(5);
                // This reads the page URL. It skips "play/" and drops a four-character suffix, so
                // ".../play/535750.htm" yields "535750".
                String dirNumber = songPath.substring(songPath.indexOf("play") + 5, songPath.length() - 4);
                // Types 10 to 13 ignore the date and use a fixed folder. Types 11 and 12 share one
                // folder.
                if (songType == 10) {
                    playUrl = "https://mp3.haoge500.com/mp3/536/" + dirNumber + ".mp3";
                } else if (songType == 11 || songType == 12) {
                    playUrl = "https://mp3.haoge500.com/mp3/537/" + dirNumber + ".mp3";
                } else if (songType == 13) {
                    playUrl = "https://mp3.haoge500.com/mp3/539/" + dirNumber + ".mp3";
                } else {
                    playUrl = "https://mp3.haoge500.com/hot/" + year + "/" + time + "/" + dirNumber + ".mp3";
                }
                // The picture comes from the img inside div.t-i. The detail is the third p.p1
                // inside div.t-t, which holds the labelled text that message 1 slices.
                mPicUrl = document.select("div.t-i").select("img").attr("src");
                mSongDetail = document.select("div.t-t").select("p.p1").get(2).text();
                Log.e("yanwei", "mPicUrl = " + mPicUrl + "    ,mSongDetail = " + mSongDetail);
                // Message 1 is posted only after mPathUrl, mPicUrl and mSongDetail are set, because
                // the handler reads them. If an exception is thrown, message 88 is sent instead.
                mPathUrl = playUrl;
                mHandler.sendEmptyMessage(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(88);
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(88);
        }

        // Returns "" if the page or its JSON could not be read. mPathUrl then stays unset, and the
        // play button and downloads do nothing, since both check for an empty URL.
        return playUrl;
    }

    /**
     * The url is used only when the player is created. Later calls ignore it and toggle between
     * pause and resume.
     */
    private void playOrPause(String url) {
        if (mPlayer == null) {
            // Playback does not start yet; onPrepared starts it after prepareAsync finishes
            // loading the stream.
            isPlay = true;
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.setDataSource(this, Uri.parse(url));
                // prepareAsync returns at once. The prepared and completion callbacks come later,
                // so the listeners attached just below are in place when they fire.
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    ivPlay.setImageResource(R.mipmap.icon_play);
                    // The duration is in milliseconds. Because it becomes the seek bar maximum,
                    // progress, seekTo and SeekThread all work in milliseconds.
                    int all = mPlayer.getDuration();
                    allTime = TimeUtil.changeTime(all);
                    tvAllSize.setText(allTime);
                    sbSeek.setMax(all);
                    mThread = new SeekThread();
                    mThread.start();
                    mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            int duration = mPlayer.getDuration();
                            // The division comes first. A 215000 ms song at 40 percent buffered
                            // gives 2150 * 40 = 86000 ms as the secondary progress.
                            int secondProgress = duration / 100 * percent;
                            sbSeek.setSecondaryProgress(secondProgress);//将当前的缓冲进度设置到seekBar上
                        }
                    });
                }
            });

            // The first completion restarts the song and turns looping on. After that the player
            // loops by itself.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayer != null) {
                        mPlayer.start();
                        mPlayer.setLooping(true);
                    }

                }
            });
        } else {
            // On pause, isPlay is set false so the current SeekThread exits after its sleep. On
            // resume, a fresh SeekThread starts polling.
            if (mPlayer.isPlaying()) {//如果处于播放中
                isPlay = false;
                mPlayer.pause();
                ivPlay.setImageResource(R.mipmap.icon_pause);
                mThread = null;
            } else {
                isPlay = true;
                mPlayer.start();
                ivPlay.setImageResource(R.mipmap.icon_play);
                mThread = new SeekThread();
                mThread.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back only pauses the player and finishes. The player is released in onDestroy.
                isPlay = false;
                if (mPlayer != null) {
                    mPlayer.pause();
                }
                mThread = null;
                finish();
                break;
            case R.id.iv_play:
                // mPathUrl stays empty until loading succeeds, so the button does nothing before
                // then. playOrPause then sets the icon for the new state.
                if (!TextUtils.isEmpty(mPathUrl)) {
                    ivPlay.setImageResource(R.mipmap.icon_pause);
                    playOrPause(mPathUrl);
                }
                break;
            case R.id.tv_share:
                // The type must be set before checkPermission reads it. Below Android 6.0 the
                // download starts directly, with share mapped to setting 2 and save to 3.
                type = 3;
                if (NetUtil.isNetworkConnected(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission();
                    } else {
                        downLoadRing(2);
                    }
                } else {
                    Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_save:
                type = 2;
                if (NetUtil.isNetworkConnected(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission();
                    } else {
                        downLoadRing(3);
                    }
                } else {
                    Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void checkPermission() {
        // Without the permission this path only asks for it with request code 10000 and downloads
        // nothing. The user has to tap again once it is granted.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
        } else {
            Toast.makeText(mContext, "下载中", Toast.LENGTH_LONG).show();
            // A save tap (type 2) maps to setting 3; anything else is a share and maps to 2.
            if (type == 2) {
                downLoadRing(3);
            } else {
                downLoadRing(2);
            }
        }
    }

    /**
     * 下载 铃声并保存到本地
     *
     * @param setting 3 下载 铃声并保存到本地   ，2 分享
     */
    private void downLoadRing(final int setting) {
        // Downloads whatever mPathUrl holds at the moment, including a swapped-in table URL, into
        // savePath as songName.mp3.
        if (!TextUtils.isEmpty(mPathUrl)) {
            DownloadUtil.get().download(mPathUrl, savePath, songName + ".mp3", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    Log.e("yanwei", "onDownloadSuccess");
                    // Results go back as mHandler messages, so the dialog, toasts and share intent
                    // are handled on the main thread.
                    if (setting == 2) {
                        Message message = new Message();
                        message.what = 4;
                        // songName travels with message 4 so the handler can rebuild the saved
                        // file's path.
                        message.obj = songName;
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    Message message = new Message();
                    message.what = 9;
                    // The progress is boxed as an Integer; message 9 casts it back before setting
                    // the dialog's progress.
                    message.obj = progress;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    Log.e("yanwei", "onDownloadFailed  Exception = " + e.getMessage());
                    mHandler.sendEmptyMessage(7);
                }
            });
        } else {
            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Does the same as the back button in onClick: stop polling, pause, then finish.
        isPlay = false;
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mThread = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        isPlay = false;
        if (mPlayer != null) {
            // isPlay is cleared first so SeekThread's loop can end at its next check once the
            // player is released.
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Each pass reads the player position, moves the seek bar, posts message 2 and sleeps one
     * second. The progress is clamped to the maximum, so the isPlay check is what ends the loop.
     */
    private class SeekThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (sbSeek.getProgress() <= sbSeek.getMax()) {
                int pro = mPlayer.getCurrentPosition();//拿到当前播放的位置
                Log.e("yanwei", "currentPosition" + pro);
                sbSeek.setProgress(pro);
                Message message = new Message();
                message.what = 2;
                message.obj = pro;
                mHandler.sendMessage(message);
                SystemClock.sleep(1000);
                // The flag is checked after the sleep, so a pause during the sleep ends the thread
                // within about a second with no further update.
                if (!isPlay) {
                    break;//跳出循环
                }
            }
        }
    }
}
