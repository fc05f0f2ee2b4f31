package unnamed;

/**
 * Abstract subclass of vh0 that adds only a public no-argument constructor.
 */
public abstract class BaseMarker extends vh0 {
    public BaseMarker() {
    }
}
