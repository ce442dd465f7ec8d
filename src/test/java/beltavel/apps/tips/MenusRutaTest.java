/*
 * Walks the Ruta and Pedidos menus from the launcher, pressing each button and following the
 * intent it starts, then checks the options menu of these and other screens. The preference screen
 * opened from Posruta must hold saleroutep26b and the one opened from Ordersruta must hold
 * saleroutep26, so what Preferencias shows depends on which screen opened it.
 */
package beltavel.apps.tips;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MenusRutaTest extends Apoyo {

	/**
	 * Clicks the options item and, unless c is null, asserts and builds the screen it started.
	 * Null is for the calculator, which opens nothing when no calculator app answers.
	 */
	static <T extends Activity> T menu(Activity a, int id, Class<T> c) throws Exception {
		shadowOf(a).clickMenuItem(id);
		return c == null ? null : sigue(a, c);
	}

	/** Opciones comunes: configuracion, red, acerca de y la calculadora (no instalada). */
	static Preferencias opciones(Activity a) throws Exception {
		menu(a, R.id.network, NetPrefs.class);
		AcercaDe d = menu(a, R.id.acercaDe, AcercaDe.class);
		TextView v = (TextView) d.findViewById(R.id.acercadever);
		// The label placed before the version TextView in its parent must read the app name.
		assertEquals("Tips Ruta", ((TextView) ((ViewGroup) v.getParent()).getChildAt(0)).getText().toString());
		assertEquals("Versión 1.0", v.getText().toString());
		menu(a, R.id.calculator, null);
		assertEquals(a.getString(R.string.calcna), ShadowToast.getTextOfLatestToast());
		return menu(a, R.id.config, Preferencias.class);
	}

	@Test
	public void menuDeRutaAbreSusPantallas() throws Exception {
		Inicio a = inicio();
		pulsa(a, "Ruta");
		Posruta p = sigue(a, Posruta.class);
		pulsa(p, "Carga de ruta");
		sigue(p, Rload.class);
		pulsa(p, "Rutas");
		sigue(p, Saleroute1.class);
		pulsa(p, "Recepción de mercancía");
		sigue(p, Mreception.class);
		pulsa(p, "Venta en ruta");
		sigue(p, Vtaruta.class);
		pulsa(p, "Menú de ruta");
		// Menú de ruta reopens Posruta from Posruta itself.
		sigue(p, Posruta.class);
		pulsa(p, "Cierre de ruta");
		RouteClose c = sigue(p, RouteClose.class);
		pulsa(c, "Auditoría electrónica");
		sigue(c, ElectAudit.class);
		// A new Posruta is started so that it is the last screen created before Preferencias
		// opens.
		pulsa(a, "Ruta");
		p = sigue(a, Posruta.class);
		assertNotNull(opciones(p).findPreference("saleroutep26b"));
	}

	@Test
	public void menuDePedidosAbreSusPantallas() throws Exception {
		Inicio a = inicio();
		pulsa(a, "Pedidos");
		Ordersruta o = sigue(a, Ordersruta.class);
		pulsa(o, "Capturar pedido");
		sigue(o, Vtaruta.class);
		pulsa(o, "Enviar pedidos");
		sigue(o, SendOrders.class);
		pulsa(o, "Ver pedidos");
		sigue(o, Showorder.class);
		assertNotNull(opciones(o).findPreference("saleroutep26"));
	}

	/** The options menu of every other screen: network, About, and the calculator message. */
	@Test
	public void cadaMenuAbreRedAcercaDeYAvisaSinCalculadora() throws Exception {
		for (Class<? extends Activity> c : List.of(Physicalinventry.class, Rload.class, Transfer.class,
				RouteClose.class, SendOrders.class, Mreception.class, Recepnewitem.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			menu(a, R.id.network, NetPrefs.class);
			menu(a, R.id.acercaDe, AcercaDe.class);
			// Clearing toasts makes the check see this screen's message, not one left by the
			// previous class.
			ShadowToast.reset();
			menu(a, R.id.calculator, null);
			assertEquals(c.getSimpleName(), a.getString(R.string.calcna), ShadowToast.getTextOfLatestToast());
		}
	}
}
