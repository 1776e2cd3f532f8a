/*
 * Keeps the item icon sprite for drawing and measuring icons, plus static helpers: a right-aligned
 * number drawer and the last hit area.
 */
import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.Sprite;
import engine.gfx.sprite.SpriteSheet;

// Number drawing, the last hit area, and the item icons (sprite 0 of /System).
public class Renderer {
    static int hitX;
    static int hitY;
    static int hitWidth;
    static int hitHeight;
    private Sprite icons;

    public Renderer(SpriteSheet sheet) {
        sheet.open("/System");
        icons = new Sprite(sheet, 0);
        icons.setImage(sheet.getImage(6));
        sheet.close();
    }

    // each digit is the sprite's animation of that digit, right-aligned at x
    public static void drawNumber(int x, int y, int spacing, int value, int frame, Sprite sprite, int flip, boolean twoDigits, Graphics g) {
        // 205 with spacing 10 draws 5 at x, 0 at x-10 and 2 at x-20; 7 with twoDigits draws 7,
        // then a 0 at x-10; 0 still draws one digit.
        int digits = 0;
        do {
            sprite.draw(x - spacing * digits++, y, value % 10, frame, flip, g);
            value /= 10;
        } while (value != 0 || (twoDigits && digits < 2));
    }

    public static void setHitArea(int x, int y, int width, int height) {
        hitX = x;
        hitY = y;
        hitWidth = width;
        hitHeight = height;
    }

    /**
     * Takes the frame before the animation and hands them to the sprite animation first.
     */
    public void drawFrame(int x, int y, int frame, int anim, int flip, Graphics g) {
        icons.draw(x, y, anim, frame, flip, g);
    }

    public int getFrameIndex(int frame, int anim) {
        return icons.getFrameIndex(anim, frame);
    }

    public void getFrameBounds(int[] out, int frameId, int boxType, int flip) {
        icons.getBounds(out, frameId, boxType, flip);
    }
}
