/*
 * MIDlet entry point: startApp shows the canvas and starts one worker thread that runs Resources,
 * then ends the application.
 */
import javax.microedition.midlet.MIDlet;

public class AppLink extends MIDlet implements Runnable {

	public static AppLink instance;

	private boolean threadStarted;

	public AppLink() {
		AppLink.instance = this;
	}

	public final void startApp() {
		try {
			ScreenCanvas.show();
			// Guards against a second thread when startApp is called again after a pause.
			if (!threadStarted) {
				threadStarted = true;
				new Thread(this).start();
			}

		} catch (Exception e) {
			notifyDestroyed();
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}

	public final void run() {
		try {
			new Resources().run();
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDestroyed();
	}
}
