/*
 * Static helpers for a J2ME game: bounded random integers, rectangle and point hit tests, loading
 * layered binary maps from class resources, reading UTF-8 text, wrapping and paging lines for a
 * Font, splitting strings, drawing integers with digit images, and reading the current date. The
 * number-drawing methods share the static numberText and drawOffset fields as scratch space, and
 * each call overwrites them. Digit images are looked up by character code minus 48, so
 * imgNumber[0] to [9] must hold the glyphs for '0' to '9'. drawCorrectNumber also uses index 10
 * for positive and 11 for negative values, and drawThreeNumbers uses index 13 as a separator.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//get Instance 获得实例；多数方法为静态，可以直接调用
public final class GameUtil {
	/**
	 * Shared instance; the map and text loaders are instance methods because they read resources
	 * through getClass().getResourceAsStream.
	 */
	public static GameUtil instance =new GameUtil();
	
	/**
	 * One generator serves both random helpers.
	 */
	private static Random random=new Random();
	
	/**
	 * Decimal text of the number currently being drawn; every drawing call overwrites it.
	 */
	private static String numberText=null;
	/**
	 * Running x offset used only by drawThreeNumbers, which resets it at the start.
	 */
	private static int drawOffset =0;
	
	GameUtil(){
		
	}
	
	//获得一个Random对象，生成指定上限的一个int型的随机数
	public static int randomBelow(int base){
		// The unsigned shift clears the sign bit, so the remainder falls in 0..base-1; e.g.
		// nextInt() returning -6 becomes 2147483645 before % base. base must be positive.
		return (random.nextInt()>>>1) % base;
	}
	
	//生成指定范围的int型随机数
	public static int randomRange(int min, int max){
		// The result lies in min..max-1 with max excluded; e.g. min 3 and max 7 give 3 + (r % 4),
		// so 3 to 6.
		return (random.nextInt()>>>1) % (max-min) +min;
	}
	
	/**
	 * Edges are inclusive, so two rectangles that only share a border, such as x2 == x1 + w1,
	 * count as overlapping.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,int y2, int w2, int h2){
		if(	y2+h2 >= y1 &&
			y2 <= y1+h1 &&
			x2+w2 >= x1 &&
			x2 <= x1+w1){
		 return true; 
		}
		else{
		 return false;
		}
	}
	
	/*
		判断点是否在区域内
	*/
	public static boolean pointInRect(int x1, int y1, int x2, int y2, int w2,
			int h2) {
		// Tests point (x1,y1) against the rectangle at (x2,y2) of size w2 by h2. Both edges are
		// inclusive.
		if (y1 >= y2 && x1 >= x2 && y2 + h2 >= y1 && x2 + w2 >= x1) {
			return true;
		}
		return false;
	}
		
		/**
		 * Reads a map resource as follows: header byte b gives b+2 layers, then a width and a
		 * height in tiles, then two skipped bytes, then every layer row by row. The first layers
		 * store a 16-bit short per cell, and the last two store one signed byte per cell. On a
		 * read error the stack trace is printed and the map is still returned, partly filled, or
		 * null if the error came before allocation.
		 */
		public final short[][][] loadShortMap(String path){
		//取得该地图文件的输入流
		InputStream in =null;
		DataInputStream dataIn =null;
		
		in =this.getClass().getResourceAsStream(path);
		dataIn =new DataInputStream(in);
		
		//该地图文件的各层数据
		short map[][][]=null;
		
		try{
			// 取得该地图文件的层数及长宽
            byte layerCount = (byte) (dataIn.readByte()+2);
            byte tileWidth = dataIn.readByte();
            byte tileHeight = dataIn.readByte();
		
            //根据地图文件的规格取得地图并声明变量
            map =new short[layerCount][tileHeight][tileWidth];
            //read Map Data
            //Head，跳过两个字节
            dataIn.readByte();
            dataIn.readByte();
            
            //地圖數據
            for(int i=0; i<layerCount; i++){
            	for(int j=0; j<tileHeight; j++){
            		for(int k=0; k<tileWidth; k++){
            			// With 5 layers, layers 0 to 2 read two bytes per cell and layers 3 and 4
            			// read one byte, which is sign-extended into the short.
            			if(i<layerCount-2)
            			    map[i][j][k]=dataIn.readShort();
            			else
            				map[i][j][k]=dataIn.readByte();
            		}
            	}
            }
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("地图读取错误位置1");
		}
		try{
			// dataIn wraps in, so closing in first still leaves dataIn.close() to run.
			in.close();
			dataIn.close();
		}catch(Exception e){
			System.out.println("地图数据关闭错误");
		}
	return map;
	}
	
	/**
	 * Same header as loadShortMap, but the first layers hold one byte per cell and the last two
	 * hold a 4-byte int per cell; e.g. header byte 1, width 4 and height 2 give 3 layers, with
	 * layer 0 taking 8 bytes and layers 1 and 2 taking 32 bytes each.
	 */
	public final int[][][] loadIntMap(String path){
		//取得该地图文件的输入流
		InputStream in =null;
		DataInputStream dataIn =null;
		
		in =this.getClass().getResourceAsStream(path);
		dataIn =new DataInputStream(in);
		
		//该地图文件的各层数据
		int map[][][]=null;
		
		try{
			// 取得该地图文件的层数及长宽
            byte layerCount = (byte) (dataIn.readByte()+2);
            byte tileWidth = dataIn.readByte();
            byte tileHeight = dataIn.readByte();
		
            //根据地图文件的规格取得地图并声明变量
            map =new int[layerCount][tileHeight][tileWidth];
            //read Map Data
            //Head，跳过两个字节
            dataIn.readByte();
            dataIn.readByte();
            
            //地圖數據
            for(int i=0; i<layerCount; i++){
            	for(int j=0; j<tileHeight; j++){
            		for(int k=0; k<tileWidth; k++){
            			if(i<layerCount-2)
            			    map[i][j][k]=dataIn.readByte();
            			else
            				map[i][j][k]=dataIn.readInt();
            		}
            	}
            }
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("aaaaa");
		}
		try{
			in.close();
			dataIn.close();
		}catch(Exception e){
			System.out.println("技能数据关闭流错误");
		}
	return map;
	}
	
	/**
	 * Decodes the whole resource as UTF-8 in 1024-char chunks. Any failure, including a missing
	 * resource, returns "" and drops any text already read.
	 */
	public final String readText(String path){
		StringBuffer text = new StringBuffer();
		try{
			InputStreamReader reader = new InputStreamReader(this.getClass().getResourceAsStream(path), "UTF-8");
			char[] buf = new char[1024];
			int n;
			while((n = reader.read(buf)) != -1){
				text.append(buf, 0, n);
			}
			reader.close();
		}catch(Exception e){
			return "";
		}
		return text.toString();
	}
	
	/**
	* 字串分割引擎
	*
	* @param String font 字型.
	* @param String str  要分割的字串，'&'处强制换行.
	* @param char   sh   未使用.
	* @param int    maxWidth 分割寬度.
	* @return String[]，傳回陣列.
	*/
	public static String[] wrapText(Font font, String str, char sh,int maxWidth) {
	//中文字宽
	int charWidth = font.charWidth('国');
	// Each character is checked by measuring the current line from lineStart up to, but not
	// including, that character, plus the width of one wide CJK glyph as room for the character
	// itself. When this exceeds maxWidth, the line so far is emitted and the character starts a
	// new line.
	Vector vtTokens = new Vector();
	int nLengthOfToken = 0;
	StringBuffer strTokens = new StringBuffer();
	int lineStart = 0;
	for (int i = 0; i < str.length(); i++) {
	// '&' forces a break; two '&' in a row give an empty line, and a leading '&' gives an empty
	// first line.
	if (str.charAt(i) == '&') {
	vtTokens.addElement(strTokens.toString());
	// lineStart marks where the current line starts in str. '&' itself is dropped from the output.
	lineStart = i + 1;
	strTokens.delete(0,strTokens.length());
	}
	else{
	// E.g. with charWidth 12 and maxWidth 60, a line measuring 50 gives 62 > 60, so the line
	// breaks before this character.
	nLengthOfToken = font.substringWidth(str, lineStart,i - lineStart) + charWidth;
	if (nLengthOfToken  > maxWidth) {
	vtTokens.addElement(strTokens.toString());
	lineStart = i;
	strTokens.delete(0,strTokens.length());
	}
	strTokens.append(str.charAt(i));
	}
	}
	
	// any last token storage
	
	if (strTokens.length() != 0) {
		// Only a non-empty remainder is added, so text ending in '&' gets no trailing empty line,
		// and an empty str gives a zero-length array.
		vtTokens.addElement(strTokens.toString());
	}
		
	String lines[] = new String[vtTokens.size()];
	vtTokens.copyInto(lines);	    
	return lines;
	}
	
	/**
	 * Lines per page come from a fixed height of 160 pixels with 2 pixels added to each line; e.g.
	 * a font height of 14 gives 160/16 = 10 lines.
	 */
	public static String[][] paginateLines(Font font, String[] text, int MaxWidth, int MaxHeight){
		String[][] pages = null;
		//获得一页的行数
		int linesPerPage = 160/(font.getHeight()+2);
		//获得总页数
		int nPage= (text.length/linesPerPage);

		// The page count rounds up: 25 lines at 10 per page gives 2, then 3. Fewer lines than one
		// page, including none, still get one page. Unfilled slots on the last page stay null.
		if(text.length<linesPerPage){
			nPage= 1;
		}else if((text.length%linesPerPage)!=0){
			nPage++;
		}
		
		pages = new String[nPage][linesPerPage];

		for(int i=0;i<text.length;i++){
			pages[i/linesPerPage][i%linesPerPage] = text[i];
		}
				
		return pages;
	}

	
	/**
	 * Splits at every occurrence of separator and keeps empty pieces; e.g. "a,,b" with "," gives
	 * "a", "", "b". Text without the separator gives a one-element array holding all of it.
	 */
	public static String[] splitString(String text, String separator) {
		// 将String text 用separator拆分开。
		Vector v;
		int cutPoint = 0;
		v = new Vector();
		int nextCutPoint = 0;
		int len = separator.length();
		
		nextCutPoint = text.indexOf(separator);
		while (nextCutPoint < text.length() && nextCutPoint != -1) {
			v.addElement(text.substring(cutPoint, nextCutPoint));
			cutPoint = nextCutPoint + len;
			// The search resumes after the matched separator, so the same match is not found
			// again.
			nextCutPoint = text.indexOf(separator, nextCutPoint + len);
		} 
		v.addElement(text
				.substring(cutPoint));

		String[] parts = new String[v.size()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = ((String) v.elementAt(i));
		} 
		return parts;
	}
	
	/**
	 * When left is true, digits run rightward from x, each anchored at its left edge. When false,
	 * digits are drawn from the last one leftward and anchored at their right edges, so the number
	 * ends at x; e.g. 305 with 8-pixel digits puts '5' ending at x, '0' at x-8 and '3' at x-16.
	 */
	public static void drawNumber(Graphics g, Image[] imgNumber, int num,
			int x, int y, boolean left) {
		int digitWidth = imgNumber[0].getWidth() ;
		numberText = String.valueOf(num);
		if (left) {
			for (int i = 0; i < numberText.length(); i++) {
				g.drawImage(imgNumber[numberText.charAt(i) - 48], x + digitWidth
						* i, y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			int lastLength = numberText.length() - 1;
			for (int i = numberText.length() - 1; i >= 0; i--) {
				g.drawImage(imgNumber[numberText.charAt(i) - 48], x - digitWidth
						* (lastLength - i), y, Graphics.TOP | Graphics.RIGHT);

			}
		}
	}
	public static void drawCenterNumber(Graphics g,Image imgNumber[], Image addImg  ,int num,int x,int y ){
		
		numberText = String.valueOf(num);
		// Half the total digit width, which centres the number on x; e.g. 3 digits 10 pixels wide
		// give 15, so the digits start at x-15.
		int offset = imgNumber[0].getWidth() * numberText.length() / 2;
		if(addImg!=null){
			// The extra image is centred on the digit height, with its right edge at the left end
			// of the number.
			g.drawImage(addImg, x-offset,y+imgNumber[0].getHeight()/2, Graphics.VCENTER | Graphics.RIGHT);
		}
		int digitWidth = imgNumber[0].getWidth() ;
		
			for (int i = 0; i < numberText.length(); i++) {
				g.drawImage(imgNumber[numberText.charAt(i) - 48], x + digitWidth
						* i-offset, y, Graphics.TOP | Graphics.LEFT);
			}	
	}
	
	public static void drawNumbersAroundIcon(Graphics g, Image[] imgNumber, Image addImg, int leftNum, int rightNum, int x, int y){
		g.drawImage(addImg, x, y, Graphics.TOP | Graphics.HCENTER);
		drawNumber(g, imgNumber, leftNum, x - addImg.getWidth() / 2, y, false);
		// The icon is centred on x; using width minus width/2 gives the icon's exact right edge
		// for odd widths, e.g. width 9 puts the left number's end at x-4 and the right number's
		// start at x+5.
		drawNumber(g, imgNumber, rightNum, x + addImg.getWidth() - addImg.getWidth() / 2, y, true);
	}
	
	public static void drawThreeNumbers(Graphics g, Image[] imgNumber, int x,
			int y, int first, int second, int third, int d) {
		drawOffset =0;
		
		numberText = String.valueOf(first);
		int digitWidth = imgNumber[0].getWidth() ;
			for (int i = 0; i < numberText.length(); i++) {
				g.drawImage(imgNumber[numberText.charAt(i) - 48], x + digitWidth
						* i, y, Graphics.TOP | Graphics.LEFT);
			}
		
		// Each separator takes one digit width; e.g. 12, 3, 45 with 8-pixel digits put separators
		// at x+16 and x+32 and the last value at x+40.
		drawOffset =numberText.length()*imgNumber[0].getWidth() ;
		// imgNumber[13] is drawn between the first and second values as a separator glyph.
		g.drawImage(imgNumber[13], x + drawOffset, y, Graphics.TOP |
				Graphics.LEFT);
		drawOffset +=imgNumber[0].getWidth();
		
		numberText = String.valueOf(second);
				digitWidth = imgNumber[0].getWidth() ;
			for (int i = 0; i < numberText.length(); i++) {
				g.drawImage(imgNumber[numberText.charAt(i) - 48], x + drawOffset
						+ digitWidth * i, y, Graphics.TOP | Graphics.LEFT);
			}
		
		drawOffset +=numberText.length()*imgNumber[0].getWidth() ;
		g.drawImage(imgNumber[13], x + drawOffset, y, Graphics.TOP |
				Graphics.LEFT);
		numberText = String.valueOf(third);
		drawOffset +=imgNumber[0].getWidth();
				digitWidth = imgNumber[0].getWidth() ;
			for (int i = 0; i < numberText.length(); i++) {
				g.drawImage(imgNumber[numberText.charAt(i) - 48], x + drawOffset
						+ digitWidth * i, y, Graphics.TOP | Graphics.LEFT);
			}
	}
	
	/**
	 * 画带额外图及负数判断的数字
	 */
	public static void drawCorrectNumber(Graphics g, Image[] imgNumber, 
		Image addImg, int num,int x,int y, int align, boolean showSign) {
		// align 参数表示以x做中线，显示左、右或居中的图像
		// 	0 = 居中
		// 	-1 = 右边为中线点
		//	1 = 左边为中线点
		if(num<0){
			// Digits are drawn from the magnitude; the sign appears only as a glyph when showSign
			// is set.
			numberText = String.valueOf(-num);
		} else {
			numberText = String.valueOf(num) ;
		}
		int offset = 0;
		if(showSign){
			switch(align){
				case -1:
					offset = 0;
					break;
				case 0:
					// The sign offset is counted in multiples of addImg's width; e.g. 3 digits and
					// a 10-pixel addImg put the sign's right edge at x-30. A value of zero draws
					// no sign.
					offset = -numberText.length()*addImg.getWidth();
					break;
				case 1:
					offset = -numberText.length()*addImg.getWidth()- addImg.getWidth();
					break;					
			}
			if(num>0){
				g.drawImage(imgNumber[10], x + offset,y+2, Graphics.TOP | Graphics.RIGHT);
			} else if(num<0){
				g.drawImage(imgNumber[11], x + offset, y+2, Graphics.TOP | Graphics.RIGHT);
			}
			
		}
		if(num<0){
			num = -num;
		}
		
		// For -1 the number starts at x and addImg follows it; for 0 the number ends at x and
		// addImg starts at x; for 1 addImg ends at x and the number ends at its left edge.
		switch(align){
				case -1:
					drawNumber( g, imgNumber, num, x, y, true);
					g.drawImage(addImg, x + numberText.length()*addImg.getWidth(), y, 
						Graphics.TOP | Graphics.LEFT);								
					break;
				case 0:
					drawNumber( g, imgNumber, num, x, y, false);
					g.drawImage(addImg, x, y, 
						Graphics.TOP | Graphics.LEFT);								
					break;
				case 1:
					drawNumber( g, imgNumber, num, x - addImg.getWidth(), y, false);	
					g.drawImage(addImg, x, y, 
						Graphics.TOP | Graphics.RIGHT);							
					break;					
			}
		
	}
	
	 /**
     * 取得日期中的某个量
     *
     * @param int type  0：年 1：月 2：日.
     * @return int 量
     */
	public static int getDateField(int type){
		int retVal = 0;
		Date nowTime = new Date(System.currentTimeMillis());
		Calendar c;
		c= java.util.Calendar.getInstance();
		c.setTime(nowTime);
		switch(type){
			case 0: // 年
				retVal = c.get(java.util.Calendar.YEAR);
				break;
			case 1: // 月
				// Calendar months are zero-based, hence +1; e.g. March reads as 2 and is returned
				// as 3. A type other than 0 to 2 returns 0.
				retVal = c.get(java.util.Calendar.MONTH)+1;
				break;  
			case 2: // 日
				retVal = c.get(java.util.Calendar.DAY_OF_MONTH);
				break;
		}
		return retVal;
	}
	
}
