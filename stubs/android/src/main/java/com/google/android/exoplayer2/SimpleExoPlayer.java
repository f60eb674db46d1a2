// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain player: prepare() opens the source's Uri through the source's DataSource.Factory and
 * reads the bytes on a background thread. Nothing is decoded and no sound is made. The listeners
 * hear, on the main looper, STATE_BUFFERING when the source is opened, STATE_READY once the first
 * bytes arrive, STATE_ENDED when a finite source ends (a looping source starts over instead), and
 * onPlayerError when opening or reading fails. While playWhenReady is false the reading pauses.
 */
public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Object playLock = new Object();
    private boolean playWhenReady;
    private float volume = 1f;
    private int audioStreamType = AudioManager.STREAM_MUSIC;
    // The reading in progress; null when stopped. Events of an older reading are dropped.
    private volatile Reader reader;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (playLock) {
            this.playWhenReady = playWhenReady;
            playLock.notifyAll();
        }
    }

    public void prepare(MediaSource mediaSource) {
        stopReading();
        Reader newReader = new Reader(mediaSource);
        reader = newReader;
        reportState(newReader, STATE_BUFFERING);
        newReader.start();
    }

    /** Kept for the sound that the stand-in does not make. */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Kept for the sound that the stand-in does not make. */
    public void setAudioStreamType(int streamType) {
        this.audioStreamType = streamType;
    }

    /** Closes the source and ends the reader thread. */
    public void stop() {
        stopReading();
    }

    /** Closes the source, ends the reader thread and drops the listeners. */
    public void release() {
        stopReading();
        listeners.clear();
    }

    private void stopReading() {
        Reader oldReader = reader;
        reader = null;
        if (oldReader != null) {
            oldReader.cancel();
        }
    }

    private void reportState(final Reader from, final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reader != from) return;
                boolean play;
                synchronized (playLock) {
                    play = playWhenReady;
                }
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(play, state);
                }
            }
        });
    }

    private void reportError(final Reader from, final IOException cause) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reader != from) return;
                ExoPlaybackException error = new ExoPlaybackException(cause);
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private final class Reader extends Thread {

        private final MediaSource source;
        private volatile boolean stopped;
        private DataSource dataSource;

        Reader(MediaSource source) {
            super("SimpleExoPlayer-reader");
            setDaemon(true);
            this.source = source;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            boolean ready = false;
            try {
                while (true) {
                    DataSource pass = source.getDataSourceFactory().createDataSource();
                    synchronized (this) {
                        if (stopped) return;
                        dataSource = pass;
                    }
                    InputStream in = pass.open(source.getUri());
                    long passBytes = 0;
                    int count;
                    while ((count = in.read(buffer)) >= 0) {
                        passBytes += count;
                        if (!ready && count > 0) {
                            ready = true;
                            reportState(this, STATE_READY);
                        }
                        if (!waitForPlay()) return;
                    }
                    closeSource();
                    if (stopped) return;
                    // An empty pass would start over forever, so it ends a looping source too.
                    if (!source.isLooping() || passBytes == 0) break;
                }
                reportState(this, STATE_ENDED);
            } catch (IOException e) {
                if (!stopped) reportError(this, e);
            } finally {
                closeSource();
            }
        }

        /** Waits while playWhenReady is false; false when the reading was stopped. */
        private boolean waitForPlay() {
            synchronized (playLock) {
                while (!playWhenReady && !stopped) {
                    try {
                        playLock.wait();
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            }
            return !stopped;
        }

        private void closeSource() {
            DataSource toClose;
            synchronized (this) {
                toClose = dataSource;
                dataSource = null;
            }
            if (toClose != null) {
                try {
                    toClose.close();
                } catch (IOException ignored) {
                }
            }
        }

        void cancel() {
            stopped = true;
            synchronized (playLock) {
                playLock.notifyAll();
            }
            closeSource();
            interrupt();
        }
    }
}
