/*
 * Checks that a new stage opens with the countdown effect, and that a held right key moves nothing
 * until play starts 30 to 199 frames later. It then checks that the next frame moves the player 4
 * px, its step size.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest {

    @Test
    public void countdownHandsOverToPlay() {
        Game game = Phone.start(8);
        assertTrue(Game.countdownRunning);
        boolean countdown = false;
        for (int i = 0; i < Game.effects.size(); i++) {
            countdown |= ((HudEffect) Game.effects.elementAt(i)).state == HudEffect.STATE_COUNTDOWN;
        }
        assertTrue(countdown);
        short x = Game.player.posX;
        Game.keys = 1 << javax.microedition.lcdui.Canvas.RIGHT;
        int frames = Phone.play(game);
        assertTrue(Game.started);
        assertFalse(Game.countdownRunning);
        assertTrue("five counts of six frames", frames >= 30 && frames < 200);
        assertEquals("no walking during the countdown", x, Game.player.posX);
        Phone.frame(game);
        assertEquals(x + 4, Game.player.posX);
    }
}
