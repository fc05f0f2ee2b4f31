/*
 * Produces an iterator over the groups nested directly inside one group of a slot table. The
 * iterator is created only when the table's version matches the stored endIndex, which acts as a
 * check that the table has not changed; otherwise ModificationGuard.concurrentModification is
 * called. When the table keeps source information, it refuses to proceed while a writer is active.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SlotGroupIterable implements Iterable, KMappedMarker {
    public final SlotTable slots;
    public final int startIndex;
    public final int endIndex;

    public SlotGroupIterable(SlotTable slotTable, int i, int i2) {
        this.slots = slotTable;
        this.startIndex = i;
        this.endIndex = i2;
    }

    @Override
    public final Iterator iterator() {
        SlotTable slotTable = this.slots;
        int i = slotTable.version;
        int i2 = this.endIndex;
        SlotAnchor anchor = null;
        if (i == i2) {
            HashMap sourceInformation = slotTable.sourceInformationMap;
            int group = this.startIndex;
            if (sourceInformation != null) {
                if (slotTable.writerActive) {
                    ComposeErrors.composeRuntimeError("use active SlotWriter to crate an anchor for location instead");
                    throw null;
                }
                if (group >= 0) {
                    int groupCount = slotTable.groupsSize;
                    if (group < groupCount) {
                        ArrayList anchors = slotTable.anchors;
                        // Looks up an existing anchor for the group among the table's anchors; a
                        // negative search result means none exists.
                        int index = IntMath.search(anchors, group, groupCount);
                        if (index >= 0) {
                            anchor = (SlotAnchor) anchors.get(index);
                        }
                    }
                }
                if (anchor != null) {
                    GroupSourceInfo groupSourceInfo = (GroupSourceInfo) sourceInformation.get(anchor);
                }
            }
            // Groups occupy five ints each, and slot 3 holds the group's size. For group 2 with
            // size 4, iteration runs from 3 up to 6.
            return new SlotIterator(slotTable, group + 1, slotTable.groups[group * 5 + 3] + group);
        }
        ModificationGuard.concurrentModification();
        return null;
    }
}
