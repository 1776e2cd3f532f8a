/*
 * Plays short one-off visual effects, each an instance whose state picks what draw renders: an
 * atlas animation, a floating score number, a bonus counter, the start countdown, a monster's
 * appear animation or a map effect. Each draw call advances the instance's frame or loop counter.
 * When its animation ends, most states switch to STATE_DONE, and the following draw call removes
 * the instance from Game.effects. The three sprites are static and shared, so loadSprites must run
 * before any instance is built, because the bannerFrames initializer reads systemSprites.
 * setAttribute stores the number that a score, bonus or countdown state shows.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.Sprite;
import engine.gfx.sprite.SpriteSheet;

public class HudEffect {
    static Sprite effectAtlas;
    static Sprite digitSprites;
    static Sprite systemSprites;
    /**
     * Read once per instance at construction, so systemSprites must already be loaded.
     * drawCountdown counts it down to pick frames and restores it for each new digit.
     */
    byte bannerFrames = (byte) systemSprites.animations[0].length;
    /**
     * Default starting digit of the countdown; setAttribute with STATE_COUNTDOWN replaces it
     * before drawing starts.
     */
    byte countdown = 5;
    byte blinkStep = 0;
    private byte animIndex;
    private byte frameCounter;
    private byte flip;
    public byte state;
    /**
     * World coordinates; the drawing helpers subtract the map scroll to get screen positions.
     */
    int posX;
    int posY;
    /**
     * Screen position cached by updateScreenPos at the start of each draw call.
     */
    int screenX;
    int screenY;
    short score;
    short bonus;
    int pendingCount;
    /**
     * The state constants also serve as attribute keys in setAttribute. A state that draw's switch
     * does not name draws nothing and is never changed by this class.
     */
    static final byte STATE_HIT = 0;
    static final byte STATE_BURST = 1;
    static final byte STATE_TWO = 2;
    static final byte STATE_THREE = 3;
    static final byte STATE_MONEY = 4;
    static final byte STATE_EXPERIENCE = 5;
    static final byte STATE_BONUS = 6;
    static final byte STATE_APPEAR = 7;
    static final byte STATE_LEVEL_UP = 8;
    static final byte STATE_COUNTDOWN = 9;
    static final byte STATE_MAP_EFFECT = 10;
    static final byte STATE_THIRTEEN = 13;
    static final byte STATE_DONE = 14;
    static final byte STATE_FIFTEEN = 15;
    private byte loopCounter;
    static final byte ANIM_BASE_HIT = 24;
    static final byte ANIM_BASE_BURST = 21;
    static final byte ANIM_BASE_C = 27;
    static final byte ANIM_BASE_D = 43;
    static final byte FLOAT_STEP = 3;
    /**
     * Static and shared by all instances: drawScore overwrites it with the length of digit
     * animation 0, so after any score effect the floating counter in drawCounter also uses that
     * length instead of 6.
     */
    static byte frameCount = 6;
    static final byte ANIM_BASE_E = 21;
    static final byte ANIM_BASE_F = 2;
    static final byte ANIM_BASE_G = 10;

    /**
     * flip mirrors the drawn sprites; state chooses the effect kind and should be one that draw
     * handles.
     */
    public HudEffect(int x, int y, byte flip, byte state) {
        this.posX = x;
        this.posY = y;
        this.flip = flip;
        this.state = state;
    }

    public void setAnimIndex(byte index) {
        this.animIndex = index;
    }

    /**
     * After this, constructing a new instance fails in the bannerFrames initializer until
     * loadSprites runs again.
     */
    public static void releaseSprites() {
        effectAtlas = null;
        digitSprites = null;
        systemSprites = null;
    }

    public static void loadSprites(SpriteSheet sheet) {
        loadEffects(sheet);
        loadSystemSprites(sheet);
    }

    /**
     * Builds the atlas from the opened resource with the sheet's image 6 attached, then closes the
     * sheet so the same SpriteSheet can be opened again by loadSystemSprites.
     */
    public static void loadEffects(SpriteSheet sheet) {
        sheet.open("/effectAtt");
        effectAtlas = new Sprite(sheet, 0);
        effectAtlas.setImage(sheet.getImage(6));
        sheet.close();
    }

    /**
     * Both digit and system sprites are built from one open of the same resource, so both must be
     * created before close.
     */
    private static void loadSystemSprites(SpriteSheet sheet) {
        sheet.open("/System");
        digitSprites = new Sprite(sheet, 21);
        digitSprites.setImage(sheet.getImage(27));
        systemSprites = new Sprite(sheet, 28);
        systemSprites.setImage(sheet.getImage(34));
        sheet.close();
    }

    public void draw(Graphics graphics) {
        // Refreshed first so every branch below draws at the position for the current scroll.
        updateScreenPos();

        switch (state) {
            case STATE_HIT:
            case STATE_BURST:
            case STATE_TWO:
            case STATE_THREE:
                drawEffect(graphics);
                break;
            case STATE_MONEY:
            case STATE_EXPERIENCE:
                drawScore(graphics);
                break;
            case STATE_BONUS:
                drawEnding(graphics);
                break;
            case STATE_APPEAR:
                // Plays animation 1 of each monster whose state is 1 at this effect's position.
                // frameCounter is shared across those monsters and bumped once per match, so with
                // two such monsters one call draws frames 0 and 1 and the next call frames 2 and
                // 3. With no match, nothing advances and the state stays.
                Enumeration enumeration = Game.monsters.elements();
                while (enumeration.hasMoreElements()) {
                    Monster mon = (Monster) enumeration.nextElement();
                    if (mon.state == 1) {
                        mon.sprite.draw(this.screenX, this.screenY, 1, this.frameCounter, this.flip, graphics);
                        this.frameCounter++;
                        if (this.frameCounter >= mon.sprite.animations[1].length) {
                            this.state = STATE_DONE;
                            this.frameCounter = 0;
                        }
                    }
                }
                break;
            case STATE_LEVEL_UP:
                drawCounter(graphics);
                break;
            case STATE_COUNTDOWN:
                drawCountdown(graphics);
                break;
            case STATE_MAP_EFFECT:
                // Plays animation 12 of the map's effect sprite once, unflipped, then finishes.
                byte spriteIndex = 12;
                Game.map.effectSprite.draw(this.screenX, this.screenY, spriteIndex, this.frameCounter, 0, graphics);
                this.frameCounter++;
                if (this.frameCounter >= Game.map.effectSprite.animations[spriteIndex].length) {
                    this.state = STATE_DONE;
                    this.frameCounter = 0;
                }
                break;
            case STATE_DONE:
                // Reached on the call after an animation finished, so its last frame was already
                // drawn; removal happens here rather than when the state changes.
                Game.effects.removeElement(this);
        }
    }

    /**
     * Plays animIndex once, one frame per call; animIndex must be set with setAnimIndex before the
     * first draw.
     */
    private void drawEffect(Graphics graphics) {
        effectAtlas.draw(this.screenX, this.screenY, this.animIndex, this.frameCounter, this.flip, graphics);
        this.frameCounter++;
        if (this.frameCounter >= effectAtlas.animations[this.animIndex].length) {
            this.state = STATE_DONE;
            this.frameCounter = 0;
        }
    }

    private void chooseAnim() {
        switch (this.state) {
            case STATE_HIT:
                // nextInt() % 3 lies in -2..2 and abs maps it to 0..2, so HIT picks animation 24,
                // 25 or 26 and BURST picks 21, 22 or 23.
                this.animIndex = (byte) (Math.abs(Monster.RANDOM.nextInt() % 3) + ANIM_BASE_HIT);
                return;
            case STATE_BURST:
                this.animIndex = (byte) (Math.abs(Monster.RANDOM.nextInt() % 3) + ANIM_BASE_BURST);
                return;
            case STATE_TWO:
                this.animIndex = ANIM_BASE_C;
                return;
            case STATE_FIFTEEN:
                // Any int modulo 1 is 0, so this always yields animation 43.
                this.animIndex = (byte) (Math.abs(Monster.RANDOM.nextInt() % 1) + ANIM_BASE_D);
                return;
            default:
                return;
        }
    }

    // Floats the effect upward until the animation has run once.
    private void advanceTimer() {
        // With frameCount 6, calls one to five raise the effect by 3 pixels each, 15 in all. The
        // sixth call resets the counter and ends the effect, which still draws one last frame at
        // index 0.
        this.loopCounter++;
        if (this.loopCounter < frameCount) {
            this.posY -= FLOAT_STEP;
        } else {
            this.loopCounter = 0;
            this.state = STATE_DONE;
        }
    }

    private void drawCounter(Graphics g) {
        advanceTimer();
        // Draws animation 10 of the digit sprites at the floating world position minus scroll,
        // with loopCounter selecting the frame.
        digitSprites.draw(this.posX - Game.map.getScrollX(), this.posY - Game.map.getScrollY(), 10, this.loopCounter % frameCount, this.flip, g);
    }

    private void drawScore(Graphics graphics) {
        // Sets the shared frameCount before advanceTimer so the float lasts one pass of digit
        // animation 0.
        frameCount = (byte) digitSprites.animations[0].length;
        advanceTimer();
        byte position = 0;
        byte spriteIndex;
        short remaining = this.score;
        // Digits are drawn right to left, one per 10 pixels.
        do {
            // For 305 the loop draws 5 at posX, 0 at posX - 10 and 3 at posX - 20. A score of 0
            // still draws one 0, because the loop test follows the first pass.
            spriteIndex = (byte) (remaining % 10);
            digitSprites.draw(this.posX - Game.map.getScrollX() - 10 * position, this.posY - Game.map.getScrollY(),
                    spriteIndex, this.loopCounter % frameCount, 0, graphics);
            position++;
        } while ((remaining /= 10) != 0);

        // Counts the decimal digits of score to place the symbol left of the number. A short never
        // reaches 100000, so the last branch covers the rest of the range.
        int digits = 0;
        if (this.score < 10) {
            digits = 1;
        } else if (this.score < 100) {
            digits = 2;
        } else if (this.score < 1000) {
            digits = 3;
        } else if (this.score < 10000) {
            digits = 4;
        } else if (this.score < 100000) {
            digits = 5;
        }

        // Animation 11 goes 11 * (digits + 1) pixels left of posX; for 305 that is posX - 44,
        // clear of the leftmost digit at posX - 20.
        digitSprites.draw(this.posX - Game.map.getScrollX() - 11 * (digits + 1), this.posY - Game.map.getScrollY(),
                11, this.loopCounter % frameCount, 0, graphics);
    }

    private void drawEnding(Graphics graphics) {
        // The counter plays through system animation 0 once and then ends.
        byte frames = (byte) systemSprites.animations[0].length;

        // The shown value is capped at two digits.
        short remaining = this.bonus;
        if (remaining > 99) {
            remaining = 99;
        }
        // Drawn in screen coordinates, not scrolled: the number sits at three quarters of the
        // width plus 35, and animation 10 of the system sprites is drawn 40 pixels to its left.
        Renderer.drawNumber(3 * Game.screenWidth / 4 + 35, Game.screenHeight / 4 - 2, 16, remaining, this.loopCounter % frames, systemSprites, 0, false, graphics);
        systemSprites.draw(3 * Game.screenWidth / 4 - 5, Game.screenHeight / 4, 10, this.loopCounter % frames, 0, graphics);

        this.loopCounter++;
        if (this.loopCounter >= frames) {
            this.loopCounter = 0;
            this.state = STATE_DONE;
        }
    }

    /**
     * Shows countdown with frames running from bannerFrames - 1 down, one per call. Once
     * bannerFrames falls to 5, blinkStep counts five more calls, then bannerFrames is restored and
     * the digit drops by one. With an animation length of 8, each digit takes 8 calls and draws
     * frames 7 to 0.
     */
    private void drawCountdown(Graphics graphics) {
        Renderer.drawNumber(Game.screenWidth / 2, Game.screenHeight / 2, 16, this.countdown, this.bannerFrames - 1, systemSprites, 0, false, graphics);
        this.bannerFrames--;

        if (this.bannerFrames <= 5) {
            this.blinkStep++;
            if (this.blinkStep > 5) {
                this.blinkStep = 0;
                this.bannerFrames = (byte) systemSprites.animations[0].length;
                this.countdown--;
            }
        }

        // While digits remain, Game.setStarted(false) runs on every call. When the count drops
        // from 1 to 0, the effect ends on that same call and the 0 is not drawn.
        if (this.countdown == 0) {
            Game.countdownRunning = false;
            Game.setStarted(true);
            this.state = STATE_DONE;
        } else {
            Game.setStarted(false);
        }
    }

    private void updateScreenPos() {
        this.screenX = this.posX - Game.map.getScrollX();
        this.screenY = this.posY - Game.map.getScrollY();
    }

    /**
     * Keys reuse the state constants. The countdown value is narrowed to a byte, and keys other
     * than the four listed are ignored.
     */
    public void setAttribute(byte attr, short value) {
        switch (attr) {
            case STATE_MONEY:
            case STATE_EXPERIENCE:
                this.score = value;
                return;
            case STATE_COUNTDOWN:
                this.countdown = (byte) value;
                return;
            case STATE_BONUS:
                this.bonus = value;
                return;
            default:
                return;
        }
    }
}
