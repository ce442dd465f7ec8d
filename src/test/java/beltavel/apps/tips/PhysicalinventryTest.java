/*
 * Drives the physical count screen end to end. It opens the count from the home screen, looks up
 * codes against the server and sends quantities. It then checks the count the server keeps in
 * pieces and the beep played for each outcome. It also checks how the code field, its focus and
 * the item panel are reset after a send, a cancel or an unknown code.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class PhysicalinventryTest extends Apoyo {

	/** The last beep: its raw resource, and that it was started. */
	static void suena(Physicalinventry a, int raw) {
		// mp is the player the screen used last; its source resource tells which beep was chosen,
		// and STARTED that it is playing.
		assertEquals(raw, shadowOf(a.mp).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mp).getState());
	}

	/**
	 * Sends only the key-up of Enter, which is enough for the screen's Enter handling checked
	 * below.
	 */
	static void enter(TextView v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void cuentaConCodigoAlternoYPreset() throws Exception {
		Inicio i = inicio();
		pulsa(i, "Inventario físico");
		Physicalinventry a = sigue(i, Physicalinventry.class);
		// The scan button here only shows the scanna message, read back through the latest toast.
		pulsa(a, "Escanear");
		assertEquals(a.getString(R.string.scanna), ShadowToast.getTextOfLatestToast());

		// An alternate code: the lookup shows the main article, its count so far (0.0) and its
		// multiplier of 24.
		a.editCode1.setText("CJ1001");
		pulsa(a, "Aceptar");
		assertEquals("REFRESCO COLA 600ML", a.textView4.getText().toString());
		assertEquals("Conteo físico: 0.0", a.textView5.getText().toString());
		assertEquals("Múltiplo: 24", a.textView6.getText().toString());
		// An empty quantity is refused with the quantityerror toast and nothing is sent.
		a.editTextquantity.setText("");
		pulsa(a, "Aceptar");
		assertEquals(a.getString(R.string.quantityerror), ShadowToast.getTextOfLatestToast());
		a.editTextquantity.setText("2");
		pulsa(a, "Aceptar");
		// Two boxes of 24 reach the count in pieces, 2 x 24 = 48 for article 1001 in store 1;
		// after the send the code field is emptied and focused and the item panel hidden.
		assertEquals(48, servidor.counted("1", "1001"), 0);
		suena(a, R.raw.beep8);
		assertEquals("", a.editCode1.getText().toString());
		assertTrue(a.editCode1.hasFocus());
		assertEquals(View.INVISIBLE, a.linearLayout6.getVisibility());

		// Cancel leaves the looked-up item without sending it.
		a.editCode1.setText("1001");
		pulsa(a, "Aceptar");
		// The main code shows the 48 pieces already counted.
		assertEquals("Conteo físico: 48.0", a.textView5.getText().toString());
		pulsa(a, "Cancelar");
		assertEquals(View.INVISIBLE, a.linearLayout6.getVisibility());
		assertEquals("", a.editCode1.getText().toString());
		assertTrue(a.editCode1.hasFocus());

		// An unknown code plays a different beep on a new player; the previous player has been
		// released, which its END state shows.
		MediaPlayer anterior = a.mp;
		a.editCode1.setText("9999");
		pulsa(a, "Aceptar");
		suena(a, R.raw.beep10);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(anterior).getState());
		assertEquals("", a.editCode1.getText().toString());

		// Quantity preset: the quantity button, a quantity, Enter, then a lookup keeps it.
		pulsa(a, "Cantidad");
		// Enter on the quantity moves focus to the code field and keeps the 3 as a preset.
		a.editTextquantity.setText("3");
		enter(a.editTextquantity);
		assertTrue(a.editCode1.hasFocus());
		a.editCode1.setText("1001");
		enter(a.editCode1);
		// The lookup leaves the preset 3 in place and Enter on the quantity sends it: 1001 has
		// multiplier 1, so the count grows from 48 to 51.
		assertEquals("3", a.editTextquantity.getText().toString());
		enter(a.editTextquantity);
		assertEquals(51, servidor.counted("1", "1001"), 0);
	}
}
