/*
 * Immutable holder that pairs an OkHttp request with a CacheResponse, storing both exactly as
 * passed.
 */
package unnamed;

import okhttp3.Request;

public final class RequestResponsePair {
    public final Request request;
    public final CacheResponse response;

    public RequestResponsePair(Request request, CacheResponse response) {
        this.request = request;
        this.response = response;
    }
}
