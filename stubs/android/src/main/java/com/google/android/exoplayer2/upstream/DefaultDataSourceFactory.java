// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes data sources that open http(s) Uris through the wrapped factory, file:///android_asset/
 * Uris through the context's AssetManager, and other file Uris from the file system.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new SchemeDataSource();
    }

    private final class SchemeDataSource implements DataSource {

        private DataSource httpSource;
        private InputStream localStream;
        private boolean closed;

        @Override
        public InputStream open(Uri uri) throws IOException {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                DataSource source = baseDataSourceFactory.createDataSource();
                synchronized (this) {
                    if (closed) throw new IOException("Closed");
                    httpSource = source;
                }
                return source.open(uri);
            }
            if (scheme != null && !"file".equals(scheme)) {
                throw new IOException("Unsupported scheme: " + uri);
            }
            String path = uri.getPath();
            InputStream stream = path.startsWith(ASSET_PREFIX)
                    ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                    : new FileInputStream(path);
            synchronized (this) {
                localStream = stream;
                if (closed) {
                    close();
                    throw new IOException("Closed");
                }
            }
            return stream;
        }

        @Override
        public synchronized void close() throws IOException {
            closed = true;
            if (httpSource != null) {
                httpSource.close();
                httpSource = null;
            }
            if (localStream != null) {
                localStream.close();
                localStream = null;
            }
        }
    }
}
