/*
 * Keeps the shared list of live MovingSprite shots and the heading table they move by. spawn adds
 * a shot. updateSprites moves each shot and marks it dead when it nears a map side, hits something
 * or strays too far from the player, then removes it once its end animation frame reaches 3.
 * drawSprites draws what remains. directionBetween turns a target point into one of 36 headings,
 * and turnSprite uses it to steer kind 3 shots up to 2 headings per call. The sprites list is
 * static and replaced by every constructor, so a new manager drops all earlier shots, and spawn
 * needs a manager to exist first.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.Sprite;
import engine.gfx.sprite.SpriteSheet;

public class SpriteManager {
    SpriteSheet spriteSheet;
    Sprite sprite;
    // Unit vectors scaled by 1024 for 36 headings, clockwise starting from up.
    public int[][] directions;
    /**
     * cosTable[i] and sinTable[i] give the two components for heading i + 1 within a quarter.
     * sinTable is cosTable reversed, and initDirections swaps and negates the entries per quarter.
     */
    public final short[] cosTable = { 160, 333, 496, 644, 773, 878, 956, 1005 };
    public final short[] sinTable = { 1005, 956, 878, 773, 644, 496, 333, 160 };
    /**
     * Slope thresholds, scaled by 1024, that directionBetween compares against to pick the heading
     * within a quarter.
     */
    public final int[] sectorBounds = { 181, 373, 591, 859, 1220, 1774, 2813, 5807 };
    static Vector sprites = null;

    public SpriteManager() {
        initDirections();
    }

    /**
     * Also creates the empty shot list. Example: index 1 becomes (160, -1005), a little right of
     * up, and index 10 becomes (1005, 160), a little below right.
     */
    private void initDirections() {
        int angle = 0;
        sprites = new Vector();
        directions = new int[36][2];
        for (int index = 0; index < 36; index++) {
            if (angle == 0) {
                (directions[index])[0] = 0;
                (directions[index])[1] = -1024;
            } else if (angle == 9) {
                (directions[index])[0] = 1024;
                (directions[index])[1] = 0;
            } else if (angle == 18) {
                (directions[index])[0] = 0;
                (directions[index])[1] = 1024;
            } else if (angle == 27) {
                (directions[index])[0] = -1024;
                (directions[index])[1] = 0;
            } else if (angle < 9) {
                (directions[index])[0] = cosTable[angle - 1];
                (directions[index])[1] = -sinTable[angle - 1];
            } else if (angle < 18) {
                (directions[index])[0] = sinTable[(angle - 9) - 1];
                (directions[index])[1] = cosTable[(angle - 9) - 1];
            } else if (angle < 27) {
                (directions[index])[0] = -cosTable[(angle - 18) - 1];
                (directions[index])[1] = sinTable[(angle - 18) - 1];
            } else if (angle < 36) {
                (directions[index])[0] = -sinTable[(angle - 27) - 1];
                (directions[index])[1] = -cosTable[(angle - 27) - 1];
            }
            angle++;
        }
    }

    public void updateSprites(int[][] targets) {
        int index = 0;
        while (index < sprites.size()) {
            MovingSprite movingSprite = (MovingSprite) sprites.elementAt(index);
            // The tests run in order and stop at the first true one, so a shot within 20 pixels of
            // either map side is not updated that call, and the player-distance check runs only
            // when update returned false. A dead shot is still updated, but update moves nothing
            // once dead. Kind 4 is left alone because it ends itself in draw; resetting frame to 0
            // starts the end animation.
            if ((movingSprite.xFixed >> 10) <= 20 || (movingSprite.xFixed >> 10) > (Game.map.getWidth() - 20)
                    || movingSprite.update(this)
                    || Math.abs((movingSprite.xFixed >> 10) - Game.player.posX) > Game.screenWidth + 20) {
                if (!movingSprite.dead && movingSprite.kind != 4) {
                    movingSprite.dead = true;
                    movingSprite.frame = 0;
                }
            }
            if (movingSprite.dead && movingSprite.frame >= 3) {
                // The post-decrement cancels the increment below, so the element that shifts into
                // this slot is not skipped.
                sprites.removeElementAt(index--);
            }
            index++;
        }
    }

    /**
     * Only kind 3 shots with at least one target turn, toward targets[0]. The shot turns clockwise
     * when the wanted heading lies ahead within about half a turn, otherwise counter-clockwise, by
     * at most 2 steps, wrapping at 36. Example: heading 34 toward 1 gives a difference of -33, so
     * it turns clockwise by 2 to 36, wrapped to 0; heading 5 toward 3 turns back by 2 to 3.
     */
    public void turnSprite(int index, int[][] targets) {
        int result = 0;
        MovingSprite movingSprite = (MovingSprite) sprites.elementAt(index);

        if ((movingSprite.kind == 3) && (targets.length > 0)) {
            int targetX = targets[0][0];
            int targetY = targets[0][1];
            result = directionBetween(movingSprite.xFixed, movingSprite.yFixed, targetX, targetY);

            if ((movingSprite.angleIndex <= 18) && ((result - movingSprite.angleIndex) >= 0) && ((result - movingSprite.angleIndex) < 18)
                    || (movingSprite.angleIndex > 18)
                    && ((result - movingSprite.angleIndex) >= 0 || ((result - movingSprite.angleIndex) <= -18))) {
                movingSprite.angleIndex += ((result + 36 - movingSprite.angleIndex) % 36 > 2) ? 2
                        : (result + 36 - movingSprite.angleIndex) % 36;

                if (movingSprite.angleIndex >= 36) {
                    movingSprite.angleIndex -= 36;
                }
            } else {
                movingSprite.angleIndex -= ((result - movingSprite.angleIndex) <= 2
                        && ((result - movingSprite.angleIndex) >= 0)) ? Math.abs(result - movingSprite.angleIndex)
                        : 2;

                if (movingSprite.angleIndex < 0) {
                    movingSprite.angleIndex += 36;
                }
            }
        }
    }

    public void drawSprites(Graphics graphics) {
        Enumeration enumeration = sprites.elements();
        while (enumeration.hasMoreElements()) {
            ((MovingSprite) enumeration.nextElement()).draw(graphics, this);
        }
    }

    // Snaps the direction from a fixed-point position to a pixel target to one of the 36 headings.
    public int directionBetween(int initialX, int initialY, int targetX, int targetY) {
        // The start is in fixed point and the target in pixels. Equal x gives 18 or 0, equal y
        // gives 9 or 27, and the same point gives 0. Otherwise the signs of the offsets choose the
        // quarter, and the cross offset divided by the main offset, times 1024, is snapped to the
        // nearest sectorBounds entry.
        int sectorIndex = 0;
        int slope = 0;
        int lowestMargin = 0;
        int startX = (initialX >> 10);
        int startY = (initialY >> 10);

        if (startX == targetX) {
            sectorIndex = startY < targetY ? 36 / 2 : 0;
        } else if (startY == targetY) {
            sectorIndex = startX < targetX ? 9 : 36 * 3 / 4;
        } else if (startX < targetX && startY > targetY) {
            slope = ((targetX - startX) * 1024) / (startY - targetY);
            lowestMargin = slope;
            // A threshold is taken only when it is closer than the slope is to 0: a slope of 50
            // stays at offset 0 (181 is 131 away), while dx 10 with dy 100 gives 102 and snaps to
            // offset 1 (79 from 181). Offsets run 0 to 8 and are added to the quarter's base of 0,
            // 9, 18 or 27.
            for (int snapIndex = 1; snapIndex < 9; snapIndex++) {
                if (lowestMargin > (slope < this.sectorBounds[snapIndex - 1]
                        ? this.sectorBounds[snapIndex - 1] - slope
                        : slope - this.sectorBounds[snapIndex - 1])) {
                    lowestMargin = slope < this.sectorBounds[snapIndex - 1] ? this.sectorBounds[snapIndex - 1] - slope
                            : slope - this.sectorBounds[snapIndex - 1];
                    sectorIndex = snapIndex;
                }
            }
        } else if (startX < targetX && startY < targetY) {
            slope = ((targetY - startY) * 1024) / (targetX - startX);
            lowestMargin = slope;
            for (int snapIndex = 1; snapIndex < 9; snapIndex++) {
                if (lowestMargin > (slope < this.sectorBounds[snapIndex - 1]
                        ? this.sectorBounds[snapIndex - 1] - slope
                        : slope - this.sectorBounds[snapIndex - 1])) {
                    lowestMargin = slope < this.sectorBounds[snapIndex - 1] ? this.sectorBounds[snapIndex - 1] - slope
                            : slope - this.sectorBounds[snapIndex - 1];
                    sectorIndex = snapIndex;
                }
            }
            sectorIndex += 9;
        } else if (startX > targetX && startY < targetY) {
            slope = ((startX - targetX) * 1024) / (targetY - startY);
            lowestMargin = slope;
            for (int snapIndex = 1; snapIndex < 9; snapIndex++) {
                if (lowestMargin > (slope < this.sectorBounds[snapIndex - 1]
                        ? this.sectorBounds[snapIndex - 1] - slope
                        : slope - this.sectorBounds[snapIndex - 1])) {
                    lowestMargin = slope < this.sectorBounds[snapIndex - 1] ? this.sectorBounds[snapIndex - 1] - slope
                            : slope - this.sectorBounds[snapIndex - 1];
                    sectorIndex = snapIndex;
                }
            }
            sectorIndex += 18;
        } else if (startX > targetX && startY > targetY) {
            slope = ((startY - targetY) * 1024) / (startX - targetX);
            lowestMargin = slope;
            for (int snapIndex = 1; snapIndex < 9; snapIndex++) {
                if (lowestMargin > (slope < this.sectorBounds[snapIndex - 1]
                        ? this.sectorBounds[snapIndex - 1] - slope
                        : slope - this.sectorBounds[snapIndex - 1])) {
                    lowestMargin = slope < this.sectorBounds[snapIndex - 1] ? this.sectorBounds[snapIndex - 1] - slope
                            : slope - this.sectorBounds[snapIndex - 1];
                    sectorIndex = snapIndex;
                }
            }
            sectorIndex += 27;
        }
        return sectorIndex;
    }

    private boolean overlaps(int px, int py, int ex, int ey, int ew, int eh) {
        // Inclusive test of a point against a rectangle centred on (ex, ey). Odd sizes round the
        // half down, so ew 9 covers ex - 4 to ex + 4.
        if (px >= ex - (ew >> 1) && px <= ex + (ew >> 1)
                && py >= ey - (eh >> 1) && py <= ey + (eh >> 1)) {
            return true;
        }

        return false;
    }

    boolean hitsSprite(Body body, MovingSprite sprite) {
        // Uses the shot's hit offsets, not the box fields that MovingSprite's own tests use.
        if (rectOverlaps((sprite.xFixed >> 10) + sprite.hitLeft, (sprite.yFixed >> 10) + sprite.hitTop,
                (sprite.xFixed >> 10) + sprite.hitRight, (sprite.yFixed >> 10) + sprite.hitBottom,
                (body.posX + body.hitLeft), (body.posY + body.hitTop), (body.posX + body.hitRight), (body.posY + body.hitBottom))) {
            return true;
        }

        return false;
    }

    protected boolean rectOverlaps(int x1, int y1, int x2, int y2, int x1p, int y1p, int x2p, int y2p) {
        // Rectangles are given by opposite corners. The strict comparisons mean rectangles that
        // only touch along an edge do not overlap.
        return (((x1p < x2) && (y1p < y2)) && ((x2p > x1) && (y2p > y1)));
    }

    public boolean overlapsRect(MovingSprite sprite, int[] bounds) {
        // bounds holds centre x, centre y, width and height, and is tested against the shot's
        // pixel position.
        return overlaps(sprite.xFixed >> 10, sprite.yFixed >> 10, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public MovingSprite spawn(int x, int y, int speed, int kind, int angleIndex, int offsetX, int offsetY, int damage, int flip, int anim) {
        // The shot is added to the shared list and returned so the caller can set fields such as
        // owner.
        MovingSprite newSprite = new MovingSprite(x, y, speed, kind, angleIndex, offsetX, offsetY, damage, flip, anim);
        sprites.addElement(newSprite);
        return newSprite;
    }
}
