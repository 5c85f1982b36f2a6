package unnamed;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

/**
 * 道具与技能树界面
 */
public final class Inventory implements KeyHandler {

    // === 界面状态机 ===
    private static byte type = 0;       // 顶层阶段
    private static byte subType = 0;     // 子阶段
    private static byte mode = 0;        // 当前展示模式
    private static byte currentCatLevel2 = 0;//当前类别
    private byte hoverIndex = 0;  //选择的类别的索引
    private int skillTreeIndex = 0; // 当前技能树编号
    private Image[] coin; //金币图标动画
    /**
     * The frame indices go up to 3, so coin needs at least 4 images. The 18-entry sequence rises
     * and falls so the animation loops back to frame 0.
     */
    private byte[] coinAnim = {0,0,1,1,1,2,2,2,3,3,3,2,2,2,1,1,1,0}; //金币动画帧序列
    private Image[] currentIcon;//这里保存的是三类的图标
    public static  Image[] actionIcons;
    private boolean isSlide = false;//滑动
    private int settingIndex = 0; // 设置项游标
    private int menuIndex = 0;
    private boolean volumeDown; // 音量减小中
    private boolean volumeUp;   // 音量增大中

    // === 面板滑入滑出 ===
    private int slideState = 0;       // 0=已收起, 1=已展开, 2=收起中, 3=展开中
    private int panelOffset = 0;      // 面板偏移量 (0 到 -35)
    /**
     * Kept equal to -panelOffset by both update() and setSlideState().
     */
    private int panelOffsetMirror = 0; // 反向偏移量 (0 到 35)
    private int slideSpeed = 0;       // 每帧移动的像素数
    private Image[] panelImages;

    // === 技能树 ===
    private int cursorX = 0;     // 技能树起始位置
    private int cursorY = 0;
    private int skillLevel = 0;  // 当前技能树等级

    public static String currentText;      // 当前显示的名称
    private int alertDx; //名称文字宽度
    private int slidePosition;
    // 当前选中项目的描述文字 (wrapText 输出)
    public static String[] descLines;
    private int fontBeat = 0;
    private int txtHeight;
    private int jumpTimer;

    private int[][][] skillTree;     // 技能树格子数据 [层][行][列], 值: 0-7=技能节点, 8=横向连线, 9=竖向连线

    /** 显示当前项目的名字 */
    private void showItemName(int type2 , int currentWeaponSkillIndex) {
        fontBeat = 0;
    	// A negative index clears the name and the scroll position. fontBeat is reset first, so
    	// even the early returns restart it.
    	if (currentWeaponSkillIndex < 0) {
            currentText = "";
            slidePosition = 0;
            return;
        }
    	switch (type2) {
		case 0:
			if (Inventory2.getInstance().getWeaponCount() == 0) {
				return;
			} else {
				// Type 0 takes names from skillTags and type 1 from skillEffects, both indexed
				// directly by currentWeaponSkillIndex.
				currentText = skillTags[currentWeaponSkillIndex];
	            alertDx = GameConfig.font.stringWidth(currentText);
	            slidePosition = 0;
	            return;
			}
		case 1:
			 if (Inventory2.getInstance().getAccessoryCount() == 0) {
				 return;
			 }else {
				currentText = skillEffects[currentWeaponSkillIndex];
	            alertDx = GameConfig.font.stringWidth(currentText);
	            slidePosition = 0;
	            break;
			}
		default:
			break;
		}
    }

    /** 显示已拥有项目的名称和描述 */
    private void showOwnedInfo(int category, int index) {
        fontBeat = 0;
        switch (category) {
            case 0: {
                if (Inventory2.getInstance().getItemCount() == 0) {
                    // For an empty category only the scroll position and timer are reset.
                    // currentText and descLines keep their previous values.
                    slidePosition = 192;
                    jumpTimer = 80;
                    return;
                }
                // Element 0 of the entry is the id into the ItemDatabase name and description
                // tables, and index must lie within the owned list.
                int itemId = Inventory2.getInstance().getItem(index)[0];
                currentText = ItemDatabase.ITEM_NAME[itemId];
                alertDx = GameConfig.font.stringWidth(currentText);
                slidePosition = 0;
                // Lines break at '&' and wrap at 184 pixels. Each line takes fontHeight + 1, so 3
                // lines at fontHeight 12 give txtHeight 39.
                descLines = Util.wrapText(GameConfig.font, ItemDatabase.ITEM_WORD[itemId], '&', 184);
                txtHeight = descLines.length * (GameConfig.fontHeight + 1);
                jumpTimer = 80;
                break;
            }
            case 1: {
                if (Inventory2.getInstance().getWeaponCount() == 0) {
                    slidePosition = 192;
                    jumpTimer = 80;
                    return;
                }
                int weaponId = Inventory2.getInstance().getWeapon(index)[0];
                currentText = ItemDatabase.WEAPON_NAME[weaponId];
                alertDx = GameConfig.font.stringWidth(currentText);
                slidePosition = 0;
                descLines = Util.wrapText(GameConfig.font, ItemDatabase.WEAPON_WORD[weaponId], '&', 184);
                txtHeight = descLines.length * (GameConfig.fontHeight + 1);
                jumpTimer = 80;
                return;
            }
            case 2: {
                if (Inventory2.getInstance().getAccessoryCount() == 0) {
                    slidePosition = 192;
                    jumpTimer = 80;
                    return;
                }
                int accessoryId = Inventory2.getInstance().getAccessory(index)[0];
                currentText = ItemDatabase.ACCESSORY_NAME[accessoryId];
                alertDx = GameConfig.font.stringWidth(currentText);
                slidePosition = 0;
                descLines = Util.wrapText(GameConfig.font, ItemDatabase.ACCESSORY_WORD[accessoryId], '&', 184);
                txtHeight = descLines.length * (GameConfig.fontHeight + 1);
                jumpTimer = 80;
                return;
            }
            default:
                break;
        }
    }

    /** 显示可获得项目的名称和描述 */
    private void showAvailableInfo(int category, int index) {
        fontBeat = 0;
        switch (category) {
            case 0: {
                if (Inventory2.getInstance().getAvailableItemCount() == 0) {
                    slidePosition = 192;
                    jumpTimer = 80;
                    return;
                }
                int itemId = Inventory2.getInstance().getAvailableItem(index)[0];
                currentText = ItemDatabase.ITEM_NAME[itemId];
                alertDx = GameConfig.font.stringWidth(currentText);
                slidePosition = 0;
                descLines = Util.wrapText(GameConfig.font, ItemDatabase.ITEM_WORD[itemId], '&', 184);
                txtHeight = descLines.length * (GameConfig.fontHeight + 1);
                jumpTimer = 80;
                break;
            }
            case 1: {
                if (Inventory2.getInstance().getAvailableWeaponCount() == 0) {
                    slidePosition = 192;
                    jumpTimer = 80;
                    return;
                }
                int weaponId = Inventory2.getInstance().getAvailableWeapon(index)[0];
                currentText = ItemDatabase.WEAPON_NAME[weaponId];
                alertDx = GameConfig.font.stringWidth(currentText);
                slidePosition = 0;
                descLines = Util.wrapText(GameConfig.font, ItemDatabase.WEAPON_WORD[weaponId], '&', 184);
                txtHeight = descLines.length * (GameConfig.fontHeight + 1);
                jumpTimer = 80;
                return;
            }
            case 2: {
                if (Inventory2.getInstance().getAvailableAccessoryCount() == 0) {
                    slidePosition = 192;
                    jumpTimer = 80;
                    return;
                }
                int accessoryId = Inventory2.getInstance().getAvailableAccessory(index)[0];
                currentText = ItemDatabase.ACCESSORY_NAME[accessoryId];
                alertDx = GameConfig.font.stringWidth(currentText);
                slidePosition = 0;
                descLines = Util.wrapText(GameConfig.font, ItemDatabase.ACCESSORY_WORD[accessoryId], '&', 184);
                txtHeight = descLines.length * (GameConfig.fontHeight + 1);
                jumpTimer = 80;
                return;
            }
            default:
                break;
        }
    }

    /** 显示剧情说明文字 */
    private void showStoryText(int index) {
        // This uses the same wrapping rule as the item descriptions, but sets jumpTimer to 98
        // instead of 80.
        descLines = Util.wrapText(GameConfig.font, storyLines[index], '&', 184);
        txtHeight = descLines.length * (GameConfig.fontHeight + 1);
        jumpTimer = 98;
    }

    /** 读取技能树地图及起始位置 */
    private void loadSkillMap(int tree, int level) {
        // For example, tree 2 at level 1 loads "/skill/sp_2Lv_1.map". tree and level must also be
        // valid indices into skillStartPos.
        skillTree = Util.instance.loadMap(new StringBuffer().append("/skill/sp_").append(tree).append("Lv_").append(level).append(".map")
                .toString());
        cursorX = GameSaveManager.skillStartPos[tree][level][0];
        cursorY = GameSaveManager.skillStartPos[tree][level][1];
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
                if (skillTree[0][r][col] != 9) {
                    break;
                }
                upFound = 1;
            } else if (skillTree[0][r][col] >= 0 && skillTree[0][r][col] < 8) {
                if (GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][r][col] == -1) {
                    GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][r][col] = 0;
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
                if (skillTree[0][r][col] != 9) {
                    break;
                }
                downFound = 1;
            } else if (skillTree[0][r][col] >= 0 && skillTree[0][r][col] < 8) {
                if (GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][r][col] == -1) {
                    GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][r][col] = 0;
                }
                break;
            }
        }
        // 向左: 横向连线
        int leftFound = -1;
        for (int c = col - 1; c >= 0; c--) {
            if (leftFound == -1) {
                if (skillTree[0][row][c] != 8) {
                    break;
                }
                leftFound = 1;
            } else if (skillTree[0][row][c] >= 0 && skillTree[0][row][c] < 8) {
                if (GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][row][c] == -1) {
                    GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][row][c] = 0;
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
                if (skillTree[0][row][c] != 8) {
                    return;
                }
                rightFound = 1;
            } else if (skillTree[0][row][c] >= 0 && skillTree[0][row][c] < 8) {
                if (GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][row][c] == -1) {
                    GameSaveManager.skillNodeStates[skillTreeIndex][skillLevel][row][c] = 0;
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

    public static int getCurrentLevel() {
        return currentCatLevel2;
    }

    /** 每帧更新: 面板滑动和音量调节 */
    public final void update() {
        switch (slideState) {
            case 2:
                // Collapsing speeds up, starting at 0 with a cap of 10. The offset runs 0, 0, -1,
                // -3, -6, -10, -15, -21, -28, then -36, which is clamped to -35 on the ninth
                // frame.
                panelOffset -= slideSpeed;
                // panelOffsetMirror always moves opposite to panelOffset, so it stays equal to
                // -panelOffset.
                panelOffsetMirror += slideSpeed;
                slideSpeed++;
                if (slideSpeed > 10) {
                    slideSpeed = 10;
                }
                if (panelOffset < -35) {
                    panelOffset = -35;
                    panelOffsetMirror = 35;
                    slideState = 0;
                }
                break;
            case 3:
                // Expanding slows down from 10 with a floor of 1 so it never stalls. The offset
                // runs -35, -25, -16, -8, -1, then 5, which is clamped to 0 on the fifth frame.
                panelOffset += slideSpeed;
                panelOffsetMirror -= slideSpeed;
                slideSpeed--;
                if (slideSpeed < 1) {
                    slideSpeed = 1;
                }
                if (panelOffset > 0) {
                    panelOffset = 0;
                    panelOffsetMirror = 0;
                    slideState = 1;
                }
                break;
            default:
                break;
        }
        // Volume changes only on the first settings row, by one step per frame while the flag is
        // set. The range is 0..100, and decreasing takes priority when both flags are set.
        if (type == 0 && subType == 6 && mode == 2 && settingIndex == 0) {
            if (volumeDown) {
                if (SoundMgr.volume > 0) {
                    SoundMgr.volume--;
                    SoundMgr.instance.applyVolume();
                    if (SoundMgr.volume == 0) {
                        // At 0 playback is stopped, not just muted, which is why raising the
                        // volume from 0 must reload the track.
                        SoundMgr.instance.stop();
                    }
                }
            } else if (volumeUp && SoundMgr.volume < 100) {
                if (SoundMgr.volume == 0) {
                    // 从静音恢复时重新载入并播放
                    SoundMgr.volume++;
                    // The volume is raised to 1 before applyVolume, so the track restarts audible.
                    SoundMgr.instance.load(SoundMgr.instance.currentTrack);
                    SoundMgr.instance.applyVolume();
                    SoundMgr.instance.play();
                } else {
                    SoundMgr.volume++;
                    SoundMgr.instance.applyVolume();
                }
            }
        }
    }

    /**
     * States 2 and 3 set the start position and speed that update() expects: collapse from 0 at
     * speed 0, expand from -35 at speed 10. States 0 and 1 snap straight to the end positions.
     */
    private void setSlideState(int slideState) {
        this.slideState = slideState;
        switch (this.slideState) {
            case 0:
                panelOffset = -35;
                panelOffsetMirror = 35;
                return;
            case 1:
                panelOffset = 0;
                panelOffsetMirror = 0;
                return;
            case 2:
                panelOffset = 0;
                panelOffsetMirror = 0;
                slideSpeed = 0;
                return;
            case 3:
                panelOffset = -35;
                panelOffsetMirror = 35;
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
                if (GameSaveManager.itemFlags[index] == -1) {
                    ItemDatabase.getInstance();
                    switch (ItemDatabase.ITEM_DATA[index][6]) {
                        case 0:
                            Inventory2.getInstance().addAvailableItem(index);
                            return;
                        case 1:
                            return;
                        case 2:
                            GameSaveManager.itemFlags[index] = 0;
                            Inventory2.getInstance().addAvailableItem(index);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                if (GameSaveManager.weaponFlags[index] == -1) {
                    ItemDatabase.getInstance();
                    switch (ItemDatabase.WEAPON_DATA[index][23]) {
                        case 0:
                            Inventory2.getInstance().addAvailableWeapon(index);
                            return;
                        case 1:
                            return;
                        case 2:
                            GameSaveManager.weaponFlags[index] = 0;
                            Inventory2.getInstance().addAvailableWeapon(index);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 2:
                if (GameSaveManager.accessoryFlags[index] == -1) {
                    ItemDatabase.getInstance();
                    switch (ItemDatabase.ACCESSORY_DATA[index][16]) {
                        case 0:
                            Inventory2.getInstance().addAvailableAccessory(index);
                            return;
                        case 1:
                            return;
                        case 2:
                            GameSaveManager.accessoryFlags[index] = 0;
                            Inventory2.getInstance().addAvailableAccessory(index);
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
