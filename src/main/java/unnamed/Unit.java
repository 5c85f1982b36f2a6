package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A party member or a battle combatant. Party members have the types -1, -2 and -3
 * (Flags.firstUnit, secondUnit, thirdUnit; member index 0-2 in the save arrays); enemies have
 * types 0 and up, the rows of /attack/npcData.txt (BattleScreen.npcTable).
 *
 * <p>In battle the unit fills its time gauge (tick, isDone, gaugePermille), takes its turn (reset,
 * then rest at its end), and walks to its target, strikes and walks back (setTarget,
 * setAttackMove or setAction, then refresh every frame until target is -1 again).</p>
 */
public final class Unit extends Actor {
    /**
     * Start values of the three party members: max HP, defense, evade percent, gauge step per
     * frame, equipment slots, rank, max MP. HP, MP, base attack and exp come from the save.
     */
    public static final int[][] startStats = {
            {200, 3, 5, 30, 2, 0, 50},
            {200, 2, 10, 34, 2, 0, 50},
            {200, 4, 8, 32, 2, 0, 50}};
    /** Gauge value at which the unit takes its turn; gaugePermille reports it in 0..1000. */
    private static final int FULL = 1000;
    // Attribute rows 0-3 (HP, MP, attack, defense) of a weapon and of an accessory, and the bonus
    // type code of rows 0-4 (row 4 is the evade percent).
    private static final int[] WEAPON_ROWS = {5, 6, 3, 4};
    private static final int[] ACCESSORY_ROWS = {4, 5, 2, 3};
    private static final int[] BONUS_TYPES = {28, 29, 30, 32, 41};
    private static final int[] MARK_COLORS = {0x40c040, 0xe0e040, 0x8040e0, 0xe04040};
    private static String[] names;

    /** Type: -1..-3 party member, 0 and up enemy row. */
    public int unitType;
    public int hp;
    public int mp;
    /** Max HP and MP before equipment and skill-grid bonuses; maxHp() and maxMp() add them. */
    public int maxHp;
    public int maxMp;
    /** Base attack; saved for party members. */
    public int power;
    /** Number of skill-grid levels open (party). */
    public int level;
    public boolean dead;
    // Status turns (addStatus kinds 0-3): poison, stun, sealed skills, confusion.
    public int poisonTurns;
    public int stunTurns;
    public int sealTurns;
    public int confusionTurns;
    /** Turns of the power-up of addStatus kinds 6 and 7 (attack x1.5). */
    public int powerUpTurns;
    /** Enemy script stage, 0 until its opening move. */
    public int phase;
    /** Exp reward. */
    public int expReward;
    /** Money tier x 100 + drop plan, -1 for none. */
    public int bonusId;
    /** Frames before the gauge starts to fill. */
    public int delay;
    /** Set on enemies summoned during the battle. */
    public boolean summoned;
    public int animCol;
    public int animRow;
    /** Offsets of the enemy name tag (x) and the party card (y). */
    public int offsetX;
    public int offsetY;
    /** Qi pips gained (> 0) or lost (< 0) still animating on the card, and the animation frame. */
    public int pendingDelta;
    public int effectFrame;
    /** Five slots of {item id (-1 empty), value, value}; slot 0 weapon, the rest accessories. */
    public int[][] equipment;
    public int slotCount;
    /** Skill id (SkillTable row) per skill slot. */
    public int[] skillIds = new int[5];
    /** Per skill slot: 1 open, negative empty (party). */
    public int[] slotIds = new int[5];
    private int exp;
    private int defense;
    private int evade;
    private int rank;
    private int qi;
    private int gauge;
    private boolean halfGauge;
    private boolean skill;
    private boolean effect;
    private int homeX;
    private int homeY;
    private int destX;
    private int destY;
    private int pace;
    private int act;
    private int actTimer;
    private int flash;
    private int anim;
    private Unit foe;
    private String name;
    private AnimatedSprite sprite;

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    /** Sets the type; the time gauge and the qi start empty. */
    public void setType(byte type) {
        unitType = type;
        gauge = 0;
        qi = 0;
    }

    /**
     * Loads the data of the type: for a party member its start values, its saved stats and
     * equipment (GameSaveManager.unitStats/unitEquipment) and its skill grid; for an enemy its
     * npcData row.
     */
    public void load() {
        if (unitType < 0) {
            // -1 maps to 0, -2 to 1 and -3 to 2.
            int member = -unitType - 1;
            maxHp = startStats[member][0];
            defense = startStats[member][1];
            evade = startStats[member][2];
            // speed is the gauge step. At 30 per frame the gauge reaches 1000 after 34 frames.
            speed = startStats[member][3];
            rank = startStats[member][5];
            maxMp = startStats[member][6];
            hp = GameSaveManager.unitStats[member][0];
            mp = GameSaveManager.unitStats[member][1];
            power = GameSaveManager.unitStats[member][2];
            exp = GameSaveManager.unitStats[member][3];
            // The save's own array is shared, not copied, so equipment changes go straight into
            // the save.
            equipment = GameSaveManager.unitEquipment[member];
            dead = false;
            poisonTurns = stunTurns = sealTurns = confusionTurns = 0;
            refreshSkills();
            return;
        }
        int[] row = BattleScreen.npcTable[unitType];
        // An enemy starts at full HP.
        maxHp = hp = row[1];
        power = row[2];
        defense = row[3];
        evade = row[4];
        speed = row[5];
        for (int i = 0; i < 5; i++) {
            // Five consecutive skill ids. A row value of 20 gives 20 to 24.
            skillIds[i] = row[6] + i;
        }
        expReward = row[7];
        bonusId = row[8];
        if (names == null) {
            String[] lines = GameUtil.splitString(GameUtil.instance.readText("/attack/npcData.txt").trim(), "\r\n");
            names = new String[lines.length - 1];
            for (int i = 0; i < names.length; i++) {
                names[i] = GameUtil.splitString(lines[i + 1].trim(), "\t")[1];
            }
        }
        name = names[unitType];
    }

    /** Reads the skill grid of a party member: equipment slots, skill slots and levels open. */
    public void refreshSkills() {
        int member = -unitType - 1;
        // The start value of 2 plus the skill-grid bonus.
        slotCount = startStats[member][4] + GameSaveManager.skillEquipSlotBonus[member];
        // Nine grid levels but only five skill slots. level ends as the highest open index plus
        // one; with levels 0, 1 and 3 open, level is 4.
        for (int i = 0; i < 9; i++) {
            if (i < 5) {
                slotIds[i] = GameSaveManager.openSkillSlots[member][i];
                // Each member owns five skills. Member 1 has skills 5 to 9.
                skillIds[i] = member * 5 + i;
            }
            if (GameSaveManager.openSkillLevels[member][i] == 1) {
                level = i + 1;
            }
        }
    }

    public void setPosition(int newX, int newY) {
        // The home point moves too, so refresh walks back here.
        super.setPosition(newX, newY);
        homeX = newX;
        homeY = newY;
    }

    public int maxHp() {
        return maxHp + extra(GameSaveManager.skillHpBonus, 0);
    }

    public int maxMp() {
        return maxMp + extra(GameSaveManager.skillMpBonus, 1);
    }

    public int attack() {
        int value = power + extra(GameSaveManager.skillAttackBonus, 2);
        // Integer maths: 20 becomes 30 and 15 becomes 22.
        return powerUpTurns > 0 ? value * 3 / 2 : value;
    }

    public int getDefense() {
        return defense + extra(GameSaveManager.skillDefenseBonus, 3);
    }

    /** Percent chance to evade a blow. */
    public int evadeRate() {
        return evade + extra(GameSaveManager.skillEvadeBonus, 4);
    }

    /** Stars 0-5; each raises the qi limit. */
    public int getRank() {
        // The rank bonus applies only to party members.
        return rank + (unitType < 0 ? GameSaveManager.skillRankBonus[-unitType - 1] : 0);
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Skill-grid total plus the equipment bonus of one attribute row (0 HP, 1 MP, 2 attack,
     * 3 defense, 4 evade percent). Enemies have none.
     */
    private int extra(int[] totals, int row) {
        if (unitType >= 0) {
            return 0;
        }
        // Skill-grid total of this member, read first.
        int sum = totals[-unitType - 1];
        for (int slot = 0; slot < 5; slot++) {
            int id = equipment[slot][0];
            if (id >= 0) {
                int[] data = slot == 0 ? ItemDatabase.getWeaponData(id) : ItemDatabase.getAccessoryData(id);
                // Row 4 (evade) has no fixed column and only counts through the bonus pairs.
                if (row < 4) {
                    sum += data[(slot == 0 ? WEAPON_ROWS : ACCESSORY_ROWS)[row]];
                }
                // Pairs of (type code, value): a weapon checks columns 7, 9 and 11, an accessory
                // only column 6. For example, a weapon with data[9] of 30 adds data[10] to attack.
                for (int pair = slot == 0 ? 7 : 6; pair <= (slot == 0 ? 11 : 6); pair += 2) {
                    if (data[pair] == BONUS_TYPES[row]) {
                        sum += data[pair + 1];
                    }
                }
            }
        }
        return sum;
    }

    /** Adds to the HP, kept within 0..maxHp(); the unit is dead while its HP is 0. */
    public void addHp(int amount) {
        // For example, HP 190 with max 200 plus 50 gives 200; minus 300 gives 0.
        hp = Math.max(0, Math.min(maxHp(), hp + amount));
        dead = hp == 0;
    }

    /** Adds to the MP, kept within 0..maxMp(). */
    public void addMp(int amount) {
        mp = Math.max(0, Math.min(maxMp(), mp + amount));
    }

    /** Learning points spent on the skill grid; battles give them. */
    public int getPoints() {
        return exp;
    }

    public void addExp(int amount) {
        exp += amount;
    }

    /** Qi (真气) pips held. */
    public int pipCount() {
        return qi;
    }

    public int maxPips() {
        // Rank 0 allows 3 pips, rank 2 or more allows 5.
        return Math.min(5, 3 + getRank());
    }

    /** Adds qi within 0..maxPips() and starts the card animation of the pips gained or lost. */
    public void addQi(int amount) {
        int old = qi;
        qi = Math.max(0, Math.min(maxPips(), qi + amount));
        pendingDelta = qi - old;
        // When a clamp absorbs the whole change, pendingDelta is 0. A gain plays the animation
        // from its last frame, a loss from frame 0.
        effectFrame = pendingDelta > 0 ? BattleScreen.qiSprite.getFrameCount() - 1 : 0;
    }

    /** Fills the time gauge by the unit's step. */
    public void tick() {
        if (dead) {
            return;
        }
        // The delay runs out before the gauge starts to fill.
        if (delay > 0) {
            delay--;
        } else {
            // Not capped here, so the gauge can pass 1000; gaugePermille caps only what it
            // reports.
            gauge += speed;
        }
    }

    /** The gauge is full: the unit takes its turn. */
    public boolean isDone() {
        return !dead && gauge >= FULL;
    }

    /** The time gauge in 0..1000. */
    public int gaugePermille() {
        return Math.min(gauge, FULL);
    }

    /**
     * Start of the unit's turn: the gauge empties (half after setHalfGauge(true)) and a party member
     * gains three qi.
     */
    public void reset() {
        // halfGauge is used once and then cleared.
        gauge = halfGauge ? FULL / 2 : 0;
        halfGauge = false;
        if (unitType < 0) {
            addQi(3);
        }
    }

    /** End of the unit's turn: poison takes a tenth of the max HP, then each status counts down. */
    public void rest() {
        if (poisonTurns > 0) {
            // A tenth of maxHp(), 20 of 200, passed to lose directly, so qi never blocks it.
            lose(maxHp() / 10);
            poisonTurns--;
        }
        if (stunTurns > 0) {
            stunTurns--;
        }
        if (sealTurns > 0) {
            sealTurns--;
        }
        if (confusionTurns > 0) {
            confusionTurns--;
        }
        if (powerUpTurns > 0) {
            powerUpTurns--;
        }
        // Back to the standing sequence.
        playAnimation(0);
    }

    public void setHalfGauge(boolean halfGauge) {
        this.halfGauge = halfGauge;
    }

    /** Sets the time gauge to a percentage of full. */
    public void setGaugePercent(int percent) {
        // 50 gives 500. Over 100 goes past full.
        gauge = percent * FULL / 100;
    }

    /**
     * Takes a blow. A unit holding qi spends one pip to block half of it and its defense (at least
     * 1 still lands).
     */
    public void hit(int kind, int amount) {
        if (qi > 0) {
            addQi(-1);
            // For example, a blow of 100 against defense 3 lands 47; a blow of 4 lands 1.
            amount = Math.max(1, amount / 2 - getDefense());
        }
        hit(kind);
        lose(amount);
    }

    /** The hit reaction alone: the unit flashes. */
    public void hit(int kind) {
        // drawAt counts this down, one frame per call.
        flash = 4;
    }

    /** The hit reaction alone, as hit(kind). */
    public void hit(int kind, int turns, int amount) {
        hit(kind);
    }

    private void lose(int amount) {
        addHp(-amount);
        // The number shows 60 pixels above the unit.
        HudOverlay.addDamageNumber(0, -amount, x, y - 60);
    }

    public void miss() {
        HudOverlay.addDamageNumber(0, 0, x, y - 60);
    }

    /** Heals both amounts. */
    public void heal(int amount, int bonus) {
        addHp(amount + bonus);
        HudOverlay.addDamageNumber(1, amount + bonus, x, y - 60);
    }

    public void adjust(int hpAmount, int mpAmount) {
        addHp(hpAmount);
        addMp(mpAmount);
    }

    /** Kinds 0-3 poison, stun, seal, confusion; 6 and 7 the power-up. Zero turns cures. */
    public void addStatus(int kind, int turns) {
        switch (kind) {
            case 0:
                poisonTurns = turns;
                break;
            case 1:
                stunTurns = turns;
                break;
            case 2:
                sealTurns = turns;
                break;
            case 3:
                confusionTurns = turns;
                break;
            default:
                // Any kind other than 0 to 3 sets the power-up.
                powerUpTurns = turns;
                break;
        }
    }

    /** A battle effect of the given kind, offset from the unit. */
    public void addEffect(int kind, int dx, int dy) {
        // dy is subtracted, so a positive dy goes up.
        BattleScreen.magicEffects.add(kind, x + dx, y - dy);
    }

    public void playEffect() {
        BattleScreen.magicEffects.add(0, x, y - 40);
    }

    /** Selects the body animation (sequence of /attack/unit.sprite). */
    public void playAnimation(int animation) {
        anim = animation;
        if (sprite != null) {
            sprite.setAnimation(animation);
        }
    }

    public void setTarget(Unit unit) {
        foe = unit;
    }

    /** A plain attack on the target, from (toX, toY) when move is set; it costs one qi. */
    public void setAttackMove(boolean all, boolean fast, boolean move, int step, int toX, int toY) {
        // The qi cost is taken even at 0 qi; addQi keeps it at 0.
        addQi(-1);
        skill = false;
        start(move, step, toX, toY);
    }

    /**
     * A skill (the battle's selected one, applied by BattleScreen.applySkill at the blow), from
     * (toX, toY) when move is set; withEffect adds a burst on the target.
     */
    public void setAction(boolean all, boolean move, int slot, boolean withEffect, int toX, int toY) {
        skill = true;
        effect = withEffect;
        // A skill always walks at 6 pixels a frame.
        start(move, 6, toX, toY);
    }

    private void start(boolean move, int step, int toX, int toY) {
        pace = step;
        destX = toX;
        destY = toY;
        // Stages: 0 walk out, 1 strike, 2 walk home. Without move the unit strikes where it
        // stands.
        act = move ? 0 : 1;
        actTimer = 0;
        // 0 while the move runs; refresh sets -1 at the end.
        target = 0;
        playAnimation(move ? 1 : 2);
    }

    /** One battle frame of the current move: walk there, strike, walk home; then target is -1. */
    public void refresh() {
        if (target == -1) {
            return;
        }
        if (act == 0) {
            if (walk(destX, destY)) {
                act = 1;
                playAnimation(2);
            }
        } else if (act == 1) {
            // The blow lands once, on frame 6; the strike stage lasts 16 frames.
            if (++actTimer == 6) {
                strike();
            }
            if (actTimer >= 16) {
                act = 2;
                playAnimation(1);
            }
        } else if (walk(homeX, homeY)) {
            target = -1;
            playAnimation(0);
        }
    }

    private boolean walk(int toX, int toY) {
        // Each axis moves at most pace and never overshoots. At pace 6 and 20 pixels away the
        // steps are 6, 6, 6 and 2, ending exactly on the point.
        x += Math.max(-pace, Math.min(pace, toX - x));
        y += Math.max(-pace, Math.min(pace, toY - y));
        return x == toX && y == toY;
    }

    private void strike() {
        if (skill) {
            GameController.battle.applySkill();
            if (effect) {
                BattleScreen.magicEffects.add(0, foe.x, foe.y - 40);
            }
        } else if (GameUtil.randomBelow(100) < foe.evadeRate()) {
            foe.miss();
        } else {
            // The blow is five times attack() before hit(kind, amount) reduces it.
            foe.hit(1, attack() * 5);
        }
    }

    /** The body; a fallen unit is not drawn. */
    public void draw(Graphics g) {
        if (sprite == null) {
            // Made on the first draw. The animation chosen earlier is applied now, since
            // playAnimation only stored it.
            sprite = new AnimatedSprite("/attack/unit.sprite", "/attack/unit.png");
            sprite.setAnimation(anim);
        }
        if (!dead) {
            sprite.draw(g, x, y);
        }
        // Advances even for a fallen unit.
        sprite.nextFrame();
    }

    /** Drawn over the effects: the hit flash and a mark per status. */
    public void drawAt(Graphics g, int offX, int offY) {
        if (dead) {
            return;
        }
        if (flash > 0) {
            flash--;
            g.setColor(0xffffff);
            // A width of 31 and height of 47 outline a 32 x 48 box.
            g.drawRect(x + offX - 16, y + offY - 44, 31, 47);
        }
        int[] turns = {poisonTurns, stunTurns, sealTurns, confusionTurns};
        for (int i = 0; i < 4; i++) {
            if (turns[i] > 0) {
                g.setColor(MARK_COLORS[i]);
                // One 4 x 4 mark per status, 5 pixels apart, in the order poison, stun, seal,
                // confusion.
                g.fillRect(x + offX - 10 + i * 5, y + offY - 52, 4, 4);
            }
        }
    }

    public String getName() {
        return name;
    }

    public void dispose() {
        // The next draw creates the sprite again.
        sprite = null;
    }
}
