/*
 * Receives goods as a user would: from the launcher through Ruta to Mreception, adding items
 * through Recepnewitem started for a result, then sending the document to the RouteServer, whose
 * stock then grows. The result of each Recepnewitem is handed back to Mreception by hand with
 * receiveResult. Another test registers apps answering the scanner and calculator intents, then
 * checks what their results do to a Recepnewitem that has already looked an article up.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MreceptionTest extends Apoyo {

	/** Adds one item through Recepnewitem as a user does; returns the finished Recepnewitem. */
	static Recepnewitem agrega(Mreception m, String codigo, String cantidad) {
		pulsa(m, "Agregar artículo");
		Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
		Recepnewitem r = Robolectric.buildActivity(Recepnewitem.class, i).setup().get();
		r.editText1.setText(codigo);
		pulsa(r, "Aceptar");
		// The quantity field gets focus only once the code was found. For an unknown code the
		// second Aceptar is skipped and the screen stays open.
		if (r.editText2.hasFocus()) {
			r.editText2.setText(cantidad);
			pulsa(r, "Aceptar");
		}
		// Passes Recepnewitem's result code and intent to Mreception, which Robolectric does not
		// do between separately built activities.
		shadowOf(m).receiveResult(i, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		return r;
	}

	/** Installs an app that answers the intent, as a scanner or calculator on the phone. */
	static void instala(Activity a, Intent i) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		// Any package and class names serve; they only let the package manager resolve the intent.
		ri.activityInfo.packageName = "otra.app";
		ri.activityInfo.name = "otra.app.Principal";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, ri);
	}

	@Test
	public void trasUnaConsultaElEscanerYLaCalculadoraNoTomanElPasoDeLaCantidad() throws Exception {
		Intent i = new Intent(inicio(), Recepnewitem.class);
		Recepnewitem r = Robolectric.buildActivity(Recepnewitem.class, i).setup().get();
		instala(r, new Intent("com.google.zxing.client.android.SCAN").setPackage("com.google.zxing.client.android"));
		instala(r, new Intent("org.openintents.action.CALCULATOR"));
		r.editText1.setText("CJ1001");
		pulsa(r, "Aceptar");
		pulsa(r, "Escanear");
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "1002"));
		assertEquals("AGUA PURIFICADA 1L", r.textView4.getText().toString());
		assertFalse(r.isFinishing());

		shadowOf(r).clickMenuItem(R.id.calculator);
		shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNotEquals(r.getString(R.string.scanerror), ShadowToast.getTextOfLatestToast());
		assertEquals("AGUA PURIFICADA 1L", r.textView4.getText().toString());
	}

	@Test
	public void recibeDosArticulosEnUnDocumento() throws Exception {
		Inicio i = inicio();
		pulsa(i, "Ruta");
		Posruta p = sigue(i, Posruta.class);
		pulsa(p, "Recepción de mercancía");
		Mreception m = sigue(p, Mreception.class);
		pulsa(m, "Enviar recepción");
		assertEquals(m.getString(R.string.norecordsf), ShadowToast.getTextOfLatestToast());

		Recepnewitem r = agrega(m, "9999", "1");
		assertEquals("Artículo no encontrado: 9999", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		agrega(m, "CJ1001", "2");
		agrega(m, "1002", "5");
		assertEquals(2, m.listView1.getCount());
		TextView t = m.listView1.getAdapter().getView(0, null, m.listView1).findViewById(R.id.textView1);
		assertEquals("REFRESCO COLA 600ML", t.getText().toString());

		pulsa(m, "Enviar recepción");
		assertEquals(1, servidor.received("sendDocRecMcia").size());
		// CJ1001 is a case of 24, so two cases add 48 to the 480 on hand; 1002, sent by its plain
		// code, adds 5 to 360.
		assertEquals(480 + 2 * 24, servidor.stock("1", "1001"), 0);
		assertEquals(360 + 5, servidor.stock("1", "1002"), 0);
		// A successful send empties the list.
		assertEquals(0, m.listView1.getCount());
	}
}
