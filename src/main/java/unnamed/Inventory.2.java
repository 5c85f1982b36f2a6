package unnamed;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class Inventory implements KeyHandler {
    /**
     * These four are static, so every Inventory instance shares one screen, phase, sub state and
     * cursor mode.
     */
    private static byte screenState = 0;
    private static byte phase = 0;
    private static byte subState = 0;
    private static byte cursorMode = 0;

    private byte mode = 0;

    private int animFrame = 0;
    private Image[] idleFrames, arrowImages, iconImages, jumpFrames;
    /**
     * The public static image arrays and images are shared by all instances. They are loaded by
     * whichever instance calls loadImages first.
     */
    public static Image[] attributeImages;
    private Image[] buyButtonImages, buttonImages2;
    private Image background, bannerImage;
    private Image[] helpTextImages;
    private Sprite currentSprite;
    public static Image playerFrameImage;
    public static Sprite mainPlayer;
    public static Image[] attrTitleImages;
    private Image[] deathFrames, skillIcons;
    public static Image[] iconFrames;
    private Image[] menuFrames;

    private Image cursorImage;

    private Image[] animationFrames;
    private Image[] backImages;

    private int cursorIndex = 0x0;
    private int closeStep = 0x0;
    private int listStart = 0x0;
    private int confirmIndex = 0x0;
    private int scrollOffset = 0x0;

    public static Image[] systemImages;
    private Image[] equipTextImages;
    private Image hintImage;

    private Image[] jsghImages;
    private boolean confirmDialog, confirmOpen;

    private Image[] buttonImages3, columnFrames;
    private Image emptyTile;
    private Sprite enemy;
    public static Image[] armImages;
    private Image chiyoushuImage;

    private int category = 0x0;
    private int cursorRow3 = 0x0;
    private int pageOffset = 0x0;
    /**
     * Starts at 1, and enter sets it back to 1.
     */
    private int quantity = 0x1;
    private Image frameImage;
    public static Image[] buttonImages;
    public static Image[] skillIdImages;
    private Image[][] mapIconGrid;
    public static Image emptyPortrait;

    /**
     * Ten texts, read by index 0 to 9.
     */
    private String[] missionTexts = {"\u542c\u8bf4\u4e34\u5b89\u57ce\u5185\u8fd1\u6bb5\u65f6\u95f4\u6709\u4e00\u4e9b\u4e70\u5356\u53e4\u8463\u7684\u5546\u4eba\uff0c\u7ecf\u5e38\u4f1a\u4f3a\u673a\u6253\u63a2\u671d\u5ef7\u6d88\u606f\uff1f\u5341\u5206\u8be1\u5f02\u3002\u6700\u597d\u524d\u53bb\u63a2\u4e2a\u7a76\u7adf\u3002",
            "\u8fd9\u6b21\u548e\u5b57\u90e8\u4e0e\u73af\u5e86\u5e05\u8d75\u54f2\u4e00\u540c\u51fa\u53d1\u3002\u6e5b\u8fb0\u5b89\u4ee4\u5929\u67a2\u89c1\u89c1\u8d75\u5c06\u519b\u3002\u8d75\u54f2\u519b\u76ee\u524d\u6b63\u5728\u4e34\u5b89\u57ce\u4ee5\u5317\u6574\u88c5\u5f85\u53d1\uff0c\u7a7f\u8fc7\u6ca7\u5c71\u6eb6\u6d1e-\u767e\u51a0\u5373\u53ef\u5230\u8fbe\u3002",
            "\u4ece\u8d75\u54f2\u5904\u5df2\u5f97\u77e5\uff0c\u4f20\u8bf4\u4e2d\u7684\u201c\u5175\u4e66\u4e09\u5341\u516d\u7bc7\u201d\u5c31\u85cf\u4e8e\u8bf8\u845b\u6b66\u4faf\u4e4b\u5893\u4e2d\u3002\u6e5b\u8fb0\u5b89\u7acb\u4e0b\u519b\u4ee4\u72b6\uff0c\u7ea6\u671f\u5341\u65e5\u4e4b\u5185\u5b9a\u53d6\u56de\u6b64\u4e66\u4e0e\u8d75\u54f2\u3002\u5e76\u4ee4\u5929\u67a2\u4e0e\u7075\u82b8\u524d\u53bb\u4e94\u4e08\u539f-\u8bf8\u845b\u6b66\u4faf\u4e4b\u5893\u4e00\u63a2\u7a76\u7adf\u3002",
            "\u60f3\u8981\u6253\u5f00\u8bf8\u845b\u6b66\u4faf\u4e4b\u5893\uff0c\u5fc5\u5b9a\u8981\u627e\u5230\u6253\u5f00\u5893\u95e8\u7684\u7384\u673a\u3002\u5728\u9644\u8fd1\u641c\u7d22\uff0c\u6216\u8bb8\u53ef\u4ee5\u627e\u5230\u7384\u673a\u3002\u5929\u4e4b\u56db\u7075\uff0c\u4ee5\u6b63\u56db\u65b9\u3002\u9752\u9f99\u2014\u4e5d\u5929\u795e\u96f7\u4e4b\u529b\uff0c\u9547\u5b88\u4e1c\u5bab\u661f\u5bbf\u3002\u767d\u864e\u2014\u9f99\u5377\u66b4\u98ce\u4e4b\u529b\uff0c\u9547\u5b88\u897f\u5bab\u661f\u5bbf\u3002\u6731\u96c0\u2014\u711a\u706b\u70c8\u7130\u4e4b\u529b\uff0c\u9547\u5b88\u5357\u5bab\u661f\u5bbf\u3002\u7384\u6b66\u2014\u5bd2\u51b0\u98ce\u96ea\u4e4b\u529b\uff0c\u9547\u5b88\u5317\u5bab\u661f\u5bbf\u3002",
            "\u7ec8\u4e8e\u627e\u5230\u4e86\u7384\u673a\uff0c\u5e76\u4e14\u5c06\u8bf8\u845b\u6b66\u4faf\u4e4b\u5893\u6253\u5f00\u3002\u4f46\u91cc\u9762\u7a76\u7adf\u662f\u5982\u4f55\u6478\u6837\uff1f\u4f20\u8bf4\u4e2d\u7684\u201c\u5175\u4e66\u4e09\u5341\u516d\u7bc7\u201d\u771f\u7684\u5728\u91cc\u9762\u5417\uff1f",
            "\u4e0d\u8fdc\u5904\u4f20\u6765\u58f0\u5636\u529b\u7aed\u4e14\u53c8\u719f\u6089\u7684\u58f0\u97f3\uff01\u96be\u9053\u7075\u82b8\u9047\u5230\u4e86\u4ec0\u4e48\u9ebb\u70e6\uff1f\u96be\u9053\u6b66\u66f2\u4e0e\u7834\u519b\u7684\u8ffd\u5175\u73b0\u5df2\u6740\u5230\uff1f",
            "\u5929\u67a2\u72ec\u81ea\u987d\u5f3a\u6218\u80dc\u4e86\u7834\u519b\u3002\u540c\u65f6\u4e5f\u83b7\u5f97\u4e86\u5175\u4e66\u3002\u4ece\u4e0d\u8fdc\u5904\u5929\u56de\u9547\u9003\u51fa\u7684\u6751\u6c11\u53e3\u4e2d\u5f97\u77e5\u91d1\u5175\u6b63\u5728\u5c60\u9547\u4e2d\u3002\u800c\u6b66\u66f2\u661f\u541b\u4e5f\u5728\u5176\u4e2d\u3002\u90a3\u4e48\uff0c\u548e\u9f99\u9886\u5f88\u53ef\u80fd\u4e5f\u5728\u5929\u56de\u9547\u3002\u5929\u67a2\u4e0d\u987e\u81ea\u8eab\u4f24\u52bf\u4e5f\u8981\u5c3d\u5feb\u8d76\u5230\u5929\u56de\u9547\u53bb\u3002\u800c\u4e0e\u7075\u82b8\u4e4b\u95f4\u7684\u4e8b\u60c5\u4e5f\u6682\u65f6\u653e\u4e0b\u4e86\u3002",
            "\u5929\u67a2\u6765\u5230\u5929\u56de\u9547\uff0c\u5c06\u5175\u4e66\u4ea4\u7ed9\u4e86\u6e5b\u8fb0\u5b89\u3002\u6b64\u65f6\u6b66\u66f2\u4e0e\u7834\u519b\u90fd\u5df2\u547d\u4e27\u4e5d\u6cc9\uff0c\u6682\u65f6\u4e0d\u4f1a\u6709\u91d1\u5175\u8ffd\u8d76\u3002\u6e5b\u8fb0\u5b89\u51c6\u5907\u4e86\u4e00\u4e0b\u540e\u4fbf\u5148\u884c\u4e00\u6b65\u3002\u800c\u5929\u67a2\u4e0e\u7075\u82b8\u4e4b\u95f4\u7684\u7ed3\u4e5f\u5728\u65f6\u95f4\u7684\u63a8\u79fb\u4e2d\u5b8c\u5168\u6253\u5f00\u3002\u4e24\u4eba\u7ec8\u4e8e\u548c\u597d\uff0c\u4f46\u4ed6\u4eec\u4e4b\u95f4\u7684\u5173\u7cfb\u8fd8\u4ec5\u4ec5\u662f\u5728\u4fdd\u5bc6\u5f53\u4e2d\u3002\u4f46\u76ee\u524d\u7d27\u8981\u4e4b\u4e8b\u662f\u8981\u901f\u53bb\u5b8b\u519b\u5927\u8425\u4e0e\u6e5b\u8fb0\u5b89\u4f1a\u5408\u3002",
            "\u5f20\u6d5a\u4e0b\u4ee4\u9f99\u6e5b\u53f0\u6f5c\u5165\u91d1\u56fd\u519b\u8425\u523a\u6740\u5b8c\u989c\u5140\u672f\u3002\u6e5b\u8fb0\u5b89\u5e26\u5c0f\u80a1\u58eb\u5175\u6f5c\u5165\u91d1\u56fd\u7cae\u4ed3\u88ad\u51fb\u4ee5\u5438\u5f15\u5b88\u536b\u3002\u800c\u5929\u67a2\u7b49\u4eba\u53ef\u5728\u5b88\u5907\u8584\u5f31\u4e4b\u65f6\u627e\u51fa\u5b8c\u989c\u5140\u672f\u5e76\u6740\u4e4b\u3002",
            "\u7687\u57ce\u7684\u53cd\u53db\u5df2\u5e73\u606f\u3002\u63a5\u4e0b\u6765\u7684\u76ee\u6807\u5c06\u662f\u7ec8\u6781\u76ee\u6807\uff01\u65a9\u6740\u53cd\u53db\u9996\u9886\u592a\u5e08\uff01\u8fd9\u662f\u4f60\u552f\u4e00\u5fc5\u987b\u8981\u505a\u7684\u6700\u540e\u4e00\u4ef6\u4e8b\uff01"};
    /**
     * Every row holds exactly two labels, read as index 0 and 1.
     */
    private String[][] choiceLabels = {{"\u7ed9", "\u4e0d\u7ed9"}, {"\u662f", "\u4e0d\u662f"}, {"\u7528", "\u4e0d\u7528"},
            {"\u597d", "\u4e0d\u597d"}, {"Yes", "No"},
            {"\u6211\u60f3\u4f11\u606f\u4e00\u4e0b", "\u8fd8\u662f\u4e0d\u4f11\u606f\u4e86"},
            {"\u5f00\u542f", "\u4e0d\u5f00\u542f"}, {"\u8fdb\u5165", "\u4e0d\u8fdb\u5165"}, {"\u662f", "\u5426"}};

    private boolean actionPending = false;
    private boolean dirty = false;
    private int frameCounter2 = 0x0;
    private Unit battle;
    private int lastKey = -1;
    private int[][][] layoutTables;

    public final void loadImages() {
        ItemDatabase.getInstance();
        // confirmDialog, confirmOpen and battle are reset on every call, even when every image
        // below is already loaded.
        battle = Units.defaultUnit;
        confirmDialog = false;
        confirmOpen = false;

        if (jsghImages == null) {
            jsghImages = new Image[3];
            for (int i = 0; i < jsghImages.length; i++) {
                jsghImages[i] = ImageLoader.loadImage(new StringBuffer().append("/cg/jsgh_").append(i).append(".png").toString());
            }
        }

        // Each group below is loaded only once, and only the field named in its check decides
        // that. Here skillIdImages and emptyPortrait load along with mapIconGrid, so clearing them
        // alone will not load them again.
        if (mapIconGrid == null) {
            skillIdImages = new Image[15];
            for (int i = 0; i < skillIdImages.length; i++) {
                skillIdImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sk_id_").append(i).append(".png").toString());
            }
            emptyPortrait = ImageLoader.loadImage("/gameMenu/sk_no.png");
            mapIconGrid = new Image[3][9];
            for (int i = 0; i < 3; i++) {
                for (int col = 0; col < 9; col++) {
                    mapIconGrid[i][col] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sk_p").append(i).append("lv_").append(col).append(".png").toString());
                }
            }
        }

        // columnFrames, emptyTile and the enemy sprite load with buttonImages3. Clearing them
        // alone will not reload them.
        if (buttonImages3 == null) {
            buttonImages3 = new Image[8];
            for (int i = 0; i < buttonImages3.length; i++) {
                buttonImages3[i] = ImageLoader.loadImage(new StringBuffer().append("/skill/sLv_use_").append(i).append(".png").toString());
            }
            columnFrames = new Image[10];
            for (int i = 0; i < columnFrames.length; i++) {
                columnFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/skill/sLv_open_").append(i).append(".png").toString());
            }
            emptyTile = ImageLoader.loadImage("/skill/sLv_close.png");
            enemy = new Sprite("/skill/sLv_K.sprite", "/skill/sLv_K.png");
        }

        if (buttonImages == null) {
            buttonImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                buttonImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sk_act_").append(i).append(".png").toString());
            }
        }

        if (playerFrameImage == null) {
            playerFrameImage = ImageLoader.loadImage("/gameMenu/zqk.png");
            mainPlayer = new Sprite("/gameMenu/zq.sprite", "/gameMenu/zq.png");
        }

        // arrowImages loads with idleFrames and depends on its check.
        if (idleFrames == null) {
            idleFrames = new Image[2];
            idleFrames[0] = ImageLoader.loadImage("/gameMenu/menuTopK_0.png");
            idleFrames[1] = ImageLoader.loadImage("/gameMenu/menuTopK_1.png");
            arrowImages = new Image[4];
            for (int i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/jt_").append(i).append(".png").toString());
            }
        }

        // jumpFrames loads with iconImages, one file of each per index.
        if (iconImages == null) {
            iconImages = new Image[7];
            jumpFrames = new Image[7];
            for (int i = 0; i < 7; i++) {
                iconImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/topk_").append(i).append(".png").toString());
                jumpFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/top_").append(i).append(".png").toString());
            }
        }
        // buyButtonImages loads with buttonImages2 and depends on its check.
        if (buttonImages2 == null) {
            buyButtonImages = new Image[2];
            buttonImages2 = new Image[2];
            for (int i = 0; i < 2; i++) {
                buyButtonImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/buyk_").append(i).append(".png").toString());
                buttonImages2[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/buy_").append(i).append(".png").toString());
            }
        }
        if (chiyoushuImage == null) {
            chiyoushuImage = ImageLoader.loadImage("/gameMenu/chiyoushu.png");
        }

        if (attributeImages == null) {
            attributeImages = new Image[7];
            for (int i = 0; i < 7; i++) {
                attributeImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sx_").append(i).append(".png").toString());
            }
        }

        if (attrTitleImages == null) {
            attrTitleImages = new Image[5];
            for (int i = 0; i < 5; i++) {
                attrTitleImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/rwsx_").append(i).append(".png").toString());
            }
        }
        // All three arrays take their sizes from the ItemDatabase tables, one image per table row.
        // Each row therefore needs a matching numbered file. skillIcons and iconFrames depend on
        // this one check.
        if (deathFrames == null) {
            deathFrames = new Image[ItemDatabase.weaponData.length];
            for (int i = 0; i < deathFrames.length; i++) {
                deathFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/nameWQ_").append(i).append(".png").toString());
            }
            skillIcons = new Image[ItemDatabase.accessoryData.length];
            for (int i = 0; i < skillIcons.length; i++) {
                skillIcons[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/spk_").append(i).append(".png").toString());
            }
            iconFrames = new Image[ItemDatabase.itemData.length];
            for (int i = 0; i < iconFrames.length; i++) {
                iconFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/ypk_").append(i).append(".png").toString());
            }
        }

        if (armImages == null) {
            armImages = new Image[3];
            for (int i = 0; i < armImages.length; i++) {
                armImages[i] = ImageLoader.loadImage(new StringBuffer().append("/ware/arm_").append(i).append(".png").toString());
            }
        }

        // bannerImage loads with background and depends on its check.
        if (background == null) {
            background = ImageLoader.loadImage("/gameMenu/hpk.png");
            bannerImage = ImageLoader.loadImage("/gameMenu/mpk.png");
        }

        if (helpTextImages == null) {
            helpTextImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                helpTextImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/xfwz_").append(i).append(".png").toString());
            }
        }

        if (systemImages == null) {
            systemImages = new Image[11];
            for (int i = 0; i < systemImages.length; i++) {
                systemImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sys_").append(i).append(".png").toString());
            }
        }

        if (equipTextImages == null) {
            equipTextImages = new Image[5];
            for (int i = 0; i < equipTextImages.length; i++) {
                equipTextImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/zbwz_").append(i).append(".png").toString());
            }
        }

        if (hintImage == null) {
            hintImage = ImageLoader.loadImage("/gameMenu/missionWZ.png");
        }
        if (frameImage == null) {
            frameImage = ImageLoader.loadImage("/gameMenu/ms_over.png");
        }

        // cursorImage, animationFrames and backImages all depend on this check.
        if (menuFrames == null) {
            menuFrames = new Image[3];
            for (int i = 0; i < 3; i++) {
                menuFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/mSysTop_").append(i).append(".png").toString());
            }

            cursorImage = ImageLoader.loadImage("/gameMenu/setting.png");

            animationFrames = new Image[9];
            for (int i = 0; i < animationFrames.length; i++) {
                animationFrames[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/mhp_").append(i).append(".png").toString());
            }

            backImages = new Image[2];
            for (int i = 0; i < backImages.length; i++) {
                backImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/mback_").append(i).append(".png").toString());
            }
        }

        // Reset on every call, after images are ready, so the cursor starts at the first slot.
        cursorIndex = 0;

        setSlideState(3);
    }

    /**
     * Drops the current sprite, sets GameController.state to 0 and moves to slide state 2. Opening
     * a screen uses slide state 3 instead.
     */
    private void reset() {
        currentSprite = null;
        GameController.state = 0x0;
        setSlideState(0x2);
    }

    /**
     * Sets up the screen named by screen, rebuilds the three owned lists and resets the cursor and
     * paging fields. Every call rebuilds the lists and may write free entries into the saved
     * progress, whatever the screen.
     */
    public final void enter(byte screen, byte phaseArg, byte subArg) {
        screenState = screen;
        cursorRow3 = 0;
        pageOffset = 0;
        animFrame = 0;
        battle = Units.defaultUnit;
        quantity = 1;

        // The three lists are emptied before rebuilding, so repeated calls to enter never list an
        // entry twice. Each entry is a pair holding the same index twice.
        Inventory2.getInstance().skills.removeAllElements();
        Inventory2.getInstance().moves.removeAllElements();
        Inventory2.getInstance().tactics.removeAllElements();

        // Owned entries and free ones (price 0) are listed; free ones are marked as owned
        for (int i = 0; i < GameSaveManager.levelProgress.length; i++) {
            if (GameSaveManager.levelProgress[i] != -1) {
                Inventory2.getInstance().skills.addElement(new int[]{i, i});
            } else if (ItemDatabase.weaponData[i][23] == 0) {
                // Writing 0 changes the saved progress itself, so this entry takes the owned
                // branch on every later call. levelProgress must not be longer than weaponData, or
                // this row lookup throws.
                GameSaveManager.levelProgress[i] = 0;
                Inventory2.getInstance().skills.addElement(new int[]{i, i});
            }
        }

        for (int i = 0; i < GameSaveManager.stageProgress.length; i++) {
            if (GameSaveManager.stageProgress[i] != -1) {
                Inventory2.getInstance().moves.addElement(new int[]{i, i});
            } else if (ItemDatabase.accessoryData[i][16] == 0) {
                // Same rule as above. stageProgress must not be longer than accessoryData.
                GameSaveManager.stageProgress[i] = 0;
                Inventory2.getInstance().moves.addElement(new int[]{i, i});
            }
        }

        for (int i = 0; i < GameSaveManager.bonusProgress.length; i++) {
            if (GameSaveManager.bonusProgress[i] != -1) {
                Inventory2.getInstance().tactics.addElement(new int[]{i, i});
            } else if (ItemDatabase.itemData[i][6] == 0) {
                // Same rule as above. bonusProgress must not be longer than itemData.
                GameSaveManager.bonusProgress[i] = 0;
                Inventory2.getInstance().tactics.addElement(new int[]{i, i});
            }
        }

        // Only screens 0, 1, 3 and 4 set phase, subState and slide state. Any other value, such as
        // 2, gets just the shared resets above and keeps the previous phase.
        switch (screenState) {
            case 0:
                phase = phaseArg;
                subState = subArg;

                cursorIndex = 0;
                closeStep = 0;
                listStart = 0;
                confirmIndex = 0;
                scrollOffset = 0;
                category = 0;
                confirmDialog = false;
                confirmOpen = false;

                setSlideState(3);
                // animFrame and cursorIndex were both just zeroed, so this always shows entry 0 (0
                // * 5 + 0).
                showDescription(animFrame * 5 + cursorIndex);

                // Point the hand at the button of the current phase
                switch (phase) {
                    case 0:
                        HudOverlay.moveHand(buttonPositions[0][0], buttonPositions[0][1], true);
                        break;
                    case 1:
                        HudOverlay.moveHand(buttonPositions[1][0], buttonPositions[1][1], true);
                        break;
                    case 2:
                        HudOverlay.moveHand(buttonPositions[2][0], buttonPositions[2][1], true);
                        break;
                    case 3:
                        HudOverlay.moveHand(buttonPositions[3][0], buttonPositions[3][1], true);
                        break;
                    case 4:
                        HudOverlay.moveHand(buttonPositions[4][0], buttonPositions[4][1], true);
                        break;
                    case 5:
                        HudOverlay.moveHand(buttonPositions[5][0], buttonPositions[5][1], true);
                        break;
                    case 6:
                        HudOverlay.moveHand(buttonPositions[6][0], buttonPositions[6][1], true);
                }

                HudOverlay.setHandVisible(true);
                break;

            case 1:
                ItemDatabase.getInstance();
                phase = phaseArg;
                subState = 0;
                // subArg sets both mode and category, and subState is reset to 0 whatever subArg
                // is.
                mode = subArg;
                category = subArg;
                confirmDialog = false;
                confirmOpen = false;
                setSlideState(3);
                break;

            case 3:
                phase = phaseArg;
                subState = 0;
                confirmDialog = false;
                confirmOpen = false;
                setSlideState(3);

                // Unlike screen 0, this case does not change the hand's visibility.
                HudOverlay.moveHand(buttonPositions[36][0], buttonPositions[36][1], true);
                break;

            case 4:
                phase = phaseArg;
                subState = 0;
                // cursorMode is reset only on screen 4. Other screens keep whatever value it had
                // before.
                cursorMode = 0;
                setSlideState(3);
                break;

            default:
                break;
        }
    }

}
