/*
 * The customer information screen. Nothing in the app opens it yet and its content is not part of
 * the app: it holds only its static active flag, which the other screens clear and Preferencias
 * reads.
 */
package beltavel.apps.tips;

import android.app.Activity;

public class CustInfo extends Activity {

	public static Boolean active6=true;
}
