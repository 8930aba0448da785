/*
 * Runs file downloads one at a time on a background worker and reports each stage through local
 * broadcasts. A start intent carries the source URL, target path, timestamp and MIME filters.
 * onHandleIntent resolves the target file and holds a Wi-Fi lock. It announces DOWNLOADING and
 * hands the transfer to UrlDownloader, with a ProgressListener that broadcasts PROGRESS, then
 * sends DOWNLOADED, ERROR or CANCELLED. A CANCEL intent is handled in onStartCommand on the main
 * thread; it stops the running download by setting the shared cancelled flags, which the worker
 * and the listener check.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Source URL and timestamp of the latest download; the worker thread writes them and
     * onStartCommand reads them on the main thread, hence volatile.
     */
    private volatile long timestamp;
    private volatile String fromUri;
    /**
     * Set on the main thread by a cancel or by onDestroy, and read by the worker once the transfer
     * returns.
     */
    private volatile boolean cancelled;

    LocalBroadcastManager broadcastManager;
    /**
     * Listener of the latest download, kept so a cancel can flag it while the transfer is still
     * running.
     */
    ProgressListener progressListener;


    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flagging the listener as well lets a running transfer see the stop on its next progress
        // call.
        cancelled = true;
        if (progressListener != null) progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.BrariTra.george_wassouf_2020.FileDownloader.action.CANCEL")) {
                final String fromUriToCancel = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
                final long timestampToCancel = intent.getLongExtra("com.BrariTra.george_wassouf_2020.extra.TIMESTAMP", 0);
                // A cancel applies unless both stamps are set and the cancel is the older one:
                // with a download stamped 100, a cancel stamped 90 is ignored, while 100, 150 or 0
                // all match.
                final boolean timestampMatch = timestampToCancel == 0 || timestamp == 0 || timestampToCancel >= timestamp;

                // A missing URL cancels whatever is running and an empty one never matches; any
                // other URL must equal the current download's.
                if (fromUriToCancel == null || (fromUriToCancel.length() > 0 && fromUriToCancel.equals(fromUri) && timestampMatch)) {
                    cancelled = true;
                    if (progressListener != null) progressListener.cancelled = true;
                    // The broadcast carries the running download's URL, not the one from the
                    // cancel request.
                    sendCancelled(fromUri, intent);
                    stopSelf();
                }
                // The cancel request itself is not queued: the worker would take it for a download.
                return START_NOT_STICKY;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These fields are overwritten for each queued intent, so a cancel is compared with the
        // latest download to start.
        fromUri = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.BrariTra.george_wassouf_2020.extra.TIMESTAMP", 0);
        final String toPath = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH");
        final String acceptMimeTypes = intent.getStringExtra("com.BrariTra.george_wassouf_2020.extra.ACCEPT_HEADER");
        final ArrayList<String> skipMimeTypes = intent.getStringArrayListExtra("com.BrariTra.george_wassouf_2020.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        final boolean overwrite = intent.getBooleanExtra("com.BrariTra.george_wassouf_2020.extra.OVERWRITE", true);

        if (fromUri == null || toPath == null) {
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File file = downloadFile(fromUri, toPath, acceptMimeTypes, skipMimeTypes, overwrite, intent);
        // Cancellation is checked before success, so a file that finished just before a late
        // cancel is reported as cancelled, not downloaded.
        if (cancelled) {
            sendCancelled(fromUri, intent);
            return;
        }

        // A null file means downloadFile has already sent an ERROR broadcast.
        if (file != null) {
            sendDownloaded(fromUri, file.getAbsolutePath(), intent);
        }
    }

    private File downloadFile(String fromUri, String toPath, String acceptMimeTypes,
                              Collection<String> skipMimeTypes, boolean overwrite, Intent requestIntent) {
        if (fromUri == null || toPath == null) return null;

        File toFile = new File(toPath);
        // For a directory target, the name guessed from the URL is appended inside that directory.
        if (toFile.isDirectory()) {
            final String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }

            toFile = new File(toFile, filename);
        }
        // With overwrite off, an existing file is returned untouched, and the caller reports it as
        // downloaded without any network access.
        if (!overwrite && toFile.exists()) {
            return toFile;
        }

        final WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if (wifiLock != null) {
                // The lock is not reference counted, so the single release in finally frees it.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            final String toAbsolutePath = toFile.getAbsolutePath();
            final Intent downloadingIntent = new Intent();
            downloadingIntent.setAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.DOWNLOADING");
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Every broadcast starts from the request's extras so receivers can match it to their
            // own request, then sets its own URL and path on top.
            if (requestIntent != null) downloadingIntent.putExtras(requestIntent.getExtras());
            downloadingIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
            downloadingIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH", toAbsolutePath);
            broadcastManager.sendBroadcast(downloadingIntent);
            // The listener gets its own copy of the request intent for its progress broadcasts.
            progressListener = new ProgressListener(fromUri, new Intent(requestIntent));
            UrlDownloader.download(fromUri, toFile, acceptMimeTypes, skipMimeTypes, progressListener);
            return toFile;
        } catch (IOException e) {
            e.printStackTrace();
            sendError(fromUri, e.getMessage(), requestIntent);
        } finally {
            // Released only if held, since acquire may have been refused.
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }

        return null;
    }

    private void sendCancelled(String fromUri, Intent requestIntent) {
        final Intent cancelledIntent = new Intent();
        cancelledIntent.setAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.CANCELLED");
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) cancelledIntent.putExtras(requestIntent.getExtras());
        cancelledIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(cancelledIntent);
    }

    private void sendDownloaded(String fromUri, String toAbsolutePath, Intent requestIntent) {
        final Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) downloadedIntent.putExtras(requestIntent.getExtras());
        downloadedIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
        downloadedIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.TO_PATH", toAbsolutePath);
        broadcastManager.sendBroadcast(downloadedIntent);
    }

    private void sendError(String fromUri, String errorMessage, Intent requestIntent) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) errorIntent.putExtras(requestIntent.getExtras());
        errorIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
        errorIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Bridges UrlDownloader callbacks to PROGRESS broadcasts and passes the cancel flag back to
     * the transfer.
     */
    final class ProgressListener implements UrlDownloader.Listener {
        private String fromUri;
        private long totalBytes;
        private Intent requestIntent;
        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final int getBufferSize() {
            // With a 100 MB total, 5% is 5 MB and is used; with 10 MB, 5% is 0.5 MB and the 2 MB
            // floor wins; a total still at 0 also gives 2 MB.
            return Math.max((int) (totalBytes * 0.05), 1024 * 1024 * 2); // 5% of the total, at least 2MB
        }

        /**
         * Returns true once cancelled, which is how UrlDownloader learns of the cancel; progress
         * broadcasts stop at the same moment.
         */
        @Override
        public final boolean onProgress(final long progressBytes) {
            if (!cancelled) {
                sendProgress(fromUri, progressBytes, totalBytes, requestIntent);
            }
            return cancelled;
        }

        /**
         * totalBytes is whatever setTotalBytes last reported, or 0 if it was never called.
         */
        private void sendProgress(final String fromUri, final long progressBytes, final long totalBytes, final Intent requestIntent) {
            final Intent progressIntent = new Intent();
            progressIntent.setAction("com.BrariTra.george_wassouf_2020.FileDownloader.broadcast.PROGRESS");
            progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (requestIntent != null) progressIntent.putExtras(requestIntent.getExtras());
            progressIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.FROM_URI", fromUri);
            progressIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.PROGRESS_BYTES", progressBytes);
            progressIntent.putExtra("com.BrariTra.george_wassouf_2020.extra.TOTAL_BYTES", totalBytes);
            broadcastManager.sendBroadcast(progressIntent);
        }
    }

}
