package unnamed;

/**
 * Holds the scene's event script: one trigger rectangle per event plus a list of command steps for
 * each event, with each step's parameters and command index.
 */
public final class EventScript {
	private int[][] events;//每条事件4个数字：x、y、宽、高
	public boolean[] eventDone;//某条事件已经完成了
	private String[][] eventNames;
	private int[][] eventIndex;
	public int[][][] eventParams;
	public boolean hasScript;//标记本场景是否还有脚本
	public int currentGroup;//当前执行到了第几号事件
	public int currentStep;//当前执行到了第几步
    
    /**
     * Expects "rect lines & step blocks", with rect lines split by CRLF as x|y|w|h and step blocks
     * split by '@'. There must be at least as many '@' blocks as rect lines, or the second loop
     * runs past the end of scriptsInBox.
     */
    public final void loadScript(String script){
		hasScript = true;
		currentGroup = 0;
		currentStep = 0;
		events = null;
		eventNames = null;
		eventParams = null;
		eventIndex = null;
		eventDone = null;
		
		// A null, empty or literal "null" script leaves every array null and hasScript false.
		if ((script == null)||(script.equals("")||script.equals("null"))){
			hasScript = false;
			System.out.println("当前没有脚本");
			return;
		}
		
		//&号拆分
		String[] scripts = GameUtil.splitString(script.trim(),"&");
		//这个数组包含着数据框的代码 ，还有多少个数据框
		String[] eventBox = GameUtil.splitString(scripts[0].trim(),"\r\n");
		//根据@这个符号来区分不同的事件
		String[] scriptsInBox = GameUtil.splitString(scripts[1].trim(),"@");
		
		events = new int[eventBox.length][4];
		String sceneMsg = "当前场景存在" + eventBox.length + "条脚本";
		for(int i = 0;i < events.length;i++){
			String[] temp = GameUtil.splitString(eventBox[i].trim(),"|");
			for(int j = 0;j < events[i].length;j++){
				// A rect line with fewer than four '|' fields or a non-numeric field throws here;
				// this loop has no catch around it.
				events[i][j] = Integer.parseInt(temp[j]);
			}
			
		}
		
		eventParams = new int[events.length][][];
		eventNames = new String[events.length][];
		eventIndex = new int[events.length][];
		//脚本是否已经完成
		eventDone = new boolean[events.length];
		//将所有脚本都标记为未执行
		for(int i = 0;i < eventDone.length;i++){
			eventDone[i] = false;
		}
		
		for(int i = 0;i < events.length;i++){
			String[] temp = GameUtil.splitString(scriptsInBox[i].trim(),"\r\n");
			
			eventParams[i] = new int[temp.length][];
			eventNames[i] = new String[temp.length];
			eventIndex[i] = new int[temp.length];
			for(int j = 0;j < temp.length;j++){
				try{
					String[] temp1 = GameUtil.splitString(temp[j].trim(),":");
					eventNames[i][j] = temp1[0].trim();
					// A "//" step is a comment. It gets one zero parameter so later loops over
					// eventParams never meet a null row.
					if(eventNames[i][j].equals("//")){
						//注释项目不用管后面,标记注释标号为-100
						eventParams[i][j] = new int[1];
						eventParams[i][j][0] = 0;
						eventIndex[i][j] = -100;
					} else {
						// Each step is "name:p1,p2,...", with integer parameters only.
						String[] temp3 = GameUtil.splitString(temp1[1].trim(),",");
						eventParams[i][j] = new int[temp3.length];
						for(int k = 0;k < eventParams[i][j].length;k++){
							eventParams[i][j][k] = Integer.parseInt(temp3[k].trim());
                        }
					   //求出具体的索引值
						for(int h = 0;h < ScriptRunner.commandNames.length;h++){
							if(eventNames[i][j].equals(ScriptRunner.commandNames[h])){
								eventIndex[i][j] = h;
							}
						}
					}
				} catch(Exception e){
					System.out.println("--------===========脚本代码:" + temp[j] + "错误");
					// A step that does not parse is kept as a comment, so it is skipped.
					eventParams[i][j] = new int[1];
					eventIndex[i][j] = -100;
				}
				
         	}
		}
		//拼接脚本信息
		if(events != null){
			for(int i = 0;i < events.length;i ++){
				String eventNumMsg = "事件编号 " + i + " : x_ " + events[i][0] + 
				                              " y_" + events[i][1] +
				                              " w_ " + events[i][2] +
				                              " h_ " + events[i][3];
				String eventContentMsg = "事件内容:";
				for(int j = 0;j < eventNames[i].length;j++){
					String temp = eventNames[i][j] + " : " + eventIndex[i][j] + " _ ";
					for(int k = 0;k < eventParams[i][j].length;k++){
						temp += eventParams[i][j][k];
					}
					eventContentMsg += "\n" + temp;
				}
			}
		}
	
	}
    
	//判断点在哪条未完成的事件中,若当前点击的位置不在任何一条事件中,返回-1
	public final int findEventAt(int sx,int sy){
		if (events != null){
			for (int i = 0; i < events.length; i++){
				if (!eventDone[i]){
					if (GameUtil.pointInRect(sx,sy,events[i][0],events[i][1],events[i][2],events[i][3])){
						return i;
					}
				}        				
			}
		}
		
		return -1;
	}
	
	//得到某个事件下的某个步骤的编号
	public final int currentIndex(){
        // Throws if no script is loaded, because eventIndex is then null.
        return eventIndex[currentGroup][currentStep];		
	}
	
	//进到事件下一步
	public final void advanceStep(){
		// Stops at the last step instead of wrapping, so further calls leave currentStep on the
		// final step.
		if(currentStep < eventParams[currentGroup].length - 1){
			currentStep += 1;
		}
	}

}
