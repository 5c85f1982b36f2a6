/*
 * Plays timed visual effects for spells, hits and short scripted NPC moves, each chosen by an
 * integer type. A caller starts an effect with startMagic, which stores the type, raises that
 * effect's flag, loads any sprites it lacks and primes its counters. The caller then calls
 * setOrigin, whose handling depends on the type just stored. render is called once per frame: it
 * draws every active effect in a fixed order, advances frames and counters, and clears a flag and
 * sets needsCleanup when an effect ends. cleanup then waits out lifeTimer before dropping the
 * sprites of inactive effects; timer, centerX/centerY and stepCounter are shared by all types, so
 * each startMagic overwrites them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

/**
 * Effect player registered as a KeyHandler; both key callbacks are empty, so effects react only to
 * startMagic, setOrigin, render and cleanup calls.
 */
public final class MagicEffect implements KeyHandler {
    private int magicType = -1; // 当前魔法类型

    /**
     * Loaded by types 0, 4 and 11, which all draw it in different patterns.
     */
    private AnimatedSprite magicSprite;
    /**
     * Used by types 1 and 5, which share one sprite and therefore one frame position.
     */
    private AnimatedSprite hitSprite;
    /**
     * Loaded from the same sprite and image files as hitSprite but kept as a separate instance, so
     * type 6 keeps its own frame position.
     */
    private AnimatedSprite altHitSprite;
    /**
     * Three spears per direction; startMagic builds all nine from the one sheetImage.
     */
    private AnimatedSprite[] upSprites;
    private AnimatedSprite[] leftSprites;
    private AnimatedSprite[] rightSprites;
    private Image sheetImage;
    private AnimatedSprite projectileSprite;
    /**
     * Index 0 holds the state: 1 means moving and drawn, -1 means free for the spawn loop in
     * render.
     */
    private int[][] projectiles;// 每行代表一个技能实例，每列代表一个技能的属性（状态、X、Y）
    private AnimatedSprite attackSprite;
    private AnimatedSprite npcSprite;
    // 状态标志
    private boolean magicActive;
    private boolean burstActive;
    private boolean lineEffectActive;
    private boolean hitActive;
    private boolean altHitActive;
    private boolean spearActive;
    private boolean projectileActive;
    private boolean attackActive;
    private boolean npcActive;
    private boolean pillarActive;
    private boolean auxActive;
    private boolean npcDescentActive;
    /**
     * Set by render when an effect ends and consumed by cleanup, which resets it to false.
     */
    private boolean needsCleanup;

    /**
     * Draw position for type 0 only; the other types draw relative to centerX/centerY or
     * effectX/effectY.
     */
    private int originX;
    private int originY;
    /**
     * Hit position for types 1, 5 and 6; type 1 moves it to a random point near the center after
     * each animation cycle.
     */
    private int effectX;
    private int effectY;
    /**
     * Reset to 0 by type 1; render does not read it.
     */
    private int effectTimer = 0;

    /**
     * Current spear positions, one row per spear, replaced by setOrigin for type 3 each time the
     * spear effect starts.
     */
    private int[][] spearUpPos = new int[3][2];
    private int[][] spearLeftPos = new int[3][2];
    private int[][] spearRightPos = new int[3][2];

    /**
     * Burst rows are indexed as state (0 waiting, 1 drawing, -1 finished), horizontal offset, a
     * field set only to 0, current frame, and renders drawn so far. Starts with nine rows;
     * startMagic for type 4 replaces it with eight rows only when it also has to load magicSprite.
     */
    private int[][] burstSlots = new int[9][5];
    private int centerX = 0;
    private int centerY = 0;
    /**
     * Meaning depends on the type: a countdown for most effects, and the phase index for the two
     * NPC scripts.
     */
    private int timer = 0;
    /**
     * Number of extra cleanup calls to wait once an effect has finished; set to 20 by every
     * startMagic.
     */
    private int lifeTimer = 0;
    /**
     * Counts renders inside the current NPC phase and is cleared at each phase change.
     */
    private int stepCounter = 0;
    /**
     * Phase row into pillarOffsets, 0 to 3; value 4 means all phases are shown and the effect ends
     * on the next render.
     */
    private int pillarIndex = 0;
    // 每个阶段的光点偏移
    private int[][][] pillarOffsets = {
            {
                    {0, -76},
                    {0, -48}, {0, -23}, {0, 0}, {0, 23}, {0, 48}, {0, 76},
                    {-76, 0}, {-48, 0}, {-23, 0}, {23, 0}, {48, 0}, {76, 0}
            },
            {
                    {-55, -53}, {55, -53}, {-37, -35}, {37, -35}, {0, 0}, {-36, 36}, {36, 36}, {-55, 53},
                    {55, 53}
            },
            {
                    {0, -76},
                    {-44, -64}, {44, -64}, {-76, 0}, {76, 0},
                    {-66, 41}, {66, 41},
                    {-34, 70}, {34, 70}, {0, 76}
            },
            {
                    {0, -90},
                    {-19, -59}, {19, -59},
                    {-32, -34}, {32, -34},
                    {-95, -22}, {95, -22},
                    {-72, 2}, {72, 2},
                    {-51, 26}, {51, 26},
                    {-55, 57}, {55, 57},
                    {0, 62},
                    {-28, 74}, {28, 74},
                    {-59, 88}, {59, 88}
            }
    };
    /**
     * Row into stripeWidths; advanced once per render, so a flash lasts six renders.
     */
    private int stripeIndex = 0;
    /**
     * 0 draws a horizontal band 240 pixels wide across the stripe line; 1 draws a vertical band
     * 320 pixels tall.
     */
    private int stripeDir = 0;
    private int stripeX = 0;
    private int stripeY = 0;
    private boolean stripeActive;
    /**
     * Each row gives the outer, middle and inner band widths drawn on both sides of the line. Row
     * {1, 2, 3} covers 2 * (1 + 2 + 3) = 12 pixels; a zero width draws nothing, so the flash grows
     * and then shrinks.
     */
    private int[][] stripeWidths = {
            {0, 0, 1},
            {0, 1, 2},
            {1, 2, 3},
            {1, 2, 3},
            {0, 1, 2},
            {0, 0, 1}
    };

    /**
     * Counts down from 9 once every five values of GameConfig.frameCounter and stops at 0; each
     * step below 9 releases one more spear.
     */
    private int spearCountdown = 9;


    /**
     * Stops every effect at once without unloading sprites or touching the counters; stripeActive
     * is not cleared, so a running flash still completes.
     */
    public final void resetFlags() {
        magicActive = false;
        lineEffectActive = false;
        spearActive = false;
        burstActive = false;
        hitActive = false;
        altHitActive = false;
        projectileActive = false;
        attackActive = false;
        npcActive = false;
        pillarActive = false;
        auxActive = false;
        npcDescentActive = false;
        needsCleanup = false;
    }

    /**
     * Starting a type always resets lifeTimer, needsCleanup and stepCounter first, even for type
     * 12 and unknown types, which set no flag and draw nothing.
     */
    public final void startMagic(int type) {
        magicType = type;
        lifeTimer = 20;
        needsCleanup = false;
        stepCounter = 0;
        // Every case loads its sprite only when the field is null, so a sprite kept between uses
        // also keeps its current frame.
        switch (type) {
            case 0:
                magicActive = true;
                if (magicSprite == null) {
                    magicSprite = new AnimatedSprite("/magic/magic0.sprite", "/magic/magic0.png");
                }
                timer = 0;
                return;
            case 1:
                lineEffectActive = true;
                if (hitSprite == null) {
                    hitSprite = new AnimatedSprite("/magic/dgjy0.sprite", "/magic/dgjy0.png");
                }
                timer = 50;
                effectTimer = 0;
                return;
            case 2:
                projectileActive = true;
                if (projectileSprite == null) {
                    projectileSprite = new AnimatedSprite("/magic/dg.sprite", "/magic/dg.png");
                }
                // Twenty free slots; the spawn loop in render fills one of them at most on each
                // even frame while timer is above 20.
                projectiles = new int[20][3];
                for (int i = 0; i < projectiles.length; i++) {
                    projectiles[i][0] = -1; // 状态
                    projectiles[i][1] = -1; // X坐标
                    projectiles[i][2] = -100; // Y坐标
                }
                timer = 100;
                return;
            case 3:
                spearActive = true;
                // The sheet and all nine spear sprites are built together, so a non-null
                // sheetImage means the three arrays were created with it.
                if (sheetImage == null) {
                    sheetImage = ImageLoader.loadImage("/magic/ljyhy0.png");
                    upSprites = new AnimatedSprite[3];
                    leftSprites = new AnimatedSprite[3];
                    rightSprites = new AnimatedSprite[3];
                    for (int i = 0; i < 3; i++) {
                        upSprites[i] = new AnimatedSprite("/magic/ljyhyU.sprite", sheetImage);
                        leftSprites[i] = new AnimatedSprite("/magic/ljyhyL.sprite", sheetImage);
                        rightSprites[i] = new AnimatedSprite("/magic/ljyhyR.sprite", sheetImage);
                    }
                }
                // Resets the release countdown so all nine spears start again in their fixed
                // order.
                spearCountdown = 9;
                timer = 50;
                return;
            case 4:
                burstActive = true;
                if (magicSprite == null) {
                    magicSprite = new AnimatedSprite("/magic/magic0.sprite", "/magic/magic0.png");
                    // burstSlots is replaced only on this path; otherwise the existing array keeps
                    // its size and setOrigin rewrites every row.
                    burstSlots = new int[8][5];
                }
                timer = 60;
                return;
            case 5:
                hitActive = true;
                if (hitSprite == null) {
                    hitSprite = new AnimatedSprite("/magic/dgjy0.sprite", "/magic/dgjy0.png");
                }
                timer = 0;
                return;
            case 6:
                altHitActive = true;
                if (altHitSprite == null) {
                    altHitSprite = new AnimatedSprite("/magic/dgjy0.sprite", "/magic/dgjy0.png");
                }
                timer = 0;
                return;
            case 7:
                projectileActive = true;
                if (projectileSprite == null) {
                    projectileSprite = new AnimatedSprite("/magic/dg.sprite", "/magic/dg.png");
                }
                // A single free slot that render respawns at y 340 whenever it is free while timer
                // is above 20.
                projectiles = new int[1][3];
                for (int i = 0; i < projectiles.length; i++) {
                    projectiles[i][0] = -1; // 状态
                    projectiles[i][1] = 0; // X坐标
                    projectiles[i][2] = 320; // Y坐标
                }
                timer = 30;
                return;
            case 8:
                projectileActive = true;
                if (projectileSprite == null) {
                    projectileSprite = new AnimatedSprite("/magic/dg.sprite", "/magic/dg.png");
                }
                // A single slot that starts already moving from the center, so this type never
                // uses the spawn loop.
                projectiles = new int[1][3];
                for (int i = 0; i < projectiles.length; i++) {
                    projectiles[i][0] = 1; // 状态
                    projectiles[i][1] = 0; // X坐标
                    projectiles[i][2] = 0; // Y坐标
                }
                timer = 30;
                return;
            case 9:
                attackActive = true;
                if (attackSprite == null) {
                    attackSprite = new AnimatedSprite("/attack/aSk_5.sprite", "/attack/aSk_5.png");
                }
                timer = 30;
                return;
            case 10:
                npcActive = true;
                if (npcSprite == null) {
                    npcSprite = new AnimatedSprite("/npc/n119.sprite", "/npc/n119.png");
                }
                timer = 0;
                return;
            case 11:
                pillarActive = true;
                pillarIndex = 0;
                if (magicSprite == null) {
                    magicSprite = new AnimatedSprite("/magic/magic0.sprite", "/magic/magic0.png");
                }
                timer = 0;
                return;
            case 12:
                return;
            case 13:
                npcDescentActive = true;
                if (npcSprite == null) {
                    npcSprite = new AnimatedSprite("/npc/n119.sprite", "/npc/n119.png");
                }
                timer = 0;
                return;
            default:
                return;
        }
    }

    /**
     * 设置原点坐标
     */
    public final void setOrigin(int x, int y) {
        // Must follow startMagic, because the type it branches on is the one startMagic just
        // stored; an unknown type stores nothing.
        switch (magicType) {
            case 0:
                originX = x;
                originY = y;
                centerX = x;
                centerY = y;
                return;
            case 1:
                effectX = x;
                effectY = y;
                centerX = x;
                centerY = y;
                return;
            case 2:
                centerX = x;
                centerY = y;
                return;
            case 3:
                centerX = x;
                centerY = y;
                // New arrays place the spears off to three sides. For origin (120, 160), up spears
                // start at (120, -160), left spears at (-120, 160) and right spears at (360, 160).
                spearUpPos = new int[3][2];
                spearLeftPos = new int[3][2];
                spearRightPos = new int[3][2];
                for (int i = 0; i < 3; i++) {
                    spearUpPos[i][0] = x;
                    spearUpPos[i][1] = (y - 320);
                    spearLeftPos[i][0] = (x - 240);
                    spearLeftPos[i][1] = y;
                    spearRightPos[i][0] = (x + 240);
                    spearRightPos[i][1] = y;
                }
                return;
            case 4:
                centerX = x;
                centerY = y;
                if (burstSlots == null) {
                    burstSlots = new int[8][5];
                }
                // Offsets run 0, 15, 30 and so on, so each later slot draws its mirrored pair 15
                // pixels further from the center.
                for (int i = 0; i < burstSlots.length; i++) {
                    burstSlots[i][0] = 0;
                    burstSlots[i][1] = (i * 15);
                    burstSlots[i][2] = 0;
                    burstSlots[i][3] = 0;
                    burstSlots[i][4] = 0;
                }
                // Only the first slot starts drawing; render switches on each next slot in a
                // chain.
                burstSlots[0][0] = 1;
                return;
            case 5:
                effectX = x;
                effectY = y;
                return;
            case 6:
                effectX = x;
                effectY = y;
                return;
            case 7:
                centerX = x;
                centerY = y;
                return;
            case 8:
                centerX = x;
                centerY = y;
                return;
            case 9:
                centerX = x;
                centerY = y;
                return;
            case 10:
                centerX = x;
                centerY = y;
                return;
            case 11:
                centerX = x;
                centerY = y;
                return;
            case 12:
                effectX = x;
                effectY = y;
                centerX = x;
                centerY = y;
                return;
            case 13:
                centerX = x;
                centerY = y;
                return;
        }
    }

    /**
     * Required by KeyHandler; effects take no key input.
     */
    public final void keyPressed(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }

    // 技能特效
    public final void render(Graphics g, int offX, int offY) {
        // 横排五连魔法特效
        if (magicActive && magicSprite != null) {
            // Five copies of the same frame, 20 pixels apart, centered on the origin.
            magicSprite.draw(g, originX + offX, originY + offY);
            magicSprite.draw(g, originX + offX - 20, originY + offY);
            magicSprite.draw(g, originX + offX + 20, originY + offY);
            magicSprite.draw(g, originX + offX - 40, originY + offY);
            magicSprite.draw(g, originX + offX + 40, originY + offY);
            magicSprite.nextFrame();
            // The test runs before the decrement, so with timer starting at 0 the first render
            // only takes it to -1; from the second render on, the effect ends as soon as the
            // sprite reaches its last frame.
            if (timer-- < 0) {
                if (magicSprite.getFrame() >= magicSprite.getFrameCount() - 1) {
                    magicActive = false;
                    needsCleanup = true;
                }
            }
        }
        // 随机出现特效
        if (lineEffectActive && hitSprite != null) {
            // A stripe flash starts each time the sprite is on frame 0, before it is drawn.
            if (hitSprite.getFrame() == 0) {
                startStripes(effectX, effectY);
                System.out.println("打开一个横线效果1");
            }
            hitSprite.draw(g, effectX + offX, effectY + offY);
            hitSprite.nextFrame();
            if (hitSprite.getFrame() >= hitSprite.getFrameCount() - 1) {
                // After a full cycle the next burst appears at a random point within
                // GameUtil.randomRange(-50, 50) of the center on each axis.
                effectX = centerX + GameUtil.randomRange(-50, 50);
                effectY = centerY + GameUtil.randomRange(-50, 50);
                // timer starts at 50 and drops every render, so the effect ends at the first
                // completed cycle after about 50 renders.
                if (timer < 0) {
                    lineEffectActive = false;
                    needsCleanup = true;
                }
            }
            timer--;
        }
        // 命中特效
        if (hitActive && hitSprite != null) {
            // timer starts at 0 and drops only on renders that reach the last frame, so the first
            // such render takes it to -1 and ends the hit after a single cycle.
            if (hitSprite.getFrame() == 0) {
                startStripes(effectX, effectY);
            }
            hitSprite.draw(g, effectX + offX, effectY + offY);
            hitSprite.nextFrame();
            if (hitSprite.getFrame() >= hitSprite.getFrameCount() - 1) {
                timer--;
                if (timer < 0) {
                    hitActive = false;
                    needsCleanup = true;
                }
            }
        }
        // 命中特效（第二个精灵）
        if (altHitActive && altHitSprite != null) {
            // Same steps as the type 5 hit, with its own sprite and flag but the same
            // effectX/effectY and shared timer.
            if (altHitSprite.getFrame() == 0) {
                startStripes(effectX, effectY);
            }
            altHitSprite.draw(g, effectX + offX, effectY + offY);
            altHitSprite.nextFrame();
            if (altHitSprite.getFrame() >= altHitSprite.getFrameCount() - 1) {
                timer--;
                if (timer < 0) {
                    altHitActive = false;
                    needsCleanup = true;
                }
            }
        }
        // 三方向飞剑特效
        // spearActive 状态为真，并且 upSprites、leftSprites、rightSprites 不为空，才进行绘制操作。
        if (spearActive && upSprites != null && leftSprites != null && rightSprites != null) {
            // All nine spears are drawn every render, including those not yet released, which wait
            // at their start points.
            for (int i = 0; i < 3; i++) {
                if (upSprites[i] != null) {
                    upSprites[i].draw(g, spearUpPos[i][0] + offX, spearUpPos[i][1] + offY);
                }
                if (leftSprites[i] != null) {
                    leftSprites[i].draw(g, spearLeftPos[i][0] + offX, spearLeftPos[i][1] + offY);
                }
                if (rightSprites[i] != null) {
                    rightSprites[i].draw(g, spearRightPos[i][0] + offX, spearRightPos[i][1] + offY);
                }
            }
            if (GameConfig.frameCounter % 5 == 0) {
                spearCountdown--;
                if (spearCountdown < 0) {
                    spearCountdown = 0;
                }
            }
            // Spears leave one at a time. Each step the countdown drops below 9 releases one more
            // spear, in the order up 0, left 0, right 0, up 1, left 1, right 1, up 2, left 2,
            // right 2. Each released spear moves 30 pixels per render call and hits on the call
            // that takes it past 30 pixels beyond the center.
            if (spearCountdown < 9) {
                spearUpPos[0][1] += 30;
                // Moving 30 pixels a step, exactly one step lands in the range (centerY + 30,
                // centerY + 60]. An up spear starts 320 above, so after twelve steps it is 360
                // below its start, 40 past the center, and hits once.
                if (spearUpPos[0][1] > centerY + 30 && spearUpPos[0][1] <= centerY + 60) {
                    upSprites[0].setPlaying(false);
                    // startMagic changes magicType to the hit type and resets timer, so the
                    // following setOrigin stores the hit point in effectX/effectY while the spear
                    // positions and spearActive stay as they are.
                    startMagic(6);
                    setOrigin(centerX + GameUtil.randomRange(-50, 50),
                            centerY + GameUtil.randomRange(-50, 50));
                }
                if (spearCountdown < 8) {
                    spearLeftPos[0][0] += 30;
                    // A left spear starts 240 left of the center, so it hits on its tenth step, at
                    // 300 pixels moved and 60 past the center.
                    if (spearLeftPos[0][0] > centerX + 30 && spearLeftPos[0][0] <= centerX + 60) {
                        leftSprites[0].setPlaying(false);
                        startMagic(5);
                        setOrigin(centerX, centerY);
                    }
                    if (spearCountdown < 7) {
                        spearRightPos[0][0] -= 30;
                        // Right spears move left and hit on the step that takes them between 30
                        // and 60 pixels left of the center.
                        if (spearRightPos[0][0] < centerX - 30 && spearRightPos[0][0] >= centerX - 60) {
                            rightSprites[0].setPlaying(false);
                            startMagic(6);
                            setOrigin(centerX, centerY);
                        }
                        if (spearCountdown < 6) {
                            spearUpPos[1][1] += 30;
                            if (spearUpPos[1][1] > centerY + 30 && spearUpPos[1][1] <= centerY + 60) {
                                upSprites[1].setPlaying(false);
                                startMagic(5);
                                setOrigin(centerX, centerY);
                            }
                            if (spearCountdown < 5) {
                                spearLeftPos[1][0] += 30;
                                if (spearLeftPos[1][0] > centerX + 30 && spearLeftPos[1][0] <= centerX + 60) {
                                    leftSprites[1].setPlaying(false);
                                    startMagic(6);
                                    setOrigin(centerX, centerY);
                                }
                                if (spearCountdown < 4) {
                                    spearRightPos[1][0] -= 30;
                                    if (spearRightPos[1][0] < centerX - 30 && spearRightPos[1][0] >= centerX - 60) {
                                        rightSprites[1].setPlaying(false);
                                        startMagic(5);
                                        setOrigin(centerX, centerY);
                                    }
                                    if (spearCountdown < 3) {
                                        spearUpPos[2][1] += 30;
                                        if (spearUpPos[2][1] > centerY + 30 && spearUpPos[2][1] <= centerY + 60) {
                                            upSprites[2].setPlaying(false);
                                            startMagic(6);
                                            setOrigin(centerX, centerY);
                                        }
                                        if (spearCountdown < 2) {
                                            spearLeftPos[2][0] += 30;
                                            if (spearLeftPos[2][0] > centerX + 30 && spearLeftPos[2][0] <= centerX + 60) {
                                                leftSprites[2].setPlaying(false);
                                                startMagic(5);
                                                setOrigin(centerX, centerY);
                                            }
                                            if (spearCountdown < 1) {
                                                spearRightPos[2][0] -= 30;
                                                if (spearRightPos[2][0] < centerX - 30 && spearRightPos[2][0] >= centerX - 60) {
                                                    rightSprites[2].setPlaying(false);
                                                    startMagic(6);
                                                    setOrigin(centerX, centerY);
                                                    // The effect ends only on the last right spear's
                                                    // hit; earlier spears stop animating but keep moving
                                                    // and being drawn.
                                                    spearActive = false;
                                                    needsCleanup = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 残影投射特效
        if (projectileActive && projectileSprite != null) {
            // Type 2 draws in screen coordinates, without the camera offset: x is a random column
            // and y falls from 0 until it passes 320. Type 7 rises from 340 until it goes below 0.
            // Type 8 falls relative to the center and ends below Camera.offsetY + 320.
            for (int i = 0; i < projectiles.length; i++) {
                // Only moving slots are drawn and advanced; each moves 30 pixels per render.
                if (projectiles[i][0] == 1) {
                    switch (magicType) {
                        case 2:
                            projectileSprite.draw(g, projectiles[i][1], projectiles[i][2]);
                            projectiles[i][2] += 30;
                            if (projectiles[i][2] > 320) {
                                projectiles[i][0] = -1; // 标记为不活动
                            }
                            break;
                        case 7:
                            projectileSprite.draw(g, centerX + projectiles[i][1] + offX, projectiles[i][2]);
                            projectiles[i][2] -= 30;
                            if (projectiles[i][2] < 0) {
                                projectiles[i][0] = -1; // 标记为不活动
                            }
                            break;
                        case 8:
                            projectileSprite.draw(g, centerX + projectiles[i][1] + offX, centerY + projectiles[i][2] + offY);
                            projectiles[i][2] += 30;
                            if (projectiles[i][2] > Camera.offsetY + 320) {
                                projectiles[i][0] = -1; // 标记为不活动
                            }
                            break;
                    }
                }
            }
            // Spawning happens while timer is above 20. For type 2, timer starts at 100, so spawns
            // occur over 80 renders, one at most on each even frame.
            timer--;
            if (timer > 20) {
                if (GameConfig.frameCounter % 2 == 0) {
                    for (int i = 0; i < projectiles.length; i++) {
                        if (projectiles[i][0] == -1) {
                            // 设置初始位置
                            switch (magicType) {
                                case 2:
                                    projectiles[i][0] = 1;
                                    // A random column inside a 240-pixel-wide area, starting at
                                    // the top.
                                    projectiles[i][1] = GameUtil.randomBelow(240);
                                    projectiles[i][2] = 0;
                                    break;
                                case 7:
                                    projectiles[i][0] = 1;
                                    projectiles[i][1] = 0;
                                    projectiles[i][2] = 340;
                                    break;
                            }
                            // Leaves after filling the first free slot, so at most one projectile
                            // starts per render.
                            break;
                        }
                    }
                }
            } else if (timer <= 0) {
                for (int i = 0; i < projectiles.length; i++) {
                    if (i == projectiles.length - 1 && projectiles[i][0] == -1) {
                        projectileActive = false;
                        needsCleanup = true;
                    }
                }
            }
        }
        // 左右对称扩散特效
        if (burstActive && magicSprite != null) {
            // Each slot keeps its own frame in column 3 and forces the shared sprite to it before
            // drawing, so slots can be at different frames.
            for (int i = 0; i < burstSlots.length; i++) {
                if (burstSlots[i][0] == 1) {
                    magicSprite.setFrame(burstSlots[i][3]);
                    // Draws a pair mirrored left and right of the center at the slot's offset.
                    magicSprite.draw(g, centerX + burstSlots[i][1] + offX, centerY + offY);
                    magicSprite.draw(g, centerX - burstSlots[i][1] + offX, centerY + offY);
                    burstSlots[i][3]++;
                    if (burstSlots[i][3] > magicSprite.getFrameCount() - 1) {
                        burstSlots[i][3] = 0;
                        burstSlots[i][0] = -1;
                        // The effect stops only when the final slot finishes its animation, since
                        // the slots end in order.
                        if (i == burstSlots.length - 1) {
                            burstActive = false;
                        }
                    }
                    // The count is tested before the increment, so it first exceeds 4 on the sixth
                    // render of a slot; from then on the next slot is switched on unless it has
                    // already finished.
                    if (burstSlots[i][4]++ > 4) {
                        if (i + 1 <= burstSlots.length - 1) {
                            if (burstSlots[i + 1][0] != -1) {
                                burstSlots[i + 1][0] = 1;
                            }
                        }
                    }
                }
            }
            // needsCleanup waits until timer, started at 60, has run out and the last slot has
            // finished.
            if (timer-- < 0) {
                if (!burstActive) {
                    needsCleanup = true;
                }
            }
        }
        // 条纹闪光特效
        if (stripeActive) {
            switch (stripeDir) {
                // Six bands mirror around stripeY. For row {1, 2, 3} and stripeY 100 with offY 0:
                // dark at 94, light at 95 to 96, white at 97 to 99 and again at 100 to 102, light
                // at 103 to 104, dark at 105.
                case 0:
                    g.setColor(0x0023FB);// 深蓝色
                    g.fillRect(
                            0,
                            offY + stripeY - stripeWidths[stripeIndex][2]
                                    - stripeWidths[stripeIndex][1] - stripeWidths[stripeIndex][0],
                            240,
                            stripeWidths[stripeIndex][0]);

                    g.setColor(0x7D8FFE);// 淡紫色
                    g.fillRect(
                            0,
                            offY + stripeY - stripeWidths[stripeIndex][2]
                                    - stripeWidths[stripeIndex][1],
                            240,
                            stripeWidths[stripeIndex][1]);

                    g.setColor(0xFFFFFF);// 白色
                    g.fillRect(
                            0,
                            offY + stripeY - stripeWidths[stripeIndex][2],
                            240,
                            stripeWidths[stripeIndex][2]);

                    g.setColor(0xFFFFFF);
                    g.fillRect(
                            0,
                            offY + stripeY,
                            240,
                            stripeWidths[stripeIndex][2]);

                    g.setColor(0x7D8FFE);
                    g.fillRect(
                            0,
                            offY + stripeY + stripeWidths[stripeIndex][2],
                            240,
                            stripeWidths[stripeIndex][1]);

                    g.setColor(0x0023FB);
                    g.fillRect(
                            0,
                            offY + stripeY + stripeWidths[stripeIndex][2]
                                    + stripeWidths[stripeIndex][1],
                            240,
                            stripeWidths[stripeIndex][0]);
                    // Once the six rows have been shown, the index resets and the flash stops
                    // until startStripes runs again.
                    stripeIndex++;
                    if (stripeIndex > stripeWidths.length - 1) {
                        stripeIndex = 0;
                        stripeActive = false;
                    }
                    break;
                // Same band layout as the horizontal case, laid out along x around stripeX and 320
                // pixels tall.
                case 1:
                    g.setColor(0x0023FB);// 深蓝色
                    g.fillRect(
                            offX + stripeX - stripeWidths[stripeIndex][2]
                                    - stripeWidths[stripeIndex][1] - stripeWidths[stripeIndex][0],
                            0,
                            stripeWidths[stripeIndex][0],
                            320);

                    g.setColor(0x7D8FFE);// 淡紫色
                    g.fillRect(
                            offX + stripeX - stripeWidths[stripeIndex][2]
                                    - stripeWidths[stripeIndex][1],
                            0,
                            stripeWidths[stripeIndex][1],
                            320);

                    g.setColor(0xFFFFFF);// 白色
                    g.fillRect(
                            offX + stripeX - stripeWidths[stripeIndex][2],
                            0,
                            stripeWidths[stripeIndex][2],
                            320);

                    g.setColor(0xFFFFFF);
                    g.fillRect(
                            offX + stripeX,
                            0,
                            stripeWidths[stripeIndex][2],
                            320);

                    g.setColor(0x7D8FFE);
                    g.fillRect(
                            offX + stripeX + stripeWidths[stripeIndex][2],
                            0,
                            stripeWidths[stripeIndex][1],
                            320);

                    g.setColor(0x0023FB);
                    g.fillRect(
                            offX + stripeX + stripeWidths[stripeIndex][2]
                                    + stripeWidths[stripeIndex][1],
                            0,
                            stripeWidths[stripeIndex][0],
                            320);

                    stripeIndex++;
                    if (stripeIndex > stripeWidths.length - 1) {
                        stripeIndex = 0;
                        stripeActive = false;
                    }
                    break;
            }
        }
        // 攻击动画特效
        if (attackActive && attackSprite != null) {
            attackSprite.draw(g, centerX + offX, centerY + offY);
            attackSprite.nextFrame();
            // The flag clears at the last frame, and timer is decremented only while the flag is
            // still set.
            if (attackSprite.getFrame() >= attackSprite.getFrameCount() - 1) {
                attackActive = false;
            }
            timer--;
            if (timer < 0) {
                needsCleanup = true;
            }
        }
        // NPC 移动演出
        if (npcActive && npcSprite != null) {
            npcSprite.draw(g, centerX + offX, centerY + offY);
            npcSprite.nextFrame();
            // timer is the phase here. Each moving phase shifts one pixel per render and the phase
            // ends when stepCounter passes its limit: 65 pixels up, a 10-render pause, 17 right, a
            // 10-render pause, 21 down, then a 51-render pause.
            switch (timer) {
                case 0:
                    centerY--;
                    stepCounter++;
                    if (stepCounter > 64)// 上移
                    {
                        stepCounter = 0;
                        timer = 1;
                    }
                    break;
                case 1:
                    stepCounter++;
                    if (stepCounter > 9)//停步
                    {
                        stepCounter = 0;
                        timer = 2;
                    }
                    break;
                case 2:
                    centerX++;
                    stepCounter++;
                    if (stepCounter > 16)//右移
                    {
                        stepCounter = 0;
                        timer = 3;
                    }
                    break;
                case 3:
                    stepCounter++;
                    if (stepCounter > 9)//停步
                    {
                        stepCounter = 0;
                        timer = 4;
                    }
                    break;
                case 4:
                    centerY++;
                    stepCounter++;
                    if (stepCounter > 20)//下移
                    {
                        stepCounter = 0;
                        timer = 5;
                    }
                    break;
                case 5:
                    stepCounter++;
                    if (stepCounter > 50)//停步
                    {
                        stepCounter = 0;
                        timer = 6;
                        // Only the flag is cleared; this script leaves needsCleanup as it is.
                        npcActive = false;
                    }
                    break;
            }
        }
        // 分阶段光点特效
        if (pillarActive && magicSprite != null) {
            // 渲染当前阶段的所有光点，位置随位移变化
            // After the fourth phase index 4 draws nothing and ends the effect below.
            for (int j = 0; pillarIndex <= 3 && j < pillarOffsets[pillarIndex].length; j++) {
                // Each point in the current phase is drawn with the same sprite frame at its
                // offset from the center.
                magicSprite.draw(g,
                        centerX + offX + pillarOffsets[pillarIndex][j][0],
                        centerY + offY + pillarOffsets[pillarIndex][j][1]);
            }
            // 每个阶段结束后切换到下一个阶段
            switch (pillarIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // A phase lasts until the shared sprite shows its last frame; the index then
                    // moves on before nextFrame is called.
                    if (magicSprite.getFrame() == magicSprite.getFrameCount() - 1) {
                        pillarIndex++;
                    }
                    break;
                case 4:
                    pillarActive = false;
                    needsCleanup = true;
                    break;
            }
            magicSprite.nextFrame();
        }
        // NPC 下移演出
        if (npcDescentActive && npcSprite != null) {
            npcSprite.draw(g, centerX + offX, centerY + offY);
            npcSprite.nextFrame();
            // Three phases: wait 61 renders, move down one pixel per render for 41 renders, then
            // wait 61 renders before the flag clears.
            switch (timer) {
                case 0:
                    stepCounter++;
                    if (stepCounter > 60)// 等待
                    {
                        stepCounter = 0;
                        timer = 1;
                    }
                    break;
                case 1:
                    centerY++;
                    stepCounter++;
                    if (stepCounter > 40)//下移
                    {
                        stepCounter = 0;
                        timer = 2;
                    }
                    break;
                case 2:
                    stepCounter++;
                    if (stepCounter > 60)//停步
                    {
                        stepCounter = 0;
                        timer = 3;
                        npcDescentActive = false;
                    }
                    break;
            }
        }
    }

    /**
     * Picks a horizontal or vertical flash at random and restarts any flash already running from
     * its first row.
     */
    private void startStripes(int x, int y) {
        stripeIndex = 0;
        stripeDir = GameUtil.randomBelow(2);
        stripeX = x;
        stripeY = y;
        stripeActive = true;
    }

    public final void cleanup() {
        // lifeTimer is only decremented while needsCleanup is set. From 20, the test fails for 21
        // calls (20 down to 0) and passes on the 22nd, when the value -1 is compared.
        if (needsCleanup && lifeTimer-- < 0) {
            // Sprites shared by several effects are dropped as soon as any one of their users is
            // inactive: magicSprite by types 0, 4 and 11, hitSprite by 1 and 5, npcSprite by 10
            // and 13. The next startMagic reloads whatever is null.
            if (!magicActive) {
                magicSprite = null;
            }
            if (!burstActive) {
                magicSprite = null;
            }
            if (!lineEffectActive) {
                hitSprite = null;
            }
            if (!spearActive) {
                sheetImage = null;
                leftSprites = null;
                rightSprites = null;
                upSprites = null;
            }
            if (!hitActive) {
                hitSprite = null;
            }
            if (!altHitActive) {
                altHitSprite = null;
            }
            if (!projectileActive) {
                projectileSprite = null;
            }
            if (!attackActive) {
                attackSprite = null;
            }
            if (!npcActive) {
                npcSprite = null;
            }
            if (!pillarActive) {
                magicSprite = null;
            }
            if (!npcDescentActive) {
                npcSprite = null;
            }
            // lifeTimer is left negative, so this wait applies again only after startMagic resets
            // it to 20.
            needsCleanup = false;
            // Requests a garbage collection so the dropped sprites and images can be reclaimed.
            System.gc();
        }
    }
}
