/*
 * Plays short visual effects from a fixed table of 20 slots: add claims a free slot, render draws
 * every active slot once per call and advances its frame, and a slot is freed when its animation
 * runs out. Sprite types load their AnimatedSprite on first draw and share it across slots, while
 * types 2 and 3 draw colored bands instead. Each freed slot schedules releaseIfIdle to drop all
 * loaded sprites once the table has stayed empty for a short delay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MagicEffects {
	private AnimatedSprite dgjySprite;
	private AnimatedSprite magicSprite;
	private AnimatedSprite aSk5Sprite;
	private AnimatedSprite aSk12Sprite;
	private AnimatedSprite aSk2Sprite;
	
	
	private boolean pendingClear = false;
	private int clearDelay = 0;
	/**
	 * A slot counts as free only when field 0 is -1; the array starts as zeros, so reset must run
	 * before add can find a free slot.
	 */
	private int[][] effects = new int[20][5];//特效显示列表,0特效类型，1播放进度，2x，3y，4方向
	//特效显示配置文件
	private int[][] bandLayout = {
			{0,0,1},
			{0,1,2},
			{1,2,3},
			{1,2,3},//每个num内容为距中轴线的距离
			{0,1,2},
			{0,0,1},
	};
	
	public final void reset(){
		for (int i = 0; i < effects.length; i++){
			for(int j = 0;j < 5;j++){
				effects[i][j] = -1;
			}			
		}
	}
	
	/**
	 * Takes the first free slot and starts the effect at frame 0.
	 */
	public final void add(int type,int x,int y){
		for(int i = 0;i < effects.length;i++){
			if(effects[i][0] == -1){
                effects[i][0] = type;
                effects[i][1] = 0;
                effects[i][2] = x;
                effects[i][3] = y;
                effects[i][4] = GameUtil.randomBelow(2);//两个方向
                // A new effect cancels any pending sprite release.
                pendingClear = false;
                return;
			}
		}
		// With all 20 slots busy, the effect is dropped.
		System.out.println("列表已排满");
	}
	
	public final void render(Graphics g){
		for(int i = 0;i < effects.length;i++){
			if(effects[i][0] != -1){
				switch(effects[i][0]){
				   case 0:
				   case 1:
				   case 10:
					  if(dgjySprite == null){
	                	  dgjySprite = new AnimatedSprite("/magic/dgjy0.sprite","/magic/dgjy0.png");
					  }
					  dgjySprite.setFrame(effects[i][1]);
					  dgjySprite.draw(g,effects[i][2],effects[i][3]);
	                  effects[i][1] += 1;
	                  // Past the sprite's last frame the slot is freed and a release is scheduled,
	                  // the same pattern every sprite type follows.
	                  if(effects[i][1] > dgjySprite.getFrameCount() - 1){
	                	  effects[i][1] = 0;
	                	  effects[i][0] = -1;
	                	  scheduleClear();
	                  }
				     break;	
				   case 2:
				     g.setColor(9211);
				     // Field 1 picks a bandLayout row giving outer, middle and inner thickness,
				     // and six full-width strips mirror around y; for frame 2 (row 1,2,3) and y
				     // 100: outer at 94 height 1, middle at 95 height 2, white at 97 height 3,
				     // white at 100 height 3, middle at 103 height 2, outer at 105 height 1.
				     g.fillRect(0, effects[i][3] - bandLayout[effects[i][1]][2] - bandLayout[effects[i][1]][1] - bandLayout[effects[i][1]][0], 240, bandLayout[effects[i][1]][0]);
				     g.setColor(8228862);
				     g.fillRect(0, effects[i][3] - bandLayout[effects[i][1]][2] - bandLayout[effects[i][1]][1], 240, bandLayout[effects[i][1]][1]);
				     g.setColor(16777215);
				     g.fillRect(0, effects[i][3] - bandLayout[effects[i][1]][2], 240, bandLayout[effects[i][1]][2]);
				     g.setColor(16777215);
				     g.fillRect(0, effects[i][3], 240, bandLayout[effects[i][1]][2]);
				     g.setColor(8228862);
				     g.fillRect(0, effects[i][3] + bandLayout[effects[i][1]][2], 240, bandLayout[effects[i][1]][1]);
				     g.setColor(9211);
				     g.fillRect(0, effects[i][3] + bandLayout[effects[i][1]][2] + bandLayout[effects[i][1]][1], 240, bandLayout[effects[i][1]][0]);
				     effects[i][1] += 1;
	                  // Band effects last bandLayout.length frames, which is six.
	                  if(effects[i][1] > bandLayout.length - 1){
	                	  effects[i][1] = 0;
	                	  effects[i][0] = -1;
	                	  scheduleClear();
	                  }
				     break;	
				   case 3:
				     g.setColor(9211);
				     // Same strips as type 2, but as full-height columns mirrored around x.
				     g.fillRect(effects[i][2] - bandLayout[effects[i][1]][2] - bandLayout[effects[i][1]][1] - bandLayout[effects[i][1]][0], 0, bandLayout[effects[i][1]][0], 320);
				     g.setColor(8228862);
				     g.fillRect(effects[i][2] - bandLayout[effects[i][1]][2] - bandLayout[effects[i][1]][1], 0, bandLayout[effects[i][1]][1], 320);
				     g.setColor(16777215);
				     g.fillRect(effects[i][2] - bandLayout[effects[i][1]][2], 0, bandLayout[effects[i][1]][2], 320);
				     g.setColor(16777215);
				     g.fillRect(effects[i][2], 0, bandLayout[effects[i][1]][2], 320);
				     g.setColor(8228862);
				     g.fillRect(effects[i][2] + bandLayout[effects[i][1]][2], 0, bandLayout[effects[i][1]][1], 320);
				     g.setColor(9211);
				     g.fillRect(effects[i][2] + bandLayout[effects[i][1]][2] + bandLayout[effects[i][1]][1], 0, bandLayout[effects[i][1]][0], 320);
				     effects[i][1] += 1;
	                  if(effects[i][1] > bandLayout.length - 1){
	                	  effects[i][1] = 0;
	                	  effects[i][0] = -1;
	                	  scheduleClear();
	                    }
				     break;	
				   case 5:
				   case 7:
					 // Types 5 and 7 share this one sprite.
					 if(magicSprite == null){
						 magicSprite = new AnimatedSprite("/magic/magic0.sprite","/magic/magic0.png");
					 }
					 magicSprite.setFrame(effects[i][1]);
					 magicSprite.draw(g,effects[i][2],effects[i][3]);
					 effects[i][1] += 1;
					 if(effects[i][1] > magicSprite.getFrameCount() - 1){
						 effects[i][1] = 0;
						 effects[i][0] = -1;
						 scheduleClear();
					 }
					 break;
				   case 6:
					 if(aSk5Sprite == null){
						 aSk5Sprite = new AnimatedSprite("/attack/aSk_5.sprite","/attack/aSk_5.png");
					 }
					 aSk5Sprite.setFrame(effects[i][1]);
					 aSk5Sprite.draw(g,effects[i][2],effects[i][3]);
					 effects[i][1] += 1;
					 if(effects[i][1] > aSk5Sprite.getFrameCount() - 1){
						 effects[i][1] = 0;
						 effects[i][0] = -1;
						 scheduleClear();
					 }
					 break;
				   case 8:
					 if(aSk12Sprite == null){
						 aSk12Sprite = new AnimatedSprite("/attack/aSk_12.sprite","/attack/aSk_12.png");
					 }
					 aSk12Sprite.setFrame(effects[i][1]);
					 aSk12Sprite.draw(g,effects[i][2],effects[i][3]);
					 effects[i][1] += 1;
					 if(effects[i][1] > aSk12Sprite.getFrameCount() - 1){
						 effects[i][1] = 0;
						 effects[i][0] = -1;
						 scheduleClear();
					 }
					 break;
				   case 11:
					 if(aSk2Sprite == null){
						 aSk2Sprite = new AnimatedSprite("/attack/aSk_2.sprite","/attack/aSk_2.png");
					 }
					 aSk2Sprite.setFrame(effects[i][1]);
					 aSk2Sprite.draw(g,effects[i][2],effects[i][3]);
					 effects[i][1] += 1;
					 if(effects[i][1] > aSk2Sprite.getFrameCount() - 1){
						 effects[i][1] = 0;
						 effects[i][0] = -1;
						 scheduleClear();
					 }
					 break;
				   default:
				     break;	  
				}
			}
		}
	}
	
	    /**
	     * Starts a 10-call countdown for releaseIfIdle.
	     */
	    private void scheduleClear() {
		    pendingClear = true;
		    clearDelay = 10;
	}

	public final void releaseIfIdle() {
	   // The post-decrement lets the check pass only once the count has gone below zero: starting
	   // from 10, that is the twelfth call while a release is pending.
	   if (pendingClear && clearDelay-- < 0) {
		for (final int[] effect : this.effects) {
		    // Any active slot cancels the release, and only a later freed slot schedules it again.
		    if (effect[0] != -1) {
			this.pendingClear = false;
			return;
		    }
		}
		// Dropped sprites are reloaded by render on their next use.
		this.dgjySprite = null;
		this.magicSprite = null;
		this.aSk5Sprite = null;
		this.aSk12Sprite = null;
		this.aSk2Sprite = null;
		this.pendingClear = false;
	   }
	}

}
