/*
 * Builds the settings screen only if the server grants permission, then adds one XML settings
 * section for each screen whose static active flag is true. The check sends the host built from
 * the "server" preference, a fixed "1" and the "phoneid" preference through
 * rutinas_comunicacion.postgetPermParam. A false result shows a message and closes the screen
 * without adding any section.
 */
package beltavel.apps.tips;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class Preferencias extends PreferenceActivity {

	SharedPreferences pref;
    
	/**
	 * Holds the permission result. It starts false, so nothing is shown unless the check returns
	 * true.
	 */
	Boolean enableprefs = false;
	
	protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
        
        enableprefs = rutinas_comunicacion.postgetPermParam("http://" + pref.getString("server", "tips-server.example:6002"), "1", pref.getString("phoneid", ""));
        if (enableprefs) {
        	 // Each flag is tested on its own, so every true flag adds its section. Several
        	 // screens share one file; for example, Posruta and RouteClose both add settingssr.
        	 if (Iteminfo.active1) addPreferencesFromResource(R.xml.settingsii);
		        if (Physicalinventry.active2) addPreferencesFromResource(R.xml.settingspi);
		        if (Priceaudit.active3) addPreferencesFromResource(R.xml.settingspa); 
		        if (Mreception.active4) addPreferencesFromResource(R.xml.settingsmr);
		        if (Ordersruta.active5) addPreferencesFromResource(R.xml.settingsvr);
		        if (CustInfo.active6) addPreferencesFromResource(R.xml.settingsci);
		        if (Rload.active7) addPreferencesFromResource(R.xml.settingssr);
		        if (Saleroute1.active8) addPreferencesFromResource(R.xml.settingssr);
		        if (RouteClose.active9) addPreferencesFromResource(R.xml.settingssr);
		        if (Transfer.active10) addPreferencesFromResource(R.xml.settingstr);
		        if (Posruta.active11) addPreferencesFromResource(R.xml.settingssr);
		        if (Vtaruta.active12) addPreferencesFromResource(R.xml.settingsvr);
		        if (SendOrders.active13) addPreferencesFromResource(R.xml.settingsvr);
		        if (Showorder.active14) addPreferencesFromResource(R.xml.settingsvr);
		       
        } else {
        	
        	Toast.makeText(this, R.string.nopermitp, Toast.LENGTH_LONG).show();
    		finish();
        }
        
	}
}
