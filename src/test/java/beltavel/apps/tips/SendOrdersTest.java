/*
 * Tests sending route orders. Orders live in pos, with their lines in posd. Only status 0 orders
 * dated inside the chosen range are sent, each as a sendDocVtaRuta document. Each accepted order
 * is marked status 1 with the folio the server returns. Consultar counts sent and pending orders
 * for the range picked on the date picker.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SendOrdersTest extends Apoyo {

	/**
	 * Adds an order for customer 101 with one line of 2 boxes of 24 (CJ1001) at the given amount.
	 */
	static void pedido(int localno, String fecha, int status, Object importe) {
		sql("insert into pos (localno, pcustno, date, status) values (?, 101, ?, ?)", localno, fecha, status);
		sql("insert into posd (localno, codsol, codigo, cantidad, mult, extprice) values (?, 'CJ1001', '1001', 2, 24, ?)",
				localno, importe);
	}

	SendOrders abre() throws Exception {
		Inicio i = inicio();
		pulsa(i, "Pedidos");
		Ordersruta o = sigue(i, Ordersruta.class);
		pulsa(o, "Enviar pedidos");
		return sigue(o, SendOrders.class);
	}

	/**
	 * Consultar refreshes both counts: sent orders (status 1) first, pending orders (status 0)
	 * second.
	 */
	String cuentas(SendOrders a) {
		pulsa(a, "Consultar");
		return a.textView4.getText() + " " + a.textView6.getText();
	}

	@Test
	public void enviaLosPedidosPendientesYLosMarcaConElFolio() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long hoy = System.currentTimeMillis();
		// Orders 1 and 2 are pending today; 3 was already sent; 4 is pending but dated the day
		// before, outside the default range.
		pedido(1, f.format(hoy), 0, 1260000);
		pedido(2, f.format(hoy), 0, 12771.35);
		pedido(3, f.format(hoy), 1, 600);
		pedido(4, f.format(hoy - 86400000L), 0, 600);
		SendOrders a = abre();
		assertEquals("1 2", cuentas(a));
		pulsa(a, "Enviar");
		assertEquals("Pedidos enviados", ShadowToast.getTextOfLatestToast());
		List<String> r = servidor.received("sendDocVtaRuta");
		assertEquals(2, r.size());
		// Amounts go out as written: 1260000 without an exponent and 12771.35 unrounded.
		assertTrue(r.get(0).contains("<importe>1260000</importe>"));
		assertEquals("<VtaRuta tienda=\"1\" referencia=\"\" numcte=\"101\"><Registro><recno>2</recno><codsol>CJ1001"
				+ "</codsol><cantidad>2</cantidad><mult>24</mult><importe>12771.35</importe><codigo>1001</codigo>"
				+ "</Registro></VtaRuta>", r.get(1));
		// Orders 1 and 2 become status 1 with folios 1 and 2 in numdoc.
		assertEquals("1 1 1 2", sql("select group_concat(status || ' ' || numdoc, ' ') from pos where localno < 3"));
		// Now 3 are sent and none pending; a second send finds nothing and posts no document.
		assertEquals("3 0", cuentas(a));
		pulsa(a, "Enviar");
		assertEquals("No hay pedidos pendientes de enviar", ShadowToast.getTextOfLatestToast());
		assertEquals(2, servidor.received("sendDocVtaRuta").size());
	}

	@Test
	public void unPedidoSinRenglonesNoDetieneElEnvioDeLosDemas() throws Exception {
		String hoy = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
		// Order 1 has no posd lines, and the server refuses a document without lines; order 1
		// stays pending while order 2 is still sent and marked.
		sql("insert into pos (localno, pcustno, date, status) values (1, 101, ?, 0)", hoy);
		pedido(2, hoy, 0, 600);
		SendOrders a = abre();
		pulsa(a, "Enviar");
		assertEquals(a.getString(R.string.jobdonenotok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, servidor.received("sendDocVtaRuta").size());
		assertEquals("0 1", sql("select group_concat(status, ' ') from (select status from pos order by localno)"));
	}

	@Test
	public void lasCuentasSiguenLasFechasQueEligeElUsuario() throws Exception {
		pedido(1, "2024-05-01 09:00:00", 0, 600);
		pedido(2, "2024-05-02 09:00:00", 0, 600);
		pedido(3, "2024-05-04 18:00:00", 0, 600);
		pedido(4, "2024-05-05 10:00:00", 0, 600);
		SendOrders a = abre();
		// The picker writes into whichever date field has focus: the end field first, then the
		// start.
		a.editText2.requestFocus();
		a.datePicker1.updateDate(2024, 4, 4);
		a.editText1.requestFocus();
		a.datePicker1.updateDate(2024, 4, 2);
		// The fields show only the day; the range takes orders 2 and 3 because the end day runs to
		// its last second, past order 3's 18:00.
		assertEquals("2024-05-02 2024-05-04", a.editText1.getText().toString().trim() + " " + a.editText2.getText().toString().trim());
		assertEquals("0 2", cuentas(a));
		// picks after a query: each bound picked again gets its time again
		a.datePicker1.updateDate(2024, 4, 1);
		assertEquals("0 3", cuentas(a));
		a.editText2.requestFocus();
		a.datePicker1.updateDate(2024, 4, 5);
		assertEquals("0 4", cuentas(a));
	}
}
