/*
 * A spark particle with coordinates in 1/256 units: draw first lowers baseY by 28 per call until
 * it reaches y>>8, then marks the spark launched and draws the emblem image; only after that does
 * tick move it and count down its life, unlinking it at zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Spark extends ListNode{
    private int x;
    private int y;
    private int vx;//速度x
    private int vy;//速度y
    private final int color;
    private int life;//生命
    private boolean launched;//已经发射了
    private int baseY = 320;

	//baseY: 影响展示的基准线高度
	Spark( int x, int y, int vx, int vy, int color, int life , int baseY) {
		this.baseY = baseY;
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.color = color;
		this.life = life;
	}
	
	//逻辑更新
	final void tick() {
		if (launched) {
			this.life--;
			//生命值到头
			if (this.life <= 0) {
				unlink();
				return;
			}
	         //移动
			 this.x += this.vx * 6;
			 this.y += this.vy * 6;
			 // Velocity shrinks by about 25/256 per tick: 256 becomes 231.
			 this.vx -= ( this.vx * 25 ) >> 8;
			 this.vy -= ( this.vy * 25 ) >> 8;
		}
	}
	
	final void draw(Graphics g) {
		g.setColor(this.color);
		
		//发射阶段
		if (this.baseY > (this.y >> 8) && launched == false) {					
			baseY -= 28;
		} else {
			//爆炸阶段
			launched = true;

			g.drawImage(HudOverlay.emblemImage, this.x >> 8, this.y>>8, Graphics.LEFT | Graphics.TOP);
				 
		}		
	}		
	
		
}
