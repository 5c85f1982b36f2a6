package unnamed;

import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class Inventory implements KeyHandler 
{

    /**
     * These static fields are shared by all instances, and they keep their values when a new
     * Inventory is created.
     */
    private static byte screenState = 0;
    private static byte phase = 0;

    private static byte subState = 0;

    private static byte cursorMode = 0;
    
    private byte mode = 0;
    private int animFrame = 0;
    private Image[] idleFrames;
    private Image[] arrowImages;
    /**
     * The values rise from 0 to 3 and fall back to 0 across 18 entries. Because the first and last
     * entries are both 0, wrapping from the end back to the start causes no jump.
     */
    private byte[] bobOffsets = new byte[] {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0}; // 18 entries
    private Image[] iconImages;
    private Image[] jumpFrames;
    public static Image[] attributeImages;
    private Image[] buyButtonImages;
    private Image[] buttonImages2;
    private Image background;
    private Image bannerImage;
    private Image[] helpTextImages;
    private Sprite currentSprite;
    private boolean needsRefresh = false;
    public static Image starImage;
    public static Sprite mainPlayer;
    public static Image[] attrTitleImages;
    private Image[] deathFrames;
    private Image[] skillIcons;
    public static Image[] iconFrames;
    private Image[] menuFrames;
    private Image cursorImage;
    private Image[] animationFrames;
    private Image[] backImages;
    private int cursorIndex = 0;
    private int closeStep = 0;
    private int listStart = 0;
    private int confirmIndex = 0;
    private int scrollOffset = 0;
    public static Image[] cursorIcons;
    private Image[] arrowImages2;
    private Image hintImage;
    private Image[] jsghImages;
    private boolean confirmDialog;
    private boolean confirmOpen;
    private boolean isVisible = false;
    private int idleTicks = 0;
    private int hudX = 0;
    private int helpCursor = 0;
    private int scrollY = 0;
    private Image[] buttonImages3;
    private Image[] columnFrames;
    private Image emptyTile;
    private Sprite enemy;
    private int cursorRow = 0;
    private int cursorCol = 0;
    private int hitCount = 0;
    private int messageTimer = 0;
    private int damage = 0;
    private int cursorRow2 = 0;
    public static Image[] armImages;
    private Image chiyoushuImage;
    private int category = 0;
    private int cursorRow3 = 0;
    private int pageOffset = 0;
    private int confirmChoice = 0;
    private int activeSlot = 0;
    private int quantity = 1;
    private Image frameImage;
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
    private boolean hasTarget = false;
    private int pointerX = 0;
    private int pointerY = 0;
    private int textHeight = 0;
    private int scrollHeight = 67;
    private String[] helpLines;
    private String emptyText = "无";
    public static Image[] buttonImages;
    public static Image[] commonImages;
    private Image[][] mapIconGrid;
    public static Image emptyPortrait;
    public static String currentText;
    private int scrollLimitX;
    private int height;
    public static String[] descLines;
    private int frameCounter = 0;
    private int blinkMin;
    private int animTimer;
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
    private String[] skillTags = new String[] {
        "紫电属性", "", "增加15%的爆击几率。", "增加10%的闪避几率。", "", "", "", "增加15%的闪避几率。", "", "增加15%的闪避几率。", "", "",
        "增加30%的爆击几率。", "增加20%的爆击几率，增加20%的闪避几率。", "增加20%的爆击几率。"
    };

    /**
     * Holds 18 entries, three more than skillTags and skillDescriptions, so an index that is valid
     * here can run past the end of those arrays. The first twelve are empty strings.
     */
    private String[] skillEffects = new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", "闪避几率+10%。", "重击几率+10%",
        "中毒免疫", "眩晕免疫", "封技免疫", "混乱免疫"
    };
}
