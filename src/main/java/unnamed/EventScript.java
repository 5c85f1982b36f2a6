package unnamed;

/**
 * Holds the scene's event script: one trigger rectangle per event plus a list of command steps for
 * each event, with each step's parameters and command index.
 */
public final class EventScript {
	private int[][] events;//每条事件4个数字：x、y、宽、高
	public boolean[] eventDone;//某条事件已经完成了
	private String[][] stepNames;
	private int[][] stepCommands;
	public int[][][] eventParams;
	public boolean hasScript;//标记本场景是否还有脚本
	public int currentGroup;//当前执行到了第几号事件
	public int currentStep;//当前执行到了第几步
    
    /**
     * Expects "rect lines & step blocks", with rect lines split by CRLF as x|y|w|h and step blocks
     * split by '@'. There must be at least as many '@' blocks as rect lines, or the second loop
     * runs past the end of stepBlocks.
     */
    public final void loadScript(String script){
		hasScript = true;
		currentGroup = 0;
		currentStep = 0;
		events = null;
		stepNames = null;
		eventParams = null;
		stepCommands = null;
		eventDone = null;
		
		// A null, empty or literal "null" script leaves every array null and hasScript false.
		if ((script == null)||(script.equals("")||script.equals("null"))){
			hasScript = false;
			System.out.println("当前没有脚本");
			return;
		}
		
		//&号拆分
		String[] sections = GameUtil.splitString(script.trim(),"&");
		//这个数组包含着数据框的代码 ，还有多少个数据框
		String[] rectLines = GameUtil.splitString(sections[0].trim(),"\r\n");
		//根据@这个符号来区分不同的事件
		String[] stepBlocks = GameUtil.splitString(sections[1].trim(),"@");
		
		events = new int[rectLines.length][4];
		String sceneMsg = "当前场景存在" + rectLines.length + "条脚本";
		for(int i = 0;i < events.length;i++){
			String[] rectFields = GameUtil.splitString(rectLines[i].trim(),"|");
			for(int j = 0;j < events[i].length;j++){
				// A rect line with fewer than four '|' fields or a non-numeric field throws here;
				// this loop has no catch around it.
				events[i][j] = Integer.parseInt(rectFields[j]);
			}
			
		}
		
		eventParams = new int[events.length][][];
		stepNames = new String[events.length][];
		stepCommands = new int[events.length][];
		//脚本是否已经完成
		eventDone = new boolean[events.length];
		//将所有脚本都标记为未执行
		for(int i = 0;i < eventDone.length;i++){
			eventDone[i] = false;
		}
		
		for(int i = 0;i < events.length;i++){
			String[] stepLines = GameUtil.splitString(stepBlocks[i].trim(),"\r\n");
			
			eventParams[i] = new int[stepLines.length][];
			stepNames[i] = new String[stepLines.length];
			stepCommands[i] = new int[stepLines.length];
			for(int j = 0;j < stepLines.length;j++){
				try{
					String[] stepParts = GameUtil.splitString(stepLines[j].trim(),":");
					stepNames[i][j] = stepParts[0].trim();
					// A "//" step is a comment. It gets one zero parameter so later loops over
					// eventParams never meet a null row.
					if(stepNames[i][j].equals("//")){
						//注释项目不用管后面,标记注释标号为-100
						eventParams[i][j] = new int[1];
						eventParams[i][j][0] = 0;
						stepCommands[i][j] = -100;
					} else {
						// Each step is "name:p1,p2,...", with integer parameters only.
						String[] paramTexts = GameUtil.splitString(stepParts[1].trim(),",");
						eventParams[i][j] = new int[paramTexts.length];
						for(int k = 0;k < eventParams[i][j].length;k++){
							eventParams[i][j][k] = Integer.parseInt(paramTexts[k].trim());
                        }
					   //求出具体的索引值
						for(int h = 0;h < ScriptRunner.commandNames.length;h++){
							if(stepNames[i][j].equals(ScriptRunner.commandNames[h])){
								stepCommands[i][j] = h;
							}
						}
					}
				} catch(Exception e){
					System.out.println("--------===========脚本代码:" + stepLines[j] + "错误");
					// A step that does not parse is kept as a comment, so it is skipped.
					eventParams[i][j] = new int[1];
					stepCommands[i][j] = -100;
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
				for(int j = 0;j < stepNames[i].length;j++){
					String stepText = stepNames[i][j] + " : " + stepCommands[i][j] + " _ ";
					for(int k = 0;k < eventParams[i][j].length;k++){
						stepText += eventParams[i][j][k];
					}
					eventContentMsg += "\n" + stepText;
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
	public final int currentCommand(){
        // Throws if no script is loaded, because stepCommands is then null.
        return stepCommands[currentGroup][currentStep];		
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
