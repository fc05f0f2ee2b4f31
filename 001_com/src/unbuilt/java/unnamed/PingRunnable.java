/*
 * Named task that sends one HTTP/2 ping on the given connection when it runs. Its name is built
 * from the format string and formatArgs.
 */
package unnamed;

import org.cocos2dx.okhttp3.internal.NamedRunnable;
import org.cocos2dx.okhttp3.internal.http2.Http2Connection;

public final class PingRunnable extends NamedRunnable {
    public final Http2Connection connection;

    public PingRunnable(Http2Connection connection, Object... formatArgs) {
        super("OkHttp %s ping", formatArgs);
        this.connection = connection;
    }

    public final void execute() {
        // false marks this as an outgoing ping rather than a reply to the peer's ping.
        this.connection.writePing(false, 2, 0);
    }
}
