/*
 * Shared logger singleton, created once in the static initializer with byte 4 passed to the
 * superclass.
 */
package unnamed;

public final class DefaultEventLogger extends NsdkLogger {
    public static final DefaultEventLogger instance;

    public DefaultEventLogger(byte b) { super(b); }

    static {
        DefaultEventLogger inst = new DefaultEventLogger((byte) 4);
        instance = inst;
    }
}
