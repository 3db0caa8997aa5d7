// Start command (README): runs the replacement back-end and the app under Robolectric from its launcher intent,
// prints the activity the start ends on with the texts on its screen, and writes target/start.png.
package host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;

import backend.Backend;

import com.welrozo.activity.StartupActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Backend server = Backend.start();
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = Host.launch(StartupActivity.class, intent);
			System.out.println("Activity: " + activity.getClass().getName());
			for (String text : Host.texts(activity)) {
				System.out.println("  " + text);
			}
			Host.screenshot(activity, new File("target/start.png"));
			System.out.println("Screenshot: target/start.png");
		} finally {
			server.stop();
		}
	}
}
