/*
 * A Runnable that, when run, passes its event to one of two static methods of the event's class;
 * kind 0 selects one and every other kind selects the other.
 */
package unnamed;

public final class EventRunnable implements Runnable {
    public final byte kind;
    public final com.ironsource.ev target;

    public EventRunnable(com.ironsource.ev event, byte b) {
        this.kind = b;
        this.target = event;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        com.ironsource.ev event = this.target;
        switch (b) {
            case 0:
                com.ironsource.ev.d(event);
                return;
            default:
                com.ironsource.ev.c(event);
                return;
        }
    }
}
