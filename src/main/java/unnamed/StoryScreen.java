/*
 * Plays numbered story cutscenes on a 240 by 320 screen. setScene picks a scene and prepares its
 * presentation, paint draws and advances it once per frame, keyPressed lets the player close or
 * page some scenes, and tick runs a short delay after a scene ends. A scene shows one of five
 * things: a vertical verse that fades in one character at a time, a centred caption that brightens
 * from dark grey, a character profile window that grows, scrolls its text and shrinks, or story
 * text or picture captions handed to the shared TextScroller. Some scenes chain two of these
 * through scenePhase. All scenes share the active, sceneEnded and sceneTimer fields, and every
 * scene finishes by clearing active, which isSceneActive reports.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import mian.KeyHandler;

/**
 * All cutscene state lives in instance fields, so one instance plays one scene at a time, and each
 * setScene call overwrites whatever the previous scene left behind.
 */
public final class StoryScreen implements KeyHandler {
    /**
     * Caption for scene 1, shown with the brightening text effect and then held for 30 frames.
     */
    private String hoursLaterCaption = "\u516b\u4e2a\u65f6\u8fb0\u540e";
    /**
     * Second caption of scene 2. paint switches to it only after verse 1 has fully appeared, and
     * it gets its own 60-frame hold.
     */
    private String rescueLateCaption = "\u201c\u9f99\u6e5b\u53f0\u6551\u9a7e\u6765\u8fdf\uff0c\u671b\u7687\u4e0a\u8d4e\u7f6a\u3002\u201d";
    /**
     * Captions for scenes 18 to 21, used in array order with one entry per scene.
     */
    private String[] gateCaptions = {"\u6218\u51b5\u5df2\u8f6c\u81f3\u4e1c\u95e8", "\u6218\u51b5\u5df2\u8f6c\u81f3\u5357\u95e8",
            "\u6218\u51b5\u5df2\u8f6c\u81f3\u897f\u95e8", "\u6218\u51b5\u5df2\u8f6c\u81f3\u5317\u95e8"};
    /**
     * Scroll text for scene 12, passed unchanged through setTextBlock to TextScroller, '&'
     * characters included. Verse 2 follows it.
     */
    private String uprisingStory = "\u9f99\u6e5b\u53f0\u5f02\u519b\u7a81\u8d77\uff0c\u4ec5\u4e24\u767e\u4f59\u4eba\u7adf\u6562\u4e0e\u4e09\u5343\u7981\u536b\u4ea4\u950b\u3002&\u592a\u5e08\u4e0e\u201c\u9152\u201d\u201c\u6c60\u201d\u201c\u8089\u201d\u201c\u6797\u201d\u56db\u5927\u6559\u5934\u7684\u5012\u6208\uff0c\u4e09\u5343\u8bad\u7ec3\u6709\u7d20\u7684\u7981\u536b\u864e\u72fc\u4e4b\u5e08\uff0c\u80dc\u8d25\u5c06\u4f1a\u5982\u4f55\u2026\u2026";
    /**
     * Scroll text for scene 23, followed by verse 3. Its runs of '&' go to TextScroller exactly as
     * written.
     */
    private String campaignStory = "\u5357\u5b8b\u51e0\u8def\u5927\u519b\u7686\u5df2\u51fa\u5f81\uff0c\u6b63\u5728\u5411\u5bcc\u5e73\u4e00\u5e26\u805a\u96c6\u3002\u4e00\u573a\u5927\u6218\u6b63\u6084\u7136\u800c\u6765\u3002&&& \u800c\u5929\u67a2\u4e0e\u7075\u82b8\u5bfb\u627e\u201c\u5175\u6cd5\u4e09\u5341\u516d\u7bc7\u201d\u4e4b\u65c5\u4e5f\u5728\u52a0\u5feb\u8fdb\u884c\u3002&&& \u4e09\u5929\u540e\u2026\u2026&&&\u4e24\u4eba\u7ec8\u4e8e\u6765\u5230\u4e86\u4e94\u4e08\u539f\uff0c\u89c1\u5230\u4e86\u8bf8\u845b\u6b66\u4faf\u4e4b\u5893\u3002&&&\u8ddd\u79bb\u519b\u4ee4\u72b6\u7684\u65f6\u9650\u5df2\u7ecf\u8d8a\u6765\u8d8a\u8fd1\uff0c\u4ed6\u4eec\u7684\u4f7f\u547d\u80fd\u5426\u5b8c\u6210\u5462\uff1f&&&\u5728\u5893\u4e2d\u53c8\u4f1a\u6709\u4ec0\u4e48\u7b49\u7740\u4ed6\u4eec\uff1f";
    /**
     * Scroll text for scene 28, followed by verse 4.
     */
    private String antidoteStory = "\u82e5\u8981\u62ef\u6551\u7075\u82b8\uff0c\u5fc5\u8981\u4e0e\u5176\u4ea4\u5408\u3002\u8fd9\u4f7f\u5929\u67a2\u9677\u5165\u4e24\u96be\u7684\u5730\u6b65\u2026&&& \u800c\u6b64\u65f6\u7684\u7075\u82b8\u836f\u529b\u5df2\u5b8c\u5168\u53d1\u4f5c\uff0c\u5185\u5fc3\u5f00\u59cb\u6f8e\u6e43\u2026\u2026&&& \u539f\u672c\u6709\u7740\u539f\u5219\u4e14\u505a\u4e8b\u51b7\u9177\u65e0\u60c5\u7684\u5929\u67a2\u3002\u4e5f\u88ab\u7075\u82b8\u6b64\u65f6\u6b64\u523b\u7684\u695a\u695a\u52a8\u4eba\u6240\u878d\u5316\u2026\u2026&&& \u4e24\u4eba\u7ec8\u4e8e\u5fc3\u5fc3\u76f8\u5370\uff0c\u60c5\u4e0d\u81ea\u7981\u2026\u2026";
    /**
     * Scroll text for scene 29, followed by verse 5.
     */
    private String misunderstandingStory = "\u8bef\u4f1a\uff0c\u6c38\u8fdc\u662f\u6c9f\u901a\u7684\u5bbf\u654c\u2026.&&& \u96be\u9053\u7231\u60c5\u771f\u7684\u4f1a\u8ba9\u4eba\u53d7\u5c3d\u59d4\u5c48\uff1f&&& \u4f46\u4e5f\u8bb8\u2026\u2026&&& \u53ea\u6709\u5386\u7ec3\u540e\u7684\u7231\u60c5\u624d\u4f1a\u66f4\u52a0\u7684\u707f\u70c2\u5427\u2026\u2026&&& \u89c6\u6b7b\u5982\u5f52\u7684\u5929\u67a2\u62fc\u5c3d\u4e86\u5168\u529b\uff0c\u4f46\u8fd8\u662f\u672a\u80fd\u62b5\u6321\u6b66\u66f2\u4e0e\u7834\u519b\u7684\u8054\u5408\u653b\u51fb\u3002&&& \u5728\u6b7b\u4ea1\u8fb9\u7f18\u7684\u5929\u67a2\uff0c\u662f\u5426\u771f\u7684\u5c31\u8fd9\u6837\u7ed3\u675f\u4e86\u5462\uff1f\uff1f\uff1f";
    /**
     * Scroll text for scene 35. It is the only scroll scene that ends right after its text and
     * shows no verse.
     */
    private String celebrationStory = "\u5927\u98ce\u8d77\u516e\u4e91\u98de\u626c\u2026&&& \u5a01\u52a0\u6d77\u5185\u516e\u5f52\u6545\u4e61\u2026&&& \u5b89\u5f97\u731b\u58eb\u516e\u5b88\u56db\u65b9\u2026&&& \u592a\u5e08\u5012\u6208\u4e8b\u4ef6\u88ab\u5e73\u606f\u540e\uff0c\u5b8b\u9ad8\u5b97\u8d50\u9f99\u6e5b\u53f0\u56db\u90e8\u9f99\u9886\u4e3a'\u5fe0\u6b66\u5929\u5c06'\u4ee5\u8868\u5f70\u6551\u9a7e\u529f\u52cb\u3002\u8d50\u5929\u67a2'\u56fd\u58eb\u65e0\u53cc'\u4e4b\u540d\u4ee5\u8868\u5a01\u6b66\u3002\u7292\u8d4f\u6709\u529f\u5c06\u58eb\u3002\u4e34\u5b89\u57ce\u5185\u4e09\u65e5\u5927\u5e86\u2026\u2026&&& \u4f46\u8eab\u4e2d\u4ea1\u51a5\u722a\u7684\u7075\u82b8\u4ecd\u660f\u8ff7\u4e0d\u9192\uff0c\u751f\u6b7b\u672a\u535c\u4f7f\u5929\u67a2\u5fe7\u4f24\u91cd\u91cd\u3002\u5929\u67a2\u80fd\u5426\u4ece\u4e5d\u5929\u7384\u6c60\u62ff\u5230\u89e3\u836f\uff1f\u7075\u82b8\u80fd\u5426\u82cf\u9192\u8fc7\u6765\uff1f\u7b49\u5f85\u5929\u67a2\u7684\u53c8\u4f1a\u662f\u4ec0\u4e48\uff1f\u4f55\u53bb\u4f55\u4ece\u5c3d\u5728\u540e\u4e8b\u4e4b\u4e2d\u2026\u2026";
    /**
     * Scroll text for scene 36, followed by verse 6.
     */
    private String victoryStory = "\u4e09\u54cd\u96f7\u9e23\u7bad\u540e\u3002\u5f20\u6d5a\u7387\u516d\u8def\u4e4b\u5e08\u4ece\u56db\u9762\u516b\u65b9\u6740\u6765\u3002&&& \u800c\u91d1\u519b\u7fa4\u9f99\u65e0\u9996\uff0c\u58eb\u6c14\u5927\u4f24\uff0c\u519b\u5fc3\u6da3\u6563\u3002&&& \u800c\u5b8b\u519b\u4e00\u8def\u52bf\u5982\u7834\u7af9\uff0c\u4e24\u4e07\u91d1\u5175\u88ab\u4e0d\u582a\u4e00\u51fb\u7684\u65a9\u6740\u3002\u7f34\u5175\u5668\u7cae\u8349\u65e0\u6570\uff0c\u4fd8\u864f\u5343\u4eba\u3002&&& \u4f46\u2026\u5b8c\u989c\u5140\u672f\u4e34\u7ec8\u6240\u8a00\u662f\u771f\u7684\u5417\uff1f\uff1f\uff1f";
    /**
     * One row per character. Index 4 holds the long profile text, with '&' as the line-break
     * marker for GameUtil.wrapText. showProfile indexes this table directly, so the scene
     * numbers in setScene depend on the row order.
     */
    private static final String[][] CHARACTER_PROFILES = new String[][]{
            {"\u5929\u67a2", "\u4e0d\u8be6", "\u4e8c\u5341\u4e09\u5c81",
                    "\u9f99\u6e5b\u53f0-\u548e\u5b57\u90e8",
                    "\u5b98\u53f7:\u5929\u67a2&\u59d3\u540d:\u4e0d\u8be6&\u5e74\u9f84:\u4e8c\u5341\u4e09\u5c81&\u96b6\u5c5e:\u9f99\u6e5b\u53f0-\u548e\u5b57\u90e8&\u6027\u683c\u51b7\u9759\uff0c\u5b64\u50fb\uff0c\u5c11\u8a00\u3002\u5b64\u513f\u3002\u4e5d\u5c81\u52a0\u5165\u9f99\u6e5b\u53f0\uff0c\u4efb\u804c\u548e\u5b57\u90e8\u3002\u60c5\u62a5\u4e0e\u6697\u6740\u6210\u4e3a\u4ed6\u4e3b\u8981\u4efb\u52a1\u3002\u5341\u56db\u5e74\u78e8\u7ec3\u4e0e\u5b9e\u6218\u4efb\u52a1\u8d62\u5f97\u548e\u5b57\u90e8\u9f99\u9886\u6e5b\u8fb0\u5b89\u8ba4\u53ef\uff0c\u5e76\u4f20\u6388\u4e0d\u52a8\u660e\u738b\u529f\u4ee5\u4e3a\u5609\u5956\u3002\u73b0\u4e3a\u548e\u5b57\u90e8\u4e2d\u731b\u5c06\u4e4b\u4e00\u3002\u5176\u8eab\u4e16\u8be6\u7ec6\u65e0\u5bdf\u3002"},
            {"\u7075\u82b8", "\u97e9\u68a6\u99a8", "\u5341\u4e5d\u5c81", "\u9f99\u6e5b\u53f0-\u6094\u5b57\u90e8",
                    "\u5b98\u53f7:\u7075\u82b8&\u59d3\u540d:\u97e9\u68a6\u99a8&\u5e74\u9f84:\u5341\u4e5d\u5c81&\u96b6\u5c5e:\u9f99\u6e5b\u53f0-\u6094\u5b57\u90e8&\u6027\u683c\u7387\u771f\uff0c\u6613\u51b2\u52a8\u3002\u5b64\u513f\u3002\u5341\u4e00\u5c81\u52a0\u5165\u9f99\u6e5b\u53f0\uff0c\u4efb\u804c\u6094\u5b57\u90e8\u3002\u5f52\u6094\u5b57\u90e8\u9f99\u9886\u989c\u5c38\u53e4\u7ba1\u8f96\u3002\u7cbe\u901a\u533b\u6bd2\u53cc\u672f\u3002\u66fe\u6551\u8fc7\u6e5b\u8fb0\u5b89\u4e00\u547d\uff0c\u4e0e\u548e\u5b57\u90e8\u5173\u7cfb\u751a\u4f73\u3002\u7ecf\u5e38\u548c\u5929\u67a2\u5728\u4e00\u8d77\u914d\u5408\u6267\u884c\u4efb\u52a1\uff0c\u5173\u7cfb\u5f88\u662f\u8981\u597d\uff0c\u5982\u540c\u5144\u59b9\u4e00\u822c\u3002\u4e8b\u4e8b\u603b\u7231\u4e0e\u5929\u67a2\u8fdb\u884c\u6bd4\u8f83\u3002\u5176\u8eab\u4e16\u8be6\u7ec6\u65e0\u5bdf\u3002"},
            {"\u7389\u8861", "\u59d3\u540d:\u67f3\u6e58\u94ed", "\u4e8c\u5341\u4e8c\u5c81",
                    "\u9f99\u6e5b\u53f0-\u51f6\u5b57\u90e8",
                    "\u5b98\u53f7:\u7389\u8861&\u67f3\u6e58\u94ed&\u4e8c\u5341\u4e8c\u5c81&\u96b6\u5c5e:\u9f99\u6e5b\u53f0-\u51f6\u5b57\u90e8&\u6027\u683c\u5b64\u50fb\uff0c\u624b\u6bb5\u6781\u5176\u786c\u6717\u3002\u5b64\u513f\u3002\u5341\u4e8c\u5c81\u52a0\u5165\u9f99\u6e5b\u53f0\uff0c\u4efb\u804c\u51f6\u5b57\u90e8\u3002\u4e43\u662f\u51f6\u5b57\u90e8\u6b66\u529f\u6700\u4e3a\u7a81\u51fa\u7684\u9ad8\u624b\u4e4b\u4e00\u3002\u6df1\u53d7\u5415\u6781\u4e91\u7684\u5f71\u54cd\u3002\u82e6\u7ec3\u201c\u592a\u4e59\u50b2\u4e16\u51b3\u201d\u3002\u6b64\u4eba\u4e0d\u5584\u8a00\u8c08\uff0c\u5176\u8eab\u4e16\u8be6\u7ec6\u65e0\u5bdf\u3002"},
            {"\u9f99\u9886", "\u8bf8\u845b\u5eb7", "\u4e94\u5341\u4e00\u5c81",
                    "\u9f99\u6e5b\u53f0-\u5409\u5b57\u90e8",
                    "\u9f99\u6e5b\u53f0\u5409\u3001\u51f6\u3001\u6094\u3001\u548e\u3001\u56db\u5927\u9f99\u9886\uff08\u9f99\u9886\u5373\u9996\u9886\u7684\u610f\u601d\uff09\u4e4b\u4e00\u3002\u806a\u660e\uff0c\u4e25\u8c28\u3002\u591a\u8ba1\u8c0b\uff0c\u660e\u5468\u6613\u3002\u7cbe\u901a\u4e5d\u9633\u5929\u5c0a\u529f\uff0c\u61c2\u4e59\u6728\u9041\u4ed9\u4e4b\u672f\u3002\u73b0\u6cbb\u7406\u5409\u5b57\u90e8\u3002\u5176\u8eab\u4e16\u8be6\u7ec6\u65e0\u5bdf\u3002"},
            {"\u9f99\u9886", "\u5415\u6781\u4e91", "\u4e09\u5341\u4e03\u5c81",
                    "\u9f99\u6e5b\u53f0-\u51f6\u5b57\u90e8",
                    "\u9f99\u6e5b\u53f0\u5409\u3001\u51f6\u3001\u6094\u3001\u548e\u3001\u56db\u5927\u9f99\u9886\u4e4b\u4e00\u3002\u51b7\u9177\uff0c\u591a\u597d\u6597\u65e0\u60c5\uff0c\u4e00\u5957\u592a\u4e59\u50b2\u4e16\u51b3\u5929\u4e0b\u65e0\u654c\u3002\u73b0\u6cbb\u7406\u51f6\u5b57\u90e8\u3002"},
            {"\u9f99\u9886", "\u989c\u5c38\u53e4", "\u56db\u5341\u4e09\u5c81",
                    "\u9f99\u6e5b\u53f0-\u6094\u5b57\u90e8",
                    "\u9f99\u6e5b\u53f0\u5409\u3001\u51f6\u3001\u6094\u3001\u548e\u3001\u56db\u5927\u9f99\u9886\u4e4b\u4e00\u3002\u4eba\u8a00\u6027\u683c\u5201\u94bb\u53e4\u602a\u884c\u4e3a\u9690\u6697\uff0c\u5e38\u662f\u533b\u4e00\u4eba\u6740\u4e00\u4eba\u3002\u7cbe\u901a\u6df7\u5143\u5fc3\u6cd5\uff0c\u73b0\u6cbb\u7406\u6094\u5b57\u90e8\u3002"},
            {"\u9f99\u9886", "\u6e5b\u8fb0\u5b89", "\u4e94\u5341\u4e5d\u5c81",
                    "\u9f99\u6e5b\u53f0-\u548e\u5b57\u90e8",
                    "\u6027\u683c\u81ea\u50b2\uff0c\u91cd\u4e49\u3002\u9f99\u6e5b\u53f0\u5409\u3001\u51f6\u3001\u6094\u3001\u548e\u3001\u56db\u5927\u9f99\u9886\uff08\u9f99\u9886\u5373\u9996\u9886\u7684\u610f\u601d\uff09\u4e4b\u9996\uff0c\u6cbb\u7406\u548e\u5b57\u90e8\u3002\u7cbe\u901a\u4e0d\u52a8\u660e\u738b\u529f\u3002\u6b66\u529f\u5341\u5206\u4e86\u5f97\u4e14\u5bf9\u7687\u5e1d\u5fe0\u5fc3\u803f\u803f\u3002\u7687\u5e1d\u66fe\u8a00\u9053\u201c\u9f99\u6e5b\u5fe0\uff0c\u8fb0\u5b89\u529f\uff01\u201d\u6700\u4e3a\u656c\u4ef0\u4e0e\u5d07\u62dc\u7684\u53e4\u4eba\u4e3a\u201c\u5173\u7fbd\u3002\u201d\u5176\u8eab\u4e16\u8be6\u7ec6\u65e0\u5bdf\u3002"},
            {"\u6b66\u66f2", "\u4e0d\u8be6", "\u4e09\u5341\u516d\u5c81", "\u4e03\u5927\u62a4\u6cd5",
                    "\u91d1\u56fd\u4e03\u5927\u62a4\u6cd5\u4e4b\u4e00\uff0c\u5978\u8bc8\uff0c\u597d\u8272\uff0c\u4e14\u8bf4\u8bdd\u9634\u9633\u602a\u6c14\u3002\u7cbe\u901a\u4e5d\u9f99\u97ad\u6cd5\u3002\u5176\u804c\u8d23\u4e13\u4e3a\u8f85\u52a9\u4ed6\u4eba\u51fa\u8c0b\u5212\u7b56\u3002"},
            {"\u7834\u519b", "\u4e0d\u8be6", "\u4e09\u5341\u4e94\u5c81", "\u4e03\u5927\u62a4\u6cd5",
                    "\u91d1\u56fd\u4e03\u5927\u62a4\u6cd5\u4e4b\u4e00\uff0c\u52c7\u731b\uff0c\u8d2a\u529f\u3002\u7cbe\u901a\u98d8\u96ea\u7a7f\u4e91\u638c\uff0c\u5176\u804c\u8d23\u4e13\u4e3a\u5bf9\u5916\u5c55\u5f00\u79d8\u5bc6\u4fa6\u63a2\u4e0e\u730e\u6740\u884c\u52a8"}};
    /**
     * Captions shown through TextScroller by showCgText, indexed by its index argument.
     */
    private static final String[] SCENE_CG = new String[]{
            "星君正在解开灵芸的衣服。",
            "灵芸轻轻的闭上眼睛,双手摸着天枢的脸，向天枢的嘴亲过去,天枢很吃惊。",
            "激动的满面泪水的灵芸向天枢扑去！仿佛一切不愉快的误会都在一句“平安无恙”之后彻底的消失。停留在这一刻的只有感动!感动!感动…",
            "中了太师“亡冥爪”的灵芸还在昏迷当中",
            "两人再次紧紧的抱在了一起  "};

    // state of the character profile window: 0 closed, 1 shown, 2 shrinking, 3 growing
    private int profilePhase = 0;
    // half width and half height of the growing / shrinking profile window
    private int profileHalfWidth = 0;
    /**
     * Grows to at most 95, while the half width grows to 88. The fully grown window therefore
     * spans x 32 to 208 and y 65 to 255 around the centre (120,160), the same box that phase 1
     * fills.
     */
    private int profileHalfHeight = 0;
    /**
     * Guards both drawProfileWindow and the close key. showProfile sets it, and the phase 0 branch
     * of drawProfileWindow clears it once the shrink has finished.
     */
    private boolean profileShown = false;
    // height of the wrapped profile text
    private int profileTextHeight = 0;
    // scroll offset of the profile text
    private int profileScrollY = 0;
    /**
     * Row of CHARACTER_PROFILES being shown. Only its entry 4, the long text, is read in this
     * class.
     */
    private String[] profile;
    /**
     * Entry 4 of the row, split at '&' and wrapped to 152 pixels. It is drawn line by line inside
     * the clipped text box.
     */
    private String[] profileLines;
    /**
     * Whether the picture caption of scenes 26, 27 and 30 to 32 is drawn. showCgText sets it, and
     * the key press after the last page clears it.
     */
    private boolean visible;
    /**
     * True from setScene until the scene finishes. paint draws nothing while it is false, and
     * isSceneActive returns it to callers.
     */
    private boolean active;
    /**
     * Set in the same step that clears active when a scene completes inside paint or
     * drawProfileWindow. tick clears it again after closeDelay runs out.
     */
    private boolean sceneEnded;
    /**
     * Number of tick calls left before sceneEnded is cleared. setScene resets it to 10 for each
     * new scene.
     */
    private int closeDelay;
    /**
     * Holds -1 until the first setScene call. No switch in this class has a case for -1, so paint
     * and keyPressed do nothing with it.
     */
    private int currentScene = -1;
    /**
     * Step within a multi-step scene. Scenes 2, 12, 23, 28, 29 and 36 go from a first presentation
     * to a second, scene 11 runs steps 0 to 2, and scene 35 uses only step 0.
     */
    private int scenePhase;
    /**
     * Frame countdown whose meaning depends on the scene. It is usually the hold after a fade or
     * scroll has finished; in scene 11 it is also the vertical shift of the dots.
     */
    private int sceneTimer;
    /**
     * Scene 11 draws its dots and random lines relative to the point (drawX, drawY).
     */
    private int drawX;
    private int drawY;
    /**
     * Filled by the constructor. Each string is one verse that drawVerse lays out one character at
     * a time in vertical columns.
     */
    private String[] verses;
    /**
     * Pixel offsets for the five drawing passes of drawVerse: up, down, left and right for the
     * four shadow passes, then no offset for the text itself.
     */
    private int[][] PASS_OFFSETS = new int[][]{{0, -1}, {0, 1}, {-1, 0}, {1, 0}, {0, 0}};
    /**
     * Per-character shadow colour as red and green, with blue always 0 when drawn. setVerse
     * reallocates it for each verse so its length matches the verse.
     */
    private int[][] shadowColors;
    /**
     * Per-character text colour as red, green and blue. The three values always rise together, so
     * the text goes from black through grey to near white.
     */
    private int[][] textColors;
    /**
     * Becomes true once the last character of the verse is at full brightness. Verse scenes start
     * their hold timer only after that.
     */
    private boolean verseShown;
    /**
     * Index into verses chosen by setVerse and read on every drawVerse frame.
     */
    private int verseIndex;
    // characters per column of the current verse
    private int charsPerColumn;
    /**
     * Caption lines produced by setTextEffect, wrapped at '&' and to 204 pixels.
     */
    private String[] textEffectLines;
    /**
     * Grey level of the caption, from 60 up to 240. Caption scenes compare it with exactly 240 to
     * tell that the fade has finished.
     */
    private int textEffectLevel;
    /**
     * Horizontal centre of the caption; with anchor 17 each line is centred on this x.
     */
    private int textEffectX;
    private int textEffectY;

    /**
     * Package-private, so only code in this package creates the screen. Field initialisers such as
     * PASS_OFFSETS have already run when this body starts.
     */
    StoryScreen() {
        String[] labels = {"官号", "姓名", "年龄", "隶属", "人物简介"};
        // Eight verses for setVerse indices 0 to 7, used by scenes 0, 2, 12, 23, 28, 29, 36 and 37
        // in that order. The first two entries are 20 and 16 characters long, which gives 5 and 4
        // characters per column.
        verses = new String[]{"\u91d1\u72fc\u767e\u8fdc\u9065\u8c0e\u8bed\u5413\u6c11\u9003\u5b8b\u4f0d\u6ca7\u9899\u5e1c\u957f\u53f2\u5c3d\u8fdc\u6d9b",
                "\u5e37\u5e44\u5927\u5b8b\u9f99\u6e5b\u52ff\u7528\u5343\u592b\u83ab\u654c\u6cbb\u4e16\u4e3e\u5fe0",
                "\u7687\u57ce\u70fd\u706b\u5929\u5f85\u7834\u5c3d\u65f6\u5ef6\u5e1d\u6050\u65e0\u4e45\u8fdc\u9f99\u6e5b\u6025\u65f6\u73b0",
                "\u82f1\u59ff\u521d\u950b\u8292\u51b7\u8bed\u6726\u6e05\u626c\u73af\u5e86\u5e9c\u7978\u751f\u519b\u4ee4\u5a01\u8c28\u957f",
                "\u53e4\u5893\u601d\u65e7\u4eba\u6b32\u706b\u76d8\u4e24\u8eab\u8c01\u4eba\u660e\u81ea\u4e86\u60c5\u8c0a\u4f55\u957f\u5b58",
                "\u6b66\u5893\u751f\u6843\u82b1\u843d\u5730\u6ee1\u6625\u82bd\u5f3a\u654c\u4e24\u76f8\u653b\u751f\u6b7b\u5728\u60ac\u6daf",
                "\u8c0b\u5b58\u5fc3\u4e2d\u5b9a\u516d\u8def\u7686\u5f85\u547d\u65a9\u654c\u4e07\u5343\u9996\u7ec8\u8a00\u4e71\u5fc3\u5883",
                "\u9f99\u57ce\u516b\u65b9\u706b\u52b2\u654c\u653b\u56db\u9762\u5357\u96c1\u4e0e\u7075\u522b\u6b64\u7f18\u4f55\u65f6\u89c1"};
    }

    /**
     * Only the profile scenes and the picture-caption scenes react to keys. Every other scene
     * number falls through the outer switch, so the key is ignored.
     */
    @Override
    public void keyPressed(int key) {
        switch (this.currentScene) {
            case 3:
            case 4:
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9:
            case 10: 
            case 13: 
            case 14: 
            case 15: {
                switch (key) {
                    case -7: {
                        // The close key is accepted only while the window is fully open and the
                        // scene is active. During the grow or shrink animation, or after the
                        // window is gone, the key does nothing. Setting phase 2 starts the shrink
                        // in drawProfileWindow, and the scene ends when that reaches phase 0.
                        if (!this.profileShown || !this.active || this.profilePhase != 1) break;
                        this.profilePhase = 2;
                    }
                }
                return;
            }
            case 26: 
            case 27: 
            case 30: 
            case 31: 
            case 32: {
                switch (key) {
                    case -7: 
                    case -5: 
                    case Canvas.KEY_NUM5: {
                        // Three key codes page the caption. Each press moves one page forward
                        // until pageIndex reaches lastPage, and the press after that hides the
                        // caption and ends the scene.
                        if (TextScroller.instance.pageIndex < TextScroller.instance.lastPage) {
                            TextScroller.instance.nextPage();
                            return;
                        }
                        // This path clears active but leaves sceneEnded false, so tick does not
                        // run its close delay after a caption scene.
                        this.visible = false;
                        this.active = false;
                        return;
                    }
                }
                return;
            }
        }
    }

    @Override
    public void keyReleased(int key) {
    }

    /**
     * Opens the profile window for the given CHARACTER_PROFILES row and starts its grow animation. An
     * out-of-range row does nothing, which leaves the profile scene with no window to draw.
     */
    private void showProfile(int row) {
        // Prints the requested row to standard output each time a profile is requested, including
        // rejected rows.
        System.out.println("设置人物介绍+=====" + row);
        // The table has nine rows, so rows 0 to 8 are accepted.
        if (row < 0 || row >= StoryScreen.CHARACTER_PROFILES.length) {
            return;
        }
        // Phase 3 with both half sizes at zero makes the next paint start growing the window from
        // a point at the screen centre.
        this.profilePhase = 3;
        this.profileHalfWidth = 0;
        this.profileHalfHeight = 0;
        this.profile = StoryScreen.CHARACTER_PROFILES[row];
        // The 152-pixel width fits inside the 156-pixel clip box that drawProfileWindow uses, with
        // the text starting at x 44.
        this.profileLines = GameUtil.wrapText(GameConfig.font, this.profile[4], '&', 152);
        // Uses the same 2-pixel line gap as the drawing code. drawProfileWindow uses this total to
        // tell when the last line has scrolled out of the box.
        this.profileTextHeight = this.profileLines.length * (GameConfig.fontHeight + 2);
        // A starting offset of 100 places the first line at y 179. The text therefore appears
        // partway down the box and then scrolls up one pixel per frame.
        this.profileScrollY = 100;
        this.profileShown = true;
    }

    /**
     * Loads one picture caption into TextScroller. Only the bounds are checked here, and the caller
     * must pass an index that exists in SCENE_CG.
     */
    private void showCgText(int index) {
        if (index < 0 || index > 5) {
            return;
        }
        // The caption goes to the shared TextScroller. paint and keyPressed then use drawText,
        // pageIndex, lastPage and nextPage on the same instance.
        TextScroller.instance.setText(GameConfig.font, StoryScreen.SCENE_CG[index], 60, 60, 120, 200);
        // -1 is the same value that Graphics.setColor receives in scene 11, where its low 24 bits
        // give white.
        TextScroller.instance.setColor(-1);
        // Without this flag paint skips drawing for scenes 26, 27 and 30 to 32.
        this.visible = true;
    }

    /**
     * Selects the scene and prepares its first presentation; paint depends on the state set here.
     * Scene numbers map directly to profile rows, verse indices and captions, so renumbering a
     * scene means changing this switch and the matching cases in paint and keyPressed together.
     */
    public final void setScene(int scene) {
        this.currentScene = scene;
        // scenePhase restarts at 0 so a multi-step scene begins with its first step, even if the
        // previous scene stopped partway through.
        this.scenePhase = 0;
        switch (this.currentScene) {
            // Scene 0 shows verse 0 with a 10-frame hold. Because paint tests this scene with a
            // post-decrement, the hold actually lasts 12 frames after the verse is fully shown.
            case 0: {
                this.drawX = 165;
                this.drawY = 85;
                // Prints the drawing position to standard output whenever scene 0 starts.
                System.out.println("m_cg0_drawX: " + this.drawX);
                System.out.println("m_cg0_drawY: " + this.drawY);
                this.sceneTimer = 10;
                this.setVerse(0);
                break;
            }
            // Here sceneTimer is the hold after the caption reaches full brightness, not the
            // length of the fade itself.
            case 1: {
                this.sceneTimer = 30;
                this.setTextEffect(this.hoursLaterCaption);
                break;
            }
            // Scene 2 shows verse 1 first. paint then switches to rescueLateCaption with a fresh
            // 60-frame hold.
            case 2: {
                this.sceneTimer = 10;
                this.drawX = 165;
                this.drawY = 100;
                this.setVerse(1);
                break;
            }
            // Profile scenes pass a CHARACTER_PROFILES row; scenes 4, 6, 7, 10 and 13 all open row
            // 0. sceneTimer is set to 100, but paint does not count it for these scenes, which end
            // only through the close key and the shrink animation.
            case 3: {
                this.sceneTimer = 100;
                this.showProfile(3);
                break;
            }
            case 4: {
                this.sceneTimer = 100;
                this.showProfile(0);
                break;
            }
            case 5: {
                this.sceneTimer = 100;
                this.showProfile(4);
                break;
            }
            case 6: {
                this.sceneTimer = 100;
                this.showProfile(0);
                break;
            }
            case 7: {
                this.sceneTimer = 100;
                this.showProfile(0);
                break;
            }
            case 8: {
                this.sceneTimer = 100;
                this.showProfile(5);
                break;
            }
            case 9: {
                this.sceneTimer = 100;
                this.showProfile(6);
                break;
            }
            case 10: {
                this.sceneTimer = 100;
                this.showProfile(0);
                break;
            }
            // Scene 11 needs no text setup. paint draws a fixed caption for 20 frames, then 50
            // frames of dots and 50 frames of random lines, all placed around (120,160).
            case 11: {
                this.sceneTimer = 20;
                this.drawX = 120;
                this.drawY = 160;
                break;
            }
            // Scene 12 scrolls uprisingStory, holds for 60 frames once the scroll reports it is
            // finished, then shows verse 2.
            case 12: {
                this.drawX = 165;
                this.drawY = 85;
                this.sceneTimer = 60;
                this.setTextBlock(this.uprisingStory);
                break;
            }
            case 13: {
                this.sceneTimer = 100;
                this.showProfile(0);
                break;
            }
            case 14: {
                this.sceneTimer = 100;
                this.showProfile(1);
                break;
            }
            case 15: {
                this.sceneTimer = 100;
                this.showProfile(2);
                break;
            }
            // Scenes 18 to 21 brighten one gate caption each and hold it for 30 frames after the
            // fade.
            case 18: {
                this.sceneTimer = 30;
                this.setTextEffect(this.gateCaptions[0]);
                break;
            }
            case 19: {
                this.sceneTimer = 30;
                this.setTextEffect(this.gateCaptions[1]);
                break;
            }
            case 20: {
                this.sceneTimer = 30;
                this.setTextEffect(this.gateCaptions[2]);
                break;
            }
            case 21: {
                this.sceneTimer = 30;
                this.setTextEffect(this.gateCaptions[3]);
                break;
            }
            // Scenes 22, 24, 25, 33, 34 and 38 to 45 pass literal captions. Each uses the same
            // 30-frame hold after the fade.
            case 22: {
                this.sceneTimer = 30;
                this.setTextEffect("一个月前");
                break;
            }
            case 23: {
                this.drawX = 165;
                this.drawY = 85;
                this.sceneTimer = 60;
                this.setTextBlock(this.campaignStory);
                break;
            }
            case 24: {
                this.sceneTimer = 30;
                this.setTextEffect("半个时辰后");
                break;
            }
            case 25: {
                this.sceneTimer = 30;
                this.setTextEffect("次日清晨");
                break;
            }
            // Picture-caption scenes load TextScroller pages. paint does not count their 100-frame
            // timer, because these scenes wait for key presses instead.
            case 26: {
                this.sceneTimer = 100;
                this.showCgText(0);
                break;
            }
            case 27: {
                this.sceneTimer = 100;
                this.showCgText(1);
                break;
            }
            case 28: {
                this.drawX = 165;
                this.drawY = 85;
                this.sceneTimer = 60;
                this.setTextBlock(this.antidoteStory);
                break;
            }
            case 29: {
                this.drawX = 165;
                this.drawY = 85;
                this.sceneTimer = 60;
                this.setTextBlock(this.misunderstandingStory);
                break;
            }
            case 30: {
                this.sceneTimer = 100;
                this.showCgText(2);
                break;
            }
            case 31: {
                // The caption order differs from the scene order: scene 31 shows index 4 and scene
                // 32 shows index 3.
                this.sceneTimer = 100;
                this.showCgText(4);
                break;
            }
            case 32: {
                this.sceneTimer = 100;
                this.showCgText(3);
                break;
            }
            case 33: {
                this.sceneTimer = 30;
                this.setTextEffect("次日...");
                break;
            }
            case 34: {
                this.sceneTimer = 30;
                this.setTextEffect("十日后...");
                break;
            }
            // Scene 35 scrolls its text and ends once the 60-frame hold runs out, without a
            // following verse.
            case 35: {
                this.drawX = 165;
                this.drawY = 85;
                this.sceneTimer = 60;
                this.setTextBlock(this.celebrationStory);
                break;
            }
            case 36: {
                this.drawX = 165;
                this.drawY = 85;
                this.sceneTimer = 60;
                this.setTextBlock(this.victoryStory);
                break;
            }
            // Scene 37 shows verse 7 directly, with no scroll before it.
            case 37: {
                this.sceneTimer = 10;
                this.drawX = 165;
                this.drawY = 100;
                this.setVerse(7);
                break;
            }
            case 38: {
                this.sceneTimer = 30;
                this.setTextEffect("三日前…");
                break;
            }
            case 39: {
                this.sceneTimer = 30;
                this.setTextEffect("天枢与两星君决战之时…");
                break;
            }
            case 40: {
                this.sceneTimer = 30;
                this.setTextEffect("在另一边…");
                break;
            }
            case 41: {
                this.sceneTimer = 30;
                this.setTextEffect("武曲慌忙逃至天回镇…");
                break;
            }
            case 42: {
                this.sceneTimer = 30;
                this.setTextEffect("天枢将灵芸昏迷后的整件事情告诉了她…");
                break;
            }
            case 43: {
                this.sceneTimer = 30;
                this.setTextEffect("两星君死后三日…");
                break;
            }
            case 44: {
                this.sceneTimer = 30;
                this.setTextEffect("太师倒戈杀至临安城前……");
                break;
            }
            case 45: {
                this.sceneTimer = 30;
                this.setTextEffect(" 剧终 ");
                break;
            }
        }
        // Every call marks the scene active, restarts the 10-tick close delay and clears the end
        // flag left by the previous scene, whatever the scene number.
        this.active = true;
        this.closeDelay = 10;
        this.sceneEnded = false;
    }

    /**
     * True from setScene until a finishing branch in paint, drawProfileWindow or keyPressed clears
     * active. Callers can poll it to know when to move on.
     */
    public final boolean isSceneActive() {
        return this.active;
    }

    /**
     * Draws one frame of the current scene and advances its animation, so it must be called once
     * per frame after setScene. Every timer here counts paint calls, not elapsed time.
     */
    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        // The font is set once per frame for all scenes. The verse and caption layouts also space
        // their lines by GameConfig.fontHeight.
        g.setFont(GameConfig.font);
        switch (this.currentScene) {
            case 0: {
                this.drawVerse(g);
                // The timer is only decremented once the verse is shown, and the test uses a
                // post-decrement. With 10 the checks see 10, 9, …, 0, -1, so the scene ends on the
                // 12th frame after verseShown.
                if (this.verseShown && this.sceneTimer-- < 0) {
                    this.active = false;
                    this.sceneEnded = true;
                    return;
                }
                return;
            }
            case 1: {
                this.drawTextEffect(g);
                // The hold counts only after the fade reaches 240. From 60 in steps of 5 that
                // happens on frame 36, which also takes the first decrement, so with a timer of 30
                // the scene ends on frame 66.
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 2: {
                switch (this.scenePhase) {
                    case 0: {
                        this.drawVerse(g);
                        if (!this.verseShown || --this.sceneTimer >= 0) break;
                        // The same timer is reset to 60 and reused as the hold for the second
                        // caption; both steps share one counter.
                        this.sceneTimer = 60;
                        this.scenePhase = 1;
                        this.setTextEffect(this.rescueLateCaption);
                        return;
                    }
                    case 1: {
                        this.drawTextEffect(g);
                        if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                        this.sceneTimer = 0;
                        this.active = false;
                        this.sceneEnded = true;
                        return;
                    }
                }
                return;
            }
            // Every profile scene only delegates to drawProfileWindow. Its state changes and the
            // end of the scene come from that method and keyPressed.
            case 3: {
                this.drawProfileWindow(g);
                return;
            }
            case 4: {
                this.drawProfileWindow(g);
                return;
            }
            case 5: {
                this.drawProfileWindow(g);
                return;
            }
            case 6: {
                this.drawProfileWindow(g);
                return;
            }
            case 7: {
                this.drawProfileWindow(g);
                return;
            }
            case 8: {
                this.drawProfileWindow(g);
                return;
            }
            case 9: {
                this.drawProfileWindow(g);
                return;
            }
            case 10: {
                this.drawProfileWindow(g);
                return;
            }
            case 11: {
                switch (this.scenePhase) {
                    case 0: {
                        g.setColor(-1);
                        g.setFont(GameConfig.font);
                        // Anchor 17 is HCENTER | TOP in MIDP, so the caption is centred on x 120
                        // with its top at y 160. With 20 frames and a pre-decrement, step 1 starts
                        // on the 21st frame.
                        g.drawString("雨落初山霁", 120, 160, 17);
                        if (--this.sceneTimer < 0) {
                            this.sceneTimer = 50;
                            this.scenePhase = 1;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        // Ten 2 by 2 red squares at fixed offsets from (drawX, drawY), each
                        // shifted down by sceneTimer. As the timer falls from 50 to 0, every dot
                        // moves up one pixel per frame.
                        g.setColor(16711680);
                        g.fillRect(this.drawX, this.drawY + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX - 30, this.drawY - 50 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX - 16, this.drawY + 20 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX - 60, this.drawY - 70 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX - 47, this.drawY - 20 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX + 9, this.drawY - 30 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX + 35, this.drawY - 48 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX + 57, this.drawY - 63 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX + 13, this.drawY - 18 + this.sceneTimer, 2, 2);
                        g.fillRect(this.drawX - 25, this.drawY + 8 + this.sceneTimer, 2, 2);
                        if (--this.sceneTimer < 0) {
                            this.sceneTimer = 50;
                            this.scenePhase = 2;
                            return;
                        }
                        return;
                    }
                    case 2: {
                        g.setColor(16711680);
                        // Each frame draws one red line between random endpoints from GameUtil,
                        // placed around drawX. The screen is not cleared in this step, so the
                        // picture depends on what else is painted behind it.
                        g.drawLine(this.drawX + GameUtil.randomRange(-100, 100), this.drawY - GameUtil.randomBelow(200), this.drawX + GameUtil.randomRange(-100, 100), this.drawY + GameUtil.randomBelow(200) + 100);
                        // After 50 frames of lines, scenePhase is set to 3, which has no case, and
                        // the scene ends.
                        if (--this.sceneTimer < 0) {
                            this.sceneTimer = 0;
                            this.scenePhase = 3;
                            this.active = false;
                            this.sceneEnded = true;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            case 12: {
                switch (this.scenePhase) {
                    case 0: {
                        TextScroller.instance.drawScroll(g);
                        // The hold timer only counts down after TextScroller reports the scroll as
                        // finished, so a long text delays the next step without any change to the
                        // timer.
                        if (TextScroller.instance.isScrollFinished() && --this.sceneTimer < 0) {
                            // Once the scroll hold has run out, the timer is reused as the
                            // 10-frame hold for verse 2.
                            this.sceneTimer = 10;
                            this.scenePhase = 1;
                            this.setVerse(2);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.drawVerse(g);
                        if (!this.verseShown || --this.sceneTimer >= 0) break;
                        this.sceneTimer = 0;
                        this.scenePhase = 2;
                        this.active = false;
                        this.sceneEnded = true;
                    }
                }
                return;
            }
            case 13: {
                this.drawProfileWindow(g);
                return;
            }
            case 14: {
                this.drawProfileWindow(g);
                return;
            }
            case 15: {
                this.drawProfileWindow(g);
                return;
            }
            // Scenes 16 and 17 draw nothing in this class.
            case 16:
            case 17: {
                return;
            }
            // The gate caption scenes follow the same fade-then-hold pattern as scene 1.
            case 18: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 19: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 20: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 21: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 22: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 23: {
                switch (this.scenePhase) {
                    case 0: {
                        TextScroller.instance.drawScroll(g);
                        if (TextScroller.instance.isScrollFinished() && --this.sceneTimer < 0) {
                            this.sceneTimer = 10;
                            this.scenePhase = 1;
                            this.setVerse(3);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.drawVerse(g);
                        if (!this.verseShown || --this.sceneTimer >= 0) break;
                        this.sceneTimer = 0;
                        this.scenePhase = 2;
                        this.active = false;
                        this.sceneEnded = true;
                    }
                }
                return;
            }
            case 24: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 25: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            // Caption pages are drawn only while visible is set. After the last page, keyPressed
            // clears both visible and active, and nothing more is drawn.
            case 26: 
            case 27: 
            case 30: 
            case 31: 
            case 32: {
                if (this.visible) {
                    TextScroller.instance.drawText(g);
                    return;
                }
                return;
            }
            case 28: {
                switch (this.scenePhase) {
                    case 0: {
                        TextScroller.instance.drawScroll(g);
                        if (TextScroller.instance.isScrollFinished() && --this.sceneTimer < 0) {
                            this.sceneTimer = 10;
                            this.scenePhase = 1;
                            this.setVerse(4);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.drawVerse(g);
                        if (!this.verseShown || --this.sceneTimer >= 0) break;
                        this.sceneTimer = 0;
                        this.scenePhase = 2;
                        this.active = false;
                        this.sceneEnded = true;
                    }
                }
                return;
            }
            case 29: {
                switch (this.scenePhase) {
                    case 0: {
                        TextScroller.instance.drawScroll(g);
                        if (TextScroller.instance.isScrollFinished() && --this.sceneTimer < 0) {
                            this.sceneTimer = 10;
                            this.scenePhase = 1;
                            this.setVerse(5);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.drawVerse(g);
                        if (!this.verseShown || --this.sceneTimer >= 0) break;
                        this.sceneTimer = 0;
                        this.scenePhase = 2;
                        this.active = false;
                        this.sceneEnded = true;
                    }
                }
                return;
            }
            case 33: 
            case 34: 
            case 38: 
            case 39: 
            case 40: 
            case 41: 
            case 42: 
            case 43: 
            case 44: 
            case 45: {
                this.drawTextEffect(g);
                if (this.textEffectLevel != 240 || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 35: {
                switch (this.scenePhase) {
                    case 0: {
                        TextScroller.instance.drawScroll(g);
                        // Unlike the other scroll scenes, scene 35 ends directly when its hold
                        // runs out; the scenePhase 1 it sets has no case.
                        if (TextScroller.instance.isScrollFinished() && --this.sceneTimer < 0) {
                            this.scenePhase = 1;
                            this.active = false;
                            this.sceneEnded = true;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            case 36: {
                switch (this.scenePhase) {
                    case 0: {
                        TextScroller.instance.drawScroll(g);
                        if (TextScroller.instance.isScrollFinished() && --this.sceneTimer < 0) {
                            this.sceneTimer = 10;
                            this.scenePhase = 1;
                            this.setVerse(6);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.drawVerse(g);
                        if (!this.verseShown || --this.sceneTimer >= 0) break;
                        this.sceneTimer = 0;
                        this.scenePhase = 2;
                        this.active = false;
                        this.sceneEnded = true;
                    }
                }
                return;
            }
            // Scene 37 ends like the second step of the scroll scenes, using the pre-decrement
            // hold of 10 frames.
            case 37: {
                this.drawVerse(g);
                if (!this.verseShown || --this.sceneTimer >= 0) break;
                this.sceneTimer = 0;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
        }
    }

    /**
     * Runs the profile window state machine. Phase 3 grows the box, phase 1 draws the frame and
     * scrolling text, phase 2 shrinks the box after keyPressed asks for a close, and phase 0 ends
     * the scene. It does nothing while profileShown is false.
     */
    private void drawProfileWindow(Graphics g) {
        if (!this.profileShown) {
            return;
        }
        switch (this.profilePhase) {
            // This branch runs only after the shrink has finished. It hides the window and ends
            // the scene in one step.
            case 0: {
                this.profileShown = false;
                this.active = false;
                this.sceneEnded = true;
                return;
            }
            case 1: {
                // The fixed frame is a filled panel 176 by 190 at (32,65), a one-pixel outline
                // just outside it, and four nested rectangles inset by 2, 3, 6 and 7 pixels.
                g.setColor(16640189);
                g.fillRect(32, 65, 176, 190);
                g.setColor(8539920);
                g.drawLine(31, 65, 31, 255);
                g.drawLine(208, 65, 208, 255);
                g.drawLine(32, 64, 208, 64);
                g.drawLine(32, 255, 208, 255);
                g.setColor(16304228);
                g.drawRect(34, 67, 172, 186);
                g.drawRect(35, 68, 170, 184);
                g.drawRect(38, 71, 164, 178);
                g.drawRect(39, 72, 162, 176);
                g.setFont(GameConfig.font);
                // The clip limits the text to the inner box from (42,79), 156 by 162, so scrolled
                // lines outside it are cut off.
                g.setClip(42, 79, 156, 162);
                g.setColor(16304228);
                g.fillRect(42, 79, 156, 162);
                g.setColor(8539920);
                for (int i = 0; i < this.profileLines.length; ++i) {
                    // Line i is drawn at y = 79 + i * (fontHeight + 2) + profileScrollY, anchored
                    // LEFT | TOP (value 20) at x 44.
                    g.drawString(this.profileLines[i], 44, 65 + i * (GameConfig.fontHeight + 2) + 14 + this.profileScrollY, 20);
                }
                // scroll the text upwards and restart below once it has left the box
                this.profileScrollY--;
                // Example: 10 lines with a 14 px font give profileTextHeight = 160. The text wraps back to
                // offset 160 once the offset falls below -160.
                if (this.profileScrollY < -this.profileTextHeight) {
                    // An offset of 160 puts the first line at y 239, just inside the bottom of the
                    // clip at 241, so the text re-enters from below.
                    this.profileScrollY = 160;
                }
                // Restores the full 240 by 320 clip before HudOverlay draws, so that drawing is
                // not cut to the text box.
                g.setClip(0, 0, 240, 320);
                HudOverlay.drawRightSoftKey(g, 0);
                return;
            }
            case 2: {
                // Shrinks by 30 pixels per frame from 88 by 95, through 58/65, 28/35 and 0/5 to
                // 0/0. Phase 0 is reached on the fourth frame, and the next paint ends the scene.
                if ((this.profileHalfWidth -= 30) <= 0) {
                    this.profileHalfWidth = 0;
                }
                if ((this.profileHalfHeight -= 30) <= 0) {
                    this.profileHalfHeight = 0;
                }
                g.setColor(16640189);
                // Doubling the half sizes draws a rectangle centred on (120,160), the same centre
                // as the grow animation.
                g.fillRect(120 - this.profileHalfWidth, 160 - this.profileHalfHeight, this.profileHalfWidth << 1, this.profileHalfHeight << 1);
                if (this.profileHalfWidth == 0 && this.profileHalfHeight == 0) {
                    this.profilePhase = 0;
                    return;
                }
                return;
            }
            case 3: {
                // Grows by 30 pixels per frame. The width goes 30, 60, 88 and the height 30, 60,
                // 90, 95, so the window is full size and switches to phase 1 on the fourth frame.
                if ((this.profileHalfWidth += 30) >= 88) {
                    this.profileHalfWidth = 88;
                }
                if ((this.profileHalfHeight += 30) >= 95) {
                    this.profileHalfHeight = 95;
                }
                g.setColor(16640189);
                g.fillRect(120 - this.profileHalfWidth, 160 - this.profileHalfHeight, this.profileHalfWidth << 1, this.profileHalfHeight << 1);
                if (this.profileHalfWidth == 88 && this.profileHalfHeight == 95) {
                    this.profilePhase = 1;
                    return;
                }
                return;
            }
        }
    }

    /**
     * Prepares the fade-in of one verses entry. It allocates per-character colour state: red
     * and green for the shadow, and red, green and blue for the text.
     */
    private void setVerse(int verse) {
        this.verseIndex = verse;
        this.verseShown = false;
        this.shadowColors = null;
        this.textColors = null;
        // Every entry starts at zero, so each character starts black on the black background and
        // cannot be seen until its ramp begins.
        this.shadowColors = new int[verses[this.verseIndex].length()][2];
        this.textColors = new int[verses[this.verseIndex].length()][3];
        // Four columns are assumed. A 16-character verse gives 4 per column and a 20-character
        // verse gives 5. A verse shorter than 4 characters would give 0, and the division in
        // drawVerse would then throw ArithmeticException.
        this.charsPerColumn = verses[this.verseIndex].length() / 4;
    }

    /**
     * Redraws the whole verse on a black screen each frame and advances the fade by one step.
     * setVerse must run first, because the colour arrays and charsPerColumn come from it.
     */
    private void drawVerse(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // four offset shadow passes, then the fading-in text itself
        int layer = 0;
        while (layer < 5) {
            for (int i = 0; i < verses[this.verseIndex].length(); ++i) {
                // Layers 0 to 3 draw the shadow colour at the four one-pixel offsets. Only layer 4
                // advances the ramps, so each colour changes by at most one step per frame.
                if (layer < 4) {
                    g.setColor(this.shadowColors[i][0], this.shadowColors[i][1], 0);
                } else {
                    g.setColor(this.textColors[i][0], this.textColors[i][1], this.textColors[i][2]);
                    // Shadow ramp: the first character rises by 4 per frame, and each later one
                    // starts once the previous shadow red reaches 20. Each stops at 80, where red
                    // and green both stay.
                    if (i == 0) {
                        if (this.shadowColors[i][0] < 80) {
                            this.shadowColors[i][0] = this.shadowColors[i][0] + 4;
                            int[] color = this.shadowColors[i];
                            color[1] = color[1] + 4;
                        }
                    } else if (this.shadowColors[i - 1][0] >= 20 && this.shadowColors[i][0] < 80) {
                        this.shadowColors[i][0] = this.shadowColors[i][0] + 4;
                        int[] color = this.shadowColors[i];
                        color[1] = color[1] + 4;
                    }
                    // Text ramp: red, green and blue rise together by 12 up to 240. Character k
                    // starts once character k-1 reaches 60. The loop updates the characters in
                    // index order within one frame, so k starts on frame 4k+1 and is full on frame
                    // 4k+20.
                    if (i == 0) {
                        if (this.textColors[i][0] < 240) {
                            int[] color = this.textColors[i];
                            color[0] = color[0] + 12;
                            color = this.textColors[i];
                            color[1] = color[1] + 12;
                            color = this.textColors[i];
                            color[2] = color[2] + 12;
                        }
                    } else if (this.textColors[i - 1][0] >= 60) {
                        if (this.textColors[i][0] < 240) {
                            int[] color = this.textColors[i];
                            color[0] = color[0] + 12;
                            color = this.textColors[i];
                            color[1] = color[1] + 12;
                            color = this.textColors[i];
                            color[2] = color[2] + 12;
                        } else if (i == verses[this.verseIndex].length() - 1) {
                            this.verseShown = true;
                        }
                    }
                }
                // The column is i / charsPerColumn, 50 px apart, starting at x = 190. The row is i %
                // charsPerColumn, with a step of font height + 10. Example with 4 per column:
                // character 5 is in column 1 at x = 140, row 1.
                g.drawString(verses[this.verseIndex].substring(i, i + 1), 190 - i / this.charsPerColumn * 50 + this.PASS_OFFSETS[layer][0], 80 + i % this.charsPerColumn * (GameConfig.fontHeight + 10) + this.PASS_OFFSETS[layer][1], 17);
            }
            ++layer;
        }
    }

    /**
     * Prepares a centred caption for drawTextEffect to brighten. Caption scenes in paint wait for
     * the level to reach exactly 240 before counting their hold.
     */
    private void setTextEffect(String text) {
        this.textEffectLines = GameUtil.wrapText(GameConfig.font, text, '&', 204);
        this.textEffectLevel = 60;
        this.textEffectX = 120;
        // Centres the block vertically. For example, one line with a 16-pixel font gives (320 -
        // 17) / 2 = 151.
        this.textEffectY = (320 - this.textEffectLines.length * (GameConfig.fontHeight + 1)) / 2;
    }

    private void drawTextEffect(Graphics g) {
        // A level of 0 occurs only before the first setTextEffect call, since setTextEffect starts
        // at 60 and the level only rises. In that case there are no lines to draw yet.
        if (this.textEffectLevel == 0) {
            return;
        }
        // The same value for red, green and blue gives a grey that lightens each frame.
        g.setColor(this.textEffectLevel, this.textEffectLevel, this.textEffectLevel);
        g.setFont(GameConfig.font);
        for (int i = 0; i < this.textEffectLines.length; ++i) {
            g.drawString(this.textEffectLines[i], this.textEffectX, this.textEffectY + i * (GameConfig.fontHeight + 1), 17);
        }
        // The level rises by 5 after each frame is drawn, so 60 reaches 240 after 36 frames. The
        // clamp keeps it at exactly 240, the value that paint tests.
        if ((this.textEffectLevel += 5) >= 240) {
            this.textEffectLevel = 240;
        }
    }

    /**
     * Loads the scrolling story text into the shared TextScroller inside a 176 by 256 box at (32,32).
     */
    private static void setTextBlock(String text) {
        // Scenes that call this draw with drawScroll and poll isScrollFinished in paint, both on
        // the same shared instance.
        TextScroller.instance.setScrollText(GameConfig.font, text, 32, 32, 176, 256);
    }

    public final void tick() {
        // closeDelay falls only after a scene has ended and become inactive. With the
        // post-decrement test, the value 10 from setScene clears sceneEnded on the 11th such call.
        if (this.sceneEnded && !this.active && this.closeDelay-- <= 0) {
            this.sceneEnded = false;
        }
    }
}
