/*
 * Drives the network screen: saves server profiles under numbered preferences, lists them, loads
 * one and deletes one. It then checks that Cancelar leaves the active server untouched, while
 * Aceptar saves the server and store and updates NetPrefs.servertitle.
 */
package beltavel.apps.tips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NetPrefsTest extends Apoyo {

	static void campos(NetPrefs n, String servidor, String almacen) {
		((EditText) n.findViewById(R.id.editText1)).setText(servidor);
		((EditText) n.findViewById(R.id.editText2)).setText(almacen);
	}

	static String renglon(ListView l, int i) {
		Map<?, ?> m = (Map<?, ?>) l.getItemAtPosition(i);
		return m.get("dat_1") + "/" + m.get("dat_2");
	}

	@Test
	public void perfilesSeAgreganListanCarganYBorran() throws Exception {
		Inicio a = inicio();
		pulsa(a, "Red");
		NetPrefs n = sigue(a, NetPrefs.class);
		for (int i = 1; i <= 3; i++) {
			campos(n, "127.0.0.1:700" + i, "" + (i + 2));
			pulsa(n, "Agregar");
		}
		assertEquals(3, pref.getInt("servercnt", 0));
		assertEquals("127.0.0.1:7002", pref.getString("servern2", null));
		pulsa(n, "Perfiles");
		ListView l = (ListView) n.findViewById(R.id.listView1);
		assertEquals(3, l.getCount());
		// Borra el segundo tras confirmar
		l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pref.contains("servern2"));
		pulsa(n, "Perfiles");
		assertEquals(2, l.getCount());
		assertEquals("127.0.0.1:7003/5", renglon(l, 1));
		l.performItemClick(null, 1, 1);
		assertEquals("127.0.0.1:7003", ((EditText) n.findViewById(R.id.editText1)).getText().toString());
		assertEquals("5", ((EditText) n.findViewById(R.id.editText2)).getText().toString());
		pulsa(n, "Agregar");
		// The re-added profile takes slot 4: numbering goes on past the deleted slot 2 rather than
		// filling it.
		assertEquals("127.0.0.1:7003", pref.getString("servern4", null));
		// Cancelar cierra primero la lista, luego la pantalla
		pulsa(n, "Cancelar");
		assertEquals(View.INVISIBLE, n.findViewById(R.id.linearLayout3).getVisibility());
		assertFalse(n.isFinishing());
		pulsa(n, "Cancelar");
		assertTrue(n.isFinishing());
		// Cancelar saved nothing, so the server set in Apoyo is still the active one.
		assertEquals("127.0.0.1:" + servidor.port(), pref.getString("server", null));

		pulsa(a, "Red");
		n = sigue(a, NetPrefs.class);
		campos(n, "127.0.0.1:7009", "2");
		pulsa(n, "Aceptar");
		assertTrue(n.isFinishing());
		assertEquals("2", pref.getString("servsto", null));
		assertEquals("Servidor: 127.0.0.1:7009", NetPrefs.servertitle);
	}
}
