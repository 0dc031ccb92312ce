/*
 * The start command's host part (README): starts the backend stand-in, launches the app's
 * launcher activity under Robolectric with native graphics, on a device with a data connection,
 * lets its main looper run until the start chain shows the menu, prints the texts on the screen
 * and writes target/screen.png. The app's own classes do the rest.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tv.planet.R;
import tv.planet.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Device.setConnected(RuntimeEnvironment.getApplication(), true);
		Activity activity = Robolectric.setupActivity(WelcomeActivity.class);
		View menu = activity.findViewById(R.id.relativeLayoutMain);
		View tryAgain = activity.findViewById(R.id.buttonTryAgain);
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& menu.getVisibility() != View.VISIBLE && tryAgain.getVisibility() != View.VISIBLE;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("Screen text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
