/*
 * Holds an album's details and tracks, with track i being the i-th entry of the files, titles,
 * descriptions and trackTypes arrays, and converts them. getItems makes AudioItem objects.
 * PlaylistExpander assembles a playlist from batches of appended arrays. PlaylistLoader keeps it
 * as a JSON object that it saves to or loads from a private app file. Both helpers report progress
 * through a volatile LoaderState, in which FINISHED never replaces CANCELLED.
 */
package com.BrariTra.george_wassouf_2020;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An album's playlist: its details and its tracks as four parallel arrays (file url, title,
 * description, track type).
 */
public class Playlist {
    public String id;
    public String name;
    public String description;
    public String artwork;
    public String author;
    public String album;
    public String artist;
    public String genre;
    public String category;
    /**
     * Arrays start empty rather than null, so a fresh playlist yields no items and toJson has an
     * array to wrap.
     */
    public String[] files = new String[0];
    public String[] titles = new String[0];
    public String[] descriptions = new String[0];
    public String[] trackTypes = new String[0];

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The tracks as items. */
    public List<AudioItem> getItems() {
        List<AudioItem> items = new ArrayList<>();
        // The loop runs to files.length and reads the other three arrays at the same index: with 3
        // files and 2 titles the third pass throws ArrayIndexOutOfBoundsException, while extra
        // titles are ignored.
        for (int i = 0; i < files.length; i++) {
            items.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
        }
        return items;
    }

    /**
     * Reads a playlist from, or writes it to, a JSON file in the app's files directory.
     */
    public static class PlaylistLoader {
        public enum LoaderState {
            PENDING, RUNNING, FINISHED, FAILED, CANCELLED
        }

        volatile LoaderState state = LoaderState.PENDING;
        /** When the file was last written, in milliseconds. */
        long timestamp;
        private JSONObject json;

        public PlaylistLoader() {
        }

        /**
         * The playlist is turned into JSON here, so changes made to it afterwards are not written
         * by save.
         */
        public PlaylistLoader(Playlist playlist) {
            json = toJson(playlist);
        }

        public void load(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            File file = context.getFileStreamPath(fileName);
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; all chunks are joined
                // before decoding, so a multibyte UTF-8 character split across chunks stays
                // intact.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, read);
                }
                json = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
                // On load the timestamp comes from the file's modification time, but on save it
                // comes from the clock.
                timestamp = file.lastModified();
                finish();
            } catch (JSONException | IOException e) {
                state = LoaderState.FAILED;
                // State becomes FAILED before rethrowing; a JSON parse error is wrapped in
                // IOException so callers catch one type, and json keeps its previous value.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        /**
         * Needs a JSON object from the Playlist constructor or an earlier successful load.
         * openFileOutput with MODE_PRIVATE replaces any existing file of that name.
         */
        public void save(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                timestamp = System.currentTimeMillis();
                finish();
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        private void finish() {
            // CANCELLED is never overwritten here; any other state becomes FINISHED.
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FINISHED;
            }
        }

        /** The playlist read by load, or null when none was read. */
        public Playlist getPlaylist(Context context) {
            // json is null only for a loader built without a playlist that has not yet loaded
            // successfully.
            if (json == null) {
                return null;
            }
            // optString with a null fallback gives null for an absent key, and JSONObject.put
            // drops a key whose value is null, so a null field saved by toJson comes back as null
            // here.
            Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null));
            playlist.description = json.optString("description", null);
            playlist.artwork = json.optString("artwork", null);
            playlist.author = json.optString("author", null);
            playlist.album = json.optString("album", null);
            playlist.artist = json.optString("artist", null);
            playlist.genre = json.optString("genre", null);
            playlist.category = json.optString("category", null);
            // A missing array becomes an empty one, so a file that lists files but lacks titles
            // gives a playlist whose getItems throws.
            playlist.files = strings(json.optJSONArray("files"));
            playlist.titles = strings(json.optJSONArray("titles"));
            playlist.descriptions = strings(json.optJSONArray("descriptions"));
            playlist.trackTypes = strings(json.optJSONArray("trackTypes"));
            return playlist;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        private static JSONObject toJson(Playlist playlist) {
            try {
                return new JSONObject().put("id", playlist.id).put("name", playlist.name)
                        .put("description", playlist.description).put("artwork", playlist.artwork)
                        .put("author", playlist.author).put("album", playlist.album)
                        .put("artist", playlist.artist).put("genre", playlist.genre)
                        .put("category", playlist.category)
                        .put("files", new JSONArray(Arrays.asList(playlist.files)))
                        .put("titles", new JSONArray(Arrays.asList(playlist.titles)))
                        .put("descriptions", new JSONArray(Arrays.asList(playlist.descriptions)))
                        .put("trackTypes", new JSONArray(Arrays.asList(playlist.trackTypes)));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private static String[] strings(JSONArray array) {
            String[] strings = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < strings.length; i++) {
                // isNull is checked first so that a JSON null comes back as Java null rather than
                // as a string from optString.
                strings[i] = array.isNull(i) ? null : array.optString(i);
            }
            return strings;
        }
    }

    /**
     * Builds a playlist from its details and tracks added from string arrays.
     */
    public static class PlaylistExpander {
        /**
         * Reuses PlaylistLoader's states: PENDING until the first addTracks, then RUNNING while
         * tracks are added, then FINISHED after build unless cancel was called.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;
        public String id;
        public String name;
        public String description;
        public String artwork;
        public String author;
        public String album;
        public String artist;
        public String genre;
        public String category;
        public String[] files = new String[0];
        public String[] titles = new String[0];
        public String[] descriptions = new String[0];
        public String[] trackTypes = new String[0];

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Appends the tracks of the four arrays to those the expander holds. */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                                          String[] trackTypes) {
            // Only PENDING moves on here, so a CANCELLED or FINISHED state stays; tracks are
            // appended in every state.
            if (state == PlaylistLoader.LoaderState.PENDING) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            // Each array is extended on its own: with 2 files held and 3 added, files grows to 5
            // whatever the other arrays hold, so callers must pass arrays of equal length.
            this.files = append(this.files, files);
            this.titles = append(this.titles, titles);
            this.descriptions = append(this.descriptions, descriptions);
            this.trackTypes = append(this.trackTypes, trackTypes);
            return this;
        }

        public Playlist build() {
            Playlist playlist = new Playlist(id, name);
            playlist.description = description;
            playlist.artwork = artwork;
            playlist.author = author;
            playlist.album = album;
            playlist.artist = artist;
            playlist.genre = genre;
            playlist.category = category;
            // The arrays are handed over, not copied; a later addTracks replaces the expander's
            // arrays with new ones, so an already built playlist keeps its tracks.
            playlist.files = files;
            playlist.titles = titles;
            playlist.descriptions = descriptions;
            playlist.trackTypes = trackTypes;
            if (state != PlaylistLoader.LoaderState.CANCELLED) {
                state = PlaylistLoader.LoaderState.FINISHED;
            }
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        private static String[] append(String[] tracks, String[] added) {
            // null counts as empty on either side. For example, tracks [a] and added [b, c] give
            // copyOf [a, null, null], then arraycopy fills from index 3 - 2 = 1, giving [a, b, c].
            String[] all = Arrays.copyOf(tracks == null ? new String[0] : tracks,
                    (tracks == null ? 0 : tracks.length) + (added == null ? 0 : added.length));
            if (added != null) {
                System.arraycopy(added, 0, all, all.length - added.length, added.length);
            }
            return all;
        }
    }
}
