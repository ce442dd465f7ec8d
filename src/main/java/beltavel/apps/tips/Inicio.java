/*
 * The app's start: the main menu, with one button for each screen that no other screen opens
 * (physical inventory, transfers, the route menu, the orders menu, the printer and the network
 * settings). The other screens show NetPrefs.servertitle as their title, which is otherwise set
 * only when NetPrefs is accepted, so a null title is built here from the saved server the same way.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class Inicio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inicio);

		if (NetPrefs.servertitle == null) {
			SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
			NetPrefs.servertitle = getResources().getText(R.string.servert) + pref.getString("server", "server.example:6002");
		}
	}

	public void OnClickBtnPhysicalinv(View Button) {
		startActivity(new Intent(this, Physicalinventry.class));
	}

	public void OnClickBtnTransfer(View Button) {
		startActivity(new Intent(this, Transfer.class));
	}

	public void OnClickBtnPosruta(View Button) {
		startActivity(new Intent(this, Posruta.class));
	}

	public void OnClickBtnOrdersruta(View Button) {
		startActivity(new Intent(this, Ordersruta.class));
	}

	public void OnClickBtnPrinter(View Button) {
		startActivity(new Intent(this, Printer.class));
	}

	public void OnClickBtnNetPrefs(View Button) {
		startActivity(new Intent(this, NetPrefs.class));
	}
}
