/*
 * Keeps remote invalidation callbacks for a Room multi-instance service. When a client process
 * dies, it removes that client from the service, using the Integer cookie registered with the
 * callback as the key.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import androidx.room.MultiInstanceInvalidationService;

public final class InvalidationCallbackList extends RemoteCallbackList {
    public final MultiInstanceInvalidationService service;

    public InvalidationCallbackList(MultiInstanceInvalidationService service) {
        this.service = service;
    }

    @Override
    public final void onCallbackDied(IInterface callback, Object cookie) {
        Integer clientId = (Integer) cookie;
        this.service.b.remove(clientId);
    }
}
