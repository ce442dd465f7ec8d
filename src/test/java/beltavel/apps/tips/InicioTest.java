/*
 * Opens the launcher, checks the title built from the saved server, then presses each menu button
 * in turn and checks that the intent it starts names the expected screen.
 */
package beltavel.apps.tips;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InicioTest extends Apoyo {

	@Test
	public void losBotonesDelMenuAbrenSusPantallas() throws Exception {
		Inicio a = inicio();
		assertEquals("Servidor: 127.0.0.1:" + servidor.port(), NetPrefs.servertitle);
		pulsa(a, "Inventario físico");
		sigue(a, Physicalinventry.class);
		pulsa(a, "Traspasos");
		sigue(a, Transfer.class);
		pulsa(a, "Ruta");
		sigue(a, Posruta.class);
		pulsa(a, "Pedidos");
		sigue(a, Ordersruta.class);
		pulsa(a, "Impresora");
		sigue(a, Printer.class);
		pulsa(a, "Red");
		sigue(a, NetPrefs.class);
	}
}
