/*
 * Collects a list of item codes and quantities to move stock between two stores, posts that list
 * to a server as XML, and can print it or a stock report on a receipt printer. A code that is
 * typed, scanned or picked from a search screen is first looked up through rutinas_comunicacion.
 * OnClickBtnAccept then runs a second time, with focus away from the code field, and appends the
 * looked-up values to listloadr. Both print paths only add text to the canvasprint buffer through
 * PrintText, and FlushPrint later sends the whole buffer in one go. On creation the activity
 * clears the static "active" flags of the other forms and sets its own.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.android.library.BxlService;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One activity drives both the entry form and the list view, and shows one or the other by
 * switching the visibility of its layouts.
 */
public class Transfer extends Activity {
	/**
	 * Set to true in onCreate, which clears the matching flags of the other forms. It turns false
	 * only when the user confirms leaving while the list still holds entries.
	 */
	public static Boolean active10=true;
	EditText editCode1,editTextquantity,editText1,editText2;
	public String contents,format,multiplier;
	/**
	 * canti is true after onClickBtnqty, so the next Enter returns to the code field instead of
	 * adding an entry. shlist is true while the form is shown and false while the list is shown.
	 */
	public Boolean canti=false,shlist=true;
	Button buttonsearch, button2,buttonaccept,buttonscan,button3,button4,button5;
	TextView textView2,textView4,textView6;
	View linearLayout1,linearLayout2,linearLayout3,linearLayout6,linearLayout8,linearLayout9;
	SharedPreferences pref ;
	MediaPlayer mp;
	/**
	 * canvasprint collects every line passed to PrintText until FlushPrint sends it.
	 * canvasprintant keeps the last buffer that was flushed.
	 */
	String canvasprintant="",canvasprint="";
	/**
	 * The same adapter is passed to the code lookup, and it is opened and closed around the stock
	 * query in onClickPrintInv.
	 */
	DBAdapter db = new DBAdapter(this);
	ListView listView1;
	/**
	 * Each entry maps recno, codsol, codigo, cantidad, mult and descripcion. The list rows only
	 * show descripcion, cantidad and codigo.
	 */
	List<HashMap<String,String>> listloadr = new ArrayList<HashMap<String,String>>();
	/**
	 * nf formats money in US currency style. nfnum is fixed to two decimals in onCreate, so 1234.5
	 * becomes "1,234.50", and the grouping comma counts toward the padded column widths.
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum=NumberFormat.getNumberInstance(Locale.US);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer);
        // Every handler below reads this same preferences file again before using it.
        pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
        setTitle(NetPrefs.servertitle);
        nfnum.setMaximumFractionDigits(2);
        nfnum.setMinimumFractionDigits(2);
        //make all form activities closed except this one 
        Iteminfo.active1=false;
        Physicalinventry.active2=false;
        Priceaudit.active3=false;
        Mreception.active4=false;
        Ordersruta.active5=false;
        CustInfo.active6=false;
        Rload.active7=false;
        Saleroute1.active8=false;
        RouteClose.active9=false;
        Posruta.active11=false;
        Vtaruta.active12=false;
    	SendOrders.active13=false;
    	Showorder.active14=false;
        active10=true;
        //get all controls
		editCode1= (EditText) findViewById(R.id.editCode1);
		editTextquantity=(EditText) findViewById(R.id.editTextquantity);
		editText1= (EditText) findViewById(R.id.editText1);
		editText2= (EditText) findViewById(R.id.editText2);
		textView2=(TextView) findViewById(R.id.textView2);
		textView4=(TextView) findViewById(R.id.textView4);
		textView6=(TextView) findViewById(R.id.textView6);
		linearLayout1=findViewById(R.id.linearLayout1);
		linearLayout2=findViewById(R.id.linearLayout2);
        linearLayout3=findViewById(R.id.linearLayout3);
        linearLayout6=findViewById(R.id.linearLayout6);
        linearLayout8=findViewById(R.id.linearLayout8);
        linearLayout9=findViewById(R.id.linearLayout9);
		buttonaccept=(Button) findViewById(R.id.buttonaccept);
		buttonscan=(Button) findViewById(R.id.buttonscan);
		buttonsearch=(Button) findViewById(R.id.buttonsearch);
		button2=(Button) findViewById(R.id.button2);
        button3=(Button) findViewById(R.id.button3);
        button4=(Button) findViewById(R.id.button4);
        button5=(Button) findViewById(R.id.button5);
        listView1=(ListView) findViewById(R.id.listView1);
        //set default store values
        editText1.setText(pref.getString("transfp01","1"));
        editText2.setText(pref.getString("transfp02","2"));
        editText1.setEnabled(pref.getBoolean("transfp03",true));
        editText2.setEnabled(pref.getBoolean("transfp04",true));
        editTextquantity.setText("1");
        // Hiding and then force-showing the soft keyboard makes it appear as soon as the form
        // opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		// One listener is shared by all four edit fields. It consumes only the key-up of Enter and
		// returns false for every other key so normal typing still works.
		OnKeyListener ok1= new OnKeyListener() {
    		/*Accept button programing*/
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			boolean rt=false;
    			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
    				// In quantity-edit mode Enter only closes the quantity panel and goes back to
    				// the code field. The entry itself is added later by OnClickBtnAccept.
    				if(canti) {
    					editCode1.requestFocus();
    		        	canti=false;
    		        	linearLayout3.setVisibility(View.GONE);
    				} else {
    					OnClickBtnAccept(buttonaccept);
    				}
    				rt=true;
    			}
    			return rt;
    		}
    	};
    	
    	// This adapter is backed by listloadr itself, so after a removal, setting it again redraws
    	// the shortened list.
    	final ListAdapter adapter = new SimpleAdapter(this,listloadr,R.layout.rloadlist,
    			new String[]{"descripcion", "cantidad","codigo"},new int[]{R.id.textView1,R.id.textView2,R.id.textView3});
		final AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
    	listView1.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
			// The position is copied into a final local so the dialog's callback can use it after
			// this method returns.
			final int recpos=position;
					alertdialog1.setMessage(R.string.deleteitem).setCancelable(false)
					.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) {
							listloadr.remove(recpos);
							listView1.setAdapter(adapter);
						}
					}).setNegativeButton(R.string.nom, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert1 = alertdialog1.create();
					alert1.show();
				return true;
			}
		});
        // The completion listener is attached only to this first player. Players created later in
        // plays have no listener.
        mp = MediaPlayer.create(this,R.raw.beep8);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
				Transfer.this.mp.stop();
			}
		});
        //assignement of programs to controls
		editCode1.setOnKeyListener(ok1);
		editTextquantity.setOnKeyListener(ok1);
		editText1.setOnKeyListener(ok1);
		editText2.setOnKeyListener(ok1);
	}
	
	/**
	 * Request 0 is the barcode scanner and request 1 is the search screen. In both cases the code
	 * is written into editCode1 and the accept step runs at once.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (requestCode == 0) {
	        if (resultCode == RESULT_OK) {
	            contents = intent.getStringExtra("SCAN_RESULT");
	            format = intent.getStringExtra("SCAN_RESULT_FORMAT");
	            editCode1.setText(contents);
	            // The scan button is enabled only while no lookup is pending, so OnClickBtnAccept
	            // looks the scanned code up.
	            OnClickBtnAccept(buttonaccept);

	        } else if (resultCode == RESULT_CANCELED) {
	            Toast.makeText(this,R.string.scanerror,Toast.LENGTH_LONG).show();
	        }
	    }
	    if(requestCode == 1) {
	    	if (resultCode == RESULT_OK) {
	    		editCode1.setText(intent.getStringExtra("codigo"));
	    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    		OnClickBtnAccept(buttonaccept);
	    	} else if (resultCode == 1) {
				  Toast.makeText(this,intent.getStringExtra("mensaje"),Toast.LENGTH_LONG).show();
				  InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			}
	    } 
	}
	
	
	//onkeydows analyze the back button
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	// Back asks for confirmation only while unsent entries exist. With an empty list the default
	// behaviour runs.
	if ((keyCode == KeyEvent.KEYCODE_BACK)  && listloadr.size()>0) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.quit).setMessage(R.string.losslist)
		.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	active10=false;
        	finish();
        }
   	}).setNegativeButton(R.string.nom, null).show();
		return true;
		} 
	else return super.onKeyDown(keyCode, event);
	}
	
	//verify if an interface option is valid
	public boolean isCallable(Intent intent) {
	    // The result is true when at least one activity can handle the intent with
	    // MATCH_DEFAULT_ONLY.
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	/*Asociated button programing*/
	public void OnClickBtnScan(View view) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		// Setting the package restricts the scan intent to the scanner app, and isCallable checks
		// that it is installed before the launch.
		intent.setPackage("com.google.zxing.client.android");
		if(isCallable(intent)) {
		    startActivityForResult(intent, 0);
		} else {
			Toast.makeText(this,R.string.scanna,Toast.LENGTH_LONG).show();
		}

	}
	
	public void OnClickBtnAccept(View view) {
		// Lookup store: when phlink is set, physinstore is used, otherwise servsto, with "1" as
		// the default for both.
		pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		String lstore;
		if(pref.getBoolean("phlink",true)) {
			lstore=pref.getString("physinstore","1");
		} else lstore=pref.getString("servsto","1");
		// Focus selects the stage. The code field means look the code up, and any other field
		// means add the entry that was already looked up; with no lookup pending (scan enabled),
		// Enter in a store field looks the code up too.
		if(editCode1.hasFocus() || buttonscan.isEnabled()) {
			
			// On success, the description, codigo and mult are read from rutinas_comunicacion's
			// shared state. The add stage reads codigo and mult from that same state, so it must
			// follow this lookup with no other lookup in between.
			if(rutinas_comunicacion.postConsultaInvFis("http://"+pref.getString("server","server.example:6002"),
		    		lstore,editCode1.getText().toString(),pref.getBoolean("saleroutep26b",true),db,pref.getString("phoneid",""))) {
		    	linearLayout6.setVisibility(View.VISIBLE);
    			linearLayout3.setVisibility(View.VISIBLE);
				// Scan and search stay disabled while the quantity panel is open. This way the
				// values read at the add stage still belong to this lookup.
				buttonscan.setEnabled(false);
				buttonsearch.setEnabled(false);
				textView4.setText(rutinas_comunicacion.descripcion);
				textView6.setText(getResources().getText(R.string.labelmult)+" "+rutinas_comunicacion.regresa_valor("mult"));
				editTextquantity.requestFocus();
		    } else {
		    	// A failed lookup plays the error beep and resets the form back to the code-entry
		    	// stage.
		    	plays(R.raw.beep10);
		    	Toast.makeText(this,rutinas_comunicacion.mensaje,Toast.LENGTH_LONG).show();
		    	editTextquantity.setText("1");
		    	textView6.setText("");
		    	editCode1.setText("");
		    	editCode1.requestFocus();
		    }
		} else {
			// This local canti hides the field of the same name for the rest of the block.
			String canti=editTextquantity.getText().toString().trim();
			// checkqty also rejects anything that does not parse, or that exceeds 99999.99.
			if(canti.equals("")||!checkqty(canti)) {
				Toast.makeText(this,R.string.quantityerror,Toast.LENGTH_LONG).show();
			} else {
				if(editCode1.getText().toString().trim().equals("")) {
					Toast.makeText(this,R.string.quantityerror,Toast.LENGTH_LONG).show();
				} else {
					plays(R.raw.beep8);
					// recno counts from 1. When the list already holds 3 entries, the new one gets
					// "4".
					int reccount=listloadr.size()+1;
		    	    HashMap<String,String> map = new HashMap<String,String>();
					map.put("recno",""+reccount);
		    	    // codsol keeps the code exactly as typed, while codigo is the code returned by
		    	    // the lookup, and the two can differ.
		    	    map.put("codsol",editCode1.getText().toString());
		    	    map.put("codigo",rutinas_comunicacion.regresa_valor("codigo"));
			        map.put("cantidad",editTextquantity.getText().toString());
			        map.put("mult",rutinas_comunicacion.regresa_valor("mult"));
			        map.put("descripcion",textView4.getText().toString());
			        listloadr.add(map);
					// A fresh adapter with the same column mapping is set after each add so the
					// new row appears.
					ListAdapter adapter = new SimpleAdapter(this,listloadr,R.layout.rloadlist,
		    					new String[]{"descripcion", "cantidad","codigo"},new int[]{R.id.textView1,R.id.textView2,R.id.textView3});
		    	        listView1.setAdapter(adapter);
					linearLayout3.setVisibility(View.GONE);
					linearLayout6.setVisibility(View.GONE);
					buttonscan.setEnabled(true);
					buttonsearch.setEnabled(true);
					editTextquantity.setText("1");
					textView4.setText("");
					textView6.setText("");
					editCode1.setText("");
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					editCode1.requestFocus();
				}
			}
		}
	}
	/*Asociated button programing*/
	public void onClickBtnCancel(View v) {
		linearLayout3.setVisibility(View.GONE);
		linearLayout6.setVisibility(View.GONE);
		buttonscan.setEnabled(true);
		buttonsearch.setEnabled(true);
		editCode1.setText("");
		editTextquantity.setText("1");
		textView4.setText("");
		textView6.setText("");
		editCode1.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * The quantity field is emptied and canti is set, so Enter from this field only closes the
	 * panel.
	 */
	public void onClickBtnqty(View v) {
		editTextquantity.setText("");
		linearLayout3.setVisibility(View.VISIBLE);
		editTextquantity.requestFocus();
		canti=true;
	}
	
	/**
	 * The button toggles between the entry form and the list. linearLayout8 is visible only while
	 * the list is shown.
	 */
	public void onClickBtnshowl(View v) {
    	if(shlist==true) {
    		if(listloadr.size()>0) {
    			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
    			linearLayout1.setVisibility(View.GONE);
    			linearLayout2.setVisibility(View.GONE);
    			linearLayout3.setVisibility(View.GONE);
    			linearLayout6.setVisibility(View.GONE);
    			linearLayout8.setVisibility(View.VISIBLE);
    			linearLayout9.setVisibility(View.GONE);
    			listView1.setVisibility(View.VISIBLE);

    			shlist=false;
    		} else {
    			Toast.makeText(this,R.string.norecordsf,Toast.LENGTH_LONG).show();
    			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
    			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    		}
    	} else {
    		linearLayout1.setVisibility(View.VISIBLE);
    		linearLayout2.setVisibility(View.VISIBLE);
    		linearLayout3.setVisibility(View.GONE);
    		linearLayout6.setVisibility(View.VISIBLE);
    		linearLayout8.setVisibility(View.GONE);
    		linearLayout9.setVisibility(View.VISIBLE);
    		listView1.setVisibility(View.GONE);
    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
    		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    		shlist=true;
    	}					
	}
	
	/**
	 * Builds one CargaRuta document: tiendao is taken from editText1 and tiendad from editText2.
	 * For one entry it looks like <CargaRuta tiendao="1"
	 * tiendad="2"><Registro><codigo>A</codigo><cantidad>3</cantidad><mult>1</mult><importe>0</importe></Registro></CargaRuta>,
	 * with the values inserted as they are.
	 */
	public void onClickBtnsendl(View v) {
		boolean error=false;
		if(listloadr.size()>0) {
    		pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
    		String lstore=editText2.getText().toString();
    		String dstore=editText1.getText().toString();
    		HashMap<String,String> map;
			String xml="<CargaRuta tiendao=\""+dstore+"\" tiendad=\""+lstore+"\">";
    		for(int i=0;i<listloadr.size();i++) {
    			map = listloadr.get(i);
				xml+="<Registro>";
				xml+="<codigo>"+map.get("codigo")+"</codigo>";
				xml+="<cantidad>"+map.get("cantidad")+"</cantidad>";
				xml+="<mult>"+map.get("mult")+"</mult>";
				xml+="<importe>"+0+"</importe>";
				xml+="</Registro>";
			}
            xml+="</CargaRuta>";
			// The server's message is shown whether or not the post succeeds. A failure sets error
			// so the list is kept for another attempt.
			if(rutinas_comunicacion.postGral("http://"+pref.getString("server","server.example:6002"),"CargaRuta",xml,pref.getString("phoneid",""))) {
				Toast.makeText(this,rutinas_comunicacion.mensaje,Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,rutinas_comunicacion.mensaje,Toast.LENGTH_LONG).show();
				error=true;
			}       
    	} else {
    		Toast.makeText(this,R.string.norecordsf,Toast.LENGTH_LONG).show();
    	}
		// The form is always restored afterwards, but listloadr is cleared only when the post did
		// not fail.
		editCode1.setText("");
		editTextquantity.setText("1");
		if(!error) listloadr.clear();
		editCode1.requestFocus();
		linearLayout1.setVisibility(View.VISIBLE);
		linearLayout2.setVisibility(View.VISIBLE);
		linearLayout3.setVisibility(View.GONE);
		linearLayout6.setVisibility(View.VISIBLE);
		linearLayout8.setVisibility(View.GONE);
		linearLayout9.setVisibility(View.VISIBLE);
		listView1.setVisibility(View.GONE);
		shlist=true;
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Prints a stock report from the local database rather than from listloadr. Columns are read
	 * by index: 0 is the code, 1 the description, 2 the quantity, 8 the mult, and priceindex+2 the
	 * price. With the default "1", priceindex is 2, so the price comes from column 4 and the
	 * header reads P2.
	 */
	public void onClickPrintInv(View v) {
		double totcant=0;
		double totamt=0;
		pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);		
		int codigo=checkint(pref.getString("saleroutep28b", "13"));
		int priceindex = checkint(pref.getString("preciodf1b", "1"))+1;
		// codigo is the width of the code column. It is capped at 20 because it is cut from a
		// 20-space string, and 0 (also what checkint returns for bad input) leaves the code column
		// out.
		if (codigo>20) codigo=20;
		PrintText(1,pref.getString("printerhdr",""));
		PrintText(0," ");
		PrintText(0,"------------------------------------------------");
		PrintText(1,getResources().getText(R.string.invrouteexit).toString());
		PrintText(0,"------------------------------------------------");
		PrintText(0,"FECHA / HORA: "+gfdate());
		PrintText(0,"------------------------------------------------");
		PrintText(0,"   DESCRIPCION               CANT.   IMPORTE P"+priceindex);
		if(pref.getBoolean("saleroutep30b", true)) {
			if(codigo==0) {
				PrintText(1,"   MULT          P.UNIT                    ");
			} else {
				PrintText(1,"CODIGO       MULT.     \tP.UNIT          ");
			}
		}
		PrintText(1,"------------------------------------------------");
		db.open();
		Cursor c ;
		// The saleroutep29b preference chooses which of the two item queries feeds the report.
		if(pref.getBoolean("saleroutep29b", false)) {
			c=db.getAllItemsmnlusselflds();
		} else c= db.getAllItemsmnlusInvnotZ();
		if(c.moveToFirst()){
			for(int i = 0; i < c.getCount(); i++) {
				// aux3 starts empty, so the description is cut to 24 characters or padded with
				// spaces to 24, then followed by one space.
				String aux1,aux2,aux3 = "";
				aux1=c.getString(1);
				if (aux1.length()>24-aux3.length()) {
					aux3+=aux1.substring(0,24-aux3.length())+" ";
				} else {
					aux2="                        ";
					aux1+=aux2.substring(0,24-aux1.length()-aux3.length());
					aux3+=aux1+" ";
				}
				aux2="         ";
				// The quantity is right-aligned in 9 characters, so "3.00" gets 5 leading spaces.
				// The line amount, quantity times price, is right-aligned in 13.
				aux1=nfnum.format(c.getDouble(2));
				aux2=aux2.substring(0,9-aux1.length()).concat(aux1);
				aux3+=aux2;
				aux2="             ";
				aux1=addcurrDouble(c.getDouble(2)*c.getDouble(priceindex+2));
				aux2=aux2.substring(0,13-aux1.length()).concat(aux1);
				aux3+=aux2;
				PrintText(0,aux3);
				totcant+=c.getDouble(2);
				totamt+=(c.getDouble(2)*c.getDouble(priceindex+2));
				aux3="";
				// When saleroutep30b is set, a second line follows: the code right-aligned in
				// codigo characters, the mult with two decimals in 8, and the unit price in 12.
				if(pref.getBoolean("saleroutep30b", true)) {
					if (codigo!=0) {
						// With codigo 13 and the code "ABC", the result is 10 spaces followed by
						// "ABC"; a code longer than codigo is printed whole.
						aux2="                    ".substring(0,codigo);
						aux1=c.getString(0);
						aux2=aux2.substring(0,Math.max(0,aux2.length()-aux1.length())).concat(aux1);
						aux3+=aux2+" ";
					}
					aux2="        ";
					aux1=String.format("%.2f",c.getDouble(8));
					aux2=aux2.substring(0,8-aux1.length()).concat(aux1);
					aux3+=aux2+" ";
					aux2="            ";
					aux1=addcurrDouble(c.getDouble(priceindex+2));
					aux2=aux2.substring(0,12-aux1.length()).concat(aux1);
					aux3+=aux2;
					PrintText(0,aux3);
				}
				// The loop runs getCount times and moves the cursor by hand at the end of each
				// pass.
				c.moveToNext();
			}
		} else {
			PrintText(1,"NO HAY REGISTROS EN LA BASE DE DATOS");
		}
		c.close();
		db.close();
		PrintText(0,"------------------------------------------------");
		String aux1,aux2,aux3;
		// The total quantity is right-aligned in 8 characters and the total amount in 10, after
		// the fixed TOTAL label; a longer total is printed whole.
		aux3="TOTAL ..................... ";
		aux2="        ";
		aux1=nfnum.format(totcant);
		aux2=aux2.substring(0,Math.max(0,8-aux1.length())).concat(aux1);
		aux3+=aux2;
		aux2="          ";
		aux1=addcurrDouble(totamt);
		aux2=aux2.substring(0,Math.max(0,10-aux1.length())).concat(aux1);
		aux3+=aux2;
		PrintText(0,aux3);
		PrintText(0,"------------------------------------------------");
		// The report names its stores from the saleroutep27b and srstoreb preferences, not from
		// the two store fields on the form.
		aux1="ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1");
		PrintText(0,aux1);
		aux1="ALMACEN DE RUTA:"+pref.getString("srstoreb", "1");
		PrintText(0,aux1);
		PrintText(0,"------------------------------------------------");
		PrintText(1,pref.getString("printerftr","GRACIAS POR SU COMPRA"));
		PrintText(0," ");
		PrintText(0," ");
		PrintText(0," ");
		PrintText(0," ");
		// Nothing reaches the printer until this call sends the whole accumulated buffer.
		FlushPrint();
	}
	
	/**
	 * Prints listloadr. Each row has codigo right-aligned in 15 characters, descripcion cut or
	 * padded to 23, and cantidad reformatted to two decimals in 8; a longer code or quantity is
	 * printed whole.
	 */
	public void onClickBtnprintl(View v) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);		
		PrintText(1,pref.getString("printerhdr",""));
		PrintText(0," ");
		PrintText(0,"------------------------------------------------");
		PrintText(1,getResources().getText(R.string.listtransf).toString());
		PrintText(0,"------------------------------------------------");
		PrintText(0,"FECHA / HORA: "+DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
		PrintText(0,"------------------------------------------------");
		PrintText(1,"  CODIGO          DESCRIPCION            CANT.");
		PrintText(1,"----------------------------------------------");
		HashMap<String,String> map;
    	String aux1="",aux2="",aux3;
    	for(int i=0;i<listloadr.size();i++) {
			map = listloadr.get(i);
			aux3="";
			aux2="               ";
			aux1=map.get("codigo");
			aux2=aux2.substring(0,Math.max(0,15-aux1.length())).concat(aux1);
			aux3+=aux2+" ";
			aux2="                       ";
			if (map.get("descripcion").length()>23) {
				aux3+=map.get("descripcion").substring(0,23)+" ";
			} else {
				aux3+=map.get("descripcion")+	aux2.substring(0,23-map.get("descripcion").length())+" ";
			}
			aux2="        ";
			// cantidad was accepted by checkqty when it was added, so here it parses as a number.
			Double tempd=Double.valueOf(map.get("cantidad"));
			aux1=nfnum.format(tempd);
			aux2=aux2.substring(0,Math.max(0,8-aux1.length())).concat(aux1);
			aux3+=aux2;
			PrintText(0,aux3);
		}
		PrintText(0,"------------------------------------------------");
		// The stores printed are whatever the two form fields hold at print time.
		aux1="ALMACEN ORIGEN:"+editText1.getText().toString();
		PrintText(0,aux1);
		aux1="ALMACEN DESTINO:"+editText2.getText().toString();
		PrintText(0,aux1);
		PrintText(0,"------------------------------------------------");
		PrintText(1,pref.getString("printerftr","GRACIAS POR SU COMPRA"));
		PrintText(0," ");
		PrintText(0," ");
		PrintText(0," ");
		PrintText(0," ");
		FlushPrint();
	}
	
	/**
	 * Any sound still playing is stopped and the old player released, and then a new player is
	 * created for each call.
	 */
	public void plays(int sound) {
			if(mp.isPlaying()) {
				mp.stop();
				}
			mp.release();
			mp=MediaPlayer.create(this,sound);
			mp.start();
	}
	/**
	 * Builds "yyyy-MM-dd HH:mm:ss". The fecha part keeps its trailing space, and each time part is
	 * padded to two digits, so an hour of 9 becomes "09".
	 */
	public String gfdate() {
		String mydate = android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
		String fecha=mydate.substring(0, 11);
		String time=mydate.split("\\ ")[1];
		String hora=time.split("\\:")[0];
		String minuto=time.split("\\:")[1];
		String segundo=time.split("\\:")[2];
		if(hora.length()==1) hora="0"+hora;
		if(minuto.length()==1) minuto="0"+minuto;
		if(segundo.length()==1) segundo="0"+segundo;
		return fecha+hora+":"+minuto+":"+segundo;
	}

	/**
	 * Copies four display options from the preferences into VentanaBuscar's static fields before
	 * the launch. It needs a non-empty search text, and the chosen code comes back under request
	 * 1.
	 */
	public void OnClickBtnSearch(View button)  {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		VentanaBuscar.shorttap=pref.getBoolean("phyinvp3",true);
		VentanaBuscar.f11showprice=pref.getBoolean("phyinvp4",true);
		VentanaBuscar.f11showinv=pref.getBoolean("phyinvp5",true);
		VentanaBuscar.f11showmr=pref.getBoolean("phyinvp6",false);
		if(editCode1.length()>0) {
			Intent intent3 = new Intent(this,VentanaBuscar.class);
			intent3.putExtra("host","http://"+pref.getString("server","server.example:6002"));
			intent3.putExtra("consulta",editCode1.getText().toString());
			intent3.putExtra("noprecio","-1");
			intent3.putExtra("preciodt","0");
			startActivityForResult(intent3, 1);
		} else {
			Toast.makeText(this,R.string.errorcodelen,Toast.LENGTH_LONG).show();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		
	}
	
	/**
	 * Uses the US currency format, so 12.5 becomes "$12.50".
	 */
	public String addcurrDouble(Double val) {
 		return nf.format(val);
 	}

	/**
	 * A quantity is accepted only if it parses as a double no greater than 99999.99. "99999.99"
	 * passes and "100000" fails, and a rejection also shows a toast.
	 */
	public boolean checkqty(String qtys) {
		Double lqty=0d;
		boolean aprvd=true;
		try{
		lqty=Double.parseDouble(qtys);
		} catch (NumberFormatException e) {
			aprvd=false;
		}
		if(aprvd) {
			if(lqty>99999.99) aprvd=false;
		}

		if(!aprvd) Toast.makeText(this,R.string.quantityerror,Toast.LENGTH_LONG).show();
		return aprvd;
	}
	
	// align: 1 centers each line, 2 right-aligns it, anything else leaves it as is
	public void PrintText(int align,String data) {
		String bline="                                                ";
		   int i= 0;
	       String[] aux3= data.split("\n");
	       switch(align) {
	       case 1:
	    	   for(i=0;i<aux3.length;i++) {
	    		   int aux1=(bline.length()-aux3[i].length())/2;
	    		   if (aux1<0) {aux1=0;}
	    		   aux3[i]=bline.substring(0, aux1).concat(aux3[i]);
	    	   }
	    	   break;
	       case 2:
	    	   for(i=0;i<aux3.length;i++) {
	    		   int aux1=(bline.length()-aux3[i].length());
	    		   if (aux1<0) {aux1=0;}
	    		   aux3[i]=bline.substring(0, aux1).concat(aux3[i]);
	    	   }
	    	   break;
	       default:
	    	   break;
	       }
	       for(i=0;i<aux3.length;i++) {
	    	   canvasprint+=(aux3[i]+"\n");
	       }
	}
	
	/**
	 * Runs only when printdocs is on and the buffer is not empty. bluetp chooses between a
	 * Bluetooth address and an IP with a port, with 9100 as the default port. Connect returning 0
	 * is treated as connected.
	 */
	public void FlushPrint() {
		pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
		if(pref.getBoolean("printdocs",true)&&canvasprint!=null&&!canvasprint.equals("")) {
			BxlService mBxlService = new BxlService(); 
			if(pref.getBoolean("bluetp", true)) {
				try {
					//connecting by Bluetooth MAC address
					if(mBxlService.Connect(pref.getString("printerbd",""))==0) {
						mBxlService.PrintText(canvasprint,0,0,0);
					} else Toast.makeText(this,"ERROR NO CONECTADO",Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this,"ERROR DE CONEXION CON IMPRESORA",Toast.LENGTH_LONG).show();
				}
				
			} else {
	    		if(mBxlService.Connect(pref.getString("printerip",""),checkint(pref.getString("printerport","9100")))==0) {
	    			mBxlService.PrintText(canvasprint,0,0,0);
	    		} else Toast.makeText(this,"ERROR NO CONECTADO",Toast.LENGTH_LONG).show();
			}
			/*storing actual forpriting into previous */
			canvasprintant=canvasprint;
			canvasprint="";
			if(mBxlService.Disconnect()==0) {
			} else Toast.makeText(this,"ERROR NO DESCONECTADO",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns 0 for any text that is not an integer, so "abc" becomes 0.
	 */
	public int checkint(String myns) {
        int myNum = 0;

   	 try {
	        myNum = Integer.parseInt(myns);
	    } catch(NumberFormatException e) {
	        myNum = 0;
        }
   	 return myNum;
   }
	
	/**
	 * When Wi-Fi is on, it is switched off and a method named setWifiApEnabled, found by
	 * reflection, is invoked with true. Otherwise that method is invoked with false and Wi-Fi is
	 * switched on. Only the first method with that name is called, and any failure is ignored.
	 */
	public void OnClickTetheronoff(View button) {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		Method[] methods = wifiManager.getClass().getDeclaredMethods();
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				for (Method method: methods) {
				if(method.getName().equals("setWifiApEnabled")){ 
				try {
					method.invoke(wifiManager, null,true);
				} catch (Exception ex) {}
				break;
				}
				}
			} else {
    			for (Method method: methods) {
					if(method.getName().equals("setWifiApEnabled")){ 
	    			try {
						method.invoke(wifiManager, null,false);
					} catch (Exception ex) {}
	    			break;
					}
				}
				wifiManager.setWifiEnabled(true);
			}
	}
	
	/*buttons chaining onto menu*/
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
	                // The menu comes from the menusroute resource.
	                super.onCreateOptionsMenu(menu); 
	                MenuInflater inflater = getMenuInflater(); 
	                inflater.inflate(R.menu.menusroute, menu);
	                return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection 
	            Intent i ;
	            switch (item.getItemId()) {
	                case R.id.acercaDe: 
	                	i= new Intent(this, AcercaDe.class); 
	                	startActivity(i);
	                	break;
	                case R.id.network: 
	                	i= new Intent(this, NetPrefs.class); 
	                	startActivity(i);
	                	break;
	                case R.id.config: 
	                	i= new Intent(this, Preferencias.class); 
	                	startActivity(i);
	                	break;
	                case R.id.calculator: 
	    				final Intent LaunchIntent =   getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc")) ;
	    				if(LaunchIntent!=null && isCallable(LaunchIntent)) {
	    					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    					imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
	    					startActivity(LaunchIntent);
	    				} else {
	    					Toast.makeText(this,R.string.calcna,Toast.LENGTH_LONG).show();
	    				}
	                	break; 
	    			}
	            return false;
	}
}
