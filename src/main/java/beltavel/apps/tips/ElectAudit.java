/*
 * The electronic audit screen, opened by RouteClose. Its content is not part of the app yet: it
 * only opens.
 */
package beltavel.apps.tips;

import android.app.Activity;

public class ElectAudit extends Activity {
}
