// Stand-in for Fast Android Networking's ANRequest (library not served): a real HTTP download on a
// background thread (HttpURLConnection) whose listeners are called on the main looper.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url, dirPath, fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AnalyticsListener analyticsListener;
    private DownloadProgressListener progressListener;

    private ANRequest(DownloadBuilder b) {
        url = b.url;
        dirPath = b.dirPath;
        fileName = b.fileName;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Downloads into dirPath/fileName (via a temporary file, so a failure leaves no partial file). */
    public void startDownload(DownloadListener listener) {
        new Thread(() -> {
            long start = System.currentTimeMillis();
            File dir = new File(dirPath), part = new File(dir, fileName + ".part");
            HttpURLConnection conn = null;
            try {
                dir.mkdirs();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                if (code / 100 != 2) throw new ANError("HTTP " + code + " for " + url, null);
                long total = conn.getContentLengthLong(), done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        long d = done;
                        if (progressListener != null) main.post(() -> progressListener.onProgress(d, total));
                    }
                }
                File target = new File(dir, fileName);
                if (target.exists() && !target.delete() || !part.renameTo(target))
                    throw new ANError("cannot write " + target, null);
                long received = done, took = System.currentTimeMillis() - start;
                main.post(() -> {
                    if (analyticsListener != null) analyticsListener.onReceived(took, 0, received, false);
                    listener.onDownloadComplete();
                });
            } catch (Exception e) {
                part.delete();
                ANError error = e instanceof ANError ? (ANError) e : new ANError(String.valueOf(e), e);
                main.post(() -> listener.onError(error));
            } finally {
                if (conn != null) conn.disconnect();
            }
        }, "download-" + fileName).start();
    }

    public static class DownloadBuilder {
        private final String url, dirPath, fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * The tag is ignored here; in Fast Android Networking it lets a request be cancelled later
         * by tag.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored here; the library uses it to order requests in its queue.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
