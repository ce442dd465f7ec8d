/*
 * Builds a route load list of products and reports on route stock. A code typed or scanned into
 * editCode1 is looked up through rutinas_comunicacion. A quantity is then taken, and the line is
 * stored in the local rload table through DBAdapter. The stored list can be shown, pruned with a
 * long press, printed, or sent to the server as XML. After a successful send, each item's local
 * route inventory rises by quantity times multiplier and the table is emptied. Which phase Accept
 * runs depends on whether editCode1 has focus. Print methods add text to canvasprint through
 * PrintText, and FlushPrint sends it to a Bixolon printer.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.android.library.BxlService;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Rload extends Activity {
    TextView textView2;
    TextView textView4;
    TextView textView6;
    View linearLayout1;
    View linearLayout2;
    View linearLayout3;
    View linearLayout6;
    View linearLayout8;
    Button buttonaccept;
	Button buttonscan;
	Button buttonsearch;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	EditText editCode1;
	EditText editTextquantity;
    /**
     * True only while the quantity panel was opened by onClickBtnqty; Enter then returns focus to
     * the code field instead of accepting.
     */
    public Boolean canti = false;
    /**
     * Toggle for onClickBtnshowl: true means the next press shows the stored list, false means it
     * returns to the entry panels.
     */
    public Boolean shlist = true;
    public String contents;
    public String format;
    public String multiplier;
    /**
     * Copy of the last buffer FlushPrint sent successfully.
     */
    String canvasprintant = "";
    /**
     * Print buffer; PrintText appends lines and only a successful FlushPrint empties it.
     */
    String canvasprint = "";
    /**
     * Static flag this screen sets on entry, while clearing the matching flags of the other
     * screens.
     */
    public static Boolean active7=true;  	
    MediaPlayer mp;
    DBAdapter db = new DBAdapter(this);
    /**
     * Back-key confirmation in onKeyDown fires only when this list is non-empty; onClickBtnsendl
     * clears it after a successful send.
     */
    List<HashMap<String, String>> listloadr = new ArrayList<HashMap<String, String>>();
	SharedPreferences pref;
	/**
	 * Currency format with US symbols for amounts; nfnum below is fixed to two decimals for
	 * quantities.
	 */
	NumberFormat nf=NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum=NumberFormat.getNumberInstance(Locale.US);
	ListView listView1;
	
    	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rload);
    	pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		// The title shows the server title when online mode is set, otherwise the offline label.
		if (pref.getBoolean("saleroutep26b", false)) {
			setTitle(NetPrefs.servertitle);	
    	    	
    	}else{
			setTitle(getResources().getText(R.string.offline).toString());
    	}
		 
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
    	
    	// Marks every other screen inactive and this one active, so only one screen's flag is
    	// true.
    	Iteminfo.active1=false;
  		Physicalinventry.active2=false;
  		Priceaudit.active3=false;
  		Mreception.active4=false;
  		Ordersruta.active5=false;
		CustInfo.active6=false;
  		active7=false;
  		Saleroute1.active8=false;
  		RouteClose.active9=false;
  		Transfer.active10=false;
  		Posruta.active11=false;
  		Vtaruta.active12=false;
  		SendOrders.active13=false;
  		Showorder.active14=false;
  		active7=true;		
        
        
  		editCode1=(EditText) findViewById(R.id.editCode1);
        editTextquantity=(EditText) findViewById(R.id.editTextquantity);
        textView2=(TextView) findViewById(R.id.textView2);       
        textView4=(TextView) findViewById(R.id.textView4);
        textView6=(TextView) findViewById(R.id.textView6);
        linearLayout1=findViewById(R.id.linearLayout1);
        linearLayout2=findViewById(R.id.linearLayout2);
        linearLayout3=findViewById(R.id.linearLayout3);
        linearLayout6=findViewById(R.id.linearLayout6);
        linearLayout8=findViewById(R.id.linearLayout8);

        buttonaccept=(Button) findViewById(R.id.buttonaccept);
        buttonscan=(Button) findViewById(R.id.buttonscan);
        buttonsearch=(Button) findViewById(R.id.buttonsearch);
        button2=(Button) findViewById(R.id.button2);
        
        
        button3=(Button) findViewById(R.id.button3);
        button4=(Button) findViewById(R.id.button4);
        button5=(Button) findViewById(R.id.button5);
        
        listView1=(ListView) findViewById(R.id.listView1);
        
        // The quantity defaults to 1; every reset path in this class writes "1" back.
        editTextquantity.setText("1");			     	  
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
        // The keyboard is hidden, then forced open, so it shows for the code field as the screen
        // opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        
		
        
        // One listener serves both fields; Enter on key release either closes the quantity panel
        // or runs the Accept logic.
        View.OnKeyListener ok1=new View.OnKeyListener() {
   	     public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
   				// After onClickBtnqty, Enter only returns focus to the code field and hides the
   				// quantity panel, leaving the typed quantity for the later Accept.
   				if(canti){
   					editCode1.requestFocus();
   					canti=false;
   					linearLayout3.setVisibility(View.INVISIBLE);
   				}else{
   					OnClickBtnAccept(buttonaccept);
   				}
   				return true;
   			}
   			return false;
   	     }
   	    };
   	    
   	    //Listener en long click para mostrar el popup para borrar un registro de la lista
   	    AlertDialog.Builder alertdialog1=new AlertDialog.Builder(this);
   	    // A long press on a list row asks to delete that row, using the row id that
   	    // SimpleCursorAdapter takes from the _id column.
   	    listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Copied into a final local so the dialog's inner listener can use the row id
				// after this method returns.
				final long localid=id;
				alertdialog1.setMessage(R.string.deleteitem)
				.setCancelable(false)
				.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						//Borrar y refrescar la lista
						db.open();
						// The row is deleted by id, then a fresh cursor is read and a new adapter
						// set, because the old cursor does not reflect the deletion.
						db.deleteItemrload(localid);
						Cursor m;			        
						m=db.getAllItemsrload();							        		    
						@SuppressWarnings("deprecation")
						SimpleCursorAdapter myCA=new SimpleCursorAdapter(getApplicationContext(),R.layout.rloadlist, m, new String[] {"_id","rldesc","rlcant","rlcodsol"}, new int[] {R.id.textView4, R.id.textView1,R.id.textView2,R.id.textView3});
						listView1.setAdapter(myCA);
						
						db.close();
					}
				})
				.setNegativeButton(R.string.nom, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						//No hacer nada
						dialog.cancel();
					}
				});
				AlertDialog alert1=alertdialog1.create();
				alert1.show();		
				return true;
			}
   	    	
   	    	
		});
   	    

        // The success beep is preloaded; the completion listener stops the player once the sound
        // ends.
        mp=MediaPlayer.create(this, R.raw.beep8);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                mp.stop();
            }
        });
            		
		editCode1.setOnKeyListener(ok1);
        editTextquantity.setOnKeyListener(ok1);
	}

	//Funcion para procesar datos de retorno de escaneo
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	   // Request code 0 is the barcode scanner. The scanned text goes into the code field, and
	   // Accept runs right away while that field still has focus.
	   if (requestCode == 0) {
		 if (resultCode == RESULT_OK) {
		   contents = intent.getStringExtra("SCAN_RESULT");
		   format = intent.getStringExtra("SCAN_RESULT_FORMAT");	   
		   editCode1.setText(contents);
		   OnClickBtnAccept(buttonaccept);
		 } else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this,R.string.scanerror,Toast.LENGTH_LONG).show();
			} 
	   }
	   // Request code 1 is the VentanaBuscar search screen. RESULT_OK brings back the chosen code
	   // in "codigo", which is then accepted. Result code 1 brings a message in "mensaje" to show.
	   if (requestCode == 1) {
		   if (resultCode == RESULT_OK) {
			   editCode1.setText(intent.getStringExtra("codigo"));
			   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			   imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	   
			   OnClickBtnAccept(buttonaccept);	
			 } else if (resultCode == 1) {
				Toast.makeText(this,intent.getStringExtra("mensaje"),Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);			
				}
	    }
	    // Request code 2 is the InvRepPrev preview; confirming it prints the real report.
	    if (requestCode == 2) {
	    	if (resultCode == RESULT_OK) {
	    		onClickPrintInv(button2);
	    	}
	    }

	}
	
	//Funcion para lanzar el servicio de escaneo
	public void OnClickBtnScan(View view) {
		// Targets the ZXing scanner app by action and package; isCallable checks it is installed
		// before launching, otherwise a toast is shown.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.setPackage("com.google.zxing.client.android");
		if(isCallable(intent)==true) {	 
			startActivityForResult(intent, 0);
		}else{
			Toast.makeText(this,R.string.scanna,Toast.LENGTH_LONG).show();	
		}
	
	}
	
	/**
	 * Works in two phases chosen by focus. With editCode1 focused, it looks up the code. With the
	 * quantity field focused, it stores a line using the values the lookup left in
	 * rutinas_comunicacion, so a lookup must succeed first.
	 */
	public void OnClickBtnAccept(View view) {
    	boolean resultok=false;
    	pref = getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
        String lstore="";
        // The store sent with the lookup is physinstore when phlink is set, otherwise the general
        // servsto.
        if(pref.getBoolean("phlink", true)){
    	        	lstore=pref.getString("physinstore", "1");
    	   	    }else{
    	   	    	lstore=pref.getString("servsto", "1");
    	   	    }
    	if(editCode1.hasFocus()){
        	//Consultar Codigo en el servidor
        	resultok=rutinas_comunicacion.postConsultaInvFis("http://"+pref.getString("server", "server.example:6002"),lstore,editCode1.getText().toString(),pref.getBoolean("saleroutep26b", true),db,pref.getString("phoneid", ""));
    		if(resultok){
        		linearLayout6.setVisibility(View.VISIBLE);
        		linearLayout3.setVisibility(View.VISIBLE);  
        		// Scan and search stay disabled while a found item awaits its quantity, so the
        		// code cannot change between lookup and insert.
        		buttonscan.setEnabled(false);
        		buttonsearch.setEnabled(false);
        		textView4.setText(rutinas_comunicacion.descripcion);
				textView6.setText(getResources().getText(R.string.labelmult)+" "+rutinas_comunicacion.regresa_valor("mult"));
        		editTextquantity.requestFocus();
        	}else{
        		// A failed lookup plays the error beep, shows the server message and resets the
        		// fields for a new code.
        		plays(R.raw.beep10);
        		Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
				editTextquantity.setText("1");
    			textView6.setText("");
    			editCode1.setText("");
    			editCode1.requestFocus();
        	}
    	}else{
    		String canti=editTextquantity.getText().toString().trim();
    		// Needs a non-blank quantity, a value checkqty accepts, and a non-blank code;
    		// otherwise only the quantity error toast is shown.
    		if(!canti.equals("")&& checkqty(canti)&& !editCode1.getText().toString().trim().equals("")){
    			plays(R.raw.beep8);
    			db.open();
    			// Stores the typed code, the server code, the quantity, the multiplier and the
    			// description. getdvalue turns unparsable numbers into 0.0, so a missing mult is
    			// stored as 0.
    			db.insertItemrload(editCode1.getText().toString(), rutinas_comunicacion.regresa_valor("codigo"), getdvalue(editTextquantity.getText().toString()), getdvalue(rutinas_comunicacion.regresa_valor("mult")),textView4.getText().toString());
    			linearLayout3.setVisibility(View.INVISIBLE);
    			linearLayout6.setVisibility(View.INVISIBLE);
    			buttonscan.setEnabled(true);
    			buttonsearch.setEnabled(true);
    			editTextquantity.setText("1");
    			textView4.setText("");
    			textView6.setText("");
    			editCode1.setText("");
    			editCode1.requestFocus();
    		}else{
    			Toast.makeText(this,R.string.quantityerror,Toast.LENGTH_LONG).show();
    		}
    	}
    }
	
	//Cancelar y mostrar
	public void onClickBtnCancel(View v){
		linearLayout3.setVisibility(View.INVISIBLE);
		linearLayout6.setVisibility(View.INVISIBLE);
        buttonscan.setEnabled(true);
        buttonsearch.setEnabled(true);
        editCode1.setText("");
        editTextquantity.setText("1");
        textView4.setText("");
        textView6.setText("");
        editCode1.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
		
	/**
	 * Clears the quantity and shows its panel with focus, setting canti so the next Enter only
	 * leaves the panel.
	 */
	public void onClickBtnqty(View v){
		editTextquantity.setText("");
		linearLayout3.setVisibility(View.VISIBLE);  
		editTextquantity.requestFocus();
		this.canti=true;
	}
   
	/**
	 * Toggles between entry mode and list mode. The list is shown only if the rload table has at
	 * least one row; otherwise a toast is shown and shlist stays true.
	 */
	public void onClickBtnshowl(View v){
		Cursor m;
		if(shlist){
			db.open();
			m=db.getAllItemsrload();			
			if(m.moveToFirst()){	
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
				// List mode hides all entry panels and shows linearLayout8 with the list.
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);       
				linearLayout3.setVisibility(View.GONE);
				linearLayout6.setVisibility(View.GONE);
				linearLayout8.setVisibility(View.VISIBLE);
				@SuppressWarnings("deprecation")
				SimpleCursorAdapter myCA=new SimpleCursorAdapter(this,R.layout.rloadlist, m, new String[] {"_id","rldesc","rlcant","rlcodsol"}, new int[] {R.id.textView4, R.id.textView1,R.id.textView2,R.id.textView3});
				listView1.setAdapter(myCA);
				listView1.setVisibility(View.VISIBLE);
				shlist=false;
			}else{
				Toast.makeText(this,R.string.norecordsf,Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			db.close();
		}else{
			// Returns to entry mode. The quantity panel stays invisible until a lookup or
			// onClickBtnqty shows it again.
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.VISIBLE);       
			linearLayout3.setVisibility(View.INVISIBLE);
			linearLayout6.setVisibility(View.VISIBLE);
			linearLayout8.setVisibility(View.GONE);
			listView1.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			shlist=true;
		}
	}
		
	//Enviar la ruta al server
	public void onClickBtnsendl(View v){
		Cursor m;
		Cursor c;
		String xml;
		boolean ok= true;
		db.open();
		m=db.getAllItemsrload();
		if(m.getCount()>0){
            pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
            String lstore = "";
            // The destination store is srstoreb when rslinkb is set, otherwise servsto. The origin
            // store comes from saleroutep27b.
            if (pref.getBoolean("rslinkb", true)) {
                lstore = pref.getString("srstoreb", "1");
            } else {
                lstore = pref.getString("servsto", "1");
            }
            String dstore=pref.getString("saleroutep27b", "1");
			// The root element carries origin (tiendao) and destination (tiendad) stores; each
			// Registro holds code, quantity, multiplier and an amount that is always 0.
			xml="<CargaRuta tiendao=\""+dstore+"\" tiendad=\""+lstore+"\">";
			// getAllItemsrload hands the cursor back on its first row and getCount() > 0 was
			// checked, so the do-while reads row 0 first.
			do {
				// rlcode is the server code stored at insert time, not the typed code.
				xml=xml+"<Registro>"+"<codigo>"+m.getString(m.getColumnIndex("rlcode"))+"</codigo><cantidad>"+m.getString(m.getColumnIndex("rlcant"))+"</cantidad><mult>"+m.getString(m.getColumnIndex("rlmult"))+"</mult><importe>"+0+"</importe>"+"</Registro>";
            }while(m.moveToNext());
			xml +="</CargaRuta>";
        	ok=rutinas_comunicacion.postGral("http://"+pref.getString("server", "server.example:6002"),"CargaRuta",xml,pref.getString("phoneid", ""));
			if(ok){
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
    			//Actualizar el inventario local de ruta y limpiar la lista de carga
				Double multi = 0.0;
				Double canti = 0.0;
				Double exist = 0.0;
				Double invruta = 0.0;
				// Rewinds the same cursor used to build the XML, so stock updates cover exactly
				// the rows that were sent.
				m.moveToFirst();
				do{
					// Looks up the item by its server code; column 21 of the result is read as
					// current route stock, and column 0 as the key for updateinvruta.
					c=db.getItemmnluscod1(m.getString(m.getColumnIndex("rlcode")));
					if(c.moveToFirst()){
						canti = Double.parseDouble(m.getString(m.getColumnIndex("rlcant")));
						multi = Double.parseDouble(m.getString(m.getColumnIndex("rlmult")));
						invruta =c.getDouble(21);
						// New stock is old stock plus units loaded, for example 10 + 3 × 12 = 46
						// when 3 packs with a multiplier of 12 are loaded.
						exist = invruta+(canti*multi);
						if(!db.updateinvruta(c.getString(0), exist)){
							Toast.makeText(this, "ERROR AL ESCRIBIR EN BASE DE DATOS MNLUS", Toast.LENGTH_LONG).show();	
						}
					}else{
						Toast.makeText(this, "ERROR AL BUSCAR REGISTRO", Toast.LENGTH_LONG).show();	
					}					
					c.close();
				}while(m.moveToNext());
				Toast.makeText(this, "INVENTARIO LOCAL ACTUALIZADO", Toast.LENGTH_LONG).show();	
				// The load table is emptied after all rows are processed, even if some lookups or
				// updates only showed an error toast.
				db.deleteAllrload();
			}else{
				Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this,R.string.norecordsf,Toast.LENGTH_LONG).show();
		}
		db.close();
		editCode1.setText("");
		editTextquantity.setText("1");
		// ok is false only when the server rejected the send, so the in-memory list is kept in
		// that case.
		if(ok){
			listloadr.clear();
		}
		editCode1.requestFocus();
		// Whatever the outcome, the screen returns to entry mode, and shlist with it.
		linearLayout1.setVisibility(View.VISIBLE);
		linearLayout2.setVisibility(View.VISIBLE);       
		linearLayout3.setVisibility(View.INVISIBLE);
		linearLayout6.setVisibility(View.VISIBLE);
		linearLayout8.setVisibility(View.GONE);
		listView1.setVisibility(View.GONE);
		shlist=true;
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}	
	
	//Imprimir en preview el reporte de litado de carga en ruta
	public void OnClickPrintInvPrev(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		Intent i=new Intent(this,InvRepPrev.class);
		i.putExtra("header",getResources().getText(R.string.invrouteexit).toString());
		// Request code 2 makes onActivityResult print the real report when the preview returns
		// RESULT_OK.
		startActivityForResult(i, 2); 
   }
	
	//Imprimir reporte de litado de carga en ruta
   public void onClickPrintInv(View v){
		double totamt=0, totcant = 0;
		String aux1,aux2,aux3;
		int codigo,priceindex;
		Cursor c;
		pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		// saleroutep28b sets the code column width; 0 hides the code, and values over 20 are
		// capped because the padding source is 20 spaces.
		codigo=checkint(pref.getString("saleroutep28b", "13"));
		// priceindex is the price-list setting plus one; the price is then read from column
		// priceindex+2. For example, setting "1" gives P2 in the header and column 4.
		priceindex=checkint(pref.getString("preciodf1b", "1"))+1;
		if(codigo>20){
			codigo = 20;
		}
		PrintText(1, pref.getString("printerhdr",""));
		PrintText(0, " ");	
		PrintText(0, "------------------------------------------------");
		PrintText(1, getResources().getText(R.string.invrouteexit).toString());
		PrintText(0, "------------------------------------------------");
		PrintText(0, "FECHA / HORA: "+gfdate());
		PrintText(0, "------------------------------------------------");
		PrintText(0, "   DESCRIPCION               CANT.   IMPORTE P"+priceindex);
		
		if(pref.getBoolean("saleroutep30b", true)){
			if(codigo==0){ 
				PrintText(1, "   MULT          P.UNIT                    ");			
			}else{
				PrintText(1, "CODIGO       MULT.     \tP.UNIT          ");
			}
		}	
		PrintText(1, "------------------------------------------------");
		
		db.open(); 
		// saleroutep29b chooses the getAllItemsmnlusselflds query; otherwise
		// getAllItemsmnlusInvnotZ is used.
		if(pref.getBoolean("saleroutep29b", false)){
			c= db.getAllItemsmnlusselflds();
		}else{
			c= db.getAllItemsmnlusInvnotZ();
		}
		if(c.moveToFirst()){
			for(int i=0;i<c.getCount();i++ ) {
				aux3="";
				aux1=c.getString(c.getColumnIndex("descripcion"));
				// Descriptions longer than 24 characters are cut to 24; shorter ones are padded
				// with spaces to 24, then one separating space is added.
				if(aux1.length()>24-aux3.length()){
					aux3=aux3 + (aux1.substring(0, 24-aux3.length())) + " ";
				}else{
					aux2="                        ";
					aux1=aux1+(aux2.substring(0, 24-aux1.length()-aux3.length()));
					aux3=aux3 + (aux1) + " ";
				}
				aux2="         ";
				aux1 = nfnum.format(c.getDouble(c.getColumnIndex("invruta")));
				// Right-aligns the quantity in 9 characters; 12.5 formats as "12.50", giving 4
				// leading spaces.
				aux2 = aux2.substring(0, 9-aux1.length()).concat(aux1);
				aux3=aux3 + (aux2);
				aux2="             ";
				// The line amount is route stock times the selected price, in US currency format,
				// right-aligned in 13 characters.
				aux1 = addcurrDouble(c.getDouble(c.getColumnIndex("invruta"))*c.getDouble(priceindex+2));
				aux2 = aux2.substring(0, 13-aux1.length()).concat(aux1);
				aux3=aux3 + (aux2);
				PrintText(0, aux3);
				// Totals grow with the same quantity and amount printed on each line.
				totcant+=c.getDouble(c.getColumnIndex("invruta"));
				totamt+=c.getDouble(c.getColumnIndex("invruta"))*c.getDouble(priceindex+2);
				aux3="";
				if(pref.getBoolean("saleroutep30b", true)){
					if(codigo==0){
						// No imprimir codigo
					}else{
						// Builds a field codigo characters wide and right-aligns column 0, the
						// item code, inside it; a longer code is printed whole.
						aux2="                    ".substring(0, codigo);
						aux1=c.getString(0);
						aux2 = aux2.substring(0, Math.max(0, aux2.length()-aux1.length())).concat(aux1);		    			
						aux3=aux3 + (aux2)+" ";
					}
					aux2="        ";
					// Column 8 is printed with two decimals as the multiplier, right-aligned in 8
					// characters; the unit price follows in 12.
					aux1 =String.format("%.2f",c.getDouble(8));
					aux2 = aux2.substring(0, 8-aux1.length()).concat(aux1);
					aux3=aux3 + (aux2)+" ";
					aux2="            ";
					aux1 = addcurrDouble(c.getDouble(priceindex+2));
					aux2 = aux2.substring(0, 12-aux1.length()).concat(aux1);
					aux3=aux3 + (aux2);
					PrintText(0, aux3);
				}
				c.moveToNext();
			}
		}else{
			PrintText(1, "NO HAY REGISTROS EN LA BASE DE DATOS");
		}
		db.close();
		PrintText(0, "------------------------------------------------");
		// The total line puts the quantity sum in 12 characters and the amount sum in 16 after the
		// 20-char label.
		aux3 ="TOTAL ............. ";
		aux2="            ";
		aux1= nfnum.format(totcant);
		aux2 = aux2.substring(0, 12-aux1.length()).concat(aux1);
		aux3 =aux3 + (aux2);
		aux2="                ";
		aux1 = addcurrDouble(totamt);
		aux2 = aux2.substring(0, 16-aux1.length()).concat(aux1);
		aux3 =aux3 + (aux2);
		PrintText(0, aux3);
		PrintText(0, "------------------------------------------------");
		//Mostrar IDs de almacenes
        PrintText(0, "ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1"));
        PrintText(0, "ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
        PrintText(0, "------------------------------------------------");
		PrintText(1, pref.getString("printerftr","GRACIAS POR SU COMPRA"));
		// The trailing blank lines feed paper past the tear bar before FlushPrint sends the whole
		// buffer.
		PrintText(0, " ");
		PrintText(0, " ");
		PrintText(0, " ");
		PrintText(0, " ");
		FlushPrint();
   }
   
   //Imprimir litado de carga en ruta pendiente de cargar
	public void onClickBtnprintl(View v){
		db.open();
		Cursor m;
		m=db.getAllItemsrload();
		if(m.getCount()>0){
            pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
            String aux1 = "";
            String aux2 = "";
            String aux3 = "";
            PrintText(1, pref.getString("printerhdr",""));
            PrintText(0, " ");	
            PrintText(0, "------------------------------------------------");
            PrintText(1, getResources().getText(R.string.listroute).toString());
            PrintText(0, "------------------------------------------------");
            //Fecha y Hora
            String currentDateTimeString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            PrintText(0, "FECHA / HORA: "+currentDateTimeString);
            PrintText(0, "------------------------------------------------");
            PrintText(1, " CODIGO          DESCRIPCION             CANT.");
            PrintText(1, "----------------------------------------------");
            do {
                aux3="";
                aux2="               ";
                aux1=m.getString(m.getColumnIndex("rlcodsol"));
                aux2= aux2.substring(0, Math.max(0, 15-aux1.length())).concat(aux1);
                aux3=aux3+aux2+" ";
                aux2="                      ";
                // Descriptions over 22 characters are cut; shorter ones are padded to 22, so the
                // quantity column always starts at the same position.
                if(m.getString(m.getColumnIndex("rldesc")).length()>22){
                    aux3=aux3+m.getString(m.getColumnIndex("rldesc")).substring(0, 22)+" ";
                }else{
                    aux3=aux3+m.getString(m.getColumnIndex("rldesc"))+aux2.substring(0, (22-m.getString(m.getColumnIndex("rldesc")).length()))+" ";
                }
                aux2="        ";
                // rlcant is stored as text and parsed again so nfnum shows it with two decimals.
                Double tempd=Double.valueOf(m.getString(m.getColumnIndex("rlcant")));
                aux1=nfnum.format(tempd);
                aux2= aux2.substring(0, Math.max(0, 8-aux1.length())).concat(aux1);
                aux3=aux3+aux2;
                PrintText(0, aux3);
            }while(m.moveToNext());
            PrintText(0, "------------------------------------------------");
            //Mostrar IDs de almacenes
            PrintText(0, "ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1"));
            PrintText(0, "ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
            PrintText(0, "------------------------------------------------");
            PrintText(1, pref.getString("printerftr","GRACIAS POR SU COMPRA"));
            PrintText(0, " ");
            PrintText(0, " ");
            PrintText(0, " ");
            PrintText(0, " ");
            FlushPrint();
        }else{
        	// With no pending rows, nothing is added to the print buffer.
        	Toast.makeText(this,R.string.norecordsf,Toast.LENGTH_LONG).show();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		db.close();
	}
	
	//Funcion para activar sonido indicado en el parametro
	public void plays(int sound){
		if(mp.isPlaying()){
			mp.stop();
		}
		mp.release();
		mp=MediaPlayer.create(this, sound);
		mp.start();
    }
    
    //Obtener la fecha y hora del sistema en formato yyyy-MM-dd HH:mm:ss
	public String gfdate(){
		String mydate = android.text.format.DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
		String fecha= mydate.substring(0, 11);
		String time= mydate.split("\\ ")[1] ;
		String hora= time.split("\\:")[0] ;
		String minuto= time.split("\\:")[1] ;
		String segundo= time.split("\\:")[2] ;
		if(hora.length()==1){
			hora="0"+hora;
		}
		if(minuto.length()==1){
			minuto="0"+minuto;
		}
		if(segundo.length()==1){
			segundo="0"+segundo;
		}
		return (fecha+hora+":"+minuto+":"+segundo);
	}
	
	//Funcion para checar si un Intent existe o no y se peude llamar o no
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
   
	//Boton para buscar producto
    public void OnClickBtnSearch(View view){
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
		pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		VentanaBuscar.shorttap=pref.getBoolean("phyinvp3", true);
		VentanaBuscar.f11showprice=pref.getBoolean("phyinvp4", true);
		VentanaBuscar.f11showinv=pref.getBoolean("phyinvp5", true);
		VentanaBuscar.f11showmr=pref.getBoolean("phyinvp6", false);		
		if(editCode1.length()>0) {
    		Intent intent3 = new Intent(this,VentanaBuscar.class);
    		intent3.putExtra("host", "http://"+pref.getString("server", "server.example:6002"));
    		intent3.putExtra("consulta", editCode1.getText().toString());
    	    // noprecio "-1" and the preciodf1b price list are passed as given; the result returns
    	    // through request code 1.
    	    intent3.putExtra("noprecio","-1");
    	    intent3.putExtra("preciodt",pref.getString("preciodf1b", "0"));
            intent3.putExtra("onl",pref.getBoolean("saleroutep26b", true));
    	    startActivityForResult(intent3, 1);
    	} else {
			Toast.makeText(this,R.string.errorcodelen,Toast.LENGTH_LONG).show();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    	
    }
    
    //Funcion para dar formato de moneda (US) a un double
    public String addcurrDouble(Double val) {
        return nf.format(val);
    }
	
	//Funcion para validar si un String es o no convertible a valor numerico y devolverlo
    
    public Double getdvalue(String val){
    	Double temp=0.0;
    	try{
    	    temp=Double.parseDouble(val);
    	}catch(NumberFormatException e){
    	    temp=0.0;
    	}
    	return temp;    	
    }
    
    //Funcion para checar si el valor ingresado es valido como cantidad capturada
    //Valida si es numerico y no mayor a 99999.99
    public boolean checkqty(String qtys){
		double lqty=0.0;
		boolean aprvd=true;
		try{
			lqty=Double.parseDouble(qtys);
		}catch(NumberFormatException e){
			aprvd=false;
		}
		if(aprvd){
			if(lqty>99999.99){
				aprvd=false;	
			}	
		}	
		if(!aprvd) Toast.makeText(this,R.string.quantityerror,Toast.LENGTH_LONG).show();    		  		
    	return aprvd;
    }
    
    //Funcion para enviar un linea al buffer fisico de impresion
	public void PrintText(int align,String data) {
		  // Lines are aligned against this 48-space template, the printer line width used by the
		  // report layouts above.
		  String bline="                                                ";//Manejar con espacios el alineado
		  // Each line of a multi-line text is aligned on its own, then appended to canvasprint
		  // with a newline.
		  String[] aux3=data.split("\n"); //separar por salto de linea
		  int aux1=0;
		  switch(align){
		  	case 0: break; // Sin procesar
		  	case 1: 
		  			for(int i=0;i<aux3.length;i++){
		  				// Centering pads with half the free space, for example (48 - 20) / 2 = 14
		  				// spaces for a 20-char line. Lines over 48 characters get no padding.
		  				aux1=(bline.length()-aux3[i].length())/2; 
		  				if(aux1<0) aux1=0; 
		  				aux3[i]=bline.substring(0, aux1).concat(aux3[i]);
		  			}
			  		break; //Centrar
		  	case 2:
		  			for(int i=0;i<aux3.length;i++){
		  				// Right alignment pads with all the free space, for example 28 spaces for
		  				// a 20-char line.
		  				aux1=bline.length()-aux3[i].length(); 
		  				if(aux1<0) aux1=0; 
		  				aux3[i]=bline.substring(0, aux1).concat(aux3[i]);
		  			}
			  		break; //Alinear a la derecha
		  }
		  for(int i=0;i<aux3.length;i++){
			  canvasprint+=aux3[i]+"\n";
		  }
	}

    //Funcion para despachar el buffer de impresion hacia la impresora
	public void FlushPrint() {
		pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
	    if(pref.getBoolean("printdocs", true)) {
	    	if( canvasprint!=null && !canvasprint.equals("")){
	    	    BxlService mBxlService = new BxlService();
	    	    if(pref.getBoolean("bluetp",true)){
	    		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    			                
	    			if (mBluetoothAdapter == null) {
		                Toast.makeText(this, "SU DISPOSITIVO ANDROID NO SOPORTA LA INTERFAZ BLUETOOTH", Toast.LENGTH_LONG).show();
	    				Toast.makeText(this, "SU DISPOSITIVO ANDROID NO SOPORTA LA INTERFAZ BLUETOOTH", Toast.LENGTH_LONG).show();
		            }else{
		            	if (!mBluetoothAdapter.isEnabled()) {
			                Toast.makeText(this, "EL BLUETOOTH DE SU DISPOSITIVO ESTA DESHABILITADO", Toast.LENGTH_LONG).show();
			                Toast.makeText(this, "EL BLUETOOTH DE SU DISPOSITIVO ESTA DESHABILITADO", Toast.LENGTH_LONG).show();
			            }else{
							try{
								if(mBxlService.Connect(pref.getString("printerbd","")) == 0) {
									mBxlService.PrintText(canvasprint, 0, 0, 0);
									// On success the sent text is saved in canvasprintant and the
									// buffer is reset for the next report.
									canvasprintant=canvasprint;
									canvasprint="";
								} else {
									Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();
									Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();
								}	    				
							}catch (Exception err){
									Toast.makeText(this, "ERROR DE CONEXION CON IMPRESORA", Toast.LENGTH_LONG).show();
									Toast.makeText(this, "ERROR DE CONEXION CON IMPRESORA", Toast.LENGTH_LONG).show();
							}	
			            }
		            }
	    		}else{
	    			// An unparsable port is read as 0 by checkint.
	    			if(mBxlService.Connect(pref.getString("printerip",""), checkint(pref.getString("printerport","9100"))) == 0) {
		    			mBxlService.PrintText(canvasprint, 0, 0, 0);
		    			canvasprintant=canvasprint;
		    			canvasprint="";
		    		} else {
		    			Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();
		    			Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();
		    		}	
	    		}
	    		// Disconnect is tried after every attempt, whether the connect worked or not.
	    		if(mBxlService.Disconnect() != 0) {
		    		Toast.makeText(this, "ERROR NO DESCONECTADO", Toast.LENGTH_LONG).show();
		    		Toast.makeText(this, "ERROR NO DESCONECTADO", Toast.LENGTH_LONG).show();
		    	}
	    	}
	    }
	}
	
	//Funcion para devolver un valor numero entero dada una cadena como entrada
	public int checkint(String myns) {
	    int myNum = 0;
	    try {
	        myNum = Integer.parseInt(myns);
	    } catch(NumberFormatException nfe) {}
	    return myNum;
	}
	
	//Boton para activar/desactivar tethering
	public void OnClickTetheronoff(View view){
		    
		    WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

		    Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();   
		    
		    // When Wi-Fi is on, it is turned off before the hotspot is enabled, and the method
		    // returns.
		    if(wifiManager.isWifiEnabled()){
			    wifiManager.setWifiEnabled(false);
			    for (Method method: wmMethods){
			        if (method.getName().equals("setWifiApEnabled")){
			            try{
			                method.invoke(wifiManager, null, true);                
			            }
			            catch (Exception ex){}
			            break;
			        }
			    }
			    return;
		    }
		    // Otherwise the hotspot is disabled first, then Wi-Fi is enabled.
		    for (Method method: wmMethods){
	            if (method.getName().equals("setWifiApEnabled")){
	                try{
	                    method.invoke(wifiManager, null, false);
	                }
	                catch (Exception ex){}
	                break;
	            }
	        }
		    wifiManager.setWifiEnabled(true);
	}

	
	// Opcion del menu principal: Menu options
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
        
        
        case R.id.config:
            i = new Intent(this, Preferencias.class);
            startActivity(i);
            break; 
        case R.id.network:
        	i = new Intent(this, NetPrefs.class);
            startActivity(i);
            break;
        case R.id.calculator:
        	// The calculator package comes from the calcpack preference; a null launch intent or
        	// one that no activity handles only shows a toast.
        	i = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc")); 
        	if(i!=null && isCallable(i)){
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(editCode1.getWindowToken(), 0);
        		startActivity(i);
        	}else{
        		Toast.makeText(this,R.string.calcna,Toast.LENGTH_LONG).show();
        	}
        	break;
        case R.id.acercaDe:
        	i = new Intent(this, AcercaDe.class);
            startActivity(i);
            break;
        
        }
        // Returns false for every item, including those handled above.
        return false;
    }	
	
	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.menusroute, menu);
	    return true;
	    } 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Back asks for confirmation only when listloadr has entries; otherwise the default key
	    // handling runs.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(listloadr.size()>0)) {
	        new AlertDialog.Builder(this)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setTitle(R.string.quit)
	                .setMessage(R.string.losslist)
	                .setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
	                    //Limpiar datos y salir
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// Clears this screen's active flag before finishing.
	                    	active7=false;
		                    Rload.this.finish();
	                    }

	                })
	                .setNegativeButton(R.string.nom, null)
	                .show();
	        handled = true;
	    }else{
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}		
}
