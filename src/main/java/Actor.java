import java.util.Enumeration;

import engine.gfx.sprite.Sprite;

// An animated body that acts: its action picks the animation (action / 2) and the facing (odd is left).
public class Actor extends Body {
    public byte state;
    public Sprite sprite;
    public byte frameIndex;
    public byte direction;
    public byte frameCount;
    public boolean spriteLoaded;
    public byte flip;
    public boolean facingRight = true;
    public byte actionId;
    public short stepSize;
    public int scrollX;
    public int shadowY;
    public boolean hasHitFx;
    public boolean hasBurstFx;
    public byte animBase;
    public int boxLeft;
    public int boxTop;
    public int boxRight;
    public int boxBottom;
    public int boxWidth;
    public int boxHeight;
    public short attack;
    public short defense;
    public int experience;
    public int money;
    public boolean wasHit;

    public void setX(short x) {
        posX = x;
    }

    public void setY(short y) {
        posY = y;
    }

    public void setAction(byte action) {
        actionId = action;
        // Low bit is the facing, the rest the animation: action 5 gives animation 2, mirrored.
        frameIndex = (byte) (action >> 1);
        flip = (byte) (action & 1);
        // The frame counter restarts, so the new animation plays from its start.
        direction = 0;
        // Read from the new animation so that updateAnimation wraps at its length.
        frameCount = (byte) sprite.animations[frameIndex].length;
        spriteLoaded = false;
    }

    // sets the action of that base (even) number for the way the actor faces, unless it is on already
    protected void face(int base) {
        // Base 2 while facing left gives action 3.
        byte action = (byte) (base + (facingRight ? 0 : 1));
        // An action already running is left alone, so a looping animation is not restarted every
        // tick.
        if (action != actionId) setAction(action);
    }

    // moves along x unless a wall or a blocking actor is in the way
    protected void moveX(int dx) {
        posX += dx;
        // The step is undone on a wall tile or within 10 pixels of a blocking actor. tileAt gives
        // 1 beside the map, so this also keeps the actor inside the map's width.
        if (getTile() == 1 || isBlocked((byte) 10)) posX -= dx;
    }

    public int getTile() {
        return Game.map.tileAt(posX, posY);
    }

    public boolean isOnLadder() {
        return getTile() == 4;
    }

    // true when the player or another blocking actor is within range of this one's body box
    public boolean isBlocked(byte range) {
        if (blocks(Game.player, range)) return true;
        Enumeration e = Game.monsters.elements();
        while (e.hasMoreElements()) {
            if (blocks((Actor) e.nextElement(), range)) return true;
        }
        return false;
    }

    private boolean blocks(Actor other, int range) {
        // Only this box is widened, by range on both sides along x. The other actor's box is used
        // as it is.
        return other != this && other != null && other.isBlocking()
                && rectOverlaps(posX + hitLeft - range, posY + hitTop, posX + hitRight + range, posY + hitBottom,
                        other.posX + other.hitLeft, other.posY + other.hitTop, other.posX + other.hitRight, other.posY + other.hitBottom);
    }

    protected boolean isBlocking() {
        return true;
    }

    // next frame of the animation, then the body box of that frame
    public void updateAnimation() {
        // Wraps to 0 at frameCount, so a one-frame animation stays on frame 0.
        if (++direction >= frameCount) direction = 0;
        int[] box = new int[4];
        // Box type 1 is the body box, mirrored by the current flip.
        sprite.getBounds(box, sprite.getFrameIndex(frameIndex, direction), 1, flip);
        hitLeft = boundsLeft = box[0];
        hitTop = boundsTop = box[1];
        hitRight = boundsRight = box[2];
        hitBottom = boundsBottom = box[3];
        boundsWidth = boundsRight - boundsLeft;
        boundsHeight = boundsBottom - boundsTop;
    }

    // screen y of the ground below, less half the shadow's height
    public void updateShadow() {
        shadowY = Game.map.groundBelow(posX, posY) - Game.map.getScrollY() - 5;
    }

    protected boolean rectOverlaps(int x1, int y1, int x2, int y2, int x1p, int y1p, int x2p, int y2p) {
        // The comparisons are strict, so boxes that only share an edge do not overlap.
        return x1p < x2 && y1p < y2 && x2p > x1 && y2p > y1;
    }

    public short computeDamage(short attack, short defense, int bonus) {
        // Not clamped: a defense above attack plus bonus gives zero or less.
        return (short) (attack - defense + bonus);
    }

    // an effect in world coordinates
    public void spawnEffect(int x, int y, int flip, byte kind) {
        Game.effects.addElement(new HudEffect(x, y, (byte) flip, kind));
    }

    /**
     * Empty here; Npc gives it a body.
     */
    protected void onHit() {
    }

    protected void die() {
    }

    public int getExperience() {
        return experience;
    }
}
