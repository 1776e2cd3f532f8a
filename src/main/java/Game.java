/*
 * Runs the whole game on one canvas whose state sits in static fields shared with the actors,
 * effects and tests. A thread started by the MIDlet calls tick, then paints, about every 80 ms.
 * startStage rebuilds the stage from its resource, and tick calls it again when the player's hit
 * points run out or when a cleared stage's bonus effect has left the effect list. Key callbacks
 * set and clear one bit per game action in keys, and an open dialog freezes play until a press
 * closes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.SpriteSheet;
import inventory.Inventory;

// The game canvas: one loop over the static state of the stage being played.
public class Game extends Canvas implements Runnable {
    /**
     * Message texts by id; only ids 1 and 11 are set, so any other id given with no text leaves
     * message null and nothing is shown.
     */
    static final String[] MESSAGES = new String[12];
    static {
        MESSAGES[1] = "背包已满";
        MESSAGES[11] = "站在物品上按住下键拾取";
    }

    static Vector monsters = new Vector();
    static Vector pickups = new Vector();
    static Vector effects = new Vector();
    static TileMap map;
    static Player player;
    static Renderer renderer;
    static Inventory inventory = new Inventory();
    static SpriteManager spriteManager;
    static SpriteSheet sheet = new SpriteSheet();
    static int screenWidth;
    static int screenHeight;
    static byte[] flags = new byte[32];
    static boolean questTriggered;
    static boolean inStory;
    static byte storyPhase;
    static int stage;
    static int stageOffset;
    static boolean countdownRunning;
    static boolean inventoryFull;
    static boolean started;
    static boolean stageCleared;
    static HudEffect bonus;
    static int kills;
    static String message;
    static byte messageKind;
    static int messageTicks;
    /**
     * One bit per game action held; the key callbacks write it and tick reads it on the game
     * thread, hence volatile.
     */
    static volatile int keys;
    volatile boolean running = true;

    public Game() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        HudEffect.loadSprites(sheet);
        renderer = new Renderer(sheet);
        startStage();
    }

    static boolean hasFlag(int i) {
        return flags[i] != 0;
    }

    static void setStarted(boolean value) {
        started = value;
    }

    // loads the stage, places the player and the monsters, starts the countdown
    static void startStage() {
        monsters.removeAllElements();
        pickups.removeAllElements();
        effects.removeAllElements();
        spriteManager = new SpriteManager();
        map = new TileMap("/stage" + stage, sheet);
        player = new Player((short) map.playerX, (short) (map.groundY - 1), sheet);
        // Placements come in pairs of type and x: 3 120 5 300 places a type 3 npc at x 120 and a
        // type 5 npc at x 300.
        for (int i = 0; i < map.placements.length; i += 2) {
            monsters.addElement(new Npc((byte) map.placements[i], (short) map.placements[i + 1], (short) (map.groundY - 1)));
        }
        map.scrollTo(player.posX, screenWidth);
        kills = 0;
        stageCleared = false;
        // Until started is set, tick only runs messages and restarts, so neither the player nor
        // the monsters move during the countdown.
        started = false;
        countdownRunning = true;
        effects.addElement(new HudEffect(0, 0, (byte) 0, HudEffect.STATE_COUNTDOWN));
        // storyPhase is static and becomes 6 here, so only the first start plays the intro with
        // the camera held still.
        if (storyPhase == 0) {
            inStory = true;
            storyPhase = 6;
            Camera.cameraLocked = true;
            pickups.addElement(new Pickup((short) 196, (short) (map.groundY - 1), (short) 0));
        }
    }

    // the boss is dead: the bonus and the map's effect show, then the stage starts over
    static void clearStage() {
        stageCleared = true;
        // Kept in a field so tick can tell when this effect has left the list and restart the
        // stage.
        bonus = new HudEffect(0, 0, (byte) 0, HudEffect.STATE_BONUS);
        bonus.setAttribute(HudEffect.STATE_BONUS, (short) kills);
        effects.addElement(bonus);
        player.spawnEffect(player.posX, player.posY, 0, HudEffect.STATE_MAP_EFFECT);
    }

    // screen coordinates in, world coordinates kept
    static void spawnHitFx(int x, int y) {
        effects.addElement(new HudEffect(x + map.getScrollX(), y + map.getScrollY(), (byte) 0, HudEffect.STATE_HIT));
    }

    static void spawnBurstFx(int x, int y) {
        effects.addElement(new HudEffect(x + map.getScrollX(), y + map.getScrollY(), (byte) 0, HudEffect.STATE_BURST));
    }

    // kind 0: a toast that goes by itself; kind 1: a dialog that a key closes. No text: message id's own.
    static void showMessage(byte kind, byte id, String text) {
        message = text != null ? text : MESSAGES[id];
        messageKind = kind;
        messageTicks = 20;
        inventoryFull = id == 1;
    }

    static void closeMessage() {
        message = null;
        inventoryFull = false;
        // Phase 8 is what tick waits for to free the camera and end the story.
        if (storyPhase == 7) storyPhase = 8;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            try {
                // Aims at 80 ms a frame: a tick of 30 ms sleeps 50, and one of 100 ms still sleeps
                // 10.
                Thread.sleep(Math.max(10, 80 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void tick() {
        if (message != null && messageKind == 0 && --messageTicks <= 0) closeMessage();
        if (stageCleared && !effects.contains(bonus)) startStage();
        if (!started || (message != null && messageKind == 1)) return;
        player.update(keys);
        if (player.hitPoints <= 0) {
            // Returns at once so no monster acts on the freshly built stage in this tick.
            startStage();
            return;
        }
        for (int i = 0; i < monsters.size(); i++) {
            Monster monster = (Monster) monsters.elementAt(i);
            // updateLogic runs before think, and Npc clears its effect flags in updateLogic, so
            // flags raised in think last until paint.
            monster.updateLogic();
            monster.think();
            // Stepping i back keeps the element that slides into slot i from being skipped.
            if (monster.isFinished()) monsters.removeElementAt(i--);
        }
        int[][] targets = { { player.posX, player.posY + player.hitTop / 2 } };
        for (int i = 0; i < SpriteManager.sprites.size(); i++) {
            spriteManager.turnSprite(i, targets);
        }
        spriteManager.updateSprites(targets);
        if (!Camera.cameraLocked) map.scrollTo(player.posX, screenWidth);
        if (inStory && storyPhase == 8) {
            Camera.cameraLocked = false;
            inStory = false;
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x6080c0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        map.draw(g);
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).render(g);
        }
        player.render(g);
        for (int i = pickups.size() - 1; i >= 0; i--) {
            ((Pickup) pickups.elementAt(i)).paint(g);
        }
        spriteManager.drawSprites(g);
        for (int i = effects.size() - 1; i >= 0; i--) {
            ((HudEffect) effects.elementAt(i)).draw(g);
        }
        // Resets the clip so whatever clip the drawing above left cannot cut off the status line.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("HP " + player.hitPoints + "  LV " + player.level + "  $" + player.money, 2, 2, Graphics.TOP | Graphics.LEFT);
        if (message != null) {
            // Dialogs get a taller box; the text starts 4 px below the box top.
            int height = messageKind == 1 ? 40 : 20;
            g.setColor(0x202020);
            g.fillRect(4, screenHeight - height - 4, screenWidth - 8, height);
            g.setColor(0xffffff);
            g.drawString(message, screenWidth / 2, screenHeight - height, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        // The press that closes a dialog is not recorded as held.
        if (message != null && messageKind == 1) {
            closeMessage();
            return;
        }
        keys |= 1 << getGameAction(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keys &= ~(1 << getGameAction(keyCode));
    }
}
