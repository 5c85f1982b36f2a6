/*
 * Runs two cutscene screens and two text-only end screens, all selected by the static screenId.
 * enterScreen picks the screen, loads what it needs and starts a transition. update, render and
 * keyPressed then move a shared step counter forward. Screen -2 pages through six pictures by soft
 * key. Screen -1 scrolls a story text and then a title, and render itself advances the step when a
 * scroll finishes. Both cutscenes end by asking GameScene2 to load a map, and screen -11 returns
 * to the menu scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mian.KeyHandler;

public final class EndingScreen implements KeyHandler {

    /**
     * Starts at -1, so until enterScreen picks another screen, render and keys act as the dialog
     * screen.
     */
    private static int screenId = -1;
    // 下一张图片
    private Image nextIcon;
    // 图片资源数组
    private Image[] cgImages;
    /**
     * Created once on first entry; the transition itself is driven through Party's static methods.
     */
    private Party transition;
    /**
     * Progress within the current screen. On -2: 0 waits for the transition, 1-6 show a picture, 7
     * waits for the last press. On -1: 0 is the story text, 1 the title, 2 done.
     */
    private int step = 0;

    // 剧情内容
    private String[] dialogLines = {
            "\u5929\u4f1a\u516b\u5e74\u516b\u6708,&\u5b8b\u519b\u4e3b\u5e05\u5f20\u6d5a\u53d1\u5e03\u58f0\u52bf\u6d69\u5927\u653b\u91d1\u6a84\u6587,\u547d\u5434\u73a0\u6536\u590d\u957f\u5b89,\u8d75\u54f2\u6536\u590d\u9e9f\u5dde,\u5ef6\u5b89.&&\u7ecf\u8fc7\u8fde\u756a\u82e6\u6218,\u6218\u679c\u4ee5\u5b8b\u519b\u5927\u7834\u91d1\u5175\u83b7\u5f97\u521d\u6218\u544a\u6377\u7ed3\u675f.&&\u91d1\u671d\u95ee\u5b8b\u519b\u53cd\u653b,\u6025\u547d\u5b8c\u989c\u5140\u672f\u7387\u7cbe\u9a91\u4e24\u4e07\u7531\u6d1b\u9633\u9a70\u63f4\u9655\u897f.&&\u547d\u5b8c\u989c\u5a04\u5ba4\u7387\u519b\u6570\u4e07\u7531\u6cb3\u4e1c\u8fdb\u81f3\u7ee5\u5fb7\u519b.\u963b\u904f\u5b8b\u519b\u4e1c\u8fdb.&&\u4e5d\u6708,\u5b8b\u519b\u5927\u519b\u76f8\u9694\u516b\u5341\u4f59\u91cc,\u91cd\u5175\u56e4\u79ef\u9694\u5cb8\u64c2\u9f13,\u51c6\u5907\u4e00\u51b3\u96cc\u96c4&&\u5b8b\u91d1\u8fd9\u6b21\u89c4\u6a21\u6700\u5927,\u5175\u529b\u6295\u5165\u6700\u591a\u7684\u6218\u5f79\u53f2\u79f0.....&&",
            "富平之战",
    };

    // 显示对话内容
    private static void showDialog(String text) {
        // Scroll box at x 32, y 32, 176 wide and 256 tall, drawn in the shared game font.
        TextScroller.instance.setScrollText(GameConfig.font, text, 32, 32, 176, 256);
    }

    // 进入指定画面并加载图像
    public final void enterScreen(int screen) {
        screenId = screen;
        if (nextIcon == null) {
            nextIcon = ImageLoader.loadImage("/cg/next.png");
        }
        if (transition == null) {
            transition = new Party();
        }
        // Reset before the per-screen setup so the new screen starts from a fresh transition,
        // which setTransition(-4) then starts once images or text are ready.
        Party.reset();
        switch (screen) {
            case -2: {
                step = 0;
                cgImages = new Image[6];
                for (int i = 0; i < cgImages.length; i++) {
                    // Files cg1_0 to cg1_5; the picture shown at step n is cgImages[n-1].
                    cgImages[i] = ImageLoader.loadImage("/cg/cg1_" + i + ".png");
                }
                int width = cgImages[5].getWidth();
                int height = cgImages[5].getHeight();
            }

            break;
            case -1:
                step = 0;
                // The title that follows comes either when this scroll finishes (render) or on a
                // soft-key press (advanceDialog).
                showDialog(dialogLines[0]);
                break;
        }
        Party.setTransition(-4);
    }

    // 清除内存中的图片资源
    public final void releaseImages() {
        nextIcon = null;
        cgImages = null;
    }

    // 渲染方法，绘制当前场景的内容
    public final void render(Graphics g) {
        // setColor takes 0xRRGGBB, so the top byte is ignored and this is white.
        g.setColor(0xffffffff);
        switch (screenId) {
            case -11:

                g.drawString("全剧终", 120, 160, Graphics.HCENTER | Graphics.TOP);
                break;

            case -10:
                // /demo字幕
                g.drawString("DEMO", 120, 160, Graphics.HCENTER | Graphics.TOP);
                break;

            case -2:
                // Step 0 draws no picture until update moves on, and step 7 draws none while the
                // screen waits for the final press.
                if (step > 0 && step < 7) {
                    g.drawImage(cgImages[step - 1], 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                Party.paintTransition(g);
                break;
            case -1:
                switch (step) {
                    case 0:

                        TextScroller.instance.drawScroll(g);
                        if (TextScroller.instance.isScrollFinished()) {

                            // render advances the dialog itself: when the story scroll ends, the
                            // title starts without a key press.
                            step = 1;
                            showDialog(dialogLines[1]);
                        }

                        break;
                    case 1:
                        TextScroller.instance.drawScroll(g);
                        if (TextScroller.instance.isScrollFinished()) {

                            // advanceDialog must still see step 1 to request map 9, so step
                            // becomes 2 only afterwards. Step 2 then keeps this branch from
                            // requesting the scene again on the next frame.
                            advanceDialog();
                            step = 2;
                        }
                        break;
                }
                Party.paintTransition(g);


                break;
        }
        // Second pass draws the blinking next icon on top of the content and the transition.
        switch (screenId) {
            case -11:
                // 闪烁
                if (GameConfig.frameCounter % 40 < 20) {
                    // Visible for 20 of every 40 frames: frameCounter 45 gives 5 and draws, 65
                    // gives 25 and hides.
                    g.drawImage(nextIcon, 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
                }

                break;
            case -10:
                break;
            case -2:
                // The icon shows only while a picture is shown (steps 1-6); any other step returns
                // without it.
                switch (step) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        break;
                    default:
                        return;
                }
                if (GameConfig.frameCounter % 40 < 20) {
                    g.drawImage(nextIcon, 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;
            case -1:

                // 闪烁
                if (GameConfig.frameCounter % 40 < 20) {
                    g.drawImage(nextIcon, 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
                }

                break;
        }
    }

    // 更新方法：根据当前场景刷新状态
    public final void update() {
        switch (screenId) {
            case -11: // 全剧终

                return;
            case -10:
                return;
            case -2:


                // Step 0 holds until the opening transition started in enterScreen ends; then the
                // first picture appears.
                if (Party.isTransitioning()) {
                    return;
                }
                if (step == 0) {
                    step = 1;
                }
                break;
            case -1:
                // Nothing else to update for the dialog; its progress happens in render and
                // keyPressed.
                if (Party.isTransitioning()) {
                    return;
                }
        }

    }


    // 键盘按下事件处理
    public final void keyPressed(int keyCode) {

        // Only the soft key (-7) acts; every other key code is ignored.
        switch (keyCode) {
            case -7: // 软键
                switch (screenId) {
                    case -11: // 全剧终
                        // Clears the inventory before asking for scene 1, which GameScene2 opens
                        // as the menu panel.
                        Inventory2.getInstance().reset();
                        GameScene2.setScene(1, -1);
                        return;
                    case -10: // DEMO

                        return;
                    case -2:
                        // Each soft-key press moves one step forward, and a press on step 7 loads
                        // map 4. Step 0 lasts until the opening transition ends (update), so a
                        // press on step 0 is ignored.
                        switch (step) {
                            case 0:
                                return;
                            case 1:
                                step = 2;
                                return;
                            case 2:
                                step = 3;
                                return;
                            case 3:
                                step = 4;
                                return;
                            case 4:
                                step = 5;
                                return;
                            case 5:
                                step = 6;
                                return;
                            case 6:
                                step = 7;
                                return;
                            case 7:
                                GameScene2.setScene(2, 4);
                                return;
                            default:
                                return;
                        }
                    case -1: // 剧情对话

                        // A press on step 0 skips the rest of the story scroll to the title; on
                        // step 1 it requests map 9; on step 2 it does nothing.
                        advanceDialog();


                        return;
                }

        }
    }

    // 键盘释放事件处理
    public final void keyReleased(int keyCode) {
    }

    // 推进对话进度
    private void advanceDialog() {
        // Called from both render and keyPressed. It changes nothing on step 2 or later, so step 2
        // is final.
        switch (step) {
            case 0:
                step = 1;
                showDialog(dialogLines[1]);
                break;
            case 1:
                // Scene 2 with argument 9 makes GameScene2 load map index 9. step is left at 1, so
                // a second call repeats the request and restarts its timer.
                GameScene2.setScene(2, 9);
                break;
        }
    }


}
