/*
 * Walks a stock transfer through lookup, list, print and send, reusing the load screen's helpers.
 * Lines are entered for CJ1001, 1002 and 1003, and the 1002 line is removed. The remaining lines
 * go out as one CargaRuta. The route inventory printout is built from the route stock in mnlus.
 */
package beltavel.apps.tips;

import static beltavel.apps.tips.RloadTest.acepta;
import static beltavel.apps.tips.RloadTest.borra;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends Apoyo {

	@Test
	public void traspasoConsultaEnviaEImprime() throws Exception {
		// Route stock used by the inventory print: 4 bags and 10000 packs, both at precio2 14.5.
		sql("insert into mnlus (codigo, descripcion, precio2, mult_art, invruta) values (?,?,?,?,?)",
				1003, "PAPAS FRITAS CON SAL 45G", 14.5, 20, 4);
		sql("insert into mnlus (codigo, descripcion, precio2, mult_art, invruta) values (?,?,?,?,?)",
				1004, "GALLETAS MARIAS 170G", 14.5, 12, 10000);
		Inicio i = inicio();
		pulsa(i, "Traspasos");
		Transfer t = sigue(i, Transfer.class);
		acepta(t, R.id.editCode1, "CJ1001");
		assertEquals("Múltiplo: 24", ((TextView) t.findViewById(R.id.textView6)).getText().toString());
		// 100000 is refused, while 10000 further down is accepted.
		acepta(t, R.id.editTextquantity, "100000");
		assertEquals("Cantidad no válida", ShadowToast.getTextOfLatestToast());
		acepta(t, R.id.editTextquantity, "2");
		// a code typed and Enter in a store field: the code is looked up before it is added
		t.editCode1.setText("1002");
		EditText destino = t.findViewById(R.id.editText2);
		destino.requestFocus();
		PhysicalinventryTest.enter(destino);
		assertEquals("AGUA PURIFICADA 1L", t.textView4.getText().toString());
		acepta(t, R.id.editTextquantity, "5");
		acepta(t, R.id.editCode1, "1003");
		acepta(t, R.id.editTextquantity, "10000");

		pulsa(t, "Ver lista");
		ListView l = t.findViewById(R.id.listView1);
		assertEquals(3, l.getAdapter().getCount());
		// Row 1 is the 1002 line, so AGUA is absent from the printed list.
		borra(l, 1);
		assertEquals(2, l.getAdapter().getCount());
		pulsa(t, "Imprimir lista");
		String im = impreso();
		// 10000 prints with a thousands separator, and the list names destination store 2.
		assertTrue(im, im.contains("LISTA DE TRASPASO") && im.contains("1001 REFRESCO COLA 600ML")
				&& !im.contains("AGUA") && im.contains("10,000.00") && im.contains("ALMACEN DESTINO:2"));

		pulsa(t, "Enviar");
		// CJ1001 moves 48 pieces from store 1 to store 2, while store 2 keeps its 24 of 1002
		// because that line was deleted.
		assertEquals(1, servidor.received("CargaRuta").size());
		assertEquals(480 - 48, servidor.stock("1", "1001"), 0);
		assertEquals(48 + 48, servidor.stock("2", "1001"), 0);
		assertEquals(24, servidor.stock("2", "1002"), 0);

		pulsa(t, "Imprimir inventario");
		im = impreso();
		// Each line is route stock times precio2 (4 x 14.5 = 58.00); the totals add 4 + 10000 =
		// 10,004 pieces and 58 + 145,000 = 145,058.00.
		assertTrue(im, im.contains("INVENTARIO DE SALIDA A RUTA") && im.contains("PAPAS FRITAS CON SAL 45G      4.00       $58.00")
				&& im.contains("TOTAL ..................... 10,004.00$145,058.00"));
	}
}
