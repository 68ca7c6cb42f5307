/*
 * Collects a name and phone number after a game. The constructor prefills both fields from the
 * saved record, in which each value ends in "::". OK needs both fields non-empty; it then adds the
 * game score under the name, frees the game screen, reloads the menu images, saves the new record
 * and shows the level list. Cancel skips the score and returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ScoreForm extends Form implements CommandListener {
	private Command cancelCommand;

	private Command okCommand;

	private TextField nameField;
	private TextField phoneField;
	
	private String playerName;
	private String phoneNumber;
	
	private String pendingRecord;
	
	private String[] savedParts = new String[4];

	private Hyperfactory game;

	ScoreForm() {
		super("Submit your score");
		game = Hyperfactory.instance;
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		nameField = new TextField("Your name:", "", 15, TextField.ANY);
		phoneField = new TextField("Phone Number:", "", 30, TextField.NUMERIC);
		
		if (game.scores.record != null && game.scores.record != "") {
			pendingRecord = game.scores.record;
			
			int i = 0;
			// Each pass takes the text before the next "::". For "a::12::", this sets
			// savedParts[0] to "a" and savedParts[1] to "12" and leaves nothing.
			while ( pendingRecord.indexOf("::") != -1 ) {
				savedParts[i] = pendingRecord.substring(0, pendingRecord.indexOf("::"));
				pendingRecord = pendingRecord.substring(pendingRecord.indexOf("::")+2);
				i++;
			}
			
			nameField.setString(savedParts[0]);
			phoneField.setString(savedParts[1]);
			
			phoneNumber = savedParts[1];
		}
		
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
		this.append(this.nameField);
		this.append(this.phoneField);
		this.setCommandListener(this);
		
		// With no saved record, both values stay null.
		playerName = savedParts[0];
		phoneNumber = savedParts[1];
	}

	public final void commandAction(Command action, Displayable displayable) {
		if (action == okCommand) {
			// If either field is empty, OK does nothing and the form stays on screen.
			if (nameField.getString().length() != 0
					&& phoneField.getString().length() != 0) {
				playerName = nameField.getString();
				phoneNumber = phoneField.getString();
				game.scores.addScore(playerName, game.mapScreen.score);
				game.mapScreen.releaseResources();
				game.canvas.loadGameImages();
				game.canvas.selectedItem = 0;
				// The level list is shown directly, because loadGameImages has just restored the
				// menu images it draws.
				game.canvas.screenState = GameCanvas.ACT_LEVELS;
				game.gameTask.state = 0;
				
				// Written in the same format that the constructor parses.
				game.scores.record = playerName + DIVIDE_STRING + phoneNumber + DIVIDE_STRING;
				game.scores.save();
				game.display.setCurrent(game.canvas);
			}
		} else if (action == cancelCommand) {
			// Cancel frees the game screen and reloads the intro resources and the menu images,
			// which the start of the level dropped, before returning to the main menu on the canvas.
			game.mapScreen.releaseResources();
			game.canvas.loadIntroResources();
			game.canvas.loadGameImages();
			
			game.canvas.selectedItem = 0;
			game.canvas.screenState = GameCanvas.ACT_MENU_PAGE;
			game.gameTask.state = 0;

			game.display.setCurrent(game.canvas);
		}
	}
	
	/**
	 * This must equal the "::" literal that the constructor splits on.
	 */
	private static final String DIVIDE_STRING = "::";
	
}
