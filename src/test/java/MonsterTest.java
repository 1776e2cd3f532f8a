/*
 * Exercises monster behaviour on a stage that Phone.playing() has already run past its countdown,
 * with no monsters on it. Each test drives the static Game state directly. It spawns shots through
 * Game.spriteManager, places Npcs and calls their think, moveAndCheck and updateLogic steps one at
 * a time, then checks positions, hit points and sprite frames. The state is static, so @Before
 * builds a new game for every test.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MonsterTest {
    Game game;

    @Before
    public void play() {
        game = Phone.playing();
    }

    @Test
    public void monsterShotHurtsAndKnocksBackPlayerOncePerHurt() {
        Player player = Game.player;
        short x = player.posX;
        // The shot starts 10 above the player and heads 9, which the direction test below shows
        // points right. One update must land it: hit points go from 100 to 92 and the player is
        // pushed 12 to the right.
        Game.spriteManager.spawn(x, player.posY - 10, 0, 2, 9, 0, 0, 8, 0, 3);
        Game.spriteManager.updateSprites(new int[0][]);
        assertEquals(92, player.hitPoints);
        assertEquals("knocked the way the shot flies", x + 12, player.posX);
        assertEquals(4, player.actionId);

        // This shot flies the other way, at heading 27. The player is still in action 4, so the
        // hit does no damage.
        Game.spriteManager.spawn(player.posX, player.posY - 10, 0, 2, 27, 0, 0, 8, 1, 3);
        Game.spriteManager.updateSprites(new int[0][]);
        assertEquals("no damage while hurt", 92, player.hitPoints);

        // With hit points at zero, a single frame restarts the stage, which restores 100 hit
        // points and runs the countdown again.
        player.hitPoints = 0;
        Phone.frame(game);
        assertEquals("the stage starts over", 100, Game.player.hitPoints);
        assertTrue(Game.countdownRunning);
    }

    @Test
    public void monsterShotIsDrawnOnceAFrameFromItsOwnSheet() {
        Phone.place(15, Game.player.posX + 40);
        Npc shooter = Phone.place(15, Game.player.posX + 60);
        shooter.think();
        // The shot fired by think() is the newest sprite in the list.
        MovingSprite shot = (MovingSprite) SpriteManager.sprites.lastElement();
        // Each drawSprites call advances the shot one frame, so two draws give frame 2, whether or
        // not its monster still exists.
        Game.spriteManager.drawSprites(Phone.screen);
        assertEquals(1, shot.frame);
        Game.monsters.removeAllElements();
        Game.spriteManager.drawSprites(Phone.screen);
        assertEquals("still drawn after its monster is gone", 2, shot.frame);
    }

    @Test
    public void walkStopsAtWallsAndTypeElevenAtLadders() {
        // Tiles are 16 pixels wide, so x = 399 is the last pixel before column 25. A solid tile 1
        // there stops the walker where it stands.
        Game.map.tiles[8][25] = 1;
        Npc walker = Phone.place(15, 25 * 16 - 1);
        walker.facingRight = true;
        walker.moveAndCheck();
        assertEquals(25 * 16 - 1, walker.posX);

        // With tile 4 on map type 4, a type 15 walker steps 2 pixels through, from 399 to 401.
        Game.map.tiles[8][25] = 4;
        Game.map.mapType = 4;
        walker.moveAndCheck();
        assertEquals("only type 11 keeps off ladders", 25 * 16 + 1, walker.posX);
        Game.monsters.removeElement(walker);
        // The climber starts at 397. Two steps take it to 399, where it halts on map type 4 and
        // passes only once the map type is 3.
        Npc climber = Phone.place(11, 25 * 16 - 3);
        climber.facingRight = true;
        climber.moveAndCheck();
        climber.moveAndCheck();
        assertEquals(25 * 16 - 1, climber.posX);
        Game.map.mapType = 3;
        climber.moveAndCheck();
        assertEquals(25 * 16 + 1, climber.posX);
        assertEquals("shadow on the top of the ground it stands in", Game.map.groundY, Game.map.groundBelow(100, Game.map.groundY + 6));
    }

    @Test
    public void directionSnapsToHeadingsAndTurnsAimedShot() {
        SpriteManager manager = Game.spriteManager;
        // Positions carry 10 fraction bits, while target points are plain pixels.
        int x = 100 << 10;
        int y = 100 << 10;
        // Straight up from (100,100) gives 0, straight right gives 9, straight left gives 27.
        // Slanted targets snap to nearby headings such as 3, 12, 21 and 30.
        assertEquals(0, manager.directionBetween(x, y, 100, 50));
        assertEquals(3, manager.directionBetween(x, y, 150, 13));
        assertEquals(9, manager.directionBetween(x, y, 150, 100));
        assertEquals(12, manager.directionBetween(x, y, 187, 150));
        assertEquals(21, manager.directionBetween(x, y, 50, 187));
        assertEquals(27, manager.directionBetween(x, y, 50, 100));
        assertEquals(30, manager.directionBetween(x, y, 13, 50));

        SpriteManager.sprites.removeAllElements();
        MovingSprite shot = manager.spawn(100, 100, 5, 3, 9, 0, 0, 8, 0, 3);
        // The shot is sprite 0 at heading 9, and the target lies straight below. Each call turns
        // it by two headings, so 9 becomes 11.
        manager.turnSprite(0, new int[][] { { 100, 200 } });
        assertEquals("two headings toward the target", 11, shot.angleIndex);
        manager.turnSprite(0, new int[][] { { 100, 50 } });
        assertEquals("two back toward a target up", 9, shot.angleIndex);
        // From 35, turning two toward heading 9 wraps round past 0 to 1.
        shot.angleIndex = 35;
        manager.turnSprite(0, new int[][] { { 150, 100 } });
        assertEquals("on past heading 0", 1, shot.angleIndex);
    }

    @Test
    public void stunnedMonsterWaitsUntilTheTimerRunsOut() throws InterruptedException {
        Npc npc = Phone.place(15, Game.player.posX + 60);
        // The first think() only starts the stun timer; it does not clear the stun.
        npc.setStunned(true);
        npc.think();
        assertTrue("the first tick starts the timer", npc.isStunned());
        npc.wasHit = true;
        // A hit while stunned pushes the npc 8 pixels away from the player, from +60 to +68, and
        // leaves it stunned.
        npc.updateLogic();
        assertTrue(npc.isStunned());
        assertEquals("knocked back from the player", Game.player.posX + 68, npc.posX);
        npc.think();
        assertEquals(Game.player.posX + 68, npc.posX);
        // The stun timer runs on wall-clock time, so the test sleeps past it. The next think()
        // clears the stun and the one after steps the npc 2 pixels back toward the player.
        Thread.sleep(450);
        npc.think();
        assertFalse(npc.isStunned());
        npc.think();
        assertEquals(Game.player.posX + 66, npc.posX);
    }
}
