import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The main menu. A choice starts the game canvas in that mode and a timer that repaints it, one
 * game tick per repaint. MainGame cancels and clears timer and task1 when it returns here.
 */
class MainMenu extends List implements CommandListener{
	
	private BoomBasticGirl parent=null;
	private MainGame maingame=null;
	
	// initialize flags of New Game, About, Help and Top Score
	private int[] flags={1,-1,-2,-3};
	
	Timer timer=null;
	TimerTask task1=null;
	
	public MainMenu(BoomBasticGirl parent){
		super("Main",List.IMPLICIT);
		this.parent=parent;
		append("New Game",null);
		append("About",null);
		append("Help",null);
		append("Top Score",null);
		maingame=new MainGame(parent,this);
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d){
		maingame.initialize(flags[getSelectedIndex()]);
		parent.setDisplayable(maingame);
		task1=new TimerTask(){
			public void run(){
				maingame.repaint();
			}
		};
		timer=new Timer();
		timer.schedule(task1,0,100);
	}
}
