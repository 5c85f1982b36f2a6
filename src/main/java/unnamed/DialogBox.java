package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox
{
	/**
	 * Text grid geometry set by layoutGrid: top-left pixel of the first glyph cell, the grid's
	 * pixel height, and how many cells fit per row and per column.
	 */
	private int originX, originY, areaHeight, columns, rows;
	private int boxX, boxY, boxWidth, boxHeight;
	private boolean dirty = false;
	
	/**
	 * Values used in this class: 0 shows text, 1 and 3 slide the box in, 2 and 4 slide it out, and
	 * 5 is set when closing ends; paint draws nothing in state 5.
	 */
	private byte state = 0x0;
	/**
	 * Records which opening state was used, so onKey can pick the matching closing state (1 leads
	 * to 2, 3 leads to 4).
	 */
	private byte prevState = 0x0;
	private byte frame = 0;
	
	/**
	 * Slide distance in pixels for each animation frame, easing from 50 down to 0. Opening walks
	 * frame up to index 13, and closing walks it back down to 0.
	 */
	private byte[] frameOffsets = { 50, 40, 31, 23, 15, 10, 8, 6, 4, 3, 2, 1, 1, 0 };
	
	private String text = null;
	
	public static final Font smallFont = Font.getFont (
		Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font MEDIUM_FONT = Font.getFont (
		Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static final Font BOLD_FONT = Font.getFont (
		Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	private Font font;
	
	private int charWidth = 0, cursorBase = 0, lineSpacing = 2;
	
	/**
	 * startOffset is the string index where the current page begins. charPos is the index paint
	 * reached, which becomes the next page's start.
	 */
	private int startOffset = 0, textLength = 0, charPos = 0;
	private int totalChars = 0;
	/**
	 * scrollOffset counts the printable characters on earlier pages. pageChars is the grid
	 * capacity, visibleChars is how many characters of this page are revealed, and drawnChars is
	 * how many the last paint drew.
	 */
	private int scrollOffset = 0, pageChars = 0, visibleChars = 0, drawnChars = 0;
	private boolean pageEnded = false;
	
	/**
	 * timer paces text reveal in tick; padding is the margin in pixels around the text grid.
	 */
	private byte timer = 0, padding = 10;
	
	/**
	 * currentColor follows '$' colour codes while painting; textColor is the colour a page starts
	 * with.
	 */
	private int currentColor = 0xffffff, textColor = 0xffffff;
	
	private int imageId = -1;
	private int selection = 0;
	
	private int backgroundX = 0;
	private Image background;
	private int maxBackgroundX;
	
	private int pageIndex = 0;
	
	private int maxHeight = 64 + 144;
	
	private AnimatedSprite keySprite;
	
	public DialogBox()
	{
		this.keySprite = new AnimatedSprite ("/ui/key5.sprite", "/ui/key5.png");
	}
	
	public final void onKey(int keyCode)
	{
		switch (keyCode) {
			// Key code -5 and the 5 key are handled alike.
			case -5:
			case Canvas.KEY_NUM5: {
				switch (state) {
					case 0: {
						if (pageEnded) {
							// All printable text has been shown, so the state is cleared and the
							// box starts closing in the direction that matches how it opened.
							if (visibleChars + scrollOffset == totalChars) {
								this.charPos = 0;
								
								this.startOffset = 0;
								this.pageChars = 0;
								this.visibleChars = 0;
								this.scrollOffset = 0;
								this.textLength = 0;
								this.timer = 0;
								this.totalChars = 0;
								
								this.currentColor = 0xffffff;
								this.textColor = 0xffffff;
								
								this.text = null;
								this.pageEnded = false;
								this.drawnChars = 0;
								
								/**
								 * prevState:
								 *     1 (up) or 3 (down)
								 * 
								 * state:
								 *     2 (up) or 4 (down)
								 */
								switch (prevState) {
									case 1: {
										state = 2;
										break;
									}
									case 3: {
										state = 4;
										break;
									}
								}
							} else {
								// Move to the next page: the revealed characters join
								// scrollOffset, drawing resumes at the index where paint stopped,
								// and the colour active there carries over.
								scrollOffset = visibleChars + scrollOffset;
								visibleChars = 0;
								
								this.startOffset = this.charPos;
								this.timer = 0;
								pageEnded = false;
								
								this.textColor = currentColor;
							}
						} else if(pageChars < totalChars) {
							// While the page is still revealing, a key press shows the whole page
							// at once, or just the remainder of the text if less than a page is
							// left.
							if (visibleChars < pageChars) {
								if (scrollOffset + pageChars < totalChars) {
									visibleChars = pageChars;
								} else {
									visibleChars = totalChars - scrollOffset;
								}
							}
						} else {
							visibleChars = totalChars;
						}
						
						break;
					}
					case 1: {
						// Pressing during opening jumps to the last frame; tick then finishes the
						// opening on its next call.
						frame = (byte)(frameOffsets.length - 1);
						break;
					}
					case 2: {
						// Pressing during closing jumps to frame 0, so the next tick ends the box
						// with state 5.
						frame = 0;
						
						break;
					}
				}
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		g.setFont(smallFont);
		
		g.setColor(0xffffff);
		
		switch(state)
		{
			case 0: {
				drawFrame(g, boxX, boxY, boxWidth, boxHeight);
				drawBackground(g, boxX + boxWidth, boxY);
				
				break;
			}
			case 1: {
				// In states 1 and 2 the offset is added, so the box sits lower by
				// frameOffsets[frame]; in states 3 and 4 it is subtracted.
				drawFrame(g, boxX, boxY + frameOffsets[frame], boxWidth, boxHeight);
				
				drawBackground(g, boxX + boxWidth + backgroundX, boxY + frameOffsets[ frame ]);
				
				// The background image slides 10 px per frame toward backgroundX 0 and stops there.
				backgroundX -= 10;
				if (backgroundX < 0) {
					backgroundX = 0;
				}
				
				break;
			}
			case 2: {
				drawFrame(g, boxX, boxY + frameOffsets[frame], boxWidth, boxHeight);
				
				drawBackground(g, boxX + boxWidth + backgroundX, boxY + frameOffsets[ frame ]);
				
				// During closing the image slides back out, capped at maxBackgroundX.
				backgroundX += 10;
				if (backgroundX > maxBackgroundX) {
					backgroundX = maxBackgroundX;
				}
				
				break;
			}
			case 3:
			case 4:
			{
				drawFrame(g, boxX, boxY - frameOffsets[frame], boxWidth, boxHeight);
				drawBackground(g, boxX + backgroundX, boxY - frameOffsets[frame]);
				break;
			}
		}
		
		if(state == 0) {
			g.setColor(textColor);
			
			int col = 0;
			int row = 0;
			
			this.drawnChars = 0;
			this.charPos = startOffset;
			
			// The counter i advances only for drawn glyphs, so colour codes do not use up
			// visibleChars. Each '$' consumes two string positions, and an unrecognised code
			// letter leaves the colour unchanged.
			for(int i = 0; i < this.visibleChars; ) {
				char c = text.charAt(this.charPos);
				if (c == '$') {
					this.charPos++;
					c = text.charAt(this.charPos);
					
					switch (c) {
						case 'a': {
							this.currentColor = 0x0a3619;
							break;
						}
						case 'b': {
							this.currentColor = 0x66e830;
							break;
						}
						case 'c': {
							this.currentColor = 0x824f10;
							break;
						}
						case 'd': {
							this.currentColor = 0xff0fff;
							break;
						}
						case 'e': {
							this.currentColor = 0xfff0ff;
							break;
						}
						case 'f': {
							this.currentColor = 0xfffff0;
							break;
						}
						case 'g': {
							this.currentColor = 0xff000f;
							break;
						}
					}
					
					g.setColor(currentColor);
				} else {
					// Cells are square, using the glyph width as their height, plus lineSpacing
					// between rows. Anchor 20 is TOP|LEFT.
					g.drawChar(c, col * charWidth + originX, row * (charWidth + lineSpacing) + originY, 20);
					
					i++;
					this.drawnChars++;
					if (col < columns - 1) {
						col++;
					} else {
						col = 0;
						row++;
					}
				}
				
				this.charPos++;
			}
		}
	}
	
	public final void tick(int delta)
	{
		switch(state)
		{
			case 0: {
				// The old timer value is compared, so text steps on every fifth tick: values 0 to
				// 3 fail and 4 passes, after which timer is reset.
				if (timer++ > 3) {
					// The page is finished when a full grid has been drawn, or when this page plus
					// earlier pages cover all printable text.
					if (this.drawnChars >= pageChars) {
						this.pageEnded = true;
					}
					if (this.drawnChars + scrollOffset >= totalChars) {
						this.pageEnded = true;
					}
					if (!pageEnded) {
						if (pageChars < totalChars) {
							// For example, with pageChars 54, totalChars 70 and scrollOffset 54,
							// the second page is filled to 70 - 54 = 16 characters.
							if (visibleChars < pageChars) {
								if (scrollOffset + pageChars < totalChars) {
									visibleChars = pageChars;
								} else {
									visibleChars = totalChars - scrollOffset;
								}
							}
						} else {
							visibleChars = totalChars;
						}
						
						if (pageChars < totalChars) {
							if (visibleChars < pageChars && scrollOffset + visibleChars < totalChars) {
								visibleChars++;
							}
						} else {
							if (visibleChars < totalChars) {
								visibleChars++;
							}
						}
						
						timer = 0;
					}
				}
				
				break;
			}
			case 1: {
				frame++;
				// frame runs from 0 to 13. Passing the end clamps it, switches to text mode and
				// fills the first page.
				if (frame <= frameOffsets.length - 1) {
					break;
				} else {
					frame = (byte)(frameOffsets.length - 1);
					state = 0;
					
					if (pageChars < totalChars) {
						if (visibleChars < pageChars) {
							if (scrollOffset + pageChars < totalChars) {
								visibleChars = pageChars;
							} else {
								visibleChars = totalChars - scrollOffset;
							}
						}
					} else {
						visibleChars = totalChars;
					}
					
					break;
				}
			}
			case 2: {
				frame--;
				// Closing ends once frame drops below 0, leaving state 5 for the caller to see
				// through getState.
				if (frame < 0) {
					frame = 0;
					state = 5;
				}
				break;
			}
			case 3: {
				frame++;
				if (frame <= frameOffsets.length - 1) {
					break;
				} else {
					frame = (byte)(frameOffsets.length - 1);
					state = 0;
					
					if (pageChars < totalChars) {
						if (visibleChars < pageChars) {
							if (scrollOffset + pageChars < totalChars) {
								visibleChars = pageChars;
							} else {
								visibleChars = totalChars - scrollOffset;
							}
						}
					} else {
						visibleChars = totalChars;
					}
					
					break;
				}
			}
			case 4: {
				frame--;
				if (frame < 0) {
					frame = 0;
					state = 5;
				}
				break;
			}
		}
	}
	
	public final int getState()
	{
		return state;
	}
	
	public final void open(Font font, String message, Image image, int x, int y, int width, int height)
	{
		// The box position and size are fixed at these values; the x, y, width and height
		// arguments are not read.
		this.boxX = 0;
		this.boxY = 256;
		this.boxWidth = 240;
		this.boxHeight = 64;
		
		this.font = font;
		this.charWidth = font.charWidth('国'); //获取每个字的宽度
		this.text = message;
		
		// message must be non-empty, because the do-while reads charAt(0) before checking the
		// length.
		this.textLength = text.length();
		
		// count the printable characters; '$' and colour codes are skipped
		int chars = 0;
		int i = 0;
		do {
			char c;
			// Any character from 'a' to 'g' is left out of the count, wherever it appears, as well
			// as '$'.
			if ((c = text.charAt(i)) == '$' || (c >= 'a' && c <= 'g')) {
			} else {
				chars++;
			}
			i++;
		} while (i < this.textLength);
		
		this.totalChars = chars;
		
		int areaWidth = 256;
		
		if(imageId != -1)
		{
			imageId = -1;
			background = null;
			maxBackgroundX = 0;
			backgroundX = 100;
		}
		
		this.selection = -1;
		pageIndex = 0;
		
		// With areaWidth 256 and maxHeight 208 (so the limit is 104), and selection just set to
		// -1, the call is layoutGrid(10, 266, 220, 44) and the box opens in state 1.
		if(areaWidth > maxHeight / 2)
		{
			if(selection != -1) {
				layoutGrid(0 + (padding << 1), 256 + padding, 240 - padding * 3, 64 - (padding << 1));
			} else {
				layoutGrid(0 + padding, 256 + padding, 240 - (padding << 1), 64 - (padding << 1));
			}
			
			state = 1;
			prevState = 1;
		} else {
			if(selection != -1) {
				layoutGrid(0 + padding, 256 + padding, 240 - padding * 3, 64 - (padding << 1));
			} else {
				layoutGrid(0 + padding, 256 + padding, 240 - (padding << 1), 64 - (padding << 1));
			}
			
			state = 3;
			prevState = 3;
		}
	}
	
	private void layoutGrid(int x, int y, int width, int height)
	{
		originX = x;
		originY = y;
		
		areaHeight = height;
		
		// Example with charWidth 12: columns = 220 / 12 = 18, and the 4 px remainder shifts
		// originX by 2. Then rows = 44 / 14 = 3, areaHeight = 3 * 14 - 2 = 40, originY moves down
		// by 2, and pageChars = 54.
		columns = width / charWidth;
		
		originX = originX + ((width % charWidth) / 2);
		
		rows = height / (charWidth + lineSpacing);
		
		areaHeight = rows * (charWidth + lineSpacing) - lineSpacing;
		originY = originY + ((height - areaHeight) / 2);
		
		pageChars = columns * rows;
	}
	
	private void drawFrame(Graphics g, int x, int y, int width, int height)
	{
		g.setColor(0xfde8bd);
		g.fillRect(x, y, width, height);
		
		// Side edges are tiled every 8 px and top and bottom edges every 6 px, with one extra tile
		// so the whole span is covered. Corners are drawn afterwards, on top of the edges.
		for(int i = 0; i < (height / 8) + 1; i++)
		{
			g.drawImage(HudOverlay.frameImages[6], x, y + (i << 3), 20);
			g.drawImage(HudOverlay.frameImages[7], width - x, y + (i << 3), 24);
		}
		
		for(int i = 0; i < (width / 6) + 1; i++)
		{
			g.drawImage(HudOverlay.frameImages[4], x + (i * 6), y, 20);
			g.drawImage(HudOverlay.frameImages[5], x + (i * 6), y + height, 36);
		}
		
		g.drawImage(HudOverlay.frameImages[0], x, y, 20); //top left
		
		g.drawImage(HudOverlay.frameImages[1], width - x, y, 24); //top right
		
		g.drawImage(HudOverlay.frameImages[2], x, y + height, 36); //bottom left
		
		g.drawImage(HudOverlay.frameImages[3], width - x, y + height, 40); // 右下角
		
		keySprite.draw(g, x + width - 7, y + height - 7);
		// The key sprite advances one frame per paint, so its animation speed follows the paint
		// rate.
		keySprite.nextFrame();
	}
	
	private void drawBackground(Graphics g, int x, int y)
	{
		if(background != null) {
			// Anchor 40 is BOTTOM|RIGHT, so (x, y) is the image's lower-right corner.
			g.drawImage(background, x, y, 40);
		}
	}
}
