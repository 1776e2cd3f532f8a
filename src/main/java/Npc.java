// The monsters of a stage, their numbers from the stage data (TileMap.npcStats of their type).
public class Npc extends Monster {
    private int projectileKind;
    private int projectileAnim;

    public Npc(byte type, short x, short y) {
        int[] stats = Game.map.npcStats[type];
        // The type doubles as state, which isBoss compares with the stage number plus 31.
        state = type;
        setX(x);
        setY(y);
        hitPoints = stats[1];
        defense = (short) stats[2];
        attack = (short) stats[3];
        money = stats[4];
        experience = stats[5];
        speed = stepSize = (short) stats[6];
        cooldownMs = (short) stats[7];
        projectileKind = stats[8];
        projectileAnim = stats[9];
        facingRight = false;
        loadNpcSprite((byte) 0, type, Game.sheet);
        // Action 1 is animation 0 facing left, which matches facingRight set to false just above.
        setAction((byte) 1);
        updateAnimation();
        if (type == 1) spawnEffect(x, y, 0, HudEffect.STATE_APPEAR);
    }

    private boolean isBoss() {
        return state == Game.stage + 31;
    }

    protected void think() {
        if (dead || updateStun()) return;
        int dx = Game.player.posX - posX;
        // Does nothing while the player is more than a screen width away along x.
        if (Math.abs(dx) > Game.screenWidth) return;
        facingRight = dx > 0;
        // Stands (action base 0) when something blocks within 10 px; otherwise walks (base 2)
        // toward the player.
        if (isBlocked((byte) 10)) {
            face(0);
        } else {
            face(2);
            moveAndCheck();
        }
        // Fires only with a nonzero projectile kind, the player within half a screen width and
        // canAttack true; the shot carries this npc as owner and its attack.
        if (projectileKind != 0 && Math.abs(dx) < Game.screenWidth / 2 && canAttack(this)) {
            ready = false;
            lastTriggerTime = System.currentTimeMillis();
            Game.spriteManager.spawn(posX, posY, 5, projectileKind, facingRight ? 9 : 27, 12, -16, attack, flip, projectileAnim).owner = this;
            // Only a boss's shot raises the burst flag, and updateLogic lowers it again on the
            // next tick.
            hasBurstFx = isBoss();
        }
    }

    protected void updateLogic() {
        // A hit is handled once: the npc is stunned, shows the hurt action (base 4) and is pushed
        // by moveBy(8).
        if (wasHit) {
            wasHit = false;
            setStunned(true);
            stunPhase = false;
            face(4);
            moveBy(8);
        }
        hasHitFx = false;
        hasBurstFx = false;
    }

    // the boss loses a hit point to each shot
    protected void onHit() {
        if (isBoss()) {
            hasHitFx = true;
            if (--hitPoints <= 0) die();
        }
    }

    // a dead npc has no body box, so no shot hits it again before Game drops it
    protected void die() {
        dead = true;
        hitLeft = hitTop = hitRight = hitBottom = 0;
        Game.kills++;
        if (isBoss()) {
            hasBurstFx = true;
            Game.clearStage();
        } else {
            // Other npcs roll a drop and show their money and experience 30 px above, with the
            // experience 20 px to the right.
            rollDrop();
            HudEffect money = new HudEffect(posX, posY - 30, (byte) 0, HudEffect.STATE_MONEY);
            money.setAttribute(HudEffect.STATE_MONEY, (short) this.money);
            HudEffect exp = new HudEffect(posX + 20, posY - 30, (byte) 0, HudEffect.STATE_EXPERIENCE);
            exp.setAttribute(HudEffect.STATE_EXPERIENCE, (short) experience);
            Game.effects.addElement(money);
            Game.effects.addElement(exp);
        }
    }

    protected boolean isFinished() {
        return dead;
    }
}
