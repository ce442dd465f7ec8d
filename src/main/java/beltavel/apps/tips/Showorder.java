/*
 * The order viewing screen, opened by Ordersruta. Its content is not part of the app yet: it only
 * opens. Like its sibling screens it keeps a static active flag; on creation it clears every other
 * screen's flag and sets its own, so Preferencias loads the order settings.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.os.Bundle;

public class Showorder extends Activity {

	public static Boolean active14=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Iteminfo.active1=false;
		Physicalinventry.active2=false;
		Priceaudit.active3=false;
		Mreception.active4=false;
		Ordersruta.active5=false;
		CustInfo.active6=false;
		Rload.active7=false;
		Saleroute1.active8=false;
		RouteClose.active9=false;
		Transfer.active10=false;
		Posruta.active11=false;
		Vtaruta.active12=false;
		SendOrders.active13=false;
		active14=true;
	}
}
