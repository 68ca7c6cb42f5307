/*
 * Runs the pre-game part of the program on one full-screen canvas: a loading bar, a sound prompt,
 * an intro picture, the main menu, info pages and the level list. The int screenState picks what
 * paint draws. keyPressed and handleSelect draw nothing; they change that state and the cursors,
 * so a later repaint shows the new page. Several paint cases also move screenState themselves.
 * Images load in two stages: intro resources in the constructor and menu images later. Starting a
 * level drops both stages and hands the display to the game screen.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas {

	private Hyperfactory game;

	/**
	 * Holds one of the ACT_ constants. ScoreForm also sets it directly, to ACT_LEVELS or
	 * ACT_MENU_PAGE, when it hands the display back to this canvas.
	 */
	int screenState;

	/** act constants */
	static final int ACT_LOADING = 0, ACT_MENU_PAGE = 1,
			ACT_PAUSE_MENU = 3,
			ACT_TO_LEVELS = 10, ACT_INSTRUCTIONS = 11, ACT_HTOP_SCORES = 13,
			ACT_GLOBAL_SCORES = 14, ACT_ABOUT = 15, ACT_EXIT = 16,
			ACT_SUBMIT_SCORE = 28,
			ACT_START_GAME = 63, ACT_LEVELS = 60, ACT_SCORE_LIST = 140,
			ACT_SOUND_MENU = 1000,
			ACT_INTRO_IMG = 1001, ACT_NEED_LOAD_GAME_IMG = 1002;

	private int transitionTicks;

	/** loading progress */
	private int loadProgress;

	/** pointer of main menu */
	int selectedItem;

	/** judge whether have sound */
	private int soundOn;

	/**
	 * Scroll position for ACT_SUBMIT_SCORE; the UP and DOWN keys keep it within 0..5.
	 */
	private int scrollOffset;

	/**
	 * Level index 0..4, copied from levelCursor on select; ACT_START_GAME uses it in the mini-map
	 * path, so level 2 loads /map2/sMap.png.
	 */
	int selectedLevel;
	
	/**
	 * Drawn first on every menu page; loadGameImages sets it.
	 */
	Image menuBackground;
	
	/** the order num of current level */
	private int levelCursor;

	/**
	 * Set to null when a level starts; loadGameImages loads it again, as ScoreForm does when
	 * returning from a game.
	 */
	private Image titleImage;

	/**
	 * This and the next two images belong to the intro set; releaseIntroImages drops them and
	 * loadIntroResources loads them again.
	 */
	private Image loadingImage;

	private Image soundImage;

	private Image introImage;

	/**
	 * volumeOffImage is drawn over this one, clipped so that its visible width shows the volume
	 * level.
	 */
	private Image volumeOnImage;

	private Image volumeOffImage;

	/**
	 * Five walking frames per direction, loaded from /man/u1.png to /man/u5.png and the matching
	 * d, r and l files.
	 */
	Image[] upFrames;

	Image[] downFrames;

	Image[] leftFrames;

	Image[] rightFrames;

	private String[] extraTexts;

	private String[] levelNames;

	/**
	 * Created lazily by the DOWN key in ACT_PAUSE_MENU; its length of 4 sets where selectedItem
	 * wraps.
	 */
	private String[] continueMenu;

	private String[] globalScoreText;

	private String[] mainMenu;

	private String[] aboutText;

	/**
	 * Variables of Music
	 */
	private InputStream midiStream;

	/**
	 * Created and prefetched by loadIntroResources, then closed and set to null when a level
	 * starts; startMusic and stopMusic check it for null.
	 */
	private Player midiPlayer;

	/** volume control of the player */
	private VolumeControl volumeControl;

	/** current volume */
	private int volumeLevel = 5;

	/**
	 * Reads Hyperfactory.instance, so the midlet must set that field before it builds this canvas.
	 * Intro resources load here so the loading screen can draw on the first paint.
	 */
	public GameCanvas() {
		game = Hyperfactory.instance;
		this.setFullScreenMode(true);	
		loadIntroResources();
	}
	
	/**
	 * Called when leaving the intro and by ScoreForm after a game. Any failure is swallowed, so
	 * fields loaded before the failing file are kept and later ones keep their old values.
	 */
	final void loadGameImages() {
		try {
			upFrames = new Image[5];
			downFrames = new Image[5];
			rightFrames = new Image[5];
			leftFrames = new Image[5];
			// i runs 0..4, while the file names run 1..5 through i + 1.
			for (int i = 0; i < upFrames.length; i++) {
				upFrames[i] = Image.createImage(new StringBuffer()
						.append("/man/u").append(i + 1).append(".png")
						.toString());
				downFrames[i] = Image.createImage(new StringBuffer()
						.append("/man/d").append(i + 1).append(".png")
						.toString());
				rightFrames[i] = Image.createImage(new StringBuffer()
						.append("/man/r").append(i + 1).append(".png")
						.toString());
				leftFrames[i] = Image.createImage(new StringBuffer()
						.append("/man/l").append(i + 1).append(".png")
						.toString());

			}
			
			volumeOnImage = Image.createImage("/vol0.png");
			volumeOffImage = Image.createImage("/vol1.png");
			
			// The results are not stored, but a missing file here still jumps to the catch and
			// leaves the next two images unloaded.
			Image.createImage("/sel.png");
			Image.createImage("/inst.png");			
			
			menuBackground = Image.createImage("/menu.png");
			titleImage = Image.createImage("/mtitle.png");
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the MIDI player from /intro.mid without starting it. startMusic starts it only if the
	 * player is ready.
	 */
	final void loadIntroResources() {
		try {
			loadingImage = Image.createImage("/loading.png");
			soundImage = Image.createImage("/sound.png");
			introImage = Image.createImage("/intro.png");
			
			midiStream = getClass().getResourceAsStream("/intro.mid");
			try {
				midiPlayer = Manager.createPlayer(midiStream, "audio/midi");
				// prefetch already moves the player through the realized state, so the later
				// realize call has nothing left to do.
				midiPlayer.prefetch();
				midiPlayer.realize();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}			
			// If createPlayer failed, midiPlayer is still null here. The outer catch then swallows
			// the exception and volumeControl keeps its old value.
			volumeControl = (VolumeControl) midiPlayer
					.getControl("VolumeControl");
		} catch (Exception e) {

		}
	}

	/**
	 * Drops only the references and asks for collection; the images come back through
	 * loadIntroResources.
	 */
	private void releaseIntroImages() {
		loadingImage = null;
		soundImage = null;
		introImage = null;		
		System.gc();
	}

	/**
	 * Row i goes at y + interval * i; for the global score text, y 47 with interval 11 gives rows
	 * at 47, 58, 69, 80 and 91.
	 */
	private void drawLines(Graphics g, String[] str, int x, int y, int interval) {
		for (int i = 0; i < str.length; i++) {
			game.normalFont.setColor(0x000000);
			game.normalFont.draw(g, str[i], x, y + interval * i, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Clears the screen to white, then draws the page for screenState. ACT_LOADING, ACT_TO_LEVELS,
	 * ACT_START_GAME and ACT_NEED_LOAD_GAME_IMG also advance the state, so the flow only moves
	 * while paints keep happening.
	 */
	public final void paint(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);

		switch (screenState) {

		/** the loading cartoon */
		case ACT_LOADING:
			g.drawImage(loadingImage, game.screenWidth / 2, game.screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);

			// progress process
			if (loadProgress <= 78) {
				// The bar grows two pixels per paint, so it goes from 0 to 80 in 40 paints. The
				// next paint sees 80, switches to the sound prompt and clamps the width drawn on
				// that frame to 78.
				loadProgress += 2;
			} else {
				screenState = ACT_SOUND_MENU;
				loadProgress = 78;
			}

			// paint the frame
			g.setColor(0x000000);
			// The fill starts one pixel inside this outline and is one pixel shorter.
			g.drawRect(25, 115, 80, 6);

			// paint filling
			g.setColor(0xFF0000);
			g.fillRect(26, 116, loadProgress, 5);
			break;

		/** the main menu page */
		case ACT_MENU_PAGE:

			// Rebuilt on the first menu paint after a level start sets it to null. Item 2's label
			// follows soundOn because handleSelect toggles sound by comparing this label.
			if (mainMenu == null) {
				mainMenu = new String[] { "Start Game", "Instructions",
						"Sound On", "Top Score", "Global Scorecard", "About Kestrel Games", "Exit" };

				// show the sound item as off when sound is disabled
				if (soundOn == 0)
					mainMenu[2] = "Sound Off";
			}
			// Drawn before the volume images, so the background does not cover them.
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			// The volume bar shows only when sound is on.
			if (soundOn == 1){
				g.drawImage(volumeOnImage, 79, 60,Graphics.TOP
						| Graphics.LEFT);
					// The clip lets through 5 * volumeLevel pixels of volumeOffImage; level 3
					// shows 15 pixels and level 0 shows none.
					g.setClip(88, 60, 5 * volumeLevel, 20);
					g.drawImage(volumeOffImage, 88, 61,Graphics.TOP
							| Graphics.LEFT);
					// The full-screen clip is restored so that the title and menu text are not
					// cut.
					g.setClip(0, 0, game.screenWidth, game.screenHeight);
			}
			
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);			
			
			
			// Rows sit 13 pixels apart from y 35, so item 6 lands at y 113.
			for (int i = 0; i < mainMenu.length; i++) {
				if (i == selectedItem) {
					game.selectedFont.setColor(0x000000);
					game.selectedFont.draw(g, mainMenu[i], 20, 35 + 13 * i, Graphics.TOP | Graphics.LEFT);
				} else {
					game.normalFont.setColor(2);
					game.normalFont.draw(g, mainMenu[i], 20, 35 + 13 * i, Graphics.TOP | Graphics.LEFT);
				}				
			}
			break;

		/** jump from main menu to the level list */
		case ACT_TO_LEVELS:
			// This paint draws only the white background; the level list appears on the next
			// paint.
			screenState = ACT_LEVELS;
			break;

		case ACT_INSTRUCTIONS:
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawLines(g, new String[] { "Use the arrow key or ","2,4,6 and 8 to move."}, 5, 55, 13);
			game.mapScreen.drawSoftKeys(g, 0, "Menu", "");
			break;

		case ACT_HTOP_SCORES:			
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			game.selectedFont.setColor(0x000000);
			game.selectedFont.draw(g, "Top Score", game.screenWidth / 2, 31, Graphics.TOP | Graphics.HCENTER);
			
			// On the 128-pixel screen, rows start at 256 / 6 = 42 plus (i + 1) * 14 minus 10,
			// giving y 46 to 102. Names sit at x 27 and scores at x 70.
			for (int i = 0; i < 5; i++) {
				String scoreStr;
				// A zero score marks an empty slot and is shown as ---.
				if (game.scores.topScores[i] == 0) {
					scoreStr = "---";
				} else {
					scoreStr = String.valueOf(game.scores.topScores[i]);
				}
				game.normalFont.setColor(0x000000);
				game.normalFont.draw(g, game.scores.names[i],
						game.screenWidth/3 -15, game.screenHeight*2/6 + (i+1) * 14 - 10, Graphics.TOP | Graphics.LEFT);
				
				game.normalFont.draw(g, scoreStr,
						game.screenWidth*2/3 - 15, game.screenHeight*2/6 + (i+1) * 14 - 10, Graphics.TOP | Graphics.LEFT);

			}
			
			game.mapScreen.drawSoftKeys(g, 0, "Menu", "");
			break;

		case ACT_GLOBAL_SCORES:

			// Created on first use, like the other menu texts, and set to null again at level
			// start.
			if (globalScoreText == null) {
				globalScoreText = new String[] { "Retrieval of Global",
						"Scorecard will ", "depend on carrier ",
						"networks and ", "handset compatibility." };
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			game.selectedFont.setColor(0x000000);
			game.selectedFont.draw(g, "Global Scorecard", game.screenWidth / 2,
					33, Graphics.TOP | Graphics.HCENTER);
			drawLines(g, globalScoreText, 8, 47, 11);
			game.mapScreen.drawSoftKeys(g, 0, "Menu", "");
			break;

		case ACT_ABOUT:
			if (aboutText == null) {
				aboutText = new String[] { "Did you know that Fugu",
						"is a fatal delicacy?", "Now experience the ",
						"same heart pounding but ", "yet deliciously prepared",
						"menu of games", "@www.kestrelgames.example" };
			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			game.selectedFont.setColor(0x000000);
			// Unlike the other page titles, this text is centred vertically on y 33 rather than
			// hung from it.
			game.selectedFont.draw(g, "About Kestrel Games", game.screenWidth / 2,
					33, Graphics.HCENTER | Graphics.VCENTER);
			drawLines(g, aboutText, 5, 41, 10);
			game.mapScreen.drawSoftKeys(g, 0, "Menu", "");
			break;

		/** exit the game. */
		case ACT_EXIT:
			// Exiting happens during a paint, not at the key press that selected it.
			game.destroyApp(true);
			game.notifyDestroyed();
			break;

		/** start the chosen level */
		case ACT_START_GAME:

				g.setColor(255, 255, 255);

				transitionTicks++;
			
				selectedItem = 0;	
				
				// Frees the intro images and pauses the music before the level's images are
				// loaded.
				releaseIntroImages();
	
				// stop the music
				stopMusic();

				// Setting the loading state here means a return to the canvas repaints the loading
				// bar unless a caller sets screenState again.
				screenState = ACT_LOADING;
				// Resets every cursor and soundOn as on launch; with soundOn at 0, the rebuilt
				// main menu labels item 2 Sound Off.
				transitionTicks = 0;
				loadProgress = 0;
				selectedItem = 0;
				soundOn = 0;
				scrollOffset = 0;
				levelCursor = 0;
				

				// loadGameImages restores these images when ScoreForm returns to the canvas.
				titleImage = null;
				
				volumeOnImage = null;
				volumeOffImage = null;
			
				
				// close the player and its stream before dropping them
				if (midiPlayer != null)
					midiPlayer.close();
				// A null stream throws here, and the empty catch ignores it.
				try {
					midiStream.close();
				} catch (Exception e) {
				}
				// From here startMusic and stopMusic do nothing until loadIntroResources creates a
				// new player.
				midiPlayer = null;

				// Each text array is rebuilt lazily the next time its page is painted.
				extraTexts = null;
				levelNames = null;
				continueMenu = null;
				globalScoreText = null;
				mainMenu = null;
				aboutText = null;

				// Frees the dropped menu and intro memory before the level images are loaded.
				System.gc();
				
				GameScreen gameScreen = game.mapScreen;		
				
				//load map images
				try {
					Image.createImage("/number/time.png");					
					gameScreen.colonImage = Image.createImage("/number/dot.png");
					
					// Files /number/0.png to /number/9.png fill digitImages, which must hold at
					// least 10 slots.
					for(int i=0; i< 10; i++) {
						gameScreen.digitImages[i] = Image.createImage(new StringBuffer()
							.append("/number/")
							.append(i)
							.append(".png")
							.toString());
					}
			
					gameScreen.miniMapImage = Image.createImage(new StringBuffer().append("/map").append(selectedLevel).append("/sMap.png").toString());
					
					gameScreen.flagImage = Image
							.createImage("/flag.png");						
					
					gameScreen.shadowImage = Image.createImage("/man/shadow.png");
				    gameScreen.markerImage = Image.createImage("/target.png");
	
				    gameScreen.collisionSprite = new Sprite(Image.createImage("/man/shadow1.png"));
			
				} catch (Exception e) {
					System.out.println("create image error!");	
				}
				
				System.out.println("222");
				
				//start game
				game.mapScreen.startGame();

				// The game screen is prepared before it becomes current. ScoreForm sets
				// gameTask.state back to 0 when it returns to this canvas.
				game.gameTask.state = 1;
				game.display.setCurrent(game.mapScreen);
				
				break;

		/** level selection */
		case ACT_LEVELS:
			if (levelNames == null) {
				levelNames = new String[] { "Feline Trap", "Bear Hug",
						"Dino Trouble", "Dog's Life", "Toad Load" };

			}
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < levelNames.length; i++) {
				// The first two rows are 16 pixels apart and later ones 15, so the y values are
				// 36, 52, 66, 81 and 96.
				int spacing = i > 1 ? 15 : 16;
				if (i == levelCursor) {
					game.selectedFont.setColor(0x000000);
					game.selectedFont.draw(g, levelNames[i], 33, 36 + i * spacing, Graphics.TOP | Graphics.LEFT);					
				} else {					
					game.normalFont.setColor(2);
					game.normalFont.draw(g, levelNames[i], 33, 36 + i * spacing, Graphics.TOP | Graphics.LEFT);
				}
			}

			game.mapScreen.drawSoftKeys(g, 0, "Select", "");
			break;
			
		case ACT_SCORE_LIST:
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			game.selectedFont.setColor(0x000000);
			// no score entries are ever loaded here
			String entry = null;
			for (int row = selectedItem; row < 5 + selectedItem; row++) {
				game.normalFont.draw(g, entry.substring(0, entry.indexOf(',')),
						game.screenWidth / 4 - 10, game.screenHeight / 2 * 3 / 5 + 25 * (row - selectedItem) - 10,
						Graphics.TOP | Graphics.LEFT);
				game.normalFont.draw(g, entry.substring(entry.indexOf("-") + 1),
						game.screenWidth * 3 / 4 - 10, game.screenHeight / 2 * 3 / 5 + 25 * (row - selectedItem) - 10,
						Graphics.TOP | Graphics.LEFT);
			}
			game.mapScreen.drawSoftKeys(g, 0, "Menu", "");
			break;

		/** paint the sound setting page */
		case ACT_SOUND_MENU:
			// Yes maps to * or the left soft key through handleSelect. No maps to # or the right
			// soft key, which keyPressed handles in its default case.
			g.drawImage(soundImage, game.screenWidth / 2, game.screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			game.selectedFont.setColor(0x000000);
			game.selectedFont.draw(g, "Yes(*)", 0, game.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			game.selectedFont.draw(g, "No(#)", game.screenWidth, game.screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;

		/** paint the intro picture */
		case ACT_INTRO_IMG:
			g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;

		case ACT_NEED_LOAD_GAME_IMG:
			// The intro images are swapped for the menu set in one paint; this frame draws only
			// the white background.
			releaseIntroImages();
			loadGameImages();
			// Goes to the main menu once game images are loaded.
			this.screenState = ACT_MENU_PAGE;
			break;
			
		default:
			break;
		}

		System.gc();

	}

	/**
	 * Any exception from a key, such as one from a null volumeControl, is swallowed and the key is
	 * ignored.
	 */
	public final void keyPressed(int keyCode) {
		try {
			// getGameAction values and the key codes of the digits share the cases.
			switch (getGameAction(keyCode)) {

			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				handleSelect();
				break;

			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				// Volume changes only while the Sound item is highlighted; the level stays within
				// 0..5 with no wrapping.
				if (screenState == ACT_MENU_PAGE && selectedItem == 2 && volumeLevel > 0) {
					volumeLevel--;
					// Scales the level to the 0..100 range of VolumeControl, so level 3 sets 60.
					volumeControl.setLevel(volumeLevel * 20);
				}
				break;

			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				if (screenState == ACT_MENU_PAGE && selectedItem == 2 && volumeLevel < 5) {
					volumeLevel++;
					volumeControl.setLevel(volumeLevel * 20);
				}
				break;
				
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				if (screenState == ACT_MENU_PAGE) {
					// Seven items wrap: UP from item 0 goes to item 6.
					if (selectedItem > 0)
						selectedItem--;
					else
						selectedItem = 6;
				}
				
				if (screenState == ACT_SCORE_LIST) {
					// The comparison uses the value before the decrement. From 3 it compares 3 and
					// leaves 2; from 0 it compares 0 and sets 5, so the range is 0..5.
					selectedItem = selectedItem-- <= 0 ? 5 : selectedItem;
				} else if (screenState == ACT_SUBMIT_SCORE) {
					if( scrollOffset > 0 )
						scrollOffset--;
				}

				// The level cursor stops at 0 instead of wrapping.
				if (screenState == ACT_LEVELS && levelCursor > 0) {
					levelCursor--;					
				}
				break;

			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				if (screenState == ACT_MENU_PAGE) {
					// Item 6 wraps to item 0, matching the UP case.
					if (selectedItem < 6)
						selectedItem++;
					else
						selectedItem = 0;					
				} else if (screenState == ACT_PAUSE_MENU) {
					// The array is built only so that its length bounds the pause-menu cursor:
					// item 3 wraps to 0.
					if (continueMenu == null) {
						continueMenu = new String[] { "Continue Game",
								"New Game", "Main menu", "Exit" };
					}
					selectedItem = selectedItem >= continueMenu.length - 1 ? 0: selectedItem + 1;
				} else if (screenState == ACT_SUBMIT_SCORE) {
					if (scrollOffset < 5)
						scrollOffset++;
				}

				if (screenState == ACT_LEVELS && levelCursor < 4) {
					levelCursor++;
				}
				
				if (screenState == ACT_SCORE_LIST) {
					// The comparison uses the value before the increment. From 2 it gives 3; from
					// 5 it gives 0, so DOWN matches UP's 0..5 range.
					selectedItem = selectedItem++ < 5 ? selectedItem : 0;
				}
				
				break;

			default:
				// left soft key or *
				if (keyCode == -6 || keyCode == Canvas.KEY_STAR)
					handleSelect();

				// right soft key or #
				if (keyCode == -7 || keyCode == Canvas.KEY_POUND) {
					// Back from the level list or the global scores, or No on the sound prompt. No
					// leaves the music stopped and goes on to the intro. Other states ignore this
					// key.
					switch (this.screenState) {
					case ACT_LEVELS:
						screenState = ACT_MENU_PAGE;
						break;
					case ACT_SOUND_MENU:
						this.soundOn = 0;					
						screenState = ACT_INTRO_IMG;
						break;
					case ACT_GLOBAL_SCORES:
						screenState = ACT_MENU_PAGE;
						this.selectedItem = 0;
						break;
					default:
						break;
					}
				}
				break;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Acts on the page being shown; states without a case ignore the select key.
	 */
	private void handleSelect() {
		switch (this.screenState) {

		/** main menu choice */
		case ACT_MENU_PAGE:
			
			// Covers a select that arrives before the menu paint has built the labels.
			if (mainMenu == null) {
				mainMenu = new String[] { "Start Game", "Instructions", "Sound On",
					"Top Score", "Global Scorecard", "About Kestrel Games", "Exit" };
			}
			
			// The label text decides the toggle direction, and soundOn and the music follow it.
			if (selectedItem == 2) {
				if (mainMenu[2].equals("Sound On")) {
					mainMenu[2] = "Sound Off";
					soundOn = 0;
					stopMusic();
				} else if (mainMenu[2].equals("Sound Off")) {
					mainMenu[2] = "Sound On";
					soundOn = 1;
					startMusic();
				}
			} else {
				// Item i maps to state 10 + i: 0 goes to the levels, 1 to instructions, 3 to top
				// scores, 4 to global scores, 5 to about and 6 to exit. Item 2 never gets here, so
				// 12 is not used.
				this.screenState = ACT_TO_LEVELS + selectedItem;
				// Only the level route resets the cursor; the info pages keep it, so the same menu
				// item stays highlighted on return.
				if (this.screenState == ACT_TO_LEVELS) {
					this.selectedItem = 0;
				}
			}
			break;

		/** back from all paging to main menu */
		case ACT_INSTRUCTIONS:
		case ACT_HTOP_SCORES:
		case ACT_GLOBAL_SCORES:
		case ACT_ABOUT:
		case ACT_SCORE_LIST:
			this.screenState = ACT_MENU_PAGE;
			break;

		case ACT_SUBMIT_SCORE:
			// No ACT_ constant has the value 2, so paint's default case draws only the white
			// background.
			screenState = 2;
			break;

		/** start the chosen level */
		case ACT_LEVELS:
			
			// levelCursor is already 0..4, so the modulo keeps it unchanged; a cursor of 3 starts
			// level 3. The switch happens on the next paint.
			selectedLevel = levelCursor;
			selectedLevel %= 5;
			screenState = ACT_START_GAME;
			break;

		/** enter the game to open sound */
		case ACT_SOUND_MENU:
			// Yes on the sound prompt starts the music before the intro picture shows.
			this.soundOn = 1;
			if (soundOn == 1)
				startMusic();
			screenState = ACT_INTRO_IMG;
			break;

		case ACT_INTRO_IMG:
			// Any select on the intro moves to image loading, which the next paint performs.
			screenState = ACT_NEED_LOAD_GAME_IMG;
			break;
		}
	}

	/**
	 * Methods of Music
	 */
	private void startMusic() {
		// The player is null after a level starts, until loadIntroResources builds it again.
		if (midiPlayer != null) {
			try {
				// play music
				midiPlayer.setLoopCount(100);
				midiPlayer.start();
				// adjust volume
				volumeControl.setLevel(volumeLevel * 20);
			} catch (MediaException me) {
			}
		}
	}

	/**
	 * Stopping pauses the player at its current position, so a later startMusic resumes from
	 * there.
	 */
	private void stopMusic() {
		if (midiPlayer != null) {
			try {
				// stop the music
				midiPlayer.stop();
			} catch (MediaException me) {
			}
		}
	}
}
