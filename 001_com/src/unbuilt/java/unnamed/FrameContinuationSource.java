/*
 * Reads an HTTP/2 header block that may span a header frame and the CONTINUATION frames after it,
 * exposing their payloads as one stream. The fields describe the current frame: bytes left in its
 * payload, stream id, flags and padding. They must be set for the first frame before reading
 * starts. When a payload runs out, read consumes and checks the next frame header, and it stops
 * once a frame carries the end-headers flag.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cocos2dx.okhttp3.internal.http2.Http2;
import org.cocos2dx.okio.Buffer;
import org.cocos2dx.okio.BufferedSource;
import org.cocos2dx.okio.Source;
import org.cocos2dx.okio.Timeout;

public final class FrameContinuationSource implements Source {
    public final BufferedSource source;
    public int remainingLength;
    public int streamId;
    public int continuationLength;
    public byte frameFlags;
    public short paddingLength;

    public FrameContinuationSource(BufferedSource source) {
        this.source = source;
    }

    public final long read(Buffer buffer, long byteCount) throws IOException {
        // A loop rather than an if, so a zero-length continuation frame goes straight on to the
        // next header.
        while (this.remainingLength == 0) {
            this.source.skip((long) this.paddingLength);
            this.paddingLength = 0;
            // Bit 0x4 is END_HEADERS in HTTP/2. Once the finished frame carried it, the header
            // block is complete and -1 signals end of stream.
            if ((this.frameFlags & 4) != 0) {
                return -1L;
            }

            int previousStreamId = this.streamId;
            this.continuationLength = this.remainingLength = org.cocos2dx.okhttp3.internal.http2.o.h(this.source);
            byte type = (byte)(this.source.readByte() & 255);
            this.frameFlags = (byte)(this.source.readByte() & 255);
            Logger logger = org.cocos2dx.okhttp3.internal.http2.o.e;
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(Http2.frameLog(true, this.streamId, this.continuationLength, type, this.frameFlags));
            }

            // Masking with Integer.MAX_VALUE clears the reserved top bit of the 32-bit stream id
            // field.
            this.streamId = this.source.readInt() & Integer.MAX_VALUE;
            if (type != 9) {
                throw Http2.ioException("%s != TYPE_CONTINUATION", new Object[]{(byte)type});
            }

            if (this.streamId != previousStreamId) {
                throw Http2.ioException("TYPE_CONTINUATION streamId changed");
            }
        }

        // Never asks for more than the current frame's remaining payload, so the next frame header
        // is not consumed as data.
        long read = this.source.read(buffer, Math.min(byteCount, this.remainingLength));
        if (read == -1L) {
            return -1L;
        } else {
            this.remainingLength = (int)(this.remainingLength - read);
            return read;
        }
    }

    public final Timeout timeout() {
        return this.source.timeout();
    }

    public final void close() {
    }
}
