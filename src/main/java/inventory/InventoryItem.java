/*
 * One inventory slot: an item type and how many it holds.
 */
package inventory;

public class InventoryItem {
    public byte type;
    public byte count;

    public InventoryItem(byte type, byte count) {
        this.type = type;
        this.count = count;
    }
}
