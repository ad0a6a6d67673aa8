package buffers;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import decoder.OutputBuffer;

// Stand-in for the media library's decoder that reuses its output buffers from a pool.
public class PooledDecoder {
    public final ArrayDeque<Buffer> availableBuffers = new ArrayDeque<>();

    public static final class Buffer extends OutputBuffer {
        public int flags;
        public ByteBuffer payload;
    }
}
