package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class Inventory implements KeyHandler 
{
    /**
     * These static fields are shared by all instances, and they keep their values when a new
     * Inventory is created.
     */
    private static byte screenState = 0;
    //主要的分支控制
    private static byte phase = 0;

    /**
     * The meaning of subState depends on the page. On the save screen it is the selected slot.
     */
    private static byte subState = 0;

    private static byte cursorMode = 0;
    
    //大分类
    private byte shopCategory = 0;
    // 当前技能树编号
    private int characterIndex = 0;
    private Image[] tabFrameImages;
    private Image[] arrowImages;
    /**
     * The values rise from 0 to 3 and fall back to 0 across 18 entries. Because the first and last
     * entries are both 0, wrapping from the end back to the start causes no jump.
     */
    private byte[] bobOffsets = new byte[] {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0}; // 18 entries
    private Image[] tabLabelImages;
    private Image[] activeTabLabelImages;
    public static Image[] attributeImages;
    private Image[] shopTabImages;
    private Image[] activeShopTabImages;
    private Image hpBarImage;
    private Image mpBarImage;
    private Image[] treeLabelImages;
    private AnimatedSprite learnEffect;
    private boolean learnEffectPlaying = false;
    public static Image starImage;
    public static AnimatedSprite starSprite;
    public static Image[] attrTitleImages;
    private Image[] weaponNameImages;
    private Image[] accessoryNameImages;
    public static Image[] itemNameImages;
    private Image[] settingsRowImages;
    private Image volumeLabelImage;
    private Image[] helpTitleImages;
    private Image[] backImages;
    private int cursorIndex = 0;
    // 设置项游标
    private int settingsRow = 0;
    private int helpTopic = 0;
    private int confirmIndex = 0;
    private int scrollOffset = 0;
    public static Image[] systemLabelImages;
    private Image[] equipLabelImages;
    private Image missionLabelImage;
    private Image[] characterLabelImages;
    // 音量减小中
    private boolean volumeDown;
    // 音量增大中
    private boolean volumeUp;
    private boolean targetsWholeParty = false;
    // 0=已收起, 1=已展开, 2=收起中, 3=展开中
    private int slideState = 0;
    // 面板偏移量 (0 到 -35)
    private int hudX = 0;
    // 反向偏移量 (0 到 35)
    /**
     * Kept equal to -hudX by both update() and setSlideState().
     */
    private int reverseHudX = 0;
    // 每帧移动的像素数
    private int slideSpeed = 0;
    private Image[] learnedCellImages;
    private Image[] openCellImages;
    private Image lockedCellImage;
    private AnimatedSprite gridCursor;
    private int cursorRow = 0;
    private int cursorCol = 0;
    // 当前技能树等级
    private int treeLevel = 0;
    /**
     * Set to 30 each time a message is shown by this class.
     */
    private int messageTimer = 0;
    private int equipSlot = 0;
    private int bagRow = 0;
    public static Image[] armImages;
    private Image ownedCountImage;
    /**
     * Category 0 lists items, 1 weapons and 2 accessories, going by the counts used for each in
     * the list scrolling.
     */
    private int category = 0;
    /**
     * Visible row of the cursor, 0-4.
     */
    private int listRow = 0;
    /**
     * Index of the entry shown in the top visible row.
     */
    private int pageOffset = 0;
    private int confirmChoice = 0;
    /**
     * Selected party member in the target panel: 0-2 stand for firstUnit-thirdUnit.
     */
    private int activeSlot = 0;
    /**
     * Starts at 1 and is set back to 1 after every buy, every sale and every cancel of the
     * quantity step. A quantity of 0 makes confirm in the quantity step do nothing.
     */
    private int quantity = 1;
    private Image missionDoneImage;
    /**
     * Holds 38 two-value entries. The first seven share the value 23 and step by 30 from 35 to
     * 215.
     */
    private int[][] buttonPositions = new int[][] {
        {35, 23}, {65, 23}, {95, 23}, {125, 23},
        {155, 23}, {185, 23}, {215, 23},
        {53, 86},
        {126, 47}, {126, 63}, {126, 79},
        {126, 95}, {126, 111}, {144, 145},
        {144, 161}, {144, 177}, {144, 193}, {144, 209},
        {95, 43}, {125, 43}, {155, 43},
        {185, 43}, {200, 62}, {200, 78},
        {200, 94}, {200, 110}, {200, 126},
        {200, 45}, {200, 61}, {200, 77},
        {200, 93}, {209, 48}, {209, 89},
        {209, 186}, {75, 206}, {160, 206},
        {200, 90}, {200, 155}
    };
    private boolean helpOpen = false;
    private int listSlideY = 0;
    private int helpScrollY = 0;
    private int textHeight = 0;
    /**
     * Height of the clipped list window in drawSettingsPage. It is also the point where the help
     * text scroll restarts and the limit of listSlideY.
     */
    private int scrollHeight = 67;
    private String[] helpLines;
    private String emptyText = "无";
    public static Image[] skillTypeImages;
    public static Image[] skillNameImages;
    private Image[][] treeLevelImages;
    public static Image noSkillImage;
    // 当前显示的名称
    public static String currentText;
    //名称文字宽度
    private int scrollLimitX;
    private int nameScrollX;
    // 当前选中项目的描述文字 (wrapText 输出)
    public static String[] descLines;
    private int frameCounter = 0;
    private int descHeight;
    /**
     * This is the vertical offset of the scrolling description. It is decremented on every paint
     * that shows the text.
     */
    private int descScrollY;
    /**
     * Each of the 15 rows is a pair: a one-line effect summary at [0] and a longer description at
     * [1]. The final modifier fixes only the reference, so the rows and strings can still be
     * replaced by any code that reaches this public field.
     */
    public static final String[][] skillDescriptions = new String[][] {
        {
        	"造成敌方单体目标角色较小伤害。",
            "不动明王功，共计九重。一重：明敌不动。二重：太岳不动。三重：八荒不动。四重：明火不动。五重：千军不动。六重：唯人不动。七重：神鬼不动。八重：冥仙不动。九重：如来不动。由湛辰安所传。其中蕴涵的力量惊人。为上乘武功心法。由湛辰安所创。"
        },
        {
        	"造成敌方单体目标角色中等伤害。",
            "共六记招数，每记招式各不相同，但所刺之处，全是敌人神门穴。敌中剑后，手掌便再也使不出半点力道。由湛辰安所创。"
        },
        {
        	"造成敌方全体目标角色较小伤害，并有一定几率造成敌方全体目标角色眩晕状态。",
            "气运丹田，聚全身真气于一点。向敌人展开嗜血的攻击。中招者行动则变为迟缓。由湛辰安所创。"
        },
        {
        	"造成敌方单体目标角色严重伤害。",
            "天山六阳掌共分六式，每招名称中均带一“阳”字，故名“六阳掌。”此掌法威力极大，且与“生死符”相互克制，可用此掌化解体内的“生死符。”由湛辰安所创。"
        },
        {
        	"造成敌方单体目标角色毁灭性伤害。",
            "三剑一气呵成。起始当头直劈；若对方斜身闪开，则圈转长剑，拦腰横削；如果对方还能避开，势必纵身从剑上跃过，则长剑反撩，疾刺对方后心。对方背后不生眼睛，势难躲避。由湛辰安所创。"
        },
        {
        	"回复我方全体目标角色少许体力。",
            "混元心法，共计九重。一重：引气归田。二重：日月合辉。三重：灵气冲天。四重：恨天入地。五重：巧渡阴阳。六重：抱元归一。七重：双龙戏珠。八重：移山填海。九重：独步降魔。由颜尸古所传。此技至纯，至阴，可谓是：“神奇而真实，高绝又可攀。”由颜尸古所创。"
        },
        {
        	"回复我方单体目标角色少许内力。",
            "一曲定心决可化解人的仇恨，可另人心情舒畅且又充满信心。乃上乘的心法武学。由颜尸古所创。"
        },
        {
            "造成敌方单体目标角色中等伤害，并有一定几率造成敌方单体目标角色混乱状态。",
            "乐曲想起时会另人产生无限的幻想并沉醉于其中，听其曲主的任意摆布。由颜尸古所创。"
        },
        {
            "造成敌方全体目标角色严重伤害，并有一定几率造成敌方全体目标角色中毒状态。",
            "曲中隐藏着散乱的杀机，再加上颜尸古所传毒术。其威力更为强大。可另人五毒攻心而死。由颜尸古所创。"
        },
        {
            "我方全体目标角色体力与内力全回复。驱散我方全体目标角色异常状态并处于无敌状态，持续2回合。",
            "不可多得的上乘武功，幽雅的乐曲中不仅另人信心百倍，更让人斗志昂昂！由颜尸古所创。"
        },
        {
        	"造成敌方单体目标角色较小伤害。",
        	"太乙傲世决，共计九重。一重：劲气沉田。二重：横担降魔。三重：掌托天门。四重：摘星换斗。五重：以意引气。六重：聚内外合。七重：苍龙出海。八重：天人合一。九重：人神共愤。由吕极云所创。其招式攻中带防，防中带攻。乃为上乘武学。由吕极云所创。"
        },
        {
        	"造成敌方全体目标角色较小伤害。",
        	"鬼面飞戟术，带有强力的杀气向目标斩去。戟在空中产生的强大气流会增加更大的杀伤力，不可小视。由吕极云所创。"
        },
        {
        	"造成敌方全体目标角色中等伤害。",
        	"集全身力量与双戟之上。极其凶狠的一招。中者不死皆伤，无法逃脱。由吕极云所创。"
        },
        {
        	"造成敌方单体目标角色严重伤害。",
        	"行无踪，快无影。可另对手防不胜防。经常在一瞬间即可完成的武学。由吕极云所创。"
        },
        {
        	"造成敌方单体目标角色毁灭性伤害。",
        	"可谓是神鬼赞叹的一招。华丽无比且杀伤较大。中者会产生触电的幻想，由吕极云所创。"
        }
    };

    /**
     * Holds 15 entries, the same count as skillDescriptions, so one index stays in range for both.
     * Empty strings are entries with no text.
     */
    private String[] weaponEffectTexts = new String[] {
        "紫电属性", "", "增加15%的爆击几率。", "增加10%的闪避几率。", "", "", "", "增加15%的闪避几率。", "", "增加15%的闪避几率。", "", "",
        "增加30%的爆击几率。", "增加20%的爆击几率，增加20%的闪避几率。", "增加20%的爆击几率。"
    };

    /**
     * Holds 18 entries, three more than weaponEffectTexts and skillDescriptions, so an index that is valid
     * here can run past the end of those arrays. The first twelve are empty strings.
     */
    private String[] accessoryEffectTexts = new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", "闪避几率+10%。", "重击几率+10%",
        "中毒免疫", "眩晕免疫", "封技免疫", "混乱免疫"
    };

    /**
     * Ten texts, read by index 0 to 9.
     */
    private String[] storyLines = {"\u542c\u8bf4\u4e34\u5b89\u57ce\u5185\u8fd1\u6bb5\u65f6\u95f4\u6709\u4e00\u4e9b\u4e70\u5356\u53e4\u8463\u7684\u5546\u4eba\uff0c\u7ecf\u5e38\u4f1a\u4f3a\u673a\u6253\u63a2\u671d\u5ef7\u6d88\u606f\uff1f\u5341\u5206\u8be1\u5f02\u3002\u6700\u597d\u524d\u53bb\u63a2\u4e2a\u7a76\u7adf\u3002",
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
    private String[][] choiceOptions = {{"\u7ed9", "\u4e0d\u7ed9"}, {"\u662f", "\u4e0d\u662f"}, {"\u7528", "\u4e0d\u7528"},
            {"\u597d", "\u4e0d\u597d"}, {"Yes", "No"},
            {"\u6211\u60f3\u4f11\u606f\u4e00\u4e0b", "\u8fd8\u662f\u4e0d\u4f11\u606f\u4e86"},
            {"\u5f00\u542f", "\u4e0d\u5f00\u542f"}, {"\u8fdb\u5165", "\u4e0d\u8fdb\u5165"}, {"\u662f", "\u5426"}};
    private boolean decreaseHeld = false;
    private boolean increaseHeld = false;
    private int holdTicks = 0x0;
    private Unit currentUnit;
    /**
     * This is -1 until page 1 is painted. After that it always equals currentUnit.level - 1.
     */
    private int currentStage = -1;
    /**
     * Indexed [layer][row][col] with 10 rows and 13 columns as navigated below. Layer 0 is the
     * cell type, layer 1 the experience cost, layer 2 the value added when learned.
     */
    private int[][][] treeGrid;     // 技能树格子数据 [层][行][列], 值: 0-7=技能节点, 8=横向连线, 9=竖向连线

    public final void loadImages() {
        ItemDatabase.getInstance();
        SkillTable.load();
        // volumeDown, volumeUp and currentUnit are reset on every call, even when every image
        // below is already loaded.
        currentUnit = Flags.firstUnit;
        volumeDown = false;
        volumeUp = false;

        if (characterLabelImages == null) {
            characterLabelImages = new Image[3];
            for (int i = 0; i < characterLabelImages.length; i++) {
                characterLabelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/cg/jsgh_").append(i).append(".png").toString());
            }
        }

        // Each group below is loaded only once, and only the field named in its check decides
        // that. Here skillNameImages and noSkillImage load along with treeLevelImages, so clearing them
        // alone will not load them again.
        if (treeLevelImages == null) {
            skillNameImages = new Image[15];
            for (int i = 0; i < skillNameImages.length; i++) {
                skillNameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sk_id_").append(i).append(".png").toString());
            }
            noSkillImage = ImageLoader.loadImage("/gameMenu/sk_no.png");
            treeLevelImages = new Image[3][9];
            for (int i = 0; i < 3; i++) {
                for (int col = 0; col < 9; col++) {
                    treeLevelImages[i][col] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sk_p").append(i).append("lv_").append(col).append(".png").toString());
                }
            }
        }

        // openCellImages, lockedCellImage and the gridCursor sprite load with learnedCellImages. Clearing them
        // alone will not reload them.
        if (learnedCellImages == null) {
            learnedCellImages = new Image[8];
            for (int i = 0; i < learnedCellImages.length; i++) {
                learnedCellImages[i] = ImageLoader.loadImage(new StringBuffer().append("/skill/sLv_use_").append(i).append(".png").toString());
            }
            openCellImages = new Image[10];
            for (int i = 0; i < openCellImages.length; i++) {
                openCellImages[i] = ImageLoader.loadImage(new StringBuffer().append("/skill/sLv_open_").append(i).append(".png").toString());
            }
            lockedCellImage = ImageLoader.loadImage("/skill/sLv_close.png");
            gridCursor = new AnimatedSprite("/skill/sLv_K.sprite", "/skill/sLv_K.png");
        }

        if (skillTypeImages == null) {
            skillTypeImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                skillTypeImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sk_act_").append(i).append(".png").toString());
            }
        }

        if (starImage == null) {
            starImage = ImageLoader.loadImage("/gameMenu/zqk.png");
            starSprite = new AnimatedSprite("/gameMenu/zq.sprite", "/gameMenu/zq.png");
        }

        // arrowImages loads with tabFrameImages and depends on its check.
        if (tabFrameImages == null) {
            tabFrameImages = new Image[2];
            tabFrameImages[0] = ImageLoader.loadImage("/gameMenu/menuTopK_0.png");
            tabFrameImages[1] = ImageLoader.loadImage("/gameMenu/menuTopK_1.png");
            arrowImages = new Image[4];
            for (int i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/jt_").append(i).append(".png").toString());
            }
        }

        // activeTabLabelImages loads with tabLabelImages, one file of each per index.
        if (tabLabelImages == null) {
            tabLabelImages = new Image[7];
            activeTabLabelImages = new Image[7];
            for (int i = 0; i < 7; i++) {
                tabLabelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/topk_").append(i).append(".png").toString());
                activeTabLabelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/top_").append(i).append(".png").toString());
            }
        }
        // shopTabImages loads with activeShopTabImages and depends on its check.
        if (activeShopTabImages == null) {
            shopTabImages = new Image[2];
            activeShopTabImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                shopTabImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/buyk_").append(i).append(".png").toString());
                activeShopTabImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/buy_").append(i).append(".png").toString());
            }
        }
        if (ownedCountImage == null) {
            ownedCountImage = ImageLoader.loadImage("/gameMenu/chiyoushu.png");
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
        // Each row therefore needs a matching numbered file. accessoryNameImages and itemNameImages depend on
        // this one check.
        if (weaponNameImages == null) {
            weaponNameImages = new Image[ItemDatabase.weaponData.length];
            for (int i = 0; i < weaponNameImages.length; i++) {
                weaponNameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/nameWQ_").append(i).append(".png").toString());
            }
            accessoryNameImages = new Image[ItemDatabase.accessoryData.length];
            for (int i = 0; i < accessoryNameImages.length; i++) {
                accessoryNameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/spk_").append(i).append(".png").toString());
            }
            itemNameImages = new Image[ItemDatabase.itemData.length];
            for (int i = 0; i < itemNameImages.length; i++) {
                itemNameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/ypk_").append(i).append(".png").toString());
            }
        }

        if (armImages == null) {
            armImages = new Image[3];
            for (int i = 0; i < armImages.length; i++) {
                armImages[i] = ImageLoader.loadImage(new StringBuffer().append("/ware/arm_").append(i).append(".png").toString());
            }
        }

        // mpBarImage loads with hpBarImage and depends on its check.
        if (hpBarImage == null) {
            hpBarImage = ImageLoader.loadImage("/gameMenu/hpk.png");
            mpBarImage = ImageLoader.loadImage("/gameMenu/mpk.png");
        }

        if (treeLabelImages == null) {
            treeLabelImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                treeLabelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/xfwz_").append(i).append(".png").toString());
            }
        }

        if (systemLabelImages == null) {
            systemLabelImages = new Image[11];
            for (int i = 0; i < systemLabelImages.length; i++) {
                systemLabelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/sys_").append(i).append(".png").toString());
            }
        }

        if (equipLabelImages == null) {
            equipLabelImages = new Image[5];
            for (int i = 0; i < equipLabelImages.length; i++) {
                equipLabelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/zbwz_").append(i).append(".png").toString());
            }
        }

        if (missionLabelImage == null) {
            missionLabelImage = ImageLoader.loadImage("/gameMenu/missionWZ.png");
        }
        if (missionDoneImage == null) {
            missionDoneImage = ImageLoader.loadImage("/gameMenu/ms_over.png");
        }

        // volumeLabelImage, helpTitleImages and backImages all depend on this check.
        if (settingsRowImages == null) {
            settingsRowImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                settingsRowImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/mSysTop_").append(i).append(".png").toString());
            }

            volumeLabelImage = ImageLoader.loadImage("/gameMenu/setting.png");

            helpTitleImages = new Image[9];
            for (int i = 0; i < helpTitleImages.length; i++) {
                helpTitleImages[i] = ImageLoader.loadImage(new StringBuffer().append("/gameMenu/mhp_").append(i).append(".png").toString());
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
    private void closeMenu() {
        learnEffect = null;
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
        listRow = 0;
        pageOffset = 0;
        characterIndex = 0;
        currentUnit = Flags.firstUnit;
        quantity = 1;

        // The three lists are emptied before rebuilding, so repeated calls to enter never list an
        // entry twice. Each entry is a pair holding the same index twice.
        Inventory2.getInstance().shopWeapons.removeAllElements();
        Inventory2.getInstance().shopAccessories.removeAllElements();
        Inventory2.getInstance().shopItems.removeAllElements();

        // Owned entries and free ones (price 0) are listed; free ones are marked as owned
        for (int i = 0; i < GameSaveManager.weaponUnlocks.length; i++) {
            if (GameSaveManager.weaponUnlocks[i] != -1) {
                Inventory2.getInstance().shopWeapons.addElement(new int[]{i, i});
            } else if (ItemDatabase.weaponData[i][23] == 0) {
                // Writing 0 changes the saved progress itself, so this entry takes the owned
                // branch on every later call. weaponUnlocks must not be longer than weaponData, or
                // this row lookup throws.
                GameSaveManager.weaponUnlocks[i] = 0;
                Inventory2.getInstance().shopWeapons.addElement(new int[]{i, i});
            }
        }

        for (int i = 0; i < GameSaveManager.accessoryUnlocks.length; i++) {
            if (GameSaveManager.accessoryUnlocks[i] != -1) {
                Inventory2.getInstance().shopAccessories.addElement(new int[]{i, i});
            } else if (ItemDatabase.accessoryData[i][16] == 0) {
                // Same rule as above. accessoryUnlocks must not be longer than accessoryData.
                GameSaveManager.accessoryUnlocks[i] = 0;
                Inventory2.getInstance().shopAccessories.addElement(new int[]{i, i});
            }
        }

        for (int i = 0; i < GameSaveManager.itemUnlocks.length; i++) {
            if (GameSaveManager.itemUnlocks[i] != -1) {
                Inventory2.getInstance().shopItems.addElement(new int[]{i, i});
            } else if (ItemDatabase.itemData[i][6] == 0) {
                // Same rule as above. itemUnlocks must not be longer than itemData.
                GameSaveManager.itemUnlocks[i] = 0;
                Inventory2.getInstance().shopItems.addElement(new int[]{i, i});
            }
        }

        // Only screens 0, 1, 3 and 4 set phase, subState and slide state. Any other value, such as
        // 2, gets just the shared resets above and keeps the previous phase.
        switch (screenState) {
            case 0:
                phase = phaseArg;
                subState = subArg;

                cursorIndex = 0;
                settingsRow = 0;
                helpTopic = 0;
                confirmIndex = 0;
                scrollOffset = 0;
                category = 0;
                volumeDown = false;
                volumeUp = false;

                setSlideState(3);
                // characterIndex and cursorIndex were both just zeroed, so this always shows entry 0 (0
                // * 5 + 0).
                showSkillDescription(characterIndex * 5 + cursorIndex);

                // Point the hand at the button of the current phase
                switch (phase) {
                    case 0:
                        HudOverlay.setHandTarget(buttonPositions[0][0], buttonPositions[0][1], true);
                        break;
                    case 1:
                        HudOverlay.setHandTarget(buttonPositions[1][0], buttonPositions[1][1], true);
                        break;
                    case 2:
                        HudOverlay.setHandTarget(buttonPositions[2][0], buttonPositions[2][1], true);
                        break;
                    case 3:
                        HudOverlay.setHandTarget(buttonPositions[3][0], buttonPositions[3][1], true);
                        break;
                    case 4:
                        HudOverlay.setHandTarget(buttonPositions[4][0], buttonPositions[4][1], true);
                        break;
                    case 5:
                        HudOverlay.setHandTarget(buttonPositions[5][0], buttonPositions[5][1], true);
                        break;
                    case 6:
                        HudOverlay.setHandTarget(buttonPositions[6][0], buttonPositions[6][1], true);
                }

                HudOverlay.setHandVisible(true);
                break;

            case 1:
                ItemDatabase.getInstance();
                phase = phaseArg;
                subState = 0;
                // subArg sets both shopCategory and category, and subState is reset to 0 whatever subArg
                // is.
                shopCategory = subArg;
                category = subArg;
                volumeDown = false;
                volumeUp = false;
                setSlideState(3);
                break;

            case 3:
                phase = phaseArg;
                subState = 0;
                volumeDown = false;
                volumeUp = false;
                setSlideState(3);

                // Unlike screen 0, this case does not change the hand's visibility.
                HudOverlay.setHandTarget(buttonPositions[36][0], buttonPositions[36][1], true);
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


    /**
     * A key first goes to the overlay when one is active; nothing below sees it then.
     */
    public final void keyPressed(int key) {
        if (HudOverlay.overlayActive) {
            HudOverlay.handleDialogKey(key);
            return;
        }
        // The 4/52 and 6/54 key pairs set decreaseHeld and increaseHeld as opposites and restart
        // holdTicks, before the screen-specific handling runs.
        switch (key) {
            case -3:
            case Canvas.KEY_NUM4:
                decreaseHeld = true;
                increaseHeld = false;
                holdTicks = 0;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                decreaseHeld = false;
                increaseHeld = true;
                holdTicks = 0;
                break;
        }
        switch (screenState) {
            case 0:
                // phase is the selected tab. Keys 4/52 and 6/54 step between tabs, and the hand
                // moves to buttonPositions row equal to the new phase. From tab 0 the 4/52 pair
                // jumps to tab 6.
                switch (phase) {
                    case 0:
                        switch (subState) {
                            case 0:
                                switch (key) {
                                    case -4:
                                    case Canvas.KEY_NUM6:
                                        phase = 1;
                                        HudOverlay.setHandTarget(this.buttonPositions[1][0], this.buttonPositions[1][1], false);
                                        setSlideState(3);
                                        return;
                                    case -3:
                                    case Canvas.KEY_NUM4:
                                        phase = 6;
                                        HudOverlay.setHandTarget(this.buttonPositions[6][0], this.buttonPositions[6][1], false);
                                        setSlideState(3);
                                        return;
                                    case -7:
                                        closeMenu();
                                        return;
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        subState = 1;
                                        setSlideState(3);
                                        HudOverlay.setHandTarget(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 1:
                                switch (key) {
                                    case -4:
                                    case Canvas.KEY_NUM6:
                                        // nextActiveMember receives the direction and the candidate
                                        // character index and its result becomes characterIndex. The
                                        // new value is passed straight to selectMember.
                                        this.characterIndex = nextActiveMember(1, this.characterIndex + 1);
                                        selectMember(this.characterIndex);
                                        return;
                                    case -3:
                                    case Canvas.KEY_NUM4:
                                        this.characterIndex = nextActiveMember(-1, this.characterIndex - 1);
                                        selectMember(this.characterIndex);
                                        return;
                                    case -7:
                                        subState = 0;
                                        setSlideState(3);
                                        HudOverlay.setHandTarget(this.buttonPositions[0][0], this.buttonPositions[0][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    // Tutorial gate for this tab. Steps 0 and 1 accept only a confirm key; any
                    // other key shows a tip and returns before the normal handler. A confirm that
                    // advances the step breaks out and still falls through to the subState handler
                    // below. The same key press therefore also performs the normal menu action.
                    case 1:
                        // 新手引导步骤
                        switch (GameController.instance.eventStep) {
                            case 0:
                                switch (key) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        GameController.instance.eventStep = 1;
                                        break;
                                    default:
                                        if (!HudOverlay.overlayActive) {
                                            LevelMap.showTip(53);
                                        }
                                        return;
                                }
                                break;
                            case 1:
                                switch (key) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        GameController.instance.eventStep = 2;
                                        break;
                                    default:
                                        if (!HudOverlay.overlayActive) {
                                            LevelMap.showTip(54);
                                        }
                                        return;
                                }
                                break;
                            // At step 2 the player cannot leave the skill grid. Confirm is refused
                            // on any cell whose state is not 0, so the player must pick an
                            // unlearned cell. Movement keys fall through unchanged.
                            case 2:
                                switch (key) {
                                    case -7:
                                        if (!HudOverlay.overlayActive) {
                                            LevelMap.showTip(55);
                                        }
                                        return;
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        // The indices are the level and cursor loaded when
                                        // subState 2 was entered, so they match the grid on
                                        // screen.
                                        if (GameSaveManager.skillCells[this.characterIndex][this.treeLevel][this.cursorRow][this.cursorCol] != 0) {
                                            if (!HudOverlay.overlayActive) {
                                                LevelMap.showTip(55);
                                            }
                                            return;
                                        }
                                        GameController.instance.eventStep = 3;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        switch (subState) {
                            case 0:
                                switch (key) {
                                    case -4:
                                    case Canvas.KEY_NUM6:
                                        phase = 2;
                                        resetScroll();
                                        HudOverlay.setHandTarget(this.buttonPositions[2][0], this.buttonPositions[2][1], false);
                                        setSlideState(3);
                                        return;
                                    case -3:
                                    case Canvas.KEY_NUM4:
                                        phase = 0;
                                        HudOverlay.setHandTarget(this.buttonPositions[0][0], this.buttonPositions[0][1], false);
                                        setSlideState(3);
                                        return;
                                    case -7:
                                        closeMenu();
                                        // Step 4 is reached only after a learn confirm during the
                                        // tutorial. Leaving the menu from the tab row at that step
                                        // ends the tutorial: it sets skillTutorialDone and parks
                                        // eventStep at -1000, outside every tutorial case.
                                        if (GameController.instance.eventStep == 4) {
                                            GameSaveManager.skillTutorialDone = true;
                                            GameController.instance.eventStep = -1000;
                                            LevelMap.showTip(56);
                                            return;
                                        }
                                        return;
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        subState = 1;
                                        setSlideState(3);
                                        // Descriptions use a flat index with five entries per
                                        // character. characterIndex 1 with cursorIndex 2 gives 7.
                                        showSkillDescription((this.characterIndex * 5) + this.cursorIndex);
                                        HudOverlay.setHandTarget(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 1:
                                switch (key) {
                                    case -4:
                                    case Canvas.KEY_NUM6:
                                        this.characterIndex = nextActiveMember(1, this.characterIndex + 1);
                                        selectMember(this.characterIndex);
                                        showSkillDescription(this.characterIndex * 5 + this.cursorIndex);
                                        return;
                                    case -3:
                                    case Canvas.KEY_NUM4:
                                        this.characterIndex = nextActiveMember(-1, this.characterIndex - 1);
                                        selectMember(this.characterIndex);
                                        showSkillDescription(this.characterIndex * 5 + this.cursorIndex);
                                        return;
                                    case -7:
                                        subState = 0;
                                        this.descScrollY = 0;
                                        setSlideState(3);
                                        HudOverlay.setPanelMode(0);
                                        HudOverlay.setHandTarget(this.buttonPositions[1][0], this.buttonPositions[1][1], false);
                                        return;
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        subState = 2;
                                        this.descScrollY = 70;
                                        setSlideState(3);
                                        // skillGridPositions[characterIndex] holds the last level, row and
                                        // column viewed for that character. It is written back
                                        // when the grid is left with the back key, so reopening
                                        // resumes at the same spot.
                                        this.treeLevel = GameSaveManager.skillGridPositions[this.characterIndex][0];
                                        // Each character and level has its own map file. characterIndex
                                        // 1 at level 2 loads "/skill/sp_1Lv_2.map". The loaded
                                        // array is reused for navigation, cost and effect until
                                        // the level changes.
                                        this.treeGrid = GameUtil.instance.loadIntMap(new StringBuffer().append("/skill/sp_").append(this.characterIndex).append("Lv_").append(this.treeLevel).append(".map").toString());
                                        this.cursorRow = GameSaveManager.skillGridPositions[this.characterIndex][1];
                                        this.cursorCol = GameSaveManager.skillGridPositions[this.characterIndex][2];
                                        HudOverlay.setHandVisible(false);
                                        // The sprite is created on the first entry only and reused
                                        // on later entries.
                                        if (this.learnEffect == null) {
                                            this.learnEffect = new AnimatedSprite("/menu/skup.sprite", "/menu/skup.png");
                                            return;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            case 2:
                                // Grid keys are handled only while the text state is 0. While a
                                // message or prompt is in progress every key is dropped.
                                switch (HudOverlay.getTextState()) {
                                    case 0:
                                        switch (key) {
                                            case -4:
                                            case Canvas.KEY_NUM6:
                                                // Columns run 0 to 12. Moving scans outward from the
                                                // cursor for the nearest cell whose type is 0 to 7.
                                                // If none exists in that direction the cursor stays
                                                // put.
                                                if (this.cursorCol < 12) {
                                                    for (int i = this.cursorCol + 1; i < 13; i++) {
                                                        if (this.treeGrid[0][this.cursorRow][i] < 8 && this.treeGrid[0][this.cursorRow][i] >= 0) {
                                                            this.cursorCol = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case -3:
                                            case Canvas.KEY_NUM4:
                                                if (this.cursorCol > 0) {
                                                    for (int i = this.cursorCol - 1; i >= 0; i--) {
                                                        if (this.treeGrid[0][this.cursorRow][i] < 8 && this.treeGrid[0][this.cursorRow][i] >= 0) {
                                                            this.cursorCol = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case -2:
                                            case Canvas.KEY_NUM8:
                                                // Rows run 0 to 9 and use the same rule as columns.
                                                // The scan stays in the current column, so a gap of
                                                // unusable cells is jumped over.
                                                if (this.cursorRow < 9) {
                                                    for (int i = this.cursorRow + 1; i < 10; i++) {
                                                        if (this.treeGrid[0][i][this.cursorCol] < 8 && this.treeGrid[0][i][this.cursorCol] >= 0) {
                                                            this.cursorRow = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case -1:
                                            case Canvas.KEY_NUM2:
                                                if (this.cursorRow > 0) {
                                                    for (int i = this.cursorRow - 1; i >= 0; i--) {
                                                        if (this.treeGrid[0][i][this.cursorCol] < 8 && this.treeGrid[0][i][this.cursorCol] >= 0) {
                                                            this.cursorRow = i;
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                }
                                                return;
                                            case Canvas.KEY_NUM1:
                                                // Changing level reloads the map for the new level.
                                                // The cursor row and column are kept as they are.
                                                if (this.treeLevel > 0) {
                                                    this.treeLevel--;
                                                    loadSkillMap(this.characterIndex, this.treeLevel);
                                                    return;
                                                }
                                                return;
                                            case Canvas.KEY_NUM3:
                                                // The highest reachable level index is level - 1;
                                                // pressing past it shows a message for 30 ticks
                                                // instead.
                                                if (this.treeLevel < this.currentUnit.level - 1) {
                                                    this.treeLevel++;
                                                    loadSkillMap(this.characterIndex, this.treeLevel);
                                                    return;
                                                }
                                                HudOverlay.showTextPopup("  \u672a\u5f00\u653e  ");
                                                this.messageTimer = 30;
                                                return;
                                            case -6:
                                            case -5:
                                            case Canvas.KEY_NUM5:
                                                // A learned cell (state 1) is refused here. Every
                                                // other state, including -1, goes on to the
                                                // confirmation step, where locked cells are
                                                // rejected.
                                                byte state = GameSaveManager.skillCells[this.characterIndex][this.treeLevel][this.cursorRow][this.cursorCol];
                                                if (state == 1) {
                                                    HudOverlay.showTextPopup("  \u5df2\u4e60\u5f97  ");
                                                    this.messageTimer = 30;
                                                    return;
                                                }
                                                subState = 3;
                                                HudOverlay.showTextPopup("  \u662f\u5426\u5b66\u4e60  ");
                                                setSlideState(3);
                                                return;
                                            case -7:
                                                HudOverlay.setHandVisible(true);
                                                subState = 1;
                                                setSlideState(3);
                                                // The grid position is saved per character so the
                                                // next entry restores level, row and column.
                                                GameSaveManager.skillGridPositions[this.characterIndex][0] = this.treeLevel;
                                                GameSaveManager.skillGridPositions[this.characterIndex][1] = this.cursorRow;
                                                GameSaveManager.skillGridPositions[this.characterIndex][2] = this.cursorCol;
                                                return;
                                            default:
                                                return;
                                        }
                                    default:
                                        return;
                                }
                            case 3:
                                switch (key) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        // Experience is checked before the tile state, so a locked
                                        // or already learned cell with too little experience
                                        // reports not enough experience rather than its own
                                        // message. A cost equal to the current experience is
                                        // accepted, because the test is strictly less than. Cost
                                        // comes from layer 1 of treeGrid.
                                        if (this.currentUnit.getPoints() < this.treeGrid[1][this.cursorRow][this.cursorCol]) {
                                            HudOverlay.showTextPopup("  \u7ecf\u9a8c\u4e0d\u8db3  ");
                                            this.messageTimer = 30;
                                            subState = 2;
                                            setSlideState(3);
                                            return;
                                        }
                                        // The cell is captured here because the effect switch
                                        // below reads row and col, not the cursor fields. Those
                                        // fields are used again after unlockLinkedNodes.
                                        int row = this.cursorRow;
                                        int col = this.cursorCol;
                                        // State values handled: 0 can be learned, 1 already
                                        // learned, -1 not open. The subState 2 confirm sends both
                                        // 0 and -1 cells here; only this branch rejects -1.
                                        byte state = GameSaveManager.skillCells[this.characterIndex][this.treeLevel][this.cursorRow][this.cursorCol];
                                        if (state == 0) {
                                            // Order matters in this step. The cell is marked
                                            // learned, its cost is deducted by passing a negative
                                            // amount to addExp, then unlockLinkedNodes runs, then the
                                            // per-character count is raised. Only after that is
                                            // the stat bonus added.
                                            GameSaveManager.skillCells[this.characterIndex][this.treeLevel][this.cursorRow][this.cursorCol] = 1;
                                            HudOverlay.showTextPopup("  \u5b66\u4e60\u6210\u529f  ");
                                            this.learnEffectPlaying = true;
                                            this.messageTimer = 30;
                                            this.currentUnit.addExp(-this.treeGrid[1][this.cursorRow][this.cursorCol]);
                                            unlockLinkedNodes(row, col);
                                            // learnedSkillCounts[characterIndex] counts cells learned by this
                                            // character and rises by exactly one per success. A
                                            // failed or rejected attempt never reaches this line.
                                            GameSaveManager.learnedSkillCounts[this.characterIndex] = GameSaveManager.learnedSkillCounts[this.characterIndex] + 1;
                                            // Layer 0 of treeGrid is the cell type and picks
                                            // which per-character total receives the value from
                                            // layer 2. Types 0 to 7 are the only ones the cursor
                                            // can land on, so any other type adds nothing here.
                                            switch (this.treeGrid[0][row][col]) {
                                                case 0:
                                                    int value = this.treeGrid[2][row][col];
                                                    GameSaveManager.skillHpBonus[this.characterIndex] = GameSaveManager.skillHpBonus[this.characterIndex] + value;
                                                    break;
                                                case 1:
                                                    value = this.treeGrid[2][row][col];
                                                    GameSaveManager.skillAttackBonus[this.characterIndex] = GameSaveManager.skillAttackBonus[this.characterIndex] + value;
                                                    break;
                                                case 2:
                                                    value = this.treeGrid[2][row][col];
                                                    // Type 2 carries two encodings in one value. A value
                                                    // of 50 or more opens a numbered slot. A lower value
                                                    // marks an entry in openSkillLevels by that value
                                                    // directly.
                                                    if (value >= 50) {
                                                        // Slot numbers start at 1: a value of 50 gives slot
                                                        // 1 and 52 gives slot 3. The same slot is flagged as
                                                        // seen under the flat index characterIndex * 5 + slot, so
                                                        // character 2 with slot 3 gives 13.
                                                        int slot = value - 49;
                                                        GameSaveManager.openSkillSlots[this.characterIndex][slot] = 1;
                                                        GameSaveManager.markSeen(1, (this.characterIndex * 5) + slot);
                                                        break;
                                                    } else {
                                                        GameSaveManager.openSkillLevels[this.characterIndex][value] = 1;
                                                        break;
                                                    }
                                                case 3:
                                                    value = this.treeGrid[2][row][col];
                                                    GameSaveManager.skillMpBonus[this.characterIndex] = GameSaveManager.skillMpBonus[this.characterIndex] + value;
                                                    break;
                                                case 4:
                                                    value = this.treeGrid[2][row][col];
                                                    GameSaveManager.skillDefenseBonus[this.characterIndex] = GameSaveManager.skillDefenseBonus[this.characterIndex] + value;
                                                    break;
                                                case 5:
                                                    value = this.treeGrid[2][row][col];
                                                    GameSaveManager.skillEvadeBonus[this.characterIndex] = GameSaveManager.skillEvadeBonus[this.characterIndex] + value;
                                                    break;
                                                case 6:
                                                    value = this.treeGrid[2][row][col];
                                                    GameSaveManager.skillEquipSlotBonus[this.characterIndex] = GameSaveManager.skillEquipSlotBonus[this.characterIndex] + value;
                                                    break;
                                                case 7:
                                                    value = this.treeGrid[2][row][col];
                                                    GameSaveManager.skillRankBonus[this.characterIndex] = GameSaveManager.skillRankBonus[this.characterIndex] + value;
                                                    break;
                                            }
                                            System.out.println(GameSaveManager.skillCells[this.characterIndex][this.treeLevel][row][col]);
                                            // refreshSkills runs after every total above has
                                            // changed. syncFromPlayers follows so the save-side
                                            // data picks up the new values.
                                            this.currentUnit.refreshSkills();
                                            GameSaveManager.syncFromPlayers();
                                        } else if (state == -1) {
                                            HudOverlay.showTextPopup("  \u672a\u5f00\u653e\u4e0d\u80fd\u5b66\u4e60  ");
                                            this.messageTimer = 30;
                                        } else if (state == 1) {
                                            HudOverlay.showTextPopup("  \u5df2\u4e60\u5f97  ");
                                            this.messageTimer = 30;
                                        }
                                        // Every outcome of a confirm returns to grid browsing,
                                        // whether it succeeded, was locked or was already learned.
                                        // The insufficient-experience branch above does the same
                                        // before returning early.
                                        subState = 2;
                                        setSlideState(3);
                                        // Tutorial step 3 advances to 4 on any confirm here, even
                                        // when the learn was rejected. Cancelling instead drops it
                                        // back to 2, below.
                                        if (GameController.instance.eventStep == 3) {
                                            GameController.instance.eventStep = 4;
                                            return;
                                        }
                                        return;
                                    case -7:
                                        subState = 2;
                                        // The learn prompt opened on entering subState 3 is closed
                                        // explicitly on cancel. The confirm path replaces it with
                                        // a result message instead.
                                        HudOverlay.hideTextPopup();
                                        setSlideState(3);
                                        if (GameController.instance.eventStep == 3) {
                                            GameController.instance.eventStep = 2;
                                            return;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    case 2:
                        switch (subState) {
                            case 0:
                                switch (key) {
                                    case -4:
                                    case Canvas.KEY_NUM6:
                                        phase = 3;
                                        HudOverlay.setHandTarget(this.buttonPositions[3][0], this.buttonPositions[3][1], false);
                                        setSlideState(3);
                                        return;
                                    case -3:
                                    case Canvas.KEY_NUM4:
                                        phase = 1;
                                        HudOverlay.setHandTarget(this.buttonPositions[1][0], this.buttonPositions[1][1], false);
                                        setSlideState(3);
                                        return;
                                    case -7:
                                        closeMenu();
                                        return;
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        subState = 1;
                                        setSlideState(3);
                                        HudOverlay.setHandTarget(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 1:
                                switch (key) {
                                    case -4:
                                    case Canvas.KEY_NUM6:
                                        this.characterIndex = nextActiveMember(1, this.characterIndex + 1);
                                        selectMember(this.characterIndex);
                                        showSkillDescription((this.characterIndex * 5) + this.cursorIndex);
                                        return;
                                    case -3:
                                    case Canvas.KEY_NUM4:
                                        this.characterIndex = nextActiveMember(-1, this.characterIndex - 1);
                                        selectMember(this.characterIndex);
                                        showSkillDescription((this.characterIndex * 5) + this.cursorIndex);
                                        return;
                                    case -7:
                                        subState = 0;
                                        setSlideState(3);
                                        HudOverlay.setHandTarget(this.buttonPositions[2][0], this.buttonPositions[2][1], false);
                                        return;
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        subState = 2;
                                        setSlideState(3);
                                        showSkillDescription((this.characterIndex * 5) + this.cursorIndex);
                                        HudOverlay.setHandTarget(this.buttonPositions[8][0], this.buttonPositions[8][1], false);
                                        return;
                                    default:
                                        return;
                                }
                            case 2:
                                switch (key) {
                                    case -2:
                                    case Canvas.KEY_NUM8:
                                        // cursorIndex stays within 0 to 4, and the hand uses
                                        // buttonPositions rows 8 plus cursorIndex. The description
                                        // always uses characterIndex * 5 + cursorIndex.
                                        if (this.cursorIndex < 4) {
                                            this.cursorIndex++;
                                        }
                                        showSkillDescription((this.characterIndex * 5) + this.cursorIndex);
                                        switch (this.cursorIndex) {
                                            case 0:
                                                HudOverlay.setHandTarget(this.buttonPositions[8][0], this.buttonPositions[8][1], false);
                                                return;
                                            case 1:
                                                HudOverlay.setHandTarget(this.buttonPositions[9][0], this.buttonPositions[9][1], false);
                                                return;
                                            case 2:
                                                HudOverlay.setHandTarget(this.buttonPositions[10][0], this.buttonPositions[10][1], false);
                                                return;
                                            case 3:
                                                HudOverlay.setHandTarget(this.buttonPositions[11][0], this.buttonPositions[11][1], false);
                                                return;
                                            case 4:
                                                HudOverlay.setHandTarget(this.buttonPositions[12][0], this.buttonPositions[12][1], false);
                                                return;
                                            default:
                                                return;
                                        }
                                    case -1:
                                    case Canvas.KEY_NUM2:
                                        if (this.cursorIndex > 0) {
                                            this.cursorIndex--;
                                        }
                                        showSkillDescription((this.characterIndex * 5) + this.cursorIndex);
                                        switch (this.cursorIndex) {
                                            case 0:
                                                HudOverlay.setHandTarget(this.buttonPositions[8][0], this.buttonPositions[8][1], false);
                                                return;
                                            case 1:
                                                HudOverlay.setHandTarget(this.buttonPositions[9][0], this.buttonPositions[9][1], false);
                                                return;
                                            case 2:
                                                HudOverlay.setHandTarget(this.buttonPositions[10][0], this.buttonPositions[10][1], false);
                                                return;
                                            case 3:
                                                HudOverlay.setHandTarget(this.buttonPositions[11][0], this.buttonPositions[11][1], false);
                                                return;
                                            case 4:
                                                HudOverlay.setHandTarget(this.buttonPositions[12][0], this.buttonPositions[12][1], false);
                                                return;
                                            default:
                                                return;
                                        }
                                    case -7:
                                        subState = 1;
                                        // Returning to the character picker clears the scroll and
                                        // refreshes the description.
                                        resetScroll();
                                        showSkillDescription((this.characterIndex * 5) + this.cursorIndex);
                                        setSlideState(3);
                                        HudOverlay.setHandTarget(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                        return;
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        // Confirm does nothing in this list.
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    case 3:
                        if (HudOverlay.getTextState() == 0) {
                            // 新手引导步骤
                            switch (GameController.instance.eventStep) {
                                // Tutorial gate for the equipment tab, steps 100 to 103. Each step
                                // needs a confirm key; other keys show that step's tip and return.
                                // As in the skill tab, the advancing confirm also falls through to
                                // the normal handler.
                                case 100:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            GameController.instance.eventStep = 101;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                LevelMap.showTip(60);
                                            }
                                            return;
                                    }
                                    break;
                                case 101:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            GameController.instance.eventStep = 102;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                LevelMap.showTip(61);
                                            }
                                            return;
                                    }
                                    break;
                                case 102:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            GameController.instance.eventStep = 103;
                                            // Setting bagRow to 1 moves the bag cursor off the
                                            // top unequip row onto the first bag entry.
                                            this.bagRow = 1;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                LevelMap.showTip(62);
                                            }
                                            return;
                                    }
                                    break;
                                case 103:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            GameController.instance.eventStep = 104;
                                            break;
                                        default:
                                            if (!HudOverlay.overlayActive) {
                                                LevelMap.showTip(63);
                                            }
                                            return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            switch (subState) {
                                case 0:
                                    switch (key) {
                                        case -4:
                                        case Canvas.KEY_NUM6:
                                            phase = 4;
                                            // The next tab shows information for the list entry at
                                            // pageOffset + listRow.
                                            showOwnedInfo(this.category, this.pageOffset + this.listRow);
                                            HudOverlay.setHandTarget(this.buttonPositions[4][0], this.buttonPositions[4][1], false);
                                            setSlideState(3);
                                            return;
                                        case -3:
                                        case Canvas.KEY_NUM4:
                                            phase = 2;
                                            HudOverlay.setHandTarget(this.buttonPositions[2][0], this.buttonPositions[2][1], false);
                                            setSlideState(3);
                                            return;
                                        case -7:
                                            closeMenu();
                                            // Step 105 is set only by equipping a weapon into an
                                            // empty weapon slot. Leaving the menu at that step
                                            // ends the equipment tutorial through equipTutorialDone and
                                            // -1000.
                                            if (GameController.instance.eventStep == 105) {
                                                GameController.instance.eventStep = -1000;
                                                GameSaveManager.equipTutorialDone = true;
                                                LevelMap.showTip(64);
                                                return;
                                            }
                                            return;
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            subState = 1;
                                            setSlideState(3);
                                            HudOverlay.setHandTarget(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                            return;
                                        default:
                                            return;
                                    }
                                case 1:
                                    switch (key) {
                                        case -4:
                                        case Canvas.KEY_NUM6:
                                            this.characterIndex = nextActiveMember(1, this.characterIndex + 1);
                                            selectMember(this.characterIndex);
                                            return;
                                        case -3:
                                        case Canvas.KEY_NUM4:
                                            this.characterIndex = nextActiveMember(-1, this.characterIndex - 1);
                                            selectMember(this.characterIndex);
                                            return;
                                        case -7:
                                            subState = 0;
                                            setSlideState(3);
                                            this.equipSlot = 0;
                                            HudOverlay.setHandTarget(this.buttonPositions[3][0], this.buttonPositions[3][1], false);
                                            return;
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            subState = 2;
                                            HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                            setSlideState(3);
                                            return;
                                        default:
                                            return;
                                    }
                                case 2:
                                    switch (key) {
                                        case -2:
                                        case Canvas.KEY_NUM8:
                                            // equipSlot indexes currentUnit.equipment here. Slot 0 takes a
                                            // weapon and every other slot takes an accessory.
                                            this.equipSlot++;
                                            // The slot index is clamped to the last slot the unit
                                            // has. The further cap at 4 applies only inside this
                                            // clamp, matching the five hand positions in
                                            // buttonPositions rows 13 to 17.
                                            if (this.equipSlot > this.currentUnit.slotCount - 1) {
                                                this.equipSlot = this.currentUnit.slotCount - 1;
                                                if (this.equipSlot > 4) {
                                                    this.equipSlot = 4;
                                                }
                                            }
                                            // Rows 13 to 17 of buttonPositions are the five
                                            // visible rows shared by the slot list and the bag
                                            // list.
                                            switch (this.equipSlot) {
                                                case 0:
                                                    HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.setHandTarget(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.setHandTarget(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.setHandTarget(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.setHandTarget(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case -1:
                                        case Canvas.KEY_NUM2:
                                            this.equipSlot--;
                                            if (this.equipSlot < 0) {
                                                this.equipSlot = 0;
                                            }
                                            switch (this.equipSlot) {
                                                case 0:
                                                    HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.setHandTarget(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.setHandTarget(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.setHandTarget(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.setHandTarget(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case -7:
                                            subState = 1;
                                            this.equipSlot = 0;
                                            setSlideState(3);
                                            HudOverlay.setHandTarget(this.buttonPositions[7][0], this.buttonPositions[7][1], false);
                                            return;
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            subState = 3;
                                            setSlideState(3);
                                            // Opening the bag starts on the top row, which means
                                            // remove the equipped item, so no item name is shown.
                                            showItemName(-1, -1);
                                            switch (this.bagRow) {
                                                case 0:
                                                    HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.setHandTarget(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.setHandTarget(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.setHandTarget(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.setHandTarget(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        default:
                                            return;
                                    }
                                case 3:
                                    switch (key) {
                                        // All list state is reset on back, so the switch below
                                        // always lands on case 0 and row 13.
                                        case -7:
                                            subState = 2;
                                            this.equipSlot = 0;
                                            this.pageOffset = 0;
                                            this.bagRow = 0;
                                            setSlideState(3);
                                            switch (this.equipSlot) {
                                                case 0:
                                                    HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    return;
                                                case 1:
                                                    HudOverlay.setHandTarget(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    return;
                                                case 2:
                                                    HudOverlay.setHandTarget(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    return;
                                                case 3:
                                                    HudOverlay.setHandTarget(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    return;
                                                case 4:
                                                    HudOverlay.setHandTarget(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    return;
                                                default:
                                                    return;
                                            }
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            // In the bag list, (pageOffset + bagRow) - 1 is
                                            // the bag index: row 0 is the remove entry and maps to
                                            // -1. pageOffset 2 with bagRow 4 gives bag index
                                            // 5.
                                            System.out.println(new StringBuffer().append("\u628a\u89d2\u8272\u88c5\u5907: ").append(this.equipSlot).append(" \u66ff\u6362\u4e3a\u80cc\u5305\u4e2dID\u4e3a: ").append((this.pageOffset + this.bagRow) - 1).append("\u7684\u88c5\u5907").toString());
                                            // The equipped triple is copied before anything
                                            // changes. It can then be returned to the bag after
                                            // the slot is overwritten, and newItem defaults to it.
                                            int[] oldItem = new int[3];
                                            oldItem[0] = this.currentUnit.equipment[this.equipSlot][0];
                                            oldItem[1] = this.currentUnit.equipment[this.equipSlot][1];
                                            oldItem[2] = this.currentUnit.equipment[this.equipSlot][2];
                                            int[] newItem = new int[3];
                                            newItem[0] = oldItem[0];
                                            newItem[1] = oldItem[1];
                                            newItem[2] = oldItem[2];
                                            switch (this.equipSlot) {
                                                case 0:
                                                    // Unequipping: an equipped item (first field not -1)
                                                    // goes back to the bag. The slot is then cleared to
                                                    // -1, 0, 0. Current HP and MP are clamped because
                                                    // the maxima can fall once the item's bonus is gone.
                                                    if ((this.pageOffset + this.bagRow) - 1 == -1) {
                                                        if (oldItem[0] != -1) {
                                                            Inventory2.getInstance().addWeapon(oldItem[0], oldItem[1], oldItem[2]);
                                                            HudOverlay.showTextPopup("\u5378\u4e0b\u6b66\u5668");
                                                            this.messageTimer = 30;
                                                        }
                                                        this.currentUnit.equipment[this.equipSlot][0] = -1;
                                                        this.currentUnit.equipment[this.equipSlot][1] = 0;
                                                        this.currentUnit.equipment[this.equipSlot][2] = 0;
                                                        if (this.currentUnit.hp > this.currentUnit.maxHp()) {
                                                            this.currentUnit.addHp(this.currentUnit.maxHp());
                                                        }
                                                        if (this.currentUnit.mp > this.currentUnit.maxMp()) {
                                                            this.currentUnit.addMp(this.currentUnit.maxMp());
                                                        }
                                                        break;
                                                    }
                                                    // Field 2 of the weapon data names the character
                                                    // allowed to use it. The check compares it with
                                                    // characterIndex. A mismatch shows a message and returns
                                                    // while still in subState 3, so the bag view and
                                                    // cursor stay as they were.
                                                    int owner = ItemDatabase.getWeaponData(Inventory2.getInstance().getWeapon((this.pageOffset + this.bagRow) - 1)[0])[2];
                                                    if (owner != this.characterIndex) {
                                                        switch (owner) {
                                                            case 0:
                                                                HudOverlay.showTextPopup("\u6b64\u7269\u4e3a\u5929\u67a2\u4e13\u7528");
                                                                break;
                                                            case 1:
                                                                HudOverlay.showTextPopup("\u6b64\u7269\u4e3a\u7075\u82b8\u4e13\u7528");
                                                                break;
                                                            case 2:
                                                                HudOverlay.showTextPopup("\u6b64\u7269\u4e3a\u7389\u8861\u4e13\u7528");
                                                                break;
                                                            default:
                                                                HudOverlay.showTextPopup("\u975e\u6cd5\u6b66\u5668");
                                                                break;
                                                        }
                                                        this.messageTimer = 30;
                                                        return;
                                                    }
                                                    // All three fields are read at the picked index
                                                    // before removeWeapon is called with that index. The
                                                    // old weapon is added back only after the removal,
                                                    // so the removal acts on the entry the player chose.
                                                    newItem[0] = Inventory2.getInstance().getWeapon((this.pageOffset + this.bagRow) - 1)[0];
                                                    newItem[1] = Inventory2.getInstance().getWeapon((this.pageOffset + this.bagRow) - 1)[1];
                                                    newItem[2] = Inventory2.getInstance().getWeapon((this.pageOffset + this.bagRow) - 1)[2];
                                                    Inventory2.getInstance().removeWeapon((this.pageOffset + this.bagRow) - 1);
                                                    // An empty slot has -1 as its first field; only then
                                                    // is there nothing to give back to the bag.
                                                    if (oldItem[0] != -1) {
                                                        Inventory2.getInstance().addWeapon(oldItem[0], oldItem[1], oldItem[2]);
                                                        HudOverlay.showTextPopup("\u66ff\u6362\u6210\u529f");
                                                        this.messageTimer = 30;
                                                    } else {
                                                        HudOverlay.showTextPopup("\u88c5\u5907\u6210\u529f");
                                                        this.messageTimer = 30;
                                                        // Only equipping a weapon into an empty slot
                                                        // advances tutorial step 104. Swapping weapons or
                                                        // equipping accessories does not.
                                                        if (GameController.instance.eventStep == 104) {
                                                            GameController.instance.eventStep = 105;
                                                        }
                                                    }
                                                    // HP and MP are read before the new item is written.
                                                    // After the write they are clamped to the new
                                                    // maxima, which may be lower than before.
                                                    int oldHp = this.currentUnit.hp;
                                                    int oldMp = this.currentUnit.mp;
                                                    this.currentUnit.equipment[this.equipSlot][0] = newItem[0];
                                                    this.currentUnit.equipment[this.equipSlot][1] = newItem[1];
                                                    this.currentUnit.equipment[this.equipSlot][2] = newItem[2];
                                                    if (oldHp > this.currentUnit.maxHp()) {
                                                        this.currentUnit.addHp(this.currentUnit.maxHp());
                                                    }
                                                    if (oldMp > this.currentUnit.maxMp()) {
                                                        this.currentUnit.addMp(this.currentUnit.maxMp());
                                                        break;
                                                    }
                                                    break;
                                                default:
                                                    // Accessory slots follow the same unequip and swap
                                                    // order as the weapon slot, but they have no
                                                    // per-character ownership check.
                                                    if ((this.pageOffset + this.bagRow) - 1 == -1) {
                                                        if (oldItem[0] != -1) {
                                                            Inventory2.getInstance().addAccessory(oldItem[0], oldItem[1], oldItem[2]);
                                                            HudOverlay.showTextPopup("\u5378\u4e0b\u6210\u529f");
                                                            this.messageTimer = 30;
                                                        }
                                                        this.currentUnit.equipment[this.equipSlot][0] = -1;
                                                        this.currentUnit.equipment[this.equipSlot][1] = 0;
                                                        this.currentUnit.equipment[this.equipSlot][2] = 0;
                                                        if (this.currentUnit.hp > this.currentUnit.maxHp()) {
                                                            this.currentUnit.addHp(this.currentUnit.maxHp());
                                                        }
                                                        if (this.currentUnit.mp > this.currentUnit.maxMp()) {
                                                            this.currentUnit.addMp(this.currentUnit.maxMp());
                                                        }
                                                        break;
                                                    }
                                                    newItem[0] = Inventory2.getInstance().getAccessory((this.pageOffset + this.bagRow) - 1)[0];
                                                    newItem[1] = Inventory2.getInstance().getAccessory((this.pageOffset + this.bagRow) - 1)[1];
                                                    newItem[2] = Inventory2.getInstance().getAccessory((this.pageOffset + this.bagRow) - 1)[2];
                                                    Inventory2.getInstance().removeAccessory((this.pageOffset + this.bagRow) - 1);
                                                    if (oldItem[0] != -1) {
                                                        Inventory2.getInstance().addAccessory(oldItem[0], oldItem[1], oldItem[2]);
                                                        HudOverlay.showTextPopup("\u66ff\u6362\u6210\u529f");
                                                        this.messageTimer = 30;
                                                    } else {
                                                        HudOverlay.showTextPopup("\u88c5\u5907\u6210\u529f");
                                                        this.messageTimer = 30;
                                                    }
                                                    int prevHp = this.currentUnit.hp;
                                                    int prevMp = this.currentUnit.mp;
                                                    this.currentUnit.equipment[this.equipSlot][0] = newItem[0];
                                                    this.currentUnit.equipment[this.equipSlot][1] = newItem[1];
                                                    this.currentUnit.equipment[this.equipSlot][2] = newItem[2];
                                                    if (prevHp > this.currentUnit.maxHp()) {
                                                        this.currentUnit.addHp(this.currentUnit.maxHp());
                                                    }
                                                    if (prevMp > this.currentUnit.maxMp()) {
                                                        this.currentUnit.addMp(this.currentUnit.maxMp());
                                                        break;
                                                    }
                                                    break;
                                            }
                                            // After any completed equip or unequip the view
                                            // returns to the slot list on the first slot with
                                            // paging cleared.
                                            subState = 2;
                                            this.equipSlot = 0;
                                            this.pageOffset = 0;
                                            this.bagRow = 0;
                                            setSlideState(3);
                                            HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                            return;
                                        case -2:
                                        case Canvas.KEY_NUM8:
                                            // The bag list shows five rows, 0 to 4, and row 0 is
                                            // the remove entry. The cursor moves down inside the
                                            // view until row 4, then pageOffset scrolls instead.
                                            // Both stop at the last bag entry, count - 1. With an
                                            // empty bag, bagRow - 1 < -1 is false, so the
                                            // cursor never leaves row 0.
                                            if (this.bagRow < 4) {
                                                switch (this.equipSlot) {
                                                    case 0:
                                                        if (this.bagRow - 1 < Inventory2.getInstance().getWeaponCount() - 1) {
                                                            this.bagRow++;
                                                            break;
                                                        }
                                                        break;
                                                    default:
                                                        if (this.bagRow - 1 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                                            this.bagRow++;
                                                            break;
                                                        }
                                                        break;
                                                }
                                            } else {
                                                switch (this.equipSlot) {
                                                    case 0:
                                                        if ((this.pageOffset + this.bagRow) - 1 < Inventory2.getInstance().getWeaponCount() - 1) {
                                                            this.pageOffset++;
                                                            break;
                                                        }
                                                        break;
                                                    default:
                                                        if ((this.pageOffset + this.bagRow) - 1 < Inventory2.getInstance().getAccessoryCount() - 1) {
                                                            this.pageOffset++;
                                                            break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // The name shown follows the bag entry now under the
                                            // cursor. An empty bag shows no name.
                                            switch (this.equipSlot) {
                                                case 0:
                                                    if (Inventory2.getInstance().getWeaponCount() > 0) {
                                                        showItemName(0, Inventory2.getInstance().getWeapon((this.pageOffset + this.bagRow) - 1)[0]);
                                                    } else {
                                                        showItemName(-1, -1);
                                                    }
                                                    break;
                                                default:
                                                    if (Inventory2.getInstance().getAccessoryCount() > 0) {
                                                        showItemName(1, Inventory2.getInstance().getAccessory((this.pageOffset + this.bagRow) - 1)[0]);
                                                    } else {
                                                        showItemName(-1, -1);
                                                    }
                                                    break;
                                            }
                                            switch (this.bagRow) {
                                                case 0:
                                                    HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    break;
                                                case 1:
                                                    HudOverlay.setHandTarget(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    break;
                                                case 2:
                                                    HudOverlay.setHandTarget(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    break;
                                                case 3:
                                                    HudOverlay.setHandTarget(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    break;
                                                case 4:
                                                    HudOverlay.setHandTarget(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    break;
                                            }
                                            return;
                                        case -1:
                                        case Canvas.KEY_NUM2:
                                            // Moving up while scrolled moves the cursor only down
                                            // to row 1, then scrolls back. Row 0, the remove
                                            // entry, is reached only once pageOffset is 0.
                                            if (this.pageOffset > 0) {
                                                if (this.bagRow > 1) {
                                                    this.bagRow--;
                                                } else if (this.pageOffset + this.bagRow > 0) {
                                                    this.pageOffset--;
                                                }
                                            } else if (this.bagRow > 0) {
                                                this.bagRow--;
                                            } else if (this.pageOffset + this.bagRow > 0) {
                                                this.pageOffset--;
                                            }
                                            // An item name is shown while the cursor is on a bag
                                            // entry. On the remove entry the name is cleared.
                                            if (this.pageOffset + this.bagRow > 0) {
                                                switch (this.equipSlot) {
                                                    case 0:
                                                        showItemName(0, Inventory2.getInstance().getWeapon((this.pageOffset + this.bagRow) - 1)[0]);
                                                        break;
                                                    default:
                                                        showItemName(1, Inventory2.getInstance().getAccessory((this.pageOffset + this.bagRow) - 1)[0]);
                                                        break;
                                                }
                                            } else {
                                                showItemName(-1, -1);
                                            }
                                            switch (this.bagRow) {
                                                case 0:
                                                    HudOverlay.setHandTarget(this.buttonPositions[13][0], this.buttonPositions[13][1], false);
                                                    break;
                                                case 1:
                                                    HudOverlay.setHandTarget(this.buttonPositions[14][0], this.buttonPositions[14][1], false);
                                                    break;
                                                case 2:
                                                    HudOverlay.setHandTarget(this.buttonPositions[15][0], this.buttonPositions[15][1], false);
                                                    break;
                                                case 3:
                                                    HudOverlay.setHandTarget(this.buttonPositions[16][0], this.buttonPositions[16][1], false);
                                                    break;
                                                case 4:
                                                    HudOverlay.setHandTarget(this.buttonPositions[17][0], this.buttonPositions[17][1], false);
                                                    break;
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        } else {
                            return;
                        }
                    // Tabs 4, 5 and 6 hand every key to their own handlers.
                    case 4:
                        handleBagKey(key);
                        return;
                    case 5:
                        handleMissionKey(key);
                        return;
                    case 6:
                        handleSettingsKey(key);
                        return;
                    default:
                        return;
                }
            // Screen state 1 passes every key to the trade handler.
            case 1:
                handleTradeKey(key);
                return;
            case 3:
                // The save screen reacts only while the text state is 0, so keys are dropped while
                // the success message shows.
                if (HudOverlay.getTextState() == 0) {
                    switch (phase) {
                        case 0:
                            // cursorMode 0 picks one of two save slots (subState 0 or 1, hand at
                            // rows 36 and 37); cursorMode 1 waits for confirmation.
                            switch (cursorMode) {
                                case 0:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            cursorMode = 1;
                                            return;
                                        case -2:
                                        case Canvas.KEY_NUM8:
                                            if (subState < 1) {
                                                subState++;
                                                HudOverlay.setHandTarget(this.buttonPositions[37][0], this.buttonPositions[37][1], false);
                                                return;
                                            }
                                            return;
                                        case -1:
                                        case Canvas.KEY_NUM2:
                                            if (subState > 0) {
                                                subState--;
                                                HudOverlay.setHandTarget(this.buttonPositions[36][0], this.buttonPositions[36][1], false);
                                                return;
                                            }
                                            return;
                                        case -7:
                                            subState = 0;
                                            // Leaving uses slide state 2 rather than 3 and clears
                                            // GameController.mode.
                                            setSlideState(2);
                                            GameController.mode = 0;
                                            return;
                                        default:
                                            return;
                                    }
                                case 1:
                                    switch (key) {
                                        case -6:
                                        case -5:
                                        case Canvas.KEY_NUM5:
                                            cursorMode = 0;
                                            HudOverlay.showTextPopup("  \u5b58\u50a8\u6210\u529f  ");
                                            this.messageTimer = 30;
                                            // Player data is synced into the save fields before
                                            // anything is written, so the stored slot matches the
                                            // current party. The slot row is filled, the lock
                                            // store saved, then the chosen slot written.
                                            GameSaveManager.syncFromPlayers();
                                            GameSaveManager.fillSlotRow(subState);
                                            GameSaveManager.saveLockStore();
                                            GameSaveManager.saveGame(subState);
                                            return;
                                        case -7:
                                            cursorMode = 0;
                                            setSlideState(2);
                                            GameController.mode = 0;
                                            return;
                                        default:
                                            return;
                                    }
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 4:
                // A choice between two options. Confirm copies subState into cursorMode before
                // closing with slide state 2, so the choice survives in the static field.
                if (HudOverlay.getTextState() == 0) {
                    switch (key) {
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            cursorMode = subState;
                            setSlideState(2);
                            GameController.mode = 0;
                            return;
                        case -2:
                        case Canvas.KEY_NUM8:
                            if (subState < 1) {
                                subState++;
                                return;
                            }
                            return;
                        case -1:
                        case Canvas.KEY_NUM2:
                            if (subState > 0) {
                                subState--;
                                return;
                            }
                            return;
                    }
                }
            // Any other screen state ignores keys. Screen state 4 also ends here when the text
            // state is not 0.
            default:
                return;
        }
    }

    /**
     * Releasing either horizontal key (4 or 6, or the negative code paired with it) clears the
     * held-action flags and the frame counter. This happens before any screen-specific handling
     * below.
     */
    public final void keyReleased(int key) {
        switch (key) {
            case Canvas.KEY_NUM4:
            case -3:
                this.decreaseHeld = false;
                this.increaseHeld = false;
                this.holdTicks = 0;
                break;
            case Canvas.KEY_NUM6:
            case -4:
                this.decreaseHeld = false;
                this.increaseHeld = false;
                this.holdTicks = 0;
                break;
        }
        // Beyond the reset above, a release only acts in screen 0, phase 6, subState 2 with
        // settingsRow 0.
        switch (screenState) {
            case 0:
                switch (phase) {
                    case 0:
                        break;
                    case 2:
                        break;
                    case 4:
                        break;
                    case 6:
                        switch (subState) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                switch (settingsRow) {
                                    case 0:
                                        switch (key) {
                                            case -6:
                                            case -5:
                                            case Canvas.KEY_NUM5:
                                                break;
                                            case -4:
                                            case Canvas.KEY_NUM6:
                                                // Left or right closes the confirm dialog by
                                                // clearing both of its flags together.
                                                this.volumeDown = false;
                                                this.volumeUp = false;
                                                break;
                                            case -3:
                                            case Canvas.KEY_NUM4:
                                                this.volumeDown = false;
                                                this.volumeUp = false;
                                                break;
                                            case -7:
                                                // The right soft key returns to subState 1. subState
                                                // is static, so this change is seen by every
                                                // instance.
                                                this.subState = 1;
                                                break;
                                        }
                                }
                        }
                    case 1:
                        break;
                    case 3:
                        break;
                    case 5:
                        break;
                }
        }
    }

    /**
     * Menu state machine keyed on subState. 0 is the top menu, 1 the category tabs, 2 the item
     * list, 3 the use prompt and 4 party target selection. Every change of state calls
     * setSlideState(3) and moves or hides the hand.
     */
    private void handleBagKey(int key) {
        switch (this.subState) {
            case 0:
                switch (key) {
                    case -3:
                    case Canvas.KEY_NUM4:
                        // Left and right on the top menu only switch phase to 3 or 5 and move the
                        // hand to that button. subState stays 0.
                        phase = 3;
                        HudOverlay.setHandTarget(this.buttonPositions[3][0], this.buttonPositions[3][1], false);
                        setSlideState(3);
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        phase = 5;
                        HudOverlay.setHandTarget(this.buttonPositions[5][0], this.buttonPositions[5][1], false);
                        setSlideState(3);
                        break;
                    case -7:
                        closeMenu();
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                    case -6:
                        // The soft keys, the fire key and the 5 key all confirm. This grouping is
                        // repeated in every state.
                        this.subState = 1;
                        setSlideState(3);
                        // Tab positions 18-20 belong to categories 0-2. The same mapping is
                        // repeated wherever the hand returns to the tabs.
                        switch (this.category) {
                            case 0:
                                HudOverlay.setHandTarget(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case -7:
                        this.subState = 0;
                        setSlideState(3);
                        // Going back to the top menu shows the first entry of the current category
                        // and puts the hand on button 4.
                        showOwnedInfo(this.category, 0);
                        HudOverlay.setHandTarget(this.buttonPositions[4][0], this.buttonPositions[4][1], false);
                        break;
                    case -6:
                        switch (this.category) {
                            case 3:
                                break;
                            default:
                                // Category 3 is ignored when entering the list. Left and right
                                // only ever produce 0-2.
                                this.subState = 2;
                                showOwnedInfo(this.category, this.pageOffset + this.listRow);
                                setSlideState(3);
                                HudOverlay.setHandTarget(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                        switch (this.category) {
                            case 3:
                                break;
                            default:
                                this.subState = 2;
                                showOwnedInfo(this.category, this.pageOffset + this.listRow);
                                setSlideState(3);
                                HudOverlay.setHandTarget(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        this.category++;
                        // The category cycles through 0-2 in both directions: right from 2 gives
                        // 0, and left from 0 gives 2. The cursor and page are reset so the new
                        // category's list starts at its top.
                        if (this.category > 2) {
                            this.category = 0;
                        }
                        this.listRow = 0;
                        this.pageOffset = 0;
                        showOwnedInfo(this.category, this.pageOffset + this.listRow);
                        switch (this.category) {
                            case 0:
                                HudOverlay.setHandTarget(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        this.category--;
                        if (this.category < 0) {
                            this.category = 2;
                        }
                        this.listRow = 0;
                        this.pageOffset = 0;
                        showOwnedInfo(this.category, this.pageOffset + this.listRow);
                        switch (this.category) {
                            case 0:
                                HudOverlay.setHandTarget(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (key) {
                    case -6:
                    case Canvas.KEY_NUM5:
                    case -5:
                        switch (this.category) {
                            case 0:
                                // Confirming on the list only acts for category 0, and only when
                                // it holds at least one item. Confirming on an empty list, or in
                                // the other two categories, does nothing.
                                switch (Inventory2.getInstance().getItemCount()) {
                                    case 0:
                                        break;
                                    default:
                                        this.subState = 3;
                                        setSlideState(3);
                                        HudOverlay.setHandVisible(false);
                                        // targetsWholeParty is true for items whose data[1] is not 1, that
                                        // is, the kind that acts on the whole party rather than
                                        // the single selected member.
                                        this.targetsWholeParty = ItemDatabase.getItemData(Inventory2.getInstance().getItem(this.pageOffset + this.listRow)[0])[1] != 1;
                                        break;
                                }
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Move the cursor down, scrolling once it reaches the last visible row
                        switch (this.category) {
                            case 0:
                                // The list shows five rows (listRow 0-4) and pageOffset is the
                                // index of the top row. The selected entry is pageOffset +
                                // listRow. With 8 entries the cursor stops at row 4 and
                                // pageOffset then climbs to 3, giving a last index of 7. With 3
                                // entries the cursor stops at row 2. With none it stays at 0.
                                if (this.listRow < 4) {
                                    if (this.listRow < Inventory2.getInstance().getItemCount() - 1) {
                                        this.listRow++;
                                    }
                                } else if (this.pageOffset + this.listRow < Inventory2.getInstance().getItemCount() - 1) {
                                    this.pageOffset++;
                                }
                                break;
                            case 1:
                                if (this.listRow < 4) {
                                    if (this.listRow < Inventory2.getInstance().getWeaponCount() - 1) {
                                        this.listRow++;
                                    }
                                } else if (this.pageOffset + this.listRow < Inventory2.getInstance().getWeaponCount() - 1) {
                                    this.pageOffset++;
                                }
                                break;
                            case 2:
                                if (this.listRow < 4) {
                                    if (this.listRow < Inventory2.getInstance().getAccessoryCount() - 1) {
                                        this.listRow++;
                                    }
                                } else if (this.pageOffset + this.listRow < Inventory2.getInstance().getAccessoryCount() - 1) {
                                    this.pageOffset++;
                                }
                                break;
                        }
                        showOwnedInfo(this.category, this.pageOffset + this.listRow);
                        // Hand positions 22-26 belong to visible rows 0-4. The hand follows the
                        // row, not the absolute index, so scrolling leaves it in place.
                        switch (this.listRow) {
                            case 0:
                                HudOverlay.setHandTarget(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(this.buttonPositions[23][0], this.buttonPositions[23][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(this.buttonPositions[24][0], this.buttonPositions[24][1], false);
                                break;
                            case 3:
                                HudOverlay.setHandTarget(this.buttonPositions[25][0], this.buttonPositions[25][1], false);
                                break;
                            case 4:
                                HudOverlay.setHandTarget(this.buttonPositions[26][0], this.buttonPositions[26][1], false);
                                break;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Moving up leaves the row first and only scrolls once the cursor is on
                        // the top row. Neither value goes below 0.
                        if (this.listRow > 0) {
                            this.listRow--;
                        } else if (this.pageOffset > 0) {
                            this.pageOffset--;
                        }
                        showOwnedInfo(this.category, this.pageOffset + this.listRow);
                        switch (this.listRow) {
                            case 0:
                                HudOverlay.setHandTarget(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(this.buttonPositions[23][0], this.buttonPositions[23][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(this.buttonPositions[24][0], this.buttonPositions[24][1], false);
                                break;
                            case 3:
                                HudOverlay.setHandTarget(this.buttonPositions[25][0], this.buttonPositions[25][1], false);
                                break;
                            case 4:
                                HudOverlay.setHandTarget(this.buttonPositions[26][0], this.buttonPositions[26][1], false);
                                break;
                        }
                        break;
                    case -7:
                        // Leaving the list goes back to the tabs and discards the scroll position,
                        // so reopening a category starts at its top.
                        this.subState = 1;
                        this.listRow = 0;
                        this.pageOffset = 0;
                        setSlideState(3);
                        switch (this.category) {
                            case 0:
                                HudOverlay.setHandTarget(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(this.buttonPositions[19][0], this.buttonPositions[19][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(this.buttonPositions[20][0], this.buttonPositions[20][1], false);
                                break;
                        }
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case -2:
                    case Canvas.KEY_NUM8:
                        // confirmChoice only takes the values 0 and 1, and up and down wrap
                        // between them.
                        this.confirmChoice++;
                        if (this.confirmChoice > 1) {
                            this.confirmChoice = 0;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.confirmChoice--;
                        if (this.confirmChoice < 0) {
                            this.confirmChoice = 1;
                        }
                        break;
                    case -6:
                    case Canvas.KEY_NUM5:
                    case -5:
                        // Choice 0 opens the party target panel (subState 4). Any other choice
                        // returns to the list and clears the choice, so the prompt reopens on 0.
                        switch (this.confirmChoice) {
                            case 0:
                                this.subState = 4;
                                setSlideState(3);
                                // The hand is already hidden in this state. The panel shown here
                                // and its mode 3 are undone by setPanelMode(0) whenever the target
                                // panel is left.
                                HudOverlay.showPanel(120, 160, 140, 120);
                                HudOverlay.setPanelMode(3);
                                break;
                            default:
                                this.subState = 2;
                                this.confirmChoice = 0;
                                setSlideState(3);
                                HudOverlay.setHandVisible(true);
                                break;
                        }
                        break;
                    case -7:
                        this.subState = 2;
                        this.confirmChoice = 0;
                        setSlideState(3);
                        HudOverlay.setHandVisible(true);
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case -7:
                        this.subState = 2;
                        // Cancelling the target panel clears both the prompt choice and the
                        // selected member, so the next use starts at slot 0 with choice 0.
                        this.confirmChoice = 0;
                        this.activeSlot = 0;
                        setSlideState(3);
                        HudOverlay.setPanelMode(0);
                        HudOverlay.setHandVisible(true);
                        break;
                    case Canvas.KEY_NUM5:
                    case -5:
                    case -6:
                        System.out.println("选择背包中第:" + (this.pageOffset + this.listRow) + "号");
                        int itemId = Inventory2.getInstance().getItem(this.pageOffset + this.listRow)[0];
                        Unit checkedUnit = null;
                        switch (this.activeSlot) {
                            case 0:
                                checkedUnit = Flags.firstUnit;
                                break;
                            case 1:
                                checkedUnit = Flags.secondUnit;
                                break;
                            case 2:
                                checkedUnit = Flags.thirdUnit;
                                break;
                        }
                        // Refuse items that would have no effect
                        switch (itemId) {
                            case 0:
                            case 1:
                                // checkedUnit comes from activeSlot, which the up/down handling
                                // keeps in 0-2. A value outside that range would leave it null
                                // here.
                                if (checkedUnit.hp == checkedUnit.maxHp()) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    // Every refusal shows its message for 30 ticks and returns
                                    // before anything is applied or removed. The item, the
                                    // selected slot and subState 4 stay as they were.
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 2:
                            case 3:
                                if (checkedUnit.mp == checkedUnit.maxMp()) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 4:
                            case 18:
                                // Items 4 and 18 are only accepted when the selected member is
                                // dead.
                                if (!checkedUnit.dead) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 5:
                            case 6:
                                boolean needsHeal = false;
                                // The loop index 3-5 stands for firstUnit-thirdUnit. It stops at the
                                // first active member with HP below its maximum. It reuses
                                // checkedUnit, so after the loop that variable no longer refers to
                                // the selected slot.
                                for (int i = 3; i < 6; i++) {
                                    switch (i) {
                                        case 3:
                                            checkedUnit = Flags.firstUnit;
                                            break;
                                        case 4:
                                            checkedUnit = Flags.secondUnit;
                                            break;
                                        case 5:
                                            checkedUnit = Flags.thirdUnit;
                                            break;
                                    }
                                    if (checkedUnit.active && checkedUnit.hp != checkedUnit.maxHp()) {
                                        needsHeal = true;
                                        break;
                                    }
                                }
                                if (!needsHeal) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 7:
                            case 8:
                                boolean needsMp = false;
                                for (int i = 3; i < 6; i++) {
                                    switch (i) {
                                        case 3:
                                            checkedUnit = Flags.firstUnit;
                                            break;
                                        case 4:
                                            checkedUnit = Flags.secondUnit;
                                            break;
                                        case 5:
                                            checkedUnit = Flags.thirdUnit;
                                            break;
                                    }
                                    if (checkedUnit.active && checkedUnit.mp != checkedUnit.maxMp()) {
                                        needsMp = true;
                                        break;
                                    }
                                }
                                if (!needsMp) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 9:
                                // Item 9 is refused only when both HP and MP are already full. One
                                // stat below its maximum is enough to allow it.
                                if (checkedUnit.mp == checkedUnit.maxMp() && checkedUnit.hp == checkedUnit.maxHp()) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 10:
                            case 12:
                                boolean allFull = true;
                                for (int i = 3; i < 6; i++) {
                                    switch (i) {
                                        case 3:
                                            checkedUnit = Flags.firstUnit;
                                            break;
                                        case 4:
                                            checkedUnit = Flags.secondUnit;
                                            break;
                                        case 5:
                                            checkedUnit = Flags.thirdUnit;
                                            break;
                                    }
                                    if (checkedUnit.active && (checkedUnit.mp != checkedUnit.maxMp() || checkedUnit.hp != checkedUnit.maxHp())) {
                                        allFull = false;
                                        break;
                                    }
                                }
                                if (allFull) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 11:
                                if (checkedUnit.mp == checkedUnit.maxMp() && checkedUnit.hp == checkedUnit.maxHp()) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 13:
                                // Status items are refused when the matching counter is 0 or
                                // below.
                                if (checkedUnit.poisonTurns <= 0) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 14:
                                if (checkedUnit.stunTurns <= 0) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 15:
                                if (checkedUnit.sealTurns <= 0) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 16:
                                if (checkedUnit.confusionTurns <= 0) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                            case 17:
                                // Item 17 is only refused when none of the four status counters is
                                // above 0.
                                if (checkedUnit.confusionTurns <= 0 && checkedUnit.sealTurns <= 0 && checkedUnit.poisonTurns <= 0 && checkedUnit.stunTurns <= 0) {
                                    HudOverlay.showTextPopup("无需使用该物品");
                                    this.messageTimer = 30;
                                    return;
                                }
                                break;
                        }
                        // The refusal checks above always run before this. An item whose effect
                        // code (data[4]) is 22 only shows the "cannot use" message here: no effect
                        // is applied and nothing is removed.
                        switch (ItemDatabase.getItemData(itemId)[4]) {
                            case 22:
                                HudOverlay.showTextPopup("无法使用");
                                this.messageTimer = 30;
                                break;
                            default:
                                HudOverlay.showTextPopup("使用成功");
                                this.messageTimer = 30;
                                int[] itemInfo = ItemDatabase.getItemData(itemId);
                                Unit targetUnit = null;
                                switch (this.activeSlot) {
                                    case 0:
                                        targetUnit = Flags.firstUnit;
                                        break;
                                    case 1:
                                        targetUnit = Flags.secondUnit;
                                        break;
                                    case 2:
                                        targetUnit = Flags.thirdUnit;
                                        break;
                                }
                                // data[4] selects a special effect. Codes 9-12 each clear one
                                // status counter, 46 clears all four, and 20 refills HP and MP for
                                // every member that is present and not dead.
                                switch (itemInfo[4]) {
                                    case 9:
                                        targetUnit.poisonTurns = 0;
                                        break;
                                    case 10:
                                        targetUnit.stunTurns = 0;
                                        break;
                                    case 11:
                                        targetUnit.sealTurns = 0;
                                        break;
                                    case 12:
                                        targetUnit.confusionTurns = 0;
                                        break;
                                    case 16:
                                        targetUnit.addHp(targetUnit.maxHp());
                                        targetUnit.addMp(targetUnit.maxMp());
                                        break;
                                    case 20:
                                        int memberMaxHp;
                                        int memberMaxMp;
                                        // Each member is checked for null and dead separately, so
                                        // a missing or fallen member does not stop the others from
                                        // being refilled.
                                        if (Flags.firstUnit != null && !Flags.firstUnit.dead) {
                                            memberMaxHp = Flags.firstUnit.maxHp();
                                            memberMaxMp = Flags.firstUnit.maxMp();
                                            Flags.firstUnit.addHp(memberMaxHp);
                                            Flags.firstUnit.addMp(memberMaxMp);
                                        }
                                        if (Flags.secondUnit != null && !Flags.secondUnit.dead) {
                                            memberMaxHp = Flags.secondUnit.maxHp();
                                            memberMaxMp = Flags.secondUnit.maxMp();
                                            Flags.secondUnit.addHp(memberMaxHp);
                                            Flags.secondUnit.addMp(memberMaxMp);
                                        }
                                        if (Flags.thirdUnit != null && !Flags.thirdUnit.dead) {
                                            memberMaxHp = Flags.thirdUnit.maxHp();
                                            memberMaxMp = Flags.thirdUnit.maxMp();
                                            Flags.thirdUnit.addHp(memberMaxHp);
                                            Flags.thirdUnit.addMp(memberMaxMp);
                                            break;
                                        }
                                        break;
                                    case 22:
                                        int maxHp = targetUnit.maxHp();
                                        int maxMp = targetUnit.maxMp();
                                        int reviveHp = (maxHp * itemInfo[5]) / 100;
                                        int reviveMp = (maxMp * itemInfo[5]) / 100;
                                        targetUnit.dead = false;
                                        targetUnit.addHp(reviveHp);
                                        targetUnit.addMp(reviveMp);
                                        break;
                                    case 46:
                                        targetUnit.poisonTurns = 0;
                                        targetUnit.stunTurns = 0;
                                        targetUnit.sealTurns = 0;
                                        targetUnit.confusionTurns = 0;
                                        break;
                                }
                                // Single-target items affect the selected member, the rest the whole party
                                if (itemInfo[1] == 1) {
                                    // A stat value of 0 or less in the item data leaves that stat
                                    // untouched. Positive values are passed to addHp and addMp.
                                    if (itemInfo[2] > 0) {
                                        targetUnit.addHp(itemInfo[2]);
                                    }
                                    if (itemInfo[3] > 0) {
                                        targetUnit.addMp(itemInfo[3]);
                                    }
                                } else {
                                    // Party-wide amounts reach the members who are present and
                                    // not dead, as the refusal checks count them.
                                    Unit member = null;
                                    if (itemInfo[2] > 0) {
                                        int hpValue = itemInfo[2];
                                        member = Flags.firstUnit;
                                        if (member.active && !member.dead) member.addHp(hpValue);
                                        member = Flags.secondUnit;
                                        if (member.active && !member.dead) member.addHp(hpValue);
                                        member = Flags.thirdUnit;
                                        if (member.active && !member.dead) member.addHp(hpValue);
                                    }
                                    if (itemInfo[3] > 0) {
                                        int mpValue = itemInfo[3];
                                        member = Flags.firstUnit;
                                        if (member.active && !member.dead) member.addMp(mpValue);
                                        member = Flags.secondUnit;
                                        if (member.active && !member.dead) member.addMp(mpValue);
                                        member = Flags.thirdUnit;
                                        if (member.active && !member.dead) member.addMp(mpValue);
                                    }
                                }
                                // The count is read before removing one unit because the only sign
                                // that the last unit of a stack was used is that the number of
                                // list entries drops. For example, using one of three potions
                                // leaves the count unchanged, but using the last one takes it from
                                // 5 to 4.
                                int oldItemCount = Inventory2.getInstance().getItemCount();
                                Inventory2.getInstance().removeItem(this.pageOffset + this.listRow, 1);
                                // When the entry vanished, the old absolute index may now point at
                                // a different item or past the end. So the list goes back to its
                                // top and the state returns to the item list (subState 2) with the
                                // target panel closed.
                                if (oldItemCount != Inventory2.getInstance().getItemCount()) {
                                    this.pageOffset = 0;
                                    this.listRow = 0;
                                    showOwnedInfo(this.category, this.pageOffset + this.listRow);
                                    this.subState = 2;
                                    this.confirmChoice = 0;
                                    this.activeSlot = 0;
                                    setSlideState(3);
                                    HudOverlay.setPanelMode(0);
                                    HudOverlay.setHandTarget(this.buttonPositions[22][0], this.buttonPositions[22][1], false);
                                    HudOverlay.setHandVisible(true);
                                }
                                // When no items remain, the item list would be empty. The menu
                                // falls back to the category tabs (subState 1) with the hand on
                                // the first tab instead.
                                if (Inventory2.getInstance().getItemCount() <= 0) {
                                    this.subState = 1;
                                    this.confirmChoice = 0;
                                    this.activeSlot = 0;
                                    setSlideState(3);
                                    HudOverlay.setPanelMode(0);
                                    HudOverlay.setHandTarget(this.buttonPositions[18][0], this.buttonPositions[18][1], false);
                                    HudOverlay.setHandVisible(true);
                                } else {
                                    this.confirmChoice = 0;
                                    setSlideState(3);
                                }
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        this.activeSlot++;
                        if (this.activeSlot > 2) {
                            this.activeSlot = 0;
                        }
                        // Skip party members that are not active
                        switch (this.activeSlot) {
                            case 1:
                                if (!Flags.secondUnit.active) {
                                    keyPressed(-2);
                                    break;
                                }
                                break;
                            case 2:
                                if (!Flags.thirdUnit.active) {
                                    keyPressed(-2);
                                    break;
                                }
                                break;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.activeSlot--;
                        if (this.activeSlot < 0) {
                            this.activeSlot = 2;
                        }
                        // Same skipping as the down key, in the other direction: from slot 0, an
                        // inactive thirdUnit sends the hand on to slot 1 or back to 0.
                        switch (this.activeSlot) {
                            case 1:
                                if (!Flags.secondUnit.active) {
                                    keyPressed(-1);
                                    break;
                                }
                                break;
                            case 2:
                                if (!Flags.thirdUnit.active) {
                                    keyPressed(-1);
                                    break;
                                }
                                break;
                        }
                        break;
                }
        }
    }

    /**
     * subState 0 moves to a neighbouring phase or opens the list. subState 1 scrolls the list and
     * shows the entry under the cursor.
     */
    private void handleMissionKey(int key) {
        switch (subState) {
            case 0:
                switch (key) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        subState = 1;
                        setSlideState(3);  
                        showStoryText(scrollOffset + listRow); //显示详细信息
                        HudOverlay.setHandTarget(buttonPositions[27][0], buttonPositions[27][1], false);
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // The hand slot index matches the new phase: slots 4, 5 and 6 go with
                        // phases 4, 5 and 6, as in handleSettingsKey. Keep them paired when adding
                        // phases.
                        phase = 6;
                        HudOverlay.setHandTarget(buttonPositions[6][0], buttonPositions[6][1], false);
                        setSlideState(3); 
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        phase = 4;
                        HudOverlay.setHandTarget(buttonPositions[4][0], buttonPositions[4][1], false);
                        showOwnedInfo(category, pageOffset + listRow);
                        setSlideState(3); 
                        break;
                    case -7:                    	
                    	closeMenu();
                    	break;
                }
                break;
            case 1: 
                switch (key) {
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (listRow > 0) {
                            listRow = listRow - 1;
                        } else if (scrollOffset > 0) {
                            scrollOffset = scrollOffset - 1;
                        }

                        // Rows 0 to 3 map to hand slots 27 to 30. The hand follows the visible
                        // row, not the scrolled index.
                        switch (listRow) {
                            case 0:
                                HudOverlay.setHandTarget(buttonPositions[27][0], buttonPositions[27][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(buttonPositions[28][0], buttonPositions[28][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(buttonPositions[29][0], buttonPositions[29][1], false);
                                break;
                            case 3:
                                HudOverlay.setHandTarget(buttonPositions[30][0], buttonPositions[30][1], false);
                                break;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Four rows are visible here, 0 to 3. After that, scrollOffset grows until
                        // scrollOffset + listRow reaches Settings.mission. With mission 6 the
                        // cursor stops at 3 and scrollOffset at 3, so the last index reached is 6.
                        // If mission is below 3, the cursor stops at mission.
                        if (listRow < 3) {
                            if (listRow < Settings.mission) {
                                listRow = listRow + 1;
                            }
                        } else if (scrollOffset + listRow < Settings.mission) {
                            scrollOffset = scrollOffset + 1;
                        }

                        switch (listRow) {
                            case 0:
                                HudOverlay.setHandTarget(buttonPositions[27][0], buttonPositions[27][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(buttonPositions[28][0], buttonPositions[28][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(buttonPositions[29][0], buttonPositions[29][1], false);
                                break;
                            case 3:
                                HudOverlay.setHandTarget(buttonPositions[30][0], buttonPositions[30][1], false);
                                break;
                        }
                        break;
                    case -7:
                        subState = 0;
                        scrollOffset = 0;
                        listRow = 0;
                        setSlideState(3);
                        // Back returns the hand to slot 5, the same slot handleSettingsKey uses when
                        // it switches to phase 5.
                        HudOverlay.setHandTarget(buttonPositions[5][0], buttonPositions[5][1], false);
                        break;
                }
                // Runs after every key in subState 1. That includes keys not handled above, and
                // the back key that has just reset the list to index 0.
                showStoryText(scrollOffset + listRow);
                break;
        }
    }

    /**
     * subState 0 moves between phases. Level 1 picks one of three entries, level 2 acts on the
     * picked entry, and level 3 shows a help text.
     */
    private void handleSettingsKey(int key) {
        switch (subState) {
            case 0: 
                switch (key) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        subState = 1;
                        setSlideState(3);
                        HudOverlay.setHandTarget(buttonPositions[31][0], buttonPositions[31][1], false);
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        phase = 0;
                        HudOverlay.setHandTarget(buttonPositions[0][0], buttonPositions[0][1], false);
                        setSlideState(3);
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        phase = 5;
                        HudOverlay.setHandTarget(buttonPositions[5][0], buttonPositions[5][1], false);
                        setSlideState(3);
                        return;
                    case -7:                    	
                    	closeMenu();
                    	return;
                }
                return;
            case 1: 
                switch (key) {
                    case -1:
                    case Canvas.KEY_NUM2:
                        // settingsRow selects one of three entries and wraps in both directions.
                        // Entries 0, 1 and 2 use hand slots 31, 32 and 33.
                        settingsRow--;
                        if (settingsRow < 0) {
                            settingsRow = 2;
                        }
                        switch (settingsRow) {
                            case 0:
                                HudOverlay.setHandTarget(buttonPositions[31][0], buttonPositions[31][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(buttonPositions[32][0], buttonPositions[32][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(buttonPositions[33][0], buttonPositions[33][1], false);
                                break;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        settingsRow++;
                        if (settingsRow > 2) {
                            settingsRow = 0;
                        }
                        switch (settingsRow) {
                            case 0:
                                HudOverlay.setHandTarget(buttonPositions[31][0], buttonPositions[31][1], false);
                                break;
                            case 1:
                                HudOverlay.setHandTarget(buttonPositions[32][0], buttonPositions[32][1], false);
                                break;
                            case 2:
                                HudOverlay.setHandTarget(buttonPositions[33][0], buttonPositions[33][1], false);
                                break;
                        }
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        subState = 2;
                        setSlideState(3);
                        // Only the third entry, settingsRow 2, opens a choice that uses the hand,
                        // starting at slot 34. The other two hide the hand, and their back keys
                        // show it again.
                        if (settingsRow == 2) {
                            HudOverlay.setHandTarget(buttonPositions[34][0], buttonPositions[34][1], false);
                        } else {
                            HudOverlay.setHandVisible(false);
                        }
                        break;
                    case -7:
                        subState = 0;
                        setSlideState(3);
                        settingsRow = 0;
                        HudOverlay.setHandTarget(buttonPositions[6][0], buttonPositions[6][1], false);
                        break;
                }
                return;
            case 2: 
                // In subState 2, keys are routed by the entry chosen in subState 1, not by
                // subState alone.
                switch (settingsRow) {
                    case 0:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                System.out.println("声音变大");
                                // volumeDown and volumeUp are always set to opposite values
                                // here. Right sets volumeUp and left sets volumeDown.
                                volumeDown = false;
                                volumeUp = true;
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                System.out.println("声音变小");
                                volumeDown = true;
                                volumeUp = false;
                                break;
                            case -7:
                                subState = 1;
                                setSlideState(3);
                                HudOverlay.setHandVisible(true);
                                break;
                        }
                        break;
                    case 1:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 3;
                                setSlideState(3);
                                helpOpen = true;
                                // Wraps the selected help text at '&' to a width of 198.
                                // textHeight is lines × (fontHeight + 2), so 6 lines with
                                // fontHeight 14 give 96. helpScrollY starts at scrollHeight.
                                helpLines = GameUtil.wrapText(GameConfig.font, GameConfig.helpTexts[helpTopic], '&', 198);
                                listSlideY = 0;
                                textHeight = helpLines.length * (GameConfig.fontHeight + 2);
                                helpScrollY = scrollHeight;
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                // helpTopic picks one of nine help texts, 0 to 8, and wraps in
                                // both directions. The hand stays hidden while choosing.
                                helpTopic--;
                                if (helpTopic < 0) {
                                    helpTopic = 8;
                                }
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                helpTopic++;
                                if (helpTopic > 8) {
                                    helpTopic = 0;
                                }
                                break;
                            case -7:
                                subState = 1;
                                setSlideState(3);
                                HudOverlay.setHandVisible(true);
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // confirmIndex 0 switches to scene 1, clears subState and
                                // GameController.state, and resets Inventory2. Choice 1 goes back
                                // to the entry list.
                                if (confirmIndex == 0) {
                                    GameScene2.setScene(1, -1);
                                    subState = 0;
                                    GameController.state = 0;
                                    Inventory2.getInstance().reset();
                                } else {
                                    subState = 1;
                                    setSlideState(3);
                                }
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                // Two choices that wrap. Choice 0 uses hand slot 34 and choice 1
                                // uses slot 35.
                                confirmIndex--;
                                if (confirmIndex < 0) {
                                    confirmIndex = 1;
                                }
                                switch (confirmIndex) {
                                    case 0:
                                        HudOverlay.setHandTarget(buttonPositions[34][0], buttonPositions[34][1], false);
                                        break;
                                    case 1:
                                        HudOverlay.setHandTarget(buttonPositions[35][0], buttonPositions[35][1], false);
                                        break;
                                }
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                confirmIndex++;
                                if (confirmIndex > 1) {
                                    confirmIndex = 0;
                                }
                                switch (confirmIndex) {
                                    case 0:
                                        HudOverlay.setHandTarget(buttonPositions[34][0], buttonPositions[34][1], false);
                                        break;
                                    case 1:
                                        HudOverlay.setHandTarget(buttonPositions[35][0], buttonPositions[35][1], false);
                                        break;
                                }
                                break;
                            case -7:
                                subState = 1;
                                setSlideState(3);
                                // Back resets the choice to 0, so the next entry starts on slot
                                // 34, where the hand is placed on entry.
                                confirmIndex = 0;
                                HudOverlay.setHandTarget(buttonPositions[33][0], buttonPositions[33][1], false);
                                break;
                        }
                        return;
                }
                return;
            case 3:
                // While help text is shown only back is handled. It clears helpOpen, which was
                // set when the text was opened.
                switch (key) {
                    case -1:
                    case Canvas.KEY_NUM2:
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        return;
                    case -7:
                        subState = 2;
                        helpOpen = false;
                        setSlideState(3);
                        return;
                }
                return;
        }
    }

    /**
     * Phase 0 buys from the tactic, skill and move lists, and phase 1 sells items, weapons and
     * accessories. subState 0 is the top level, 1 the category choice (selling only), 2 the list
     * and 3 the quantity panel.
     */
    private void handleTradeKey(int key) {
        // Every key is dropped while the overlay reports a non-zero text state, so list and panel
        // state cannot change while a message is shown.
        if (HudOverlay.getTextState() != 0) {
            return;
        }
        switch (phase) {
            case 0: 
                switch (subState) {
                    case 0:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 2;
                                setSlideState(3);
                                showAvailableInfo(category, 0);
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                // Left and right both switch from buying to selling, with the list
                                // reset to category 0.
                                phase = 1;
                                listRow = 0;
                                pageOffset = 0;
                                subState = 0;
                                category = 0;
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                phase = 1;
                                listRow = 0;
                                pageOffset = 0;
                                subState = 0;
                                category = 0;
                                break;
                            case -7:
                                // Leaving the shop from phase 0 also clears the panel mode.
                                closeMenu();
                                HudOverlay.setPanelMode(0);
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -1:
                            case Canvas.KEY_NUM2:
                                // Up checks no count. It stops at the first entry once both the
                                // cursor and the page offset are 0.
                                if (listRow > 0) {
                                    listRow--;
                                } else if (pageOffset > 0) {
                                    pageOffset--;
                                }
                                showAvailableInfo(category, pageOffset + listRow);
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                switch (category) {
                                    case 0:
                                        // Five rows are visible, so listRow runs from 0 to 4.
                                        // Past the last visible row the page scrolls instead. With
                                        // 8 shop items the cursor stops at 4 and pageOffset at 3, so
                                        // the last index reached is 7. With an empty list neither
                                        // branch moves, since count - 1 is -1.
                                        if (listRow < 4) {
                                            if (listRow < Inventory2.getInstance().getShopItemCount() - 1) {
                                                listRow++;
                                            }
                                        } else if (pageOffset + listRow < Inventory2.getInstance().getShopItemCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 1:
                                        if (listRow < 4) {
                                            if (listRow < Inventory2.getInstance().getShopWeaponCount() - 1) {
                                                listRow++;
                                            }
                                        } else if (pageOffset + listRow < Inventory2.getInstance().getShopWeaponCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 2:
                                        if (listRow < 4) {
                                            if (listRow < Inventory2.getInstance().getShopAccessoryCount() - 1) {
                                                listRow++;
                                            }
                                        } else if (pageOffset + listRow < Inventory2.getInstance().getShopAccessoryCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                }
                                showAvailableInfo(category, pageOffset + listRow);
                                break;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 3;
                                HudOverlay.showPanel(120, 160, 132, 78);
                                HudOverlay.setPanelMode(3);
                                setSlideState(3);
                                break;
                            case -7:
                                subState = 0;
                                setSlideState(3);
                                HudOverlay.setPanelMode(0);
                                break;
                        }
                        break;
                    case 3:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                if (quantity != 0) {
                                    setSlideState(3);
                                    int totalCost = 0;
                                    switch (category) {
                                        case 0:
                                            totalCost = ItemDatabase.getItemData(Inventory2.getInstance().getShopItem(pageOffset + listRow)[0])[7] * quantity;
                                            // A purchase goes through only when gold is strictly
                                            // greater than the total. With 100 gold, a total of
                                            // 100 is refused. The total is column 7 of the item
                                            // data times quantity, so a price of 25 with quantity
                                            // 4 gives 100.
                                            if (totalCost >= Inventory2.gold) {
                                                subState = 2;
                                                HudOverlay.showTextPopup("  金钱不足  ");
                                                messageTimer = 30;
                                                // This break leaves the category switch, not the key
                                                // switch. quantity is therefore still set back to 1
                                                // below, even when the purchase is refused.
                                                break;
                                            }
                                            Inventory2.getInstance();                                            
                                            // Gold is taken before the goods are added, and both
                                            // happen only after the check above has passed.
                                            Inventory2.addGold(-totalCost);
                                            Inventory2.getInstance().addItem(Inventory2.getInstance().getShopItem(pageOffset + listRow)[0], quantity);
                                            subState = 2;
                                            HudOverlay.showTextPopup("  购买成功  ");
                                            messageTimer = 30;
                                            break;
                                        case 1:
                                            // Weapons are priced from column 24 of their data,
                                            // accessories from column 17 and items from column 7.
                                            // Selling reads the next column in each table: 25, 18
                                            // and 8.
                                            totalCost = ItemDatabase.getWeaponData(Inventory2.getInstance().getShopWeapon(pageOffset + listRow)[0])[24] * quantity;
                                            if (totalCost >= Inventory2.gold) {
                                                subState = 2;
                                                HudOverlay.showTextPopup("  金钱不足  ");
                                                messageTimer = 30;
                                                break;
                                            }
                                            Inventory2.getInstance();
                                            Inventory2.addGold(-totalCost);
                                            // Weapons are added with one call per unit, each with
                                            // count 1. Items above are added in a single call that
                                            // carries the whole quantity.
                                            for (int i = 0; i < quantity; i++) {
                                                Inventory2.getInstance().addWeapon(Inventory2.getInstance().getShopWeapon(pageOffset + listRow)[0], 1, 0);
                                            }
                                            subState = 2;
                                            HudOverlay.showTextPopup("  购买成功  ");
                                            messageTimer = 30;
                                            break;
                                        case 2:
                                            totalCost = ItemDatabase.getAccessoryData(Inventory2.getInstance().getShopAccessory(pageOffset + listRow)[0])[17] * quantity;
                                            if (totalCost >= Inventory2.gold) {
                                                subState = 2;
                                                HudOverlay.showTextPopup("  金钱不足  ");
                                                messageTimer = 30;
                                                break;
                                            }
                                            Inventory2.getInstance();
                                            Inventory2.addGold(-totalCost);
                                            for (int i = 0; i < quantity; i++) {
                                                Inventory2.getInstance().addAccessory(Inventory2.getInstance().getShopAccessory(pageOffset + listRow)[0], 1, 0);
                                            }
                                            subState = 2;
                                            HudOverlay.showTextPopup("  购买成功  ");
                                            messageTimer = 30;
                                            break;
                                    }
                                    quantity = 1;
                                }
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                return;
                            case -3:
                            case Canvas.KEY_NUM4:
                                return;
                            case -7:
                                quantity = 1;
                                subState = 2;
                                setSlideState(3);
                                return;
                        }
                        return;
                }
                return;
            case 1: 
                switch (subState) {
                    case 0:
                        switch (key) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                subState = 1; 
                                setSlideState(3);
                                return;
                            case -4:
                            case Canvas.KEY_NUM6:
                                // Going back to buying takes category from shopCategory rather than 0.
                                phase = 0;
                                subState = 0;
                                category = shopCategory;
                                listRow = 0;
                                pageOffset = 0;
                                return;
                            case -3:
                            case Canvas.KEY_NUM4:
                                phase = 0;
                                subState = 0;
                                category = shopCategory;
                                listRow = 0;
                                pageOffset = 0;
                                return;
                            case -7:
                                GameController.state = 0;
                                // The only transition here that uses slide state 2; all others use
                                // 3.
                                setSlideState(2);
                                return;
                        }
                        return;                                                 
                    case 1:
                        switch (key) {
                            case -3:
                            case Canvas.KEY_NUM4:
                                // Categories 0 to 2 wrap in both directions, and changing category
                                // resets the list to the top.
                                category--;
                                if (category < 0) {
                                    category = 2;
                                }
                                listRow = 0;
                                pageOffset = 0;
                                return;
                            case -7:
                                subState = 0;
                                setSlideState(3);
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                setSlideState(3);
                                switch (category) {
                                    case 0:
                                        // An empty category stays in subState 1 and shows a
                                        // message. showOwnedInfo below runs in both cases.
                                        if (Inventory2.getInstance().getItemCount() == 0) {
                                            HudOverlay.showTextPopup("  没有物品  ");
                                            messageTimer = 30;
                                        } else {
                                            subState = 2;
                                        }                                                                          	                                        
                                        break;
                                    case 1:
                                        if (Inventory2.getInstance().getWeaponCount() == 0) {
                                            HudOverlay.showTextPopup("  没有物品  ");
                                            messageTimer = 30;
                                        } else {
                                            subState = 2;
                                        }
                                        break;
                                    case 2:
                                    	if (Inventory2.getInstance().getAccessoryCount() == 0) {
                                    		HudOverlay.showTextPopup("  没有物品  ");
                                            messageTimer = 30;
                                    	} else {
                                    		subState = 2;
                                    	}
                                        break;
                                }
                                showOwnedInfo(category, pageOffset + listRow);
                                return;
                            case -4:
                            case Canvas.KEY_NUM6:
                                category++;
                                if (category > 2) {
                                    category = 0;
                                }
                                listRow = 0;
                                pageOffset = 0;
                                return;
                        }
                        return;
                    case 2: 
                        switch (key) {
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (listRow > 0) { //光标的位置上移
                                    listRow--;
                                } else if (pageOffset > 0) { //页面的偏移量
                                    pageOffset--;
                                }                                
                                showOwnedInfo(category, pageOffset + listRow);
                                return;
                            case -2:
                            case Canvas.KEY_NUM8:
                                switch (category) {
                                    case 0:
                                        if (listRow < 4) {
                                            if (listRow < Inventory2.getInstance().getItemCount() - 1) {
                                                listRow++;
                                            }
                                        } else if (pageOffset + listRow < Inventory2.getInstance().getItemCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 1:
                                        if (listRow < 4) {
                                            if (listRow < Inventory2.getInstance().getWeaponCount() - 1) {
                                                listRow++;
                                            }
                                        } else if (pageOffset + listRow < Inventory2.getInstance().getWeaponCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                    case 2:
                                        if (listRow < 4) {
                                            if (listRow < Inventory2.getInstance().getAccessoryCount() - 1) {
                                                listRow++;
                                            }
                                        } else if (pageOffset + listRow < Inventory2.getInstance().getAccessoryCount() - 1) {
                                            pageOffset++;
                                        }
                                        break;
                                }                                
                                showOwnedInfo(category, pageOffset + listRow);
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                switch (category) {
                                    case 0:
                                        // Only a non-empty list opens the quantity panel, at (120,
                                        // 160) with size 132 × 78, in mode 3.
                                        if (Inventory2.getInstance().getItemCount() != 0) {
                                            subState = 3;
                                            HudOverlay.showPanel(120, 160, 132, 78);
                                            HudOverlay.setPanelMode(3);
                                            setSlideState(3);
                                        }
                                        break;
                                    case 1:                                    	
                                        if (Inventory2.getInstance().getWeaponCount() != 0) {
                                            subState = 3;                                         
                                            HudOverlay.showPanel(120, 160, 132, 78);
                                            HudOverlay.setPanelMode(3);
                                            setSlideState(3); 
                                            return;
                                        }
                                        break;
                                    case 2:
                                        if (Inventory2.getInstance().getAccessoryCount() != 0) {
                                            subState = 3;
                                            HudOverlay.showPanel(120, 160, 132, 78);
                                            HudOverlay.setPanelMode(3);
                                            setSlideState(3);                                            
                                            return;
                                        }
                                        break;
                                }                                
                                return;
                            case -7:
                                subState = 1;  
                                setSlideState(3);
                                return;
                        }
                        return;
                    case 3:
                        switch (key) {
                            case -4:
                            case Canvas.KEY_NUM6:
                            case -3:
                            case Canvas.KEY_NUM4:
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // subState goes back to 2 before the zero-quantity check. A zero
                                // quantity still leaves the quantity step, but it returns before
                                // the panel mode is cleared below.
                                subState = 2;
                                setSlideState(3);
                                int weaponId = 0;
                                int totalCost = 0;
                                                                
                                if (this.quantity == 0) {
                                    return;
                                }
                                                                
                                switch (category) {
                                    case 0:
                                        // The id is read while the entry is still at this index,
                                        // before removeItem runs. checkUnlock and the price lookup
                                        // both use it.
                                        int itemId =Inventory2.getInstance().getItem(pageOffset + listRow)[0];
                                        int goldValue = ItemDatabase.getItemData(Inventory2.getInstance().getItem(pageOffset + listRow)[0])[8] * quantity;
                                        
                                        checkUnlock(category, itemId);                                        
                                        Inventory2.getInstance();                                        
                                                                                
                                        Inventory2.addGold(goldValue);
                                        Inventory2.getInstance().removeItem(pageOffset + listRow, quantity);
                                        // After a sale the list returns to its top entry and
                                        // quantity to 1, because the sold entry may no longer be
                                        // there.
                                        pageOffset = 0;
                                        listRow = 0;
                                        quantity = 1;
                                        // An emptied list drops back to the category choice, so
                                        // the list step is never shown with no entries.
                                        if (Inventory2.getInstance().getItemCount() == 0) {
                                            subState = 1;
                                        }
                                        HudOverlay.showTextPopup("  贩卖成功  ");
                                        messageTimer = 30;
                                        break;
                                    case 1:
                                        weaponId = Inventory2.getInstance().getWeapon(pageOffset + listRow)[0];
                                        totalCost = ItemDatabase.getWeaponData(weaponId)[25] * quantity;
                                        checkUnlock(category, weaponId);
                                        Inventory2.getInstance();
                                        Inventory2.addGold(totalCost);//加金币
                                        Inventory2.getInstance().removeWeapon(pageOffset + listRow);//移除
                                        pageOffset = 0;
                                        listRow = 0;
                                        quantity = 1;
                                        if (Inventory2.getInstance().getWeaponCount() == 0) {
                                            subState = 1;
                                        }
                                        HudOverlay.showTextPopup("  贩卖成功  ");
                                        messageTimer = 30;

                                        break;
                                    case 2:
                                        int accessoryId = Inventory2.getInstance().getAccessory(pageOffset + listRow)[0];
                                        totalCost = ItemDatabase.getAccessoryData(Inventory2.getInstance().getAccessory(pageOffset + listRow)[0])[18] * quantity;
                                        checkUnlock(category, accessoryId);
                                        Inventory2.getInstance();
                                        Inventory2.addGold(totalCost);
                                        Inventory2.getInstance().removeAccessory(pageOffset + listRow);
                                        pageOffset = 0;
                                        listRow = 0;
                                        quantity = 1;
                                        if (Inventory2.getInstance().getAccessoryCount() == 0) {
                                            subState = 1;
                                        }
                                        HudOverlay.showTextPopup("  贩卖成功  ");
                                        messageTimer = 30;
                                        break;
                                }
                                // Clears the quantity panel that was opened on entry to subState
                                // 3.
                                HudOverlay.setPanelMode(0);
                                return;
                            case -7:
                                quantity = 1;
                                subState = 2;
                                setSlideState(3);
                                HudOverlay.setPanelMode(0);
                                return;
                        }
                }
                return;
        }
    }

    // Finds the next active unit slot (0..2) in the given direction, wrapping around.
    
    private int nextActiveMember(int direction, int slot) {
        // direction of -1 searches downward, and any other value searches upward. slot is tried
        // first, and it wraps past 0 or 2.
        if (direction == -1) {
            if (slot < 0) {
                slot = 2;
            }
            switch (slot) {
                case 0:                     
                    if (Flags.firstUnit != null && Flags.firstUnit.active) {
                        break;
                    }
                    // Recursion continues until an active slot is found. At least one of firstUnit,
                    // secondUnit and thirdUnit must be non-null and active, or the calls never end. For
                    // example, direction = 1 with slot = 3 wraps to 0, and if firstUnit is inactive it tries 1
                    // next.
                    return nextActiveMember(direction, slot - 1);
                case 1:
                    if (Flags.secondUnit != null && Flags.secondUnit.active) {
                        break;
                    }
                    return nextActiveMember(direction, slot - 1);
                case 2:
                    if (Flags.thirdUnit != null && Flags.thirdUnit.active) {
                        break;
                    }
                    return nextActiveMember(direction, slot - 1);
            }
        } else {
            if (slot > 2) {
                slot = 0;
            }
            switch (slot) {
                case 0:
                    if (Flags.firstUnit != null && Flags.firstUnit.active) {
                        break;
                    }
                    return nextActiveMember(direction, slot + 1);
                case 1:
                    if (Flags.secondUnit != null && Flags.secondUnit.active) {
                        break;
                    }
                    return nextActiveMember(direction, slot + 1);
                case 2:
                    if (Flags.thirdUnit != null && Flags.thirdUnit.active) {
                        break;
                    }
                    return nextActiveMember(direction, slot + 1);
            }
        }
        // The found slot becomes currentUnit and is also returned.
        switch (slot) {
            case 0:
                currentUnit = Flags.firstUnit;
                break;
            case 1:
                currentUnit = Flags.secondUnit;
                break;
            case 2:
                currentUnit = Flags.thirdUnit;
                break;
        }
        return slot;
    }

    /**
     * An index outside 0 to 2 leaves currentUnit unchanged.
     */
    private void selectMember(int index) {
        switch (index) {
            case 0:
                currentUnit = Flags.firstUnit;
                break;
            case 1:
                currentUnit = Flags.secondUnit;
                break;
            case 2:
                currentUnit = Flags.thirdUnit;
                break;
        }
    }

    /**
     * The window's top-left corner is (x+10, y+60). Page helpers receive the same origin, so left
     * and top match inside them.
     */
    public final void paint(Graphics graphics, int x, int y) {
        switch (screenState) {
            case 0:
                {
                    int top = y + 60;
                    int left = x + 10;
                    // window frame
                    graphics.setColor(8539920);
                    // The body is 221x231 and its outline is drawn 1 px outside it. The lighter
                    // fill starts 16 px down, leaving a strip in the frame colour for the tabs.
                    graphics.fillRect(left, top, 221, 231);
                    graphics.setColor(5910288);
                    graphics.drawRect(left - 1, top - 1, 222, 232);
                    graphics.setColor(16640189);
                    graphics.fillRect(left + 1, top + 16, 219, 213);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 3, top + 20, 214, 205);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 4, top + 21, 212, 203);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 9, top + 26, 202, 188);
                    graphics.setColor(16304228);
                    graphics.drawRect(left + 10, top + 27, 200, 186);
                    // tab row
                    int tabY = top + 4;
                    // Tabs are 30 px apart, so the seven tabs span 210 px. The selected tab is
                    // drawn 2 px higher, with background 0 and its own label set.
                    for (int tab = 0; tab < 7; tab++) {
                        if (phase == tab) {
                            graphics.drawImage(tabFrameImages[0], left + 5 + tab * 30, tabY - 2, 20);
                            // Anchor 17 is TOP|HCENTER, so +15 centres the label in its 30 px tab.
                            graphics.drawImage(activeTabLabelImages[tab], left + 5 + tab * 30 + 15, tabY, 17);
                        } else {
                            graphics.drawImage(tabFrameImages[1], left + 5 + tab * 30, tabY, 20);
                            graphics.drawImage(tabLabelImages[tab], left + 5 + tab * 30 + 15, tabY + 2, 17);
                        }
                    }
                    // The tab arrows appear only in subState 0, while focus is on the tab row.
                    if (subState == 0) {
                        // One arrow subtracts the bob offset and the other adds it, so the pair
                        // spreads apart by up to 3 px each and then closes again.
                        graphics.drawImage(arrowImages[0],
                                left + 5 + phase * 30 - 3 - bobOffsets[GameConfig.frameCounter % bobOffsets.length], tabY - 2 + 10,
                                3);
                        graphics.drawImage(arrowImages[1],
                                left + 5 + phase * 30 + 30 + 3 + bobOffsets[GameConfig.frameCounter % bobOffsets.length],
                                tabY - 2 + 10, 3);
                    }
                    // This switch is labelled so that the menuNumImages check on page 1 can leave
                    // the whole page at once. When it does, the rest of the page and both commands
                    // are skipped, but the popup and the transition after the switch are still
                    // drawn.
                    pages: switch (phase) {
                        case 0:
                            {
                                // Anchor 3 centres the portrait on both axes, at left+35, top+64.
                                graphics.drawImage(MainMenu.faceIcons[characterIndex], left + 18 + 17, top + 31 + 33, 3);
                                for (int row = 0; row < 5; row++) {
                                    graphics.setColor(16304228);
                                    // Rows are 16 px apart (row << 4) and 15 px tall, leaving a 1
                                    // px gap between them.
                                    graphics.fillRect(left + 61, top + 31 + (row << 4), 141, 15);
                                    graphics.drawImage(attributeImages[row], left + 61 + 39, top + 31 + (row << 4) + 1, 24);
                                    graphics.setColor(15046990);
                                    graphics.fillRect(left + 61 + 42, top + 31 + 1 + (row << 4), 90, 13);
                                }
                                // Anchor 36 is BOTTOM|LEFT, so the bar image ends at top+44. The
                                // fill rectangle below sits 6 px above that bottom edge, inside
                                // the image.
                                graphics.drawImage(hpBarImage, left + 61 + 42 + 2, top + 31 + 12 + 1, 36);
                                graphics.setColor(13432932);
                                // The fill is 84 px at full HP and scales down with integer
                                // truncation. For example, hp 30 of 120 gives 84*30/120 = 21 px. A
                                // max of 0 throws ArithmeticException, and hp above the max draws
                                // past the 84 px bar.
                                graphics.fillRect(left + 61 + 42 + 2 + 1, top + 31 + 12 + 1 - 6,
                                        84 * currentUnit.hp / currentUnit.maxHp(), 5);
                                GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], currentUnit.hp,
                                        currentUnit.maxHp(), left + 61 + 87, top + 31);
                                graphics.drawImage(mpBarImage, left + 61 + 42 + 2, top + 31 + 12 + 1 + 16, 36);
                                graphics.setColor(14771448);
                                graphics.fillRect(left + 61 + 42 + 2 + 1, top + 31 + 12 + 1 + 16 - 6,
                                        84 * currentUnit.mp / currentUnit.maxMp(), 5);
                                GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], currentUnit.mp,
                                        currentUnit.maxMp(), left + 61 + 87, top + 31 + 16);
                                GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, currentUnit.attack(),
                                        left + 61 + 87, top + 31 + 32 + 3);
                                GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, currentUnit.getDefense(),
                                        left + 61 + 87, top + 31 + 48 + 3);
                                GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, currentUnit.getPoints(),
                                        left + 61 + 87, top + 31 + 64 + 3);
                                graphics.setColor(16304228);
                                graphics.fillRect(left + 18, top + 112, 89, 15);
                                graphics.drawImage(attributeImages[5], left + 18 + 2, top + 112 + 1, 20);
                                graphics.fillRect(left + 18 + 95, top + 112, 89, 15);
                                graphics.drawImage(attributeImages[6], left + 18 + 95 + 2, top + 112 + 1, 20);
                                graphics.setColor(15046990);
                                graphics.fillRect(left + 18 + 30, top + 112 + 1, 50, 13);
                                graphics.fillRect(left + 18 + 125, top + 112 + 1, 50, 13);
                                GameUtil.drawCorrectNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[14],
                                        currentUnit.evadeRate(), left + 18 + 58, top + 112 + 3, 0, false);
                                // At most five stars are drawn, 8 px apart (star << 3), however
                                // high the rank is.
                                for (int star = 0; star < 5; star++) {
                                    if (star < currentUnit.getRank()) {
                                        graphics.drawImage(starImage, left + 18 + 125 + 8 + (star << 3),
                                                top + 112 + 1 + 7, 3);
                                        starSprite.draw(graphics, left + 18 + 125 + 8 + (star << 3),
                                                top + 112 + 1 + 7);
                                    }
                                }
                                // The star animation advances once per paint, outside the loop, so
                                // its speed does not depend on how many stars are shown, even at
                                // rank 0.
                                starSprite.nextFrame();
                                // equipped items, at most five rows
                                for (int slot = 0; slot < currentUnit.slotCount; slot++) {
                                    if (slot <= 4) {
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 18, top + 130 + slot * 16, 118, 15);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 18 + 18, top + 130 + slot * 16, 95, 13);
                                        int itemId = currentUnit.equipment[slot][0];
                                        if (slot == 0) {
                                            if (itemId != -1) {
                                                graphics.drawImage(
                                                        armImages[ItemDatabase.getInstance().getStatByType((byte) 0, itemId)],
                                                        left + 18 + 2, top + 130 + slot * 16 + 1, 20);
                                                graphics.drawImage(weaponNameImages[itemId], left + 18 + 18,
                                                        top + 130 + slot * 16, 20);
                                            }
                                        } else if (itemId != -1) {
                                            graphics.drawImage(
                                                    armImages[ItemDatabase.getInstance().getStatByType((byte) 1, itemId)],
                                                    left + 18 + 2, top + 130 + slot * 16 + 1, 20);
                                            graphics.drawImage(accessoryNameImages[itemId], left + 18 + 18,
                                                    top + 130 + slot * 16, 20);
                                        }
                                    }
                                }
                                // skill slots
                                for (int slot = 0; slot < 5; slot++) {
                                    graphics.setColor(16304228);
                                    graphics.fillRect(left + 18 + 119, top + 130 + slot * 16, 65, 15);
                                    if (currentUnit.slotIds[slot] < 0) {
                                        graphics.drawImage(noSkillImage, left + 18 + 119 + 32,
                                                top + 130 + slot * 16 + 1, 17);
                                    } else {
                                        graphics.drawImage(skillNameImages[currentUnit.skillIds[slot]], left + 18 + 119 + 32,
                                                top + 130 + slot * 16 + 1, 17);
                                    }
                                }
                                // In subState 1 the arrows flank the portrait and only the right
                                // command is drawn.
                                switch (subState) {
                                    case 0:
                                        HudOverlay.drawLeftSoftKey(graphics, hudX);
                                        HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                        break;
                                    case 1:
                                        graphics.drawImage(arrowImages[0],
                                                left + 18 - bobOffsets[GameConfig.frameCounter % bobOffsets.length], top + 31 + 33, 3);
                                        graphics.drawImage(arrowImages[1],
                                                left + 18 + 35 + bobOffsets[GameConfig.frameCounter % bobOffsets.length],
                                                top + 31 + 33, 3);
                                        HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                        break;
                                    default:
                                        break;
                                }
                                // The gold is drawn from left+120, the middle of the window.
                                MainMenu.drawNumber(graphics, Inventory2.gold, left + 120, top + 215);
                                break;
                            }
                        case 1:
                            {
                                switch (subState) {
                                    case 0:
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 61, top + 31, 141, 75);
                                        for (int row = 0; row < 4; row++) {
                                            if (row < 3) {
                                                graphics.drawImage(treeLabelImages[row], left + 1 + 61,
                                                        top + 31 + 7 + (row << 4), 20);
                                            } else {
                                                graphics.drawImage(attributeImages[4], left + 1 + 61, top + 31 + 7 + 48, 20);
                                            }
                                            graphics.setColor(15046990);
                                            graphics.fillRect(left + 61 + 1 + 51, top + 31 + 7 + (row << 4), 88, 13);
                                        }
                                        graphics.setColor(16304228);
                                        // The two 1 px rectangles give the description box a 2 px
                                        // border. Its 184x88 interior matches the text clip used
                                        // in subState 1.
                                        graphics.drawRect(left + 18, top + 111, 184, 90);
                                        graphics.drawRect(left + 19, top + 112, 182, 88);
                                        graphics.drawImage(MainMenu.faceIcons[characterIndex], left + 18 + 17,
                                                top + 31 + 33, 3);
                                        currentStage = -1;
                                        // currentStage is recomputed from currentUnit.level on every
                                        // paint of this page, so currentUnit.level must be at least 1.
                                        // At 0 the index is -1 and the treeLevelImages and skillCellTotals
                                        // lookups below throw. SubStates 2 and 3 read currentStage
                                        // without setting it, so they depend on an earlier paint
                                        // of subState 0 or 1.
                                        currentStage = currentUnit.level - 1;
                                        // If the digit images are not loaded, the page stops here.
                                        // Every later GameUtil call indexes menuNumImages[13]
                                        // and would throw on null.
                                        if (HudOverlay.menuNumImages == null) {
                                            System.out.println("App.im_Num_0==null");
                                            break pages;
                                        }
                                        // The stage count is always shown out of 9. For example,
                                        // level 3 shows 3/9.
                                        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13],
                                                currentStage + 1, 9, left + 61 + 1 + 51 + 44, top + 31 + 8);
                                        graphics.drawImage(treeLevelImages[characterIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 7 + 16, 17);
                                        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13],
                                                GameSaveManager.learnedSkillCounts[characterIndex],
                                                GameSaveManager.skillCellTotals[characterIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 32);
                                        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, currentUnit.getPoints(),
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 48);
                                        HudOverlay.drawLeftSoftKey(graphics, hudX);
                                        HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                        break;
                                    case 1:
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 61, top + 31, 141, 75);
                                        for (int row = 0; row < 4; row++) {
                                            if (row < 3) {
                                                graphics.drawImage(treeLabelImages[row], left + 1 + 61,
                                                        top + 31 + 7 + (row << 4), 20);
                                            } else {
                                                graphics.drawImage(attributeImages[4], left + 1 + 61, top + 31 + 7 + 48, 20);
                                            }
                                            graphics.setColor(15046990);
                                            graphics.fillRect(left + 61 + 1 + 51, top + 31 + 7 + (row << 4), 88, 13);
                                        }
                                        graphics.setColor(16304228);
                                        graphics.drawRect(left + 18, top + 111, 184, 90);
                                        graphics.drawRect(left + 19, top + 112, 182, 88);
                                        graphics.drawImage(arrowImages[0],
                                                left + 18 - bobOffsets[GameConfig.frameCounter % bobOffsets.length], top + 31 + 33, 3);
                                        graphics.drawImage(arrowImages[1],
                                                left + 18 + 35 + bobOffsets[GameConfig.frameCounter % bobOffsets.length],
                                                top + 31 + 33, 3);
                                        graphics.drawImage(MainMenu.faceIcons[characterIndex], left + 18 + 17,
                                                top + 31 + 33, 3);
                                        currentStage = -1;
                                        currentStage = currentUnit.level - 1;
                                        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13],
                                                currentStage + 1, 9, left + 61 + 1 + 51 + 44, top + 31 + 8);
                                        graphics.drawImage(treeLevelImages[characterIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 7 + 16, 17);
                                        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13],
                                                GameSaveManager.learnedSkillCounts[characterIndex],
                                                GameSaveManager.skillCellTotals[characterIndex][currentStage],
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 32);
                                        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, currentUnit.getPoints(),
                                                left + 61 + 1 + 51 + 44, top + 31 + 8 + 48);
                                        // scrolling description text
                                        graphics.setColor(8539920);
                                        graphics.setFont(GameConfig.font);
                                        // Text is clipped to the box, and each line sits
                                        // fontHeight + 1 px below the one before.
                                        graphics.setClip(left + 18, top + 112, 184, 88);
                                        for (int line = 0; line < descLines.length; line++) {
                                            graphics.drawString(descLines[line], left + 18 + 4,
                                                    top + line * (GameConfig.fontHeight + 1) + 112 + descScrollY, 20);
                                        }
                                        // The clip is reset to the full 240x320 screen rather than
                                        // restored, so any clip set before paint is lost.
                                        graphics.setClip(0, 0, 240, 320);
                                        // The post-decrement compares the value before it drops by
                                        // one, so the text moves up one pixel per paint. It
                                        // restarts at 88, the clip height, once it has passed
                                        // above the box. For example, with descHeight 60 the text
                                        // is drawn at offsets 88 down to -61, which is 150 paints
                                        // per cycle.
                                        if (descScrollY-- < -descHeight) {
                                            descScrollY = 88;
                                        }
                                        HudOverlay.drawLeftSoftKey(graphics, hudX);
                                        HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                        break;
                                    case 2:
                                        // This only counts down while the prompt is in state 1.
                                        // The post-decrement lets a timer of N survive N+1 checks,
                                        // so the prompt closes on check N+2. For example,
                                        // messageTimer 3 closes it on the fifth paint.
                                        if (HudOverlay.getTextState() == 1 && messageTimer-- < 0) {
                                            HudOverlay.hideTextPopup();
                                        }
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 30, 35, 15);
                                        graphics.drawImage(characterLabelImages[characterIndex], left + 13 + 17, top + 30 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 121 - 12, top + 30, 98, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 121 + 38 - 12, top + 30 + 1, 58, 13);
                                        graphics.drawImage(treeLabelImages[2], left + 121 + 1 - 12, top + 30 + 1, 20);
                                        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13],
                                                GameSaveManager.learnedSkillCounts[characterIndex],
                                                GameSaveManager.skillCellTotals[characterIndex][currentStage],
                                                left + 121 + 38 + 23 - 6, top + 30 + 3);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 46, 65, 15);
                                        // The header fraction uses currentStage, but the stage
                                        // image, the grid and skillCells all use treeLevel, so
                                        // the header and the grid can refer to different stages.
                                        graphics.drawImage(treeLevelImages[characterIndex][treeLevel], left + 13 + 32,
                                                top + 46 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 140 - 12, top + 46, 79, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 140 + 27 - 12, top + 46 + 1, 50, 13);
                                        graphics.drawImage(attributeImages[4], left + 140 + 1 - 12, top + 46 + 1, 20);
                                        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, currentUnit.getPoints(),
                                                left + 140 + 27 + 19 - 6, top + 46 + 3);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 19, top + 67, 182, 140);
                                        // 10 x 13 grid of 14 px cells
                                        for (int row = 0; row < 10; row++) {
                                            for (int column = 0; column < 13; column++) {
                                                switch (treeGrid[0][row][column]) {
                                                    case -1:
                                                        break;
                                                    default:
                                                        switch (GameSaveManager.skillCells[characterIndex][treeLevel][row][column]) {
                                                            // A locked cell (state -1) shows the locked image,
                                                            // except for types 8 and 9, which always show their
                                                            // normal image. State 1 uses the active image under
                                                            // the same 8/9 exception. Any other state leaves the
                                                            // cell blank.
                                                            case -1:
                                                                if (treeGrid[0][row][column] != 8
                                                                        && treeGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(lockedCellImage,
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(openCellImages[treeGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 0:
                                                                graphics.drawImage(openCellImages[treeGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 1:
                                                                if (treeGrid[0][row][column] != 8
                                                                        && treeGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(
                                                                            learnedCellImages[treeGrid[0][row][column]],
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(openCellImages[treeGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            default:
                                                                continue;
                                                        }
                                                }
                                            }
                                        }
                                        // The +7 offset is half a 14 px cell, so the cursor and
                                        // the effect sit at the centre of the selected cell.
                                        gridCursor.draw(graphics, left + 19 + cursorCol * 14 + 7,
                                                top + 67 + cursorRow * 14 + 7);
                                        if (learnEffectPlaying) {
                                            learnEffect.draw(graphics, left + 19 + cursorCol * 14 + 7,
                                                    top + 67 + cursorRow * 14 + 7);
                                        }
                                        // details of the cell under the cursor
                                        if (GameSaveManager.skillCells[characterIndex][treeLevel][cursorRow][cursorCol] != -1) {
                                            switch (treeGrid[0][cursorRow][cursorCol]) {
                                                case 0:
                                                    graphics.drawImage(attributeImages[0], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 1:
                                                    graphics.drawImage(attributeImages[2], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 2:
                                                    {
                                                        int value;
                                                        // Values of 50 or more pick an icon offset by 5 per
                                                        // role. For example, value 52 with characterIndex 1 gives
                                                        // icon 52 + 5 + 1 - 50 = 8. Values below 50 are read
                                                        // as a stage image index for the current role.
                                                        if ((value = treeGrid[2][cursorRow][cursorCol]) >= 50) {
                                                            int icon = value + (characterIndex * 5 + 1 - 50);
                                                            graphics.drawImage(skillNameImages[icon], left + 5, top + 210,
                                                                    20);
                                                            break;
                                                        }
                                                        graphics.drawImage(treeLevelImages[characterIndex][value], left + 5,
                                                                top + 210, 20);
                                                        break;
                                                    }
                                                case 3:
                                                    graphics.drawImage(attributeImages[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 4:
                                                    graphics.drawImage(attributeImages[3], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 5:
                                                    graphics.drawImage(attributeImages[5], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 6:
                                                    graphics.drawImage(equipLabelImages[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 7:
                                                    graphics.drawImage(attributeImages[6], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            graphics.drawImage(attributeImages[4], left + 180, top + 210, 24);
                                            GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                    treeGrid[1][cursorRow][cursorCol], left + 180 + 2,
                                                    top + 210 + 3, true);
                                        }
                                        // These RGB triples pack to 8539920 and 16640189, the same
                                        // frame colours used above. The hint bar uses absolute
                                        // screen coordinates at the bottom of a 240x320 screen,
                                        // not the x and y passed in.
                                        graphics.setColor(130, 79, 16);
                                        graphics.fillRect(45, 300, 150, 20);
                                        graphics.setColor(253, 232, 189);
                                        graphics.fillRect(46, 301, 148, 18);
                                        graphics.drawImage(systemLabelImages[7], 120, 310, 3);
                                        HudOverlay.drawTextPopup(graphics);
                                        HudOverlay.drawLeftSoftKey(graphics, hudX);
                                        HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                        break;
                                    // This is the same grid view as subState 2, but without the
                                    // prompt countdown and the bottom hint bar.
                                    case 3:
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 30, 35, 15);
                                        graphics.drawImage(characterLabelImages[characterIndex], left + 13 + 17, top + 30 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 121 - 12, top + 30, 98, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 121 + 38 - 12, top + 30 + 1, 58, 13);
                                        graphics.drawImage(treeLabelImages[2], left + 121 + 1 - 12, top + 30 + 1, 20);
                                        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13],
                                                GameSaveManager.learnedSkillCounts[characterIndex],
                                                GameSaveManager.skillCellTotals[characterIndex][currentStage],
                                                left + 121 + 38 + 23 - 6, top + 30 + 3);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 13, top + 46, 65, 15);
                                        graphics.drawImage(treeLevelImages[characterIndex][treeLevel], left + 13 + 32,
                                                top + 46 + 1, 17);
                                        graphics.setColor(15046990);
                                        graphics.fillRect(left + 140 - 12, top + 46, 79, 15);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 140 + 27 - 12, top + 46 + 1, 50, 13);
                                        graphics.drawImage(attributeImages[4], left + 140 + 1 - 12, top + 46 + 1, 20);
                                        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, currentUnit.getPoints(),
                                                left + 140 + 27 + 19 - 6, top + 46 + 3);
                                        graphics.setColor(16304228);
                                        graphics.fillRect(left + 19, top + 67, 182, 140);
                                        for (int row = 0; row < 10; row++) {
                                            for (int column = 0; column < 13; column++) {
                                                switch (treeGrid[0][row][column]) {
                                                    case -1:
                                                        break;
                                                    default:
                                                        switch (GameSaveManager.skillCells[characterIndex][treeLevel][row][column]) {
                                                            case -1:
                                                                if (treeGrid[0][row][column] != 8
                                                                        && treeGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(lockedCellImage,
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(openCellImages[treeGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 0:
                                                                graphics.drawImage(openCellImages[treeGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            case 1:
                                                                if (treeGrid[0][row][column] != 8
                                                                        && treeGrid[0][row][column] != 9) {
                                                                    graphics.drawImage(
                                                                            learnedCellImages[treeGrid[0][row][column]],
                                                                            left + 19 + column * 14,
                                                                            top + 67 + row * 14, 20);
                                                                    continue;
                                                                }
                                                                graphics.drawImage(openCellImages[treeGrid[0][row][column]],
                                                                        left + 19 + column * 14, top + 67 + row * 14, 20);
                                                                continue;
                                                            default:
                                                                continue;
                                                        }
                                                }
                                            }
                                        }
                                        gridCursor.draw(graphics, left + 19 + cursorCol * 14 + 7,
                                                top + 67 + cursorRow * 14 + 7);
                                        if (learnEffectPlaying) {
                                            learnEffect.draw(graphics, left + 19 + cursorCol * 14 + 7,
                                                    top + 67 + cursorRow * 14 + 7);
                                        }
                                        if (GameSaveManager.skillCells[characterIndex][treeLevel][cursorRow][cursorCol] != -1) {
                                            switch (treeGrid[0][cursorRow][cursorCol]) {
                                                case 0:
                                                    graphics.drawImage(attributeImages[0], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 1:
                                                    graphics.drawImage(attributeImages[2], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 2:
                                                    {
                                                        int value;
                                                        if ((value = treeGrid[2][cursorRow][cursorCol]) >= 50) {
                                                            int icon = value + (characterIndex * 5 + 1 - 50);
                                                            graphics.drawImage(skillNameImages[icon], left + 5, top + 210,
                                                                    20);
                                                            break;
                                                        }
                                                        graphics.drawImage(treeLevelImages[characterIndex][value], left + 5,
                                                                top + 210, 20);
                                                        break;
                                                    }
                                                case 3:
                                                    graphics.drawImage(attributeImages[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 4:
                                                    graphics.drawImage(attributeImages[3], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 45,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 45,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 5:
                                                    graphics.drawImage(attributeImages[5], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 6:
                                                    graphics.drawImage(equipLabelImages[1], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                case 7:
                                                    graphics.drawImage(attributeImages[6], left + 5, top + 210, 20);
                                                    graphics.drawImage(HudOverlay.menuNumImages[10], left + 5 + 30,
                                                            top + 210 + 4, 20);
                                                    GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                            treeGrid[2][cursorRow][cursorCol], left + 5 + 8 + 30,
                                                            top + 210 + 3, true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            graphics.drawImage(attributeImages[4], left + 180, top + 210, 24);
                                            GameUtil.drawNumber(graphics, HudOverlay.menuNumImages,
                                                    treeGrid[1][cursorRow][cursorCol], left + 180 + 2,
                                                    top + 210 + 3, true);
                                        }
                                        HudOverlay.drawTextPopup(graphics);
                                        HudOverlay.drawLeftSoftKey(graphics, hudX);
                                        HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                        break;
                                    default:
                                        break;
                                }
                                // advance the cursor and the one-shot effect animations
                                switch (subState) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        // The cursor animation advances only on even frame counts,
                                        // so it runs at half the paint rate.
                                        if (GameConfig.frameCounter % 2 == 0) {
                                            gridCursor.nextFrame();
                                        }
                                        if (learnEffectPlaying) {
                                            // The last frame is tested before advancing, so it is
                                            // still drawn once on this paint before learnEffectPlaying
                                            // clears. nextFrame runs one more time after that.
                                            if (learnEffect.getFrame() == learnEffect.getFrameCount() - 1) {
                                                learnEffectPlaying = false;
                                            }
                                            learnEffect.nextFrame();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                        case 2:
                            // The page helpers are given the window origin, the same values as
                            // left and top here.
                            drawSkillPage(graphics, x + 10, y + 60);
                            break;
                        case 3:
                            drawEquipPage(graphics, x + 10, y + 60);
                            break;
                        case 4:
                            drawBagPage(graphics, x + 10, y + 60);
                            break;
                        case 5:
                            {
                                graphics.setColor(16304228);
                                graphics.fillRect(left + 13, top + 95, 194, 109);
                                switch (subState) {
                                    case 0:
                                        for (int row = 0; row < 4; row++) {
                                            graphics.setColor(16304228);
                                            graphics.fillRect(left + 13, top + 30 + (row << 4), 189, 15);
                                            graphics.setColor(15046990);
                                            graphics.fillRect(left + 13 + 54, top + 1 + 30 + (row << 4), 135, 13);
                                            graphics.drawImage(missionLabelImage, left + 13 + 2, top + 30 + 1 + (row << 4), 20);
                                            // Settings.mission is the mission in progress. Titles
                                            // appear for missions up to and including it, and the
                                            // completed mark only for missions before it. In
                                            // subState 0, rows 0-3 are drawn from mission 0,
                                            // whatever scrollOffset holds.
                                            if (row <= Settings.mission) {
                                                // mission titles are loaded on first use
                                                if (MainMenu.missionIcons[row] == null) {
                                                    MainMenu.missionIcons[row] = ImageLoader.loadImage(
                                                            new StringBuffer().append("/gameMenu/ms_").append(row)
                                                                    .append(".png").toString());
                                                }
                                                graphics.drawImage(MainMenu.missionIcons[row], left + 13 + 54,
                                                        top + 1 + 30 + (row << 4), 20);
                                            }
                                            if (row < Settings.mission) {
                                                graphics.drawImage(missionDoneImage, left + 13 + 1 + 152,
                                                        top + 1 + 30 + (row << 4), 20);
                                            }
                                        }
                                        HudOverlay.drawLeftSoftKey(graphics, hudX);
                                        HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                        break;
                                    case 1:
                                        {
                                            int row = 0;
                                            // In subState 1 the four visible rows start at
                                            // scrollOffset. listRow is the row within this window,
                                            // not a mission number.
                                            int mission = scrollOffset;
                                            while (row < 4) {
                                                graphics.setColor(16304228);
                                                graphics.fillRect(left + 13, top + 30 + (row << 4), 189, 15);
                                                if (row == listRow) {
                                                    HudOverlay.drawColorBar(graphics, left + 13,
                                                            top + 30 + 1 + (listRow << 4), 189, 13);
                                                } else {
                                                    graphics.setColor(15046990);
                                                    graphics.fillRect(left + 13 + 54, top + 1 + 30 + (row << 4), 135,
                                                            13);
                                                }
                                                graphics.drawImage(missionLabelImage, left + 13 + 2,
                                                        top + 30 + 1 + (row << 4), 20);
                                                if (mission <= Settings.mission) {
                                                    if (MainMenu.missionIcons[mission] == null) {
                                                        MainMenu.missionIcons[mission] = ImageLoader.loadImage(
                                                                new StringBuffer().append("/gameMenu/ms_")
                                                                        .append(mission).append(".png").toString());
                                                    }
                                                    graphics.drawImage(MainMenu.missionIcons[mission],
                                                            left + 13 + 54, top + 1 + 30 + (row << 4), 20);
                                                }
                                                if (mission < Settings.mission) {
                                                    graphics.drawImage(missionDoneImage, left + 13 + 1 + 152,
                                                            top + 1 + 30 + (row << 4), 20);
                                                }
                                                row++;
                                                mission++;
                                            }
                                            HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                                            // The description scrolls only when a mission exists.
                                            // It resets to 98, the height of this clip.
                                            if (Settings.mission >= 0) {
                                                graphics.setColor(8539920);
                                                graphics.setFont(GameConfig.font);
                                                graphics.setClip(left + 18, top + 102, 184, 98);
                                                for (int line = 0; line < descLines.length; line++) {
                                                    graphics.drawString(descLines[line], left + 18 + 4,
                                                            top + line * (GameConfig.fontHeight + 1) + 112
                                                                    + descScrollY,
                                                            20);
                                                }
                                                graphics.setClip(0, 0, 240, 320);
                                                if (descScrollY-- < -descHeight) {
                                                    descScrollY = 98;
                                                }
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                // The scroll bar covers Settings.mission + 1 entries, and its position
                                // is the absolute mission number scrollOffset + listRow. For
                                // example, mission 5 gives 6 entries.
                                HudOverlay.drawScrollBar(graphics, left + 13 + 191, top + 30, 64, Settings.mission + 1,
                                        scrollOffset + listRow);
                                break;
                            }
                        case 6:
                            drawSettingsPage(graphics, x + 10, y + 60);
                            break;
                        default:
                            break;
                    }
                    // The popup is drawn after the page, so it overlays any tab.
                    HudOverlay.drawPanel(graphics);
                    break;
                }
            case 1:
                // The detail screen uses the same window origin, and its gold is drawn 120 px
                // in.
                drawShop(graphics, x + 10, y + 60);
                MainMenu.drawNumber(graphics, Inventory2.gold, x + 10 + 120, y + 60 + 215);
                break;
            case 3:
                {
                    // save screen with two slots
                    graphics.setColor(8539920);
                    graphics.drawRect(23, 50, 193, 219);
                    graphics.setColor(16640189);
                    graphics.fillRect(24, 51, 192, 218);
                    graphics.setColor(16304228);
                    graphics.drawRect(26, 55, 188, 210);
                    graphics.drawRect(27, 56, 186, 208);
                    MainMenu.drawSaveSlot(graphics, GameSaveManager.getSlotRow(0), 26, 95);
                    MainMenu.drawSaveSlot(graphics, GameSaveManager.getSlotRow(1), 26, 160);
                    graphics.setColor(130, 79, 16);
                    // Slots are 65 px apart (y 95 and 160), so on this screen subState selects the
                    // slot and must be 0 or 1. The three rectangles form a 3 px highlight border.
                    graphics.drawRect(26, 95 + 65 * subState, 188, 60);
                    graphics.drawRect(27, 95 + 65 * subState + 1, 186, 58);
                    graphics.drawRect(25, 95 + 65 * subState - 1, 190, 62);
                    // cursorMode 1 draws a confirmation box over the two slots.
                    switch (cursorMode) {
                        case 1:
                            graphics.setColor(8539920);
                            graphics.drawRect(40, 140, 159, 39);
                            graphics.setColor(16640189);
                            graphics.fillRect(41, 141, 158, 38);
                            graphics.setColor(16304228);
                            graphics.drawRect(43, 145, 154, 30);
                            graphics.drawRect(44, 146, 152, 28);
                            graphics.setColor(8539920);
                            graphics.setFont(GameConfig.font);
                            graphics.drawString("\u662f\u5426\u5b58\u6863", 120, 160 - GameConfig.fontHeight / 2, 17);
                            break;
                        default:
                            break;
                    }
                    HudOverlay.drawLeftSoftKey(graphics, hudX);
                    HudOverlay.drawRightSoftKey(graphics, reverseHudX);
                    // This is the same prompt countdown as on the stage grid: a timer of N closes
                    // the prompt on check N+2.
                    if (HudOverlay.getTextState() == 1 && messageTimer-- < 0) {
                        HudOverlay.hideTextPopup();
                    }
                    HudOverlay.drawTextPopup(graphics);
                    HudOverlay.drawPanel(graphics);
                    break;
                }
            case 4:
                drawOptionList(graphics);
                break;
            default:
                break;
        }
        // The hand is drawn last, over every screen state, including states with no case.
        HudOverlay.drawHand(graphics);
    }

    /**
     * This draws the detail panel: five slot rows with portraits, three rows for the selected slot,
     * and a title and description box. subState chooses the decorations, and in state 2 it also
     * chooses the scrolling text.
     */
    private void drawSkillPage(Graphics graphics, int originX, int originY) {
        int i;
        for(i = 0; i < 5; ++i) {
            // Colours are packed as 0xRRGGBB. For example, 16304228 is 0xF8C864, the same colour as
            // setColor(248, 200, 100).
            graphics.setColor(16304228);
            graphics.fillRect(originX + 60, originY + 31 + i * 16, 65, 15);
        }

        for(i = 0; i < 3; ++i) {
            graphics.setColor(16304228);
            graphics.fillRect(originX + 126, originY + 31 + i * 16, 82, 15);
            graphics.setColor(15046990);
            graphics.fillRect(originX + 126 + 29, originY + 31 + 1 + i * 16, 51, 13);
        }

        // Anchor 20 is TOP|LEFT. Anchor 3, used for stars and arrows, centres the image on the
        // point.
        graphics.drawImage(systemLabelImages[5], originX + 126 + 2, originY + 31 + 1, 20);
        graphics.drawImage(attributeImages[6], originX + 126 + 2, originY + 31 + 1 + 16, 20);
        graphics.drawImage(attributeImages[1], originX + 126 + 2, originY + 31 + 1 + 32, 20);
        // A negative slot id marks an empty slot. Attack data is only looked up for filled slots.
        if (this.currentUnit.slotIds[this.cursorIndex] >= 0) {
            // Element 0 of the attack data picks the type icon. The values -2, -1, 1 and 2 each have
            // an icon, and any other value draws none.
            switch(SkillTable.getSkillData(this.currentUnit.skillIds[this.cursorIndex])[0]) {
            case -2:
                graphics.drawImage(skillTypeImages[1], originX + 126 + 29 + 1, originY + 31 + 1, 20);
                break;
            case -1:
                graphics.drawImage(skillTypeImages[0], originX + 126 + 29 + 1, originY + 31 + 1, 20);
                break;
            case 1:
                graphics.drawImage(skillTypeImages[2], originX + 126 + 29 + 1, originY + 31 + 1, 20);
                break;
            case 2:
                graphics.drawImage(skillTypeImages[3], originX + 126 + 29 + 1, originY + 31 + 1, 20);
            }

            for(int star = 0; star < 5; ++star) {
                graphics.drawImage(starImage, originX + 126 + 29 + 8 + (star << 3), originY + 31 + 8 + 16, 3);
                int level = SkillTable.getSkillData(this.currentUnit.skillIds[this.cursorIndex])[10];
                // The first `level` of the five stars get the animated overlay, and the rest stay
                // plain.
                if (star < level) {
                    starSprite.draw(graphics, originX + 126 + 29 + 8 + (star << 3), originY + 31 + 8 + 16);
                }
            }

            // The frame is advanced once per paint, after every star is drawn, so all filled stars
            // show the same frame.
            starSprite.nextFrame();
            GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[11], SkillTable.getSkillData(this.currentUnit.skillIds[this.cursorIndex])[9], originX + 126 + 29 + 25, originY + 31 + 3 + 32);
        }

        graphics.setColor(16304228);
        graphics.fillRect(originX + 18, originY + 112, 184, GameConfig.fontHeight + 2);
        graphics.setColor(16304228);
        graphics.fillRect(originX + 18, originY + 140, 184, 70);
        switch(subState) {
        case 0:
            HudOverlay.drawLeftSoftKey(graphics, this.hudX);
            HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            break;
        case 1:
            // The offset is picked by counter modulo 18, so the bob cycles every 18 frames. The left
            // arrow subtracts it and the right arrow adds it, so the two arrows move apart and
            // together in mirror image.
            graphics.drawImage(this.arrowImages[0], originX + 18 - this.bobOffsets[GameConfig.frameCounter % this.bobOffsets.length], originY + 31 + 33, 3);
            graphics.drawImage(this.arrowImages[1], originX + 18 + 35 + this.bobOffsets[GameConfig.frameCounter % this.bobOffsets.length], originY + 31 + 33, 3);
            HudOverlay.drawLeftSoftKey(graphics, this.hudX);
            HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            break;
        case 2:
            int line;
            if (this.currentUnit.slotIds[this.cursorIndex] >= 0) {
                graphics.setColor(8539920);
                graphics.setFont(GameConfig.font);
                graphics.setClip(originX + 18, originY + 112, 184, 20);
                graphics.drawString(currentText, originX + 18 + this.nameScrollX, originY + 112, 20);
                // The clip is restored to the full 240x320 screen. Otherwise later draws in this paint
                // would be cut to the text box.
                graphics.setClip(0, 0, 240, 320);
            } else {
                graphics.setColor(8539920);
                graphics.setFont(GameConfig.font);
                graphics.setClip(originX + 18, originY + 112, 184, 20);
                graphics.drawString(this.emptyText, originX + 18 + 4, originY + 112, 20);
                graphics.setClip(0, 0, 240, 320);
            }

            if (this.currentUnit.slotIds[this.cursorIndex] >= 0) {
                graphics.setColor(8539920);
                graphics.setFont(GameConfig.font);
                graphics.setClip(originX + 18, originY + 140, 184, 70);

                for(line = 0; line < descLines.length; ++line) {
                    graphics.drawString(descLines[line], originX + 18 + 4, originY + line * (GameConfig.fontHeight + 1) + 140 + this.descScrollY, 20);
                }

                graphics.setClip(0, 0, 240, 320);
            } else {
                graphics.setColor(8539920);
                graphics.setFont(GameConfig.font);
                graphics.setClip(originX + 18, originY + 140, 184, 70);
                graphics.drawString(this.emptyText, originX + 18 + 4, originY + 140, 20);
                graphics.setClip(0, 0, 240, 320);
            }

            HudOverlay.drawColorBar(graphics, originX + 60, originY + 31 + 16 * this.cursorIndex, 65, 15);
            HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            // the title waits 80 frames, then scrolls left and wraps around
            if (this.frameCounter < 80) {
                ++this.frameCounter;
            } else if (this.nameScrollX-- < -this.scrollLimitX) {
                this.nameScrollX = 184;
            }

            // the description scrolls up and wraps around
            if (this.descScrollY-- < -this.descHeight) {
                this.descScrollY = 70;
            }
        }

        graphics.drawImage(MainMenu.faceIcons[this.characterIndex], originX + 18 + 17, originY + 31 + 33, 3);

        for(i = 0; i < 5; ++i) {
            if (this.currentUnit.slotIds[i] < 0) {
                // Anchor 17 is TOP|HCENTER, so each portrait is centred on the middle of its 65-pixel
                // row.
                graphics.drawImage(noSkillImage, originX + 60 + 32, originY + 31 + i * 16 + 1, 17);
            } else {
                graphics.drawImage(skillNameImages[this.currentUnit.skillIds[i]], originX + 60 + 32, originY + 31 + i * 16 + 1, 17);
            }
        }

    }

    /**
     * This draws the summary panel: HP and MP bars with their numbers, three stat values, the
     * equipment rows, and in subState 3 the item list with stat changes.
     */
    private void drawEquipPage(Graphics graphics, int originX, int originY) {
        graphics.drawImage(MainMenu.faceIcons[this.characterIndex], originX + 18 + 17, originY + 31 + 33, 3);

        for(int i = 0; i < 5; ++i) {
            graphics.setColor(16304228);
            graphics.fillRect(originX + 61, originY + 31 + (i << 4), 141, 15);
            // Anchor 24 is TOP|RIGHT, so the icon ends just left of the value box. (i << 4) is the
            // 16-pixel row pitch.
            graphics.drawImage(attributeImages[i], originX + 61 + 39, originY + 31 + (i << 4) + 1, 24);
            graphics.setColor(15046990);
            graphics.fillRect(originX + 61 + 42, originY + 31 + 1 + (i << 4), 90, 13);
        }

        // Anchor 36 is BOTTOM|LEFT, so the image's bottom edge lands at y + 13. The bar is drawn 6
        // pixels above that with a height of 5.
        graphics.drawImage(this.hpBarImage, originX + 61 + 42 + 2, originY + 31 + 12 + 1, 36);
        graphics.setColor(13432932);
        // Multiplying before dividing keeps the bar width from truncating to zero. For example, 50
        // HP of 200 gives 84*50/200 = 21 pixels, where 50/200*84 would give 0. maxHp() must not be
        // zero, or the division throws ArithmeticException.
        graphics.fillRect(originX + 61 + 42 + 2 + 1, originY + 31 + 12 + 1 - 6, 84 * this.currentUnit.hp / this.currentUnit.maxHp(), 5);
        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], this.currentUnit.hp, this.currentUnit.maxHp(), originX + 61 + 87, originY + 31);
        graphics.drawImage(this.mpBarImage, originX + 61 + 42 + 2, originY + 31 + 12 + 1 + 16, 36);
        graphics.setColor(14771448);
        graphics.fillRect(originX + 61 + 42 + 2 + 1, originY + 31 + 12 + 1 + 16 - 6, 84 * this.currentUnit.mp / this.currentUnit.maxMp(), 5);
        GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], this.currentUnit.mp, this.currentUnit.maxMp(), originX + 61 + 87, originY + 31 + 16);
        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, this.currentUnit.attack(), originX + 61 + 87, originY + 31 + 32 + 3);
        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, this.currentUnit.getDefense(), originX + 61 + 87, originY + 31 + 48 + 3);
        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, null, this.currentUnit.getPoints(), originX + 61 + 87, originY + 31 + 64 + 3);
        graphics.setColor(16304228);
        graphics.fillRect(originX + 18, originY + 112, 89, 15);
        graphics.drawImage(attributeImages[5], originX + 18 + 2, originY + 112 + 1, 20);
        graphics.fillRect(originX + 18 + 95, originY + 112, 89, 15);
        graphics.drawImage(attributeImages[6], originX + 18 + 95 + 2, originY + 112 + 1, 20);
        graphics.setColor(15046990);
        graphics.fillRect(originX + 18 + 30, originY + 112 + 1, 50, 13);
        graphics.fillRect(originX + 18 + 125, originY + 112 + 1, 50, 13);
        GameUtil.drawCorrectNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[14], this.currentUnit.evadeRate(), originX + 18 + 58, originY + 112 + 3, 0, false);

        for(int i = 0; i < 5; ++i) {
            if (i < this.currentUnit.getRank()) {
                graphics.drawImage(starImage, originX + 18 + 125 + 8 + (i << 3), originY + 112 + 1 + 7, 3);
                starSprite.draw(graphics, originX + 18 + 125 + 8 + (i << 3), originY + 112 + 1 + 7);
            }
        }

        starSprite.nextFrame();

        int i;
        // The equipment count may be larger than five, but only the first five rows fit and get
        // drawn.
        for(i = 0; i < this.currentUnit.slotCount; ++i) {
            if (i <= 4) {
                graphics.setColor(16304228);
                graphics.fillRect(originX + 18, originY + 130 + i * 16, 125, 15);
                graphics.setColor(15046990);
                graphics.fillRect(originX + 18 + 29, originY + 130 + 1 + i * 16, 94, 13);
                if (subState == 2 && this.equipSlot == i) {
                    HudOverlay.drawColorBar(graphics, originX + 18, originY + 130 + i * 16, 125, 15);
                }

                if (i == 0) {
                    graphics.drawImage(this.equipLabelImages[0], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
                } else {
                    graphics.drawImage(this.equipLabelImages[1], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
                }

                // the first row shows a weapon, the others accessories
                int itemId = this.currentUnit.equipment[i][0];
                if (i == 0) {
                    if (itemId != -1) {
                        graphics.drawImage(this.weaponNameImages[itemId], originX + 18 + 29, originY + 130 + 1 + i * 16, 20);
                    }
                } else if (itemId != -1) {
                    graphics.drawImage(this.accessoryNameImages[itemId], originX + 18 + 29, originY + 130 + 1 + i * 16, 20);
                }
            }
        }

        switch(subState) {
        case 0:
            HudOverlay.drawLeftSoftKey(graphics, this.hudX);
            HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            break;
        case 1:
            graphics.drawImage(this.arrowImages[0], originX + 18 - this.bobOffsets[GameConfig.frameCounter % this.bobOffsets.length], originY + 31 + 33, 3);
            graphics.drawImage(this.arrowImages[1], originX + 18 + 35 + this.bobOffsets[GameConfig.frameCounter % this.bobOffsets.length], originY + 31 + 33, 3);
            HudOverlay.drawLeftSoftKey(graphics, this.hudX);
            HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            break;
        case 2:
            HudOverlay.drawLeftSoftKey(graphics, this.hudX);
            HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            break;
        case 3:
            // State 3 replaces the equipment rows with a paged item list. Weapons or accessories are
            // listed depending on which equipment row was chosen.
            int listIndex;
            for(i = 0; i < 5; ++i) {
                // Row 0 is the header, so the list entry shown on row i is listIndex - 1.
                listIndex = i + this.pageOffset;
                graphics.setColor(15046990);
                graphics.fillRect(originX + 18, originY + 130 + 1 + i * 16, 125, 13);
                if (i == this.bagRow) {
                    HudOverlay.drawColorBar(graphics, originX + 18 + 29, originY + 130 + 1 + i * 16, 94, 13);
                }

                if (i == 0) {
                    if (this.equipSlot == 0) {
                        graphics.drawImage(this.equipLabelImages[0], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
                    } else {
                        graphics.drawImage(this.equipLabelImages[1], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
                    }

                    graphics.drawImage(systemLabelImages[9], originX + 18 + 29 + 2, originY + 130 + i * 16 + 1, 20);
                } else {
                    switch(this.equipSlot) {
                    case 0:
                        if (Inventory2.getInstance().getWeaponCount() != 0 && i - 1 < Inventory2.getInstance().getWeaponCount()) {
                            graphics.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte)0, Inventory2.getInstance().getWeapon(listIndex - 1)[0])], originX + 18 + 13 + 2, originY + 130 + i * 16 + 1, 20);
                            graphics.drawImage(this.weaponNameImages[Inventory2.getInstance().getWeapon(listIndex - 1)[0]], originX + 18 + 29 + 2, originY + 130 + i * 16 + 1, 20);
                        }
                        break;
                    default:
                        if (Inventory2.getInstance().getAccessoryCount() != 0 && i - 1 < Inventory2.getInstance().getAccessoryCount()) {
                            graphics.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte)1, Inventory2.getInstance().getAccessory(listIndex - 1)[0])], originX + 18 + 13 + 2, originY + 130 + i * 16 + 1, 20);
                            graphics.drawImage(this.accessoryNameImages[Inventory2.getInstance().getAccessory(listIndex - 1)[0]], originX + 18 + 29 + 2, originY + 130 + i * 16 + 1, 20);
                        }
                    }
                }
            }

            int statValue = 0;
            int bonus = 0;
            int[] entry = null;
            switch(this.equipSlot) {
            case 0:
                // The index is pageOffset + bagRow - 1, because row 0 of the list is a header.
                // With the cursor on the header at page 0 this is -1, and the check below keeps entry
                // from being read for that row.
                entry = Inventory2.getInstance().getWeapon(this.pageOffset + this.bagRow - 1);
                break;
            default:
                entry = Inventory2.getInstance().getAccessory(this.pageOffset + this.bagRow - 1);
            }

            for(i = 0; i < 5; ++i) {
                graphics.setColor(16304228);
                graphics.fillRect(originX + 145, originY + 130 + i * 16, 58, 15);
                graphics.drawImage(attrTitleImages[i], originX + 145 + 1, originY + 130 + i * 16 + 1, 20);
                // A negative list index means the header row is selected, so no stat values are drawn,
                // only the titles.
                if (this.pageOffset + this.bagRow - 1 >= 0) {
                    switch(i) {
                    case 0:
                        switch(this.equipSlot) {
                        case 0:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getWeaponData(statValue)[5];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumWeaponHpBonus(bonus);
                            break;
                        default:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getAccessoryData(statValue)[4];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumAccessoryHpBonus(bonus);
                        }
                        break;
                    case 1:
                        switch(this.equipSlot) {
                        case 0:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getWeaponData(statValue)[6];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumWeaponMpBonus(bonus);
                            break;
                        default:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getAccessoryData(statValue)[5];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumAccessoryMpBonus(bonus);
                        }
                        break;
                    case 2:
                        switch(this.equipSlot) {
                        case 0:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getWeaponData(statValue)[3];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumWeaponAttackBonus(bonus);
                            break;
                        default:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getAccessoryData(statValue)[2];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumAccessoryAttackBonus(bonus);
                        }
                        break;
                    case 3:
                        switch(this.equipSlot) {
                        case 0:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getWeaponData(statValue)[4];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumWeaponDefenseBonus(bonus);
                            break;
                        default:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().getAccessoryData(statValue)[3];
                            bonus = entry[0];
                            bonus = ItemDatabase.getInstance().sumAccessoryDefenseBonus(bonus);
                        }
                        break;
                    case 4:
                        switch(this.equipSlot) {
                        case 0:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().sumWeaponEvadeBonus(statValue);
                            break;
                        default:
                            statValue = entry[0];
                            statValue = ItemDatabase.getInstance().sumAccessoryEvadeBonus(statValue);
                        }
                    }

                    // A zero base value shows only the signed bonus. Otherwise the magnitude is drawn
                    // with glyph 10 for positive values and glyph 11 for negative ones, so -statValue keeps
                    // the digits unsigned.
                    if (statValue == 0) {
                        if (bonus != 0) {
                            if (bonus > 0) {
                                GameUtil.drawCorrectNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[14], bonus, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3, 0, true);
                            } else if (bonus < 0) {
                                GameUtil.drawCorrectNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[14], bonus, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3, 0, true);
                            }
                        }
                    } else if (statValue > 0) {
                        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[10], statValue, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3);
                    } else if (statValue < 0) {
                        GameUtil.drawCenterNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[11], -statValue, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3);
                    }
                }
            }

            // The text strip sits on the bottom edge of the 320-pixel-high screen. With fontHeight 16
            // it starts at y = 300 and is 20 pixels tall.
            graphics.setClip(39, 320 - (GameConfig.fontHeight + 4), 162, GameConfig.fontHeight + 4);
            graphics.setColor(253, 232, 189);
            graphics.fillRect(39, 320 - (GameConfig.fontHeight + 4), 162, GameConfig.fontHeight + 4);
            graphics.setColor(248, 200, 100);
            graphics.drawRect(39, 320 - (GameConfig.fontHeight + 4), 162, GameConfig.fontHeight + 4);
            graphics.setColor(130, 79, 16);
            graphics.setFont(GameConfig.font);
            graphics.drawString(currentText, 40 + this.nameScrollX, 320 - (GameConfig.fontHeight + 4) + 2, 20);
            graphics.setClip(0, 0, 240, 320);
            // The bottom text shares frameCounter and nameScrollX with the detail panel's title. It waits
            // 80 frames, then scrolls and wraps in the same way.
            if (this.frameCounter < 80) {
                ++this.frameCounter;
                HudOverlay.drawLeftSoftKey(graphics, this.hudX);
                HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            } else {
                if (this.nameScrollX-- < -this.scrollLimitX) {
                    this.nameScrollX = 184;
                }

                HudOverlay.drawLeftSoftKey(graphics, this.hudX);
                HudOverlay.drawRightSoftKey(graphics, this.reverseHudX);
            }
        }

        // The && short-circuits, so the timer only counts down while the state is 1. The
        // post-decrement tests the old value: a timer of 3 passes at 3, 2, 1 and 0, and resets on
        // the fifth frame when it reads -1.
        if (HudOverlay.getTextState() == 1 && this.messageTimer-- < 0) {
            HudOverlay.hideTextPopup();
        }

        // The overlay is drawn last so that it covers everything else on the panel.
        HudOverlay.drawTextPopup(graphics);
    }

    /**
     * Draws the three category tabs, five visible rows from pageOffset, a scroll gauge, a one-line
     * marquee and the description box, then the overlay for the current subState. The marquee,
     * description and message counters advance here, so their speed follows the paint rate.
     */
    private void drawBagPage(Graphics g, int x, int y) {
        int rowH = 16;

        for (int i = 0; i < 3; i++) {
            // The active tab is shaded only once subState leaves 0. In subState 0 all three tabs
            // look alike.
            if (category == i) {
                if (subState != 0) {
                    g.setColor(0xe5994e);
                } else {
                    g.setColor(0xf8c864);
                }
            } else {
                g.setColor(0xf8c864);
            }
            // Tabs are 30 px apart but 29 px wide, leaving a 1 px gap between them.
            g.fillRect(x + 35 + (30 * i) + 30, y + 28, 29, rowH - 1);

            switch (i) {
                case 0:
                    g.drawImage(equipLabelImages[2], x + 35 + (30 * i) + 2 + 30, y + 28 + 1, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    g.drawImage(equipLabelImages[0], x + 35 + (30 * i) + 2 + 30, y + 28 + 1, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.drawImage(equipLabelImages[1], x + 35 + (30 * i) + 2 + 30, y + 28 + 1, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }

        g.setColor(0xe5994e);
        g.drawLine(x + 11, y + 43, x + 11 + 199, y + 43);
        g.drawLine(x + 11, y + 44, x + 11 + 199, y + 44);

        // k is the screen row (0..4) and entryIndex is the list index (pageOffset + k).
        for (int k = 0, entryIndex = pageOffset; k < 5; k++, entryIndex++) {
            g.setColor(0xf8c864);
            g.fillRect(x + 13, y + 47 + (rowH * k), 189, rowH - 1);

            // The darker strip starts 15 px in, leaving the left 15 px for the stat icon. Only in
            // subState 2 does the cursor row get the colour bar instead.
            if (subState == 2) {
                if (listRow == k) {
                    HudOverlay.drawColorBar(g, x + 13, y + 47 + 1 + (rowH * k), 189, rowH - 3);
                } else {
                    g.setColor(0xe5994e);
                    g.fillRect(x + 13 + 15, y + 47 + 1 + (rowH * k), 189 - 15, rowH - 3);
                }
            } else {
                g.setColor(0xe5994e);
                g.fillRect(x + 13 + 15, y + 47 + 1 + (rowH * k), 189 - 15, rowH - 3);
            }

            switch (category) {
                case 0:
                    // Only the item tab draws a count: element [1] of the entry, right-aligned
                    // after menuNumImages[12].
                    if (Inventory2.getInstance().getItemCount() != 0 && k < Inventory2.getInstance().getItemCount()) {
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(entryIndex)[0])], x + 13 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(itemNameImages[Inventory2.getInstance().getItem(entryIndex)[0]], x + 13 + 15 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(HudOverlay.menuNumImages[12], x + 13 + 153 + 11, y + 47 + 1 + (rowH * k) + 5, Graphics.TOP | Graphics.RIGHT);
                        GameUtil.drawNumber(g, HudOverlay.menuNumImages, Inventory2.getInstance().getItem(entryIndex)[1], x + 13 + 153 + 11, y + 47 + 1 + (rowH * k) + 2, true);
                    }
                    break;
                case 1:
                    if (Inventory2.getInstance().getWeaponCount() != 0 && k < Inventory2.getInstance().getWeaponCount()) {
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getWeapon(entryIndex)[0])], x + 13 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(weaponNameImages[Inventory2.getInstance().getWeapon(entryIndex)[0]], x + 13 + 15 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 2:
                    if (Inventory2.getInstance().getAccessoryCount() != 0 && k < Inventory2.getInstance().getAccessoryCount()) {
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getAccessory(entryIndex)[0])], x + 13 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                        g.drawImage(accessoryNameImages[Inventory2.getInstance().getAccessory(entryIndex)[0]], x + 13 + 15 + 2, y + 47 + 1 + (rowH * k), Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }

        switch (category) {
            case 0:
                // The gauge gets the absolute cursor index (pageOffset + listRow), not the
                // on-screen row.
                HudOverlay.drawScrollBar(g, x + 13 + 190, y + 47, rowH * 5, Inventory2.getInstance().getItemCount(), pageOffset + listRow);
                break;
            case 1:
                HudOverlay.drawScrollBar(g, x + 13 + 190, y + 47, rowH * 5, Inventory2.getInstance().getWeaponCount(), pageOffset + listRow);
                break;
            case 2:
                HudOverlay.drawScrollBar(g, x + 13 + 190, y + 47, rowH * 5, Inventory2.getInstance().getAccessoryCount(), pageOffset + listRow);
                break;
        }

        g.setColor(0xf8c864);
        g.fillRect(x + 13, y + 127, 194, GameConfig.fontHeight + 2);

        int descH = 83;

        if (!isCategoryEmpty(category)) {
            boolean showDesc = (subState == 2);
            int drawX = x + 13, drawY = y + 127;

            if (showDesc) {
                g.setColor(0x824f10);
                g.setFont(GameConfig.font);
                g.setClip(drawX, drawY, 194, GameConfig.fontHeight + 2);
                // nameScrollX is the marquee's horizontal offset. The clip keeps the text inside the
                // 194 px strip, and resetting it to 240x320 restores the full screen.
                g.drawString(currentText, drawX + 5 + nameScrollX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
            }
        }

        // The description box fills the rest of the 83 px area under the marquee strip. With
        // fontHeight 12: topY = 142 and descBoxHeight = 83 - 15 = 68, so the box ends at y + 210 = y +
        // 127 + 83.
        int topY = 127 + GameConfig.fontHeight + 2 + 1;
        int descBoxHeight = descH - (GameConfig.fontHeight + 2 + 1);

        g.setColor(0xf8c864);
        g.fillRect(x + 13, y + topY, 194, descBoxHeight);

        if (subState == 2 && !isCategoryEmpty(category)) {
            g.setColor(0x824f10);
            g.setFont(GameConfig.font);
            g.setClip(x + 13, y + topY, 194, descBoxHeight);

            for (int i = 0; i < descLines.length; i++) {
                g.drawString(descLines[i], x + 13 + 4, y + (GameConfig.fontHeight + 1) * i + topY + descScrollY, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 0, 240, 320);
        }

        switch (subState) {
            case 0:
                HudOverlay.drawLeftSoftKey(g, hudX);
                HudOverlay.drawRightSoftKey(g, reverseHudX);
                break;
            case 1:
                g.drawImage(arrowImages[0], x + 35 - 2 - bobOffsets[GameConfig.frameCounter % bobOffsets.length] + 30, y + 28 + 8, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(arrowImages[1], x + 35 + 2 + 150 + bobOffsets[GameConfig.frameCounter % bobOffsets.length] - 30, y + 28 + 8, Graphics.HCENTER | Graphics.VCENTER);
                HudOverlay.drawLeftSoftKey(g, hudX);
                HudOverlay.drawRightSoftKey(g, reverseHudX);
                break;
            case 2:
                switch (category) {
                    case 0:
                        HudOverlay.drawLeftSoftKey(g, hudX);
                        break;
                }

                HudOverlay.drawRightSoftKey(g, reverseHudX);

                // The marquee waits 80 frames before it scrolls. frameCounter is not reset in this
                // method, so the pause happens only once until it is reset elsewhere.
                if (frameCounter < 80) {
                    frameCounter++;
                } else {
                    // Post-decrement compares the old value. The text wraps back to 164 once it
                    // was already past -scrollLimitX.
                    if (nameScrollX-- < -scrollLimitX) {
                        nameScrollX = 164;
                    }
                }

                // The description scrolls up one px per frame and restarts at 67 (240 - 173) after
                // moving descHeight px above the box top.
                if (descScrollY-- < -descHeight) {
                    descScrollY = 240 - 173;
                }
                break;

            case 3:
                // A two-option popup at fixed x = 120, lined up with the cursor row. confirmChoice
                // (0 or 1) picks which 16 px half is shaded.
                int selectY = y + 47 + 1 + (listRow * rowH);

                g.setColor(0xf8c864);
                g.fillRect(120, selectY, 36, 2 * (16));

                g.setColor(0xe5994e);
                g.fillRect(120, selectY + 16 * confirmChoice, 36, 16);

                g.setColor(0x824f10);
                g.drawRect(119, selectY - 1, 36 + 1, (2 * 16) + 1);
                g.drawLine(120, selectY + 16, 120 + 36, selectY + 16);

                g.drawImage(systemLabelImages[2], 138, selectY + 8, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(systemLabelImages[3], 138, selectY + 16 + 8, Graphics.HCENTER | Graphics.VCENTER);

                HudOverlay.drawLeftSoftKey(g, hudX);
                HudOverlay.drawRightSoftKey(g, reverseHudX);
                break;
            case 4:
                HudOverlay.drawPanel(g);

                if (HudOverlay.getPanelMode() == 1) {
                    // panelW = 240 - 116 = 124, centred. Member rows are 37 px apart: 108, 145,
                    // 182.
                    int panelX = 58, panelY = 108, panelW = 240 - 58 * 2, panelH = 29;

                    g.setColor(0xe5994e);
                    // When targetsWholeParty is set, every present member is highlighted at once;
                    // otherwise only activeSlot is.
                    if (targetsWholeParty) {
                        g.fillRect(panelX, panelY, panelW, panelH);
                        if (Flags.secondUnit.active) g.fillRect(panelX, panelY + 37, panelW, panelH);
                        if (Flags.thirdUnit.active) g.fillRect(panelX, panelY + 74, panelW, panelH);
                    } else {
                        g.fillRect(panelX, panelY + 37 * activeSlot, panelW, panelH);
                    }

                    //hp
                    Unit firstUnit;
                    g.drawImage(characterLabelImages[0], 58, 108, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(hpBarImage, 93, 108 + 4, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xccf864);
                    firstUnit = Flags.firstUnit;
                    // Bar width is 84 * hp / maxHp, multiplied first so integer division keeps
                    // precision. For example, hp 50 and maxHp 200 give 21 px. A maxHp of 0 throws
                    // ArithmeticException.
                    g.fillRect(94, 113, 84 * firstUnit.hp / firstUnit.maxHp(), 5);
                    GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], firstUnit.hp, firstUnit.maxHp(), 135, 108);

                    //mp
                    g.drawImage(mpBarImage, 93, 126, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xe164f8);
                    g.fillRect(94, 127, 84 * firstUnit.mp / firstUnit.maxMp(), 5);
                    GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], firstUnit.mp, firstUnit.maxMp(), 135, 108 + 14);

                    //hp
                    Unit secondUnit;
                    if ((secondUnit = Flags.secondUnit).active) {
                        g.drawImage(characterLabelImages[1], 58, 145, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(hpBarImage, 93, 145 + 4, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xccf864);
                        g.fillRect(94, 150, 84 * secondUnit.hp / secondUnit.maxHp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], secondUnit.hp, secondUnit.maxHp(), 135, 145);

                        //mp
                        g.drawImage(mpBarImage, 93, 163, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xe164f8);
                        g.fillRect(94, 164, 84 * secondUnit.mp / secondUnit.maxMp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], secondUnit.mp, secondUnit.maxMp(), 135, 145 + 14);
                    }

                    Unit thirdUnit;
                    if ((thirdUnit = Flags.thirdUnit).active) {
                        g.drawImage(characterLabelImages[2], 58, 182, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(hpBarImage, 93, 182 + 4, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xccf864);
                        g.fillRect(94, 187, 84 * thirdUnit.hp / thirdUnit.maxHp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], thirdUnit.hp, thirdUnit.maxHp(), 135, 182);

                        //mp
                        g.drawImage(mpBarImage, 93, 200, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xe164f8);
                        g.fillRect(94, 201, 84 * thirdUnit.mp / thirdUnit.maxMp(), 5);
                        GameUtil.drawNumbersAroundIcon(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], thirdUnit.mp, thirdUnit.maxMp(), 135, 182 + 14);
                    }
                }

                HudOverlay.drawLeftSoftKey(g, hudX);
                HudOverlay.drawRightSoftKey(g, reverseHudX);
                break;
        }

        if (HudOverlay.getTextState() == 1) {
            // While the message is shown, messageTimer counts down once per frame. The close
            // starts on the frame it drops below 0.
            if (messageTimer-- < 0) {
                HudOverlay.hideTextPopup();
            }
        }
        HudOverlay.drawTextPopup(g);
    }

    /**
     * Settings panel: a volume bar, a five-entry list whose lower rows slide out of view, and a
     * bottom row with two choices. Highlights are drawn over the base strips, and settingsRowImages
     * labels last, on top of both.
     */
    private void drawSettingsPage(Graphics g, int x, int y) {

        g.setColor(0xf8c864);
        g.fillRect(x + 11, y + 33, 198, 15);
        g.fillRect(x + 39, y + 53, 142, 15);

        g.setColor(0xe5994e);
        g.fillRect(x + 39 + 42, y + 53 + 1, 91, 13);
        g.drawImage(volumeLabelImage, x + 39 + 4, y + 53 + 1, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xccf864);
        // Volume is treated as a percentage of the 87 px bar. For example, volume 50 gives 43 px.
        g.fillRect(x + 39 + 42 + 2, y + 53 + 1 + 4, 87 * MusicPlayer.volume / 100, 5);
        GameUtil.drawCorrectNumber(g, HudOverlay.menuNumImages, HudOverlay.menuNumImages[14], MusicPlayer.volume, x + 39 + 42 + 2 + 44, y + 53 + 1, 0, false);

        g.setColor(0xf8c864);
        g.fillRect(x + 11, y + 53 + 20, 198, 15);

        // Row 0 is drawn normally. Rows 1..4 are clipped to the window below it and pushed down by
        // listSlideY. At listSlideY = scrollHeight, row 1 starts at y+173, below the clip, so the rows
        // vanish.
        for (int i = 0, topic = helpTopic; i < 5; i++) {
            if (i > 0) {
                g.setClip(x + 11, y + 73 + 15 + 16, 198, scrollHeight);

                g.setColor(0xf8c864);
                g.fillRect(x + 60, y + 73 + 17 + (16 * i) + listSlideY, 99, 15);

                g.setColor(0xe5994e);
                g.fillRect(x + 60 + 9, y + 73 + 17 + 1 + (16 * i) + listSlideY, 99 - 18, 13);
                // (i + topic) % 9 cycles through the nine help titles from helpTopic.
                g.drawImage(helpTitleImages[(i + topic) % 9], x + 60 + 50, y + 73 + 17 + 1 + (16 * i) + listSlideY, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, 240, 320);

            } else {

                // This shade only happens while editing the list (subState 2, settingsRow 1). y + 90
                // is the same row-0 position as y + 73 + 17.
                if (subState == 2 && settingsRow == 1) {
                    g.setColor(0xe5994e);
                    g.fillRect(x + 60, y + 90, 99, 15);
                } else {
                    g.setColor(0xf8c864);
                    g.fillRect(x + 60, y + 73 + 17 + (16 * i), 99, 15);
                }
                g.setColor(0xe5994e);
                g.fillRect(x + 60 + 9, y + 73 + 17 + 1 + (16 * i), 99 - 18, 13);
                g.drawImage(helpTitleImages[(i + topic) % 9], x + 60 + 50, y + 73 + 17 + 1 + (16 * i), Graphics.HCENTER | Graphics.TOP);
            }
        }

        // The list moves 30 px per frame toward scrollHeight (hidden) or 0 (shown), clamped at
        // both ends.
        if (helpOpen) {
            listSlideY += 9 + 21;
            if (listSlideY > scrollHeight) {
                listSlideY = scrollHeight;
            }
        } else {
            listSlideY -= 9 + 21;
            if (listSlideY < 0) {
                listSlideY = 0;
            }
        }

        g.setColor(0xf8c864);
        g.fillRect(x + 11, y + 171, 198, 15);

        switch (subState) {
            case 0:
                HudOverlay.drawLeftSoftKey(g, hudX);
                HudOverlay.drawRightSoftKey(g, reverseHudX);
                break;
            case 1:
                // settingsRow picks which of the three rows is highlighted: volume (y+33), list
                // (y+73) or bottom row (y+171).
                switch (settingsRow) {
                    case 0:
                        g.setColor(0xe5994e);
                        g.fillRect(x + 11, y + 33, 198, 15);
                        break;
                    case 1:
                        g.setColor(0xe5994e);
                        g.fillRect(x + 11, y + 73, 198, 15);
                        break;
                    case 2:
                        g.setColor(0xe5994e);
                        g.fillRect(x + 11, y + 171, 198, 15);
                        break;
                }
                HudOverlay.drawLeftSoftKey(g, hudX);
                HudOverlay.drawRightSoftKey(g, reverseHudX);
                break;
            case 2:
                switch (settingsRow) {
                    case 0:
                        int cursorY = y + 53 + 1 + 6;
                        // The arrows bracket the 91 px volume strip and bob outward with
                        // bobOffsets.
                        g.drawImage(arrowImages[0], x + 39 + 42 - 2 - bobOffsets[GameConfig.frameCounter % bobOffsets.length], cursorY, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(arrowImages[1], x + 39 + 42 + 2 + 91 + bobOffsets[GameConfig.frameCounter % bobOffsets.length], cursorY, Graphics.HCENTER | Graphics.VCENTER);
                        HudOverlay.drawRightSoftKey(g, reverseHudX);
                        break;
                    case 1:
                        HudOverlay.drawLeftSoftKey(g, hudX);
                        HudOverlay.drawRightSoftKey(g, reverseHudX);
                        break;
                    case 2:
                        g.setColor(0xe5994e);
                        // confirmIndex picks the left (x 70) or right (x 155) box. backImages sit
                        // 1 px inside each box.
                        if (confirmIndex == 0) {
                            g.fillRect(70, y + 171 + 20, 15, 15);
                        } else {
                            g.fillRect(155, y + 171 + 20, 15, 15);
                        }
                        HudOverlay.drawLeftSoftKey(g, hudX);
                        HudOverlay.drawRightSoftKey(g, reverseHudX);
                        break;
                }
                break;
            case 3:
                g.setClip(x + 11, y + 73 + 15 + 16, 198, scrollHeight);
                g.setColor(0x824f10);
                g.setFont(GameConfig.font);
                // Help lines are spaced fontHeight + 2 apart and scroll up through the same
                // clipped window as the list.
                for (int i = 0; i < helpLines.length; i++) {
                    g.drawString(helpLines[i], x + 11 + 1, y + (GameConfig.fontHeight + 2) * i + 73 + 15 + 16 + helpScrollY, Graphics.TOP | Graphics.LEFT);
                }
                // After the last line passes textHeight px above the window, the text restarts
                // from scrollHeight at the bottom.
                if (helpScrollY-- < -textHeight) {
                    helpScrollY = scrollHeight;
                }
                g.setClip(0, 0, 240, 320);
                HudOverlay.drawRightSoftKey(g, reverseHudX);
                break;
        }

        g.drawImage(settingsRowImages[0], x + 60 + 50, y + 33, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(settingsRowImages[1], x + 60 + 50, y + 73, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(settingsRowImages[2], x + 60 + 50, y + 171, Graphics.HCENTER | Graphics.TOP);

        switch (subState) {
            case 2:
                switch (settingsRow) {
                    case 1:
                        // Up and down arrows mark the top (y+88) and bottom (y+104+scrollHeight)
                        // of the list window.
                        g.drawImage(arrowImages[2], x + 60 + 50, y + 73 + 15 - bobOffsets[GameConfig.frameCounter % bobOffsets.length], Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(arrowImages[3], x + 60 + 50, y + 73 + 15 + 16 + scrollHeight + bobOffsets[GameConfig.frameCounter % bobOffsets.length], Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(backImages[0], 71, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(backImages[1], 156, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        g.drawImage(backImages[0], 71, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(backImages[1], 156, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                break;
            default:
                g.drawImage(backImages[0], 71, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawImage(backImages[1], 156, y + 171 + 20 + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the whole screen at (x, y) once per frame: a 221x231 frame, the tabs, category boxes,
     * a five-row list, the text area and overlays. It also advances the scroll and message timers
     * as a side effect.
     */
    private void drawShop(Graphics g, int x, int y) {
        g.setColor(8539920);
        g.fillRect(x, y, 221, 231);
        g.setColor(5910288);
        g.drawRect(x - 1, y - 1, 222, 232);
        g.setColor(16640189);
        g.fillRect(x + 1, y + 16, 219, 213);
        g.setColor(16304228);
        g.drawRect(x + 3, y + 20, 214, 205);
        g.setColor(16304228);
        g.drawRect(x + 4, y + 21, 212, 203);
        g.setColor(16304228);
        g.drawRect(x + 9, y + 26, 202, 188);
        g.setColor(16304228);
        g.drawRect(x + 10, y + 27, 200, 186);
        for (int tab = 0; tab < 2; tab++) {
            // The two tabs sit 30 pixels apart. The selected tab uses activeShopTabImages and is drawn
            // two pixels higher than the other.
            g.drawImage(tabFrameImages[tab], x + 5 + (tab * 30), y - 2, 20);
            if (phase == tab) {
                g.drawImage(activeShopTabImages[tab], x + 5 + (tab * 30) + 15, y, 17);
            } else {
                g.drawImage(shopTabImages[tab], x + 5 + (tab * 30) + 15, y + 2, 17);
            }
        }
        if (subState == 0) {
            // The arrows flank the tab under phase and bob outward: the left one by the negated
            // offset, the right one by the offset. Anchor 3 centers the image on the point.
            g.drawImage(this.arrowImages[0], (x + 5) + (phase * 30) + -3 + (-bobOffsets[GameConfig.frameCounter % bobOffsets.length]), (y - 2) + 10, 3);
            g.drawImage(this.arrowImages[1], (x + 5) + (phase * 30) + 30 + 3 + bobOffsets[GameConfig.frameCounter % bobOffsets.length], (y - 2) + 10, 3);
        }
        switch (phase) {
            case 0:
                g.setColor(15046990);
                g.fillRect(x + 11, y + 28, 29, 15);
                switch (this.category) {
                    case 0:
                        g.drawImage(this.equipLabelImages[2], (x + 11) + 2, (y + 28) + 1, 20);
                        break;
                    case 1:
                        g.drawImage(this.equipLabelImages[0], (x + 11) + 2, (y + 28) + 1, 20);
                        break;
                    case 2:
                        g.drawImage(this.equipLabelImages[1], (x + 11) + 2, (y + 28) + 1, 20);
                        break;
                }
                break;
            case 1:
                // Phase 1 shows three category boxes 30 pixels apart, starting at x+64. The
                // current one is highlighted only when subState is not 0.
                for (int box = 0; box < 3; box++) {
                    if (this.category == box) {
                        if (subState != 0) {
                            g.setColor(15046990);
                        } else {
                            g.setColor(16304228);
                        }
                    } else {
                        g.setColor(16304228);
                    }
                    g.fillRect((x + 35) + 14 + (box * 30) + 15, y + 28, 29, 15);
                    switch (box) {
                        case 0:
                            g.drawImage(this.equipLabelImages[2], ((x + 35) + 14 + (box * 30) + 2) + 15, (y + 28) + 1, 20);
                            break;
                        case 1:
                            g.drawImage(this.equipLabelImages[0], ((x + 35) + 14 + (box * 30) + 2) + 15, (y + 28) + 1, 20);
                            break;
                        case 2:
                            g.drawImage(this.equipLabelImages[1], ((x + 35) + 14 + (box * 30) + 2) + 15, (y + 28) + 1, 20);
                            break;
                    }
                }
                break;
        }
        g.setColor(15046990);
        g.drawLine(x + 11, y + 43, (x + 11) + 199, y + 43);
        g.drawLine(x + 11, y + 44, (x + 11) + 199, y + 44);
        // Five rows, 16 pixels apart; entry is the entry index, pageOffset plus the row. For example,
        // pageOffset 3 shows entries 3 to 7, with row 2 at y+79.
        int row = 0;
        int entry = this.pageOffset;
        while (row < 5) {
            g.setColor(16304228);
            g.fillRect(x + 13, (y + 47) + (row << 4), 189, 15);
            // In subState 2 the row at listRow is drawn by HudOverlay.drawColorBar instead
            // of the plain bar.
            if (subState == 2) {
                g.setColor(15046990);
                if (this.listRow == row) {
                    HudOverlay.drawColorBar(g, x + 13, (y + 47) + 1 + (row << 4), 189, 13);
                } else {
                    g.fillRect((x + 13) + 15, (y + 47) + 1 + (row << 4), 174, 13);
                }
            } else {
                g.setColor(15046990);
                g.fillRect((x + 13) + 15, (y + 47) + 1 + (row << 4), 174, 13);
            }
            switch (phase) {
                case 0:
                    switch (this.category) {
                        case 0:
                            if (Inventory2.getInstance().getShopItemCount() != 0 && row < Inventory2.getInstance().getShopItemCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getShopItem(entry)[0])], (x + 13) + 2, (y + 47) + 1 + (row << 4), 20);
                                g.drawImage(itemNameImages[Inventory2.getInstance().getShopItem(entry)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (row << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getItemData(Inventory2.getInstance().getShopItem(entry)[0])[7], ((x + 13) + 15) + 83, (((y + 47) + 1) + (row << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (Inventory2.getInstance().getShopWeaponCount() != 0 && row < Inventory2.getInstance().getShopWeaponCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getShopWeapon(entry)[0])], (x + 13) + 2, (y + 47) + 1 + (row << 4), 20);
                                g.drawImage(weaponNameImages[Inventory2.getInstance().getShopWeapon(entry)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (row << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getWeaponData(Inventory2.getInstance().getShopWeapon(entry)[0])[24], ((x + 13) + 15) + 83, (((y + 47) + 1) + (row << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (Inventory2.getInstance().getShopAccessoryCount() != 0 && row < Inventory2.getInstance().getShopAccessoryCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getShopAccessory(entry)[0])], (x + 13) + 2, (y + 47) + 1 + (row << 4), 20);
                                // The clip limits the icon to 60x13, so only its left part shows.
                                // The clip is reset to the full 240x320 screen right after,
                                // because later drawing assumes no clip.
                                g.setClip((x + 13) + 15 + 2, (y + 47) + 1 + (row << 4), 60, 13);
                                g.drawImage(accessoryNameImages[Inventory2.getInstance().getShopAccessory(entry)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (row << 4), 20);
                                g.setClip(0, 0, 240, 320);
                                MainMenu.drawNumber(g, ItemDatabase.getAccessoryData(Inventory2.getInstance().getShopAccessory(entry)[0])[17], ((x + 13) + 15) + 83, (((y + 47) + 1) + (row << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                    }
                    break;
                case 1:
                    switch (this.category) {
                        case 0:
                            if (Inventory2.getInstance().getItemCount() != 0 && row < Inventory2.getInstance().getItemCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(entry)[0])], (x + 13) + 2, (y + 47) + 1 + (row << 4), 20);
                                g.drawImage(itemNameImages[Inventory2.getInstance().getItem(entry)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (row << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getItemData(Inventory2.getInstance().getItem(entry)[0])[8], ((x + 13) + 15) + 83, (((y + 47) + 1) + (row << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 1:
                            if (Inventory2.getInstance().getWeaponCount() != 0 && row < Inventory2.getInstance().getWeaponCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getWeapon(entry)[0])], (x + 13) + 2, (y + 47) + 1 + (row << 4), 20);
                                g.drawImage(weaponNameImages[Inventory2.getInstance().getWeapon(entry)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (row << 4), 20);
                                MainMenu.drawNumber(g, ItemDatabase.getWeaponData(Inventory2.getInstance().getWeapon(entry)[0])[25], ((x + 13) + 15) + 83, (((y + 47) + 1) + (row << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                        case 2:
                            if (Inventory2.getInstance().getAccessoryCount() != 0 && row < Inventory2.getInstance().getAccessoryCount()) {
                                g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getAccessory(entry)[0])], (x + 13) + 2, (y + 47) + 1 + (row << 4), 20);
                                g.setClip((x + 13) + 15 + 2, (y + 47) + 1 + (row << 4), 60, 13);
                                g.drawImage(accessoryNameImages[Inventory2.getInstance().getAccessory(entry)[0]], ((x + 13) + 15) + 2, (y + 47) + 1 + (row << 4), 20);
                                g.setClip(0, 0, 240, 320);
                                MainMenu.drawNumber(g, ItemDatabase.getAccessoryData(Inventory2.getInstance().getAccessory(entry)[0])[18], ((x + 13) + 15) + 83, (((y + 47) + 1) + (row << 4)) + 2);
                                break;
                            } else {
                                break;
                            }
                    }
                    break;
            }
            row++;
            entry++;
        }
        g.setColor(16304228);
        // The title strip is fontHeight+2 tall at y+127. The description box starts one pixel
        // below it and fills the rest of the 83 pixels. For example, font height 12 gives a
        // 14-pixel strip and a 68-pixel box.
        g.fillRect(x + 13, y + 127, 194, GameConfig.fontHeight + 2);
        g.setColor(16304228);
        g.fillRect(x + 13, y + 127 + GameConfig.fontHeight + 2 + 1, 194, 83 - ((GameConfig.fontHeight + 2) + 1));
        switch (subState) {
            case 0:
            case 1:
                break;
            default:
                boolean listEmpty = false;
                switch (this.category) {
                    case 0:
                        listEmpty = Inventory2.getInstance().getShopItemCount() == 0;
                        break;
                    case 1:
                        listEmpty = Inventory2.getInstance().getShopWeaponCount() == 0;
                        break;
                    case 2:
                        listEmpty = Inventory2.getInstance().getShopAccessoryCount() == 0;
                        break;
                }
                // The sell tab lists what the bag holds.
                if (phase == 1) {
                    listEmpty = isCategoryEmpty(this.category);
                }
                if (!listEmpty) {
                    g.setColor(8539920);
                    g.setFont(GameConfig.font);
                    g.setClip(x + 13, y + 127, 194, GameConfig.fontHeight + 2);
                    g.drawString(currentText, (x + 18) + this.nameScrollX, (y + 127) + 1, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(x + 13, y + 127 + GameConfig.fontHeight + 2 + 1, 194, 83 - ((GameConfig.fontHeight + 2) + 1));
                    for (int line = 0; line < descLines.length; line++) {
                        // Each line sits fontHeight+1 below the previous one, shifted by descScrollY
                        // and clipped to the description box.
                        g.drawString(descLines[line], x + 13 + 4, (y + (line * (GameConfig.fontHeight + 1)) + 143) + this.descScrollY, 20);
                    }
                    g.setClip(0, 0, 240, 320);
                }
                // After a short pause the title scrolls left; the description keeps scrolling up
                if (this.frameCounter < 80) {
                    this.frameCounter++;
                } else {
                    // This is a post-decrement, so the wrap tests the value from before this
                    // frame's step. Once the title has moved left past its own width
                    // (scrollLimitX) it restarts at 192, near the right edge of the 194-pixel
                    // strip. For example, a 100-pixel title runs from 0 down to -101, then jumps
                    // to 192.
                    int oldScrollX = this.nameScrollX;
                    this.nameScrollX = oldScrollX - 1;
                    if (oldScrollX < (-this.scrollLimitX)) {
                        this.nameScrollX = 192;
                    }
                }
                // The description rises one pixel per frame from the 90 set by showSkillDescription.
                // Once the old value is below minus the total text height (descHeight), it restarts
                // at 70. For example, 4 lines at font height 12 give descHeight 52, so it runs down
                // to -53. Both counters advance even when the list is empty and nothing is drawn.
                int oldScrollY = this.descScrollY;
                this.descScrollY = oldScrollY - 1;
                if (oldScrollY < (-this.descHeight)) {
                    this.descScrollY = 70;
                    break;
                }
                break;
        }
        if (subState > 1) {
            switch (phase) {
                case 0:
                    switch (this.category) {
                        case 0: {
                            int ownedCount = 0;
                            // The count stays 0 when there is no entry at this position or none of
                            // it is owned.
                            if (Inventory2.getInstance().getShopItem(this.pageOffset + this.listRow) != null) {
                                for (int bagIndex = 0; bagIndex < Inventory2.getInstance().getItemCount(); bagIndex++) {
                                    if (Inventory2.getInstance().getItem(bagIndex)[0] == Inventory2.getInstance().getShopItem(this.pageOffset + this.listRow)[0]) {
                                        ownedCount = Inventory2.getInstance().getItem(bagIndex)[1];
                                    }
                                }
                            }
                            g.drawImage(this.ownedCountImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.menuNumImages, ownedCount, ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                        }
                    }
                    break;
                case 1:
                    switch (this.category) {
                        case 0:
                            g.drawImage(this.ownedCountImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.menuNumImages, Inventory2.getInstance().getItem(this.pageOffset + this.listRow)[1], ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                        case 1:
                            g.drawImage(this.ownedCountImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.menuNumImages, 1, ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                        case 2:
                            g.drawImage(this.ownedCountImage, x + 5, y + 210, 20);
                            GameUtil.drawNumber(g, HudOverlay.menuNumImages, 1, ((x + 5) + 40), (y + 210) + 3, true);
                            break;
                    }
                    break;
            }
        }
        // subState 3 overlays HudOverlay's panel, plus the quantity preview when the panel mode is
        // 1. The key hints come after, so they stay on top in every state.
        switch (phase) {
            case 0:
                switch (subState) {
                    case 0:
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                    case 1:
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                    case 2:
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                    case 3:
                        HudOverlay.drawPanel(g);
                        if (HudOverlay.getPanelMode() == 1) {
                            drawQuantityPanel(g, 240 >> 1, 320 >> 1, 132, 78);
                        }
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                    case 1:
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                    case 2:
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                    case 3:
                        HudOverlay.drawPanel(g);
                        if (HudOverlay.getPanelMode() == 1) {
                            drawQuantityPanel(g, 240 >> 1, 320 >> 1, 132, 78);
                        }
                        HudOverlay.drawLeftSoftKey(g, this.hudX);
                        HudOverlay.drawRightSoftKey(g, this.reverseHudX);
                        break;
                }
                break;
        }
        if (HudOverlay.getTextState() == 1) {
            // While the text state is 1 the timer counts down each frame. Once its old value is
            // negative, hideTextPopup is called, and again every frame until the state changes.
            int oldTimer = this.messageTimer;
            this.messageTimer = oldTimer - 1;
            if (oldTimer < 0) {
                HudOverlay.hideTextPopup();
            }
        }
        // Drawn last, so any message box covers the whole panel.
        HudOverlay.drawTextPopup(g);
    }

    /**
     * Draws at fixed screen coordinates. unitPrice takes a per-entry value from the item tables: column 7,
     * 24 or 17 in phase 0, and 8, 25 or 18 in phase 1. The total, unitPrice times quantity, is shown below
     * it.
     */
    private void drawQuantityPanel(Graphics g, int x, int y, int w, int h) {
        int unitPrice = 0;
        g.setColor(16304228);
        g.fillRect(65, 132, 110, 15);
        g.setColor(15046990);
        g.fillRect(80, 133, 94, 13);
        switch (this.category) {
            case 0:
                switch (phase) {
                    case 0:
                        unitPrice = ItemDatabase.getItemData(Inventory2.getInstance().getShopItem(this.pageOffset + this.listRow)[0])[7];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getShopItem(this.pageOffset + this.listRow)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(itemNameImages[Inventory2.getInstance().getShopItem(this.pageOffset + this.listRow)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                    case 1:
                        unitPrice = ItemDatabase.getItemData(Inventory2.getInstance().getItem(this.pageOffset + this.listRow)[0])[8];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 2, Inventory2.getInstance().getItem(this.pageOffset + this.listRow)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(itemNameImages[Inventory2.getInstance().getItem(this.pageOffset + this.listRow)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                }
                MainMenu.drawNumber(g, unitPrice, 76, 150);
                break;
            case 1:
                switch (phase) {
                    case 0:
                        unitPrice = ItemDatabase.getWeaponData(Inventory2.getInstance().getShopWeapon(this.pageOffset + this.listRow)[0])[24];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getShopWeapon(this.pageOffset + this.listRow)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(weaponNameImages[Inventory2.getInstance().getShopWeapon(this.pageOffset + this.listRow)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                    case 1:
                        unitPrice = ItemDatabase.getWeaponData(Inventory2.getInstance().getWeapon(this.pageOffset + this.listRow)[0])[25];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 0, Inventory2.getInstance().getWeapon(this.pageOffset + this.listRow)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(weaponNameImages[Inventory2.getInstance().getWeapon(this.pageOffset + this.listRow)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                }
                MainMenu.drawNumber(g, unitPrice, 76, 150);
                break;
            case 2:
                switch (phase) {
                    case 0:
                        unitPrice = ItemDatabase.getAccessoryData(Inventory2.getInstance().getShopAccessory(this.pageOffset + this.listRow)[0])[17];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getShopAccessory(this.pageOffset + this.listRow)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(accessoryNameImages[Inventory2.getInstance().getShopAccessory(this.pageOffset + this.listRow)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                    case 1:
                        unitPrice = ItemDatabase.getAccessoryData(Inventory2.getInstance().getAccessory(this.pageOffset + this.listRow)[0])[18];
                        g.drawImage(armImages[ItemDatabase.getInstance().getStatByType((byte) 1, Inventory2.getInstance().getAccessory(this.pageOffset + this.listRow)[0])], 65 + 1, 132 + 1, 20);
                        g.drawImage(accessoryNameImages[Inventory2.getInstance().getAccessory(this.pageOffset + this.listRow)[0]], (65 + 15) + 2, 132 + 1, 20);
                        break;
                }
                MainMenu.drawNumber(g, unitPrice, 76, 150);
                break;
            case 3:
                // Category 3 shows 0 and leaves unitPrice at 0, so the total is 0 as well.
                MainMenu.drawNumber(g, 0, 76, 150);
                break;
        }
        g.setColor(16304228);
        g.fillRect(65, (132 + 15) + 17, 110, 15);
        g.setColor(15046990);
        g.fillRect(94, ((132 + 15) + 17) + 1, 110 - 30, 13);
        // The second bar holds the quantity, centered at (131, 167) between the bobbing arrows.
        g.drawImage(systemLabelImages[4], 67, ((132 + 15) + 17) + 1, 20);
        // Holding a key changes the quantity once, then repeats after a short delay
        if (this.decreaseHeld) {
            if (this.holdTicks < 10) {
                // The counter reads 1 on the first step, so one change happens at once. Readings 2
                // to 9 change nothing, and from 10 on the quantity changes every frame. The clamps
                // keep it within 1 to 99.
                if (this.holdTicks == 1) {
                    this.quantity--;
                    if (this.quantity < 1) {
                        this.quantity = 1;
                    }
                }
                this.holdTicks++;
            } else {
                this.quantity--;
                if (this.quantity < 1) {
                    this.quantity = 1;
                }
            }
        } else if (this.increaseHeld) {
            if (this.holdTicks < 10) {
                if (this.holdTicks == 1) {
                    this.quantity++;
                    if (this.quantity > 99) {
                        this.quantity = 99;
                    }
                }
                this.holdTicks++;
            } else {
                this.quantity++;
                if (this.quantity > 99) {
                    this.quantity = 99;
                }
            }
            switch (phase) {
                case 0:
                    // The total of value times quantity must stay at or below 999999, so a step
                    // that crosses it is undone. For example, a value of 20000 stops at 49,
                    // because 50 would give 1000000. This is checked only when increasing.
                    if (unitPrice * this.quantity > 999999) {
                        this.quantity--;
                    }
                    break;
                case 1:
                    switch (this.category) {
                        case 0:
                            // In phase 1 the quantity can never exceed the count stored in the
                            // selected entry's second slot.
                            if (this.quantity > Inventory2.getInstance().getItem(this.pageOffset + this.listRow)[1]) {
                                this.quantity--;
                                break;
                            }
                            break;
                        // Categories 1 and 2 hold the quantity at 1. Case 1 falls through into
                        // case 2, which applies the same test.
                        case 1:
                            if (this.quantity > 1) {
                                this.quantity--;
                                break;
                            }
                        case 2:
                            if (this.quantity > 1) {
                                this.quantity--;
                                break;
                            }
                            break;
                    }
            }
        }
        GameUtil.drawCenterNumber(g, HudOverlay.menuNumImages, null, this.quantity, 131, 167);
        g.drawImage(this.arrowImages[0], 101 + (-bobOffsets[GameConfig.frameCounter % bobOffsets.length]), ((132 + 15) + 17) + 2 + 3 + 3, 3);
        g.drawImage(this.arrowImages[1], 161 + bobOffsets[GameConfig.frameCounter % bobOffsets.length], ((132 + 15) + 17) + 2 + 3 + 3, 3);
        // The total is value times quantity; for example, 150 times 12 shows 1800.
        MainMenu.drawNumber(g, unitPrice * this.quantity, 87, 182);
    }

    private void drawOptionList(Graphics g) {
        g.setColor(16640189);
        // The box is two rows of fontHeight+4, starting that far above the screen middle, so it is
        // sized for exactly two options. The row equal to subState is highlighted, and anchor 17
        // centers each label on x=120.
        g.fillRect(10, (320 >> 1) - (GameConfig.fontHeight + 4), 220, ((GameConfig.fontHeight + 4) * 2) << 0);
        for (int i = 0; i < choiceOptions[phase].length; i++) {
            if (subState == i) {
                g.setColor(15046990);
                g.fillRect(10, ((320 >> 1) - (GameConfig.fontHeight + 4)) + ((GameConfig.fontHeight + 4) * i), 220, GameConfig.fontHeight + 4);
            }
        }
        g.setColor(7691279);
        g.setFont(GameConfig.font);
        for (int option = 0; option < choiceOptions[phase].length; option++) {
            g.drawString(choiceOptions[phase][option], 240 >> 1, ((320 >> 1) - (GameConfig.fontHeight + 2)) + ((GameConfig.fontHeight + 4) * option), 17);
        }
        g.setColor(4667256);
        g.drawRect(10, (320 >> 1) - (GameConfig.fontHeight + 4), 220, ((GameConfig.fontHeight + 4) * 2) << 0);
        HudOverlay.drawLeftSoftKey(g, this.hudX);
    }

    /**
     * Prepares the text for a new entry. The title waits 80 frames at offset 0. The description is
     * split at '&' and wrapped to 176 pixels. descHeight is the text's total height, and the
     * description starts 90 pixels below its rest position.
     */
    private void showSkillDescription(int index) {
        this.frameCounter = 0;
        currentText = skillDescriptions[index][0];
        this.scrollLimitX = GameConfig.font.stringWidth(currentText);
        this.nameScrollX = 0;
        descLines = GameUtil.wrapText(GameConfig.font, skillDescriptions[index][1], '&', 176);
        this.descHeight = descLines.length * (GameConfig.fontHeight + 1);
        this.descScrollY = 90;
    }

    /**
     * A descScrollY of 0 puts the description at its rest position at the top of its box. The
     * cursor goes back to 0 too.
     */
    private void resetScroll() {
        this.nameScrollX = 0;
        this.descScrollY = 0;
        this.cursorIndex = 0;
        this.frameCounter = 0;
    }

     // 技能树格子数据 [层][行][列], 值: 0-7=技能节点, 8=横向连线, 9=竖向连线

    /** 显示当前项目的名字 */
    private void showItemName(int type , int itemId) {
        frameCounter = 0;
    	// A negative index clears the name and the scroll position. frameCounter is reset first, so
    	// even the early returns restart it.
    	if (itemId < 0) {
            currentText = "";
            nameScrollX = 0;
            return;
        }
    	switch (type) {
		case 0:
			if (Inventory2.getInstance().getWeaponCount() == 0) {
				return;
			} else {
				// Type 0 takes names from weaponEffectTexts and type 1 from accessoryEffectTexts, both indexed
				// directly by itemId.
				currentText = weaponEffectTexts[itemId];
	            scrollLimitX = GameConfig.font.stringWidth(currentText);
	            nameScrollX = 0;
	            return;
			}
		case 1:
			 if (Inventory2.getInstance().getAccessoryCount() == 0) {
				 return;
			 }else {
				currentText = accessoryEffectTexts[itemId];
	            scrollLimitX = GameConfig.font.stringWidth(currentText);
	            nameScrollX = 0;
	            break;
			}
		default:
			break;
		}
    }

    /** 显示已拥有项目的名称和描述 */
    private void showOwnedInfo(int category, int index) {
        frameCounter = 0;
        switch (category) {
            case 0: {
                if (Inventory2.getInstance().getItemCount() == 0) {
                    // For an empty category only the scroll position and timer are reset.
                    // currentText and descLines keep their previous values.
                    nameScrollX = 192;
                    descScrollY = 80;
                    return;
                }
                // Element 0 of the entry is the id into the ItemDatabase name and description
                // tables, and index must lie within the owned list.
                int itemId = Inventory2.getInstance().getItem(index)[0];
                currentText = ItemDatabase.itemNames[itemId];
                scrollLimitX = GameConfig.font.stringWidth(currentText);
                nameScrollX = 0;
                // Lines break at '&' and wrap at 184 pixels. Each line takes fontHeight + 1, so 3
                // lines at fontHeight 12 give descHeight 39.
                descLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.itemNotes[itemId], '&', 184);
                descHeight = descLines.length * (GameConfig.fontHeight + 1);
                descScrollY = 80;
                break;
            }
            case 1: {
                if (Inventory2.getInstance().getWeaponCount() == 0) {
                    nameScrollX = 192;
                    descScrollY = 80;
                    return;
                }
                int weaponId = Inventory2.getInstance().getWeapon(index)[0];
                currentText = ItemDatabase.weaponNames[weaponId];
                scrollLimitX = GameConfig.font.stringWidth(currentText);
                nameScrollX = 0;
                descLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.weaponNotes[weaponId], '&', 184);
                descHeight = descLines.length * (GameConfig.fontHeight + 1);
                descScrollY = 80;
                return;
            }
            case 2: {
                if (Inventory2.getInstance().getAccessoryCount() == 0) {
                    nameScrollX = 192;
                    descScrollY = 80;
                    return;
                }
                int accessoryId = Inventory2.getInstance().getAccessory(index)[0];
                currentText = ItemDatabase.accessoryNames[accessoryId];
                scrollLimitX = GameConfig.font.stringWidth(currentText);
                nameScrollX = 0;
                descLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.accessoryNotes[accessoryId], '&', 184);
                descHeight = descLines.length * (GameConfig.fontHeight + 1);
                descScrollY = 80;
                return;
            }
            default:
                break;
        }
    }

    /** 显示可获得项目的名称和描述 */
    private void showAvailableInfo(int category, int index) {
        frameCounter = 0;
        switch (category) {
            case 0: {
                if (Inventory2.getInstance().getShopItemCount() == 0) {
                    nameScrollX = 192;
                    descScrollY = 80;
                    return;
                }
                int itemId = Inventory2.getInstance().getShopItem(index)[0];
                currentText = ItemDatabase.itemNames[itemId];
                scrollLimitX = GameConfig.font.stringWidth(currentText);
                nameScrollX = 0;
                descLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.itemNotes[itemId], '&', 184);
                descHeight = descLines.length * (GameConfig.fontHeight + 1);
                descScrollY = 80;
                break;
            }
            case 1: {
                if (Inventory2.getInstance().getShopWeaponCount() == 0) {
                    nameScrollX = 192;
                    descScrollY = 80;
                    return;
                }
                int weaponId = Inventory2.getInstance().getShopWeapon(index)[0];
                currentText = ItemDatabase.weaponNames[weaponId];
                scrollLimitX = GameConfig.font.stringWidth(currentText);
                nameScrollX = 0;
                descLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.weaponNotes[weaponId], '&', 184);
                descHeight = descLines.length * (GameConfig.fontHeight + 1);
                descScrollY = 80;
                return;
            }
            case 2: {
                if (Inventory2.getInstance().getShopAccessoryCount() == 0) {
                    nameScrollX = 192;
                    descScrollY = 80;
                    return;
                }
                int accessoryId = Inventory2.getInstance().getShopAccessory(index)[0];
                currentText = ItemDatabase.accessoryNames[accessoryId];
                scrollLimitX = GameConfig.font.stringWidth(currentText);
                nameScrollX = 0;
                descLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.accessoryNotes[accessoryId], '&', 184);
                descHeight = descLines.length * (GameConfig.fontHeight + 1);
                descScrollY = 80;
                return;
            }
            default:
                break;
        }
    }

    /** 显示剧情说明文字 */
    private void showStoryText(int index) {
        // This uses the same wrapping rule as the item descriptions, but sets descScrollY to 98
        // instead of 80.
        descLines = GameUtil.wrapText(GameConfig.font, storyLines[index], '&', 184);
        descHeight = descLines.length * (GameConfig.fontHeight + 1);
        descScrollY = 98;
    }

    /** 读取技能树地图及起始位置 */
    private void loadSkillMap(int tree, int level) {
        // For example, tree 2 at level 1 loads "/skill/sp_2Lv_1.map". tree and level must also be
        // valid indices into skillEntryCells.
        treeGrid = GameUtil.instance.loadIntMap(new StringBuffer().append("/skill/sp_").append(tree).append("Lv_").append(level).append(".map")
                .toString());
        cursorRow = GameSaveManager.skillEntryCells[tree][level][0];
        cursorCol = GameSaveManager.skillEntryCells[tree][level][1];
    }

    /** 沿连线找到相邻的技能节点，把未开放的节点设为可学 */
    private void unlockLinkedNodes(int row, int col) {
        // 向上: 竖向连线
        int upFound = -1;
        // Each scan must begin on a connector cell (9 vertically, 8 horizontally) right next to
        // the node, or it stops. After that, any cell outside 0-7 is passed over. The first node
        // reached is set from -1 to 0 only if it is still -1, so learned or already open nodes
        // keep their state. Only layer 0 of the map is read.
        for (int r = row - 1; r >= 0; r--) {
            if (upFound == -1) {
                if (treeGrid[0][r][col] != 9) {
                    break;
                }
                upFound = 1;
            } else if (treeGrid[0][r][col] >= 0 && treeGrid[0][r][col] < 8) {
                if (GameSaveManager.skillCells[characterIndex][treeLevel][r][col] == -1) {
                    GameSaveManager.skillCells[characterIndex][treeLevel][r][col] = 0;
                }
                break;
            }
        }
        // 向下: 竖向连线
        int downFound = -1;
        // Rows are bounded by 10 here and columns by 13 below, so the loaded map must have at
        // least 10 rows and 13 columns.
        for (int r = row + 1; r < 10; r++) {
            if (downFound == -1) {
                if (treeGrid[0][r][col] != 9) {
                    break;
                }
                downFound = 1;
            } else if (treeGrid[0][r][col] >= 0 && treeGrid[0][r][col] < 8) {
                if (GameSaveManager.skillCells[characterIndex][treeLevel][r][col] == -1) {
                    GameSaveManager.skillCells[characterIndex][treeLevel][r][col] = 0;
                }
                break;
            }
        }
        // 向左: 横向连线
        int leftFound = -1;
        for (int c = col - 1; c >= 0; c--) {
            if (leftFound == -1) {
                if (treeGrid[0][row][c] != 8) {
                    break;
                }
                leftFound = 1;
            } else if (treeGrid[0][row][c] >= 0 && treeGrid[0][row][c] < 8) {
                if (GameSaveManager.skillCells[characterIndex][treeLevel][row][c] == -1) {
                    GameSaveManager.skillCells[characterIndex][treeLevel][row][c] = 0;
                }
                break;
            }
        }
        // 向右: 横向连线
        int rightFound = -1;
        // This is the last direction, so return here has the same effect as break in the other
        // three scans.
        for (int c = col + 1; c < 13; c++) {
            if (rightFound == -1) {
                if (treeGrid[0][row][c] != 8) {
                    return;
                }
                rightFound = 1;
            } else if (treeGrid[0][row][c] >= 0 && treeGrid[0][row][c] < 8) {
                if (GameSaveManager.skillCells[characterIndex][treeLevel][row][c] == -1) {
                    GameSaveManager.skillCells[characterIndex][treeLevel][row][c] = 0;
                }
                return;
            }
        }
    }

    /** 该类别是否没有任何项目 */
    private static boolean isCategoryEmpty(int category) {
        // An unknown category counts as not empty.
        switch (category) {
            case 0:
                if (Inventory2.getInstance().getItemCount() == 0) {
                    return true;
                }
                break;
            case 1:
                if (Inventory2.getInstance().getWeaponCount() == 0) {
                    return true;
                }
                break;
            case 2:
                if (Inventory2.getInstance().getAccessoryCount() == 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public static int getChosenOption() {
        return cursorMode;
    }

    /** 每帧更新: 面板滑动和音量调节 */
    public final void update() {
        switch (slideState) {
            case 2:
                // Collapsing speeds up, starting at 0 with a cap of 10. The offset runs 0, 0, -1,
                // -3, -6, -10, -15, -21, -28, then -36, which is clamped to -35 on the ninth
                // frame.
                hudX -= slideSpeed;
                // reverseHudX always moves opposite to hudX, so it stays equal to
                // -hudX.
                reverseHudX += slideSpeed;
                slideSpeed++;
                if (slideSpeed > 10) {
                    slideSpeed = 10;
                }
                if (hudX < -35) {
                    hudX = -35;
                    reverseHudX = 35;
                    slideState = 0;
                }
                break;
            case 3:
                // Expanding slows down from 10 with a floor of 1 so it never stalls. The offset
                // runs -35, -25, -16, -8, -1, then 5, which is clamped to 0 on the fifth frame.
                hudX += slideSpeed;
                reverseHudX -= slideSpeed;
                slideSpeed--;
                if (slideSpeed < 1) {
                    slideSpeed = 1;
                }
                if (hudX > 0) {
                    hudX = 0;
                    reverseHudX = 0;
                    slideState = 1;
                }
                break;
            default:
                break;
        }
        // Volume changes only on the first settings row, by one step per frame while the flag is
        // set. The range is 0..100, and decreasing takes priority when both flags are set.
        if (screenState == 0 && phase == 6 && subState == 2 && settingsRow == 0) {
            if (volumeDown) {
                if (MusicPlayer.volume > 0) {
                    MusicPlayer.volume--;
                    MusicPlayer.instance.applyVolume();
                    if (MusicPlayer.volume == 0) {
                        // At 0 playback is stopped, not just muted, which is why raising the
                        // volume from 0 must reload the track.
                        MusicPlayer.instance.release();
                    }
                }
            } else if (volumeUp && MusicPlayer.volume < 100) {
                if (MusicPlayer.volume == 0) {
                    // 从静音恢复时重新载入并播放
                    MusicPlayer.volume++;
                    // The volume is raised to 1 before applyVolume, so the track restarts audible.
                    MusicPlayer.instance.play(MusicPlayer.instance.currentTrack);
                    MusicPlayer.instance.applyVolume();
                    MusicPlayer.instance.start();
                } else {
                    MusicPlayer.volume++;
                    MusicPlayer.instance.applyVolume();
                }
            }
        }
    }

    /**
     * States 2 and 3 set the start position and speed that update() expects: collapse from 0 at
     * speed 0, expand from -35 at speed 10. States 0 and 1 snap straight to the end positions.
     */
    private void setSlideState(int state) {
        this.slideState = state;
        switch (this.slideState) {
            case 0:
                hudX = -35;
                reverseHudX = 35;
                return;
            case 1:
                hudX = 0;
                reverseHudX = 0;
                return;
            case 2:
                hudX = 0;
                reverseHudX = 0;
                slideSpeed = 0;
                return;
            case 3:
                hudX = -35;
                reverseHudX = 35;
                slideSpeed = 10;
                break;
            default:
                break;
        }
    }

    /** 未开放的项目按其获得方式加入可获得列表 */
    private static void checkUnlock(int category, int index) {
        switch (category) {
            case 0:
                if (GameSaveManager.itemUnlocks[index] == -1) {
                    ItemDatabase.getInstance();
                    switch (ItemDatabase.itemData[index][6]) {
                        case 0:
                            Inventory2.getInstance().addShopItem(index);
                            return;
                        case 1:
                            return;
                        case 2:
                            GameSaveManager.itemUnlocks[index] = 0;
                            Inventory2.getInstance().addShopItem(index);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                if (GameSaveManager.weaponUnlocks[index] == -1) {
                    ItemDatabase.getInstance();
                    switch (ItemDatabase.weaponData[index][23]) {
                        case 0:
                            Inventory2.getInstance().addShopWeapon(index);
                            return;
                        case 1:
                            return;
                        case 2:
                            GameSaveManager.weaponUnlocks[index] = 0;
                            Inventory2.getInstance().addShopWeapon(index);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 2:
                if (GameSaveManager.accessoryUnlocks[index] == -1) {
                    ItemDatabase.getInstance();
                    switch (ItemDatabase.accessoryData[index][16]) {
                        case 0:
                            Inventory2.getInstance().addShopAccessory(index);
                            return;
                        case 1:
                            return;
                        case 2:
                            GameSaveManager.accessoryUnlocks[index] = 0;
                            Inventory2.getInstance().addShopAccessory(index);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }
}
