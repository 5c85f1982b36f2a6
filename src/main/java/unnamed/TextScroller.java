package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows text in two modes: paged text where '&' forces a line break, and a scrolling credits-style
 * list with per-line fading.
 */
public final class TextScroller {
	private int color = -1;
	private Vector pages = new Vector();//分页后的文本,每个元素是一页
	private Font font;
	
	private int charWidth;
	private char separator = '&';//分隔符
	private int linesPerPage;//每页多少行
	private int charsPerLine;//每行多少个字
	private int offsetX;
	private int offsetY;
	private int readPos = 0;//当前要读的字符
	private int pageStart = 0;//本页首字符位置
	private int pageEnd = 0;//本页末尾字符的位置
	public int pageIndex;//当前分页
	private String text;//整个文本内容
	public int lastPage;
	private String currentPage;//当前显示的内容
	private int originX;
	private int originY;
	
	public static TextScroller instance = new TextScroller();
	//滚动数据区域
	private String[] scrollLines;//把同一个物品的所有描述用文字包装出来的,放到这个数组中
	private int scrollIndex = 0;//滚动数据的索引
	private int scrollOffset = 0;//滚动纵向偏移量
	private int scrollDelay = 0;//滚动数据的延迟
	private int[] lineBrightness;//每行文字的亮度

	private boolean scrollFinished = false;
	//滚动区域参数
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	
	
	public TextScroller(){
		 font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL); 
		 // Cell size is the width of one wide CJK glyph. Every character, including narrow ones,
		 // takes a full cell, and row height is that width plus 2.
		 charWidth = font.charWidth('国');
	}
	//设置字体
	private void applyFont(Font font){
		this.font = font;
		charWidth = this.font.charWidth('国');
	 }
	
	/**
	 * Splits text into pages of linesPerPage rows by charsPerLine cells. For example, width 176
	 * with charWidth 12 gives 14 cells and 8 px of side margin split as 4 on each side.
	 */
	public final void setText(Font font,String text,int x,int y,int width,int height){
		originX = x;
		originY = y;
		applyFont(font);
		pages.removeAllElements();//删除所有东西
		pageIndex = 0;
		lastPage = 0;
		this.text = text;
		readPos = 0;
		pageStart = 0;
		pageEnd = 0;
		//每行可以显示多少个字
		charsPerLine = width/charWidth;
		 
		 //每行左右留出区域
		 offsetX = (width - charsPerLine*charWidth)/2;
		 //每页可以显示多少行
		 linesPerPage = height/(charWidth+2);
		 offsetY = (height - (charWidth+2)*linesPerPage)/2;
		 
		 
		 // Each pass collects one page as the substring from pageStart to pageEnd. lastPage ends
		 // up as the index of the last page, not the page total.
		 do {
			 //每段数据开始
			 pageStart = readPos;
			 for (int i = 0; i < linesPerPage; i++){
				 for (int j = 0; j < charsPerLine; j++) {
					 //文字大于循环
					if (readPos >= this.text.length()){
						// Backs up one step at the end of the text so that pageEnd = readPos+1
						// lands exactly on text.length().
						readPos -= 1;
						break;
					}     
					//当前段落文字没读满,没碰上&符号
					if (this.text.charAt(readPos) != separator){
						readPos++;
					} else {
						//当前段落文字读完
						// An '&' ends its row in any cell, the last one included, as in drawText.
						readPos++;
						break;
					}
				 }
			}
			//每段数据结束
			// A page whose last cell takes the text's last character leaves readPos at the
			// length, so pageEnd stops there.
			pageEnd = Math.min(readPos+1, this.text.length());
			//最后一段
			if(pageEnd >= this.text.length()){
				pages.addElement(new String(this.text.substring(pageStart,pageEnd)));
				break;
			}
			pages.addElement(new String(this.text.substring(pageStart, pageEnd)));
			System.out.println("添加依据-----------");
			if(readPos == this.text.length() - 1) break;
			lastPage += 1;
		 }while(true);
		 
		 // An empty string throws on charAt at position -1... Assumes the text is non-empty so at
		 // least one page exists.
		 currentPage = (String) pages.elementAt(0);
	}
	//设置字体颜色
	public final void setColor(int color){
		this.color = color; 
	}
	
	//设置滚动文字
	public final void setScrollText(Font font,String text,int x, int y, int width, int height){
		// The clip box is fixed at 32,32 with size 176x256; the x, y, width and height arguments
		// are ignored.
		applyFont(font);
		scrollFinished = false;
		clipX = 32;
		clipY = 32;
		clipWidth = 176;
		clipHeight = 256;
		 //滚动文字都是按行来处理的
		scrollLines = GameUtil.wrapText(font, text, separator, clipWidth) ;
		//裁切区域能容纳的文字行数,多算一行
		linesPerPage = 256 / (charWidth + 2) + 1;
		scrollIndex = 0;
		scrollOffset = 0;
		// The whole list starts 256 px lower, which equals clipHeight, so it begins just below the
		// clip and rises by 1 px per frame during the delay.
		scrollDelay = 256;//延迟256帧
		lineBrightness = new int[scrollLines.length];
		//初始化所有文字的亮度, 150
		for (int i = 0; i < lineBrightness.length; i++)
			lineBrightness[i] = 150; 
		
	}
	

	public final void drawText(Graphics g) {
		int sX = originX;
		int sY = originY;
		//当前行的列数
		int col = 0;
		//当前行
		int row = 0;
		//当前字符索引值
		int index = 0;
		g.setColor(color);
		g.setFont(font);
		
		// Mirrors the paging rules in setText. '&' ends a row, and reaching charsPerLine wraps to
		// the next row.
		while (row < linesPerPage) {
			while (col < charsPerLine) {
				if( index < this.currentPage.length()) {
					if (currentPage.charAt(index) == separator) {
						index += 1;
						col = 0;
						break;
					}	else {
						g.drawChar(currentPage.charAt(index), sX + offsetX + col * charWidth, sY + offsetY + row * (charWidth + 2), Graphics.LEFT | Graphics.TOP );
						col += 1;
						index += 1;
					}
				} else {
					break;
				}
				
			}
			col = 0;
			row += 1;			
		}
		
		
	}
	/**
	 * 滚动显示文字
	 * @param g
	 */
	public final void drawScroll(Graphics g){
		int x = clipX;
		int y = clipY;
		if (scrollLines != null){
			//设置字体
			g.setFont(font);
			//设置画面裁切区域
			g.setClip( x, y, clipWidth, clipHeight );
			//开始渲染文字
			for (int i = 0; i < linesPerPage; i++){
				if (i + scrollIndex < this.scrollLines.length) {
					//渲染文字
					g.setColor(lineBrightness[i + scrollIndex], lineBrightness[i + scrollIndex], lineBrightness[i + scrollIndex]);
					g.drawString(
							scrollLines[i + scrollIndex],
							x,
							y + (2 + charWidth) * i + scrollOffset + scrollDelay,
							Graphics.TOP | Graphics.LEFT
							);
					//渐渐模糊
					if ( y + (2 + charWidth) * i + scrollOffset + scrollDelay < y + (2 + charWidth) * 3 ) {
							
							//亮度减少
							lineBrightness[i + scrollIndex] -= 5;
							if (lineBrightness[i + scrollIndex] < 0) {
								lineBrightness[i + scrollIndex] = 0;
							}
						
					} else {	//渐渐清晰
						// Below that, rows brighten by 25 each frame up to 250, except within the
						// last two line heights at the bottom. The shift binds looser than +, so
						// this means (2+charWidth)*2.
						if ( y + (2 + charWidth) * i + scrollOffset + scrollDelay 
							< y + clipHeight - (2 + charWidth << 1) ) {
							//亮度增加
							lineBrightness[i + scrollIndex] += 25;
							if (lineBrightness[i + scrollIndex] > 250) {							
								lineBrightness[i + scrollIndex] = 250;
							}							
						}	
					}
				}
			}
			
			if (scrollDelay > 0) {
				scrollDelay -= 1;
			} else {
				scrollOffset--;
				
				//滚动行增长，当滚动文字还没完全滚出屏幕的时候，继续
				if (scrollIndex < scrollLines.length) {
					
					//当一行完全滚出了区域之后，切换到下一行
					if (scrollOffset <= - (2 + charWidth)) {
						scrollOffset += 2+charWidth;				
						scrollIndex++;				
					}			
				} else {
					scrollFinished = true;
				}
			}
			// Restores the full 240x320 screen clip for later drawing.
			g.setClip(0, 0, 240, 320);	
		}
	}
	
	//翻页
	public final void nextPage(){
		if (pageIndex < lastPage){
			pageIndex += 1;
			currentPage = (String) pages.elementAt(pageIndex);
		}
	}
	
	//判断滚动是否完成
	public final boolean isScrollFinished(){
		return scrollFinished;
	}
}
