/*
 * Passes every StreamSource call through to a wrapped upstream while adding up the bytes that
 * reads return and recording the uri of the latest open. bytesRead accumulates across opens and is
 * never reset here.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.Assertions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

// Wraps an upstream source, counting the bytes read and remembering the last resolved uri.
public final class CountingDataSource implements StreamSource {
   public final StreamSource upstream;
   public long bytesRead;
   /**
    * Starts as Uri.EMPTY; unlike getUri, which always asks upstream, this keeps the last value
    * seen at open.
    */
   public Uri uri;

   public CountingDataSource(StreamSource upstream) {
      this.upstream = Assertions.checkNotNull(upstream);
      this.uri = Uri.EMPTY;
      Collections.emptyMap();
   }

   @Override
   public final void addTransferListener(TransferObserver transferListener) {
      Assertions.checkNotNull(transferListener);
      this.upstream.addTransferListener(transferListener);
   }

   @Override
   public final void close() throws CloseException, ReleaseException, ShutdownException, DisconnectException, TeardownException {
      this.upstream.close();
   }

   @Override
   public final Map getResponseHeaders() {
      return this.upstream.getResponseHeaders();
   }

   @Override
   public final Uri getUri() {
      return this.upstream.getUri();
   }

   @Override
   public final long open(StreamSpec dataSpec) throws ParserException, UnsupportedEncodingException, StreamOpenException {
      StreamSource source = this.upstream;
      // Stored before delegating so it still holds the requested uri if upstream reports none.
      this.uri = dataSpec.uri;
      Collections.emptyMap();

      try {
         return source.open(dataSpec);
      } finally {
         Uri upstreamUri = source.getUri();
         if (upstreamUri != null) {
            this.uri = upstreamUri;
         }

         source.getResponseHeaders();
      }
   }

   @Override
   public final int read(byte[] target, int offset, int length) throws IOException {
      int numBytesRead = this.upstream.read(target, offset, length);
      // -1 marks end of input and is returned unchanged without counting; reads of 100, 50 and
      // then -1 leave bytesRead at 150.
      if (numBytesRead != -1) {
         this.bytesRead += (long)numBytesRead;
      }

      return numBytesRead;
   }
}
