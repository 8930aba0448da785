/*
 * Ties one album's playlist, playback and cache together. onCreate registers one receiver for the
 * playlist manager's and the cache's local broadcasts, binds AudioService and AudioCacheService,
 * and asks the PlaylistManager to load the saved playlist. When that fails, the receiver asks the
 * manager to build the playlist from string arrays. The bound cache is handed to AudioService, and
 * the grid is redrawn on each binding and each cache broadcast so cached marks stay current. Track
 * tags are read on a single worker thread and posted back to the main thread.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The album player: lists its album's tracks in a grid, plays a track through AudioService, shows
 * a track's tags, and downloads tracks into the audio cache. Each album subclass gives the hooks:
 * its PlaylistManager, playlist and cache files, string arrays and callbacks.
 */
public abstract class AudioplayerActivity extends Activity {
    private static final String EXTRA = "com.BrariTra.george_wassouf_2020.PlaylistManager.extra.";
    private static final String CACHE_BROADCAST = "com.BrariTra.george_wassouf_2020.AudioCache.broadcast.";

    /**
     * Values for the track-info dialog, emptied by clearTrackInfo and turned into text by
     * updateTrackInfo.
     */
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoGenre = "";
    String infoYear = "";
    String infoComment = "";
    String infoUrl = "";
    String infoDescription = "";
    boolean trackInfoReady;
    /** The last message of a track that could not be played. */
    String errorMessage;

    /**
     * A single worker, so tag reads run one at a time, in request order.
     */
    final ExecutorService trackInfoExecutor = Executors.newSingleThreadExecutor();
    /**
     * Carries tag-read results back to the main thread, where dialogs and views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioItem> tracks = new ArrayList<>();
    private final TrackAdapter adapter = new TrackAdapter();
    private final Receiver receiver = new Receiver();
    private final Connection audioConnection = new Connection();
    /**
     * Two instances of one Connection class; onServiceConnected tells the services apart by type.
     */
    private final Connection cacheConnection = new Connection();
    /**
     * The pending tag read, kept so that clearTrackInfo can cancel it.
     */
    private Future<?> trackInfoTask;
    /**
     * Message of dialog 2, built by updateTrackInfo and read when that dialog is created.
     */
    private String trackInfoText = "";
    private TextView statusLine;
    /**
     * Null until its binding connects, so every use checks it first.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    /** The album's PlaylistManager. */
    protected abstract Class<? extends IntentService> getPlaylistManager();

    /** The prefix of the manager's actions and broadcasts. */
    protected abstract String getActionPrefix();

    protected abstract Playlist getCurrentPlaylist();

    protected abstract void setCurrentPlaylist(Playlist playlist);

    protected abstract String getPlaylistId();

    protected abstract String getPlaylistName();

    protected abstract String getPlaylistFileName();

    protected abstract String getCacheFileName();

    protected abstract int getFilesArray();

    protected abstract int getTitlesArray();

    protected abstract int getDescriptionsArray();

    protected abstract int getTrackTypesArray();

    /**
     * These hooks supply the callbacks for playback and for the tag read, and subclasses may
     * override them.
     */
    protected AudioLoader.LoadListener createLoadListener(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    protected TrackInfoListener createTrackInfoListener(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    protected Runnable createTrackInfoError() {
        return new AudioplayerActivity$19(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        setTitle(getPlaylistName());
        ((TextView) findViewById(R.id.header_title)).setText(getPlaylistName());
        Glide.with(this).load(R.drawable.album_art).placeholder(R.drawable.album_art)
                .into((ImageView) findViewById(R.id.header_image));
        statusLine = findViewById(R.id.status_line);
        RecyclerView grid = findViewById(R.id.track_grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        grid.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Playlist actions carry the album's prefix and cache actions a fixed one; the receiver
        // tells them apart by that prefix.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"}) {
            filter.addAction(getActionPrefix() + "broadcast." + name);
        }
        for (String name : new String[] {"DOWNLOADED", "DELETED", "STATUS_CHANGE", "LOADED"}) {
            filter.addAction(CACHE_BROADCAST + name);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        bindService(new Intent(this, AudioService.class), audioConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Asks the manager to load the saved playlist file; the answer arrives as PLAYLIST_LOADED
        // or PLAYLIST_NOT_LOADED.
        startService(new Intent(getActionPrefix() + "action.LOAD", null, this, getPlaylistManager())
                .putExtra(EXTRA + "FILENAME", getPlaylistFileName())
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending tag read before the receiver and both bindings are released.
        clearTrackInfo();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(audioConnection);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /** Plays a track; the status line shows it, or why it can't be played. */
    void play(AudioItem item) {
        // Cleared first so that only a message the listener set during this call is shown;
        // AudioService.load reports before it returns.
        errorMessage = null;
        // Until AudioService binds, a tap plays nothing.
        if (audioService != null) {
            audioService.load(item, createLoadListener(item));
        }
        if (errorMessage != null) {
            statusLine.setText(errorMessage);
        }
    }

    void onTrackLoaded(AudioItem item, PlaybackProgress progress) {
        // Position and duration are in milliseconds, cut to whole seconds for formatElapsedTime.
        // Example: 125000 shows as 02:05.
        statusLine.setText(getString(R.string.now_playing, item.title,
                DateUtils.formatElapsedTime(progress.position / 1000),
                DateUtils.formatElapsedTime(progress.duration / 1000)));
    }

    /** Offers Track info, Download, Cancel download and Delete download for a track. */
    void showTrackMenu(AudioItem item) {
        new AlertDialog.Builder(this).setTitle(item.title).setItems(R.array.track_actions, (dialog, which) -> {
            // Indexes follow R.array.track_actions: 0 is info, 1 download, 2 cancel, and any other
            // delete. The cache actions are ignored until the cache is bound.
            if (which == 0) {
                showTrackInfo(item);
            } else if (cacheService != null) {
                if (which == 1) {
                    cacheService.downloadFile(item.url);
                } else if (which == 2) {
                    cacheService.cancelDownload(item.url);
                } else {
                    cacheService.deleteCache(item.url);
                }
            }
        }).show();
    }

    /**
     * Shows dialog 3 while a worker reads the tags of the track's cached file, then hands them to
     * the tag listener; without a cached file the fallback runs, and on a failure the error one.
     */
    void showTrackInfo(AudioItem item) {
        // Cancels any earlier read and resets the fields before progress dialog 3 appears.
        clearTrackInfo();
        showDialog(3);
        TrackInfoListener tagListener = createTrackInfoListener(item);
        Runnable fallback = createTrackInfoFallback(item);
        Runnable error = createTrackInfoError();
        // The path is looked up on the main thread before the task starts, so the worker never
        // touches cacheService.
        String path = ((cacheService != null) && cacheService.hasFile(item.url)) ? cacheService.getFilePath(item.url) : null;
        trackInfoTask = trackInfoExecutor.submit(() -> {
            Runnable result;
            try {
                // Without a cached file there are no tags to read, and the fallback runs instead.
                if (path == null) {
                    result = fallback;
                } else {
                    TrackInfo info = readTags(path);
                    // info is null when the file has none of the five tags, and the listener then
                    // receives that null.
                    result = () -> tagListener.onTrackInfo(info);
                }
            } catch (RuntimeException e) {
                // A RuntimeException, such as setDataSource rejecting the file, selects the error
                // callback.
                result = error;
            }
            // cancel(true) interrupts the worker, and an interrupted read posts nothing, so a
            // stale result doesn't reach a newer request.
            if (!Thread.currentThread().isInterrupted()) {
                handler.post(result);
            }
        });
    }

    /** The file's tags, or null when it has none. */
    private static TrackInfo readTags(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // Only these five tags decide whether the file counts as having tags; comment, url and
            // description are not read here.
            boolean none = (info.title == null) && (info.artist == null) && (info.album == null)
                    && (info.genre == null) && (info.year == null);
            return none ? null : info;
        } finally {
            try {
                // Runs in finally, so the retriever is freed even when setDataSource throws.
                retriever.release();
            } catch (IOException ignore) {
            }
        }
    }

    /** Cancels a pending tag read and empties the info fields. */
    void clearTrackInfo() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        infoTitle = "";
        infoArtist = "";
        infoAlbum = "";
        infoGenre = "";
        infoYear = "";
        infoComment = "";
        infoUrl = "";
        infoDescription = "";
        trackInfoReady = false;
    }

    /** Builds dialog 2's text from the info fields, a line for each that has a value. */
    void updateTrackInfo() {
        StringBuilder text = new StringBuilder();
        String[] labels = getResources().getStringArray(R.array.track_info_labels);
        // The order must match the labels array, which needs at least eight entries, with
        // description before url. Example: with only infoTitle set to X, the text is labels[0],
        // then ": X", and trim drops the final newline.
        String[] values = {infoTitle, infoArtist, infoAlbum, infoGenre, infoYear, infoComment, infoDescription, infoUrl};
        for (int i = 0; i < values.length; i++) {
            if ((values[i] != null) && !values[i].isEmpty()) {
                text.append(labels[i]).append(": ").append(values[i]).append('\n');
            }
        }
        trackInfoText = text.toString().trim();
    }

    /** Drops the old dialog 2, so that it is built anew from the fields. */
    void prepareTrackInfoDialog() {
        // Activity keeps a dialog once onCreateDialog has built it, so removing it makes the next
        // showDialog(2) build it again with the new trackInfoText.
        removeDialog(2);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            return progress;
        }
        if (id == 2) {
            return new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }

    private void showPlaylist() {
        // Rebuilt from scratch on each call, so an expanded playlist replaces the shown one; a
        // null playlist leaves the grid empty.
        tracks.clear();
        Playlist playlist = getCurrentPlaylist();
        if (playlist != null) {
            tracks.addAll(playlist.getItems());
        }
        adapter.notifyDataSetChanged();
    }

    /** Follows the album's PlaylistManager and the cache. */
    private final class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED")) {
                // A failed load installs an empty playlist with the album's id and name. It then
                // asks the manager to fill it from the album's four string arrays and save it to
                // the playlist file.
                setCurrentPlaylist(new Playlist(getPlaylistId(), getPlaylistName()));
                startService(new Intent(getActionPrefix() + "action.EXPAND", null, AudioplayerActivity.this,
                        getPlaylistManager())
                        .putExtra(EXTRA + "FILES_RES_ID", getFilesArray())
                        .putExtra(EXTRA + "TITLES_RES_ID", getTitlesArray())
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", getDescriptionsArray())
                        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", getTrackTypesArray())
                        .putExtra(EXTRA + "FILENAME", getPlaylistFileName())
                        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            } else if (action.startsWith(getActionPrefix())) {
                // PLAYLIST_LOADED and PLAYLIST_EXPANDED end up here and redraw the list. Cache
                // actions fall to the last branch, which only rebinds cells to refresh their
                // cached marks.
                showPlaylist();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Binds AudioService and AudioCacheService; the cache takes the album's cache file. */
    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Object service = ((ServiceBinder<?>) binder).getService();
            if (service instanceof AudioCacheService) {
                cacheService = (AudioCacheService) service;
                // Points the cache at the album's cache file as soon as it binds.
                cacheService.setCacheFile(getCacheFileName());
            } else {
                audioService = (AudioService) service;
            }
            // Whichever binding connects second hands the cache to AudioService. If audio binds
            // first, cacheService is still null, and it is handed over when the cache connects.
            if (audioService != null) {
                audioService.cache = cacheService;
            }
            // Cells are rebound because their cached marks depend on cacheService.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /** A cell a track: its title, and whether it is cached. */
    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.track_cell, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AudioItem item = tracks.get(position);
            // Until the cache binds, every track shows as uncached.
            boolean cached = (cacheService != null) && cacheService.hasFile(item.url);
            TextView cell = (TextView) holder.itemView;
            cell.setText(cached ? getString(R.string.cached_track, item.title) : item.title);
            cell.setBackgroundColor(ContextCompat.getColor(AudioplayerActivity.this,
                    cached ? R.color.cached_track : R.color.track));
            cell.setOnClickListener(view -> play(item));
            // Returning true consumes the long click, so the ordinary click doesn't fire as well.
            cell.setOnLongClickListener(view -> {
                showTrackMenu(item);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
