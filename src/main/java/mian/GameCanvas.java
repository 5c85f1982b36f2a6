/*
 * Runs the whole game on one canvas. A thread started in the constructor loops about every 30 ms:
 * it requests a repaint, then updates whichever panel the static scene number selects. Key events
 * and paint go to that same panel. The open methods create panels lazily and the close methods
 * drop them, so scene must point only at a panel that exists. Hiding the canvas enters a pause
 * state that freezes updates, shows a prompt and waits for any key. A notice screen, shown while
 * declarationState is 0, takes over keys and drawing.
 */
package mian;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ObjectManager;
import unnamed.StartConfig;
import unnamed.GameScene2;
import unnamed.EndingScreen;
import unnamed.MainMenu;
import unnamed.GameController;
import unnamed.IntroScreen;
import unnamed.GameSaveManager;
import unnamed.Party;
import unnamed.GameUtil;
import unnamed.GameConfig;
import unnamed.MusicPlayer;

/**
 * GameCanvas
 */
public final class GameCanvas extends Canvas implements Runnable {

    // 画布状态：游戏中、暂停
    // 0：暂停 -- 1：游戏中
    private int state = 1;

    /**
     * Set by hideNotify and cleared by showNotify under the canvas lock; while true the run loop
     * blocks in wait instead of producing frames.
     */
    private boolean paused = false;

    private static int counter = 0;

    // 场景编号 0，登场；1，菜单；2，战斗
    public static int scene = 0;

    /**
     * 0 shows the notice screen and blocks scene updates and key routing; any other value lets the
     * current scene run. It starts at 1, so the notice is skipped unless this is set to 0.
     */
    private byte declarationState = 1;

    private String declarationText = "您好，该版本为演示版，所有版权归蓝山工作室所有，该版本仅对合作伙伴演示之用，不得用作各种渠道的申报评审，不得转发第三方！";

    /**
     * Filled in the constructor after the frame thread has started; paint reads it only on the
     * notice screen.
     */
    private String[] declarationLines = null;

    // 战斗画布
    private GameController gamePanel;

    // 菜单画布
    private MainMenu menuPanel;

    // 登场画布
    private IntroScreen introPanel;

    // 剧情画布
    private EndingScreen storyPanel;

    // 载入画布
    private GameScene2 loadingPanel;

    /**
     * 数据操作
     */
    public GameSaveManager gameData;

    /**
     * 游戏数据 构造函数
     */
    public GameCanvas() {
        // An empty record store gets a fresh archive, so later loads have a record to read.
        gameData = new GameSaveManager();
        if (GameSaveManager.getRecordCount() == 0) {
            GameSaveManager.createNewArchive();
        }

        loadingPanel = new GameScene2();

        GameScene2.showLoading();

        initIntroPanel();

        setFullScreenMode(true);
        // The frame loop starts here, before the notice lines below are wrapped; this is harmless
        // while declarationState is 1 because paint does not touch them then.
        new Thread(this).start();
        counter = 0;
        StartConfig.startX = -1;
        StartConfig.startY = -1;

        // Breaks the notice at '&' marks and at 220 pixels wide; with the 10-pixel left margin
        // used in paint, lines end by x 230, inside the 240-wide screen.
        declarationLines = GameUtil.wrapText(GameConfig.font, declarationText, '&', 220);
    }

    /**
     * 初始化登场画面
     */
    public final void initIntroPanel() {
        introPanel = new IntroScreen();
    }

    /**
     * 开启剧情画布
     */
    public final void openStoryPanel(int type) {
        // Reuses an existing story panel; after closeStoryPanel a new one is built.
        if (storyPanel == null) {
            storyPanel = new EndingScreen();
        }
        storyPanel.enterScreen(type);
    }

    /**
     * 关闭剧情画布
     */
    public final void closeStoryPanel() {
        // Images are released before the reference is dropped; this needs an open story panel, or
        // it throws NullPointerException.
        storyPanel.releaseImages();
        storyPanel = null;
    }

    /**
     * 开启游戏画布
     */
    public final void openGamePanel(int stageId) {
        // The controller is kept across stages, so entering another stage reuses it until
        // closeGamePanel.
        if (gamePanel == null) {
            gamePanel = new GameController();
        }
        gamePanel.enterScene(stageId);
    }

    /**
     * Same lazy creation as openGamePanel, but it runs init instead of entering a numbered stage.
     */
    public final void showGamePanel() {
        if (gamePanel == null) {
            gamePanel = new GameController();
        }

        gamePanel.init();
    }

    /**
     * 关闭游戏画布
     */
    public final void closeGamePanel() {
        // Needs an open game panel; after release the next open creates a new controller.
        gamePanel.release();
        gamePanel = null;
    }

    /**
     * 开启菜单画布
     */
    public final void openMenuPanel() {
        if (menuPanel == null) {
            menuPanel = new MainMenu();
        }
        menuPanel.load();
    }

    /**
     * 关闭菜单画布
     */
    public final void closeMenuPanel() {
        // Only drops the reference; unlike the other close methods, nothing is released first.
        menuPanel = null;
    }

    // KEY PRESSED
    protected final void keyPressed(int key) {
        // In the pause state any key just resumes play and music and is not passed on, so the
        // first key after returning is consumed.
        switch (this.state) {
            case 0:
                state = 1;
                MusicPlayer.instance.resume();
                break;
            case 1:
                if (declarationState == 0) {
                    // Key code -6 matches the accept label drawn at bottom left and dismisses the
                    // notice; -7 matches the right label and ends the MIDlet; other keys are
                    // ignored.
                    if (key == -6) {
                        declarationState = 1;
                        return;
                    } else if (key == -7) {
                        MyMid.mymid.exit();
                    }
                    return;
                } else {
                    switch (scene) {
                        // Scene -1 is the loading screen and 4 the story panel. The menu, game and
                        // story panels are called without null checks, so each must be open before
                        // scene selects it.
                        case -1:
                            loadingPanel.keyPressed(key);
                            break;
                        case 0:
                            if (introPanel != null) {
                                introPanel.keyPressed(key);
                            }
                            break;
                        case 1:
                            menuPanel.keyPressed(key);
                            break;
                        case 2:
                            gamePanel.keyPressed(key);
                            break;
                        case 4:
                            storyPanel.keyPressed(key);
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes releases the same way as keyPressed, except that the pause state and the intro scene
     * ignore them.
     */
    protected final void keyReleased(int key) {
        switch (this.state) {
            case 0:
                break;
            case 1:
                if (declarationState == 0) {
                    return;
                }

                switch (scene) {
                    case -1:
                        loadingPanel.keyReleased(key);
                        break;
                    case 0:
                        break;
                    case 1:
                        menuPanel.keyReleased(key);
                        break;
                    case 2:
                        gamePanel.keyReleased(key);
                        break;
                    case 4:
                        storyPanel.keyReleased(key);
                    default:
                }
                break;
            default:
                break;
        }
    }

    // PAINT
    protected final void paint(Graphics g) {
        // Clears a fixed 240 by 320 area, the same screen size that the centre point 120,160 and
        // the bottom label row at y 319 assume.
        g.setColor(0x0);
        g.fillRect(0, 0, 240, 320);
        if (state == 0) {
            g.setColor(0xffffff);
            g.drawString("按任意键继续", 120, 160, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        if (declarationState == 0) {
            g.setColor(0xff0000);
            g.setFont(GameConfig.font);
            g.drawString("声    明", 120, 40, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.setFont(GameConfig.font);

            for (int i = 0; i < declarationLines.length; i++) {
                // Each line steps down by font height plus 2 from y 80; with a 16-pixel font the
                // third line (i = 2) lands at y 116.
                g.drawString(declarationLines[i], 10, 80 + (GameConfig.fontHeight + 2) * i, Graphics.TOP | Graphics.LEFT);
            }

            // 同意
            g.drawString("同意", 1, 319, Graphics.BASELINE | Graphics.LEFT);
            g.drawString("不同意", 239, 319, Graphics.BASELINE | Graphics.RIGHT);
            return;
        }

        switch (scene) {
            case -1:
                GameScene2.drawLoading(g);
                break;
            case 0:
                if (introPanel != null) {
                    introPanel.draw(g);
                }
                break;
            case 1:
                menuPanel.paint(g, 0, 0);
                break;
            case 2:
                // The battle view is drawn offset by Party's current shake values.
                gamePanel.draw(g, 0 + Party.shakeX, 0 + Party.shakeY);
                break;
            case 4:
                storyPanel.render(g);
            default:
                break;
        }
    }

    @Override
    protected final void showNotify() {
        super.showNotify();
        // Notifying under the lock wakes the run loop if it is waiting on this canvas.
        synchronized (this) {
            notify();
            paused = false;
        }
    }

    @Override
    protected final void hideNotify() {
        super.hideNotify();
        paused = true;
        // State 0 makes paint show the continue prompt and makes the run loop skip updates until a
        // key is pressed.
        state = 0;
        MusicPlayer.instance.pause();
        // 游戏画布存在时清除移动方向
        if (gamePanel != null) {
            // Clears the movement direction so a held direction does not carry on after return,
            // since its key release may not arrive while hidden.
            ObjectManager.clearDirection();
        }
    }

    private long frameStartTime;
    private long frameElapsed;
    /**
     * Target frame time in milliseconds, about 33 frames per second.
     */
    private int frameDelay = 30;

    public final void run() {
        while (true) {
            // paused is checked under the lock that showNotify takes to clear it, so its notify
            // cannot land between the check and wait.
            synchronized (this) {
                if (paused) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            frameStartTime = System.currentTimeMillis();

            // repaint only queues a paint, so the drawing may show the state from before or after
            // the update below.
            repaint();

            // Updates stop on the notice screen and while paused, but the repaint above still
            // runs, so those screens are still drawn.
            if (declarationState != 0 && state != 0) {
                switch (scene) {
                    case -1:
                        loadingPanel.update();
                        break;
                    case 0:
                        if (introPanel != null) {
                            introPanel.update();
                        }
                        break;
                    case 1:
                        menuPanel.update();
                        break;
                    case 2:
                        gamePanel.update();
                        break;
                    case 4:
                        storyPanel.update();
                    default:
                        break;
                }
            }

            // 全局帧计数
            if (GameConfig.frameCounter++ > 10000) {
                // Reached when the value before the increment is over 10000, i.e. 10001, so the
                // count cycles through 0 to 10001 and sits at 10002 only until this reset.
                GameConfig.frameCounter = 0;
            }

            frameElapsed = System.currentTimeMillis() - frameStartTime;

            // Sleeps only for the rest of the 30 ms: a 12 ms frame sleeps 18 ms, while a 40 ms
            // frame goes straight on.
            if (frameElapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - frameElapsed);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
