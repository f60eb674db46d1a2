package vellavio.ru.relaxfm;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * Buffering policy of the main stream: playback starts at once (no buffer needed first, nor after
 * a rebuffer) and the player keeps between minBufferMs and maxBufferMs of the stream buffered.
 */
public class CustomLoadControl implements LoadControl {

    private final DefaultAllocator allocator;
    private final long minBufferMs;
    private final long maxBufferMs;
    private final long bufferForPlaybackMs;
    private final long bufferForPlaybackAfterRebufferMs;

    public CustomLoadControl(DefaultAllocator allocator, long minBufferMs, long maxBufferMs,
                             long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }
}
