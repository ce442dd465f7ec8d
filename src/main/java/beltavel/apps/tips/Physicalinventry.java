/*
 * Physical inventory counting screen: the user enters or scans an item code, the app asks the
 * server for that item's recorded physical count in the chosen store, then sends the counted
 * quantity. OnClickBtnAccept is the hub: it runs the lookup when the code field has focus and the
 * apply when it doesn't. Enter in either field, a scan result and a search result all lead there.
 * The visible panels linearLayout3 and linearLayout6 and the disabled scan and search buttons mark
 * the stage between lookup and apply. Cancel or a successful apply returns everything to the
 * code-entry stage, and sounds mark success and failure.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class Physicalinventry extends Activity {
	
	SharedPreferences pref;
    EditText editCode1;
	EditText editTextquantity;
	Button buttonsearch;
	TextView textView2;
	TextView textView4;
	TextView textView5;
	TextView textView6;
	View linearLayout3;
	View linearLayout6;
	Button buttonaccept;
	Button buttonscan;
	MediaPlayer mp;
	/**
	 * Static flag set true here and cleared on back; onCreate clears the flags of the other
	 * screens so only this one reads as active.
	 */
	public static Boolean active2=true;
	 public String contents;
	 public String format ;
	 public String multiplier ;
	 /**
	  * True after the quantity button opened the quantity panel for a preset; the next Enter then
	  * returns focus to the code field instead of submitting.
	  */
	 public Boolean canti = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physicalinv);

        pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);

        setTitle(NetPrefs.servertitle);
        //UBICAR EN ORDEN DE FORMULARIOS COMO SE CREAN
        Iteminfo.active1=false;
        //Physical inventory is Active 2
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
        Showorder.active14=false;
        active2=true;
        editCode1 = (EditText) findViewById(R.id.editCode1);
        editTextquantity = (EditText)findViewById(R.id.editTextquantity);
        textView2 = (TextView)findViewById(R.id.textView2);
        textView4 = (TextView)findViewById(R.id.textView4);
        textView5 = (TextView)findViewById(R.id.textView5);
        textView6 = (TextView)findViewById(R.id.textView6);
        linearLayout3 = findViewById(R.id.linearLayout3);
        linearLayout6 = findViewById(R.id.linearLayout6);
        buttonaccept = (Button) findViewById(R.id.buttonaccept);
        buttonscan = (Button)findViewById(R.id.buttonscan);
        buttonsearch = (Button)findViewById(R.id.buttonsearch);
        editTextquantity.setText("");
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        OnKeyListener ok1=new OnKeyListener() {

			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Shared by both fields. Enter on release either ends quantity-preset mode or
				// submits; returning false for other keys lets normal typing through.
				boolean ha=true;
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER){
					if(canti){
						editCode1.requestFocus();
						canti=false;
						linearLayout3.setVisibility(View.INVISIBLE);
					}else
					OnClickBtnAccept(buttonaccept);
				}else{
					ha=false;
				}
				return ha;
			}
		};
		// A player is prepared in advance so plays() always has one to check; its completion
		// listener stops it after the beep.
		mp = MediaPlayer.create(this, R.raw.beep8);
		mp.setOnCompletionListener(new OnCompletionListener() {

	        @Override
	        public void onCompletion(MediaPlayer arg0) {
	            mp.stop();
	        }
	    });
		editCode1.setOnKeyListener(ok1);
		editTextquantity.setOnKeyListener(ok1);
     
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Request 0 is the external barcode scanner: its code goes into the code field and is
    	// submitted at once, while a cancel shows a scan error.
    	if (requestCode == 0) {
    	     if (resultCode == RESULT_OK) {
    	        contents = intent.getStringExtra("SCAN_RESULT");
    	        format = intent.getStringExtra("SCAN_RESULT_FORMAT");
    	        // Handle successful scan
    	        editCode1.setText(contents);
                OnClickBtnAccept(buttonaccept);
    	     } else if (resultCode == RESULT_CANCELED) {
    	        // Handle cancel
    	    	 Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
    	    	
    	     }
    	  }
    	// Request 1 is VentanaBuscar. RESULT_OK returns the chosen code as codigo and submits it;
    	// result code 1 returns a text in mensaje, which is shown before the soft keyboard is
    	// toggled.
    	if (requestCode == 1) {
       	     if (resultCode == RESULT_OK) {
       	        
       	        editCode1.setText(intent.getStringExtra("codigo"));
       	        OnClickBtnAccept(buttonaccept);
       	        
       	     } else if (resultCode == 1) {
       	    	 Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
       	    	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
       	    	 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
       	     }
       	  }
    }
    public void OnClickBtnScan(View Button){
    	// The scanner is addressed by both action and package, so only that app is accepted; if
    	// nothing resolves, a toast says the scanner isn't available.
    	Intent intent1 = new Intent("com.google.zxing.client.android.SCAN");
	  	intent1.setPackage("com.google.zxing.client.android");
	    if(isCallable(intent1)){
	    	startActivityForResult(intent1, 0);
	     
	    }else
	    	Toast.makeText(this, R.string.scanna,Toast.LENGTH_LONG).show();
    }
	public void OnClickBtnAccept(View Button1){
		pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		String lstore="";
		// Store number: with phlink true the physinstore setting is used, otherwise the current
		// store chosen in NetPrefs (servsto).
		if(pref.getBoolean("phlink",true)){
			lstore=pref.getString("physinstore","1");
		}else lstore=pref.getString("servsto","1");

		// Focus decides the stage: in the code field it is a lookup, anywhere else an apply. A
		// scan or search result therefore follows whichever field holds focus when it arrives.
		if(editCode1.hasFocus()){
			if(rutinas_comunicacion.postConsultaInvFis("http://"+pref.getString("server","server.example:6002"),lstore,editCode1.getText().toString(),true,null,pref.getString("phoneid", ""))){
				linearLayout6.setVisibility(View.VISIBLE);
    			linearLayout3.setVisibility(View.VISIBLE);
                buttonscan.setEnabled(false);
                buttonsearch.setEnabled(false);
                // After a successful lookup, rutinas_comunicacion holds the reply. exisfis is
                // parsed as a float, so a count of 12 shows as 12.0, while mult is shown as
                // returned.
                float unidext=Float.parseFloat(rutinas_comunicacion.regresa_valor("exisfis"));
                textView4.setText(rutinas_comunicacion.descripcion);
                textView5.setText(getResources().getText(R.string.fiscount)+" "+unidext);
                textView6.setText(getResources().getText(R.string.labelmult)+" "+rutinas_comunicacion.regresa_valor("mult"));
                // The quantity field keeps its text here, so a preset from the quantity button
                // survives the lookup.
                editTextquantity.requestFocus();
			}else{
				 // Failed lookup: error beep, quantity reset to 1, and the code cleared for
				 // another try.
				 plays(R.raw.beep10);
				 editTextquantity.setText("1");
	             textView5.setText("");
	             textView6.setText("");
				 editCode1.setText("");
				 editCode1.requestFocus();
			}
		}else{
		// Apply needs both code and quantity to be non-blank after trimming; otherwise only a
		// quantity error is shown and nothing is sent.
		if(!editTextquantity.getText().toString().trim().equals("")&& !editCode1.getText().toString().trim().equals("")){
			if(!rutinas_comunicacion.postAplicaInvFis("http://"+pref.getString("server","server.example:6002"),lstore,editCode1.getText().toString(),editTextquantity.getText().toString(),pref.getString("phoneid", ""))){
		    	// On failure the server's message is shown and the panels stay open so the
		    	// quantity can be corrected.
		    	Toast.makeText(this, rutinas_comunicacion.mensaje,Toast.LENGTH_LONG).show();
		
			}else{
				// On success everything returns to the code-entry stage, with quantity back to 1.
				plays(R.raw.beep8);
			    linearLayout3.setVisibility(View.INVISIBLE);
			    linearLayout6.setVisibility(View.INVISIBLE);
                buttonscan.setEnabled(true);
                buttonsearch.setEnabled(true);
                editTextquantity.setText("1");
                textView4.setText("");
                textView5.setText("");
                textView6.setText("");
                editCode1.setText("");
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
            	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                editCode1.requestFocus();
			}
			
	    		
	                 
			 
		}else 
		Toast.makeText(this, R.string.quantityerror,Toast.LENGTH_LONG).show();}
}
public void onClickBtnCancel(View v){
	// Cancel drops the looked-up item without sending anything, restoring the same state as a
	// successful apply but with no beep.
	linearLayout3.setVisibility(View.INVISIBLE);
	linearLayout6.setVisibility(View.INVISIBLE);
    buttonscan.setEnabled(true);
    buttonsearch.setEnabled(true);
    editCode1.setText("");
    editTextquantity.setText("1");
    textView4.setText("");
    textView5.setText("");
    textView6.setText("");
    editCode1.requestFocus();
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	
    
}
public void onClickBtnqty(View v){
	// Opens the quantity panel empty for a preset; canti makes the next Enter hand focus back to
	// the code field.
	editTextquantity.setText("");
	linearLayout3.setVisibility(View.VISIBLE);
	editTextquantity.requestFocus();
	canti = true;
}
public void plays(int sound){
	// Stops the current sound before replacing it, so beeps never overlap; the old player is
	// released and each call creates a fresh player for the requested resource.
	if(mp.isPlaying()){
		mp.stop();
	}
	mp.release();
			mp=MediaPlayer.create(this, sound);
			mp.start();
}
@Override
protected void onDestroy(){
	// The last player is released with the screen.
	mp.release();
	super.onDestroy();
}
public boolean isCallable(Intent intent) {
    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
}
public void OnClickBtnSearch(View button){
	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
	pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
	// VentanaBuscar reads its display options from static fields, so they are set from the
	// phyinvp3 to phyinvp6 preferences before it starts.
	VentanaBuscar.shorttap=pref.getBoolean("phyinvp3", true);
	VentanaBuscar.f11showprice=pref.getBoolean("phyinvp4", true);
	VentanaBuscar.f11showinv=pref.getBoolean("phyinvp5", true);
	VentanaBuscar.f11showmr=pref.getBoolean("phyinvp6", false);
	// A search needs some text in the code field, which is sent as the query; the chosen item
	// comes back through request code 1.
	if(editCode1.length()>0){
	Intent intent3 = new Intent(this, VentanaBuscar.class);
	intent3.putExtra("host", "http://"+pref.getString("server","server.example:6002"));
	intent3.putExtra("consulta",editCode1.getText().toString());
	intent3.putExtra("noprecio", "-1"); 
	intent3.putExtra("preciodt", "0"); 
	intent3.putExtra("onl", pref.getBoolean("phyinvp7", true)); 
	
     startActivityForResult(intent3, 1);
     }else{
     Toast.makeText(this, R.string.errorcodelen, Toast.LENGTH_LONG).show();
     imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);}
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
	   	// Same calculator launch as the other screens, except that the keyboard is hidden first.
	   	Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack","uk.co.nickfines.RealCalc"));
	   	 if(LaunchIntent != null && isCallable(LaunchIntent)){
             InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
             imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
			 startActivity(LaunchIntent);
	   	 }else
	   	 Toast.makeText(this, R.string.calcna,Toast.LENGTH_LONG).show();
		   break;
	}
	 // Returns false for every item.
	 return false;
}
public boolean onCreateOptionsMenu(Menu menu) {
	 super.onCreateOptionsMenu(menu);
	 MenuInflater inflater = getMenuInflater();
	 inflater.inflate(R.menu.menuinginvf, menu);
	 return true;
	}
public boolean onKeyDown(int keyCode, KeyEvent event) {
 //Handle the back button 2 Physical inventory
		 if(keyCode == KeyEvent.KEYCODE_BACK){
 			// Back clears active2 before finishing and consumes the key; other keys get the
 			// default handling.
 			active2=false;
 	         finish();
  
	 return true;
		 }
		 else{
 	     return super.onKeyDown(keyCode, event);
 }
}
}
