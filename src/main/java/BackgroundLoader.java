/*
 * Fetches the top and bottom link texts and PNG banners through Connector, stores them in
 * FortuneCanvas's static fields in that order, and then asks the canvas to repaint.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * Loads the top and bottom ad banners and their links from the ad server
 * named by the MIDlet attribute Ad-Server; without it there are no banners.
 */
final class BackgroundLoader implements Runnable {

	private FortuneCanvas canvas;

	public BackgroundLoader(FortuneCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		String server = FortuneCanvas.midlet.getAppProperty("Ad-Server");
		if (server == null) {
			return;
		}
		try {
			// The file names are appended directly, so the Ad-Server value must end with a slash;
			// trim drops a trailing newline from the text file.
			FortuneCanvas.topUrl = new String(read(server + "top.txt")).trim();
			FortuneCanvas.topImage = loadImage(server + "top.png");
			FortuneCanvas.bottomUrl = new String(read(server + "bottom.txt")).trim();
			FortuneCanvas.bottomImage = loadImage(server + "bottom.png");
			canvas.refresh();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Image loadImage(String url) throws IOException {
		byte[] data = read(url);
		return Image.createImage(data, 0, data.length);
	}

	private static byte[] read(String url) throws IOException {
		InputStream in = Connector.openInputStream(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
