package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

// Battle screen state: sprites, images, tip texts and a colour table.
public final class BattleScreen implements KeyHandler {

    /**
     * Static fields are shared by every BattleScreen instance and keep their values from one
     * battle to the next.
     */
    public static boolean battleFlag = false;
    public static int X = 0;
    public static int Y = -100;
    private int attackTarget = 0;                           //攻击方攻击目标
    public int bossState = 0;                               //大战最后boss出现状态判断
    private int state = 0;
    /**
     * -1 is not a valid array index, so it must be checked before use as one.
     */
    private int currentIndex = -1;
    private int step = 1;
    private static byte men = 0;                            //1:战  other：跑 2：赢利
    public static int de = 0;
    public static boolean isPaused = false;
    private Image ShapeImg;
    public static Image cursorImg;                          //指向光标
    public static Image gt;                                 //加血
    public static Image jt;                                 //左右的三角标志
    private static Image spImg;
    private static Image[] imagArray;
    private static Sprite playerSprite;
    private static int spriteX;                             //动画x,y坐标
    private static int spriteY;
    private int imWidth;
    private int px;
    private int textWidth;
    private int textHeight;
    private int le = 0;
    private int length = 0;
    private int SNum = 0;
    private int action;
    private boolean active;
    private int lifeC = 0;
    private int tick = 0;
    public boolean isDefending = false;
    private int mp = 0;
    public static boolean mpTags = true;
    private int manApoint = -1;
    private Unit tempEnemy;
    private Unit activeHero;
    private Unit targetUnit;
    private Unit lastTarget;                                // 最后一个攻击目标
    private Unit tempAlly;
    private Unit current;
    /**
     * Six {x, y} pairs indexed 0 to 5; rows 0 to 2 sit at x 40 to 60 and rows 3 to 5 at x 180 to
     * 200, so the two sides stand apart on screen.
     */
    public static final int[][] mSpPoint = {{40, 160,}, {60, 200,}, {40, 240}, {200, 160}, {180, 200,}, {200, 240,}};
    private static int[] enemy1Switch = {120, 200};
    /**
     * Five {x, y} pairs; final fixes only the reference, so the pair values can still be changed.
     */
    private final int[][] anchorPoints = {{50, 71}, {30, 97}, {39, 130}, {74, 139}, {100, 117}};
    /**
     * Fixed at 50 slots; an index of 50 or more throws rather than growing the array.
     */
    public static Image[] skillAni = new Image[50];         //特效集锁
    /**
     * Holds exactly three frames, indexes 0 to 2.
     */
    public static Image[] heroFrames = new Image[3];        //主角动画
    private Image[] enemy_a;
    private Sprite atSkill;
    public static Sprite dz;
    public static Image dinta;
    public static Image logo;
    private int whichTunr = 0;
    private int selectedAction = 0;
    /**
     * Raw Vector, so entries come back as Object and need a cast on read.
     */
    private Vector si = new Vector();
    public static HudPanel ss;
    public static EffectManager sk;
    private AttackPanel gp;
    public static int[][] am_mapArray;
    private int subState = 0;
    private int markIndex = -1;
    private int mCount = -1;
    /**
     * Thirteen tips, valid indexes 0 to 12; any index outside that throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] tips = {"系统提示：注意！当时间条为满时即可发动攻击！",
            "系统提示：每回合可执行攻击，绝学，道具，待机。执行每一项需要耗费一定真气。也可多次重复执行某一项，但务必要注意真气的数量。",
            "系统提示：现在，轮到你的回合了！按5键向湛辰安发动一次“攻击”吧！将会耗费一点真气。",
            "系统提示：注意，每回合将会补充三点真气。每回合累计真气不可超过三点。",
            "系统提示：按5键向湛辰安发动一次“绝学”，打出“明敌不动”！将会耗费两点真气。",
            "系统提示：当对手将要对你造成伤害时，每一点真气将会自动帮你进行防御。当然，防御一次自动消耗一点真气。若回合结束后不存留真气，那么对手对你造成的伤害将会是无视防御力的，非常危险。请自行斟酌。",
            "系统提示：上一回合中你仍然存留一点真气。对湛辰安的攻击将会自动进行防御。",
            "系统提示：请选择待机,对湛辰安的攻击将会自动进行防御。",
            "系统提示：体力有所下降。请打开物品菜单使用“骨灵膏”回复一下体力吧！",
            "系统提示：请选择“骨灵膏”并点击5键。",
            "系统提示：请点击5键对天枢进行使用。",
            "系统提示：当自身体力值低弱时，请急时使用药材物品急救。",
            "系统提示：切记！使用物品将会消耗一点真气。"
    };

    private boolean aborted = false;
    private boolean isDown = false;                         // 战斗结束前的效果
    /**
     * Fourteen 0xRRGGBB colours with no alpha byte, valid indexes 0 to 13; a counter stepping
     * through them must wrap with modulo 14.
     */
    private int[] deadColors = {0xff0000, 0xff0066, 0xff00de, 0xba00ff, 0x4800ff, 0x0030ff, 0x00b4ff, 0x00ffcc, 0x00ff78, 0x00ff1e, 0xa8ff00, 0xf0ff00, 0xffae00, 0xff6000};
    private String noString = "无";
    private int winLoseTxtLine = 0;//输赢字符中心位置指针
    private String withdrawTxtString = "";//输赢字符
    private int[] winLoseTmpArray;//输赢
    private int winLoseTmp = 0;//输赢字符临时计时器
    private int tempdz = 0;//结束时配乐计时器
    private int[][] valueTable;
    private Image[] extraImages;
}
