package beltavel.apps.tips;

import static beltavel.apps.tips.RloadTest.acepta;
import static beltavel.apps.tips.RloadTest.borra;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends Apoyo {

	@Test
	public void traspasoConsultaEnviaEImprime() throws Exception {
		sql("insert into mnlus (codigo, descripcion, precio2, mult_art, invruta) values (?,?,?,?,?)",
				1003, "PAPAS FRITAS CON SAL 45G", 14.5, 20, 4);
		Inicio i = inicio();
		pulsa(i, "Traspasos");
		Transfer t = sigue(i, Transfer.class);
		acepta(t, R.id.editCode1, "CJ1001");
		assertEquals("Múltiplo: 24", ((TextView) t.findViewById(R.id.textView6)).getText().toString());
		acepta(t, R.id.editTextquantity, "100000");
		assertEquals("Cantidad no válida", ShadowToast.getTextOfLatestToast());
		acepta(t, R.id.editTextquantity, "2");
		acepta(t, R.id.editCode1, "1002");
		acepta(t, R.id.editTextquantity, "5");

		pulsa(t, "Ver lista");
		ListView l = t.findViewById(R.id.listView1);
		assertEquals(2, l.getAdapter().getCount());
		borra(l, 1);
		assertEquals(1, l.getAdapter().getCount());
		pulsa(t, "Imprimir lista");
		String im = impreso();
		assertTrue(im, im.contains("LISTA DE TRASPASO") && im.contains("1001 REFRESCO COLA 600ML")
				&& !im.contains("AGUA") && im.contains("ALMACEN DESTINO:2"));

		pulsa(t, "Enviar");
		assertEquals(1, servidor.received("CargaRuta").size());
		assertEquals(480 - 48, servidor.stock("1", "1001"), 0);
		assertEquals(48 + 48, servidor.stock("2", "1001"), 0);
		assertEquals(24, servidor.stock("2", "1002"), 0);

		pulsa(t, "Imprimir inventario");
		im = impreso();
		assertTrue(im, im.contains("INVENTARIO DE SALIDA A RUTA") && im.contains("PAPAS FRITAS CON SAL 45G      4.00       $58.00"));
	}
}
