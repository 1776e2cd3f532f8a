package engine.gfx.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frames cut from one image, grouped into animations. Six chunks of a SpriteSheet from its index:
// frame rectangles (x y w h), frame anchors (x y), body boxes and attack boxes (left top right
// bottom, relative to the anchor), animation lengths, and the frame ids of all animations in turn.
public class Sprite {
    public int[][] animations;
    private int[] rects;
    private int[] anchors;
    private int[] bodyBoxes;
    private int[] attackBoxes;
    private Image image;

    public Sprite(SpriteSheet sheet, int index) {
        rects = sheet.getInts(index);
        anchors = sheet.getInts(index + 1);
        bodyBoxes = sheet.getInts(index + 2);
        attackBoxes = sheet.getInts(index + 3);
        int[] lengths = sheet.getInts(index + 4);
        int[] ids = sheet.getInts(index + 5);
        animations = new int[lengths.length][];
        // next is where this animation's ids start: lengths 3 2 take ids 0-2 and 3-4.
        for (int anim = 0, next = 0; anim < lengths.length; next += lengths[anim++]) {
            animations[anim] = new int[lengths[anim]];
            System.arraycopy(ids, next, animations[anim], 0, lengths[anim]);
        }
    }

    public Sprite(Sprite other) {
        copyFrom(other);
    }

    public void copyFrom(Sprite other) {
        // The copy shares these arrays and the image with other.
        animations = other.animations;
        rects = other.rects;
        anchors = other.anchors;
        bodyBoxes = other.bodyBoxes;
        attackBoxes = other.attackBoxes;
        image = other.image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    // frames past the end of an animation wrap around
    public int getFrameIndex(int anim, int frame) {
        int[] frames = animations[anim];
        // abs is applied after the remainder: frame -1 of 3 gives index 1.
        return frames[Math.abs(frame % frames.length)];
    }

    // out = left, top, right, bottom of the box (1 body, 2 attack) of a frame, mirrored when flip is 1
    public void getBounds(int[] out, int frameId, int boxType, int flip) {
        int[] boxes = boxType == 1 ? bodyBoxes : attackBoxes;
        int i = frameId * 4;
        // Mirroring negates and swaps left and right: left 2, right 10 becomes left -10, right 2.
        out[0] = flip == 1 ? -boxes[i + 2] : boxes[i];
        out[1] = boxes[i + 1];
        out[2] = flip == 1 ? -boxes[i] : boxes[i + 2];
        out[3] = boxes[i + 3];
    }

    public void draw(int x, int y, int anim, int frame, int flip, Graphics g) {
        int id = getFrameIndex(anim, frame);
        int width = rects[id * 4 + 2];
        int anchorX = anchors[id * 2];
        // transform 2 is MIDP's TRANS_MIRROR
        g.drawRegion(image, rects[id * 4], rects[id * 4 + 1], width, rects[id * 4 + 3], flip == 1 ? 2 : 0,
                flip == 1 ? x + anchorX - width : x - anchorX, y - anchors[id * 2 + 1], Graphics.TOP | Graphics.LEFT);
    }
}
