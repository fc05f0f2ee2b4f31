package appsflyer;

public interface SessionApi {
    void start();

    void stop();

    String getDeviceKey();

    /**
     * fetchSession and uploadSession return Object, so callers must cast the result.
     */
    Object fetchSession(String sessionId, String key, N4.c_2 continuation);

    void clearSession(String sessionId);

    Object uploadSession(String sessionId, String key, String value, String payload, N4.c_2 continuation);

    String getId();

    String getSessionKey();
}
