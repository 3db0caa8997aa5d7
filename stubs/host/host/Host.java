// Host stand-in: does under Robolectric what the Android system does for the app: starts activities that the
// app asks for, runs its looper and background tasks until they settle, and shows what is on the screen.
package host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Host {
	private Host() {
	}

	/** Runs the main looper, advancing its clock a little at a time, until no task is left running. */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end;) {
			main.idleFor(Duration.ofMillis(50));
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts an activity, then each activity that it starts in turn; returns the last one. */
	public static Activity launch(Class<? extends Activity> cls, Intent intent) {
		Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
		settle();
		return follow(activity);
	}

	/** Starts the activities that the app has asked for since the last call; returns the last one. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity current) {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class
						.forName(next.getComponent().getClassName());
				// Builds and resumes the next activity but leaves the previous one resumed.
				// Android, by contrast, pauses the covered activity when a new one starts on top
				// of it.
				current = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true).get();
			} catch (ClassNotFoundException | NullPointerException e) {
				continue; // an intent for another app (a browser, the camera): nothing here answers it
			}
			settle();
		}
		return current;
	}

	/** The texts of the visible text views of an activity's window, title bar included. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Writes a PNG of the activity's window. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
