/*
 * Turns the held keys into one action per tick, moves and fires, then recomputes the body box of
 * the new frame. A five-tick hurt spell overrides the keys, and during it the player neither fires
 * nor takes damage. updateStats turns experience into levels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.Sprite;
import engine.gfx.sprite.SpriteSheet;

// The player: walks (actions 2/3), shoots, picks up (62/63 while the key is held), is hurt (4/5).
public class Player extends Actor {
    public Sprite attackSprite;
    public int hitPoints = 100;
    public int maxHitPoints = 100;
    public int level = 1;
    private int hurtTicks;
    private int fireDelay;

    public Player(short x, short y, SpriteSheet sheet) {
        // Sprite chunks 0 to 5 with image chunk 6, then attack sprite chunks 7 to 12 with image
        // chunk 13.
        sheet.open("/player");
        sprite = new Sprite(sheet, 0);
        sprite.setImage(sheet.getImage(6));
        attackSprite = new Sprite(sheet, 7);
        attackSprite.setImage(sheet.getImage(13));
        sheet.close();
        setX(x);
        setY(y);
        stepSize = 4;
        attack = 10;
        defense = 2;
        setAction((byte) 0);
        updateAnimation();
    }

    // keys: a bit for each game action held (1 << Canvas.LEFT, ...)
    public void update(int keys) {
        if (fireDelay > 0) fireDelay--;
        // Priority is hurt, then down, left and right, otherwise standing; only one of these runs
        // each tick.
        if (hurtTicks > 0) {
            if (--hurtTicks == 0) face(0);
        } else if ((keys & (1 << Canvas.DOWN)) != 0) {
            face(62);
        } else if ((keys & (1 << Canvas.LEFT)) != 0) {
            facingRight = false;
            face(2);
            moveX(-stepSize);
        } else if ((keys & (1 << Canvas.RIGHT)) != 0) {
            facingRight = true;
            face(2);
            moveX(stepSize);
        } else {
            face(0);
        }
        if ((keys & (1 << Canvas.FIRE)) != 0 && hurtTicks == 0 && fireDelay == 0) {
            // Because the delay is counted down at the top of update, a held fire key shoots every
            // 4th tick.
            fireDelay = 4;
            Game.spriteManager.spawn(posX, posY, 8, 1, facingRight ? 9 : 27, 14, -14, attack, flip, 0);
        }
        updateAnimation();
    }

    public boolean takeDamage(short damage) {
        // When already hurt (action 4 or 5), the damage is dropped and false is returned.
        if (actionId == 4 || actionId == 5) return false;
        hitPoints -= damage;
        return true;
    }

    public void knockBack(boolean toRight) {
        moveX(toRight ? 12 : -12);
    }

    public void startHurt() {
        hurtTicks = 5;
        face(4);
    }

    // a level for every 20 experience points times the level reached
    public void updateStats() {
        // At level 1 with 65 experience: 65 reaches 20, so level 2; it reaches 40, so level 3; it
        // reaches 60, so level 4; it falls short of 80, so it stops at 4, with each step healing
        // fully.
        while (experience >= level * 20) {
            level++;
            attack += 2;
            defense += 1;
            maxHitPoints += 10;
            hitPoints = maxHitPoints;
            spawnEffect(posX, posY - 40, 0, HudEffect.STATE_LEVEL_UP);
        }
    }

    public void render(Graphics g) {
        screenX = (short) (posX - Game.map.getScrollX());
        screenY = (short) (posY - Game.map.getScrollY());
        updateShadow();
        g.setColor(0);
        // A 20 by 10 ellipse centred under the player's x, with the ellipse and the sprite both
        // shifted by the camera shake.
        g.fillArc(screenX + Camera.offsetX - 10, shadowY + Camera.offsetY, 20, 10, 0, 360);
        sprite.draw(screenX + Camera.offsetX, screenY + Camera.offsetY, frameIndex, direction, flip, g);
    }
}
