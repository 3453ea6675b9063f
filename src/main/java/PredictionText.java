/*
 * Holds static data used by the canvas: the key code treated as fire, the twenty result messages,
 * a disclaimer string and a word-wrap helper. wrapText splits a string at spaces into lines whose
 * pixel width in the given font stays within a limit, and the canvas draws each line separately.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class PredictionText {

	public static int reservedA = 0;
	public static int reservedB = 0;
	/**
	 * FortuneCanvas compares key presses against this value; it is public and not final, so it can
	 * be changed at runtime.
	 */
	public static int fireKeyCode = -5;
	

	/**
	 * Holds exactly 20 entries, indexed by checksum minus 1; reordering them changes which message
	 * goes with each result image.
	 */
	public static String deathMessages[] = {"Death due to racing train.","Death due to too much of alcoholic drinks", "Sharp weapon might be falling on your neck.", "Death due to burning.",
	"Love will kill you.", "You will be drown in water.","High dose of drugs will kill you.", "Beware of street fight. You are likely to be killed in that way.", "You will shot dead.",
	"Heart attack will bring you silent death.", "You will die due to over medication.","You are likly to die in road accident", "You will be killed by a lion during a safari.","Cancer kills. Beware of it.",
	"You will die due to falling from mountain.","Devil is beautiful. You will be killed by your lover.","You will die after consuming poison.","Your life will come to end by electric shock.","Do not let snake come near you. You are likely to die due to snake bite.","speed kills. You are likely to die in bike race."};
	
	
public static String disclaimerText = "This application is purely for fun. The authenticity of prediction/calculation is not to be challenged legally or in other way. No decision should be taken based on prediction/calculation of the application.";
	
	

	/**
	 * Wraps greedily. With every character and the space 6 px wide and lineWidth 30, "ab cd ef"
	 * builds "ab cd" at width 30, "ef" pushes the width to 48 and starts a new line, and the
	 * result is ["ab cd", "ef"].
	 */
	public static String[] wrapText(String original, Font font, int lineWidth) {
		Vector tokens = new Vector(); // wrapped lines
		StringBuffer buffer = new StringBuffer();
		int pos = 0;
		// Split the string at spaces and fill each line up to lineWidth
		int size;
		{
			size = original.length();
			int i = original.indexOf(' ');
			// With no space, the whole string is treated as a single word.
			if (i == -1) {
				i = original.length();
			}
			int sumOfCharWidths = 0;
			int spaceWidth = font.stringWidth(" ");
			while (i != -1) {
				String temp = original.substring(pos, i);
				int tmpWidth = font.stringWidth(temp);
				sumOfCharWidths += tmpWidth;
				if (buffer.length() > 0) {
					// The width of the joining space is counted before the overflow test.
					sumOfCharWidths += spaceWidth;
				}
				// Because this requires a non-empty buffer, a word wider than lineWidth is never
				// split; it sits alone on its own line.
				if (buffer.length() > 0 && sumOfCharWidths > lineWidth) {
					tokens.addElement(buffer.toString());
					buffer.setLength(0);
					buffer.append(temp);
					sumOfCharWidths = tmpWidth;
				} else {
					if (buffer.length() > 0) {
						buffer.append(' ');
					}
					buffer.append(temp);
				}
				// i equal to size means the last word has been handled. An empty input appends
				// nothing and ends with an empty array.
				if (i == size) {
					break;
				}
				pos = i + 1;
				i = original.indexOf(' ', pos);
				if (i == -1) {
					i = size;
				}
			}
		}
		// Flushes the final partial line, which the loop never adds itself.
		if (buffer.length() > 0) {
			tokens.addElement(buffer.toString());
		}
		String[] wrappedLines = new String[tokens.size()];
		for (int i = 0; i < wrappedLines.length; i++) {
			wrappedLines[i] = tokens.elementAt(i).toString();
		}
		return wrappedLines;
	}

}
