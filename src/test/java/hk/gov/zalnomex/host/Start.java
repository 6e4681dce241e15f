package hk.gov.zalnomex.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hk.gov.zalnomex.ccbs.activity.MainTabActivity;

/**
 * The start command (README): runs the app under Robolectric from WelcomeActivity against the
 * stand-in server, waits for MainTabActivity, saves target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void run() throws Exception {
		MainTabActivity tabs = AppHost.start();
		AppHost.idle(3000);
		View root = tabs.getWindow().getDecorView();
		System.out.println(screenshot(root, "target/start.png"));
		printTexts(root);
	}

	/** Draws the view as a user sees it into a PNG file; returns the file's path. */
	public static String screenshot(View root, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new File(path).getAbsolutePath();
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
