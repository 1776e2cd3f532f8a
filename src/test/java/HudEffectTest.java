/*
 * Draws effects onto a black test screen, with the test digit sprite put in place of HudEffect's
 * sprites, and reads back pixels to check where each digit lands. Expected positions are world x
 * less the map's scroll.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import engine.gfx.sprite.Sprite;
import engine.gfx.sprite.SpriteSheet;

// Digits from the test sheet /digits: animation d is one pixel of colour(d).
public class HudEffectTest {
    Sprite digits;

    @Before
    public void setUp() {
        Phone.start(8);
        SpriteSheet sheet = new SpriteSheet();
        sheet.open("/digits");
        digits = new Sprite(sheet, 0);
        digits.setImage(sheet.getImage(6));
        sheet.close();
        Phone.screen.setColor(0);
        Phone.screen.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    }

    private static int colour(int digit) {
        // Digit 2 gives red 40, green 210 and blue 100, and digit 0 gives 0x00FA64; blue is always
        // 100, so no digit colour is black like the cleared screen.
        return (20 * digit) << 16 | (250 - 20 * digit) << 8 | 100;
    }

    @Test
    public void scoreDigitsRightToLeftThenTheSign() {
        HudEffect.digitSprites = digits;
        int x = 150 - Game.map.getScrollX();
        HudEffect score = new HudEffect(150, 50, (byte) 0, HudEffect.STATE_MONEY);
        score.setAttribute(HudEffect.STATE_MONEY, (short) 205);
        score.draw(Phone.screen);
        // 205 is expected right-aligned at x with digits 10 px apart, and the black pixel at x-30
        // shows there is no fourth digit.
        assertEquals(colour(5), Phone.pixel(x, 50));
        assertEquals(colour(0), Phone.pixel(x - 10, 50));
        assertEquals(colour(2), Phone.pixel(x - 20, 50));
        assertEquals(0, Phone.pixel(x - 30, 50));
        assertEquals("animation 11 before three digits", colour(11), Phone.pixel(x - 11 * 4, 50));
    }

    @Test
    public void hitEffectRunsTheAnimationItWasGiven() {
        HudEffect.effectAtlas = digits;
        HudEffect hit = new HudEffect(150, 50, (byte) 0, HudEffect.STATE_HIT);
        hit.setAnimIndex((byte) 2);
        hit.draw(Phone.screen);
        assertEquals(colour(2), Phone.pixel(150 - Game.map.getScrollX(), 50));
    }

    @Test
    public void stageBonusIsShownCappedAtNinetyNine() {
        HudEffect.systemSprites = digits;
        HudEffect ending = new HudEffect(0, 0, (byte) 0, HudEffect.STATE_BONUS);
        ending.setAttribute(HudEffect.STATE_BONUS, (short) 150);
        ending.draw(Phone.screen);
        // 150 is expected as two nines 16 px apart, with the right digit at three quarters of the
        // width plus 35, and the effect done after one draw.
        int x = 3 * Game.screenWidth / 4 + 35;
        int y = Game.screenHeight / 4 - 2;
        assertEquals(colour(9), Phone.pixel(x, y));
        assertEquals(colour(9), Phone.pixel(x - 16, y));
        assertEquals(0, Phone.pixel(x - 32, y));
        assertEquals(HudEffect.STATE_DONE, ending.state);
    }
}
