/*
 * Lets the user pick a date range, shows how many route orders in it were already sent and how
 * many are still pending, and sends the pending ones to the server. One DatePicker serves both the
 * start and end fields. entryt, set by whichever field has focus, decides whether the picker
 * writes fecha1 or fecha2. Both the info and send actions widen those dates to whole-day
 * timestamps before querying. Sending builds one XML document per pending order, posts it, and
 * marks the order done with the server's document number; the static activeN flags mark this
 * screen as the current one.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendOrders extends Activity {
	SharedPreferences pref;
	Calendar c;
	DBAdapter db = new DBAdapter(this);
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US); //para manejo de cantidades a formato moneda
	NumberFormat nfnum=NumberFormat.getNumberInstance(Locale.US); //neutral
	Cursor lc,lc2;
	String cfixp;
	Integer cfixpi;
	EditText editText1,editText2;	
	TextView textView4,textView6;
	DatePicker datePicker1;
	DatePicker.OnDateChangedListener mydcl=null;
	String fecha1="",fecha2="";
	boolean entryt=true;
	public static Boolean active13=true;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendorders);

		pref = getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
		// The title shows the server title when saleroutep26 is on, otherwise the offline text.
		if (pref.getBoolean("saleroutep26", true)) { 
			setTitle(NetPrefs.servertitle);
		}
		else {
			setTitle(getResources().getText(R.string.offline).toString());
		}

		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView6 = (TextView) findViewById(R.id.textView6);
		datePicker1=(DatePicker) findViewById(R.id.datePicker1);				
        //flag de activity activa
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
		active13=false;
		Showorder.active14=false;
		// Ends with only this screen's flag set; onKeyDown clears it again on back.
		active13=true;
		
		// Fixes nfnum to exactly two decimals, so 5 formats as 5.00.
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		editText1.setInputType(InputType.TYPE_NULL);//disable keyboard
		editText2.setInputType(InputType.TYPE_NULL);//disable keyboard
		
		c = Calendar.getInstance();
		// Both fields, and fecha1/fecha2 below, start at today's date from gfodate.
		editText1.setText(gfodate());
		editText2.setText(gfodate());

		editText1.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus decides which field the shared picker fills: the start field sets entryt
				// true and the end field sets it false.
				if (hasFocus) {entryt=true;}
			}});
		editText2.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {entryt=false;}
			}});	

		// Builds a zero-padded "yyyy-MM-dd " from the picker, with the trailing space that gfodate
		// gives. getMonth is zero-based, so month 2 and day 5 give 03 and 05. The result replaces
		// fecha1 or fecha2 with a bare date, so the next button press adds the time again.
		mydcl = new OnDateChangedListener() {@Override public void onDateChanged(DatePicker dp, int newYear, int newMonth, int newDay) {
			if(entryt){
				String day=""+datePicker1.getDayOfMonth();
				String month=""+(datePicker1.getMonth()+1);
				if(day.length()==1){day="0"+day;}
				if(month.length()==1){month="0"+month;}

				fecha1=datePicker1.getYear()+"-"+month+"-"+day+" ";
				editText1.setText(fecha1);
			}
			else{
				String day=""+datePicker1.getDayOfMonth();
				String month=""+(datePicker1.getMonth()+1);
				if(day.length()==1){day="0"+day;}
				if(month.length()==1){month="0"+month;}

				fecha2=datePicker1.getYear()+"-"+month+"-"+day+" ";
				editText2.setText(fecha2);
			}	
		}};
		// The picker starts on today's date and reports every change to mydcl.
		datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), mydcl);	

		fecha1=gfodate();
		fecha2=gfodate();
		// The start field gets focus first, so the first pick sets fecha1.
		editText1.requestFocus();

	} 

	public void OnClickBtnReturn(View vw) {
		this.finish();
	}
	public void OnClickBtnInfo(View vw){
		// Dates still without a time (shorter than 12 chars) become whole-day bounds, 00:00:00 for
		// the start and 23:59:59 for the end. Each is checked on its own, so a bound picked again
		// after a press gets its time again. Once extended, a bound is longer than 12 chars, so
		// repeated presses do not append twice.
		if(fecha1.length()<12){
			fecha1=fecha1+"00:00:00";
		}
		if(fecha2.length()<12){
			fecha2=fecha2+"23:59:59";
		}
		db.open();
		// The first count is of orders already sent and the second of orders still pending, both
		// over the same range.
		lc=db.getAllPosxDateSent(fecha1, fecha2);
		textView4.setText(""+lc.getCount());
		lc.close();
		lc=db.getAllPosxDateTbs(fecha1, fecha2); //obtiene pedidos sin exito
		textView6.setText(""+lc.getCount());
		lc.close();
		db.close();
	}

	public void OnClickBtnSend(View vw) {
		if(fecha1.length()<12){
			fecha1=fecha1+"00:00:00";
		}
		if(fecha2.length()<12){
			fecha2=fecha2+"23:59:59";
		}
		Boolean jobres=true;
		String lstore;
		db.open();
		lc=db.getAllPosxDateTbs(fecha1, fecha2); //obtiene pedidos sin exito
		if(lc.moveToFirst()){
			SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
			// The store sent with every order is srstore when rslink is on, else servsto; both
			// default to 1.
			if (pref.getBoolean("rslink", true)) { //obtiene alm online f(link o pparms)
				lstore=pref.getString("srstore", "1");
			}
			else {
				lstore=pref.getString("servsto", "1");
			}	
			do{
				// Detail rows are fetched by the order's localno, and each becomes one Registro
				// element, so an order with three lines yields three Registro entries inside one
				// VtaRuta; an order with no lines goes with none.
				lc2=db.getAllPosxlnodetail(lc.getInt(lc.getColumnIndex("localno"))); //obtiene datos de esa orden local
				// Cursor values are concatenated into the XML as read; referencia is always empty.
				String xml="<VtaRuta tienda=\""+lstore+"\" referencia=\"\" numcte=\""+lc.getString(lc.getColumnIndex("pcustno"))+"\">";				
				if(lc2.moveToFirst())
				do{
					xml=xml+"<Registro>" +
							"<recno>"+lc2.getString(lc2.getColumnIndex("_id"))+"</recno>" +
							"<codsol>"+lc2.getString(lc2.getColumnIndex("codsol"))+"</codsol>" +
							"<cantidad>"+lc2.getString(lc2.getColumnIndex("cantidad"))+"</cantidad>" +
							"<mult>"+lc2.getString(lc2.getColumnIndex("mult"))+"</mult>" +
							"<importe>"+lc2.getString(lc2.getColumnIndex("extprice"))+"</importe>" +
							"<codigo>"+lc2.getString(lc2.getColumnIndex("codigo"))+"</codigo>" +
							"</Registro>";
				}while(lc2.moveToNext());						
				lc2.close();
				xml=xml+"</VtaRuta>";				
				if(rutinas_comunicacion.postEnvioDocVtaRuta("http://"+pref.getString("server", "server.example:6002"),lstore,xml,pref.getString("phoneid", ""))){ //manda 1 pedido
					//actualiza status a completado y guarda folio
					db.updatepos1(1,checkint(rutinas_comunicacion.regresa_valor("numdoc")),lc.getInt(lc.getColumnIndex("localno")));								
				}
				else{ //no llegó
					// A failure does not stop the loop. Later orders are still tried, and only the
					// final toast shows that at least one failed.
					jobres=false;
				}			
			}while(lc.moveToNext());

			if (jobres){
				Toast.makeText(getApplicationContext(), R.string.jobdoneok, Toast.LENGTH_LONG).show();	
			}
			else{
				Toast.makeText(getApplicationContext(), R.string.jobdonenotok, Toast.LENGTH_LONG).show();
			}
		}					
		else{ //no hay ped a reportar		
			Toast.makeText(getApplicationContext(), R.string.posnotavtbs, Toast.LENGTH_LONG).show();
		}
		lc.close();
		db.close();		
	}
	
    public String gfodate(){ //obtiene fecha actual del dispositivo en formato para txSQLite    
    	String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
    	// Returns just the date plus the format's trailing space, 11 chars in all, so appending a
    	// time yields a full timestamp.
    	String fecha=mydate.substring(0,11);
    	return fecha;
    }
    
    public int checkint(String myns){
    	int myNum = 0;
        	try { 
        	    myNum = Integer.parseInt(myns); 
        	} catch(NumberFormatException nfe) { }
        return myNum;
    }
    
    /**
     * True when at least one activity can handle the intent under default matching.
     */
    public boolean isCallable(Intent intent) {
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.acercaDe:
            Intent i = new Intent(this, AcercaDe.class);
            startActivity(i);
            break;
        case R.id.network:
            Intent i3 = new Intent(this, NetPrefs.class);
            startActivity(i3);
            break;
        case R.id.config:
            Intent i2 = new Intent(this, Preferencias.class);
            startActivity(i2);
            break;
        case R.id.calculator:
            // The calculator package comes from the calcpack preference. If it has no launch
            // intent, or nothing resolves it, a toast is shown instead.
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
        	if (LaunchIntent != null && isCallable(LaunchIntent)) {
            	//ocultar teclado softinput para que no interfiera con la calc.
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        		startActivity(LaunchIntent);
        		}
            	else {
            		Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
            	}
            break;        
            }
        // Always returns false, including for items it handled.
        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menusroute, menu);
        return true;
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value=true;
		// Back sets Ordersruta.active5, clears this screen's flag, finishes and consumes the key;
		// all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Ordersruta.active5=true;
			active13=false;
			finish();
		}
		else {value = super.onKeyDown(keyCode, event);}
		return value;
	}		

}
