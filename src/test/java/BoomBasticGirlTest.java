/*
 * Runs the MIDlet in the headless emulator and checks it only through what it draws, the records
 * it stores and the vibrations it asks for. start boots it, keeps the menu, and wraps the emulated
 * device so that vibrations are logged. Most tests pick an entry with choose and then cancel the
 * timer, so each frame call is one game tick painted into a Screen. The menu, display, vibration
 * log and record store are shared by all tests, so the tests that check scores clear the store
 * first.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Starts BoomBasticGirl in the headless emulator and plays it through the menu's command listener
 * and the game's keyPressed and paint.
 */
public class BoomBasticGirlTest{
	
	static Display display;
	static MainMenu menu;
	/**
	 * Holds Integer durations. Only positive ones are added, so the vibrate(0) from stopVibra
	 * never shows up.
	 */
	static Vector vibrations=new Vector();
	
	// Records the texts of one frame
	static class Screen extends Graphics{
		/**
		 * texts and xs are parallel: xs at index j is the x at which the string at index j was
		 * drawn.
		 */
		Vector texts=new Vector();
		Vector xs=new Vector();
		public void drawString(String s, int x, int y, int anchor){
			texts.addElement(s);
			xs.addElement(new Integer(x));
		}
		/**
		 * These drawing calls do nothing, so drawn strings are all a test can see.
		 */
		public void setColor(int rgb){}
		public void setFont(Font font){}
		public void fillRect(int x, int y, int w, int h){}
		public void fillArc(int x, int y, int w, int h, int start, int arc){}
		public void drawImage(Image img, int x, int y, int anchor){}
	}
	
	@BeforeClass
	public static void start() throws Exception{
		Headless.main(new String[]{"--rms","memory","--appclassloader","system","BoomBasticGirl"});
		display=Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		menu=(MainMenu)shown(MainMenu.class);
		final Device device=DeviceFactory.getDevice();
		// Every Device call is passed on unchanged to the real device. The DeviceControl stub
		// fetches its device from DeviceFactory, so its vibrations pass through this proxy.
		DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(),new Class[]{Device.class},new InvocationHandler(){
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable{
				if(m.getName().equals("vibrate") && ((Integer)args[0]).intValue()>0)
					vibrations.addElement(args[0]);
				return m.invoke(device,args);
			}
		}));
	}
	
	@After
	public void stopTicks(){
		// The null check is needed because returning to the menu clears the timer.
		if(menu.timer!=null)
			menu.timer.cancel();
	}
	
	static Displayable shown(Class type) throws InterruptedException{
		// Polls up to 100 times, 50 ms apart, about 5 seconds, because the display may change the
		// current screen after setCurrent has returned.
		for(int i=0;i<100 && !type.isInstance(display.getCurrent());i++)
			Thread.sleep(50);
		assertTrue(type.getName()+" shown",type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}
	
	// Chooses a menu entry. Unless ticking, the timer is stopped and the test paints each tick.
	static MainGame choose(String entry, boolean ticking) throws InterruptedException{
		for(int i=0;i<menu.size();i++)
			if(menu.getString(i).equals(entry))
				menu.setSelectedIndex(i,true);
		// The menu uses only the selected index, so passing SELECT_COMMAND directly stands in for
		// a key press.
		menu.commandAction(List.SELECT_COMMAND,menu);
		MainGame game=(MainGame)shown(MainGame.class);
		assertNotNull(menu.timer);
		if(!ticking){
			// The timer starts with no delay, so it may already have queued a repaint.
			// serviceRepaints runs that repaint before the test starts painting the ticks itself.
			menu.timer.cancel();
			game.serviceRepaints();
		}
		return game;
	}
	
	static Screen frame(MainGame game){
		Screen s=new Screen();
		// Calls paint directly, without the display. Each call is one tick.
		game.paint(s);
		return s;
	}
	
	static Screen until(MainGame game, String text){
		// The 1000-frame cap turns a screen that never comes into a test failure.
		for(int i=0;i<1000;i++){
			Screen s=frame(game);
			if(s.texts.contains(text))
				return s;
		}
		fail("never shown: "+text);
		return null;
	}
	
	// The key that plays the lit button of a frame, 0 when none is lit
	static int key(MainGame game, Screen s){
		// actions and labels are parallel. If a frame draws "4", the result is the key code of
		// LEFT. When several are drawn, the first in the order 2, 4, 6, 8 wins.
		int[] actions={Canvas.UP,Canvas.LEFT,Canvas.RIGHT,Canvas.DOWN};
		String[] labels={"2","4","6","8"};
		for(int i=0;i<4;i++)
			if(s.texts.contains(labels[i]))
				return game.getKeyCode(actions[i]);
		return 0;
	}
	
	// Paints until a button lights up and returns the key that plays it
	static int nextButton(MainGame game){
		for(int i=0;i<100;i++){
			int k=key(game,frame(game));
			if(k!=0)
				return k;
		}
		fail("no button lit");
		return 0;
	}
	
	// Paints until the lit button goes out
	static void buttonOut(MainGame game){
		// The loop body is empty because frame already advances one tick per call.
		for(int i=0;i<100 && key(game,frame(game))!=0;i++);
	}
	
	// Presses every lit button at once (Fair) until the text is shown
	static Screen play(MainGame game, String text){
		for(int i=0;i<5000;i++){
			Screen s=frame(game);
			if(s.texts.contains(text))
				return s;
			// Pressing on the first lit frame makes every hit Fair, as hitIsGradedByTiming shows.
			if(key(game,s)!=0)
				game.keyPressed(key(game,s));
		}
		fail("never shown: "+text);
		return null;
	}
	
	/**
	 * After the given number of hits no more keys are pressed. The buttons that follow go
	 * unpressed and count as misses until Game Over.
	 */
	static MainGame gameOver(int hits) throws InterruptedException{
		MainGame game=choose("New Game",false);
		until(game,"Score 0");
		for(int i=0;i<hits;i++){
			game.keyPressed(nextButton(game));
			buttonOut(game);
		}
		return game;
	}
	
	static void backToMain(MainGame game) throws InterruptedException{
		game.keyPressed(-7);
		shown(MainMenu.class);
	}
	
	static void clearTopScore(){
		HighScore highscore=new HighScore();
		highscore.openRMS();
		highscore.deleteRMS();
	}
	
	@Test
	public void startShowsMenu() throws Exception{
		assertSame(menu,display.getCurrent());
		assertEquals(4,menu.size());
		assertEquals("New Game",menu.getString(0));
		assertEquals("About",menu.getString(1));
		assertEquals("Help",menu.getString(2));
		assertEquals("Top Score",menu.getString(3));
	}
	
	@Test
	public void newGameWalksInToLevel1() throws Exception{
		MainGame game=choose("New Game",false);
		assertTrue(frame(game).texts.contains("Ready"));
		until(game,"Go");
		Screen s=until(game,"Score 0");
		assertTrue(s.texts.contains("Miss 0"));
		assertTrue(s.texts.contains("Level 1"));
		assertTrue(s.texts.contains("Pause"));
		assertTrue(s.texts.contains("Back to Main"));
	}
	
	@Test
	public void hitIsGradedByTiming() throws Exception{
		MainGame game=choose("New Game",false);
		until(game,"Score 0");
		String[] grades={"Fair","Good","Excellent"};
		// The scores add up: 3, then 3+5=8, then 8+6=14.
		int[] scores={3,8,14};
		// Frames lit before the press: 1, 3 and 6
		int[] waits={0,2,5};
		for(int i=0;i<3;i++){
			int k=nextButton(game);
			for(int j=0;j<waits[i];j++)
				frame(game);
			game.keyPressed(k);
			Screen s=frame(game);
			assertTrue(grades[i]+" shown",s.texts.contains(grades[i]));
			assertTrue(s.texts.contains("Score "+scores[i]));
			buttonOut(game);
		}
	}
	
	@Test
	public void missingPressCountsMissAndVibrates() throws Exception{
		MainGame game=choose("New Game",false);
		until(game,"Score 0");
		vibrations.removeAllElements();
		Screen s=until(game,"Miss");
		// The first logged vibration after the first miss is 100 ms long.
		assertEquals(new Integer(100),vibrations.firstElement());
		s=until(game,"Miss 1");
		assertTrue(s.texts.contains("Score 0"));
	}
	
	@Test
	public void wrongOrLatePressIsMiss() throws Exception{
		MainGame game=choose("New Game",false);
		until(game,"Score 0");
		// A wrong key while the button brightens
		int k=nextButton(game);
		// Picks DOWN when the lit key is UP and UP otherwise, so the key is always wrong.
		game.keyPressed(k==game.getKeyCode(Canvas.UP)?game.getKeyCode(Canvas.DOWN):game.getKeyCode(Canvas.UP));
		assertTrue(frame(game).texts.contains("Miss"));
		until(game,"Miss 1");
		buttonOut(game);
		// The right key once the button fades
		k=nextButton(game);
		// Seven more frames make eight lit frames before the press, two more than the six that
		// earned Excellent.
		for(int j=0;j<7;j++)
			frame(game);
		game.keyPressed(k);
		Screen s=until(game,"Miss 2");
		assertTrue(s.texts.contains("Score 0"));
	}
	
	@Test
	public void levelsRunOneToFiveThenCongratulations() throws Exception{
		clearTopScore();
		HighScore highscore=new HighScore();
		highscore.openRMS();
		// Seeds one record with score 1, so the store already holds a lower score before the run.
		highscore.writeRMS("1");
		highscore.closeRMS();
		
		MainGame game=choose("New Game",false);
		play(game,"Level 1 Completed");
		Screen s=until(game,"Level 2");
		// This is the total after level 1 with every hit graded Fair.
		assertTrue(s.texts.contains("Score 57"));
		assertTrue(s.texts.contains("Miss 0"));
		for(int level=2;level<=4;level++){
			play(game,"Level "+level+" Completed");
			until(game,"Level "+(level+1));
		}
		play(game,"Level 5 Completed");
		s=until(game,"Congratulations!");
		assertTrue(s.texts.contains("New High Score!"));
		assertTrue(s.texts.contains("Score 585"));
		assertTrue(s.texts.contains("Miss 0"));
		// Staying on the screen keeps the message but stores the score once
		for(int i=0;i<10;i++)
			assertTrue(frame(game).texts.contains("New High Score!"));
		RecordStore rs=RecordStore.openRecordStore("HighScore",false);
		// The seeded 1 plus the 585 of this run. Staying on the final screen must not add a third
		// record.
		assertEquals(2,rs.getNumRecords());
		rs.closeRecordStore();
		backToMain(game);
		
		game=choose("Top Score",false);
		until(game,"Top Score: 585");
	}
	
	@Test
	public void gameOverStoresHighScore() throws Exception{
		clearTopScore();
		MainGame game=gameOver(1);
		Screen s=until(game,"Game Over!");
		assertTrue(s.texts.contains("Miss 4"));
		assertTrue(s.texts.contains("Score 3"));
		assertTrue(s.texts.contains("New High Score"));
	}
	
	@Test
	public void topScoreShowsBestEarlierGame() throws Exception{
		clearTopScore();
		MainGame game=gameOver(2);
		until(game,"Game Over!");
		backToMain(game);
		// A lower score neither shows nor stores a new high score
		game=gameOver(1);
		assertFalse(until(game,"Game Over!").texts.contains("New High Score"));
		backToMain(game);
		
		game=choose("Top Score",false);
		// 6 comes from the first game's two Fair hits, 3+3. The second game's 3 leaves it
		// unchanged.
		until(game,"Top Score: 6");
	}
	
	@Test
	public void pauseFreezesGame() throws Exception{
		MainGame game=choose("New Game",false);
		until(game,"Score 0");
		// The same key code pauses and resumes. While paused, paint draws no text.
		game.keyPressed(-6);
		for(int i=0;i<100;i++)
			assertEquals(0,frame(game).texts.size());
		game.keyPressed(-6);
		assertTrue(frame(game).texts.contains("Miss 0"));
	}
	
	@Test
	public void backToMainStopsTicksAndNewGameStartsAfresh() throws Exception{
		MainGame game=gameOver(1);
		backToMain(game);
		assertNull(menu.timer);
		assertNull(menu.task1);
		
		game=choose("New Game",true);
		Timer timer=menu.timer;
		// About 40 real ticks at the 100 ms period.
		Thread.sleep(4000);
		backToMain(game);
		assertNull(menu.timer);
		try{
			// A cancelled Timer rejects new tasks with IllegalStateException, which proves the
			// game cancelled this one.
			timer.schedule(new TimerTask(){public void run(){}},0);
			fail("ticks not stopped");
		}catch(IllegalStateException e){
		}
		// Gives a tick that was already running time to finish before painting.
		Thread.sleep(200);
		// The ticks walked the player in
		Screen s=frame(game);
		assertTrue(s.texts.contains("Score 0"));
	}
	
	@Test
	public void aboutAndHelpShowWrappedCentredText() throws Exception{
		Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		String[] entries={"About","Help"};
		String[] words={"Nimbus","number keys 2, 4, 6, and 8"};
		for(int i=0;i<2;i++){
			MainGame game=choose(entries[i],false);
			Screen s=frame(game);
			assertTrue(s.texts.size()>3);
			String text="";
			for(int j=0;j<s.texts.size();j++){
				String line=(String)s.texts.elementAt(j);
				// Only a single word wider than the screen stands on its own line
				assertTrue(line,font.stringWidth(line)<=128 || line.indexOf(' ')<0);
				// Each line is expected to be centred at x=(width−lineWidth)/2, using integer
				// division. For example, width 128 and a 101-pixel line give x=13.
				assertEquals(line,(game.getWidth()-font.stringWidth(line))/2,((Integer)s.xs.elementAt(j)).intValue());
				text+=" "+line;
			}
			assertTrue(text,text.indexOf(words[i])>=0);
			// On the About and Help screens, FIRE returns to the menu, and the test also checks
			// that the timer is cleared.
			game.keyPressed(game.getKeyCode(Canvas.FIRE));
			shown(MainMenu.class);
			assertNull(menu.timer);
		}
	}
}
