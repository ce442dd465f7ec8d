/*
 * Menu screen for route orders that opens the order-taking, order-sending and order-viewing
 * activities. Like its sibling screens, it keeps a static active flag for each screen. On creation
 * it clears every other screen's flag and sets its own, and the back key clears it again before
 * finishing. The options menu opens preferences, network settings, about, and an external
 * calculator whose package is named in preferences.
 */
package beltavel.apps.tips;

import android.app.Activity;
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

public class Ordersruta extends Activity {
    SharedPreferences pref;
    public static Boolean active5=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordersruta);
        pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
        // saleroutep26 selects online mode, in which the title is the server title built by
        // NetPrefs; otherwise the title is the offline label.
        if(pref.getBoolean("saleroutep26", true))
        setTitle(NetPrefs.servertitle);
        else setTitle(getResources().getText(R.string.offline).toString());
        //UBICAR EN ORDEN DE FORMULARIOS COMO SE CREAN
        Iteminfo.active1=false;
        Physicalinventry.active2=false;
    	Priceaudit.active3=false;
    	Mreception.active4=false;
    	//Ordersruta is Active 5
        CustInfo.active6=false;
        Rload.active7=false;
    	Saleroute1.active8=false;
    	RouteClose.active9=false;
    	Transfer.active10=false;
    	Posruta.active11=false;
        Vtaruta.active12=false;
        SendOrders.active13=false; 
        Showorder.active14=false;
        active5=true;
        
      }
    public void OnClickBtnCorders(View Button){
    	Intent i1 = new Intent(this, Vtaruta.class);
        startActivity(i1);
    }
    public void OnClickBtnSendOrders(View Button){
  
    	  Intent i1 = new Intent(this, SendOrders.class);
          startActivity(i1);
    }
    public void OnClickBtnShoworder(View Button){
        Intent i1 = new Intent(this, Showorder.class);
        startActivity(i1);
  }
    public void OnClickBtnReception(View Button){
    	

        
       
    }
    public void OnClickBtnSalesroute(View Button){
    
   
    	
    }
    public void OnClickBtnPosroute( View Button){
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	  switch (item.getItemId()) {
    	  case R.id.config:
    	   Intent i2 = new Intent(this, Preferencias.class);
    	           startActivity(i2);
    	   break;
           case R.id.network:
        	   Intent i3 = new Intent(this, NetPrefs.class);
               startActivity(i3);
    	   break;
		case R.id.acercaDe:
			Intent i4 = new Intent(this, AcercaDe.class);
			startActivity(i4);
			break;
		case R.id.calculator :
        	// The calculator package comes from the calcpack preference. isCallable checks that an
        	// activity resolves for the launch intent before it is started; otherwise a toast
        	// reports the calculator unavailable.
        	Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack","uk.co.nickfines.RealCalc"));
        	 if(LaunchIntent != null && isCallable(LaunchIntent)){
    		 startActivity(LaunchIntent);
        	 }else
        	 Toast.makeText(this, R.string.calcna,Toast.LENGTH_LONG).show();
    		   break;
		}
    	 
    	 // Returns false in every case, including after an item was handled.
    	 return false;
    }
    public boolean isCallable(Intent intent) {
	    // An intent counts as callable when at least one activity matches it under
	    // default-category matching.
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
    public boolean onCreateOptionsMenu(Menu menu) {
    	 super.onCreateOptionsMenu(menu);
    	 MenuInflater inflater = getMenuInflater();
    	 inflater.inflate(R.menu.menusroute, menu);
    	 return true;
    	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	   //Handle the back button 5 Ordersruta
   	 if(keyCode == KeyEvent.KEYCODE_BACK){
   		// Back clears this screen's active flag before finishing and consumes the key; other keys
   		// go to the default handling.
   		active5=false;
   	    finish();
        
       return true;
   	 }
   	 else{
   	    return super.onKeyDown(keyCode, event);
    }
}
}
