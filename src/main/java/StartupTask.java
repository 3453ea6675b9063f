/**
 * Fetches the ad banners anew at a fixed interval while the app runs.
 */
final class StartupTask implements Runnable {

	private static final long INTERVAL = 60000;

	private FortuneCanvas canvas;

	public StartupTask(FortuneCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt is the only way out of this loop.
				return;
			}
			FortuneCanvas.startBackground(canvas);
		}
	}
}
