/*
 * Copies the body of one HTTP request into a file. It first rejects any non-2xx status and any
 * content type in the skip list, then streams in chunks while a Listener learns the expected size,
 * sets the buffer size and may stop the copy after each chunk. The connection is disconnected in
 * the finally block however the transfer ends.
 */
package com.BrariTra.george_wassouf_2020;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a url into a file over HTTP.
 */
public final class UrlDownloader {
    public interface Listener {
        void setTotalBytes(long totalBytes);

        int getBufferSize();

        /** Returns true to stop the download. */
        boolean onProgress(long progressBytes);
    }

    private UrlDownloader() {
    }

    /**
     * @throws IOException on an HTTP error, an unacceptable MIME type or a failed transfer
     */
    public static void download(String fromUri, File toFile, String acceptMimeTypes,
                                Collection<String> skipMimeTypes, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptMimeTypes != null) {
                connection.setRequestProperty("Accept", acceptMimeTypes);
            }
            int code = connection.getResponseCode();
            if ((code < 200) || (code >= 300)) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String type = connection.getContentType();
            if ((type != null) && (skipMimeTypes != null)
                    && skipMimeTypes.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable content type " + type + ": " + fromUri);
            }
            // getContentLengthLong returns -1 when the server sends no length, so the listener may
            // receive -1.
            listener.setTotalBytes(connection.getContentLengthLong());
            // A buffer size of 0 makes read return 0 at once, which ends the loop with an empty
            // file.
            byte[] buffer = new byte[listener.getBufferSize()];
            long progressBytes = 0;
            // The output file is opened only after the status and type checks pass, so a rejected
            // response leaves toFile untouched.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toFile)) {
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    progressBytes += read;
                    if (listener.onProgress(progressBytes)) {
                        // Stopping returns normally and leaves a partial file.
                        break;
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
