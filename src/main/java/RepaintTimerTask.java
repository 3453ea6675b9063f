import java.util.TimerTask;

/**
 * Repaints the canvas on each tick, which makes the field highlight blink.
 */
final class RepaintTimerTask extends TimerTask {

	private FortuneCanvas canvas;

	public RepaintTimerTask(FortuneCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		// Runs on the Timer's thread, not the display's.
		canvas.refresh();
	}
}
