/*
 * Receives a ListItem on each addition and on each removal.
 */
package unnamed;

public interface ItemCallback {
    void onItemAdded(ListItem p0);

    void onItemRemoved(ListItem p0);
}
