import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts on the main menu, which holds the game canvas.
 */
public class BoomBasticGirl extends MIDlet{
	
	private MainMenu mainmenu=null;
	
	public BoomBasticGirl(){
		mainmenu=new MainMenu(this);
	}
	
	protected void startApp(){
		setDisplayable(mainmenu);
	}
	
	protected void pauseApp(){
	}
	
	protected void destroyApp(boolean unconditional){
	}
	
	// Shows the given screen
	public void setDisplayable(Displayable d){
		Display.getDisplay(this).setCurrent(d);
	}
}
