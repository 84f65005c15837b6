/*
 * Walks the app from its launcher screen onward inside Robolectric. Each activity is built and
 * shown from the intent that led to it, and its visible view tree is printed and drawn to a PNG.
 * The main looper's clock is then advanced until that activity starts another one. The walk ends
 * when no intent comes within 15 simulated seconds, or after the number of screens set by the
 * "screens" system property, 3 by default.
 */
package com.talrivex.dongben;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the launcher from the manifest in Robolectric against the server stand-in, prints the
 * screen it shows (view tree with ids and texts) and saves it as target/start-1.png; then lets the app's clock run
 * and shows each screen it goes on to. Not a test (plain `mvn test` skips it): `mvn -q test -Dtest=Start`.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Integer.getInteger reads a -Dscreens=N system property and falls back to 3 when it is
		// absent.
		for (int screen = 1; intent != null && screen <= Integer.getInteger("screens", 3); screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
			ShadowLooper.idleMainLooper();
			print(screen, activity);
			intent = null;
			// Each pass moves the looper clock one second and sleeps 100 ms of real time, so
			// replies from the app's worker threads can arrive. A screen that starts nothing ends
			// the walk after 15 passes.
			for (int second = 0; intent == null && second < 15; second++) {
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				Thread.sleep(100);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	private static void print(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder out = new StringBuilder("== screen " + screen + ": " + activity.getClass().getName() + "\n");
		tree(root, "", out);
		System.out.println(out);
		// A decor view that has not been laid out has no size, and createBitmap rejects a zero
		// size, so the picture is skipped.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and FileOutputStream throws if the
			// target folder does not exist.
			File file = new File("target", "start-" + screen + ".png");
			try (FileOutputStream png = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("screenshot: " + file.getAbsolutePath());
		}
	}

	private static void tree(View view, String indent, StringBuilder out) {
		// Hidden and gone views are left out together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		out.append(indent).append(view.getClass().getSimpleName());
		// Views without an id have View.NO_ID (-1). An id with no resource entry falls back to its
		// number.
		if (view.getId() > 0) {
			String id;
			try {
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = String.valueOf(view.getId());
			}
			out.append(" #").append(id);
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				tree(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
