/*
 * Session service contract; fetchSession and uploadSession are Kotlin suspend functions as Java
 * sees them, taking a Continuation and returning Object.
 */
package appsflyer;

public interface SessionApi {
    void start();

    void stop();

    String getDeviceKey();

    Object fetchSession(String sessionId, String key, kotlin.coroutines.Continuation continuation);

    void clearSession(String sessionId);

    Object uploadSession(String sessionId, String key, String value, String payload, kotlin.coroutines.Continuation continuation);

    String getId();

    String getSessionKey();
}
