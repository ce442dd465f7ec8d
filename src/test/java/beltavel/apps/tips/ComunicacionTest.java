/*
 * Calls the static routines of rutinas_comunicacion directly, each first online against the
 * RouteServer started in Apoyo and then offline against rows the test itself inserts into the
 * local tipsdb store. The routines report through shared static state (resultado, mensaje, codigo,
 * descripcion and regresa_valor), so every assertion reads it right after the call it checks,
 * before the next call overwrites it. Online failures are expected to leave resultado "1" and
 * offline misses "4". falla checks both the code and that a message was set, and reg reads the raw
 * XML replies.
 */
package beltavel.apps.tips;

import static beltavel.apps.tips.rutinas_comunicacion.*;
import static org.junit.Assert.*;


import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server calls that no screen of the first commit makes, called as a screen would: online
 * against the route server stand-in, offline against rows the test writes in the local store.
 */
public class ComunicacionTest extends Apoyo {

	/**
	 * A new, unopened adapter on the app context for each offline call; online calls pass null
	 * instead.
	 */
	DBAdapter db() { return new DBAdapter(RuntimeEnvironment.getApplication()); }

	/** Writes a row in the local store: "tabla(columnas)" and the values, as parameters. */
	void fila(String tabla, Object... v) {
		// Builds one placeholder per value, so three values give "values (?, ?, ?)". The column
		// list inside tabla must name as many columns as there are values, and at least one value
		// is needed so that repeat gets a non-negative count.
		sql("insert into " + tabla + " values (?" + ", ?".repeat(v.length - 1) + ")", v);
	}

	/**
	 * Article 2001 only in the local store, with a case of 12 and a bar code of one piece; and an
	 * alternate code whose article is not in the store.
	 */
	void articuloLocal() {
		// Limits rup_p1 to rup_p5 are 2, 6, 12, 24 and 48, prices run from 20.5 down to 16.5 and
		// mult_art is 12. invruta 36.5 is what offline lookups later report as exisruta, apart
		// from existencia 100.5.
		fila("mnlus(codigo, descripcion, precio1, precio2, precio3, precio4, precio5, rup_p1, rup_p2, rup_p3, rup_p4, rup_p5, mult_art, existencia, unidad, invruta)",
				2001, "LECHE ENTERA 1L", 20.5, 19.5, 18.5, 17.5, 16.5, 2, 6, 12, 24, 48, 12, 100.5, "PZA", 36.5);
		fila("codalt(codalt, codigo, mult, unidad)", "CJ2001", 2001, 12, "CAJA");
		fila("codalt(codalt, codigo, mult, unidad)", "7502000000017", 2001, 1, "PZA");
		// CJ3001 points at article 3001, which has no mnlus row, so offline lookups through it
		// must fail with resultado "4".
		fila("codalt(codalt, codigo, mult, unidad)", "CJ3001", 3001, 12, "CAJA");
	}

	/** A tag of Registro number i of a raw reply (postCodAlt, postConsulta). */
	static String reg(String xml, int i, String tag) {
		NodeList nl = XMLfromString(xml).getElementsByTagName("Registro");
		// Gives null when the reply holds fewer than i + 1 Registro elements, which lets a test
		// prove a single match by asking for index 1.
		return nl.getLength() <= i ? null : getValue((Element) nl.item(i), tag);
	}

	/**
	 * Reads the static resultado and mensaje left by the call just before it, so it must run
	 * before any other routine.
	 */
	static void falla(String res) {
		assertEquals(res, resultado);
		assertFalse(mensaje.isEmpty());
	}

	/**
	 * The local HttpServer answers every request with status 502 and the body held in
	 * respuesta[0]. The array lets the handler see each new body while the variable stays
	 * effectively final. A plain-text body and an HTML page without Registro must each make
	 * postConsultaInvFis return false with resultado "4".
	 */
	@Test
	public void unaRespuestaQueNoEsXmlOSinRegistroEsUnaFalla() throws Exception {
		String[] respuesta = { "" };
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = respuesta[0].getBytes();
			ex.sendResponseHeaders(502, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		try {
			for (String r : new String[] { "Bad Gateway", "<html><body>Bad Gateway</body></html>" }) {
				respuesta[0] = r;
				assertFalse(postConsultaInvFis("http://127.0.0.1:" + s.getAddress().getPort(), "1", "1001", true, null, TELEFONO));
				falla("4");
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails inside the loop.
			s.stop(0);
		}
	}

	@Test
	public void precioPorCodigoYCodigoAlterno() {
		// Online, the case code CJ1001 resolves to article 1001 with mult 24.
		assertTrue(postgetPrecio(url(), "CJ1001", true, null, TELEFONO));
		assertEquals("1001", codigo);
		assertEquals("300", regresa_valor("precio1"));
		assertEquals("24", regresa_valor("mult"));
		assertFalse(postgetPrecio(url(), "9999", true, null, TELEFONO));
		falla("1");

		articuloLocal();
		// Offline, "02001" with a leading zero is still expected to find article 2001 in mnlus.
		assertTrue(postgetPrecio(url(), "02001", false, db(), TELEFONO));
		assertEquals("LECHE ENTERA 1L", descripcion);
		assertEquals("20.5", regresa_valor("precio1"));
		assertEquals("36.5", regresa_valor("exisruta"));
		// Through the alternate code CJ2001 (mult 12), precio1 comes back per case: 20.5 x 12 =
		// 246.0. codsol keeps the code that was asked for.
		assertTrue(postgetPrecio(url(), "CJ2001", false, db(), TELEFONO));
		assertEquals("2001", codigo);
		assertEquals("CJ2001", regresa_valor("codsol"));
		assertEquals("246.0", regresa_valor("precio1"));
		assertFalse(postgetPrecio(url(), "9999", false, db(), TELEFONO));
		falla("4");
		assertFalse(postgetPrecio(url(), "CJ3001", false, db(), TELEFONO));
		falla("4");
	}

	@Test
	public void informacionDeArticuloYChecador() {
		assertTrue(postInfoArt(url(), "2", "PQ1002", true, null, TELEFONO));
		assertEquals("1002", codigo);
		assertEquals("24", regresa_valor("existencia"));
		assertEquals("9", regresa_valor("precio1"));
		// postInfoChec takes no online flag or adapter and only goes to the server; an unknown
		// code gives resultado "1".
		assertTrue(postInfoChec(url(), "1", "1003", TELEFONO));
		assertEquals("200", regresa_valor("existencia"));
		assertFalse(postInfoChec(url(), "1", "XX", TELEFONO));
		falla("1");

		articuloLocal();
		assertTrue(postInfoArt(url(), "1", "2001", false, db(), TELEFONO));
		assertEquals("100.5", regresa_valor("existencia"));
		assertEquals("36.5", regresa_valor("exisruta"));
		// The one-piece bar code maps to 2001 with mult 1, so prices stay per piece: 19.5 for
		// precio2.
		assertTrue(postInfoArt(url(), "1", "7502000000017", false, db(), TELEFONO));
		assertEquals("2001", codigo);
		assertEquals("19.5", regresa_valor("precio2"));
		assertFalse(postInfoArt(url(), "1", "9999", false, db(), TELEFONO));
		falla("4");
		assertFalse(postInfoArt(url(), "1", "CJ3001", false, db(), TELEFONO));
		falla("4");
	}

	@Test
	public void codigosAlternosConSuNivelDePrecio() {
		// Case of 24 of article 1001: limits 2,6,12,24,48 give level 5 (index 4), 10.5 x 24.
		String x = postCodAlt(url(), "1001", true, "", "0", true, null, TELEFONO);
		assertEquals("CJ1001", reg(x, 1, "codalt"));
		assertEquals("252", reg(x, 1, "precio"));
		assertEquals("4", reg(x, 1, "noprecio"));
		assertEquals("1", reg(postCodAlt(url(), "1004", true, "", "0", true, null, TELEFONO), 0, "resultado"));

		articuloLocal();
		// Offline, CJ2001's mult of 12 meets the limits 2, 6 and 12, so noprecio is 3 and the
		// price is precio4 times the case: 17.5 x 12 = 210.0.
		x = postCodAlt(url(), "2001", true, "", "0", false, db(), TELEFONO);
		assertEquals("CJ2001", reg(x, 0, "codalt"));
		assertEquals("210.0", reg(x, 0, "precio"));
		assertEquals("3", reg(x, 0, "noprecio"));
		// For the one-piece code the level stays at precio1 20.5, while prec_x_mr multiplies by
		// mult_art: 20.5 x 12 = 246.0.
		assertEquals("7502000000017", reg(x, 1, "codalt"));
		assertEquals("20.5", reg(x, 1, "precio"));
		assertEquals("246.0", reg(x, 1, "prec_x_mr"));
		// A missing article gives a single Registro carrying resultado "4" rather than a boolean
		// failure.
		assertEquals("4", reg(postCodAlt(url(), "9999", true, "", "0", false, db(), TELEFONO), 0, "resultado"));
	}

	@Test
	public void busquedaDeArticulosClientesYProveedores() {
		// The online search for "agua" must match only article 1002; reg returning null at index 1
		// proves there is no second Registro.
		String x = postConsulta(url(), "agua", true, true, null, "0", "agua", TELEFONO);
		assertEquals("1002", reg(x, 0, "codigo"));
		assertEquals("384", reg(x, 0, "existencia"));
		assertNull(reg(x, 1, "codigo"));

		articuloLocal();
		fila("clts(numero, nombre)", 201, "CREMERIA LA VACA");
		fila("prvs(numero, nombre)", 601, "LACTEOS DEL CENTRO");
		x = postConsulta(url(), "LECHE", true, false, db(), "0", "LECHE", TELEFONO);
		assertEquals("2001", reg(x, 0, "codigo"));
		assertEquals("20.5", reg(x, 0, "precio1"));
		assertEquals("36.5", reg(x, 0, "existencia"));
		// Offline, the fourth argument picks what is searched: "2" finds the clts row and "1" the
		// prvs row inserted above, while "0" found the mnlus article.
		x = postConsulta(url(), "VACA", false, false, db(), "2", "VACA", TELEFONO);
		assertEquals("201", reg(x, 0, "codigo"));
		assertEquals("CREMERIA LA VACA", reg(x, 0, "descripcion"));
		x = postConsulta(url(), "LACTEOS", false, false, db(), "1", "LACTEOS", TELEFONO);
		assertEquals("601", reg(x, 0, "codigo"));
		// No match yields a Registro with resultado "4".
		x = postConsulta(url(), "NADIE", false, false, db(), "2", "NADIE", TELEFONO);
		assertEquals("4", reg(x, 0, "resultado"));
	}

	@Test
	public void informacionDeCliente() {
		assertTrue(postgetInfoCte(url(), "102", true, null, TELEFONO));
		assertEquals("102", codigo);
		assertEquals("BODEGA DON PEPE", regresa_valor("embarcara"));
		// postgetInfoCte2 takes the phone id before the online flag, unlike postgetInfoCte.
		assertTrue(postgetInfoCte2(url(), "101", TELEFONO, true, null));
		assertEquals("350.5", regresa_valor("saldo"));
		assertFalse(postgetInfoCte(url(), "999", true, null, TELEFONO));
		falla("1");

		// The offline reply is expected to give the clts column codaltc as the value codalt.
		fila("clts(numero, nombre, saldo, codaltc, colonia, num_intemb)", 201, "CREMERIA LA VACA", "10.5", "C201", "CENTRO", "3");
		assertTrue(postgetInfoCte(url(), "201", false, db(), TELEFONO));
		assertEquals("201", codigo);
		assertEquals("CREMERIA LA VACA", regresa_valor("nombre"));
		assertEquals("10.5", regresa_valor("saldo"));
		assertEquals("C201", regresa_valor("codalt"));
		assertEquals("CENTRO", regresa_valor("colonia"));
		assertEquals("3", regresa_valor("num_intemb"));
		assertTrue(postgetInfoCte2(url(), "201", TELEFONO, false, db()));
		assertEquals("CREMERIA LA VACA", regresa_valor("nombre"));
		assertFalse(postgetInfoCte(url(), "999", false, db(), TELEFONO));
		falla("4");
		assertFalse(postgetInfoCte2(url(), "999", TELEFONO, false, db()));
		falla("4");
	}

	/**
	 * Fills fixed address and tax fields around the given number and name. Offline calls also pass
	 * the preferences and an editor, and the cltecano value checked below is read from those
	 * preferences.
	 */
	boolean cliente(String numero, String nombre, boolean onl) {
		return postEditCliente(url(), numero, nombre, "AV REFORMA", "10", "", "CENTRO", "PUEBLA", "PUEBLA",
				"72000", "2220000000", "XAXX010101000", "", "", "LUIS", TELEFONO, onl, db(), pref, pref.edit());
	}

	@Test
	public void altaYCambioDeClienteYEmbarcarA() {
		assertTrue(cliente("101", "TIENDA LA ESQUINA II", true));
		assertEquals("TIENDA LA ESQUINA II", servidor.customer("101", "nombre"));
		// "-1" asks for a new customer; online the server assigns 104 and stores the given
		// address.
		assertTrue(cliente("-1", "TIENDA NUEVA", true));
		assertEquals("104", codigo);
		assertEquals("AV REFORMA", servidor.customer("104", "direccion"));
		assertFalse(cliente("999", "NADIE", true));
		falla("1");
		assertTrue(postEditEmbarcarA(url(), "103", "BODEGA EL SOL", "CALLE 2", "5", "", "LA PAZ", "PUEBLA", "PUEBLA", "72160", "MOTO", TELEFONO));
		assertEquals("BODEGA EL SOL", servidor.customer("103", "embarcara"));
		assertEquals("MOTO", servidor.customer("103", "viae"));
		assertFalse(postEditEmbarcarA(url(), "999", "X", "", "", "", "", "", "", "", "", TELEFONO));
		falla("1");

		// Offline a new customer takes the next negative number; an edit keeps balance and ship-to.
		assertTrue(cliente("-1", "TIENDA NUEVA", false));
		assertEquals("-1", codigo);
		// The negative number given offline is also saved as cltecano in the preferences.
		assertEquals(-1, pref.getInt("cltecano", 0));
		assertEquals("TIENDA NUEVA", sql("select nombre from clts where numero = ?", "-1"));
		fila("clts(numero, nombre, saldo, embarcara)", 201, "CREMERIA", "10.5", "BODEGA");
		assertTrue(cliente("201", "CREMERIA LA VACA", false));
		// The edit must replace nombre and write num_ext "10" from cliente, while saldo 10.5 and
		// embarcara BODEGA survive from the inserted row.
		assertEquals("CREMERIA LA VACA|10.5|BODEGA|10", sql("select nombre || '|' || saldo || '|' || embarcara || '|' || num_ext from clts where numero = ?", "201"));
		// Offline, editing a number with no clts row fails with "1", not the "4" of offline
		// lookups.
		assertFalse(cliente("999", "NADIE", false));
		falla("1");
	}

	@Test
	public void cambioYConsultaDePrecios() {
		// Online, the new price is written on the server at level 2. Here the adapter and online
		// flag come last, in the reverse order of most routines.
		assertTrue(postAplicaCambioPrecio(url(), "1003", "14.25", "2", TELEFONO, null, true));
		assertEquals(14.25, servidor.price("1003", 2), 0);
		assertTrue(postConsultaPrecios(url(), "CJ1003", TELEFONO));
		assertEquals("14.25", regresa_valor("precio2"));
		assertEquals("20", regresa_valor("mult"));
		assertFalse(postConsultaPrecios(url(), "9999", TELEFONO));
		falla("1");

		articuloLocal();
		// Offline, level "3" writes column precio3 of the article's mnlus row.
		assertTrue(postAplicaCambioPrecio(url(), "2001", "18.5", "3", TELEFONO, db(), false));
		assertEquals("18.5", sql("select precio3 from mnlus where codigo = ?", "2001"));
	}

	@Test
	public void etiquetaProveedorRegistroEImagen() {
		assertTrue(postRegistroEtiqueta(url(), "PQ1002", "3", TELEFONO));
		// received lists the raw requests of each server operation, so the first setLabel request
		// must carry the code and quantity.
		assertTrue(servidor.received("setLabel").get(0).contains("codigo=PQ1002 cantidad=3"));
		assertTrue(postgetInfoProv(url(), "501", TELEFONO));
		assertEquals("EMBOTELLADORA DEL VALLE", descripcion);
		assertEquals("EVA700101XY1", regresa_valor("rfc"));
		assertFalse(postgetInfoProv(url(), "599", TELEFONO));
		falla("1");
		assertTrue(postRegistrar(url(), "RUTA 7", TELEFONO));
		assertTrue(servidor.received("Registrar").get(0).contains("nombre=RUTA 7"));
		assertTrue(postgetImagen(url(), "1005", TELEFONO));
		assertEquals("1005", codigo);
		assertFalse(postgetImagen(url(), "9999", TELEFONO));
		falla("1");
	}
}
