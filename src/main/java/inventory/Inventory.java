package inventory;

import java.util.Vector;

public class Inventory {
    public Vector slots = new Vector();
    public int capacity = 8;
    public String[] itemNames = {
        "红药水", "蓝药水", "大红药水", "大蓝药水", "解毒草", "回城卷",
        "铁剑", "皮甲", "木盾", "布帽", "火焰石", "冰晶石", "铜戒指", "银项链",
        "金手镯", "护身符", "力量书", "敏捷书", "智慧书", "体力书",
        "狼牙", "熊胆", "蛇皮"
    };

    // types below 6 stack on their own slot, 10 up to 5 and 11 up to 10 a slot, others one a slot
    public void addItem(short type, int count) {
        for (int i = 0; i < slots.size(); i++) {
            InventoryItem item = (InventoryItem) slots.elementAt(i);
            // The first matching slot takes the whole count. A full type-10 or type-11 slot sends
            // the items on to a new slot.
            if (item.type == type && (type < 6 || (type == 10 && item.count < 5) || (type == 11 && item.count < 10))) {
                item.count += count;
                return;
            }
        }
        // With no room left, nothing is added.
        if (slots.size() < capacity) {
            slots.addElement(new InventoryItem((byte) type, (byte) count));
        }
    }
}
