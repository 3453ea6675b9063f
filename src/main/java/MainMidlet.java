/*
 * Builds a menu with Start and Disclaimer once, then opens the fortune canvas or a disclaimer
 * alert on selection and ends the MIDlet on Exit.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet implements CommandListener {

	Display display;
	private FortuneCanvas canvas;
	private List mainMenu;
	private Command exitCommand;

	protected void startApp() {
		// startApp runs again after each resume, and this check builds the screens only on the
		// first call, so a resume keeps whatever is showing.
		if (display == null) {
			display = Display.getDisplay(this);
			canvas = new FortuneCanvas(this);
			exitCommand = new Command("Exit", Command.EXIT, 1);
			mainMenu = new List("Fortune", List.IMPLICIT, new String[] {
					"Start", "Disclaimer" }, null);
			mainMenu.addCommand(exitCommand);
			mainMenu.setCommandListener(this);
			callMainMenu();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Shows the main menu.
	 */
	final void callMainMenu() {
		display.setCurrent(mainMenu);
	}

	/**
	 * Hands the URL of a clicked banner to the device.
	 */
	final void openUrl(String url) {
		try {
			platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (mainMenu.getSelectedIndex() == 0) {
			display.setCurrent(canvas);
		} else {
			Alert alert = new Alert("Disclaimer", PredictionText.disclaimerText,
					null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			// The alert stays up until it is dismissed, then hands the display back to the menu.
			display.setCurrent(alert, mainMenu);
		}
	}
}
