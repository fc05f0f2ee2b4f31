/*
 * Final subclass of DataHolder that adds only a public no-argument constructor.
 */
package unnamed;

public final class BaseDataHolder extends DataHolder {
    public BaseDataHolder() {
    }
}
