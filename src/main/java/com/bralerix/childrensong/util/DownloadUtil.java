/*
 * One lazily made shared instance starts a new thread for each download call, so several downloads
 * can run at once. Each thread checks the status, makes the folder and copies the body to the file
 * in 8 KiB chunks with percent progress. It then reports success or the first exception, and
 * always disconnects. Callers that update views have to move back to the main thread themselves.
 */
package com.bralerix.childrensong.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one address into a file on a background thread and reports on the listener from that
 * thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Fetches url into saveDir/fileName, making the folder when missing.
     */
    public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode sends the request. Any status outside 200..299, such as 404,
                    // becomes an IOException and goes to onDownloadFailed.
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    File dir = new File(saveDir);
                    // mkdirs is tried only when the path is not already a directory. If it fails,
                    // the download fails too.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot make " + dir);
                    }
                    File file = new File(dir, fileName);
                    // This is -1 when the server sends no length, and progress is then never
                    // reported.
                    long total = connection.getContentLengthLong();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream is = connection.getInputStream(); OutputStream fos = new FileOutputStream(file)) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Percent done: 4096 of 8192 bytes gives 4096*100/8192 = 50. It is
                                // computed in long, so large files don't overflow before the
                                // division.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                    // Called only after the try-with-resources block has closed both streams, so
                    // the file is complete.
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
