/*
 * Runs a two-screen fortune screen on a full-screen canvas. On the input screen (screen 0) the
 * keys move a highlight over first name, last name, date of birth and Done. The fire key opens a
 * Form with a TextField or DateField, and the form's OK command copies the value back and shows
 * the canvas again. Done runs computeResult, which folds the names and birth date into a number
 * from 1 to 20. That number picks an image and a wrapped message from PredictionText, then the
 * canvas switches to screen 1. The static topImage and bottomImage, when set, can take focus, and
 * fire opens topUrl or bottomUrl through the midlet; paint and keyPressed share the screen,
 * selection and focus fields.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public final class FortuneCanvas extends Canvas implements
		CommandListener, ItemCommandListener {

	/**
	 * An empty string means the value is not entered yet: paint shows a prompt in its place, and
	 * computeResult needs each value to be longer than two characters.
	 */
	private String firstName = "";
	private String lastName = "";
	private String dateOfBirth = "";

	/**
	 * Static and rebuilt on every fire press over a field; the validation alerts in commandAction
	 * return to this form.
	 */
	private static Form form;
	private Command okCommand;
	private Command backCommand;
	private TextField nameField;
	private DateField dateField;
	/**
	 * 0 is the input screen and 1 is the result screen; paint and keyPressed both branch on it.
	 */
	private int screen = 0;
	/**
	 * 0 and 1 are the name fields, 2 is the date of birth, 3 is Done, and -1 is used while the top
	 * image has focus.
	 */
	private int selection = 0;
	/**
	 * Static, so each constructed canvas overwrites it; the static showAlert depends on it being
	 * set.
	 */
	static MainMidlet midlet;
	private int layoutTable[][] = new int[3][4];

	private Image background;
	private Image inputBox;
	private Image doneButton;
	private Font font;

	private Timer timer;
	private int canvasWidth, canvasHeight;

	/**
	 * While either flag is set, no field highlight is drawn and fire opens the matching URL
	 * instead of a form.
	 */
	private boolean topImageFocused;
	private boolean bottomImageFocused;
	/**
	 * When these images are null nothing is drawn for them and the up and down keys cannot move
	 * focus onto them.
	 */
	public static Image topImage;
	public static Image bottomImage;
	public static String topUrl = "";
	public static String bottomUrl = "";

	private Command bottomClickCommand;
	private Command topClickCommand;
	private ImageItem topItem;
	private ImageItem bottomItem;
	/**
	 * Ends in the range 1 to 20 and selects both the result image and the message.
	 */
	private int checksum;
	private int birthYear;
	private int birthDay;
	private Image resultImage;
	private String resultLines[];


	/**
	 * Flipped by paint, so the field highlight appears only on every other paint.
	 */
	private boolean highlightVisible = true;

	public FortuneCanvas(MainMidlet midlet) {

		super();

		bottomClickCommand = new Command("Click", Command.OK, 2);
		topClickCommand = new Command("Click", Command.OK, 2);

		// Full-screen mode is set before getWidth and getHeight so the stored sizes include the
		// full display.
		setFullScreenMode(true);

		/*
		 * Get the width and height of canvas. Using this width and height,
		 * relative positioning can be done to display all the elements.
		 */
		canvasWidth = getWidth();
		canvasHeight = getHeight();

		this.midlet = midlet;

		layoutTable[0][0] = 29;
		layoutTable[0][1] = 127;
		layoutTable[0][2] = 112;
		layoutTable[0][3] = 25;

		layoutTable[1][0] = 29;
		layoutTable[1][1] = 159;
		layoutTable[1][2] = 112;
		layoutTable[1][3] = 25;

		layoutTable[2][0] = 69;
		layoutTable[2][1] = 175;
		layoutTable[2][2] = 31;
		layoutTable[2][3] = 29;

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// The first failing load skips the remaining loads and the exception is dropped, so that
		// image and the later ones stay null.
		try {
			background = Image.createImage("/background.png");
			inputBox = Image.createImage("/enter-your-name.png");
			doneButton = Image.createImage("/done.png");
		} catch (Exception e) {

		}
		// Placeholders only; the forms built in keyPressed replace them with real image items.
		topItem = new ImageItem("", null, ImageItem.LAYOUT_RIGHT, "");
		bottomItem = new ImageItem("", null, ImageItem.LAYOUT_RIGHT, "");

		startLoading();

		Thread startupTask = new Thread(new StartupTask(this));
		startupTask.start();

		if (timer == null) {
			timer = new Timer();
			// The task is scheduled every 250 ms, starting with no delay.
			timer.schedule(new RepaintTimerTask(this), 0, 250);
		}

	}

	public static int randomNumber(int lowest, int highest) {
		Random r = new Random();
		int randomNumber = 1 + Math.abs(r.nextInt()) % 1000;
		return randomNumber;
	}

	private void startLoading() {
		Thread backgroundLoader = new Thread(new BackgroundLoader(this));
		backgroundLoader.start();
	}

	/**
	 * Called whenever the window size changes; nothing is done here.
	 * 
	 * @param w
	 *            New window width
	 * @param h
	 *            New window height
	 */
	protected final void sizeChanged(int w, int h) {

	}

	/**
	 * Paints the screen. All the screen contents are drawn using this function
	 * 
	 * @param g
	 *            Graphics Object
	 */
	protected final void paint(Graphics g) {
		g.setFont(font);
		
		
		if (screen == 0) {
			
			g.setColor(255, 181, 208);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			

			g.drawImage(inputBox, canvasWidth / 2, 114, Graphics.HCENTER
					| Graphics.TOP);

			if (firstName.length() == 0) {
				g.setColor(0xFFFFFF);
				g.drawString("Enter First Name", canvasWidth / 2, 119,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(0xFFFFFF);
				g.drawString(firstName, canvasWidth / 2, 119, Graphics.HCENTER
						| Graphics.TOP);
			}

			g.drawImage(inputBox, canvasWidth / 2, 152, Graphics.HCENTER
					| Graphics.TOP);

			if (lastName.length() == 0) {
				g.setColor(0xFFFFFF);
				g.drawString("Enter Last Name", canvasWidth / 2, 157,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(0xFFFFFF);
				g.drawString(lastName, canvasWidth / 2, 157, Graphics.HCENTER
						| Graphics.TOP);
			}

			g.drawImage(inputBox, canvasWidth / 2, 190, Graphics.HCENTER
					| Graphics.TOP);

			if (dateOfBirth.length() == 0) {
				g.setColor(0xFFFFFF);
				g.drawString("Enter DOB", canvasWidth / 2, 195, Graphics.HCENTER
						| Graphics.TOP);
			} else {
				g.setColor(0xFFFFFF);
				g.drawString(dateOfBirth, canvasWidth / 2, 195,
						Graphics.HCENTER | Graphics.TOP);
			}

			g.drawImage(doneButton, canvasWidth / 2, 230, Graphics.HCENTER
					| Graphics.TOP);

			g.setColor(0xFFFFFF);

		
			// When this block draws a highlight it clears highlightVisible, and the next paint
			// sets it back. While an image has focus and the flag is true, neither branch runs.
			if(highlightVisible && topImageFocused == false && bottomImageFocused == false){
			if ((selection == 0)) {
				g.drawRect(32, 112, 174, 34);
			}

			if (selection == 1) {
				g.drawRect(32, 150, 174, 34);
			}

			if (selection == 2) {
				g.drawRect(32, 188, 174, 34);
			}

			if (selection == 3) {
				// Done gets a wider rectangle centred on the canvas instead of the fixed x of the
				// input boxes.
				g.drawRect(canvasWidth / 2 - 60, 225, 122, 37);
			}
			
			highlightVisible = false;
			
			}else if(highlightVisible == false){
				highlightVisible = true;
			}

		} else if(screen == 1){
			g.setColor(0, 0, 255);
			g.fillRect(0, 0, canvasWidth, canvasHeight);

			if(resultImage != null)
			g.drawImage(resultImage, canvasWidth / 2, canvasHeight / 2,Graphics.VCENTER | Graphics.HCENTER);

			// Message lines start at y 260 and step down by font height plus 2, so with a 12-pixel
			// font they sit at 260, 274 and 288.
			int offset = 260;
			g.setColor(0xFFFFFF);
			for(int i = 0; i < resultLines.length;i++){
				g.drawString(resultLines[i], canvasWidth / 2,offset, Graphics.HCENTER | Graphics.TOP);
				offset = offset +  font.getHeight() + 2;
			}

		}
		g.setColor(0xFFFFFF);
		g.drawString("Back", canvasWidth, canvasHeight, Graphics.BOTTOM
				| Graphics.RIGHT);
				
		
		/**
		 * If Top Image Exists then display Top Image.
		 */
		if (screen == 1 && topImage != null) {
			// On the result screen the top image is always treated as focused, so its white band
			// is drawn and fire opens topUrl.
			topImageFocused = true;
		}


		if (topImage != null) {

			if (topImageFocused) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, canvasWidth, topImage.getHeight() + 5);

			}

			g.drawImage(topImage, canvasWidth / 2, 1, Graphics.HCENTER
					| Graphics.TOP);

		}

		/**
		 * If bottom Image Exists then display Bottom Image.
		 */
		if (screen != 1) {

			// The bottom image is drawn only on the input screen.
			if (bottomImage != null) {

				if (bottomImageFocused) {
					g.setColor(0xFFFFFF);
					g.fillRect(0, canvasHeight - (bottomImage.getHeight() + 4),
							canvasWidth, bottomImage.getHeight() + 4);

				}
				g.drawImage(bottomImage, canvasWidth / 2, canvasHeight - 2,
						Graphics.HCENTER | Graphics.BOTTOM);

			}
		}

	}

	/**
	 * Performs the action if OK button is pressed in the form or returns to
	 * the canvas if Back button is pressed.
	 * 
	 * @param command
	 *            Pressed Button Object
	 * @param displayable
	 *            Display Object
	 */
	public final void commandAction(Command command, Displayable displayable) {

		// Compared by identity; okCommand is recreated with each form, so only the latest form's
		// OK matches.
		if (command == okCommand) {

			// The current selection decides which name receives the text. Empty text raises an
			// alert that returns to the form, and the canvas is not shown.
			if ((selection == 0) || (selection == 1)) {

				if (nameField.getString().length() > 0) {
					if (selection == 0) {
						firstName = nameField.getString();
					} else if (selection == 1) {
						lastName = nameField.getString();
					}

				} else {
					showAlert("", "Enter Value", form);
					return;
				}
			} else if (selection == 2) {
				
				// The date is stored as day/month/year, with 1 added because Calendar months start
				// at 0; for example 5 March 1990 gives "5/3/1990". birthYear and birthDay feed the
				// checksum.
				Date date = dateField.getDate();
				if(date != null){
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				dateOfBirth = cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
				birthYear = cal.get(Calendar.YEAR);
				birthDay = cal.get(Calendar.DAY_OF_MONTH);
				System.out.println(" DOB " + dateOfBirth);
				}
				else
				{
					
					showAlert("", "Enter Date Of Birth", form);
					return;
					
				}
			}

			midlet.display.setCurrent(this);
		}

		if (command == backCommand) {

			midlet.display.setCurrent(this);
		}
	}

	/**
	 * Shows alert message.
	 * 
	 * @param title
	 *            Title
	 * @param text
	 *            Text
	 * @param targetDisplayable
	 *            Next display
	 */
	private static void showAlert(String title, String text,
			Displayable targetDisplayable) {
		// With a FOREVER timeout the alert stays until it is dismissed, and then targetDisplayable
		// becomes current.
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		midlet.display.setCurrent(alert, targetDisplayable);
	}

	public final void keyPressed(int keyCode) {
		
		/**
		 * If Bottom Key <down> is pressed.
		 */
		if (keyCode == -2) {

			// On the input screen, down steps the selection from 0 to 3, and past Done it moves
			// focus to the bottom image if one exists. On the result screen it focuses the bottom
			// image.
			if (screen == 0) {
				if (selection < 3) {
					
					selection++;
					bottomImageFocused = false;
					topImageFocused = false;
					
				} else if (bottomImage != null) {
					selection = 3;
					bottomImageFocused = true;
					topImageFocused = false;
				}

			}else {
				if (bottomImage != null) {
					topImageFocused = false;
					bottomImageFocused = true;
					selection = 2;
				}

			}

		} else if (keyCode == -1) {

			// Up mirrors down: above the first field, focus moves to the top image and selection
			// becomes -1, so no field is highlighted.
			if (screen == 0) {
				if (selection > 0) {
					selection--;
					bottomImageFocused = false;
					topImageFocused = false;
				}

				else if (topImage != null) {
					selection = -1;
					bottomImageFocused = false;
					topImageFocused = true;
				}
			} else {
				if (topImage != null) {
					topImageFocused = true;
					bottomImageFocused = false;
				}
			}

		} else if (keyCode == PredictionText.fireKeyCode) {

			// A focused image takes priority over the field selection.
			if (topImageFocused) {
				if (topImage != null) {
					midlet.openUrl(topUrl);
					
				}
			} else if (bottomImageFocused) {
				if (bottomImage != null) {
					midlet.openUrl(bottomUrl);
				}

			} else if ((selection == 0) || (selection == 1)) {

				// Builds a form with the optional top image, a text field of at most 20 characters
				// and the optional bottom image. The image items' click commands are handled by
				// commandAction(Command, Item).
				form = new Form("");
				okCommand = new Command("Ok", Command.OK, 5);
				backCommand = new Command("Back", Command.BACK, 1);
				if (topImage != null) {
					topItem = new ImageItem("", topImage,
							ImageItem.LAYOUT_LEFT, "");
					topItem.setDefaultCommand(topClickCommand);
					topItem.setItemCommandListener(this);
					form.append(topItem);
				}
				nameField = new TextField("Enter Name", "", 20, TextField.ANY);
				form.append(nameField);
				if (bottomImage != null) {
					bottomItem = new ImageItem("", bottomImage,
							ImageItem.LAYOUT_LEFT, "");
					bottomItem.setDefaultCommand(bottomClickCommand);
					bottomItem.setItemCommandListener(this);
					form.append(bottomItem);
				}
				form.addCommand(backCommand);
				form.addCommand(okCommand);
				form.setCommandListener(this);
				midlet.display.setCurrent(form);

			} else if (selection == 2) {
				// The date form starts with the current date filled in.
				form = new Form("");
				okCommand = new Command("Ok", Command.OK, 5);
				backCommand = new Command("Back", Command.BACK, 1);
				form.addCommand(backCommand);
				form.addCommand(okCommand);
				if (topImage != null) {
					topItem = new ImageItem("", topImage,
							ImageItem.LAYOUT_LEFT, "");
					topItem.setDefaultCommand(topClickCommand);
					topItem.setItemCommandListener(this);
					form.append(topItem);
				}
				Date date = new Date();
				dateField = new DateField("", DateField.DATE);
				dateField.setDate(date);
				form.append(dateField);
				if (bottomImage != null) {
					bottomItem = new ImageItem("", bottomImage,
							ImageItem.LAYOUT_LEFT, "");
					bottomItem.setDefaultCommand(bottomClickCommand);
					bottomItem.setItemCommandListener(this);
					form.append(bottomItem);
				}
				form.setCommandListener(this);
				midlet.display.setCurrent(form);

			} else if (selection == 3) {
				computeResult();
			}

		} else if (keyCode == -6) {
			// These keys compute the result only while the date of birth is selected.
			if (selection == 2) {
				computeResult();
			}

		} else if (keyCode == KEY_NUM5) {
			if (selection == 2) {
				computeResult();
			}

		} else if (keyCode == -7) {
					System.out.println("screen  = " + screen);

			// On the input screen this clears the fields and calls the midlet's main menu; on the
			// result screen reset returns to the input screen.
			if (screen == 0) {
				reset();
				midlet.callMainMenu();
			} else if(screen == 1){
				reset();
			}

		}
	}

	/**
	 * dateOfBirth, birthYear and birthDay are left as they are.
	 */
	private void reset() {
		topImageFocused = false;
		bottomImageFocused = false;
		screen = 0;
		selection = 0;
		firstName = "";
		lastName = "";
	}

	private void computeResult() {
		if(firstName.length() > 2 && lastName.length() > 2 && dateOfBirth.length() > 2){
			screen = 1;
			
			// The checksum adds the character codes of both names plus the birth year and day. For
			// "Ann" and "Lee" born on day 5 of 1990: 285 + 278 + 1995 = 2558, 2558 × 51 = 130458,
			// 130458 % 20 = 18, and adding 1 gives 19.
			checksum = 0;
			for(int i = 0; i < firstName.length();i++){
				checksum = checksum + firstName.charAt(i);
			}
			
			for(int i = 0; i < lastName.length();i++){
				checksum = checksum + lastName.charAt(i);
			}
			
			checksum = checksum + birthYear + birthDay;
			
			// For a non-negative sum the result is 1 to 20, which matches the 20 entries in
			// deathMessages.
			checksum = (checksum * 51) % 20 + 1;
			
			try {
				// The checksum n loads /img/rn.png and message index n - 1, so the images and the
				// messages must stay paired by number.
				resultImage = Image.createImage("/img/r"+checksum+".png");
				System.out.println("loadResultImage " + resultImage + " result " + checksum);
				resultLines = PredictionText.wrapText(PredictionText.deathMessages[checksum - 1], font, canvasWidth - 20);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else{
			
			// Only the first field that fails is reported, and the alert returns to the canvas.
			if(firstName.length() < 3){
				showAlert("", "Invalid First Name should be at least 3 character long", this);
			}else if(lastName.length() < 3){
				showAlert("", "Invalid Last Name should be at least 3 character long", this);
			}else if(dateOfBirth.length() < 3){
				showAlert("", "Enter Valid Date Of Birth", this);
			}
		}
	}

	public final void refresh() {
		repaint();
		// serviceRepaints blocks until the pending paint has finished.
		serviceRepaints();
	}

	/**
	 * Reacts to the click of images inside the form.
	 */
	public final void commandAction(Command com, Item image) {
		System.out.println("item  click oin addd");
		// Both commands carry the label "Click", so they are told apart only by identity.
		if (com == topClickCommand) {
			midlet.openUrl(topUrl);
		}

		if (com == bottomClickCommand) {
			midlet.openUrl(bottomUrl);
		}
	}

	/**
	 * Static entry point that starts another BackgroundLoader thread on the given canvas.
	 */
	static void startBackground(FortuneCanvas canvas) {
		canvas.startLoading();
	}

}
