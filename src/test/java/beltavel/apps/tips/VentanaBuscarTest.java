/*
 * Tests the article search window in two callers. From the physical count it queries the server
 * and returns the picked code to the caller. From an offline route load it searches the local
 * mnlus table. busca plays the caller's side: it starts the window from the caller's intent and
 * passes the window's result back.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VentanaBuscarTest extends Apoyo {

	/**
	 * Presses search on the caller, runs VentanaBuscar from the intent it started, picks row 0 if
	 * any (a tap, or a long press when shorttap is off) and hands its result back.
	 */
	static VentanaBuscar busca(Activity a, TextView codigo, String texto) {
		codigo.setText(texto);
		pulsa(a, "Buscar");
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		VentanaBuscar v = Robolectric.buildActivity(VentanaBuscar.class, i).setup().get();
		ListView l = v.listView1;
		// Row 0 is picked only when the list has an adapter; with no results nothing is picked and
		// the window's own result goes back.
		if (l.getAdapter() != null && VentanaBuscar.shorttap)
			l.performItemClick(null, 0, 0);
		else if (l.getAdapter() != null)
			l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		shadowOf(a).receiveResult(i, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		return v;
	}

	/**
	 * Builds row n through the adapter and reads one of its TextViews.
	 */
	static String fila(ListView l, int n, int id) {
		return ((TextView) l.getAdapter().getView(n, null, l).findViewById(id)).getText().toString();
	}

	@Test
	public void buscaEnElServidorYRegresaElCodigo() throws Exception {
		Inicio i = inicio();
		pulsa(i, "Inventario físico");
		Physicalinventry a = sigue(i, Physicalinventry.class);
		VentanaBuscar v = busca(a, a.editCode1, "agua");
		// One match for 'agua'; picking it returns code 1002, and the caller shows its
		// description.
		assertEquals(1, v.listView1.getCount());
		assertEquals("AGUA PURIFICADA 1L", fila(v.listView1, 0, R.id.textView2));
		assertEquals("1002", shadowOf(v).getResultIntent().getStringExtra("codigo"));
		assertEquals("AGUA PURIFICADA 1L", a.textView4.getText().toString());
		// Cancel clears the looked-up item before the next search.
		pulsa(a, "Cancelar");
		v = busca(a, a.editCode1, "zzz");
		// No match: the window returns result code 1 and shows the not-found message with the text
		// searched.
		assertEquals(1, shadowOf(v).getResultCode());
		assertEquals("Artículo no encontrado: zzz", ShadowToast.getTextOfLatestToast());
	}

	/** Rload offline searches the local store; with phyinvp3 off a long press picks the row. */
	@Test
	public void cargaFueraDeLineaBuscaEnLaTiendaLocal() throws Exception {
		pref.edit().putBoolean("saleroutep26b", false).putBoolean("phyinvp3", false).commit();
		// The only match is in the local mnlus, and its precio1 is what the row shows as price.
		sql("insert into mnlus (codigo, descripcion, precio1, mult_art, invruta) values (?, ?, ?, ?, ?)",
				2001, "CAFE SOLUBLE 100G", 55.5, 12, 0);
		Inicio i = inicio();
		pulsa(i, "Ruta");
		Posruta p = sigue(i, Posruta.class);
		pulsa(p, "Carga de ruta");
		Rload r = sigue(p, Rload.class);
		VentanaBuscar v = busca(r, r.editCode1, "cafe");
		assertEquals("CAFE SOLUBLE 100G", fila(v.listView1, 0, R.id.textView2));
		assertEquals("Precio: 55.5", fila(v.listView1, 0, R.id.textView3));
		// The picked code reaches the load screen, which shows the article's description.
		assertEquals("CAFE SOLUBLE 100G", r.textView4.getText().toString());
	}
}
