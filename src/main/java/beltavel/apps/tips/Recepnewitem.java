/*
 * Records one received item as a code plus a quantity and returns both to the calling screen.
 * Entry runs in two steps, chosen by focus. Accept with the code field focused looks the code up
 * through rutinas_comunicacion, shows its description and multiplier and reveals the quantity
 * panel. Accept with focus elsewhere checks the quantity and finishes, returning the code,
 * quantity, multiplier and description as result extras. A code can be typed, scanned by an
 * external scanner app or picked in VentanaBuscar, and each path ends in the same Accept call.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class Recepnewitem extends Activity {
	
	EditText editText1;
	EditText editText2;
	 
	TextView textView4;
	TextView textView5;
	
	View linearLayout2;
	
	Button buttonaccept;
	
	public String contents;
    public String format;
    SharedPreferences pref;
    /**
     * Set from "merchrecp7" in onCreate and passed to VentanaBuscar as "onl". On this screen it
     * only changes the title.
     */
    boolean online = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recepnewitem);
		
		
		pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		
		boolean modeline = pref.getBoolean("merchrecp7", true);
		if (modeline) {
			online = true;
			setTitle(NetPrefs.servertitle);
		} else {
			online = false;
			setTitle(getResources().getText(R.string.offline).toString());
		}
		
		editText1 	    			= (EditText) findViewById(R.id.editText1);
		editText2 	    			= (EditText) findViewById(R.id.edCantItem);
		              
		textView4 	    			= (TextView) findViewById(R.id.textView4);
		textView5 	    			= (TextView) findViewById(R.id.textView5);
		
		linearLayout2 	    		= 			findViewById(R.id.linearLayout2);
		
		buttonaccept = (Button) findViewById(R.id.button2);
		
		// Releasing Enter in either field runs Accept, so the keyboard alone can drive both steps.
		// Returning true consumes the key.
		editText1.setOnKeyListener(new View.OnKeyListener() {

			 public boolean onKey(View v, int keyCode, KeyEvent event) {
			        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			        	
			        	OnClickBtnAccept(buttonaccept);
			                return true;
			            }
			            return false;
			        }

			});
			
		editText2.setOnKeyListener(new View.OnKeyListener() {

			 public boolean onKey(View v, int keyCode, KeyEvent event) {
			        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			        	
			        	OnClickBtnAccept(buttonaccept);
			                return true;
			            }
			            return false;
			        }

			});
		
	}

	/**
	 * Request 0 is the scanner: the scanned code goes into editText1, which takes the focus, and
	 * Accept runs at once as a lookup. Request 1 is VentanaBuscar: RESULT_OK carries "codigo",
	 * looked up the same way, and result code 1 carries a "mensaje" to show. Request 2 is the
	 * calculator, whose result is not used.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
            contents = intent.getStringExtra("SCAN_RESULT");
            format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            
            editText1.setText(contents);
            editText1.requestFocus();
            
            OnClickBtnAccept(buttonaccept);
            
            InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
        	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
               

        } else if (resultCode == RESULT_CANCELED) {
        	
        	 Toast.makeText(this, R.string.scanerror, Toast.LENGTH_LONG).show();
        }
		}
		
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				editText1.setText(intent.getStringExtra("codigo"));
				editText1.requestFocus();
				
				OnClickBtnAccept(buttonaccept);
			} else if (resultCode == 1) {
				
				Toast.makeText(this, intent.getStringExtra("mensaje"), Toast.LENGTH_LONG).show();
        		
			}
			InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
        	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
	}
	
	public void OnClickBtnScan(View Button) {
		 
		// setPackage limits the intent to the scanner app's package. If that app is not installed,
		// isCallable returns false and no other app is offered.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.setPackage("com.google.zxing.client.android");
        // check whether such an intent exists:
     
        	if (isCallable(intent)) {
        		startActivityForResult(intent, 0);
        	} else {
        		Toast.makeText(this, R.string.scanna, Toast.LENGTH_LONG).show();
        	}
	}
	
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
		            PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public void OnClickBtnAccept(View Button) {
		
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		boolean res = false;
		
		// Focus picks the step. After a successful lookup, focus moves to editText2, so the next
		// Accept takes the return branch. After a failed lookup, focus goes back to editText1 for
		// another try.
		if (editText1.hasFocus()) {
			
			// The lookup reads the store from "store" (default "1") and the phone id from
			// preferences. On success, the description and values are left in
			// rutinas_comunicacion's static fields, which are read below.
			res = rutinas_comunicacion.postConsultaInvFis("http://" + pref.getString("server", "tips-server.example:6002"), pref.getString("store", "1"), editText1.getText().toString(),true,null,pref.getString("phoneid",""));
			
			if (res) {
				
				// Mostramos la descripcion
				textView4.setText(rutinas_comunicacion.descripcion);
				// Mostramos el multiplicador, si lo mostramos :-)
				textView5.setText(getString(R.string.labelmult) + " " + Float.parseFloat(rutinas_comunicacion.regresa_valor("mult")));

				linearLayout2.setVisibility(View.VISIBLE);
				
				editText2.setText("");
				editText2.requestFocus();
				
			} else {
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				textView4.setText("");
				textView5.setText("");
				editText2.setText("");
				editText1.setText("");
				editText1.requestFocus();
			}
			
		} else {
			
			// A blank or whitespace-only quantity is rejected. Any other text is returned as
			// typed, with no numeric check.
			if (editText2.getText().toString().trim() == null  ||  editText2.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.errorcantpre, Toast.LENGTH_LONG).show();
				editText2.requestFocus();
			} else {
			
			Intent data = new Intent();
			data.putExtra("codigo",		 editText1.getText().toString());
			data.putExtra("cantidad",	 editText2.getText().toString());
			// mult and descripcion are read from rutinas_comunicacion again here, so those fields
			// must still hold the values from the lookup in the first step.
			data.putExtra("mult",	 	 rutinas_comunicacion.regresa_valor("mult"));
			data.putExtra("descripcion", rutinas_comunicacion.descripcion);
			
			InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		    imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
		    
			setResult(RESULT_OK, data);
			finish();
			}
		}
	}
	
	/**
	 * Clears both steps so a new code can be entered. The panel is hidden with INVISIBLE, which
	 * keeps its space in the layout.
	 */
	public void onClickBtnCancel1(View v) {
		
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        
        editText1.setText("");
		editText2.setText("");
		textView4.setText("");
		textView5.setText("");
		linearLayout2.setVisibility(View.INVISIBLE);
        
		editText1.requestFocus();
	}
	
	public void OnClickBtnSearchrec1 (View button) {
		
		SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		
		// These static VentanaBuscar flags are set from preferences before it starts; that screen
		// reads them instead of getting them as extras.
		VentanaBuscar.shorttap = pref.getBoolean("merchrecp3", true);
		VentanaBuscar.showprice = pref.getBoolean("merchrecp4", true);
		VentanaBuscar.showinv = pref.getBoolean("merchrecp5", true);
		VentanaBuscar.showmr = pref.getBoolean("merchrecp6", false);
		
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		
		// Search needs at least one character. An empty field only shows an error and shows the
		// keyboard again.
		if (editText1.length() > 0) {
			
			Intent intent = new Intent(this, VentanaBuscar.class);
			
			intent.putExtra("host", "http://" + pref.getString("server", "tips-server.example:6002"));
			intent.putExtra("consulta", editText1.getText().toString());
			intent.putExtra("onl", online);
			intent.putExtra("noprecio", "-1");
			intent.putExtra("preciodt", "0");
			startActivityForResult(intent, 1);
		} else {
		
			Toast.makeText(this, R.string.errorcodelen, Toast.LENGTH_LONG).show();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
	}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	Intent intent;
	 switch (item.getItemId()) {
	
	 case R.id.acercaDe:
		 	intent = new Intent(this, AcercaDe.class);
		 	startActivity(intent);
		 	break;
	 
	 case R.id.network:
		 	intent = new Intent(this, NetPrefs.class);
		 	startActivity(intent);
			break;
			
	case R.id.calculator:
		// Uses the generic calculator action. If no app handles it, a message is shown instead.
		intent = new Intent("org.openintents.action.CALCULATOR");
		if(isCallable(intent)) {
			startActivityForResult(intent, 2);
		} else {
			Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
		}
		break;
	
	}
	return false;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menu, menu);
	return true;
}
	
}
