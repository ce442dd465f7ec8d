/*
 * Exercises route closing. The Z close uploads offline customers, tickets and the close itself to
 * the server, unloads the remaining route stock, stores the audit and close rows and resets the
 * sales counters. A Z close the server can't take keeps those counters. The sales and inventory
 * previews print, and a reprinted ticket carries its total in words. Tickets come from the vtasr
 * rows written by venta, and counters live in the shared preferences.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RouteCloseTest extends Apoyo {

	/** One line of a route ticket (vtasr), sold from route store 2. */
	static void venta(int ticket, int cust, String dati, String codsol, String desc, double qty, double mult,
			double amt, double pagado) {
		// Positional insert: after the ticket come the fixed 1 and store '2', and after codsol the
		// main code 1001, so every line counts against article 1001.
		sql("insert into vtasr values (?, 1, '2', ?, ?, ?, 1001, ?, ?, ?, ?, ?)", ticket, dati, cust, codsol, desc,
				qty, mult, amt, pagado);
	}

	/**
	 * Reaches the route close from the home screen through the route menu.
	 */
	RouteClose abre() throws Exception {
		Inicio i = inicio();
		pulsa(i, "Ruta");
		Posruta p = sigue(i, Posruta.class);
		pulsa(p, "Cierre de ruta");
		return sigue(p, RouteClose.class);
	}

	/** Presses Imprimir on a preview and hands its answer back to the route close. */
	static void imprime(RouteClose a, Activity prev) {
		pulsa(prev, "Imprimir");
		// The preview's own intent is passed back as the request, together with the result code
		// and data it set on Imprimir.
		shadowOf(a).receiveResult(prev.getIntent(), shadowOf(prev).getResultCode(), shadowOf(prev).getResultIntent());
	}

	/**
	 * The button is pressed once before the note number is typed and once after; the second press
	 * prints, or shows a toast for an unknown note.
	 */
	static void reimprime(RouteClose a, String nota) {
		pulsa(a, "Reimprimir nota");
		a.editText1.setText(nota);
		pulsa(a, "Reimprimir nota");
	}

	@Test
	public void elCorteZSubeClientesNotasYDescargaYReiniciaContadores() throws Exception {
		// Two sales for 289.0 and one cancel for 15.0 since ticket 1; next ticket 3, last close
		// number 4, route store 2.
		pref.edit().putInt("transctrsr", 2).putString("totvtasr", "289.0").putInt("cancelctrsr", 1)
				.putString("totcansr", "15.0").putInt("fromtick", 1).putInt("srticketno", 3).putInt("zconsec", 4)
				.putString("lastzdate", "2024-01-01 00:00:00").putString("srstoreb", "2").commit();
		// Customer -1 exists only on the phone; the Z close has to create it on the server.
		sql("insert into clts (numero, nombre) values (-1, 'ABARROTES LA PEÑA')");
		sql("insert into mnlus (codigo, descripcion, invruta) values (1001, 'REFRESCO', 10), (1002, 'AGUA', 0)");
		venta(1, -1, "2024-05-01 10:00:00", "1001", "REFRESCO", 2, 1, 25, 25);
		venta(2, 101, "2024-05-01 11:00:00", "CJ1001", "REFRESCO CAJA", 1, 24, 264, 300);
		RouteClose a = abre();
		// The screen shows the preference counters: transactions, sales total, cancels and
		// cancelled amount.
		assertEquals("2 $289.00 1 $15.00", a.textView2.getText() + " " + a.textView5.getText() + " "
				+ a.textView7.getText() + " " + a.textView9.getText());
		a.checkBox1.performClick();
		a.checkBox2.performClick();
		pulsa(a, "Corte Z");

		// the offline customer got the server's number, here and on its ticket
		assertEquals("ABARROTES LA PEÑA", servidor.customer("104", "nombre"));
		// The customer is read back from the server to confirm it now exists there under that
		// name.
		assertTrue(rutinas_comunicacion.postgetInfoCte(url(), "104", true, null, TELEFONO));
		assertEquals("ABARROTES LA PEÑA", rutinas_comunicacion.regresa_valor("nombre"));
		assertEquals("104", sql("select numero from clts"));
		assertEquals("104", sql("select cust from vtasr where ticket = 1"));
		assertTrue(servidor.received("CorteRuta").get(0).contains("total=\"289.0\" cancel=\"15.0\""));
		List<String> v = servidor.received("VentasRuta");
		assertEquals(2, v.size());
		// Each ticket goes out as its own VentasRuta with tienda, numpos, folio and the renumbered
		// numcte; the box line keeps codsol CJ1001 with main code 1001 and mult 24.
		assertTrue(v.get(0).startsWith("<VentasRuta tienda=\"2\" numpos=\"1\" folio=\"1\" numcte=\"104\">"));
		assertTrue(v.get(1).contains("<codsol>CJ1001</codsol><codigo>1001</codigo><cantidad>1.0</cantidad><mult>24.0</mult>"));
		// unload of the 10 pieces from route store 2 to main store 1, local route stock zeroed
		assertEquals(490, servidor.stock("1", "1001"), 0);
		assertEquals("0", sql("select count(*) from mnlus where invruta <> 0"));
		// The close is stored under the next number, 5: in auditrs with its printed text and in
		// cortez with the sales total.
		assertTrue(sql("select canvasprint from auditrs where zconsec = 5").contains("VENTA NETA"));
		assertEquals("289", sql("select vtatot from cortez where zconsec = 5"));
		// Counters reset: transactions 0, total 0.0; fromtick takes the next ticket number 3 and
		// zconsec becomes 5.
		assertEquals("0 0.0 3 5", pref.getInt("transctrsr", -1) + " " + pref.getString("totvtasr", "") + " "
				+ pref.getInt("fromtick", 0) + " " + pref.getInt("zconsec", 0));
		assertEquals("0 $0.00", a.textView2.getText() + " " + a.textView5.getText());
		String p = impreso();
		assertTrue(p.contains("CORTE Z No.:5"));
		// The printout names the close number and the ticket range, from fromtick 1 to the last
		// ticket 2.
		assertTrue(p.contains("DE LA NOTA NO.: 1 A LA NOTA NO.: 2"));
		assertTrue(p.contains("VENTAS POR ARTICULO") && p.contains("REFRESCO CAJA"));
	}

	@Test
	public void unCorteRechazadoConservaLosContadores() throws Exception {
		// The server preference points at a port with nothing listening, so the upload fails.
		pref.edit().putString("server", "127.0.0.1:1").putInt("transctrsr", 2).putInt("fromtick", 1)
				.putInt("srticketno", 3).commit();
		RouteClose a = abre();
		pulsa(a, "Corte Z");
		// The counters, fromtick and zconsec keep their values and no cortez row is written, yet
		// the close is still printed with number zconsec + 1.
		assertEquals("2 1 0", pref.getInt("transctrsr", -1) + " " + pref.getInt("fromtick", 0) + " "
				+ pref.getInt("zconsec", 0));
		assertEquals("0", sql("select count(*) from cortez"));
		assertTrue(impreso().contains("CORTE Z No.:1"));
	}

	@Test
	public void reportesDeVentasEInventarioYReimpresionDeNota() throws Exception {
		sql("insert into clts (numero, nombre) values (101, 'TIENDA LA ESQUINA')");
		sql("insert into mnlus (codigo, descripcion, precio2, mult_art, invruta) values (1001, 'REFRESCO COLA', 12, 24, 10)");
		venta(1, 101, "2024-05-01 10:00:00", "1001", "REFRESCO COLA", 4, 1, 50, 100);
		venta(2, 101, "2024-06-01 10:00:00", "1002", "AGUA", 1, 1, 9, 9);
		RouteClose a = abre();

		pulsa(a, "Ventas por artículo");
		// updateDate takes a zero-based month; the first Aceptar sets the start day at 00:00:00,
		// the second sets the end day at 23:59:59 and opens the sales preview.
		a.datePicker1.updateDate(2024, 4, 1);
		pulsa(a, "Aceptar");
		a.datePicker1.updateDate(2024, 4, 31);
		pulsa(a, "Aceptar");
		SalesRepPrev s = sigue(a, SalesRepPrev.class);
		String t = s.textView2.getText().toString();
		assertTrue(t.contains("DE LA FECHA/HORA: 2024-05-01 00:00:00\n A LA FECHA/HORA: 2024-05-31 23:59:59"));
		// The second ticket falls after the chosen range, so AGUA is left out.
		assertTrue(t.contains("REFRESCO COLA") && !t.contains("AGUA"));
		imprime(a, s);
		assertTrue(impreso().contains("VENTAS POR ARTICULO"));

		pulsa(a, "Vista previa inventario");
		InvRepPrev i = sigue(a, InvRepPrev.class);
		// Route stock 10 times precio2 12 gives 120.00.
		assertTrue(i.textView2.getText().toString().contains("REFRESCO COLA                   10      $120.00"));
		imprime(a, i);
		assertTrue(impreso().contains("INVENTARIO DE REGRESO DE RUTA"));

		// Note 1: 4 units for 50.00, paid 100.00, so the change is 50.00, followed by the total in
		// words.
		reimprime(a, "1");
		String p = impreso();
		assertTrue(p.contains("NOMBRE: TIENDA LA ESQUINA"));
		assertTrue(p.contains("REFRESCO COLA                   4.0       $50.00"));
		assertTrue(p.contains("TOTAL VENTA...............................$50.00\nPAGADO.................................."
				+ ".$100.00\nCAMBIO....................................$50.00\n \nCINCUENTA PESOS 00/100 M.N.\n"));
		// A ticket number with no rows gives the not-found toast.
		reimprime(a, "99");
		assertEquals("LA NOTA NO EXISTE O YA FUE CANCELADA", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laNotaReimpresaLlevaElTotalConLetras() throws Exception {
		sql("insert into clts (numero, nombre) values (101, 'TIENDA LA ESQUINA')");
		// Note n gets one line per amount, so its total is their sum: 500,000 + 500,000 =
		// 1,000,000 and 3 x 700,000 + 115 = 2,100,115; 21.5 prints its cents as 50 and 731945.05
		// as 05.
		double[][] notas = { { 1 }, { 0 }, { 100 }, { 21.5 }, { 1522 }, { 731945.05 }, { 500000, 500000 },
				{ 700000, 700000, 700000, 115 } };
		String[] letras = { "UN PESO 00", "CERO PESOS 00", "CIEN PESOS 00", "VEINTIUN PESOS 50",
				"MIL QUINIENTOS VEINTIDOS PESOS 00",
				"SETECIENTOS TREINTA Y UN MIL NOVECIENTOS CUARENTA Y CINCO PESOS 05", "UN MILLON DE PESOS 00",
				"DOS MILLONES CIEN MIL CIENTO QUINCE PESOS 00" };
		for (int n = 0; n < notas.length; n++)
			for (double amt : notas[n])
				venta(n + 1, 101, "2024-05-01 10:00:00", "1001", "REFRESCO", 1, 1, amt, 0);
		RouteClose a = abre();
		for (int n = 0; n < notas.length; n++)
			reimprime(a, "" + (n + 1));
		String p = impreso();
		// Each spelled total stands on its own line ending in /100 M.N.
		for (String l : letras)
			assertTrue(l, p.contains("\n" + l + "/100 M.N.\n"));
	}
}
