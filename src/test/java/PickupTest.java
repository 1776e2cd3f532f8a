/*
 * Covers pickups from the moment they land to their place in the inventory: collecting with DOWN,
 * stacking limits, the full-inventory message, monster drop tables gated by Game.flags, and the
 * tutorial item in the opening story. play() also replaces the static inventory, flags and quest
 * state, because earlier tests may have changed them.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

import inventory.Inventory;
import inventory.InventoryItem;

public class PickupTest {

    private Game play() {
        Game game = Phone.playing();
        Game.inventory = new Inventory();
        Game.flags = new byte[32];
        Game.questTriggered = false;
        return game;
    }

    private Pickup dropAtPlayer(int type) {
        // The pickup lies exactly on the player, so holding DOWN for a single frame collects it.
        Pickup pickup = new Pickup(Game.player.posX, Game.player.posY, (short) type);
        Game.pickups.addElement(pickup);
        return pickup;
    }

    @Test
    public void heldPickUpKeyPutsItemIntoInventory() {
        Game game = play();
        Pickup pickup = dropAtPlayer(3);
        Game.keys = Phone.DOWN;
        Phone.frame(game);
        assertFalse(Game.pickups.contains(pickup));
        assertEquals(1, Game.inventory.slots.size());
        InventoryItem item = (InventoryItem) Game.inventory.slots.elementAt(0);
        assertEquals(3, item.type);
        assertEquals(1, item.count);
        // The message is a fixed prefix followed by the item's name.
        assertEquals("获得:" + Game.inventory.itemNames[3], Game.message);
    }

    @Test
    public void itemsStackToTheirLimitsAndFullInventorySaysSoOnce() {
        Game game = play();
        Inventory inventory = Game.inventory;
        // Six of item 10 fill two slots, one of 5 and one of 1. Three of item 2 share a slot of 3.
        // The two of item 7 take a slot each, which makes 5 slots in all.
        for (int i = 0; i < 6; i++) inventory.addItem((short) 10, 1);
        for (int i = 0; i < 3; i++) inventory.addItem((short) 2, 1);
        inventory.addItem((short) 7, 1);
        inventory.addItem((short) 7, 1);
        assertEquals(5, ((InventoryItem) inventory.slots.elementAt(0)).count);
        assertEquals(1, ((InventoryItem) inventory.slots.elementAt(1)).count);
        assertEquals(3, ((InventoryItem) inventory.slots.elementAt(2)).count);
        assertEquals(5, inventory.slots.size());

        // A capacity equal to the slot count leaves no room for a new item 7, so the pickup stays
        // and the full message is shown.
        inventory.capacity = 5;
        Pickup pickup = dropAtPlayer(7);
        Game.keys = Phone.DOWN;
        Phone.frame(game);
        assertTrue(Game.pickups.contains(pickup));
        assertEquals(Game.MESSAGES[1], Game.message);
        assertTrue(Game.inventoryFull);
        Phone.frame(game);
        // While the message is up it keeps counting down, to 19 here, and is not restarted.
        assertEquals("not shown again while it is up", 19, Game.messageTicks);
        // Freeing one slot lets the very next frame collect the waiting pickup.
        inventory.capacity = 6;
        Phone.frame(game);
        assertFalse(Game.pickups.contains(pickup));
    }

    private int[] dropTypes(Npc npc, int rolls) throws Exception {
        // itemType is private, so it is read by reflection. Counts are kept for 23 item types.
        Field type = Pickup.class.getDeclaredField("itemType");
        type.setAccessible(true);
        int[] count = new int[23];
        // Only pickups from this batch of rolls are counted.
        Game.pickups.removeAllElements();
        for (int i = 0; i < rolls; i++) npc.rollDrop();
        for (int i = 0; i < Game.pickups.size(); i++) count[type.getShort(Game.pickups.elementAt(i))]++;
        return count;
    }

    @Test
    public void dropsFollowTheFlags() throws Exception {
        play();
        // A fixed seed makes the 300 rolls repeat exactly on every run.
        Monster.RANDOM = new Random(1);
        Npc npc = new Npc((byte) 15, (short) 300, Game.player.posY);
        int[] drops = dropTypes(npc, 300);
        assertEquals("item 10 needs flag 6", 0, drops[10]);
        assertEquals("item 11 needs flag 7 or 8", 0, drops[11]);
        assertTrue(drops[12] > 0);
        Game.flags[6] = 1;
        Game.flags[8] = 1;
        drops = dropTypes(npc, 300);
        assertTrue(drops[10] > 0 && drops[11] > 0);
        assertFalse(Game.questTriggered);
        // Once flag 22 is set, every roll of this type 15 npc drops item 20 and sets
        // questTriggered. A type 10 npc never drops it.
        Game.flags[22] = 1;
        drops = dropTypes(npc, 10);
        assertEquals("the quest item every time", 10, drops[20]);
        assertTrue(Game.questTriggered);
        assertEquals(0, dropTypes(new Npc((byte) 10, (short) 400, Game.player.posY), 50)[20]);
        npc.state = 20;
        assertEquals("no drop list past state 19", 0, dropTypes(npc, 10)[20]);
        npc.state = 0;
        assertEquals("an empty drop list drops nothing", 0, dropTypes(npc, 10)[20]);
    }

    @Test
    public void tutorialItemShowsTheHintOrExpires() {
        Game game = Phone.start(0);
        Phone.play(game);
        // The story reaches phase 6 with the camera locked before Game.started turns true.
        assertTrue(Game.inStory && Camera.cameraLocked);
        assertEquals(6, Game.storyPhase);
        // A walking player at x 205 triggers phase 7 in a single paint. It stops the player and
        // shows the hint; a key press and one frame then end the story.
        Game.player.posX = 205;
        Game.player.setAction((byte) 2);
        game.paint(Phone.screen);
        assertEquals(7, Game.storyPhase);
        assertEquals("stopped", 0, Game.player.actionId);
        assertEquals(Game.MESSAGES[11], Game.message);
        game.keyPressed(0);
        Phone.frame(game);
        assertFalse(Game.inStory || Camera.cameraLocked);

        game = Phone.start(0);
        // Left alone for 102 frames, the story moves on to phase 8 by itself. The camera unlocks
        // and no pickup remains.
        for (int i = 0; i <= 101; i++) Phone.frame(game);
        assertEquals(8, Game.storyPhase);
        assertFalse(Camera.cameraLocked);
        assertTrue(Game.pickups.isEmpty());
    }
}
