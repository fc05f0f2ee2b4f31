/*
 * Two-method interface reporting whether an implementer is enabled and whether it is ready.
 */
package unnamed;

public interface Seekable {
    boolean isEnabled();
    boolean isReady();
}
