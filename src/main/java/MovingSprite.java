/*
 * Models a projectile that SpriteManager moves, tests and draws each frame. Its position is kept
 * in fixed point and moves along one of the manager's 36 heading vectors scaled by speed. kind
 * picks both the motion in update and the frames and hit box in draw. Kind 1 is the player's shot,
 * drawn from the player's attack sprite, and it damages monsters; kinds 2 to 5 take their frames
 * from the owner monster and hurt the player. When a shot hits or leaves range, dead is set and
 * frame counts through a short end animation, and the manager drops the shot once frame reaches 3.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.Sprite;

public class MovingSprite extends Actor {
    // Position in fixed point with 10 fractional bits.
    public int xFixed;
    public int yFixed;
    /**
     * Index 0 to 35 into SpriteManager.directions that update moves along, except that a live kind
     * 3 shot switches to aimHeading from frame 3 on.
     */
    public int angleIndex;
    /**
     * Fixed at construction by computeHeading from the spawn x and the player's x at that moment.
     */
    public int aimHeading;
    /**
     * Multiplies a 1024-scaled direction, and the position has 10 fractional bits, so speed is in
     * pixels per update: speed 3 along heading 9 adds 3 pixels to x.
     */
    public int speed;
    public int kind;
    public int damage;
    /**
     * Counts drawn frames: draw advances it, and after death it times the end animation that
     * updateSprites waits on.
     */
    byte frame;
    boolean dead;
    // the monster that fired it: its sheet holds the shot's frames
    Monster owner;

    /**
     * offsetX is mirrored by flip: x = 100 with offsetX = 12 starts the shot at pixel 88 for flip
     * 1 and at 112 for flip 0. Kind 1 takes its box from the player's attack sprite here; other
     * kinds refresh theirs in draw.
     */
    public MovingSprite(int x, int y, int speed, int kind, int angleIndex, int offsetX, int offsetY, int damage, int flip, int animBase) {
        int dir = flip == 0 ? 1 : -1;
        int left = x + dir * offsetX;
        int top = y + offsetY;

        this.xFixed = left << 10;
        this.yFixed = top << 10;
        this.speed = speed;
        this.kind = kind;
        this.angleIndex = angleIndex;
        this.damage = damage;
        this.flip = (byte) flip;
        this.animBase = (byte) animBase;
        this.aimHeading = computeHeading(x);

        switch (kind) {
            case 1:
                loadAttackBox(Game.player.attackSprite, true, animBase, 0);
                break;
        }
    }

    /**
     * Looks up the sprite's frame number for anim and frameIndex and asks for its bounds with the
     * shot's flip. It stores them as box corners relative to the shot's pixel position, plus width
     * and height. With loadBounds false it only does the lookup.
     */
    private void loadAttackBox(Sprite sprite, boolean loadBounds, int anim, int frameIndex) {
        int[] coords = new int[4];
        int base = sprite.getFrameIndex(anim, frameIndex);
        if (loadBounds) {
            sprite.getBounds(coords, base, 2, this.flip);
            this.boxLeft = coords[0];
            this.boxTop = coords[1];
            this.boxRight = coords[2];
            this.boxBottom = coords[3];
            this.boxWidth = this.boxRight - this.boxLeft;
            this.boxHeight = this.boxBottom - this.boxTop;
        }
    }

    /**
     * Returns true when the shot struck its target this update; updateSprites then marks it dead.
     */
    public boolean update(SpriteManager manager) {
        switch (kind) {
            case 1:
                return moveAndAttackUnits(manager);
            case 3:
                // A live kind 3 shot stands still while its first three frames are drawn, then
                // flies along aimHeading. Because frame is advanced in draw, this relies on draw
                // running between updates.
                int angle = angleIndex;
                int spd = speed;
                if (!dead) {
                    if (frame >= 3) {
                        angle = aimHeading;
                    } else {
                        spd = 0;
                    }
                }
                return moveAndCheckPlayerAt(manager, angle, spd);
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                return moveAndCheckPlayer(manager);
            default:
                return moveAndCheckPlayer(manager);
        }
    }

    public void draw(Graphics g, SpriteManager manager) {
        // The fixed-point position is shifted back to pixels, then the scroll is subtracted.
        int screenX = (xFixed >> 10) - Game.map.getScrollX();
        int screenY = (yFixed >> 10) - Game.map.getScrollY();

        if (kind == 1) {
            // While alive, the shot shows frame 0 of animBase. Once dead, it plays frames 0 to 2
            // of animBase + 1, and the increment to 3 lets the manager remove it.
            if (!dead) {
                Game.player.attackSprite.draw(screenX, screenY, animBase, 0, flip, g);
            } else if (frame < 3) {
                Game.player.attackSprite.draw(screenX, screenY, animBase + 1, frame++, flip, g);
            }
        } else {
            // Without an owner, non-player kinds draw nothing and their box stays as last set.
            Monster mon = owner;
            if (mon != null) {
                // Kinds 6 and 7 have no branch here, so they are moved and tested but not drawn.
                switch (kind) {
                    case 2:
                        // The box is refreshed from frame 0 on each draw. While alive, the
                        // pre-increment makes the frames cycle 1, 2, 0.
                        loadAttackBox(mon.sprite, true, animBase, 0);
                        if (!dead) {
                            mon.sprite.draw(screenX, screenY, animBase, ++frame % 3, flip, g);
                        } else if (frame < 3) {
                            mon.sprite.draw(screenX, screenY, animBase + 1, frame++, flip, g);
                        }
                        break;
                    case 3:
                        // The box follows animBase + 1 at the current frame. While alive, frames 0
                        // to 2 of animBase play once, then animBase + 1 alternates frames 0 and 1.
                        // Once dead, animBase + 2 plays frames 0 to 2.
                        loadAttackBox(mon.sprite, true, animBase + 1, frame);
                        if (!dead) {
                            if (frame < 3) {
                                mon.sprite.draw(screenX, screenY, animBase, frame, flip, g);
                            } else {
                                mon.sprite.draw(screenX, screenY, animBase + 1, frame % 2, flip, g);
                            }
                        } else {
                            if (frame < 3) {
                                mon.sprite.draw(screenX, screenY, animBase + 2, frame, flip, g);
                            }
                        }
                        frame++;
                        break;
                    case 4:
                        // Plays animBase for six draws, then marks itself dead. updateSprites
                        // never marks kind 4 dead, so this is its only end, and with frame already
                        // at 6 the shot is removed on the next update.
                        loadAttackBox(mon.sprite, true, animBase, frame);
                        if (!dead) {
                            mon.sprite.draw(screenX, screenY, animBase, frame % 6, flip, g);
                        }
                        frame++;
                        if (frame >= 6) {
                            dead = true;
                        }
                        break;
                    case 5:
                        // frame is incremented first, so after updateSprites resets it to 0 on
                        // death, the next draw sees 1 and spawns one hit effect at the shot's
                        // world position. Frames 2 and 3 follow before removal.
                        frame++;
                        loadAttackBox(mon.sprite, true, animBase, frame % 3);
                        if (!dead) {
                            mon.sprite.draw(screenX, screenY, animBase, frame % 3, flip, g);
                        } else {
                            if (frame < 2) {
                                spawnEffect(screenX + Game.map.getScrollX(), screenY + Game.map.getScrollY(), flip, HudEffect.STATE_HIT);
                            }
                        }
                        break;
                }
            }
        }
    }

    // Heading toward the player: the closer the player is horizontally, the steeper the heading.
    public static int computeHeading(int x) {
        // Example: playerX - x = 25 gives 16, and equal x gives 17. Farther right, the heading
        // falls toward 10, one step below straight right. On the left side, distances 11 to 50 all
        // give 20, and larger ones climb toward 26, one step below straight left.
        short playerX = Game.player.posX;
        int near = 10;
        int step = 20;
        int heading;
        if (playerX >= x) {
            if (playerX - x <= near) {
                heading = 17;
            } else if (playerX - x <= near + step) {
                heading = 16;
            } else if (playerX - x <= near + 2 * step) {
                heading = 15;
            } else if (playerX - x <= near + 3 * step) {
                heading = 14;
            } else if (playerX - x <= near + 4 * step) {
                heading = 13;
            } else if (playerX - x <= near + 5 * step) {
                heading = 12;
            } else if (playerX - x <= near + 6 * step) {
                heading = 11;
            } else {
                heading = 10;
            }
        } else if (x - playerX <= near) {
            heading = 19;
        } else if (x - playerX <= near + 2 * step) {
            heading = 20;
        } else if (x - playerX <= near + 3 * step) {
            heading = 21;
        } else if (x - playerX <= near + 4 * step) {
            heading = 22;
        } else if (x - playerX <= near + 5 * step) {
            heading = 23;
        } else if (x - playerX <= near + 6 * step) {
            heading = 24;
        } else if (x - playerX <= near + 7 * step) {
            heading = 25;
        } else {
            heading = 26;
        }
        return heading;
    }

    public boolean moveAndCheckPlayer(SpriteManager manager) {
        if (!dead) {
            // Moves along angleIndex by speed, then tests the player. The | and & operators
            // evaluate every operand, so hitsPlayer runs even when all the player's hit offsets
            // are zero, but a hit needs at least one nonzero offset.
            xFixed += manager.directions[angleIndex][0] * speed;
            yFixed += manager.directions[angleIndex][1] * speed;
            if ((Game.player.hitRight != 0 | Game.player.hitBottom != 0 | Game.player.hitLeft != 0 | Game.player.hitTop != 0) & hitsPlayer(Game.player)) {
                // The shot counts as spent only when takeDamage returns true; otherwise it keeps
                // flying. knockBack gets true for a shot with flip 0 and false otherwise.
                if (Game.player.takeDamage((short) damage)) {
                    if (flip == 0) {
                        Game.player.knockBack(true);
                    } else {
                        Game.player.knockBack(false);
                    }
                    Game.player.startHurt();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as moveAndCheckPlayer but with heading and speed from the caller, which kind 3 uses to
     * hold still or to switch to aimHeading.
     */
    public boolean moveAndCheckPlayerAt(SpriteManager manager, int angle, int spd) {
        if (!dead) {
            xFixed += manager.directions[angle][0] * spd;
            yFixed += manager.directions[angle][1] * spd;
            if ((Game.player.hitRight != 0 | Game.player.hitBottom != 0 | Game.player.hitLeft != 0 | Game.player.hitTop != 0) & hitsPlayer(Game.player)) {
                if (Game.player.takeDamage((short) damage)) {
                    if (flip == 0) {
                        Game.player.knockBack(true);
                    } else {
                        Game.player.knockBack(false);
                    }
                    Game.player.startHurt();
                    return true;
                }
            }
        }
        return false;
    }

    public boolean moveAndAttackUnits(SpriteManager manager) {
        if (!dead) {
            xFixed += manager.directions[angleIndex][0] * speed;
            yFixed += manager.directions[angleIndex][1] * speed;
            // Stops at the first monster whose box overlaps, so one shot affects at most one
            // monster. onHit runs for any overlapped monster, but damage applies only in states 10
            // to 20.
            Enumeration e = Game.monsters.elements();
            while (e.hasMoreElements()) {
                Monster monster = (Monster) e.nextElement();
                Renderer.setHitArea(this.boxLeft, this.boxTop, this.boxWidth, this.boxHeight);
                if ((monster.hitRight != 0 | monster.hitBottom != 0 | monster.hitLeft != 0 | monster.hitTop != 0) & hitsUnit(monster)) {
                    monster.onHit();
                    switch (monster.state) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            // Damage uses twice the player's attack against the monster's defense
                            // and is raised to at least 1, so a hit in these states always costs a
                            // point or more.
                            short dealt = computeDamage((short) (2 * Game.player.attack), monster.defense, 0);
                            if (dealt < 1) {
                                dealt = 1;
                            }
                            monster.wasHit = true;
                            monster.hitPoints -= dealt;
                            // At zero or below, experience and money are added and stats are
                            // recomputed before die is called.
                            if (monster.hitPoints <= 0) {
                                Game.player.experience += monster.getExperience();
                                Game.player.money += monster.money;
                                Game.player.updateStats();
                                monster.die();
                            }
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The box offsets are added to the shot's pixel position, and the monster's hit offsets to its
     * posX and posY, before the overlap test.
     */
    boolean hitsUnit(Monster monster) {
        if (rectOverlaps(((xFixed >> 10) + this.boxLeft),
                ((yFixed >> 10) + this.boxTop), ((xFixed >> 10) + this.boxRight), ((yFixed >> 10) + (this.boxBottom)),
                ((monster.posX) + monster.hitLeft), ((monster.posY) + monster.hitTop),
                ((monster.posX) + monster.hitRight), ((monster.posY) + monster.hitBottom))) {
            return true;
        }
        return false;
    }

    /**
     * Same test against any Body, used here for the player.
     */
    boolean hitsPlayer(Body body) {
        if (rectOverlaps(((xFixed >> 10) + this.boxLeft),
                ((yFixed >> 10) + this.boxTop), ((xFixed >> 10) + this.boxRight), ((yFixed >> 10) + (this.boxBottom)),
                ((body.posX) + body.hitLeft), ((body.posY) + body.hitTop),
                ((body.posX) + body.hitRight), ((body.posY) + body.hitBottom))) {
            return true;
        }
        return false;
    }

    protected boolean isBlocking() {
        return false;
    }

    protected void die() {
    }
}
