/*
 * Runs a rhythm dance game on a Nokia full-screen canvas. Each repaint advances all animation and
 * timing state, while key presses only set flags that the next repaint scores.
 * initialize(levelflag) must run before painting. It reads the stored top score through HighScore,
 * then either builds a level's dance-frame sequence and difficulty settings (levels 1 to 5) or
 * selects a text page (negative flags). paint first slides the dancer in until playerX passes 38;
 * after that, each frame lights one of four buttons whose counter rises and then falls, and a
 * matching press during the rise is graded by how high the counter got. Clearing a level's buttons
 * calls initialize for the next level, too many misses ends the game, and either ending writes a
 * new high score at most once.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in fields shared by paint and keyPressed with no locking, so a key press
 * changes what the next paint sees.
 */
class MainGame extends FullCanvas{
	
	/**
	 * The parent is only used to switch the display back to the menu.
	 */
	private BoomBasticGirl parent=null;
	private MainMenu mainmenu=null;
	
	/**
	 * Dancer frames; level sequences reuse several of them, so one image can appear many times in
	 * a Vector.
	 */
	private Image girl1=null,girl3=null,girl4=null,girl5=null,
		girl6=null,girl7=null,girl8=null,girl9=null,
		girl10=null,girl11=null,girl12=null,girl15=null,girl16=null,
		girl17=null,girl18=null,girl19=null,girl20=null,girl21=null,
		girl22=null;

	
	/**
	 * vendo1/vendo2 form one animation frame of the left and right side images, and vendo3/vendo4
	 * form the other.
	 */
	private Image vendo1=null;
	private Image vendo2=null;
	private Image vendo3=null;
	private Image vendo4=null;
	private Image floor=null;

	/**
	 * The move checks in paint only fire at the starting positions, so after a reset each side
	 * image shifts inward by 2 pixels once and then stays put.
	 */
	private int vendoleftX=0;
	private int vendorightX=0;
	
	/**
	 * Toggled between 0 and 1 on every paint to alternate the side-image frames.
	 */
	private int vendoctr=0;
	
	/**
	 * playerX doubles as intro progress: it grows by 2 per intro frame from 0 to 40, and gameplay
	 * starts once it exceeds 38.
	 */
	private int playerX=0;
	private int playerY=40;

	/**
	 * Four intro frames, played forward and back through indices 0 to 3.
	 */
	Vector playerintro=new Vector(2);
	/**
	 * Dance frames for the current level; initialize replaces this Vector.
	 */
	Vector level1=new Vector(19);
	
	private int playerintrodancectr=3;
	private int introctr=0;
	
	/**
	 * Last index level1ctr reaches before reversing; 18 means every level Vector needs at least 19
	 * frames, which all five have.
	 */
	private int leveldancectr=18;
	private int level1ctr=0;
	
	/**
	 * numberCtr is the lit button's timing and brightness counter; numberCtr2 is its phase, 0
	 * while rising and 1 while falling.
	 */
	private int numberCtr=0;
	private int numberCtr2=0;
	/**
	 * Direction flag shared by the intro and level animations: 0 steps forward, 1 steps back.
	 */
	private int dancectr=0;
	private Random random;
	/**
	 * 0 to 3 is the lit button, -1 means pick a new button on the next paint, and values below -1
	 * count up toward -1 as an idle pause.
	 */
	private int randomnumber=-1;
	/**
	 * Assigned to randomnumber after each button fades out. For example, -5 gives four idle paints
	 * (-4, -3, -2, -1) before the fifth picks a button.
	 */
	private int randomnumberlevel=-8;
	/**
	 * -1 means the button is waiting for a press, 0 means a miss (wrong or late key), 1 means a
	 * hit waiting to be graded, and 2 means already graded.
	 */
	private int hitdet=0;
	/**
	 * Reset only for level 1, so the score and misses carry over from level to level.
	 */
	private int finalscore=0;
	private int[] levels={30,40,50,60,70};
	/**
	 * Counts buttons picked in the current level; the level ends when it reaches maxlevelitem.
	 */
	private int levelitem=0;
	private int maxlevelitem=30;
	/**
	 * Current level, 1 to 5; it also sets the counter peak of 8 minus levelctr.
	 */
	private int levelctr=0;
	private byte[] tune=null;
	private int musicctr=0;
	/**
	 * missctr counts misses across the game; reaching misslevelctr ends the game.
	 */
	private int missctr=0;
	private int misslevelctr=0;
	/**
	 * Counts frames of the "Level Completed" banner; 0 after level 5 means the final
	 * congratulations screen.
	 */
	private int levelintroctr=0;
	
	// To contain the pause state
	private boolean isPaused=false;
	
	// To contain all about strings
	private boolean about=false;
	/**
	 * Wrapped lines of aboutText, as returned by parseString.parseString.
	 */
	private Vector lines;
	private String aboutText="";
	private String currentLine="";
	
	//Load an instance of the parseString class
	private parseString parse=null;
	
	/**
	 * Top of the text block; paint resets it to 5 before drawing the lines.
	 */
	private int y=0;
	
	// Hold Instance of the HighScore class
	private HighScore highscore=null;	
	
	// To hold highscore
	private int topscore=0;	
	
	// for paint manipulation
	private int fh=0;
	/**
	 * fw and fw1/fw2 hold string widths used for centering text and spacing the score bar.
	 */
	private int fw=0;
	/**
	 * Last assigned by the score bar, so later measurements reuse that small proportional font.
	 */
	private Font f=null;
	private int fw1=0;
	private int fw2=0;
	private int screenWidth=0;
	private int j=0;
	
	/**
	 * Set to 1 once a high score is written, so the write happens at most once per game.
	 */
	private int topscorectr=0;
	
	/**
	 * Loads every image up front. An IOException skips all remaining steps in the try, including
	 * the vendorightX setup and the HighScore creation.
	 */
	public MainGame(BoomBasticGirl parent, MainMenu mainmenu){
		super();	
		this.parent=parent;
		this.mainmenu=mainmenu;
				
		try{	
			random=new Random();
			vendo1 = Image.createImage("/vendo1.png");
			vendo2 = Image.createImage("/vendo2.png");
			vendo3 = Image.createImage("/vendo3.png");
			vendo4 = Image.createImage("/vendo4.png");

			girl1=Image.createImage("/girl1.png");
			girl3=Image.createImage("/girl3.png");
			girl4=Image.createImage("/girl4.png");
			girl5=Image.createImage("/girl5.png");
			girl6=Image.createImage("/girl6.png");
			girl7=Image.createImage("/girl7.png");
			girl8=Image.createImage("/girl8.png");
			girl9=Image.createImage("/girl9.png");
			girl10=Image.createImage("/girl10.png");
			girl11=Image.createImage("/girl11.png");
			girl12=Image.createImage("/girl12.png");
			girl15=Image.createImage("/girl15.png");
			girl16=Image.createImage("/girl16.png");
			girl17=Image.createImage("/girl17.png");
			girl18=Image.createImage("/girl18.png");
			girl19=Image.createImage("/girl19.png");
			girl20=Image.createImage("/girl20.png");
			girl21=Image.createImage("/girl21.png");
			girl22=Image.createImage("/girl22.png");
			floor=Image.createImage("/floor.png");
			
			// The order girl9, girl12, girl11, girl12 is played 0 to 3 and back, so girl12 shows
			// on both sides of girl11.
			playerintro.addElement(girl9);
			playerintro.addElement(girl12);
			playerintro.addElement(girl11);
			playerintro.addElement(girl12);
			
			vendoleftX=0;
			// Places the right-side image flush against the right edge of the screen.
			vendorightX=getWidth()-vendo2.getWidth();
			
			highscore=new HighScore();
		}catch(IOException e){
			System.err.println("Unable to locate or read .png file");
		}
	}
	
	// Tuneplayer to make continous tunes
	private static ContinousTunePlayer makeContinousTunePlayer(){
	    ContinousTunePlayer result;
	    // Probes for the Nokia Sound class and, if it exists, creates NokiaContinousTunePlayer by
	    // name. Any exception (class missing, failed instantiation or failed cast) falls back to a
	    // plain ContinousTunePlayer.
	    try {
	      Class.forName("com.nokia.mid.sound.Sound");
	      result = (ContinousTunePlayer)Class.forName("NokiaContinousTunePlayer")
	                                         .newInstance();
	    } catch (Exception e){
	      result = new ContinousTunePlayer();
	    }
	    return result;
	}
	
	/**
	 * Resets per-level counters and then configures the level or text page. It is called both to
	 * start a game and, from paint, to move on to the next level.
	 */
	public void initialize(int levelflag){
		screenWidth=getWidth();
		numberCtr=0;
		numberCtr2=0;
		playerX=0;
		playerintrodancectr=3;
		introctr=0;	
		level1ctr=0;
		levelitem=0;
		dancectr=0;
		j=0;
		
		randomnumber=-1;
		hitdet=0;
		vendoleftX=0;
		vendorightX=getWidth()-vendo2.getWidth();	
		levelintroctr=1;
		level1ctr=0;
		musicctr=0;
		isPaused=false;
		lines=null;

		y=getWidth();
		
		// Read Highscore
		highscore.openRMS();
		highscore.readRMS();
		topscore=highscore.getTopScore();
		highscore.closeRMS();
		
		topscorectr=0;
		
		// Level 1 also resets finalscore and missctr; levels 2 to 5 keep them, which makes scores
		// and misses cumulative.
		if(levelflag==1){
			level1=null;
			level1=new Vector(19);			
			
			level1.addElement(girl1);
			level1.addElement(girl4);
			level1.addElement(girl1);
			level1.addElement(girl3);
			level1.addElement(girl1);
			level1.addElement(girl4);
			level1.addElement(girl1);
			level1.addElement(girl3);
			level1.addElement(girl1);
			level1.addElement(girl5);
			level1.addElement(girl6);
			level1.addElement(girl8);
			level1.addElement(girl10);
			level1.addElement(girl8);
			level1.addElement(girl6);
			level1.addElement(girl4);
			level1.addElement(girl7);
			level1.addElement(girl9);
			level1.addElement(girl11);
			
			finalscore=0;
			missctr=0;
			levelctr=1;
			// Level 1 pauses four paints between buttons; later levels use -4 to -1, and -1 means
			// no idle paints at all.
			randomnumberlevel=-5;
			leveldancectr=18;
			// Because the pick that reaches maxlevelitem draws no button, level 1 shows 19
			// buttons.
			maxlevelitem=20;
			misslevelctr=4;
			about=false;
		}else
		if(levelflag==2){
			level1=null;
			level1=new Vector(19);						
			
			level1.addElement(girl1);
			level1.addElement(girl4);
			level1.addElement(girl1);
			level1.addElement(girl3);
			level1.addElement(girl4);
			level1.addElement(girl3);
			level1.addElement(girl4);
			level1.addElement(girl7);
			level1.addElement(girl4);
			level1.addElement(girl1);
			level1.addElement(girl8);
			level1.addElement(girl5);
			level1.addElement(girl3);
			level1.addElement(girl5);
			level1.addElement(girl3);
			level1.addElement(girl4);
			level1.addElement(girl6);
			level1.addElement(girl4);
			level1.addElement(girl6);
			level1.addElement(girl7);
			
			levelctr=2;
			randomnumberlevel=-4;
			leveldancectr=18;
			maxlevelitem=30;
			misslevelctr=6;
			about=false;
		}else
		if(levelflag==3){
			level1=null;
			level1=new Vector(19);			
			
			level1.addElement(girl21);
			level1.addElement(girl22);
			level1.addElement(girl21);
			level1.addElement(girl22);
			level1.addElement(girl21);
			level1.addElement(girl22);
			level1.addElement(girl3);
			level1.addElement(girl22);
			level1.addElement(girl21);
			level1.addElement(girl4);
			level1.addElement(girl21);
			level1.addElement(girl22);
			level1.addElement(girl21);
			level1.addElement(girl22);
			level1.addElement(girl9);
			level1.addElement(girl22);
			level1.addElement(girl21);
			level1.addElement(girl10);
			level1.addElement(girl21);
			level1.addElement(girl22);
			
			levelctr=3;
			randomnumberlevel=-3;
			leveldancectr=18;
			maxlevelitem=40;
			misslevelctr=8;
			about=false;			
		}else
		if(levelflag==4){
			level1=null;
			level1=new Vector(19);						
			
			level1.addElement(girl1);
			level1.addElement(girl4);
			level1.addElement(girl1);
			level1.addElement(girl4);
			level1.addElement(girl17);
			level1.addElement(girl4);
			level1.addElement(girl1);
			level1.addElement(girl18);
			level1.addElement(girl17);
			level1.addElement(girl18);
			level1.addElement(girl17);
			level1.addElement(girl4);
			level1.addElement(girl1);
			level1.addElement(girl3);
			level1.addElement(girl4);
			level1.addElement(girl3);
			level1.addElement(girl4);
			level1.addElement(girl4);
			level1.addElement(girl1);					
		
			levelctr=4;
			randomnumberlevel=-2;
			leveldancectr=18;
			maxlevelitem=50;
			misslevelctr=10;
			about=false;			
		}else
		if(levelflag==5){
			level1=null;
			level1=new Vector(19);						
			
			level1.addElement(girl15);
			level1.addElement(girl17);
			level1.addElement(girl16);
			level1.addElement(girl18);
			level1.addElement(girl15);
			level1.addElement(girl17);
			level1.addElement(girl16);
			level1.addElement(girl18);
			level1.addElement(girl19);
			level1.addElement(girl17);
			level1.addElement(girl20);
			level1.addElement(girl18);
			level1.addElement(girl21);
			level1.addElement(girl17);
			level1.addElement(girl22);
			level1.addElement(girl18);
			level1.addElement(girl21);
			level1.addElement(girl17);
			level1.addElement(girl22);			
			
			levelctr=5;
			randomnumberlevel=-1;
			leveldancectr=18;
			maxlevelitem=60;
			
			misslevelctr=12;
			about=false;			
		}else{
			// Any flag outside 1 to 5 switches to text mode; a flag other than -1, -2 or -3 keeps
			// the previous aboutText.
			about=true;
			if (levelflag==-1){
				aboutText="Nimbus Games Ltd. is a young team that creates cutting edge wireless technologies. Currently, it produces MMS-based " +
						"applications, as well as Java games and applications for major wireless players in the Industry." +
						" Log on to www.nimbusgames.example for more details.";
			}else if(levelflag==-2){
				aboutText="The objective is to hit the number buttons at a perfect time to make your Boombastic Avatar dance. " +
						"The more hits, the more dance moves. " +
						"Get your dancing fingers to the groove by pressing number keys 2, 4, 6, and 8 for buttons on the screen. " +
						"Once a button lights up, press the key.";				
			}else if(levelflag==-3){
				aboutText="Top Score: "+topscore;
			}			
		}		
	}
	
	// Method to paint all characters on the Canvas
	public void paint(Graphics g) {
		
		// While paused, the background and side images are not drawn, but the toggle below still
		// runs on every paint.
		if (isPaused==false){
			// Draw floor and sky
			g.setColor(0x32,0x20,0x20);			
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.drawImage(floor, 0,this.getHeight()-floor.getHeight(),(Graphics.LEFT | Graphics.TOP));		
			g.setColor(0xffffff);
			
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));	
			
			// Draw vendos
			if(vendoctr==0){
				g.drawImage(vendo1,vendoleftX,20,(Graphics.LEFT | Graphics.TOP));
				g.drawImage(vendo2,vendorightX,20,(Graphics.LEFT | Graphics.TOP));
			}else{
				g.drawImage(vendo3,vendoleftX,20,(Graphics.LEFT | Graphics.TOP));
				g.drawImage(vendo4,vendorightX,20,(Graphics.LEFT | Graphics.TOP));		
			}
		}
		// Both branches make the same position checks; only the frame toggle differs.
		if(vendoctr==0){
			vendoctr=1;
			if(vendoleftX<=0)
				vendoleftX+=2;
			if(vendorightX>=(this.getWidth()-vendo2.getWidth()))
				vendorightX-=2;
		}else{
			vendoctr=0;
			if(vendoleftX<=0)
				vendoleftX+=2;
			if(vendorightX>=(this.getWidth()-vendo2.getWidth()))
				vendorightX-=2;
		}
				
		// Gameplay runs once the intro has moved the dancer past x=38 and a level is active;
		// otherwise the intro or text page is drawn.
		if( playerX>38 && about==false){
			if(isPaused==false){
				g.drawImage((Image)level1.elementAt(level1ctr),playerX,playerY,(Graphics.LEFT | Graphics.TOP));		
				// The button brightens as numberCtr rises. For example, numberCtr 7 gives red and
				// green of 80+140 = 220 with blue 255.
				g.setColor(80+(10*(numberCtr*2)),80+(10*(numberCtr*2)),255);

				// A round continues while buttons remain and misses are under the limit. If both
				// limits are hit, the game-over branch wins.
				if(levelitem<maxlevelitem && missctr<misslevelctr){
					g.setStrokeStyle(Graphics.DOTTED);
					
					if (randomnumber==-1){
						// The unsigned shift makes the value non-negative before taking modulo 4,
						// so the button index is always 0 to 3.
						randomnumber=(random.nextInt()>>>1)%4;					
						hitdet=-1;
						levelitem++;
						numberCtr2=0;
						numberCtr=1;
					}else{
						// Idle countdown; while randomnumber is negative, the switch below matches
						// no case and nothing is lit.
						if (randomnumber<-1){
							randomnumber++;
						}					
					}
					
					// The pick that brings levelitem up to maxlevelitem draws nothing, so a level
					// shows one button fewer than maxlevelitem.
					if (levelitem!=maxlevelitem){						
						// Case 0 is the top button labelled 2, case 1 the left button labelled 4,
						// case 2 the right button labelled 6 and case 3 the bottom button labelled
						// 8. The four cases differ only in position.
						switch(randomnumber){
						case 0:
							g.fillArc(50,23,15,15,0,360);					
							g.setColor(0,0,0);
							g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
							g.drawString("2",54,25, (Graphics.LEFT | Graphics.TOP));
							// A hit is graded from the counter value reached when the key was
							// pressed: 2 to 3 is Fair (+3), 4 to 6 is Good (+5) and 7 is Excellent
							// (+6). Setting hitdet to 2 stops it scoring again on later frames.
							if(hitdet>0){
								if(hitdet==1 && (numberCtr>=2 && numberCtr<=3)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Fair",46,25, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=3;
								}else
								if(hitdet==1 && (numberCtr>=4 && numberCtr<=6)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Good",46,25, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=5;
								}
								else
								if(hitdet==1 && (numberCtr==7)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Excellent",42,25, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=6;
								}							
							}else if((hitdet==0 && numberCtr2>0) || (hitdet==-1 && numberCtr2>0)){
								g.setColor(0xffffff);
								g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
								g.drawString("Miss",46,25, (Graphics.LEFT | Graphics.TOP));
								// numberCtr is 1 only on the last falling frame, so each button
								// adds at most one miss even though "Miss" is drawn for several
								// frames.
								if (numberCtr==1)
									missctr++;
								
								// Vibrate on miss
								try{
									DeviceControl.startVibra(100,100);	
								}catch(Exception e){
									;
								}
							}else{
								// Reached while the button is rising or after a hit, ending any
								// vibration started by a miss.
								DeviceControl.stopVibra();
							}						
							break;
						case 1:
							g.fillArc(20,55,15,15,0,360);					
							g.setColor(0,0,0);
							g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
							g.drawString("4",24,57, (Graphics.LEFT | Graphics.TOP));
							if(hitdet>0){
								if(hitdet==1 && (numberCtr>=2 && numberCtr<=3)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Fair",16,57, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=3;
								}else
								if(hitdet==1 && (numberCtr>=4 && numberCtr<=6)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Good",16,57, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=5;
								}
								else
								if(hitdet==1 && (numberCtr==7)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Excellent",12,57, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=6;
								}
							}else if((hitdet==0 && numberCtr2>0) || (hitdet==-1 && numberCtr2>0)){
								g.setColor(0xffffff);
								g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
								g.drawString("Miss",16,57, (Graphics.LEFT | Graphics.TOP));
								if (numberCtr==1)
									missctr++;
								
								// Vibrate on miss
								try{
									DeviceControl.startVibra(100,100);	
								}catch(Exception e){
									;
								}							
							}else{
								DeviceControl.stopVibra();
							}						
							break;
						case 2:
							g.fillArc(75,55,15,15,0,360);
							g.setColor(0,0,0);
							g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
							g.drawString("6",79,57, (Graphics.LEFT | Graphics.TOP));				
							if(hitdet>0){
								if(hitdet==1 && (numberCtr>=2 && numberCtr<=3)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Fair",71,57, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;				
									finalscore+=3;
								}else
								if(hitdet==1 && (numberCtr>=4 && numberCtr<=6)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Good",71,57, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=5;
								}
								else
								if(hitdet==1 && (numberCtr==7)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Excellent",67,57, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=6;
								}							
							}else if((hitdet==0 && numberCtr2>0) || (hitdet==-1 && numberCtr2>0)){
								g.setColor(0xffffff);
								g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
								g.drawString("Miss",71,57, (Graphics.LEFT | Graphics.TOP));
								if (numberCtr==1)
									missctr++;
								
								// Vibrate on miss
								try{
									DeviceControl.startVibra(100,100);	
								}catch(Exception e){
									;
								}							
							}else{
								DeviceControl.stopVibra();
							}						
							break;
						case 3:
							g.fillArc(50,88,15,15,0,360);					
							g.setColor(0,0,0);
							g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
							g.drawString("8",54,90, (Graphics.LEFT | Graphics.TOP));					
							if(hitdet>0){
								if(hitdet==1 && (numberCtr>=2 && numberCtr<=3)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Fair",46,90, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=3;
								}else
								if(hitdet==1 && (numberCtr>=4 && numberCtr<=6)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Good",46,90, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=5;
								}
								else
								if(hitdet==1 && (numberCtr==7)){
									g.setColor(0xffffff);
									g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));					
									g.drawString("Excellent",42,90, (Graphics.LEFT | Graphics.TOP));
									hitdet=2;
									finalscore+=6;
								}							
							}else if((hitdet==0 && numberCtr2>0) || (hitdet==-1 && numberCtr2>0)){
								g.setColor(0xffffff);
								g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
								g.drawString("Miss",46,90, (Graphics.LEFT | Graphics.TOP));
								if (numberCtr==1)
									missctr++;							
								
								// Vibrate on miss
								try{
									DeviceControl.startVibra(100,100);	
								}catch(Exception e){
									;
								}							
							}else{
								DeviceControl.stopVibra();
							}						

							break;
						}
					}				
				
					// The counter runs after drawing. For example, at level 1 the peak is 8:
					// numberCtr rises 1 to 7, touches 8, drops back to 7 and then falls to 0.
					// Since the peak is 8 minus levelctr, Excellent needs 7 (level 1 only) and
					// Good needs at least 4 (levels 1 to 4).
					if (numberCtr2==0){
						numberCtr++;
						if (numberCtr==8-(levelctr - 1)){				
							numberCtr2=1;
							numberCtr--;					
						}
					}else
					if (numberCtr2==1){
						numberCtr--;
						if (numberCtr==0){				
							numberCtr2=0;
							// Once the fade ends, the level's idle countdown starts. A negative
							// randomnumber is left as it is, so a stray press during the pause
							// does not restart it.
							if (randomnumber>=0)
								randomnumber=randomnumberlevel;					
						}
					}
				}
				else
				if(missctr<misslevelctr){
					if(levelintroctr!=0){
						levelintroctr++;					
					
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
						fw1=f.stringWidth("Level "+levelctr+" Completed");			
						fw1=getWidth()-fw1;
						g.drawString("Level "+levelctr+" Completed",(fw1/2),60, (Graphics.TOP|Graphics.LEFT));					
						// The banner shows for 29 frames, because levelintroctr counts from 2 to
						// 30. Levels 1 to 4 then start the next level, which sets levelintroctr
						// back to 1. After level 5 it stays 0, so the congratulations screen
						// follows.
						if(levelintroctr==30){
							levelintroctr=0;
							if(levelctr==1){
								initialize(2);
							}else
							if(levelctr==2){
								initialize(3);
							}
							else
							if(levelctr==3){
								initialize(4);
							}
							else
							if(levelctr==4){
								initialize(5);
							}						
						}
					}else{
						g.setColor(0xffffff);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
						fw1=f.stringWidth("Congratulations!");			
						fw1=getWidth()-fw1;
						g.drawString("Congratulations!",(fw1/2),80, (Graphics.TOP|Graphics.LEFT));
	
						// Only a strictly higher score is written here; topscore itself is not
						// updated in this branch.
						if (finalscore>topscore){
							// topscorectr writes the new high score once per game
							if (topscorectr==0){
								//Write New high score
								highscore.openRMS();
								highscore.writeRMS(String.valueOf(finalscore));
								highscore.closeRMS();
								topscorectr=1;
							}
							
							g.drawString("New High Score!",(fw1/2),100, (Graphics.TOP|Graphics.LEFT));
						}
					}
				}
				else{
					// Too many misses ends the game.
					g.setColor(255,255,255);
					f=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
					fw1=f.stringWidth("Game Over!");			
					fw1=getWidth()-fw1;
					g.setFont(f);
					g.drawString("Game Over!",(fw1/2),60, (Graphics.TOP|Graphics.LEFT));
					// This test also passes on a tie. For example, 0 against a stored 0 still
					// writes the score and shows "New High Score".
					if(finalscore>=topscore){										
						if (topscorectr==0){	
							//Write New high score
							highscore.closeRMS();
							highscore.openRMS();
							// Delete the last score
							highscore.deleteRMS();
							highscore.closeRMS();
							highscore.openRMS();
							// Write the new score
							highscore.writeRMS(String.valueOf(finalscore));
							highscore.closeRMS();
							topscore=finalscore;
							topscorectr=1;
						}
						fw1=f.stringWidth("Congratulations!");			
						fw1=getWidth()-fw1;
						g.drawString("Congratulations!",(fw1/2),80, (Graphics.TOP|Graphics.LEFT));
						g.drawString("New High Score",(fw1/2),100, (Graphics.TOP|Graphics.LEFT));
					}
				}
				
				// The dance frame bounces between index 0 and leveldancectr on every gameplay
				// frame, whether or not a button is lit.
				if(dancectr==0){
					level1ctr++;
					if (level1ctr==leveldancectr)
						dancectr=1;
				}else
				if(dancectr==1){
					level1ctr--;
					if (level1ctr==0)
						dancectr=0;
				}
			
				// The score bar lays out its three items left to right: Miss starts just after the
				// Score width and Level just after both widths.
				g.setColor(0xffffff);
				f=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
				fw1=f.stringWidth("Score: "+finalscore);			
				fw2=f.stringWidth("Miss: "+missctr);		
				g.setFont(f);						
				g.drawString("Score "+finalscore,1,1, (Graphics.TOP|Graphics.LEFT));
				g.drawString("Miss "+missctr,fw1+2,1, (Graphics.TOP|Graphics.LEFT));		
				g.drawString("Level "+levelctr,fw1+1+(fw2+1),1, (Graphics.TOP|Graphics.LEFT));
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));		
				// Labels for the two soft keys handled in keyPressed: -6 toggles pause and -7
				// returns to the menu.
				g.drawString("Pause",1,120,(Graphics.LEFT | Graphics.TOP));
				g.drawString("Back to Main",65,120,(Graphics.LEFT | Graphics.TOP));
			}
		}else{
			// Intro frames, and in text mode this branch also backs the text page. It draws even
			// while paused, because it has no pause check.
			g.drawImage((Image)playerintro.elementAt(introctr),playerX,playerY,(Graphics.LEFT | Graphics.TOP));

			if(dancectr==0){
				introctr++;
				if (introctr==playerintrodancectr)
					dancectr=1;
			}else
			if(dancectr==1){
				introctr--;
				if (introctr==0)
					dancectr=0;
			}

			// Moves 2 pixels per frame up to 40; the next frame at 40 passes the >38 test and
			// gameplay begins.
			if(playerX<40)
				playerX+=2;
	
			if (about==false){
				// "Go" appears once playerX has passed 36, meaning on the last two intro frames.
				if(playerX>36){
					g.drawString("Go",45,40, (Graphics.LEFT | Graphics.TOP));
				}else{
					g.drawString("Ready",40,40, (Graphics.LEFT | Graphics.TOP));				
				}
			}else{
				// The text is rewrapped on every frame. A null result draws no text.
				lines=parseString.parseString(aboutText);
				if (lines!=null){								
					y=5;				
					for(int i=0;i<lines.size();i++){
						fh = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL).getHeight();
						fw = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth((String)lines.elementAt(i));
						
						g.setColor(255,255,255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
						// Each line is centered on screenWidth and stacked by font height. For
						// example, with a 15-pixel font the third line (i=2) is drawn at y = 5 +
						// 30 = 35.
						g.drawString((String)lines.elementAt(i),((screenWidth-fw)/2),y+(i*fh),(Graphics.LEFT | Graphics.TOP));							
					}
				}				
			}
			// Requests garbage collection after each intro or text frame, since rewrapping the
			// text creates a new line list every time.
			System.gc();
		}
    }
		
	/**
	 * In game mode, keys set the hit flags that paint grades; in text mode, any key returns to the
	 * menu.
	 */
	protected void keyPressed(int keyCode){		
		if (about==false){
			// Switches back to the menu and stops the menu's timer. The timer is cancelled and
			// then set to null, so later code must create a new one before using it.
			if (keyCode==-7){
				this.parent.setDisplayable(this.mainmenu);		
				mainmenu.task1=null;				
				mainmenu.timer.cancel();
				mainmenu.timer=null;
				about=false;
			}		
			// Toggles pause; resuming also resets musicctr.
			if (keyCode==-6){
				if (isPaused==false)
					isPaused=true;
				else{
					isPaused=false;
					musicctr=0;
				}
			}
					
	    	// The same logic is repeated for each key: a key matching the lit button while hitdet
	    	// is -1 counts as a hit if the counter is still rising, or as a miss if it is already
	    	// falling. Either way numberCtr2 is set to 1 so the button starts fading.
	    	switch(getGameAction(keyCode)){
	    	case Canvas.UP:
	    		// UP and KEY_NUM2 both map to button 0, LEFT and KEY_NUM4 to 1, RIGHT and KEY_NUM6
	    		// to 2, DOWN and KEY_NUM8 to 3.
	    		if (randomnumber==0 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;
	    			
	    			numberCtr2=1;
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);
	    		}
	    		break;
	    	case Canvas.LEFT:
	    		if (randomnumber==1 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;
	    			numberCtr2=1;
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);					
	    		}
	    		break;
	    	case Canvas.RIGHT:
	    		if (randomnumber==2 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;
	    			numberCtr2=1;
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);					
	    		}
	    		break;
	    	case Canvas.DOWN:
	    		if (randomnumber==3 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;
	    			numberCtr2=1;
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);					
	    		}
	    		break;
	    	case Canvas.KEY_NUM2:	    		
	    		if (randomnumber==0 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;	    			
	    			numberCtr2=1;
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);					
	    		}
	    		break;
	    	case Canvas.KEY_NUM4:
	    		if (randomnumber==1 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;
	    			numberCtr2=1;
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);					
	    		}
	    		break;	    
	    	case Canvas.KEY_NUM6:	    		
	    		if (randomnumber==2 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;
	    			numberCtr2=1;
	    			
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);					
	    		}
	    		break;
	    	case Canvas.KEY_NUM8:	    		
	    		if (randomnumber==3 && hitdet==-1){
	    			if (numberCtr2==0)
	    				hitdet=1;
	    			else
	    				hitdet=0;
	    			numberCtr2=1;
	    		}else if (numberCtr2==0){
	    			hitdet=0;
					numberCtr2=1;
					numberCtr=8-(levelctr-1);					
	    		}
	    		break;
	    	}
		}else{
			// Any key on a text page leaves it. The order matches the -7 handler: switch the
			// display first, then drop the menu's task and timer.
			this.parent.setDisplayable(this.mainmenu);		
			mainmenu.task1=null;				
			mainmenu.timer.cancel();
			mainmenu.timer=null;
			about=false;					
			musicctr=0;
		}
    }
}
