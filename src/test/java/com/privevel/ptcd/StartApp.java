package com.privevel.ptcd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import apiserver.ApiServer;

/**
 * The start example (README): does the host's part and no more. It starts the server's replacement on
 * loopback, launches BufferUI as Android would, lets the splash timer run, starts the activity that
 * BufferUI asks for, and writes a screenshot of that screen (target/start-screen.png) and its visible text
 * (target/start-screen.txt). Not part of the test run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(0);
		System.setProperty("ptcd.server", server.url());
		try {
			Activity buffer = Robolectric.buildActivity(BufferUI.class).setup().get();
			Intent next = Screens.waitForStart(buffer);
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File dir = new File(System.getProperty("user.dir"), "target");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "start-screen.png"))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			StringBuilder text = new StringBuilder(screen.getName()).append('\n');
			collectText(root, text);
			try (PrintWriter out = new PrintWriter(new File(dir, "start-screen.txt"), "UTF-8")) {
				out.print(text);
			}
			System.out.print(text);
		} finally {
			server.stop();
		}
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
