/*
 * Checks who may open the settings screen. A phone with permission reaches it from the count
 * screen's menu and sees only that screen's section. An unknown phone id gets the nopermitp toast,
 * and the screen closes without loading preferences.
 */
package beltavel.apps.tips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PreferenciasTest extends Apoyo {

	@Test
	public void muestraLaSeccionDeLaPantallaActivaSiElTelefonoTienePermiso() throws Exception {
		Inicio a = inicio();
		pulsa(a, "Inventario físico");
		Physicalinventry pi = sigue(a, Physicalinventry.class);
		shadowOf(pi).clickMenuItem(R.id.config);
		Preferencias p = sigue(pi, Preferencias.class);
		assertFalse(p.isFinishing());
		// physinstore belongs to the count section; saleroutep26b, a route setting, is left out.
		assertNotNull(p.findPreference("physinstore"));
		assertNull(p.findPreference("saleroutep26b"));
	}

	@Test
	public void sinPermisoAvisaYCierra() throws Exception {
		// Phone id 999 is not one the server allows to change settings.
		pref.edit().putString("phoneid", "999").commit();
		Preferencias p = Robolectric.buildActivity(Preferencias.class).setup().get();
		assertEquals(p.getString(R.string.nopermitp), ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
		assertNull(p.getPreferenceScreen());
	}
}
