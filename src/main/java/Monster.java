import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.Sprite;
import engine.gfx.sprite.SpriteSheet;

/**
 * Base for all monsters; subclasses supply think, updateLogic and isFinished, and the state byte
 * selects drop tables, sprite slot, shadow style and effects.
 */
public abstract class Monster extends Actor {

    protected short    speed;
    protected short    cooldownMs;
    protected long     lastTriggerTime;
    protected boolean  ready  = true;
    protected boolean  timerArmed = true;    // one-shot arm flag
    protected short    timerDuration;
    protected long     timerStart;
    protected boolean  stunned;
    protected boolean  stunPhase = false;
    protected short    stunDuration = 400;
    protected long     stunStart;

    static Random RANDOM = new Random();
    static boolean loaded;

    byte rank = 1;

    // possible drop item ids, indexed by monster state
    static short[][] dropItems = {
        {}, {}, {},
        {0,3}, {1,4},
        {}, {}, {}, {}, {},
        {0}, {0}, {0}, {0}, {0},
        {10,11,12}, {10,11,12}, {20,13}, {0}, {0}
    };
    // drop chance of each entry in dropItems, compared against a roll of 0..49
    static short[][] dropChances = {
        {}, {}, {},
        {50,50}, {50,50},
        {}, {}, {}, {}, {},
        {0}, {0}, {0}, {0}, {0},
        {50,50,10}, {50,50,10}, {50,10}, {0}, {0},
        {2,2,1},
        {10,10,10,10,20,20},
        {},
        {5,2,2}, {2,2}, {5,2,1}, {2,2,2}, {2,2,2}, {2,2,2},
        {5,5,5,5,10,10}, {5,5,5}
    };

    protected byte  moveStep  = 4;
    public    int   hitPoints = 100;
    public    boolean dead   = false;

    // rolls a random item drop for this monster and spawns a Pickup when it succeeds
    protected void rollDrop() {
        // These early returns skip onLootRolled, so the hook only runs once a roll has actually
        // been made.
        switch (state) {
            // these states never drop anything
            case 10: case 11: case 12: case 13: case 14: return;
        }

        // nor do states without a drop list
        if (state >= dropItems.length || dropItems[state].length == 0) return;

        // Java's remainder keeps the dividend's sign, so abs is needed to get 0..49 (for example
        // -123 % 50 = -23, giving 23).
        int dropRoll = Math.abs(RANDOM.nextInt() % 50);
        int count    = dropItems[state].length;
        // Only one randomly chosen candidate is tested. For state 15 with idx 2 (item 12, chance
        // 10), rolls 0..10 succeed, which is 11 of 50.
        int idx      = Math.abs(RANDOM.nextInt() % count);

        // special flags force a low roll
        if (Game.hasFlag(22)) {
            // A forced roll of 5 passes any entry whose chance is 5 or more, including the 10 of
            // item 12.
            dropRoll = 5;
        } else if (Game.flags[23] == 2) {
            dropRoll = 5;
        } else if (Game.flags[24] == 2) {
            dropRoll = 5;
        }

        // The test is <=, so a chance of 50 always passes, since the roll never exceeds 49, and a
        // chance of 0 still passes on a roll of 0.
        if (dropRoll <= dropChances[state][idx]) {
            short dropItem = dropItems[state][idx];

            // override drop if special flag is set
            if      (Game.hasFlag(22))  dropItem = 20;
            else if (Game.flags[23] == 2) dropItem = 21;
            else if (Game.flags[24] == 2) dropItem = 22;

            // A gated item that fails its flag returns here, which drops the pickup and also skips
            // onLootRolled.
            switch (dropItem) {
                case 10:
                    if (!Game.hasFlag(6)) return;
                    break;
                case 11:
                    // Item 11 needs either flag 7 or flag 8.
                    if (!Game.hasFlag(7) && !Game.hasFlag(8)) return;
                    break;
                case 20:
                    if (!Game.hasFlag(22)) return;
                    Game.questTriggered = true;
                    break;
                case 21:
                    if (!Game.hasFlag(23)) return;
                    Game.questTriggered = true;
                    break;
                case 22:
                    if (!Game.hasFlag(24)) return;
                    Game.questTriggered = true;
                    break;
            }

            // spawn the pickup at the monster position
            Pickup pickup = new Pickup(posX, posY, dropItem);
            Game.pickups.addElement(pickup);
        }

        // Reached after both a successful and a failed roll.
        onLootRolled();
    }

    // hook called after the roll (no-op until a subclass overrides it)
    protected void onLootRolled() {}

    // update screen coords from world coords
    protected void updateScreenPos() {
        screenX = (short)(posX - Game.map.getScrollX());
        screenY = (short)(posY - Game.map.getScrollY());
    }

    // load sprite by NPC id
    protected void loadNpcSprite(byte animType, byte id, SpriteSheet sheet) {
        // normalize id to shared sprite slots
        if (id >= 2 && id <= 5) id = 2;
        else if (id >= 30)     id = 30;

        // reuse existing sprite instance if another monster already loaded it
        Enumeration en = Game.monsters.elements();
        while (en.hasMoreElements()) {
            Monster m = (Monster) en.nextElement();
            // Monster states are grouped the same way as the id, so states 2..5 share one sprite
            // and all states of 30 and above share another.
            if (id == m.getState()
                    || (id == 2  && m.getState() >= 2 && m.getState() <= 5)
                    || (id == 30 && m.getState() >= 30)) {
                // The sprite is copied from the first matching monster, so the sheet is not
                // reopened for it.
                sprite = new Sprite(m.sprite);
                sprite.copyFrom(m.sprite);
                return;
            }
        }

        // load the sprite from the /npc<id> resource
        sheet.open(new StringBuffer().append("/npc").append(id).toString());
        sprite = new Sprite(sheet, 0);
        sprite.setImage(sheet.getImage(6));
        sheet.close();
    }

    protected void setState(byte s) { state = s; }
    protected byte getState()       { return state; }

    protected short getSpeed() { return speed; }

    // small nudge right
    public void stepForward() {
        posX += moveStep;
        // The move is undone when the new spot is blocked, so a blocked nudge leaves posX
        // unchanged.
        if (isBlocked((byte) 10) || getTile() == 1 || isOnLadder())
            posX -= moveStep;
    }

    // small nudge left
    protected void stepBack() {
        posX -= moveStep;
        if (isBlocked((byte) 10) || getTile() == 1 || isOnLadder())
            posX += moveStep;
    }

    // walk in facing direction + collision
    protected void moveAndCheck() {
        // State 10 does not walk during actions 2 or 3 when direction is outside 1..4.
        if (state == 10
                && (direction > 4 || direction < 1)
                && (actionId == 2 || actionId == 3))
            return;

        if (facingRight) {
            posX += stepSize;
            if (getTile() == 1 || isBlocked((byte) 10))
                posX -= stepSize;
            // Only for state 11 on map type 4, a ladder tile counts as an obstacle.
            if (isOnLadder() && state == 11 && Game.map.mapType == 4)
                posX -= stepSize;
            scrollX = Game.map.getScrollX();
            screenX = (short)(posX - scrollX);
        } else {
            posX -= stepSize;
            if (getTile() == 1 || isBlocked((byte) 10))
                posX += stepSize;
            if (isOnLadder() && state == 11 && Game.map.mapType == 4)
                posX += stepSize;
            scrollX = Game.map.getScrollX();
            screenX = (short)(posX - scrollX);
        }
    }

    // move by an arbitrary amount against the facing direction
    protected void moveBy(int dx) {
        if (facingRight) {
            posX -= dx;
            if (getTile() == 1 || isBlocked((byte) 10))
                posX += dx;
            if (isOnLadder() && state == 11 && Game.map.mapType == 4)
                posX += dx;
            scrollX = Game.map.getScrollX();
            screenX = (short)(posX - scrollX);
        } else {
            posX += dx;
            if (getTile() == 1 || isBlocked((byte) 10))
                posX -= dx;
            if (isOnLadder() && state == 11 && Game.map.mapType == 4)
                posX -= dx;
            scrollX = Game.map.getScrollX();
            screenX = (short)(posX - scrollX);
        }
    }

    // returns false for the listed action states, true otherwise
    protected boolean isCollidable() {
        if (actionId == 20 || actionId == 21
                || actionId == 10 || actionId == 11
                || actionId == 66 || actionId == 67
                || actionId == 43 || actionId == 64 || actionId == 65
                || actionId == 44 || actionId == 45
                || actionId == 38 || actionId == 39
                || actionId == 4  || actionId == 5
                || actionId == 40 || actionId == 41 || actionId == 42)
            return false;
        return true;
    }

    // attack cooldown check, returns true if ready to attack
    protected boolean canAttack(Monster target) {
        // This only ever sets ready; nothing here clears it or stamps lastTriggerTime.
        if (System.currentTimeMillis() - lastTriggerTime > cooldownMs)
            ready = true;
        return ready;
    }

    protected void setStunned(boolean val) { stunned = val; }

    protected boolean isStunned() { return stunned; }

    // tick stun timer, returns true while stunned;
    // clears the stun once stunDuration has elapsed since the timer started
    protected boolean updateStun() {
        if (!stunned) return false;
        // The first call after stunning starts the clock, so the stun lasts just over stunDuration
        // ms (400 by default) from that call, and the call that clears it still returns true.
        if (!stunPhase) {
            stunPhase = true;
            stunStart = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - stunStart > stunDuration) {
            stunned   = false;
            stunPhase = false;
        }
        return true;
    }

    // one-shot cooldown timer:
    // returns true when armed (and starts the timer), false until timerDuration has passed
    protected boolean tickCooldown() {
        // Returns true once, then false. The call that sees timerDuration elapsed only re-arms and
        // still returns false, so the next true comes one call later.
        if (timerArmed) {
            timerArmed = false;
            timerStart = System.currentTimeMillis();
            return true;
        }
        if (System.currentTimeMillis() - timerStart > timerDuration) {
            timerArmed = true;   // reset for next cycle
        }
        return false;
    }

    // is actor visible on screen (with margin)?
    protected boolean isOnScreen(int margin) {
        // Bounds are inclusive and use the map's width and height.
        if (screenX >= -margin
                && screenX <= Game.map.getWidth()  + margin
                && screenY >= -margin
                && screenY <= Game.map.getHeight() + margin)
            return true;
        return false;
    }

    // render monster sprite
    protected void render(Graphics g) {
        updateScreenPos();
        updateAnimation();
        if (!spriteLoaded) {
            // frameCount is cached from the first frameIndex seen and is not refreshed when
            // frameIndex changes later.
            frameCount = (byte) sprite.animations[frameIndex].length;
            spriteLoaded = true;
        }
        if (isOnScreen(30)) {
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

            // drop shadow
            if (state >= 10 && state != 14 && state != 31) {
                int shadowOffsetY = -3;
                if      (state == 16) shadowOffsetY = 1;
                else if (state == 18) shadowOffsetY = 1;
                else if (state == 19) shadowOffsetY = -5;
                else if (state == 37) shadowOffsetY = 0;
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0);
                g.fillArc(screenX + Camera.offsetX - 15 + Camera.offsetX,
                          screenY + Camera.offsetY + shadowOffsetY, 30, 10, 0, 360);

            } else if (state == 14 || state == 31 || state == 0
                    || state == 2 || state == 3 || state == 4 || state == 7) {
                // These states take their shadow height from updateShadow instead of screenY.
                updateShadow();
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0);
                g.fillArc(screenX + Camera.offsetX - 15 + Camera.offsetX,
                          shadowY + Camera.offsetY, 30, 10, 0, 360);
            }

            // draw the animated body
            sprite.draw(screenX + Camera.offsetX, screenY + Camera.offsetY,
                    frameIndex, direction, flip, g);
        }
        // Runs even when the monster is off screen.
        renderHitEffects();
    }

    protected abstract boolean isFinished();

    protected abstract void updateLogic();

    // draws the hit/burst effects for states 31-36;
    // the monster of the current stage is shifted up by Game.stageOffset
    protected void renderHitEffects() {
        if (state < 31 || state > 36) return;
        // The monster whose state equals stage + 31 is lifted by stageOffset; for example, in
        // stage 2 that is state 33.
        if (state == Game.stage + 31) {
            if (hasHitFx)
                Game.spawnHitFx(screenX + Camera.offsetX, screenY + Camera.offsetY - boundsHeight + 6 - Game.stageOffset);
            if (hasBurstFx)
                Game.spawnBurstFx(screenX + Camera.offsetX, screenY + Camera.offsetY - boundsHeight + 6 - Game.stageOffset);
        } else {
            if (hasHitFx)
                Game.spawnHitFx(screenX + Camera.offsetX, screenY + Camera.offsetY - boundsHeight + 6);
            if (hasBurstFx)
                Game.spawnBurstFx(screenX + Camera.offsetX, screenY + Camera.offsetY - boundsHeight + 6);
        }
    }

    protected abstract void think();

}
