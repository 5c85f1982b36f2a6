/*
 * Renders a scrolling, layered tile map through an off-screen buffer that is one tile larger than
 * the screen on each axis and is used as a ring. setMap loads the map, draws the buffer from map
 * cell (0,0) and scrolls to the start cell. scrollBy, scrollTo and centerOn change mapOffsetX and
 * mapOffsetY; each time the view crosses a tile boundary, scrollBy draws the newly exposed map
 * column or row into the buffer slot that has just left view, tracked by loadedX and loadedY.
 * paint copies the buffer to the screen in up to four rectangles to undo the wrap. mapType chooses
 * how a map value becomes a tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap {

    /**
     * The screen size rounded up to whole tiles plus one margin tile. On a 240 by 320 screen with
     * 24-pixel tiles this gives 264 and 360, or 11 columns and 15 rows.
     */
    private final int bufferW, bufferH;
    private final int bufferCols, bufferRows;
    private final int screenW, screenH;
    /**
     * Map pixel position, always a multiple of tileSize, of the first column and row the buffer
     * holds. Its value modulo bufferW or bufferH is where that column or row sits in the ring.
     */
    private int loadedX, loadedY;
    /**
     * Map pixel shown at the screen's top-left corner; scrollBy keeps it between 0 and maxScrollX
     * or maxScrollY.
     */
    private int mapOffsetX, mapOffsetY;
    private Image bufferImage;
    private Graphics bufferGraphics;
    private final int margin;
    /**
     * Number of tiles in one row of the tileset image, taken from its width in setMap. It turns a
     * map value into a sheet column (value % tilesAcross) and row (value / tilesAcross).
     */
    private int tilesAcross;
    private final byte mapType;
    // mapType 0 draws from tileImage, 1 from tileImages, 2 from tileImages2D
    private Image tileImage;
    private Image[] tileImages;
    private Image[][] tileImages2D;
    /**
     * Indexed [layer][row][col]. Layer 0 fixes mapRows and mapCols, so every other layer must be
     * at least that large.
     */
    private short[][][] mapData;
    private short layerCount;
    private int tileSize;
    private int mapCols, mapRows;
    /**
     * Map width minus screen width, the largest allowed mapOffsetX; it is negative when the map is
     * narrower than the screen.
     */
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Pixels centerOn moves on each axis per call while the target is more than 4 pixels from the
     * screen centre.
     */
    private int scrollStep;
    private int prevStep;
    private int pendingX, pendingY;
    private boolean dirty;

    /**
     * The extra margin tile matters because a view offset that is not a whole tile spans one more
     * tile than the screen holds. Example: a height of 320 with 24-pixel tiles rounds up to 336,
     * and the margin makes bufferH 360.
     */
    private TileMap(int width, int height, int tileSize, int layers, byte mapType) {
        this.mapType = mapType;
        screenW = width;
        screenH = height;
        this.tileSize = tileSize;
        margin = tileSize;
        int roundedW = 0;
        while (roundedW < screenW) {
            roundedW += tileSize;
        }
        this.bufferW = margin + roundedW;
        int roundedH = 0;
        while (roundedH < screenH) {
            roundedH += tileSize;
        }
        this.bufferH = margin + roundedH;

        bufferCols = bufferW / tileSize;
        bufferRows = bufferH / tileSize;
        // The buffer image is created once and redrawn in place for every map.
        bufferImage = Image.createImage(bufferW, bufferH);
        bufferGraphics = bufferImage.getGraphics();
    }

    /**
     * width, height and scrollStep are not passed on: the map always gets a 240 by 320 screen and
     * 24-pixel tiles, and scrollStep is set later by setMap.
     */
    public TileMap(int width, int height, int scrollStep, byte mapType) {
        this(240, 320, 24, 1, mapType);
    }

    /**
     * Puts the view and the ring back at map cell (0,0), so drawBuffer can fill the buffer slot
     * for slot.
     */
    private void reset() {
        loadedX = 0;
        loadedY = 0;
        mapOffsetX = 0;
        mapOffsetY = 0;
        prevStep = scrollStep;
        dirty = false;
        pendingX = 0;
        pendingY = 0;
    }

    /**
     * Only tileImage is set here, which is what mapType 0 draws from. tilesAcross must be computed
     * before loadMapData, because drawing divides by it; a tileset narrower than one tile makes it
     * 0, and the resulting ArithmeticException is caught in loadMapData.
     */
    public final void setMap(Image tile, short[][][] theMap, int startRow, int startCol, int step) {
        reset();
        layerCount = (short) theMap.length;
        scrollStep = step;
        tileImage = tile;
        tilesAcross = tileImage.getWidth() / tileSize;
        loadMapData(theMap, startRow, startCol);
    }

    private void loadMapData(short[][][] theMap, int startRow, int startCol) {
        try {
            mapData = theMap;
        } catch (Exception e) {
            String diag = "地图数据传入错误-------themapArraydateisExceptione";
        }
        // Both sizes come from layer 0, row 0.
        mapRows = mapData[0].length;
        mapCols = mapData[0][0].length;
        String titleW = "titleW:  " + mapCols;
        String titleH = "titleH:  " + mapRows;
        String titleMapW = "MapW:  " + (tileSize * mapCols);
        String titleMapH = "MapH:  " + (tileSize * mapRows);
        maxScrollX = (tileSize * mapCols) - screenW;
        maxScrollY = (tileSize * mapRows) - screenH;
        String mapx = "mapLastx:  " + maxScrollX + "  scrWidth: " + screenW;
        String mapy = "mapLasty:  " + maxScrollY + "  scrHeight: " + screenH;
        // Drawn while loadedX and loadedY are 0, so buffer slot (i, j) holds map cell (i, j). A
        // failure here is caught, and the start scroll still runs.
        try {
            drawBuffer();
        } catch (Exception e) {
            String initBufferException = "initBuffer 错误";
        }
        try {
            mapOffsetX = 0;
            mapOffsetY = 0;
            // Moving one tile at a time lets scrollBy load each exposed row and column in turn.
            // Example: startRow 3 moves to 24, 48 and 72; rows load at 48 and 72, leaving loadedY
            // at 48. Rows are scrolled before columns.
            for (int i = 0; i < startRow; i++) {
                scrollBy(0, tileSize);
            }
            for (int i = 0; i < startCol; i++) {
                scrollBy(tileSize, 0);
            }
        } catch (Exception e) {
            System.out.println("移动错误-------Mapmoveisexception");
        }
    }

    private void drawBuffer() {
        int layer = 0;
        int mapRow = 0;
        int tileX = 0;
        int tileY = 0;
        int targetX, targetY;
        switch (this.mapType) {
            case 0:
                // A map smaller than the buffer fills only the cells it has.
                for (int j = 0; j < bufferRows && j < mapRows; j++) {
                    for (int i = 0; i < bufferCols && i < mapCols; i++) {
                        layer = 0;
                        if (mapType == 0) {
                            while (layer < layerCount) {
                                tileX = getTileX(layer, j, i);
                                tileY = getTileY(layer, j, i);
                                if (tileX != -1 && tileY != -1) {
                                    targetX = i * tileSize;
                                    targetY = j * tileSize;
                                    bufferGraphics.setClip(targetX, targetY, tileSize, tileSize);
                                    // The clip limits drawing to one cell, and the whole tileset
                                    // is shifted so only the chosen tile shows. Example: with
                                    // tilesAcross 10, a value of 23 gives tileX 72 and tileY 48,
                                    // the fourth tile of the third sheet row.
                                    bufferGraphics.drawImage(tileImage, targetX - tileX, targetY - tileY, 0);
                                }
                                layer++;
                            }
                        }
                    }
                }
                break;
            case 1:
                // Types 1 and 2 are not bounded by mapRows and mapCols, so their maps must cover
                // at least bufferRows by bufferCols cells.
                for (int j = 0; j < bufferRows; j++) {
                    for (int i = 0; i < bufferCols; i++) {
                        layer = 0;
                        int tileIndex;
                        if (mapType == 1) {
                            while (layer < layerCount) {
                                // For type 1, getTileX returns the raw map value, an index into
                                // tileImages, and -1 leaves the cell to the layers below.
                                tileIndex = getTileX(layer, j, i);
                                if (tileIndex != -1) {
                                    targetX = i * tileSize;
                                    targetY = j * tileSize;
                                    bufferGraphics.drawImage(tileImages[tileIndex], targetX, targetY, 0);
                                }
                                layer++;
                            }
                        }
                    }
                }
                break;
            case 2:
                for (int j = 0; j < bufferRows; j++) {
                    for (int i = 0; i < bufferCols; i++) {
                        layer = 0;
                        if (mapType == 2) {
                            while (layer < layerCount) {
                                tileX = getTileX(layer, j, i);
                                tileY = getTileY(layer, j, i);
                                if (tileX != -1 && tileY != -1) {
                                    targetX = i * tileSize;
                                    targetY = j * tileSize;
                                    // For type 2, the map value is split into a row (value /
                                    // tilesAcross) and a column (value % tilesAcross) of
                                    // tileImages2D.
                                    bufferGraphics.drawImage(this.tileImages2D[tileY][tileX], targetX, targetY, 0);
                                }
                                layer++;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Moves the view by the given amount and redraws the buffer column or row
     * that comes into view; the buffer wraps around.
     */
    private void scrollBy(int x, int y) {
        try {
            x = mapOffsetX + x;
            y = mapOffsetY + y;
            // A move past the left or top edge stops at 0, as one past the far edge stops there.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            // Past the far edge, the offset is pinned to the limit and nothing is drawn. The
            // return also skips the other axis, so callers move one axis per call, as scrollTo,
            // centerOn and loadMapData do.
            if (x > maxScrollX) {
                mapOffsetX = maxScrollX;
                return;
            }
            if (y > maxScrollY) {
                mapOffsetY = maxScrollY;
                return;
            }
            this.mapOffsetX = x;
            this.mapOffsetY = y;
            // The view has gone more than one margin tile past loadedX, so the next map column to
            // the right, (loadedX + bufferW) / tileSize, replaces column loadedX / tileSize in its
            // ring slot. Example: loadedX 0 and x 25 load column 264 / 24 = 11 into buffer x 0,
            // and loadedX becomes 24. Past the map's last column, nothing is loaded.
            if (x > loadedX + margin) {
                int tileCol = (loadedX + bufferW) / tileSize;
                if (tileCol < mapCols) {
                    drawColumn(tileCol, getLoadedRow(), getRemainRows(), getTileOffsetX(), getTileOffsetY());
                    loadedX += tileSize;
                }
            }
            // When moving left, loadedX steps back first, so the newly exposed column loadedX /
            // tileSize is drawn into its own slot.
            if (x < loadedX) {
                loadedX -= tileSize;
                drawColumn(getLoadedCol(), getLoadedRow(), getRemainRows(), getTileOffsetX(), getTileOffsetY());
            }
            // Each call loads at most one column and one row, so a single move must not exceed
            // tileSize or buffer slots keep old tiles; scrollTo splits longer moves.
            if (y > loadedY + margin) {
                int tileRow = (loadedY + bufferH) / tileSize;
                if (tileRow < mapRows) {
                    drawRow(getLoadedCol(), tileRow, getRemainCols(), getTileOffsetX(), getTileOffsetY());
                    loadedY += tileSize;
                }
            }
            if (y < loadedY) {
                loadedY -= tileSize;
                drawRow(getLoadedCol(), getLoadedRow(), getRemainCols(), getTileOffsetX(), getTileOffsetY());
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            String s = "x = " + x;
            s = "mapLastx  = " + maxScrollX;
            s = "y = " + y;
            s = "mapLasty  = " + maxScrollY;
            s = "carx = " + loadedX + " buffSize = " + margin;
            s = "---------------";
        }
    }

    /**
     * Moves in whole tiles, then the remainder, with all of x before y. Example: tile 24 and
     * remainX -60 give abs(-60 / 24) = 2 steps of -24 and then -(60 % 24) = -12.
     */
    public final void scrollTo(int x, int y) {
        int remainX = x - mapOffsetX;
        int remainY = y - mapOffsetY;
        int xTiles = Math.abs(remainX / tileSize);
        int yTiles = Math.abs(remainY / tileSize);
        for (int i = 0; i < xTiles; i++) {
            if (remainX < 0) {
                scrollBy(-tileSize, 0);
            } else {
                scrollBy(tileSize, 0);
            }
        }
        if (Math.abs(remainX) % tileSize != 0) {
            if (remainX < 0) {
                scrollBy(-(Math.abs(remainX) % tileSize), 0);
            } else {
                scrollBy(Math.abs(remainX) % tileSize, 0);
            }
        }
        for (int i = 0; i < yTiles; i++) {
            if (remainY < 0) {
                scrollBy(0, -tileSize);
            } else {
                scrollBy(0, tileSize);
            }
        }
        if (Math.abs(remainY) % tileSize != 0) {
            if (remainY < 0) {
                scrollBy(0, -(Math.abs(remainY) % tileSize));
            } else {
                scrollBy(0, (Math.abs(remainY) % tileSize));
            }
        }
    }

    private int getLoadedCol() {
        return loadedX / tileSize;
    }

    private int getLoadedRow() {
        return loadedY / tileSize;
    }

    /**
     * Buffer pixel x of the slot holding column loadedX / tileSize. Example: loadedX 264 wraps
     * back to slot 0 when bufferW is 264.
     */
    private int getTileOffsetX() {
        return loadedX % bufferW;
    }

    private int getTileOffsetY() {
        return loadedY % bufferH;
    }

    /**
     * Rows from loadedY's slot to the bottom of the buffer. Example: loadedY 48 with bufferH 360
     * gives bufferY 48 and (360 - 48) / 24 = 13 rows.
     */
    private int getRemainRows() {
        return (bufferH - loadedY % bufferH) / tileSize;
    }

    private int getRemainCols() {
        return (bufferW - loadedX % bufferW) / tileSize;
    }

    /**
     * remainRows is the count of rows that fit below the wrap point, bufferX and bufferY are the
     * buffer pixel position; rows past remainRows wrap to the top of the buffer.
     */
    private void drawColumn(int tileColumn, int tileRow, int remainRows, int bufferX, int bufferY) {
        // The column is drawn starting at map row tileRow, which scrollBy sets to loadedY /
        // tileSize, so its cells line up with the rows already in the buffer.
        int layer = 0;
        int row = 0;
        int yoffset = 0;
        int xoffset = 0;
        int curTileNo = 0;
        switch (mapType) {
            case 0:
                // Type 0 draws every layer without testing for empty cells and stops at the map's
                // last row.
                for (row = 0; row < remainRows && tileRow + row < mapRows; row++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        xoffset = getTileX(layer, tileRow + row, tileColumn);
                        yoffset = getTileY(layer, tileRow + row, tileColumn);
                        int targetY = row * tileSize + bufferY;
                        bufferGraphics.setClip(bufferX, targetY, tileSize, tileSize);
                        bufferGraphics.drawImage(tileImage, bufferX - xoffset, targetY - yoffset, 0);
                    }
                }
                // Rows that do not fit below the wrap point continue from buffer y 0.
                for (row = remainRows; row < bufferRows && tileRow + row < mapRows; row++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        yoffset = getTileY(layer, tileRow + row, tileColumn);
                        xoffset = getTileX(layer, tileRow + row, tileColumn);
                        int targetY = (row - remainRows) * tileSize;
                        bufferGraphics.setClip(bufferX, targetY, tileSize, tileSize);
                        bufferGraphics.drawImage(tileImage, bufferX - xoffset, targetY - yoffset, 0);
                    }
                }
                return;
            case 1:
                // Types 1 and 2 are not bounded by mapRows, so the column must have bufferRows
                // cells from tileRow on.
                for (row = 0; row < remainRows; row++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        curTileNo = getTileX(layer, tileRow + row, tileColumn);
                        if (curTileNo != -1) {
                            int targetY = row * tileSize + bufferY;
                            bufferGraphics.drawImage(tileImages[curTileNo], bufferX, targetY, 0);
                        }
                    }
                }
                for (row = remainRows; row < bufferRows; row++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        curTileNo = getTileX(layer, tileRow + row, tileColumn);
                        if (curTileNo != -1) {
                            int targetY = (row - remainRows) * tileSize;
                            bufferGraphics.drawImage(tileImages[curTileNo], bufferX, targetY, 0);
                        }
                    }
                }
                return;
            case 2:
                for (row = 0; row < remainRows; row++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        xoffset = getTileX(layer, tileRow + row, tileColumn);
                        yoffset = getTileY(layer, tileRow + row, tileColumn);
                        if (yoffset != -1 && xoffset != -1) {
                            int targetY = row * tileSize + bufferY;
                            bufferGraphics.drawImage(tileImages2D[yoffset][xoffset], bufferX, targetY, 0);
                        }
                    }
                }
                for (row = remainRows; row < bufferRows; row++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        yoffset = getTileY(layer, tileRow + row, tileColumn);
                        xoffset = getTileX(layer, tileRow + row, tileColumn);
                        if (yoffset != -1 && xoffset != -1) {
                            int targetY = (row - remainRows) * tileSize;
                            bufferGraphics.drawImage(tileImages2D[yoffset][xoffset], bufferX, targetY, 0);
                        }
                    }
                }
                return;
        }
        return;
    }

    /**
     * Counterpart of drawColumn for a row: remainCols cells are drawn from bufferX onward, and the
     * rest wrap to x 0.
     */
    private void drawRow(int tileColumn, int tileRow, int remainCols, int bufferX, int bufferY) {
        // Example: loadedX 48 gives bufferX 48 and remainCols (264 - 48) / 24 = 9, so map columns
        // +0 to +8 land at x 48 to 240 and +9 and +10 wrap to x 0 and 24.
        int layer = 0;
        int col = 0;
        int yoffset = 0;
        int xoffset = 0;
        int curTileNo = 0;
        switch (mapType) {
            case 0:
                // Unlike drawColumn, type 0 here skips cells whose offsets are -1, and it stops at
                // the map's last column.
                for (col = 0; col < remainCols && tileColumn + col < mapCols; col++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        xoffset = getTileX(layer, tileRow, tileColumn + col);
                        yoffset = getTileY(layer, tileRow, tileColumn + col);
                        if (yoffset != -1 && xoffset != -1) {
                            int targetX = col * tileSize + bufferX;
                            bufferGraphics.setClip(targetX, bufferY, tileSize, tileSize);
                            bufferGraphics.drawImage(tileImage, targetX - xoffset, bufferY - yoffset, 0);
                        }
                    }
                }
                for (col = remainCols; col < bufferCols && tileColumn + col < mapCols; col++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        xoffset = getTileX(layer, tileRow, tileColumn + col);
                        yoffset = getTileY(layer, tileRow, tileColumn + col);
                        if (yoffset != -1 && xoffset != -1) {
                            int targetX = (col - remainCols) * tileSize;
                            bufferGraphics.setClip(targetX, bufferY, tileSize, tileSize);
                            bufferGraphics.drawImage(tileImage, targetX - xoffset, bufferY - yoffset, 0);
                        }
                    }
                }
                return;
            case 1:
                // Types 1 and 2 are not bounded by mapCols, so the row must have bufferCols cells
                // from tileColumn on.
                for (col = 0; col < remainCols; col++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        curTileNo = getTileX(layer, tileRow, tileColumn + col);
                        if (curTileNo != -1) {
                            int targetX = col * tileSize + bufferX;
                            bufferGraphics.drawImage(tileImages[curTileNo], targetX, bufferY, 0);
                        }
                    }
                }
                for (col = remainCols; col < bufferCols; col++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        curTileNo = getTileX(layer, tileRow, tileColumn + col);
                        if (curTileNo != -1) {
                            int targetX = (col - remainCols) * tileSize;
                            bufferGraphics.drawImage(tileImages[curTileNo], (targetX), bufferY, 0);
                        }
                    }
                }
                return;
            case 2:
                for (col = 0; col < remainCols; col++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        xoffset = getTileX(layer, tileRow, tileColumn + col);
                        yoffset = getTileY(layer, tileRow, tileColumn + col);
                        if (yoffset != -1 && xoffset != -1) {
                            int targetX = col * tileSize + bufferX;
                            bufferGraphics.drawImage(tileImages2D[yoffset][xoffset], targetX, bufferY, 0);
                        }
                    }
                }
                for (col = remainCols; col < bufferCols; col++) {
                    for (layer = 0; layer < layerCount; layer++) {
                        xoffset = getTileX(layer, tileRow, tileColumn + col);
                        yoffset = getTileY(layer, tileRow, tileColumn + col);
                        if (yoffset != -1 && xoffset != -1) {
                            int targetX = (col - remainCols) * tileSize;
                            bufferGraphics.drawImage(tileImages2D[yoffset][xoffset], targetX, bufferY, 0);
                        }
                    }
                }
                return;
        }
        return;
    }

    /**
     * Type 0 returns the tile's pixel x in the tileset, type 1 the raw map value, and type 2 the
     * tile's column in tileImages2D; any other mapType gives 0.
     */
    private int getTileX(int layer, int row, int col) {
        int result = 0;
        switch (mapType) {
            case 0:
                result = (mapData[layer][row][col] % tilesAcross) * tileSize;
                break;
            case 1:
                result = mapData[layer][row][col];
                break;
            case 2:
                result = mapData[layer][row][col] % tilesAcross;
                break;
            default:
                String ss = "层错误---------the ceng is Excpeion";
                break;
        }
        return result;
    }

    /**
     * Type 1 returns the same raw value as getTileX, so drawing type 1 tests only getTileX for -1.
     */
    private int getTileY(int layer, int row, int col) {
        int result = 0;
        switch (mapType) {
            case 0:
                result = (mapData[layer][row][col] / tilesAcross) * tileSize;
                break;
            case 1:
                result = mapData[layer][row][col];
                break;
            case 2:
                result = (mapData[layer][row][col] / tilesAcross);
                break;
        }
        return result;
    }

    // the buffer wraps around, so it is drawn in up to four parts
    public final void paint(Graphics g, int x, int y) {
        // mapOffsetX % bufferW is the buffer pixel at the screen's left edge. The first part runs
        // from there to the buffer's right and bottom edges, and the other three take the rest
        // from the buffer's left and top. Example: mapOffsetX 300 gives mapX 36 and firstPartW
        // 228, so a 12-pixel strip from buffer x 0 is drawn at x + 228.
        int mapX = mapOffsetX % bufferW;
        int mapY = mapOffsetY % bufferH;
        int firstPartW = bufferW - mapX;
        int firstPartH = bufferH - mapY;
        drawPart(g, bufferImage, mapX, mapY, firstPartW, firstPartH, Sprite.TRANS_NONE, x, y, 0);
        drawPart(g, bufferImage, 0, mapY, screenW - firstPartW, firstPartH, Sprite.TRANS_NONE, x + firstPartW, y, 0);
        drawPart(g, bufferImage, mapX, 0, firstPartW, screenH - firstPartH, Sprite.TRANS_NONE, x, y + firstPartH, 0);
        drawPart(g, bufferImage, 0, 0, screenW - firstPartW, screenH - firstPartH, Sprite.TRANS_NONE, x + firstPartW, y + firstPartH, 0);
    }

    /**
     * A part wider or taller than the screen is cut to screen size, and one with no width or
     * height is skipped. Example: mapOffsetX 0 gives a first part 264 wide, cut to 240, and a
     * second part -24 wide, which is skipped.
     */
    private void drawPart(Graphics g, Image img, int srcX, int srcY, int width, int height, int trans, int destX, int destY, int anchor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width > screenW) {
            width = screenW;
        }
        if (height > screenH) {
            height = screenH;
        }
        g.drawRegion(img, srcX, srcY, width, height, trans, destX, destY, anchor);
    }

    public final int getMapOffsetX() {
        return mapOffsetX;
    }

    public final int getMapOffsetY() {
        return mapOffsetY;
    }

    /**
     * Moves the view so that (x, y) drifts toward the screen centre: by scrollStep while it is
     * more than 4 pixels off, or by the exact gap otherwise. The second test on each axis reads
     * the offset after the first move. Example: centre 120, scrollStep 8 and x - mapOffsetX of 115
     * scroll by -8, leaving 123, and the next test scrolls back by 3 to 120.
     */
    public final void centerOn(int x, int y) {
        if ((x - mapOffsetX) < screenW / 2) {
            if (screenW / 2 - (x - mapOffsetX) > 4) {
                scrollBy(-scrollStep, 0);
            } else {
                scrollBy(-(screenW / 2 - (x - mapOffsetX)), 0);
            }
        }
        if ((x - mapOffsetX) > screenW / 2) {
            if (x - mapOffsetX - screenW / 2 > 4) {
                scrollBy(scrollStep, 0);
            } else {
                scrollBy(x - mapOffsetX - screenW / 2, 0);
            }
        }
        if ((y - mapOffsetY) < screenH / 2) {
            if (screenH / 2 - (y - mapOffsetY) > 4) {
                scrollBy(0, -scrollStep);
            } else {
                scrollBy(0, -(screenH / 2 - (y - mapOffsetY)));
            }
        }
        if ((y - mapOffsetY) > screenH / 2) {
            if (y - mapOffsetY - screenH / 2 > 4) {
                scrollBy(0, scrollStep);
            } else {
                scrollBy(0, y - mapOffsetY - screenH / 2);
            }
        }
    }
}
