/*
 * Tests the printer settings screen. A test print sends the header over a network connection that
 * impresora receives. Aceptar writes every field to the preferences and closes the screen. In
 * Bluetooth mode, a disabled adapter or a failed link is reported by toast and nothing is printed.
 */
package beltavel.apps.tips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PrinterTest extends Apoyo {

	static void texto(Printer p, int id, String t) {
		((EditText) p.findViewById(id)).setText(t);
	}

	@Test
	public void pruebaImprimeElEncabezadoPorRedYAceptarGuarda() throws Exception {
		Inicio a = inicio();
		pulsa(a, "Impresora");
		Printer p = sigue(a, Printer.class);
		texto(p, R.id.editText3, "ABARROTES LUPITA");
		pulsa(p, "Prueba");
		// The header is printed after 16 spaces and followed by three blank lines, each written as
		// a space and a newline.
		assertEquals("                ABARROTES LUPITA\n \n \n \n", impreso());

		texto(p, R.id.editText4, "VUELVA PRONTO");
		((CheckBox) p.findViewById(R.id.checkBox2)).setChecked(false);
		((CheckBox) p.findViewById(R.id.checkBox1)).setChecked(true);
		texto(p, R.id.editText5, "00:11:22:33:44:55");
		pulsa(p, "Aceptar");
		assertTrue(p.isFinishing());
		// checkBox1 is saved as bluetp and the unticked checkBox2 as printdocs false; ip and port
		// were not typed here, so they keep the values of the printer the test prints to.
		assertTrue(pref.getBoolean("bluetp", false));
		assertFalse(pref.getBoolean("printdocs", true));
		assertEquals("00:11:22:33:44:55", pref.getString("printerbd", null));
		assertEquals("127.0.0.1", pref.getString("printerip", null));
		assertEquals("" + impresora.getLocalPort(), pref.getString("printerport", null));
		assertEquals("ABARROTES LUPITA", pref.getString("printerhdr", null));
		assertEquals("VUELVA PRONTO", pref.getString("printerftr", null));
	}

	@Test
	public void enModoBluetoothAvisaDelAdaptadorYDeLaConexion() throws Exception {
		pref.edit().putBoolean("bluetp", true).commit();
		Inicio a = inicio();
		pulsa(a, "Impresora");
		Printer p = sigue(a, Printer.class);
		// With the adapter off the screen stops before connecting, so only the adapter message
		// appears.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		pulsa(p, "Prueba");
		assertTrue(ShadowToast.showedToast("EL BLUETOOTH DE SU DISPOSITIVO ESTA DESHABILITADO"));
		assertFalse(ShadowToast.showedToast("ERROR NO CONECTADO"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// With the adapter on, the connection by Bluetooth address returns an error code, which
		// gives ERROR NO CONECTADO and no output.
		pulsa(p, "Prueba");
		assertTrue(ShadowToast.showedToast("ERROR NO CONECTADO"));
		assertEquals("", impreso());
	}
}
