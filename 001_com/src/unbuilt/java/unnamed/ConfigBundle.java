/*
 * Holds an owner, a list of items, a tracker and a label together. The constructor stores each
 * argument as given, with no checks or copies, so a null or later-mutated list shows through.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConfigBundle {
    public static final int ZERO = 0;
    public final ConfigOwner owner;
    public final List items;
    public final ConfigTracker tracker;
    public final String label;

    static {
        List<Object> temp = new ArrayList<>();
        Collections.unmodifiableList(temp);
    }

    public ConfigBundle(ConfigOwner own, List itms, ConfigTracker trk, String lbl) {
        this.owner = own;
        this.items = itms;
        this.tracker = trk;
        this.label = lbl;
    }
}
