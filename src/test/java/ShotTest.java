/*
 * Checks what player shots do to npcs: kill rewards, damage rules by npc type, the boss kill that
 * clears the stage and restarts it, and levelling up from experience. Every test starts on a
 * fresh, empty stage in play.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ShotTest {
    Game game;

    @Before
    public void play() {
        game = Phone.playing();
    }

    // a still player shot over the npc, moved once
    private void shootAt(Npc npc) {
        Game.spriteManager.spawn(npc.posX, npc.posY - 10, 0, 1, 9, 0, 0, 0, 0, 0);
        Game.spriteManager.updateSprites(new int[0][]);
    }

    @Test
    public void shotsKillMonsterForItsExperienceAndMoney() {
        Npc npc = Phone.place(15, Game.player.posX + 50);
        // FIRE is held for up to 100 frames, stopping as soon as the npc has left Game.monsters.
        Game.keys = Phone.FIRE;
        for (int i = 0; i < 100 && Game.monsters.contains(npc); i++) {
            Phone.frame(game);
        }
        assertFalse(Game.monsters.contains(npc));
        assertTrue(npc.hitPoints <= 0);
        // A type 15 kill gives 12 experience, 10 money and counts one kill.
        assertEquals(12, Game.player.experience);
        assertEquals(10, Game.player.money);
        assertEquals(1, Game.kills);
    }

    @Test
    public void damageIsAtLeastOneAndOnlyForTypesTenToTwenty() {
        Npc armoured = Phone.place(15, 300);
        // A defense far above the attack still costs one point per hit, leaving 39.
        armoured.defense = 100;
        shootAt(armoured);
        assertEquals(39, armoured.hitPoints);
        assertTrue(armoured.wasHit);

        // Type 1 lies outside 10 to 20, so the shot leaves its 10 hit points untouched.
        Npc harmless = Phone.place(1, 400);
        shootAt(harmless);
        assertEquals(10, harmless.hitPoints);

        Npc boss = Phone.place(31, 500);
        int bossPoints = boss.hitPoints;
        shootAt(boss);
        assertEquals("the boss loses a point a hit", bossPoints - 1, boss.hitPoints);
        assertTrue(boss.hasHitFx);
    }

    @Test
    public void killingTheBossClearsTheStageThenItStartsOver() {
        // With one point left, a single hit kills the boss. That clears the stage and queues both
        // a bonus effect and a map effect.
        Npc boss = Phone.place(31, 500);
        boss.hitPoints = 1;
        shootAt(boss);
        assertTrue(boss.dead && Game.stageCleared);
        boolean bonus = false, mapEffect = false;
        for (int i = 0; i < Game.effects.size(); i++) {
            bonus |= ((HudEffect) Game.effects.elementAt(i)).state == HudEffect.STATE_BONUS;
            mapEffect |= ((HudEffect) Game.effects.elementAt(i)).state == HudEffect.STATE_MAP_EFFECT;
        }
        assertTrue(bonus && mapEffect);
        // Within 20 frames the cleared stage starts over: the countdown runs and six monsters are
        // back.
        for (int i = 0; i < 20 && Game.stageCleared; i++) {
            Phone.frame(game);
        }
        assertFalse(Game.stageCleared);
        assertTrue(Game.countdownRunning);
        assertEquals(6, Game.monsters.size());
    }

    @Test
    public void levelUpFromExperience() {
        // 45 experience means level 3 with attack 14, and updateStats refills hit points to the
        // maximum.
        Game.player.experience = 45;
        Game.player.updateStats();
        assertEquals(3, Game.player.level);
        assertEquals(14, Game.player.attack);
        assertEquals(Game.player.maxHitPoints, Game.player.hitPoints);
    }
}
