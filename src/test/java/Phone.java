/*
 * Sets up a windowless MicroEmulator J2SE device once, then builds a fresh Game for each test over
 * a chosen story phase. The game paints onto an offscreen image. Helpers run frames (a tick, then
 * a paint), run the countdown, place npcs at the player's height and read single pixels. As the
 * EmulatorContext, the class hands the device its display, input method, fonts and resources.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// MicroEmulator's device with no window, and the game started on it as GameMIDlet starts it.
public class Phone implements EmulatorContext {
    /**
     * Key masks built from the Canvas game-action codes, in the bit form stored in Game.keys.
     */
    static final int FIRE = 1 << Canvas.FIRE;
    static final int DOWN = 1 << Canvas.DOWN;
    static Graphics screen;
    static Image image;
    final DisplayComponent displayComponent = new NoUiDisplayComponent();
    final InputMethod deviceInputMethod = new J2SEInputMethod();
    final DeviceDisplay display = new J2SEDeviceDisplay(this);
    final FontManager deviceFontManager = new J2SEFontManager();

    static Game start(int storyPhase) {
        // screen stays null only until the first start, so the device is created and registered
        // only once per run.
        if (screen == null) {
            J2SEDevice device = new J2SEDevice();
            DeviceFactory.setDevice(device);
            device.init(new Phone());
        }
        // These statics would otherwise carry keys and messages over from an earlier test.
        Game.storyPhase = (byte) storyPhase;
        Game.keys = 0;
        Game.message = null;
        Game game = new Game();
        // The screen image is sized to the game's screen and replaced with every new game.
        image = Image.createImage(Game.screenWidth, Game.screenHeight);
        screen = image.getGraphics();
        return game;
    }

    // ticks and paints until the countdown hands over to play; returns the frames it took
    static int play(Game game) {
        int frames = 0;
        // The 200-frame cap ends the loop even if the stage never starts.
        while (!Game.started && frames < 200) {
            frame(game);
            frames++;
        }
        return frames;
    }

    // a stage in play with no monsters
    static Game playing() {
        Game game = start(8);
        play(game);
        // Removing the stage's own monsters lets tests place exactly the ones they check.
        Game.monsters.removeAllElements();
        return game;
    }

    static Npc place(int type, int x) {
        Npc npc = new Npc((byte) type, (short) x, Game.player.posY);
        Game.monsters.addElement(npc);
        return npc;
    }

    static void frame(Game game) {
        // The static logic tick runs before the paint, the same order in every test frame.
        Game.tick();
        game.paint(screen);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so colours compare as plain RGB.
        return rgb[0] & 0xffffff;
    }

    public DisplayComponent getDisplayComponent() {
        return displayComponent;
    }

    public InputMethod getDeviceInputMethod() {
        return deviceInputMethod;
    }

    public DeviceDisplay getDeviceDisplay() {
        return display;
    }

    public FontManager getDeviceFontManager() {
        return deviceFontManager;
    }

    public InputStream getResourceAsStream(String name) {
        // Resources come from the test classpath.
        return getClass().getResourceAsStream(name);
    }

    public boolean platformRequest(String url) {
        // Every platform request is refused.
        return false;
    }
}
