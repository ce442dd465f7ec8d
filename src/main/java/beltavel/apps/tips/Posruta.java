/*
 * Shows the route menu screen and opens the route-related screens from its buttons. On creation it
 * clears the static active flags of the other screens and sets its own, so Preferencias can tell
 * which screen opened it and load the matching settings section. The options menu opens the about,
 * settings and network screens or an external calculator app. Pressing Back clears this screen's
 * flag before closing.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;

public class Posruta extends Activity {
	
	static public Boolean active11 = true;
	SharedPreferences pref;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posruta);
		
		pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
	
		// "saleroutep26b" picks the title: the server title held in NetPrefs, or the offline
		// label. With the default of false, the screen shows offline until the preference is set.
		boolean modeline = pref.getBoolean("saleroutep26b", false);
		if (modeline) {
			setTitle(NetPrefs.servertitle);
		} else {
			setTitle(getResources().getText(R.string.offline).toString());
		}
		
		// These flags are static and shared across screens. Clearing the others and setting
		// active11 makes this screen the one Preferencias treats as active when it picks which
		// settings XML to add.
		Iteminfo.active1 = false;
		Physicalinventry.active2 = false;
		Priceaudit.active3 = false;
		Mreception.active4 = false;
		Ordersruta.active5 = false;
		CustInfo.active6 = false;
		Rload.active7 = false;
		Saleroute1.active8 = false;
		RouteClose.active9 = false;
		Transfer.active10 = false;
		active11 = true;
		Vtaruta.active12 = false;
		SendOrders.active13 = false;
		Showorder.active14 = false;
	}
		
public void OnClickBtnRload(View Button) {
		
		Intent intent = new Intent(this, Rload.class);
		startActivity(intent);
	}
	
public void OnClickBtnRoutes(View Button) {
		
		Intent intent = new Intent(this, Saleroute1.class);
		startActivity(intent);
	}

public void OnClickBtnRouteClose(View Button) {
	
	Intent intent = new Intent(this, RouteClose.class);
	startActivity(intent);
}

public void OnClickBtnReception(View Button) {
	
	Intent intent = new Intent(this, Mreception.class);
	startActivity(intent);
}

public void OnClickBtnSalesroute(View Button) {
	
	Intent intent = new Intent(this, Vtaruta.class);
	startActivity(intent);
}

/**
 * Starts a new Posruta on top of this one, which runs onCreate and the flag reset again.
 */
public void OnClickBtnPosroute(View Button) {
	
	Intent intent = new Intent(this, Posruta.class);
	startActivity(intent);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	Intent intent;
	 switch (item.getItemId()) {
		
	 case R.id.acercaDe:
		 	intent = new Intent(this, AcercaDe.class);
		 	startActivity(intent);
		 	break;
	   	 
	 case R.id.config:
		 	intent = new Intent(this, Preferencias.class);
		 	startActivity(intent);
			break;
			
	 case R.id.network:
		 	intent = new Intent(this, NetPrefs.class);
		 	startActivity(intent);
			break;
			
	 case R.id.calculator:
		 // The package to launch comes from the "calcpack" preference, with a fixed package name
		 // as the default.
		 String calcpack = pref.getString("calcpack", "uk.co.nickfines.RealCalc");
		 		Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(calcpack);
		 		// getLaunchIntentForPackage returns null when the calculator is not installed
		 		if(LaunchIntent != null && isCallable(LaunchIntent)) {
		 			startActivity(LaunchIntent);
		 		} else {
		 			Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
		 		}
			break;
	}
	 return false;
}

/**
 * Returns true when at least one activity resolves the intent under default-category matching. It
 * guards startActivity against a launch that has no target.
 */
public boolean isCallable(Intent intent) {
	List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	return list.size() > 0;
	}

@Override
 public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menusroute, menu);
	return true;
 }


/**
 * Back clears active11 before finish, so Preferencias stops adding route settings for this screen.
 * Every other key goes to the default handling.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		Posruta.active11 = false;
		finish();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}

}
