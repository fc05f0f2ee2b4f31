/*
 * Single-method factory that builds a Session from a SessionConfig and SessionOptions.
 */
package unnamed;

public interface SessionFactory {
    Session create(SessionConfig config, SessionOptions options);
}
