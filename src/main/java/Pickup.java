/*
 * Spawns a dropped item in world space that paint drives once per frame. Each paint refreshes the
 * screen position, rebuilds collision bounds from the icon frame, draws a shadow and the icon, and
 * then calls checkPickup, which moves the item down and handles collection. age goes up once per
 * paint, so lifetime is counted in paint calls. The item leaves Game.pickups either when it
 * expires or when the player collects it, and during story phase 6 either event also moves
 * Game.storyPhase forward.
 */
import javax.microedition.lcdui.Graphics;

import inventory.InventoryItem;

// dropped item: falls to the ground, blinks out after its lifetime
// and can be collected by the player
public class Pickup extends Actor {

    private short itemType;
    private short iconBase = 15; // frame index offset for item icons in the renderer's anim 0
    private short lifetime = 100; // ticks before pickup despawns
    private short age = 0;       // current tick count


    /**
     * The item starts 10 px above the given y, and checkPickup then lets it fall 2 px per tick
     * until it hits a solid tile.
     */
    public Pickup(short worldX, short worldY, short type) {
        setX(worldX);
        setY((short)(worldY - 10));
        itemType = type;
        age = 0;
    }

    /**
     * Both rectangles are in screen coordinates and use the bounds set by the last updateBounds
     * call, so this is only meaningful after paint has refreshed them.
     */
    boolean overlaps(Body other) {
        if (rectOverlaps(screenX + boundsLeft, screenY + boundsTop, screenX + boundsRight, screenY + boundsBottom,
                other.screenX + other.boundsLeft, other.screenY + other.boundsTop, other.screenX + other.boundsRight, other.screenY + other.boundsBottom)) {
            return true;
        }
        return false;
    }

    protected void refreshScreenPos() {
        screenX = (short)(posX - Game.map.getScrollX());
        screenY = (short)(posY - Game.map.getScrollY());
    }

    public void paint(Graphics graphics) {
        refreshScreenPos();
        updateBounds();
        // The switch has only a default branch, so every item type takes the same drawing path.
        switch (itemType) {
            default:
                updateShadow();
                graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                graphics.setColor(0);
                graphics.fillArc(screenX + Camera.offsetX - 8 + Camera.offsetX, shadowY + Camera.offsetY + 1, 16, 8, 0, 360);
                int iconOffsetY = 6;
                // With lifetime 100, the icon is drawn every frame up to age 90 and only on even
                // ages from 91 to 100. At age 101 the item is removed.
                if (age > lifetime) {
                    // If the item expires during story phase 6, the camera is unlocked and the
                    // story skips to phase 8.
                    if (Game.inStory && Game.storyPhase == 6) {
                        Camera.cameraLocked = false;
                        Game.storyPhase = 8;
                    }
                    Game.pickups.removeElement(this);
                } else if (age > lifetime - 10) {
                    // blink during the last ticks
                    if (age % 2 == 0) Game.renderer.drawFrame(screenX + Camera.offsetX, screenY + Camera.offsetY + iconOffsetY, iconBase + itemType, 0, 0, graphics);
                } else {
                    Game.renderer.drawFrame(screenX + Camera.offsetX, screenY + Camera.offsetY + iconOffsetY, iconBase + itemType, 0, 0, graphics);
                }

                this.checkPickup();
                ++age;
                return;
        }
    }

    public void updateBounds() {
        // derive collision bounds from the item icon frame (frame iconBase + itemType, anim 0)
        int[] bounds = new int[4];
        int frame = Game.renderer.getFrameIndex(iconBase + itemType, 0);
        Game.renderer.getFrameBounds(bounds, frame, 1, flip);
        boundsLeft   = bounds[0];
        boundsTop    = bounds[1];
        boundsRight  = bounds[2];
        boundsBottom = bounds[3];
        boundsWidth  = boundsRight  - boundsLeft;
        boundsHeight = boundsBottom - boundsTop;
    }

    public void checkPickup() {
        // fall until the pickup lands
        posY += 2;
        // Tile values 1, 2 and 3 all stop the fall, so the 2 px step is undone.
        if (getTile() == 1 || getTile() == 2 || getTile() == 3) {
            posY -= 2;
        }

        if (overlaps(Game.player)) {
            // When the item is touched during story phase 6 and the player is in action 0 to 3,
            // the player's x is clamped to 180..212, the action is reset, and the phase goes up by
            // one.
            if (Game.inStory && Game.storyPhase == 6
                    && (Game.player.actionId == 0 || Game.player.actionId == 1
                    || Game.player.actionId == 3 || Game.player.actionId == 2)) {
                if      (Game.player.posX < 180) Game.player.posX = 180;
                else if (Game.player.posX > 212) Game.player.posX = 212;
                Game.player.setAction((byte) 0);
                Game.showMessage((byte) 1, (byte) 11, null);
                ++Game.storyPhase;
            }

            // Collection only happens in actions 62 and 63. It needs a slot the item can stack
            // into or a free slot; otherwise a message is shown unless Game.inventoryFull is set.
            if (Game.player.actionId == 62 || Game.player.actionId == 63) {
                if (hasItemOfType() || Game.inventory.slots.size() < Game.inventory.capacity) {
                    Game.showMessage((byte) 0, (byte) 20,
                            new StringBuffer().append("获得:").append(Game.inventory.itemNames[itemType]).toString());
                    Game.inventory.addItem(itemType, 1);
                    Game.pickups.removeElement(this);
                } else if (!Game.inventoryFull) {
                    Game.showMessage((byte) 0, (byte) 1, null);
                }
            }
        }
    }

    // true if the inventory already has a slot this item can go into
    private boolean hasItemOfType() {
        for (int i = 0; i < Game.inventory.slots.size(); ++i) {
            byte type = ((InventoryItem) Game.inventory.slots.elementAt(i)).type;
            byte count = ((InventoryItem) Game.inventory.slots.elementAt(i)).count;
            // Types below 6 match any slot of the same type. Type 10 stacks while the count is
            // under 5, and type 11 while it is under 10. Every other type never matches here, so
            // it needs a free slot.
            if (itemType < 6) {
                if (itemType == type) {
                    return true;
                }
            } else if (itemType == 10) {
                if (type == 10 && count < 5) {
                    return true;
                }
            } else if (itemType == 11 && count < 10 && type == 11) {
                return true;
            }
        }

        return false;
    }

    protected void onSpawn()    { }
    protected boolean isExpired() { return false; }
}
