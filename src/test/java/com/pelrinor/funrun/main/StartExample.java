/*
 * Lays out and draws LoginActivity's window off-screen, then walks its view tree. Native graphics
 * mode is what makes Robolectric put real pixels into the bitmap. The decor view is measured
 * exactly at 480 by 800 and laid out at that size before drawing, so the picture always has that
 * size; measure, layout and draw must come in that order.
 */
package com.pelrinor.funrun.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.stub.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not part of the default test run): Robolectric is the host. It starts the
 * stand-in server (stubs/server), creates MainService as Android would once the application starts
 * it, launches the launcher activity, writes a picture of its screen to target/start-screen.png and
 * prints its visible texts.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Robolectric.buildService(MainService.class).create();
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so it is resolved against the working directory, which under Maven
		// is the module folder. target must already exist, or FileOutputStream throws.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// The quality of 100 is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png.getAbsolutePath());
		System.out.println("Visible texts of " + activity.getClass().getSimpleName() + ":");
		printTexts(root);
	}

	/**
	 * Walks the tree depth first in child order. A view that isn't shown, itself or through an
	 * ancestor, is skipped with its whole subtree. Buttons and edit fields are TextViews too, so
	 * their texts print; empty texts don't.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
