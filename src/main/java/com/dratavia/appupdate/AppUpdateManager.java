/*
 * Downloads an APK over HTTP into a directory and reports start, progress, completion and errors
 * to a DownloadListener on the activity's UI thread. One shared instance holds the application
 * context and a single OkHttpClient. initialize must run before build() when no directory is
 * given, because build() then reads the external cache dir from that context. newBuilder gives a
 * Builder that fixes the target directory and yields a Downloader. Its download method enqueues
 * the call and, on OkHttp's callback thread, streams the body to disk through save, which
 * throttles progress through postProgress.
 */
package com.dratavia.appupdate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dratavia.appupdate.service.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 应用升级：下载 APK 到缓存目录（OkHttp 流式写文件），回调在主线程
 */
public class AppUpdateManager {

    /**
     * The one instance whose context and client every Builder and Downloader read; it exists
     * before initialize is called, with context still null until then.
     */
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    private static final String DEFAULT_APK_NAME = "update.apk";
    /**
     * 进度回调的最小间隔，毫秒
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * One client for all downloads, so every call shares its connection pool and dispatcher
     * threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Application context; its external cache dir is the APK dir when the builder names none.
     */
    private Context context;

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        // Keeps the application context rather than the passed one, so this static instance does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String apkCacheDir;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkCacheDir(String apkCacheDir) {
            this.apkCacheDir = apkCacheDir;
            return this;
        }

        public Downloader build() {
            // An explicit apkCacheDir wins; otherwise the directory comes from the context set by
            // initialize.
            File dir = apkCacheDir != null ? new File(apkCacheDir) : INSTANCE.context.getExternalCacheDir();
            return new Downloader(activity, dir);
        }
    }

    public static class Downloader {
        private final Activity activity;
        private final File dir;

        Downloader(Activity activity, File dir) {
            this.activity = activity;
            this.dir = dir;
        }

        public void download(String url, final DownloadListener listener) {
            // onStart is posted before the URL is parsed, so a malformed URL still gives onStart
            // followed by onError.
            activity.runOnUiThread(listener::onStart);
            final Request request;
            try {
                request = new Request.Builder().url(url).build();
            } catch (IllegalArgumentException e) {
                activity.runOnUiThread(() -> listener.onError(e));
                return;
            }
            INSTANCE.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(() -> listener.onError(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    File file = new File(dir, fileName(request.url()));
                    try (ResponseBody body = response.body()) {
                        // A non-2xx status becomes an IOException, so it takes the same
                        // delete-and-report path as a failed write.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + url);
                        }
                        save(body, file, listener);
                        activity.runOnUiThread(() -> listener.onCompleted(file));
                    } catch (IOException e) {
                        // Removes a partly written file so a failed download leaves nothing behind
                        // in dir.
                        file.delete();
                        activity.runOnUiThread(() -> listener.onError(e));
                    }
                }
            });
        }

        private void save(ResponseBody body, File file, DownloadListener listener) throws IOException {
            dir.mkdirs();
            // contentLength is -1 when the server sends no length; progress then stays 0 until the
            // final post of 1.
            long total = body.contentLength();
            long start = System.currentTimeMillis();
            // Starting at 0 makes the first chunk always post, since now minus 0 far exceeds the
            // interval.
            long lastPost = 0;
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    long now = System.currentTimeMillis();
                    // Posts at most once per 200 ms, e.g. chunks arriving 50 ms and then 230 ms
                    // after the last post give one post, at 230.
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        postProgress(listener, total > 0 ? (float) read / total : 0f, read, now - start);
                    }
                }
            }
            // After the stream ends, progress is reported as 1 whatever the total, so the listener
            // sees a full bar even without a length.
            postProgress(listener, 1f, read, System.currentTimeMillis() - start);
        }

        private void postProgress(DownloadListener listener, float progress, long read, long elapsedMs) {
            // Bytes per second over the whole elapsed time, e.g. 409600 bytes in 2000 ms gives
            // 204800; the max with 1 avoids dividing by zero when a chunk arrives in the first
            // millisecond.
            long speed = read * 1000 / Math.max(elapsedMs, 1);
            activity.runOnUiThread(() -> listener.onProgress(progress, speed));
        }

        private static String fileName(HttpUrl url) {
            List<String> segments = url.pathSegments();
            String name = segments.get(segments.size() - 1);
            // An empty last segment, as for a URL ending in a slash, falls back to update.apk.
            return TextUtils.isEmpty(name) ? DEFAULT_APK_NAME : name;
        }
    }
}
