/*
 * Keeps the player, the NPCs, the monsters and a grid of 24-pixel tiles for one map, and routes
 * scripted commands, key input, per-frame movement and drawing to them. init loads shared images
 * once, puts the player at StartConfig's position and makes it the current target. loadNpcs and
 * loadMonsters then parse text lines into objects that each keep a link to that player. The
 * player, the target and the image arrays are static, so every instance and the static helpers
 * share them. Key presses, actions and positions go to the target, and updateMovement moves
 * everything before pushing the target out of blocked tiles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class ObjectManager implements KeyHandler {
    /**
     * Static, so reset() and the static helpers reach the same player that instances use; it is
     * created once and reused by later init calls until reset() clears it.
     */
    public static Player2 player = null;
    private Actor[] sprites = null;
    private Npc[] npcs = null;
    /**
     * Filled by loadMonsters; unlike npcs, slots are never left null, and several loops read them
     * without a null check.
     */
    private DataTable[] monsters = null;
    /**
     * Indexed [row][column], one cell per 24-pixel tile; a cell equal to 1 blocks the target in
     * updateMovement, and the corner-slide checks need neighbouring cells equal to 0.
     */
    private short[][] collisionMap = null;
    /**
     * Receives keys, dispatched actions and setTargetPosition, and is the only object
     * updateMovement checks against the collision map; init sets it to the player.
     */
    public static Actor target = null;
    /**
     * Cleared slot by slot on each init but kept allocated; only reset() drops the array itself.
     */
    public static Image[] effectImages = null;
    public static Image[] tileImages = null;
    public static Image faceImage = null;
    public static AnimatedSprite effect = null;
    public static Image npcImage = null;
    
    private int targetX = 0;    //目标角色X坐标
    private int targetY = 0;    //目标角色Y坐标
    private int halfWidth = 0;  //目标角色宽度的一半
    private int halfHeight = 0; //目标角色高度的一半
    private int tileRow = 0;    //格子行
    private int tileCol = 0;    //格子列

    public final void init() {
        // Each image is loaded only while its field is null, so repeated init calls reuse it;
        // reset() nulls faceImage and effect but not npcImage, which therefore stays loaded.
        if (faceImage == null) faceImage = ImageLoader.loadImage("/face/bq.png");
        if (effect == null) effect = new AnimatedSprite("/ui/sz.sprite", "/ui/sz.png");
        if (npcImage == null) npcImage = ImageLoader.loadImage("/npc/yz.png");
        // A player made earlier is reused: it is reset, then placed at StartConfig's position and
        // facing.
        if (this.player == null) this.player = new Player2();
        this.player.active = true;
        this.player.reset();
        this.player.setPosition(StartConfig.startX, StartConfig.startY);
        this.player.setAnimIndex(StartConfig.startDirection);
        // Keys and dispatched actions go to the player until selectTarget picks another object.
        this.target = this.player;
        Npc.cache = null;
        if(effectImages==null) {
            effectImages = new Image[200];
        }
        // Only the references are dropped; the 200 and 10 slot arrays are allocated once and then
        // reused.
        for(int i=0;i<effectImages.length;i++){
            effectImages[i] = null;
        }
        if(tileImages==null){
            tileImages = new Image[10];
        }
        for(int i=0;i<tileImages.length;i++){
            tileImages[i] = null;
        }
    }

    public static void reset() {
        faceImage = null;
        // Leaves player and target null until the next init, which also loads the face image and
        // effect again.
        player = null;
        target = null;
        effect = null;
        effectImages = null;
        tileImages = null;
    }

    public static void resetPlayer() {
        // Needs a player created by init; reset() leaves none.
        player.reset();
    }

    public final void setCollisionMap(short[][] map) {
        // Stored by reference; updateMovement indexes it whenever the target is moving.
        this.collisionMap = map;
    }

    /**
     * Type 0 selects the player, 1 an NPC, 2 a monster and 3 a sprite. An id that is not found
     * leaves the previous target selected. Monster and sprite slots are read without a null check,
     * so those arrays must be fully filled; no sprite list is loaded, so type 3 finds none.
     */
    public final void selectTarget(int type, int id) {
        int i;
        switch(type) {
            case 0:
                this.target = this.player;
                return;
            case 1:
                // Counting down means that with duplicate ids the NPC in the highest slot is
                // chosen.
                for(i = this.npcs.length; --i >= 0; ) {
                    if ((this.npcs[i] != null) && (this.npcs[i].id == id)) {
                        this.target = this.npcs[i];
                        return;
                    }
                }
                return;
            case 2:
                for(i = this.monsters.length; --i >= 0; ) {
                    if (this.monsters[i].id == id) {
                        this.target = this.monsters[i];
                        return;
                    }
                }
                return;
            case 3:
                if (this.sprites == null)
                    return;
                for(i = this.sprites.length; --i >= 0; ) {
                    if (this.sprites[i].id == id) {
                        this.target = this.sprites[i];
                        return;
                    }
                }
                break;
        }
    }

    public static void dispatchAction(byte action) {
        // With no target the action is dropped.
        if (target != null) {
            target.receiveAction(action);
        }
    }

    public final void dispatchActionAll(byte typeId, byte action) {
        switch(typeId) {
            // -1 addresses the player only; any other value reaches every NPC of that typeId, with
            // no early stop, and never the monsters.
            case -1:
                this.player.receiveAction(action);
                break;
            default:
                for(int i = 0; i < this.npcs.length; ++i) {
                    if ((this.npcs[i] != null) && (this.npcs[i].typeId == typeId)) {
                        this.npcs[i].receiveAction(action);
                    }
                }
        }
    }
    
    public static void applyPlayerValue(int type, int value){
        switch(type){
            // Only type 0, the animation index, is handled; other types are ignored.
            case 0:
                player.setAnimIndex(value);
                break;
        }
    }

    /**
     * Unlike setFaceAll, only the first NPC with a matching id changes; type 0 sets the
     * player's face.
     */
    public final void setFace(byte type, byte id, byte face) {
        switch(type) {
            case 0:
                this.player.setFace(face);
                break;
            case 1:
                for(int i = 0; i < this.npcs.length; ++i) {
                    if ((this.npcs[i] != null) && (this.npcs[i].id == id)) {
                        this.npcs[i].setFace(face);
                        return;
                    }
                }
        }
    }

    public final void setFaceAll(byte typeId, byte face) {
        switch(typeId) {
            // -1 sets only the player's face; any other value sets it on every NPC of that typeId.
            case -1:
                this.player.setFace(face);
                break;
            default:
                for(int i = 0; i < this.npcs.length; ++i) {
                    if ((this.npcs[i] != null) && (this.npcs[i].typeId == typeId)) {
                        this.npcs[i].setFace(face);
                    }
                }
        }
    }

    public final void triggerAction(byte type, byte id) {
        switch(type) {
            case 0:
                // Starts the shared effect at animation 0; drawPlayerRow plays it once and clears
                // effectOn at its last frame.
                this.player.effectOn = true;
                effect.setAnimation(0);
                break;
            case 1:
                for(int i = 0; i < this.npcs.length; ++i) {
                    if ((this.npcs[i] != null) && (this.npcs[i].id == id)) {
                        // Only the first NPC with this id is triggered; other types do nothing.
                        this.npcs[i].trigger();
                        return;
                    }
                }
        }
    }

    public final void setActiveAll(byte type, boolean active) {
        int i;
        switch(type) {
            case 0:
                // Type 0 sets only the player, 1 every NPC, 2 every monster; other values do
                // nothing.
                this.player.active = active;
                return;
            case 1:
                // Empty NPC slots, left by lines with id -1, are skipped.
                for(i = 0; i < this.npcs.length; ++i) {
                    if (this.npcs[i] != null) {
                        this.npcs[i].active = active;
                    }
                }
                return;
            case 2:
                // Every monster slot is used directly, so monsters must have been loaded.
                for(i = 0; i < this.monsters.length; ++i) {
                    this.monsters[i].active = active;
                }
                break;
        }
    }

    public final void setActive(byte type, byte id, boolean active) {
        int i;
        switch(type) {
            case 0:
                this.player.active = active;
                return;
            case 1:
                for(i = 0; i < this.npcs.length; ++i) {
                    // Stops at the first match; a missing id changes nothing.
                    if ((this.npcs[i] != null) && (this.npcs[i].id == id)) {
                        this.npcs[i].active = active;
                        return;
                    }
                }
                return;
            case 2:
                for(i = 0; i < this.monsters.length; ++i) {
                    if (this.monsters[i].id == id) {
                        this.monsters[i].active = active;
                        return;
                    }
                }
                break;
        }
    }

    public static void setTargetPosition(int x, int y) {
        if (target != null) {
            target.setPosition(x, y);
        }
    }

    public final void keyPressed(int key) {
        // Keys reach only the current target.
        if (target != null) {
            target.keyPressed(key);
        }
    }

    public final void keyReleased(int key) {
        if (target != null) {
            target.keyReleased(key);
        }
    }
    
    public static void clearDirection(){
        if(target!=null){
            // Both key slots are emptied, so updateMovement stops treating the target as moving.
            target.keyStack[0] = -1;
            target.keyStack[1] = -1;
        }
    }

    /**
     * The player is drawn without the Camera offset while NPCs are shifted by it.
     */
    public final void draw(Graphics g, int x, int y) {
        if (player != null){
            player.paint(g, x, y);
        }
        
        
        if (this.npcs != null)
            for(int i = 0; i < this.npcs.length; ++i) {
                if (this.npcs[i] != null) {
                    // Only shadows are drawn here; the NPC bodies come from drawNpcRow.
                    this.npcs[i].drawShadow(g, x - Camera.offsetX, y - Camera.offsetY);
                }
            }
    }


    public final void drawNpcRow(Graphics g, int row, int x, int y) {
        if (this.npcs == null)
            return;
        for(int i = 0; i < this.npcs.length; ++i) {
            // y / 24 gives the tile row, so an NPC at y = 50 or y = 48 is drawn with row 2.
            if ((this.npcs[i] != null) && ((this.npcs[i].y / 24) == row)) {
                this.npcs[i].drawAt(g, x - Camera.offsetX, y - Camera.offsetY);
            }
        }
    }
    
    public final void drawMonsterRow(Graphics g, int row, int x, int y) {
        if (this.monsters == null)
            return;
        for(int i = 0; i < this.monsters.length; ++i) {
            // Same row test as drawNpcRow, but monster slots have no null check.
            if ((this.monsters[i].y / 24) == row) {
                this.monsters[i].drawAt(g, x - Camera.offsetX, y - Camera.offsetY);
            }
        }
    }
    
    public static void drawPlayerRow(Graphics g, int row, int x, int y) {
        if (player == null) {
            return;
        }
        // The player is drawn in the row holding its y, like NPCs and monsters.
        if ((player.y / 24) == row) {
            Player2 p = player;
            if (p.active) {
                p.bodySprite.draw(g, p.x + x - Camera.offsetX, p.y + y - Camera.offsetY);
                // Advancing the frame while drawing ties animation speed to how often this row is
                // drawn.
                p.bodySprite.nextFrame();
                // faceIndex -1 means no icon. It is reset to -1 once the icon reaches its last frame,
                // so the icon plays once.
                if (p.faceIndex != -1) {
                    // icon drawn 40 pixels above the player
                    p.faceSprite.draw(g, p.x + x - Camera.offsetX, p.y - 40 + y - Camera.offsetY);
                    p.faceSprite.nextFrame();
                    if (p.faceSprite.getFrame() >= p.faceSprite.getFrameCount() - 1) {
                        p.faceIndex = -1;
                    }
                }
            }
            // The effect is checked outside the active test, so it still plays while the player is
            // hidden.
            if (p.effectOn) {
                effect.draw(g, p.x + x - Camera.offsetX, p.y + y - Camera.offsetY);
                effect.nextFrame();
                if (effect.getFrame() >= effect.getFrameCount() - 1) {
                    p.effectOn = false;
                }
            }
        }
    }

    public static int getTargetX() {
        if (target != null) {
            return target.x;
        }
        // -1000 is returned when there is no target; getTargetY does the same.
        return -1000;
    }

    public static int getTargetY() {
        if (target != null) {
            return target.y;
        }
        return -1000;
    }


    public final void updateMovement() {
        int i;

        if(player!=null){
            // Everything moves first; the collision pass below then corrects only the target, so
            // other objects are not checked against collisionMap here.
            player.moveByInput();
        }
        
        if(monsters!=null){
            for(i=0 ; i<monsters.length ; i++){
                // Monster slots are updated without a null check.
                monsters[i].update();
            }
        }
        
        if (npcs != null)
            for(i = 0; i < npcs.length; ++i) {
                if (npcs[i] != null) {
                    npcs[i].update();
                }
            }
        
        // Only runs for mode 0, the mode this class never gives NPCs (1) or monsters (2), and only
        // while keyStack[0] is not -1.
        if ((target.keyStack[0] != -1) && (target.mode == 0)) {
            // Position and half sizes are copied before any change, so the slide tests below still
            // use the position from before the push.
            this.targetX = target.x;
            this.targetY = target.y;
            this.halfWidth = target.width / 2;
            this.halfHeight = target.height / 2;
            // Each direction probes the edge the target moves toward: 0 the top edge, 1 the
            // bottom, 2 the left and 3 the right; each case makes at most one correction and
            // returns.
            switch(target.direction) {
                case 0:
                    // Tile under the middle of the top edge; y = 60 with height 24 gives (60 - 12)
                    // / 24 = row 2.
                    this.tileRow =
                            (this.targetY - this.halfHeight) / 24;
                    this.tileCol =
                            this.targetX / 24;
                    

                        // Blocked: the top edge is put at the start of the next row down; for row
                        // 2 that is y = 3 * 24 + 12 = 84.
                        if((this.collisionMap[this.tileRow][this.tileCol] == 1) ){
                            target.y = (this.tileRow + 1 ) * 24 + this.halfHeight;
                            // On the left half of the tile the target slides 2 pixels left if the
                            // column to its left is free in its current row and the row above,
                            // easing it round the corner.
                            if((this.targetX % 24) < 12){
                                //碰撞点在格子左边
                                if(this.tileCol - 1 >= 0){
                                    if((this.collisionMap[this.targetY / 24][this.tileCol - 1] == 0) &&
                                            (this.collisionMap[this.targetY / 24 - 1][this.tileCol - 1] == 0)){
                                        target.x -= 2;
                                        return;
                                    }
                                }
                            }else{
                                //碰撞点在格子右边
                                if(this.tileCol + 1 < this.collisionMap[0].length){
                                    if((this.collisionMap[this.targetY / 24][this.tileCol + 1] == 0) &&
                                            (this.collisionMap[this.targetY / 24 - 1][this.tileCol + 1] == 0)){
                                        target.x += 2;
                                        return;
                                    }
                                }
                            }
                        }else {
                            // The middle is free, so the top-left and top-right corners are
                            // tested; a blocked corner pushes the target down and 2 pixels away
                            // from that corner.
                            if(this.collisionMap[(this.targetY - this.halfHeight) / 24][(this.targetX - this.halfWidth) / 24] == 1){
                                target.y = (this.tileRow + 1 ) * 24 + this.halfHeight;
                                target.x += 2;
                                return;
                            }
                             if(this.collisionMap[(this.targetY - this.halfHeight) / 24][(this.targetX + this.halfWidth) / 24] == 1){
                                target.y = (this.tileRow + 1 ) * 24 + this.halfHeight;
                                target.x -= 2;
                                return;
                            }
                        }
                        
                break;
                case 1:
                    // Bottom-edge probe; y = 60 with height 24 gives (60 + 12) / 24 = row 3.
                    this.tileRow =
                            (this.targetY + this.halfHeight) / 24;
                    this.tileCol =
                            this.targetX / 24;
                    // Past the last row the bottom edge is held inside the map: with 10 rows, row
                    // 10 gives y = 240 - 12 - 1 = 227, bottom edge at pixel 239.
                    if(this.tileRow >= this.collisionMap.length){
                        target.y = this.tileRow * 24 - this.halfHeight - 1;
                        return;
                    }

                    if (this.collisionMap[this.tileRow][this.tileCol] == 1) {
                        // The -1 leaves the bottom edge one pixel above the blocked row, not on
                        // it.
                        target.y = this.tileRow * 24 - this.halfHeight - 1;
                        if((this.targetX % 24) < 12){
                            if(this.tileCol - 1 >= 0){
                                if((this.collisionMap[this.targetY / 24][this.tileCol - 1] == 0)
                                        && (this.collisionMap[this.targetY / 24 + 1][this.tileCol - 1] == 0)){
                                        target.x -= 2;
                                        return;
                                }
                            }
                        }else{
                            if(this.tileCol + 1 < this.collisionMap[0].length){
                                if((this.collisionMap[this.targetY / 24][this.tileCol + 1] == 0)
                                        && (this.collisionMap[this.targetY / 24 + 1][this.tileCol + 1] == 0)){
                                        target.x += 2;
                                        return;
                                }
                            }
                        }
                        
                    }else{
                        // As in case 0, a blocked bottom corner nudges the target 2 pixels away
                        // from it after the push up.
                        if(this.collisionMap[(this.targetY + this.halfHeight) / 24][(this.targetX - this.halfWidth) / 24] == 1){
                            target.y = this.tileRow * 24 - this.halfHeight - 1;
                            target.x += 2;
                            return;
                        }
                         if(this.collisionMap[(this.targetY + this.halfHeight) / 24][(this.targetX + this.halfWidth) / 24] == 1){
                            target.y = this.tileRow * 24 - this.halfHeight - 1;
                            target.x -= 2;
                            return;
                        }
                    }
                    
                    
                    break;
                case 2:
                    // Left-edge probe at the centre row; x = 30 with width 24 gives (30 - 12) / 24
                    // = column 0.
                    this.tileRow = this.targetY / 24;
                    this.tileCol = (this.targetX - this.halfWidth) / 24;
                    
                    if(this.collisionMap[this.tileRow][this.tileCol] == 1){
                        // The left edge is put at the start of the next column right; for column 0
                        // that is x = 24 + 12 = 36.
                        target.x = (this.tileCol + 1 ) * 24 + this.halfWidth;
                        // Upper half of the tile: slide up 2 if the row above is free at the
                        // target's column and the one to its left.
                        if((this.targetY % 24) < 12){
                            if(this.tileRow - 1 >= 0){
                                
                                 if(this.collisionMap[this.tileRow - 1][this.targetX / 24] == 0
                                        && this.collisionMap[this.tileRow - 1][this.targetX / 24 - 1] == 0){
                                    
                                    target.y -= 2;
                                    return;
                                }
                                    
                            }
                        }else{
                            if(this.tileRow + 1 < this.collisionMap.length){
                                
                                    if(this.collisionMap[this.tileRow + 1][this.targetX / 24] == 0
                                        && this.collisionMap[this.tileRow + 1][this.targetX / 24 - 1] == 0){
                                        
                                        target.y += 2;
                                        return;
                                    }
                                    
                            }
                        }
                    }else {
                        // Left corners: a blocked top-left moves it down 2, a blocked bottom-left
                        // moves it up 2, each after the push right.
                        if(this.collisionMap[(this.targetY - this.halfHeight) / 24][(this.targetX - this.halfWidth) / 24] == 1){
                            target.x = (this.tileCol + 1 ) * 24 + this.halfWidth;
                            target.y += 2;
                            return;
                        }
                         if(this.collisionMap[(this.targetY + this.halfHeight) / 24][(this.targetX - this.halfWidth) / 24] == 1){
                            target.x = (this.tileCol + 1 ) * 24 + this.halfWidth;
                            target.y -= 2;
                            return;
                        }
                    }
                    

                    break;
                case 3:
                    this.tileRow =
                            this.targetY / 24;
                    this.tileCol =
                            (this.targetX + this.halfWidth) / 24;
                    // Past the last column the right edge is held inside the map, at x = columns *
                    // 24 - halfWidth - 1.
                    if(this.tileCol >= this.collisionMap[0].length){
                        target.x = this.tileCol * 24 - this.halfWidth - 1;
                        return;
                    }
                        
                    if (this.collisionMap[this.tileRow][this.tileCol] == 1){
                        // The right edge is left one pixel before the blocked column.
                        target.x = this.tileCol * 24 - this.halfWidth - 1;
                        
                        if((this.targetY % 24) < 12){
                            
                            if(this.tileRow - 1 >= 0){
                                if((this.collisionMap[this.tileRow - 1][this.targetX / 24] == 0)
                                        && (this.collisionMap[this.tileRow - 1][this.targetX / 24 + 1] == 0)){
                                    target.y -= 2;
                                    return;
                                }
                            }
                        }else{
                            if(this.tileRow + 1 < this.collisionMap.length){
                                if((this.collisionMap[this.tileRow + 1][this.targetX / 24] == 0)
                                        && (this.collisionMap[this.tileRow + 1][this.targetX / 24 + 1] == 0)){
                                    target.y += 2;
                                    return;
                                }
                            }
                        }
                        

                    }else{
                        // Right corners, mirroring case 2: top blocked moves down 2, bottom
                        // blocked moves up 2.
                        if(this.collisionMap[(this.targetY - this.halfHeight) / 24][(this.targetX + this.halfWidth) / 24] == 1){
                            target.x = this.tileCol * 24 - this.halfWidth - 1;
                            target.y += 2;
                            return;
                        }
                        if(this.collisionMap[(this.targetY + this.halfHeight) / 24][(this.targetX + this.halfWidth) / 24] == 1){
                            target.x = this.tileCol * 24 - this.halfWidth - 1;
                            target.y -= 2;
                            return;
                        }
                    }
                    
                    break;
            }
        }
    }



    /**
     * A null, empty or "null" string clears the monsters. Each CRLF line is
     * id|level|x|y|speed|walkDirection|delay; the first field fills both id and typeId, and the start
     * position is stored as baseX/baseY. A missing field or a number that does not parse throws.
     */
    public final void loadMonsters(String data) {
        if (data == null) {
            this.monsters = null;
            return;
        }
        if ((data.equals("null")) || (data.equals(""))) {
            this.monsters = null;
            return;
        }
        String[] lines = GameUtil.splitString(data.trim(), "\r\n");
        this.monsters = new DataTable[lines.length];
        for(int i = 0; i < lines.length; ++i) {
            String[] parts = GameUtil.splitString(lines[i].trim(), "|");
            this.monsters[i] = new DataTable();
            this.monsters[i].id = Integer.parseInt(parts[0].trim());
            this.monsters[i].typeId = Integer.parseInt(parts[0].trim());
            this.monsters[i].mode = 2;
            this.monsters[i].level = Integer.parseInt(parts[1].trim());
            this.monsters[i].x = Integer.parseInt(parts[2].trim());
            this.monsters[i].y = Integer.parseInt(parts[3].trim());
            this.monsters[i].baseX = this.monsters[i].x;
            this.monsters[i].baseY = this.monsters[i].y;
            this.monsters[i].speed = Integer.parseInt(parts[4].trim());
            this.monsters[i].walkDirection = Integer.parseInt(parts[5].trim());
            this.monsters[i].delay = Integer.parseInt(parts[6].trim());
            // The player is linked only after init() returns.
            this.monsters[i].init();
            this.monsters[i].player = this.player;
        }
    }

    /**
     * Same null, empty and "null" handling as loadMonsters; each line is
     * id|typeId|level|x|y|direction with an optional seventh param field, which defaults to -1.
     */
    public final void loadNpcs(String data) {
        if (data == null) {
            this.npcs = null;
            return;
        }
        if ((data.equals("null")) || (data.equals(""))) {
            this.npcs = null;
            return;
        }
        String[] lines = GameUtil.splitString(data.trim(), "\r\n");
        this.npcs = new Npc[lines.length];
        for(int i = 0; i < lines.length; ++i) {
            String[] parts = GameUtil.splitString(lines[i]
                    .trim(),
                    "|");
            // An id of -1 keeps the slot empty, which is why the NPC loops skip null entries; the
            // array length still counts that line.
            if (Integer.parseInt(parts[0].trim()) == -1) {
                this.npcs[i] = null;
            } else {
                this.npcs[i] = new Npc();
                this.npcs[i].id = Integer.parseInt(parts[0].trim());
                this.npcs[i].typeId = Integer.parseInt(parts[1].trim());
                this.npcs[i].mode = 1;
                this.npcs[i].level = Integer.parseInt(parts[2].trim());
                this.npcs[i].x = Integer.parseInt(parts[3].trim());
                this.npcs[i].y = Integer.parseInt(parts[4].trim());
                // Unlike monsters, the player is linked before init() runs.
                this.npcs[i].player = this.player;
                
                this.npcs[i].direction = Integer.parseInt(parts[5].trim());
                if(parts.length>6){
                    this.npcs[i].param = Integer.parseInt(parts[6].trim());
                }else{
                    this.npcs[i].param = -1;
                }
                
                // A failing init is only logged with its typeId; the NPC stays in the array with
                // whatever state it had reached.
                try {
                    this.npcs[i].init();
                } catch (Exception ex) {
                    System.out.println("初始化NPC ID=" + this.npcs[i].typeId + "出错");
                }
            }
        }
    }

}
