/*
 * Runs a timed scene switch whose state is shared through static fields. setScene, startBattle and
 * startField set the target and a 100-tick timer and put GameCanvas.scene at -1; update then
 * counts the timer down. At tick 30, phase 0 swaps canvas panels and the map for the target scene,
 * while phase 1 opens or releases a battle; music is then chosen. When the timer reaches 0, the
 * canvas is switched to the target scene. playSceneMusic picks the track from the target scene and
 * the saved map index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mian.GameCanvas;
import mian.MyMid;

// GameScene2类实现游戏场景的切换.
public final class GameScene2 implements mian.KeyHandler
 {
    // 目标场景索引及其参数
    private static int nextScene, sceneArg;
    // 计时器，初始化为0
    private static int transitionTimer = 0;
    // 当前场景索引
    private static int currentScene;
    // 状态变量，初始化为0
    private static byte phase = 0;
    // 打开战斗时使用的参数，初始化为0
    private static int pendingBattleId = 0;

    /**
     * Enemy type stored by startBattle and passed to openBattle at tick 30, together with
     * pendingBattleId.
     */
    private static int pendingEnemyType = 0;

    // 加载界面图片
    private static Image loadingImage;
    // 为true时，返回大地图前先释放战斗特效
    public static boolean releaseBattleEffects;

    public GameScene2() {
        // Phase 0 means the next tick-30 load is a scene change rather than a battle step.
        phase = 0;

    }

    /**
     * Sets currentScene to 0 without touching nextScene, so the next tick-30 load closes no panel
     * before opening the target. The loading picture is loaded only once.
     */
    public static void showLoading() {
        // 重置当前场景
        currentScene = 0;
        // 转场计时器设为100
        transitionTimer = 100;
        if (loadingImage == null) {
            loadingImage = ImageLoader.loadImage("/load2.png");
        }
    }

    /**
     * Queues a battle rather than a map load: phase 1 with sceneArg 4 sends update() into the
     * battle branch at tick 30, which opens the battle with the stored battle id and enemy
     * type.
     */
    public static void startBattle(int battleId, int enemyType) {
        MusicPlayer.instance.release();
        pendingBattleId = battleId;
        pendingEnemyType = enemyType;
        GameCanvas.scene = -1;
        phase = 1;
        nextScene = 2;
        sceneArg = 4;
        transitionTimer = 100;
        BattleScreen.battleFlag = true;
    }

    /**
     * Ends a battle: phase 1 with sceneArg 0 makes tick 30 release the battle and replay map
     * music, and nextScene 2 returns the canvas to the map.
     */
    public static void startField() {
        MusicPlayer.instance.release();
        GameCanvas.scene = -1;
        phase = 1;
        nextScene = 2;
        sceneArg = 0;
        transitionTimer = 100;
        BattleScreen.battleFlag = false;
    }

    public static void setScene(int scene, int arg) {
        MusicPlayer.instance.release();
        nextScene = scene;// 设置目标场景
        sceneArg = arg; // 设置参数
        GameCanvas.scene = -1; // 将场景索引设置为-1，表示无目标场景
        // 设置转场计时器
        transitionTimer = 100;
        // Cleared on every setScene, so a caller that wants battle effects released on the way
        // back to scene 3 must set it after calling setScene.
        releaseBattleEffects = false;
    }

    public final void keyPressed(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Draws nothing until showLoading has loaded the image; anchored bottom-right at (236, 314).
     */
    public static void drawLoading(Graphics g) {

        if (loadingImage == null) {
            return;
        }
        g.drawImage(loadingImage, 236, 314, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void update() {
        // The timer stops at -1. From 100 it reaches 30 on the 70th update and 0 on the 100th;
        // from then on, every update sets GameCanvas.scene and starts music.
        if (transitionTimer >= 0) {
            transitionTimer--; // 减少转场计时器
        }
        switch (transitionTimer) {
            case 30:// 当转场计时器为30时，加载目标场景
                if (phase == 0) {
                    // Panels are closed only when the scene changes, so loading scene 2 with a new
                    // map keeps the game panel and calls openGamePanel again with the new index.
                    if (currentScene != nextScene) {
                        // Before changing scenes, the panel of the scene that is leaving is closed.
                        switch (currentScene) {
                            case 1:
                                MyMid.mymid.canvas.closeMenuPanel();
                                break;

                            case 2:
                                MyMid.mymid.canvas.closeGamePanel();

                                break;
                            case 4:
                                MyMid.mymid.canvas.closeStoryPanel();
                                break;
                            case 3:
                                MyMid.mymid.canvas.closeGamePanel();
                                break;
                        }
                    }
                    switch (nextScene) {
                        case 0:

                            MyMid.mymid.canvas.initIntroPanel();

                            break;
                        case 1:
                            MyMid.mymid.canvas.openMenuPanel();
                            break;

                        case 2:

                            // The map index is saved so that scene 3 and playSceneMusic can find
                            // this map later.
                            GameSaveManager.sceneIndex = sceneArg;// 保存map索引
                            CurrentStage.currentMap = MapData.maps[sceneArg];
                            MyMid.mymid.canvas.openGamePanel(sceneArg);
                            break;
                        case 3:
                            if (releaseBattleEffects) {
                                BattleScreen.effectManager.release();
                            }

                            // Scene 3 resumes the map at the saved index instead of sceneArg. It
                            // is rewritten to scene 2, so currentScene, the music and the final
                            // GameCanvas.scene all treat it as the map scene.
                            CurrentStage.currentMap = MapData.maps[GameSaveManager.sceneIndex];
                            MyMid.mymid.canvas.showGamePanel();
                            nextScene = 2;
                            break;
                        case 4:
                            MyMid.mymid.canvas.openStoryPanel(sceneArg);
                            break;
                    }
                    // currentScene records which panel is open, for the close step of the next
                    // switch.
                    if (currentScene != nextScene) {
                        currentScene = nextScene;
                    }

                    System.out.println("载入完毕");
                    playSceneMusic();
                } else {
                    // Phase 1 leaves currentScene and the panels as they are; only the battle is
                    // opened or released.
                    switch (sceneArg) {
                        case 0:
                            GameController.battle.release();
                            playSceneMusic();
                            break;
                        case 4:


                            // 打开战斗
                            GameController.openBattle(pendingBattleId, pendingEnemyType);

                            // Track 1 plays only when pendingBattleId is 0; every other value plays
                            // track 0.
                            switch (pendingBattleId) {
                                case 0:
                                    MusicPlayer.instance.play(1);
                                    break;
                                default:
                                    MusicPlayer.instance.play(0);
                            }
                            break;
                    }
                }
                // Back to phase 0, which setScene does not set itself, so a later setScene is a
                // plain scene change.
                phase = 0;// 重置转场状态

                break;

            default:// 默认情况
                if (transitionTimer <= 0) {// 转场结束
                    // GameCanvas.scene has stayed -1 since the starter call until this point.
                    GameCanvas.scene = nextScene; // 将当前场景设置为目标场景
                    MusicPlayer.instance.start();
                }
                break;
        }
    }

    private static void playSceneMusic() {
        // Scene 0 plays nothing, scenes 1 and 4 play track 2, and map scenes pick a track by the
        // saved map index.
        switch (nextScene) {
            case 0:
                break;
            case 1:
                MusicPlayer.instance.play(2);
                break;
            case 2:
            case 3:
                // Example: map index 5 plays track 2, 21 plays track 3, and 17 or 30 play track 4.
                switch (GameSaveManager.sceneIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        MusicPlayer.instance.play(2);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 21:
                    case 22:
                    case 23:
                    case 50:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                        MusicPlayer.instance.play(3);
                        break;
                    default:
                        MusicPlayer.instance.play(4);

                        break;
                }

                break;
            case 4:

            {
                MusicPlayer.instance.play(2);
            }
            break;

        }
    }


}
