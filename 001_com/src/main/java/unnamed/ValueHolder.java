/*
 * Holds a single mutable value and can also be closed with try-with-resources.
 */
package unnamed;

public interface ValueHolder extends AutoCloseable {
    Object getValue();

    void setValue(Object value);
}
