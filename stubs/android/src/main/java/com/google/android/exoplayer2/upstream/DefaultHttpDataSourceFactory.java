// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes data sources that open http(s) Uris with HttpURLConnection, sending the given User-Agent.
 * An answer outside 2xx is an IOException.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int TIMEOUT_MILLIS = 8000;

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new UrlConnectionDataSource(userAgent);
    }

    private static final class UrlConnectionDataSource implements HttpDataSource {

        private final String userAgent;
        private HttpURLConnection connection;
        private boolean closed;

        UrlConnectionDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public InputStream open(Uri uri) throws IOException {
            HttpURLConnection opened = (HttpURLConnection) new URL(uri.toString()).openConnection();
            synchronized (this) {
                if (closed) throw new IOException("Closed");
                connection = opened;
            }
            opened.setConnectTimeout(TIMEOUT_MILLIS);
            opened.setReadTimeout(TIMEOUT_MILLIS);
            opened.setRequestProperty("User-Agent", userAgent);
            int responseCode = opened.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("Response code: " + responseCode + " for " + uri);
            }
            return opened.getInputStream();
        }

        @Override
        public synchronized void close() {
            closed = true;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
