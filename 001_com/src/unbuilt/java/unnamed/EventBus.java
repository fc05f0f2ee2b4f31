/*
 * Holds the collaborators for event delivery, set once in the constructor: an executor, a
 * subscriber registry, a dispatcher and two EventStore instances. The class-wide logger is named
 * after LogOwner rather than EventBus.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class EventBus {

    public static final Logger logger = Logger.getLogger(LogOwner.class.getName());
    public final Executor executor;
    public final SubscriberRegistry subscriberRegistry;
    public final Dispatcher dispatcher;
    public final EventStore exceptionHandler;
    public final EventStore logger2;

    public EventBus(Executor executor, SubscriberRegistry subscriberRegistry, Dispatcher dispatcher, EventStore exceptionHandler, EventStore event) {
        this.executor = executor;
        this.subscriberRegistry = subscriberRegistry;
        this.dispatcher = dispatcher;
        this.exceptionHandler = exceptionHandler;
        this.logger2 = event;
    }
}
