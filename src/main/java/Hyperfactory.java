/*
 * Acts as the MIDlet entry point. Its constructor fixes a 128 by 128 screen size, loads both
 * bitmap fonts from one file and publishes itself in instance. It then builds the timer, refresh
 * task, canvas, game screen, score store and score form, which share state through that instance.
 * startApp runs the refresh task every 100 ms and shows the canvas.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Hyperfactory extends MIDlet {
	Display display;

	private Timer timer;

	RefreshTask gameTask;

	GameCanvas canvas;

	GameScreen mapScreen;

	ScoreForm scoreForm;
	
	//score
	ScoreStore scores;
	
	String appTitle = "LostInTheJungle";
	int screenHeight, screenWidth;

	// Fonts
	BitmapFont normalFont, selectedFont;
	

	static Hyperfactory instance;

	public Hyperfactory(){
		screenHeight = 128;
		screenWidth = 128; 
		try {
			normalFont = BitmapFont.load("/text_N60.fnt", fontColors);
			selectedFont = BitmapFont.load("/text_N60.fnt", fontColors);
		} catch (IOException e) {
			System.out.println("font init error....");
		}
		
		// This must come before the screens below, whose constructors read Hyperfactory.instance.
		instance = this;
		
		display = Display.getDisplay(this);
		timer = new Timer();
		gameTask = new RefreshTask();

		canvas = new GameCanvas();
		mapScreen = new GameScreen();	
		
		scores = new ScoreStore();
		// This must come after scores, because the ScoreForm constructor reads scores.record.
		scoreForm = new ScoreForm();
	}

	public void startApp() {
		timer.schedule(gameTask, 0, 100);
		display.setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
	
	private static int[][] fontColors =
	{
	        new int[] { 0x000000, 0xFFFFFF },
            new int[] { 0xFFFFFF, 0x000000 },
            new int[] { 0x996633, 0xFF0000 }

	};

}
