/*
 * Creates the game canvas only on the first start, shows it and runs its loop on a new thread;
 * destroying ends the loop and frees the effect sprites.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private Game game;

    protected void startApp() {
        if (game == null) {
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        game.running = false;
        HudEffect.releaseSprites();
    }
}
