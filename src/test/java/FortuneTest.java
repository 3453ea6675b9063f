/*
 * Each test launches a fresh MainMidlet under MicroEmulator's headless runner, drives it with key
 * codes and commands through that MIDlet's display access, and checks which screen is current or
 * what the canvas draws. A Python HTTP server over stubs/ads serves the banners for the whole
 * class. Every step is followed by sync, so the display thread has handled it before the next
 * assertion.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet headless in MicroEmulator, with the ad server's stand-in
 * (stubs/ads) served on localhost:8000 as the MIDlet's Ad-Server attribute
 * names it, and uses it through its keys and commands.
 */
public class FortuneTest {

	private static Process adServer;
	/**
	 * Holds the text of every emulator message across all tests; the banner test looks for the
	 * opened links here.
	 */
	private static final Vector openedUrls = new Vector();
	private MainMidlet midlet;

	@BeforeClass
	public static void startAdServer() throws Exception {
		adServer = new ProcessBuilder("python3", "-m", "http.server", "8000")
				.directory(new File("stubs/ads")).start();
		// Tries up to 50 times, 100 ms apart (about five seconds), for the server to accept a
		// connection, and goes on even if it never does.
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("localhost", 8000).close();
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		Message.addListener((level, title, text, throwable) -> openedUrls.addElement(text));
	}

	@AfterClass
	public static void stopAdServer() {
		adServer.destroy();
	}

	@Before
	public void startMidlet() throws InterruptedException {
		FortuneCanvas.topImage = FortuneCanvas.bottomImage = null; // wait for this MIDlet's own banners
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", "src/main/midlet/manifest.mf", "MainMidlet" });
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		// Banner loading sets bottomImage last, so once it is set all four banner fields are
		// filled; after 50 × 100 ms the test goes on without banners.
		for (int i = 0; i < 50 && FortuneCanvas.bottomImage == null; i++) {
			Thread.sleep(100);
		}
		sync();
	}

	/** Takes the canvas off the screen, so that its timer no longer paints over the next test's MIDlet. */
	@After
	public void leaveCanvas() {
		midlet.callMainMenu();
		sync();
	}

	@Test
	public void startShowsMainMenuAndExitEndsMidlet() {
		List menu = (List) current();
		assertEquals("Start", menu.getString(0));
		assertEquals("Disclaimer", menu.getString(1));
		command("Exit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void disclaimerShowsTextAndReturnsToMenu() {
		List menu = (List) current();
		menu.setSelectedIndex(1, true);
		select();
		assertEquals(PredictionText.disclaimerText, ((Alert) current()).getString());
		dismiss();
		assertSame(menu, current());
	}

	@Test
	public void nameFormStoresNameAndAlertsOnEmptyValue() {
		FortuneCanvas canvas = start();
		// On the canvas this key opens the form for the highlighted field, here the first name; Ok
		// with the field empty brings an alert and leaves the form behind it.
		key(-5);
		Form form = (Form) current();
		command("Ok");
		assertEquals("Enter Value", ((Alert) current()).getString());
		dismiss();
		assertSame(form, current());
		((TextField) form.get(1)).setString("John");
		command("Ok");
		assertSame(canvas, current());
		assertTrue(paint(canvas).texts.contains("John"));
		key(-5);
		command("Back");
		assertSame(canvas, current());
	}

	@Test
	public void dateFormShowsDayMonthYearAndAlertsOnNoDate() {
		FortuneCanvas canvas = start();
		// Two moves down take the highlight from the first name to the date-of-birth box.
		key(-2);
		key(-2);
		key(-5);
		DateField field = (DateField) ((Form) current()).get(1);
		field.setDate(null);
		command("Ok");
		assertEquals("Enter Date Of Birth", ((Alert) current()).getString());
		dismiss();
		field.setDate(date(1990, Calendar.AUGUST, 15));
		command("Ok");
		// The date is drawn as day/month/year without padding, with Calendar's zero-based AUGUST
		// (7) shown as 8.
		assertTrue(paint(canvas).texts.contains("15/8/1990"));
	}

	@Test
	public void upAndDownMoveBlinkingHighlight() throws Exception {
		start();
		assertTrue(blinksAt(32, 130));
		key(-2);
		key(-2);
		key(-2);
		assertTrue(blinksAt(60, 240));
		assertFalse(blinksAt(32, 130));
		key(-1);
		assertTrue(blinksAt(32, 200));
	}

	@Test
	public void doneShowsPictureAndMessageOfInputs() throws Exception {
		FortuneCanvas canvas = enter("Jane", "Smith", date(1990, Calendar.AUGUST, 11));
		key(-2);
		key(-5);
		Screen screen = paint(canvas);
		assertTrue(screen.texts.contains("Death due to racing train."));
		// Only the centre pixel of the first image drawn is compared with r1.png.
		assertEquals(pixel(Image.createImage("/img/r1.png")), pixel((Image) screen.images.elementAt(0)));
	}

	@Test
	public void sameInputsGiveSamePredictionAgain() {
		FortuneCanvas canvas = enter("Anna", "Brown", date(1985, Calendar.MARCH, 3));
		// This key shows the prediction straight from the date box; the second run, after
		// clearing, must draw exactly the same list of texts.
		key(-6);
		Vector first = paint(canvas).texts;
		key(-7);
		enter("Anna", "Brown", date(1985, Calendar.MARCH, 3));
		key(-6);
		assertEquals(first, paint(canvas).texts);
	}

	@Test
	public void shortNamesOrNoDateShowAlertInsteadOfPrediction() {
		// The first-name alert wins although the date is missing too, and the next case gives the
		// last-name alert, so both names are checked before the date.
		enter("Jo", "Smith", null);
		key(-2);
		key(-5);
		assertEquals("Invalid First Name should be at least 3 character long", ((Alert) current()).getString());
		dismiss();
		key(-7);
		enter("Jane", "Li", null);
		key(-6);
		assertEquals("Invalid Last Name should be at least 3 character long", ((Alert) current()).getString());
		dismiss();
		key(-7);
		enter("Jane", "Smith", null);
		key('5');
		assertEquals("Enter Valid Date Of Birth", ((Alert) current()).getString());
	}

	@Test
	public void rightSoftKeyClearsResultThenReturnsToMenu() {
		FortuneCanvas canvas = enter("Jane", "Smith", date(1990, Calendar.AUGUST, 11));
		key(-6);
		// The first press clears the result and inputs and leaves the prompts; a second press on
		// the cleared canvas returns to the menu.
		key(-7);
		Vector texts = paint(canvas).texts;
		assertTrue(texts.contains("Enter First Name") && texts.contains("Enter Last Name"));
		key(-7);
		assertTrue(current() instanceof List);
	}

	@Test
	public void bannersShowAndOpenTheirLinks() throws Exception {
		FortuneCanvas canvas = start();
		Vector images = paint(canvas).images;
		assertTrue(images.contains(FortuneCanvas.topImage) && images.contains(FortuneCanvas.bottomImage));
		// One press with the highlight moved up opens a link, and five moves down then reach the
		// other banner.
		key(-1);
		key(-5);
		for (int i = 0; i < 5; i++) {
			key(-2);
		}
		key(-5);
		// Gives the link messages half a second to reach openedUrls.
		Thread.sleep(500);
		assertTrue(openedUrls.toString().contains("http://www.example.com/top"));
		assertTrue(openedUrls.toString().contains("http://www.example.com/bottom"));
		key(-1);
		key(-5);
		// The form opened here carries the top banner as its first item.
		assertSame(FortuneCanvas.topImage, ((ImageItem) ((Form) current()).get(0)).getImage());
	}

	@Test
	public void wrapTextFitsLinesToWidthAndKeepsWords() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The limit is the width of "You will be killed", so that phrase fills the first line
		// exactly, and no word is split.
		assertEquals("[You will be killed, by a lion during a, safari.]", Arrays.asList(PredictionText.wrapText(
				"You will be killed by a lion during a safari.", font, font.stringWidth("You will be killed"))).toString());
		// A word wider than the limit is not cut but gets a line of its own.
		assertEquals("[a, verylongword, b]",
				Arrays.asList(PredictionText.wrapText("a verylongword b", font, font.stringWidth("a"))).toString());
	}

	private FortuneCanvas start() {
		((List) current()).setSelectedIndex(0, true);
		select();
		return (FortuneCanvas) current();
	}

	/** Types both names and, when given, the date of birth; leaves the highlight on the DOB box. */
	private FortuneCanvas enter(String first, String last, Date date) {
		// Reuses the canvas when it is already showing, as after a clear; otherwise starts it from
		// the menu.
		FortuneCanvas canvas = current() instanceof FortuneCanvas ? (FortuneCanvas) current() : start();
		String[] names = { first, last };
		// Each pass opens the field's form, sets the value, confirms it and moves down one field.
		for (int i = 0; i < 2; i++) {
			key(-5);
			((TextField) ((Form) current()).get(1)).setString(names[i]);
			command("Ok");
			key(-2);
		}
		// Without a date the form is never opened, so the date box stays empty.
		if (date != null) {
			key(-5);
			((DateField) ((Form) current()).get(1)).setDate(date);
			command("Ok");
		}
		return canvas;
	}

	private static Date date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Noon keeps the calendar day unchanged under any time-zone shift of less than twelve
		// hours.
		cal.set(year, month, day, 12, 0, 0);
		return cal.getTime();
	}

	private DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	private Displayable current() {
		return access().getCurrent();
	}

	private void key(int keyCode) {
		access().keyPressed(keyCode);
		sync();
	}

	private void dismiss() {
		access().commandAction(Alert.DISMISS_COMMAND, current());
		sync();
	}

	private void select() {
		access().commandAction(List.SELECT_COMMAND, current());
		sync();
	}

	private void command(String label) {
		// Fires the first command on the current screen whose label matches; if none matches, the
		// test fails and the message names the screen.
		Vector commands = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				access().commandAction(command, current());
				sync();
				return;
			}
		}
		fail("no command " + label + " on " + current());
	}

	/** Waits until the display has handled the events sent so far and those they sent in turn. */
	private void sync() {
		// Two rounds are needed: the first round's serial call runs after the pending events, and
		// the second also covers events those handlers queued; a round that waits five seconds
		// just ends without failing.
		for (int i = 0; i < 2; i++) {
			CountDownLatch handled = new CountDownLatch(1);
			midlet.display.callSerially(handled::countDown);
			try {
				handled.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private Screen paint(final FortuneCanvas canvas) {
		final Screen screen = new Screen();
		// paint runs on the display thread, and sync waits for it before the recorded calls are
		// read.
		midlet.display.callSerially(() -> canvas.paint(screen));
		sync();
		return screen;
	}

	/** Whether the emulator's screen turns white and back at that point within a second. */
	private static boolean blinksAt(int x, int y) throws InterruptedException {
		Set<Integer> seen = new HashSet<Integer>();
		int[] rgb = new int[1];
		for (int i = 0; i < 20; i++) {
			DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
			// Forcing the alpha byte to opaque lets colours compare equal whatever alpha the
			// screen image reports.
			seen.add(rgb[0] | 0xFF000000);
			Thread.sleep(50);
		}
		// Exactly two colours, one of them opaque white, count as a blink; steady white or a third
		// colour does not.
		return seen.size() == 2 && seen.contains(0xFFFFFFFF);
	}

	private static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
		return rgb[0];
	}

	/** Records what the canvas draws. */
	private static final class Screen extends Graphics {
		final Vector texts = new Vector();
		final Vector images = new Vector();

		/**
		 * Strings and images are recorded in drawing order; the other overridden calls do nothing.
		 */
		public void drawString(String text, int x, int y, int anchor) {
			texts.addElement(text);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			images.addElement(image);
		}

		public void drawRect(int x, int y, int width, int height) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void setColor(int rgb) {
		}

		public void setFont(Font font) {
		}
	}
}
