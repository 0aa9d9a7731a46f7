/*
 * Starts the app under Robolectric and reports what its first screen shows. The launcher activity
 * is found by resolving a MAIN/LAUNCHER intent limited to the app's own package, then opened
 * through Phone. The view tree is walked to print visible texts and content descriptions, followed
 * by any alert dialog that is showing. Finally the screen is drawn into a bitmap and saved as a
 * PNG.
 */
package eagle.ctv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: Android's part under Robolectric. Launches the manifest's launcher
 * activity with Wi-Fi on this machine's loopback network, prints the texts shown, the dialog's
 * included, and writes a screenshot to target/start-screen.png. See the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Phone.joinLoopbackWifi();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Phone.open(page, launch);

		System.out.println("== " + page.getName() + ": " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View dialogView = null;
		if (dialog != null && dialog.isShowing()) {
			dialogView = dialog.getWindow().getDecorView();
			System.out.println("== dialog:");
			printTexts(dialogView);
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the native graphics mode set on the
		// class lets draw produce real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		if (dialogView != null) {
			// A translucent black layer dims the page, and the dialog is drawn centred by shifting
			// the canvas by half the size difference: a 1080-wide screen with an 800-wide dialog
			// shifts it by 140.
			canvas.drawColor(Color.argb(120, 0, 0, 0));
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: target/start-screen.png");
	}

	private static void printTexts(View view) {
		// the hidden keyboard field is 1 pixel wide
		if (view.getVisibility() != View.VISIBLE || view.getWidth() <= 1) {
			return;
		}
		// A view with text prints its text; any other view prints its content description in
		// brackets, which covers icons and images.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
