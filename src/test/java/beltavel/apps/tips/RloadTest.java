/*
 * Covers route loading from lookup to send. Codes resolve through the server while saleroutep26b
 * is on, and through the local mnlus and codalt tables when it is off. Accepted lines go to the
 * rload table, where they can be listed, deleted, printed and sent as one CargaRuta from store 1
 * to route store 2. The send also raises local route stock and empties rload. The test ends by
 * checking the inventory preview and the Wi-Fi toggle reached from the same screen.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RloadTest extends Apoyo {

	/** Types a code or quantity and presses Aceptar. */
	static void acepta(Activity a, int campo, String texto) {
		EditText e = a.findViewById(campo);
		e.setText(texto);
		e.requestFocus();
		pulsa(a, "Aceptar");
	}

	/** Long press on a row of the list and Sí in the confirmation. */
	static void borra(ListView l, int pos) {
		// Calls the long-click listener directly with that row's adapter id, confirms the dialog,
		// and idles the main looper so work posted by the delete runs before the next assertion.
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, l.getAdapter().getItemId(pos));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cargaDeRutaConsultaGuardaEnviaEImprime() throws Exception {
		// 1001 starts with 10 pieces of route stock and precio2 12; 1002 is given precio2 8.5 and
		// no invruta.
		sql("insert into mnlus (codigo, descripcion, precio1, precio2, mult_art, invruta) values (?,?,?,?,?,?)",
				1001, "REFRESCO COLA 600ML", 12.5, 12, 24, 10);
		sql("insert into mnlus (codigo, descripcion, precio1, precio2, mult_art) values (?,?,?,?,?)",
				1002, "AGUA PURIFICADA 1L", 9, 8.5, 12);
		sql("insert into codalt (codalt, codigo, mult, unidad) values (?,?,?,?)", "PQ1002", 1002, 6, "PAQUETE");
		// Online mode, with saleroutep27b 1 as the store the load leaves and srstoreb 2 as the
		// route store it reaches.
		pref.edit().putBoolean("saleroutep26b", true).putString("saleroutep27b", "1").putString("srstoreb", "2").commit();
		Inicio i = inicio();
		pulsa(i, "Ruta");
		Posruta p = sigue(i, Posruta.class);
		pulsa(p, "Carga de ruta");
		Rload r = sigue(p, Rload.class);
		TextView desc = r.findViewById(R.id.textView4), mult = r.findViewById(R.id.textView6);

		// En linea: caja de 24; cantidades fuera de rango o no numericas se rechazan
		acepta(r, R.id.editCode1, "CJ1001");
		assertEquals("REFRESCO COLA 600ML", desc.getText().toString());
		assertEquals("Múltiplo: 24", mult.getText().toString());
		// 100000 is over the accepted range and gets a toast; '.' is not a number and adds no row.
		acepta(r, R.id.editTextquantity, "100000");
		assertEquals("Cantidad no válida", ShadowToast.getTextOfLatestToast());
		acepta(r, R.id.editTextquantity, ".");
		assertEquals("0", sql("select count(*) from rload"));
		acepta(r, R.id.editTextquantity, "2");
		// 1003 with quantity 1 becomes the second row, the one deleted later.
		acepta(r, R.id.editCode1, "1003");
		acepta(r, R.id.editTextquantity, "1");
		// Fuera de linea: el codigo alterno sale del almacen local
		pref.edit().putBoolean("saleroutep26b", false).commit();
		sql("insert into codalt (codalt, codigo, mult, unidad) values (?,?,?,?)", "PQ3001", 3001, 6, "PAQUETE");
		acepta(r, R.id.editCode1, "PQ3001");
		assertEquals("No Records Available", ShadowToast.getTextOfLatestToast());
		acepta(r, R.id.editCode1, "PQ1002");
		assertEquals("AGUA PURIFICADA 1L", desc.getText().toString());
		acepta(r, R.id.editTextquantity, "3");
		// Three rows now: CJ1001 x 2, 1003 x 1 and PQ1002 x 3.
		assertEquals("3", sql("select count(*) from rload"));

		pulsa(r, "Ver lista");
		ListView l = r.findViewById(R.id.listView1);
		assertEquals(3, l.getAdapter().getCount());
		// Row 1 is the 1003 line, which the count by rlcode confirms is gone.
		borra(l, 1);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("0", sql("select count(*) from rload where rlcode = ?", "1003"));
		pulsa(r, "Imprimir lista");
		String im = impreso();
		assertTrue(im, im.contains("LISTA DE CARGA A RUTA") && im.contains("PQ1002 AGUA PURIFICADA 1L"));

		// One CargaRuta document carries both lines in pieces: CJ1001 2 x 24 = 48 leaves store 1
		// (480 to 432) and reaches store 2 (48 to 96); PQ1002 3 x 6 = 18 takes store 2 from 24 to
		// 42.
		pulsa(r, "Enviar");
		assertEquals(1, servidor.received("CargaRuta").size());
		assertEquals(480 - 48, servidor.stock("1", "1001"), 0);
		assertEquals(48 + 48, servidor.stock("2", "1001"), 0);
		assertEquals(24 + 18, servidor.stock("2", "1002"), 0);
		// Local route stock gains the same pieces, 10 + 48 = 58 and 0 + 18 = 18, and rload is
		// emptied.
		assertEquals("58", sql("select invruta from mnlus where codigo = ?", "1001"));
		assertEquals("18", sql("select invruta from mnlus where codigo = ?", "1002"));
		assertEquals("0", sql("select count(*) from rload"));

		// Vista previa del inventario de ruta e impresion desde ella
		pref.edit().putString("saleroutep28b", "3").commit();
		pulsa(r, "Vista previa inventario");
		// The preview is started for a result, so the test builds InvRepPrev from that same intent
		// and later hands its answer back.
		Intent pi = shadowOf(r).getNextStartedActivityForResult().intent;
		InvRepPrev v = Robolectric.buildActivity(InvRepPrev.class, pi).setup().get();
		String rep = ((TextView) v.findViewById(R.id.textView2)).getText().toString();
		// Every line of the report must fit in 48 characters.
		for (String linea : rep.split("\n"))
			assertTrue(linea, linea.length() <= 48);
		// Amounts are route stock times precio2: 58 x 12 = 696.00 and 18 x 8.5 = 153.00.
		assertTrue(rep, rep.contains("REFRESCO COLA 600ML             58      $696.00"));
		assertTrue(rep, rep.contains("AGUA PURIFICADA 1L              18      $153.00"));
		assertTrue(rep, rep.contains("1001    24.00"));
		pulsa(v, "Imprimir");
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		// Handing the preview's RESULT_OK back to the load screen is what produces the printed
		// route inventory checked next.
		shadowOf(r).receiveResult(pi, Activity.RESULT_OK, shadowOf(v).getResultIntent());
		im = impreso();
		assertTrue(im, im.contains("INVENTARIO DE SALIDA A RUTA") && im.contains("58.00      $696.00")
				&& im.contains("1001    24.00"));

		// Each press toggles Wi-Fi, so two presses restore the state found before.
		WifiManager w = (WifiManager) r.getSystemService(Context.WIFI_SERVICE);
		boolean antes = w.isWifiEnabled();
		pulsa(r, "Wi-Fi / Anclaje");
		assertNotEquals(antes, w.isWifiEnabled());
		pulsa(r, "Wi-Fi / Anclaje");
		assertEquals(antes, w.isWifiEnabled());
	}
}
