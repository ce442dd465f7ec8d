/*
 * Starts the app from its launcher the way the host does (Robolectric, native graphics) and writes
 * a PNG of the main menu. Run: mvn -q test-compile exec:java -Dexec.mainClass=beltavel.apps.tips.Arranque
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Arranque {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Arranque.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void pantalla() throws Exception {
		Activity a = Robolectric.buildActivity(Inicio.class).setup().get();
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/inicio.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(f);
	}
}
