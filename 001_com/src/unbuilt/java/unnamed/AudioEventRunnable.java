/*
 * Defers an exception report so it can be posted to another thread: the constructor captures the
 * dispatcher, the exception and a selector byte, and run forwards the pair to one of two static
 * methods of the dispatcher class.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;

// Posts one of two exception callbacks of the audio event dispatcher, chosen by kind.
public final class AudioEventRunnable implements Runnable {
   public final byte kind;
   public final AudioRendererEventListener.EventDispatcher dispatcher;
   public final Exception error;

   public AudioEventRunnable(AudioRendererEventListener.EventDispatcher dispatcher, Exception error, byte kind) {
      this.kind = kind;
      this.dispatcher = dispatcher;
      this.error = error;
   }

   @Override
   public final void run() {
      byte kind = this.kind;
      Exception error = this.error;
      AudioRendererEventListener.EventDispatcher dispatcher = this.dispatcher;
      // Only kind 0 reaches b; any other value goes to h.
      switch (kind) {
         case 0:
            AudioRendererEventListener.EventDispatcher.b(dispatcher, error);
            return;
         default:
            AudioRendererEventListener.EventDispatcher.h(dispatcher, error);
      }
   }
}
