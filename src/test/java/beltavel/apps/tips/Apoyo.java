/*
 * Shared set-up of the app's tests: the route server stand-in on 127.0.0.1, a network printer
 * listener on 127.0.0.1, the preferences a user would have set (server, store, phone id, printer in
 * network mode), and small steps that act as a user: press a button by its text, follow the screen
 * it starts.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import routeserver.RouteServer;

@RunWith(RobolectricTestRunner.class)
public abstract class Apoyo {

	static final String TELEFONO = "354000000000011";

	RouteServer servidor;
	ServerSocket impresora;
	final ByteArrayOutputStream impreso = new ByteArrayOutputStream();
	SharedPreferences pref;

	/** The route server stand-in's address, as the screens build it from the saved server. */
	String url() { return "http://" + pref.getString("server", ""); }

	@Before
	public void arranca() throws Exception {
		NetPrefs.servertitle = null;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		servidor = RouteServer.start(0, "stubs/server/routeserver/routeserver.txt");
		impresora = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = impresora.accept(); InputStream in = s.getInputStream()) {
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) > 0;) {
							synchronized (impreso) {
								impreso.write(b, 0, n);
							}
						}
					}
				}
			} catch (Exception fin) {
			}
		});
		t.setDaemon(true);
		t.start();
		pref = RuntimeEnvironment.getApplication().getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		pref.edit().putString("server", "127.0.0.1:" + servidor.port()).putString("servsto", "1")
				.putString("phoneid", TELEFONO).putBoolean("bluetp", false).putString("printerip", "127.0.0.1")
				.putString("printerport", String.valueOf(impresora.getLocalPort())).commit();
	}

	@After
	public void termina() throws Exception {
		servidor.stop();
		impresora.close();
	}

	/** SQL with parameters on the app's local store (its schema made by DBAdapter); a select gives its first value. */
	static String sql(String sql, Object... args) {
		new DBAdapter(RuntimeEnvironment.getApplication()).open().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("tipsdb").getPath(), null, 0);
		try {
			if (!sql.startsWith("select")) {
				db.execSQL(sql, args);
				return null;
			}
			String[] a = new String[args.length];
			for (int i = 0; i < a.length; i++)
				a[i] = String.valueOf(args[i]);
			try (Cursor c = db.rawQuery(sql, a)) {
				return c.moveToFirst() ? c.getString(0) : null;
			}
		} finally {
			db.close();
		}
	}

	/** What reached the printer listener so far (waits briefly for the socket to drain). */
	String impreso() throws Exception {
		Thread.sleep(300);
		synchronized (impreso) {
			return impreso.toString("ISO-8859-1");
		}
	}

	/** The launcher, as the host starts it. */
	Inicio inicio() {
		return Robolectric.buildActivity(Inicio.class).setup().get();
	}

	/** Presses the visible button of the screen whose text is the given one. */
	static void pulsa(Activity a, String texto) {
		Button b = boton(a.getWindow().getDecorView(), texto);
		assertNotNull("no button " + texto, b);
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button boton(View v, String texto) {
		if (v instanceof Button && ((TextView) v).getText().toString().equals(texto) && v.isShown())
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = boton(((ViewGroup) v).getChildAt(i), texto);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Starts, as the host would, the screen that the given one asked to open. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T sigue(Activity desde, Class<T> clase) throws Exception {
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertNotNull("nothing started from " + desde.getClass().getSimpleName(), i);
		org.junit.Assert.assertEquals(clase.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(clase, i).setup().get();
	}
}
