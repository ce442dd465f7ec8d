/*
 * Runs the route-closing ("corte Z") screen of the sales app, built around one text buffer that is
 * printed in 48-column lines. PrintText adds lines to the static canvasprint buffer, and
 * FlushPrint sends the whole buffer to a Bixolon printer over Bluetooth or TCP and then empties
 * it. The buffer is filled by the Z report, the sales-by-item report and the ticket reprint. The Z
 * report reads its running totals from SharedPreferences, posts XML summaries, tickets and
 * optionally inventory to the route server, and resets those totals only when the server accepts
 * the close. Two-step date picking and a two-tap reprint keep state in fields across clicks.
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
import android.net.ParseException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.android.library.BxlService;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity for closing a route: it shows the running sales and cancel counters kept in
 * preferences, prints reports and posts the close to the server.
 */
public class RouteClose extends Activity {

	EditText editText1;
	SharedPreferences pref;
	public String contents;
	public String format;
	public String multiplier;
	public Boolean canti = false;
	/**
	 * Formats amounts as US currency for the printed and shown totals, e.g. 1234.5 becomes
	 * "$1,234.50".
	 */
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
	NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
	/**
	 * Database adapter created with this activity; each method opens it before use and closes it
	 * when done.
	 */
	DBAdapter db = new DBAdapter(this);
	Double tempd1 = 0.0;
	Double tempd2;
	long id;
	/**
	 * Shared print buffer: PrintText appends finished lines with newlines, and FlushPrint sends
	 * and clears it. Because it is static, text added by any method stays queued until the next
	 * flush.
	 */
	static public String canvasprint = "";
	/**
	 * Copy of the buffer as it stood at the last flush attempt.
	 */
	static public String canvasprintant = "";
	
	TextView textView2;
	TextView textView5;
	TextView textView7;
	TextView textView9;
	TextView textView12;
	TextView textView14;
	TextView textView15;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	CheckBox checkBox1;
	CheckBox checkBox2;
	View linearLayout01;
	View linearLayout02;
	DatePicker datePicker1;
	
	/**
	 * Set true in onCreate while the other screens' activeN flags are set false, and set false
	 * when the user confirms leaving with the back key.
	 */
	static public Boolean active9 = true;
	/**
	 * True makes onClickPrintSales open the date-range panel; false makes it print straight into
	 * the current buffer from the last Z date to now. The Z report sets it false, and
	 * PrintSalesRep2 and result code 2 set it back to true.
	 */
	boolean salerepmode = true;
	/**
	 * Step of the two-date picker: 1 waits for the start date, 2 waits for the end date.
	 */
	int salerepstep = 1;
	/**
	 * Range bounds as "yyyy-MM-dd HH:mm:ss" strings; fecha1 starts at 00:00:00 and fecha2 ends at
	 * 23:59:59 of the chosen days.
	 */
	String fecha1 = "";
	String fecha2 = "";
	/**
	 * False until the first reprint tap shows the ticket-number box; the second tap or Enter
	 * prints and sets it false again.
	 */
	boolean reprint = false;
	CurrencytoWords w = new CurrencytoWords();
	List<HashMap<String, String>> ventas = new ArrayList<HashMap<String, String>>();
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loads the layout and preferences, sets the title, marks this screen active and fills the
		// counter labels from the stored route totals.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeclose);
		pref = getSharedPreferences("beltavel.apps.tips_preferences",
				Activity.MODE_PRIVATE);
		// The title is the server title when the saleroutep26b preference is on, and the "offline"
		// string otherwise.
		if (pref.getBoolean("saleroutep26b", false)) {
			setTitle(NetPrefs.servertitle);
		}
		else
		{
			setTitle(getResources().getText(R.string.offline).toString());
		}
		nfnum.setMaximumFractionDigits(2);
		nfnum.setMinimumFractionDigits(2);
		// Only this screen's flag ends up true, so other screens can tell which one is current.
		Iteminfo.active1 = false;
		Physicalinventry.active2 = false;
		Priceaudit.active3 = false;
		Mreception.active4 = false;
		Ordersruta.active5 = false;
		CustInfo.active6 = false;
		Rload.active7 = false;
		Saleroute1.active8 = false;
		active9 = true;
		Transfer.active10 = false;
		Posruta.active11 = false;
		Vtaruta.active12 = false;
		SendOrders.active13 = false;
		Showorder.active14 = false;

		// variables de las etiquetas
		textView2 = (TextView) findViewById(R.id.textView2);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView9 = (TextView) findViewById(R.id.textView9);
		textView12 = (TextView) findViewById(R.id.textView12);
		textView14 = (TextView) findViewById(R.id.textView14);
		textView15 = (TextView) findViewById(R.id.textView15);
		editText1 = (EditText) findViewById(R.id.editText1);
		button1  = (Button) findViewById(R.id.button1);
		button2  = (Button) findViewById(R.id.button2);
		button3  = (Button) findViewById(R.id.button3);
		button4  = (Button) findViewById(R.id.button4);
		checkBox1  = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2  = (CheckBox) findViewById(R.id.checkBox2);
		linearLayout01  = findViewById(R.id.linearLayout01);
		linearLayout02  = findViewById(R.id.linearLayout02);
		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
		// Counters come from preferences with defaults 0 and "0.00", so a fresh install shows zero
		// counts and "$0.00".
		textView2.setText("" + pref.getInt("transctrsr", 0));
		textView5.setText(addcurr(pref.getString("totvtasr", "0.00")));
		textView7.setText("" + pref.getInt("cancelctrsr", 0));
		textView9.setText(addcurr(pref.getString("totcansr", "0.00")));
		// The third label adds the stored sales total and the stored cancel total; getdvalue turns
		// an unparsable string into 0.0.
		tempd1 = getdvalue(pref.getString("totvtasr", "0.00"));
		tempd2 = getdvalue(pref.getString("totcansr", "0.00"));
		tempd1 = tempd1 + tempd2 ;
		textView12.setText(addcurr(tempd1.toString()));

		// configura el listener para el edittext
		View.OnKeyListener okl = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The listener returns true only for the Enter key-up, which runs the reprint.
				// Every other key returns false so the EditText still receives the digits.
				boolean retval = true;
				// If the event is a key-up event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_UP)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
						onClickReprintTicket(button1);
				}
				else
				{
					retval = false;
				}
				return retval;
			}
		};
		// Enter in the ticket-number box counts as the second reprint tap.
		editText1.setOnKeyListener(okl);		
		}
	
	/**
	 * Request code 1 comes back from the inventory preview and code 2 from the sales preview. On
	 * RESULT_OK both flush whatever is in the print buffer, and code 2 also resets salerepmode to
	 * true.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				OnClickPrintInv(button1);
			}
		}
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				salerepmode = true;
				FlushPrint();	
			}
		}
	}

	
	/**
	 * Adds only a centred header to the buffer without flushing, so it prints with the next flush.
	 */
	public void OnclickPrintInvExit(View Button) {
		PrintText(1,getResources().getText(R.string.invrouteexit).toString()); //imprime encabezado
	}
	
	/**
	 * Opens the inventory preview with a return header. A RESULT_OK answer comes back as request
	 * code 1 and triggers printing.
	 */
	public void OnClickPrintInvPrev(View Button) {
		Intent i = new Intent(this, InvRepPrev.class);
		i.putExtra("header",getResources().getText(R.string.invroutereturn).toString());
		startActivityForResult(i, 1);
	}
	
	/**
	 * Sends the current buffer as it stands.
	 */
	public void OnClickPrintInv(View Button) {
		FlushPrint();
	}
	
	/**
	 * Closes the route. It uploads new customers, builds the Z report in the buffer and posts the
	 * CorteRuta summary. If the server accepts it, the method resets the counters and sends each
	 * ticket in the range. It can also send the unload inventory and then prints. Counters are
	 * reset only after a successful CorteRuta post, so a failed post leaves the same totals to
	 * report next time.
	 */
	public void OnClickPrintCortez(View Button) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefed = pref.edit();
		db.open();
		// Each local customer marked as new is posted with the phone id. On success the server's
		// returned code is written into the customer record and its sales with setCltNoCust and
		// setCltNoVta.
		Cursor c = db.getAllNewCust();
		if (c.getCount() != 0) {
			do {
				int clienten = c.getInt(c.getColumnIndex("numero"));
				if (rutinas_comunicacion
						.postEditCliente("http://"
								+ pref.getString("server",
										"routeserver.example:6002"), ""
								+ clienten, c.getString(c
								.getColumnIndex("nombre")), c.getString(c
								.getColumnIndex("direccion")), c.getString(c
								.getColumnIndex("num_ext")), c.getString(c
								.getColumnIndex("num_int")), c.getString(c
								.getColumnIndex("colonia")), c.getString(c
								.getColumnIndex("ciudad")),
						c.getString(c.getColumnIndex("estado")),
						c.getString(c.getColumnIndex("codigopostal")),
						c.getString(c.getColumnIndex("telefono")),
						c.getString(c.getColumnIndex("rfc")), c.getString(c
								.getColumnIndex("curp")), c.getString(c
								.getColumnIndex("email")), c.getString(c
								.getColumnIndex("contacto1"))
								, pref.getString("phoneid", "1234567890"),
						true // verdadero cliente nuevo
						, db, pref, prefed)) {
					db.setCltNoCust("" + clienten, rutinas_comunicacion.codigo);
					db.setCltNoVta("" + clienten, rutinas_comunicacion.codigo);
					Toast.makeText(this, rutinas_comunicacion.mensaje,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, rutinas_comunicacion.mensaje,
							Toast.LENGTH_LONG).show();
				}
				;
			} while (c.moveToNext());
		}
		c.close();
		// Set when any ticket upload fails; that blocks the inventory unload below.
		boolean error = false;
		String localstore = "";
		// The route store comes from srstoreb when rslinkb is on (the default) and from servsto
		// otherwise.
		if (pref.getBoolean("rslinkb", true)) {
			localstore = pref.getString("srstoreb", "1");
		} else
			localstore = pref.getString("servsto", "1");

		String mainstore = pref.getString("saleroutep27b", "1");
		int delticket = pref.getInt("fromtick", 1);
		// srticketno holds the next ticket number, so the last one issued is one less. For
		// example, fromtick 5 and srticketno 12 cover tickets 5 to 11.
		int alticket = pref.getInt("srticketno", 1) - 1;
		String lastzdate = pref.getString("lastzdate", "");
		// Number of this Z close, one past the last one stored. It is saved back only when the
		// server accepts the close.
		int zconsec = pref.getInt("zconsec", 0) + 1;
		int canctr = pref.getInt("cancelctrsr", 0);
		Double totcan = getdvalue(pref.getString("totcansr", "0.00"));
		int vtactr = pref.getInt("transctrsr", 0);
		Double vtatot = getdvalue(pref.getString("totvtasr", "0.00"));
		String aux3 = "";
		String aux2 = "";
		String aux1 = "";
		// The header is centred, because align 1 pads each line by half the space left of 48
		// columns.
		PrintText(1, pref.getString("printerhdr", ""));
		PrintText(0, " ");
		PrintText(0, "------------------------------------------------");
		PrintText(1,
				getResources().getText(R.string.cortez).toString() + " No.:"
						+ zconsec);
		PrintText(0, "------------------------------------------------");
		PrintText(0, "DE LA FECHA / HORA: " + lastzdate);
		PrintText(0, " A LA FECHA / HORA: " + gfdate());
		PrintText(0, "------------------------------------------------");
		PrintText(0, "DE LA NOTA NO.: " + delticket + " A LA NOTA NO.: "
				+ alticket);
		PrintText(0, "------------------------------------------------");

		// Each counter line is the label, then spaces, then the value right-aligned to 48 columns.
		// For example, a 12-character label and "$1,234.50" (9 characters) get 27 spaces. Label
		// and value together must not exceed 48 characters, or the substring length turns negative
		// and throws.
		aux3 = getResources().getText(R.string.transqty).toString();
		aux2 = "" + vtactr;
		aux1 = "                                                ";
		aux1 = aux1.substring(0, (48 - aux2.length() - aux3.length()));
		aux3 = aux3 + aux1 + aux2;
		PrintText(0, aux3);

		aux3 = getResources().getText(R.string.totsales).toString();
		aux2 = addcurrDouble(vtatot);
		aux1 = "                                                ";
		aux1 = aux1.substring(0, (48 - aux2.length() - aux3.length()));
		aux3 = aux3 + aux1 + aux2;
		PrintText(0, aux3);

		aux3 = getResources().getText(R.string.cancelno).toString();
		aux2 = "" + canctr;
		aux1 = "                                                ";
		aux1 = aux1.substring(0, (48 - aux2.length() - aux3.length()));
		aux3 = aux3 + aux1 + aux2;
		PrintText(0, aux3);

		aux3 = getResources().getText(R.string.totcancel).toString();
		aux2 = addcurrDouble(totcan);
		aux1 = "                                                ";
		aux1 = aux1.substring(0, (48 - aux2.length() - aux3.length()));
		aux3 = aux3 + aux1 + aux2;
		PrintText(0, aux3);

		PrintText(1, "------------------------------------------------");
		aux3 = getResources().getText(R.string.netsales).toString();
		tempd1 = getdvalue(pref.getString("totvtasr", "0.00"));
		tempd2 = getdvalue(pref.getString("totcansr", "0.00"));
		tempd1 = tempd1 + tempd2 ;
		aux2 = addcurr(tempd1.toString());
		aux1 = "                                                ";
		aux1 = aux1.substring(0, (48 - aux2.length() - aux3.length()));
		aux3 = aux3 + aux1 + aux2;
		PrintText(0, aux3);

		PrintText(0, "------------------------------------------------");
		PrintText(0, "ALMACEN ORIGEN:" + mainstore);
		PrintText(0, "ALMACEN DE RUTA:" + localstore);
		PrintText(0, "------------------------------------------------");
		// With checkBox1 checked, salerepmode is set false so onClickPrintSales prints the item
		// report since the last Z date straight into this buffer, with no header or footer and no
		// flush.
		if (checkBox1.isChecked()) {
			salerepmode = false;
			onClickPrintSales(button1);
		}

		PrintText(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
		PrintText(0, " ");
		PrintText(0, " ");
		PrintText(0, " ");
		PrintText(0, " ");
		// The report text built so far is stored in the audit table before any server call, so it
		// is kept even if the posts fail.
		db.open();
		db.insertItemauditrs(pref.getString("posno", "1"), zconsec, gfdate(),
				canvasprint, 1);
		db.close();
		// Summary sent to the server: route store, POS "1", sales and cancel totals, and a fixed
		// zero tax field.
		String xml = "<CorteRuta tienda=\"" + localstore + "\" " + "numpos="
				+ "\"1\" " + "total=\"" + vtatot.toString() + "\" " + "cancel="
				+ "\"" + totcan.toString() + "\" " + "ivadeptos=\"" + "0.0"
				+ "\"" + ">" + "</CorteRuta>";
		if (rutinas_comunicacion.postGral("http://"
				+ pref.getString("server", "routeserver.example:6002"),
				"CorteRuta", xml, pref.getString("phoneid", ""))) {
			db.open();
			id = db.insertItemcortez(zconsec, pref.getString("srstoreb", "1"),
					gfdate(), canctr, totcan, vtactr, vtatot);
			Toast.makeText(this, rutinas_comunicacion.mensaje,
					Toast.LENGTH_LONG).show();
			// From here on the close is accepted: the counters are zeroed, fromtick moves past the
			// last ticket, lastzdate becomes now and zconsec is saved. All of these go in one
			// commit.
			canctr = 0;
			totcan = 0.0;
			vtactr = 0;
			vtatot = 0.0;
			prefed = pref.edit();
			prefed.putInt("fromtick", alticket + 1);
			prefed.putString("lastzdate", gfdate());
			prefed.putInt("zconsec", zconsec);
			prefed.putInt("cancelctrsr", canctr);
			prefed.putString("totcansr", Double.toString(totcan));
			prefed.putInt("transctrsr", vtactr);
			prefed.putString("totvtasr", Double.toString(vtatot));
			prefed.commit();
			textView2.setText("" + pref.getInt("transctrsr", 0));
			textView5.setText(addcurr(pref.getString("totvtasr", "0.00")));
			textView7.setText("" + pref.getInt("cancelctrsr", 0));
			textView9.setText(addcurr(pref.getString("totcansr", "0.00")));
			tempd1 = getdvalue(pref.getString("totvtasr", "0.00"));
			tempd2 = getdvalue(pref.getString("totcansr", "0.00"));
			tempd1 = tempd1 - tempd2 ;
			textView12.setText(addcurr(tempd1.toString()));
			// Sends every ticket from fromtick to the last issued one. Ticket numbers with no rows
			// only show a "nothing to process" toast.
			for (int i1 = delticket; i1 < alticket + 1; i1++) {
				c = db.getTicketData(i1);
				if (c.moveToFirst()) {
					// One VentasRuta document per ticket: the header uses the first row's POS and
					// customer, and one Registro per line holds the codes, quantity, multiplier
					// and amount.
					xml = "<VentasRuta tienda=\"" + localstore + "\" " + "numpos="
							+ "\"" + c.getInt(c.getColumnIndex("posno"))
							+ "\" " + "folio=" + "\"" + i1 + "\" "
							+ "numcte=" + "\""
							+ c.getString(c.getColumnIndex("cust")) + "\">";
					for (int i = 0; i < c.getCount(); i++) {
					xml = xml + "<Registro>" + "<codsol>"
							+ c.getString(c.getColumnIndex("codsol"))
							+ "</codsol>" + "<codigo>"
							+ c.getString(c.getColumnIndex("codigopsr"))
							+ "</codigo>" + "<cantidad>"
							+ c.getDouble(c.getColumnIndex("qty"))
							+ "</cantidad>" + "<mult>"
							+ c.getDouble(c.getColumnIndex("multsr"))
							+ "</mult>" + "<importe>"
							+ c.getDouble(c.getColumnIndex("amt"))
							+ "</importe>" + "</Registro>";
					c.moveToNext();
					}
					xml = xml + "</VentasRuta>";
					
					if (rutinas_comunicacion.postGral("http://"
							+ pref.getString("server",
									"routeserver.example:6002"),
							"VentasRuta", xml, pref.getString("phoneid", ""))) {
						Toast.makeText(this, rutinas_comunicacion.mensaje,
								Toast.LENGTH_LONG).show();
					} else {
						// A failed ticket post does not stop the loop; the rest are still sent,
						// but the flag blocks the inventory unload.
						error = true;
						Toast.makeText(this, rutinas_comunicacion.mensaje,
								Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(this, "NO HAY REGISTROS POR PROCESAR",
							Toast.LENGTH_LONG).show();
				c.close();
			}

			db.close();
		} else {
			Toast.makeText(this, rutinas_comunicacion.mensaje,
					Toast.LENGTH_LONG).show();
		}
		// The unload runs only when checkBox2 is checked and no ticket post failed. It does not
		// check whether the CorteRuta post succeeded.
		if (checkBox2.isChecked() && (!error)) {
			db.open();
			// Columns 0 and 2 of this cursor are the item code and quantity. Each row is sent with
			// multiplier 1 and amount 0, from the route store to the main store.
			c = db.getAllItemsmnlusInvnotZ();
			c.moveToFirst();
			if (c.getCount() != 0) {
				xml = "<DescargaRuta tiendao=\"" + localstore + "\" "
						+ "tiendad=\"" + mainstore + "\">";
				for (int i = 0; i < c.getCount(); i++) {
					xml = xml + "<Registro>" + "<codigo>" + c.getString(0)
							+ "</codigo>" 
					+ "<cantidad>" + c.getDouble(2)
							+ "</cantidad>" + "<mult>1</mult>"
							+ "<importe>0</importe>" + "</Registro>";
					c.moveToNext();
				}
				xml = xml + "</DescargaRuta>";
				if (rutinas_comunicacion.postGral("http://"
						+ pref.getString("server",
								"routeserver.example:6002"), "DescargaRuta",
						xml, pref.getString("phoneid", ""))) {
					// Local inventory is zeroed only after the server accepts the unload.
					db.setinvtozero();
					Toast.makeText(this, rutinas_comunicacion.mensaje,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, rutinas_comunicacion.mensaje,
							Toast.LENGTH_LONG).show();
				}

			} else
				Toast.makeText(this, "NO HAY REGISTROS POR PROCESAR",
						Toast.LENGTH_LONG).show();
			c.close();
			db.close();
		}
		// Prints whatever the Z report queued, including the optional item report.
		FlushPrint();
	}

	/**
	 * Either opens the date-range panel for an interactive report or, inside a Z close, prints
	 * from lastzdate to now. The fallback start "2013-01-01 00:00:00" is used when no close has
	 * been stored yet.
	 */
	public void onClickPrintSales(View v) {
		pref = getSharedPreferences("beltavel.apps.tips_preferences",
				Activity.MODE_PRIVATE);
		// The panel shows the start-date prompt (textView14) first; onclickacceptrep switches it
		// to the end-date prompt.
		if (salerepmode) {
			linearLayout01.setVisibility(View.GONE);
			linearLayout02.setVisibility(View.VISIBLE);
			textView14.setVisibility(View.VISIBLE);
			textView15.setVisibility(View.GONE);

		} else {
			String lastzdate = pref.getString("lastzdate","2013-01-01 00:00:00");
			PrintSalesRep2(lastzdate,gfdate(),false);
		}
	}
	
	/**
	 * Cancelling returns to the main layout and restarts at the start-date step.
	 */
	public void onclickcancelrep(View v) {
			linearLayout01.setVisibility(View.VISIBLE);
			linearLayout02.setVisibility(View.GONE);
			salerepstep = 1;
	}

	/**
	 * Runs the two-step range choice. The first accept stores the start date and resets the picker
	 * to today. The second stores the end date and opens the sales preview with both dates under
	 * request code 2.
	 */
	public void onclickacceptrep(View v) {
		if (salerepstep == 1) {
			String day = ""+ datePicker1.getDayOfMonth();
			String month = ""+ (datePicker1.getMonth() + 1);
			if (day.length() == 1) {
				day = "0" + day;
			}
			if (month.length() == 1) {
				month = "0" + month;
			}
			// DatePicker months start at 0, hence the +1. Day and month are zero-padded, so day 7
			// becomes "07" and month index 8 becomes "09".
			fecha1 = datePicker1.getYear() + "-" + month + "-" + day+ " 00:00:00";
			textView14.setVisibility(View.GONE);
			textView15.setVisibility(View.VISIBLE);
			salerepstep = 2;
			// Resets the picker to today's date for the end-date step without attaching a change
			// listener.
			Calendar c=Calendar.getInstance();
			datePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		}
		else
		{
			String day = ""+ datePicker1.getDayOfMonth();
			String month = ""+ (datePicker1.getMonth() + 1);
			if (day.length() == 1) {
				day = "0" + day;
			}
			if (month.length() == 1) {
				month = "0" + month;
			}
			// The end bound is the last second of the chosen day, so sales made on that day fall
			// inside the range.
			fecha2 = datePicker1.getYear() + "-" + month + "-" + day+ " 23:59:59";
			salerepstep = 1;
			linearLayout01.setVisibility(View.VISIBLE);
			linearLayout02.setVisibility(View.GONE);
			// The preview is opened with the range. On RESULT_OK, onActivityResult flushes the
			// buffer.
			Intent i = new Intent(this, SalesRepPrev.class);
			i.putExtra("fecha1", fecha1);
			i.putExtra("fecha2", fecha2);
			startActivityForResult(i, 2);
		}
	}
	
	/**
	 * Appends the sales-by-item report for the range f1 to f2 to the buffer. With hf true it adds
	 * the printer header and footer and flushes itself. With hf false the text joins the report
	 * already being built. getsalesxcode rows hold code, description, quantity and amount in
	 * columns 0 to 3.
	 */
	public void PrintSalesRep2(String f1, String f2, boolean hf) {
		Double totqty = 0.0;
		Double totamt = 0.0;
		pref = getSharedPreferences("beltavel.apps.tips_preferences",
				Activity.MODE_PRIVATE);
		db.open();
		if (hf) {
			PrintText(1, pref.getString("printerhdr", ""));
			PrintText(0, " ");
		}
		PrintText(0, "------------------------------------------------");
		PrintText(1, getResources().getText(R.string.vtasxarticulo).toString());
		PrintText(0, "------------------------------------------------");
		PrintText(0, "FECHA / HORA: " + gfdate());
		PrintText(0, "------------------------------------------------");
		PrintText(0, "DE LA FECHA/HORA: " + f1);
		PrintText(0, " A LA FECHA/HORA: " + f2);
		PrintText(0, "------------------------------------------------");
		PrintText(0, "  DESCRIPCION                                   ");
		PrintText(0, "  CODIGO                   CANT.          MONTO ");
		PrintText(0, "------------------------------------------------");
		// Each item prints on two lines: its description, then the code right-aligned in 20
		// columns, the quantity in 13 and the amount in 13, with single spaces between them (48 in
		// all).
		Cursor c = db.getsalesxcode(f1, f2);

		String aux3 = "";
		String aux2 = "";
		String aux1 = "";
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				
				PrintText(0, c.getString(1));
				aux3 = "";
				aux2 = "                    ";
				// A code shorter than 20 characters is left-padded; "ABC" gets 17 spaces. A longer
				// code is cut to its first 20 characters.
				aux1= c.getString(0);
				if (aux1.length()<20)
					aux2 = aux2.substring(0,20-aux1.length()).concat(aux1);
				else
					aux2 = aux1.substring(0,20);
				aux3 = aux3 + aux2 + " ";
				aux2 = "             ";
				// Numbers are formatted with two decimals and right-aligned in 13 columns. A value
				// longer than 13 characters keeps only its first 13.
				aux1= String.format("%.2f", c.getDouble(2));
				if (aux1.length()<13)
					aux2 = aux2.substring(0,13-aux1.length()).concat(aux1);
				else
					aux2 = aux1.substring(0,13);
				aux3 = aux3 + aux2 + " ";
				aux2 = "             ";
				aux1= String.format("%.2f", c.getDouble(3));
				if (aux1.length()<13)
					aux2 = aux2.substring(0,13-aux1.length()).concat(aux1);
				else
					aux2 = aux1.substring(0,13);
				aux3 = aux3 + aux2;
				PrintText(0, aux3);
				// Totals add up the raw column values, not the formatted strings.
				totqty = totqty + c.getDouble(2);
				totamt = totamt + c.getDouble(3);
				c.moveToNext();
			}
		} else
			PrintText(1,"NO EXISTEN VENTAS QUE REPORTAR");
		c.close();
		db.close();
		PrintText(0, "------------------------------------------------");
		// The fixed-width TOTAL label takes the place of the code column so the totals line up
		// under the quantity and amount columns.
		aux3 = "TOTAL                ";
		aux2 = "             ";
		aux1= String.format("%.2f", totqty);
		if (aux1.length()<13)
			aux2 = aux2.substring(0,13-aux1.length()).concat(aux1);
		else
			aux2 = aux1.substring(0,13);
		aux3 = aux3 + aux2 + " ";
		aux2 = "             ";
		aux1= String.format("%.2f", totamt);
		if (aux1.length()<13)
			aux2 = aux2.substring(0,13-aux1.length()).concat(aux1);
		else
			aux2 = aux1.substring(0,13);
		aux3 = aux3 + aux2;
		PrintText(0, aux3);
		PrintText(0, "------------------------------------------------");
		PrintText(0, "ALMACEN ORIGEN:" + pref.getString("saleroutep27b", "1"));
		PrintText(0, "ALMACEN DE RUTA:" + pref.getString("srstoreb", "1"));
		PrintText(0, "------------------------------------------------");
		
		if (hf) {
			PrintText(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
			PrintText(0, " ");
			PrintText(0, " ");
			PrintText(0, " ");
			PrintText(0, " ");
		}
		// Resets the mode so the next onClickPrintSales call opens the date panel again.
		salerepmode =true;
		if (hf) FlushPrint();
	}

	/**
	 * Two-tap reprint. The first call shows the ticket-number box and the keyboard. The second
	 * call, from the button or the Enter key, prints that ticket's copy with the customer data,
	 * its lines, the totals and the total in words, then hides the box.
	 */
	public void onClickReprintTicket (View v){
		if (!reprint)
		{
			// The keyboard is hidden and then force-shown so it opens for the newly visible box.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	        imm.hideSoftInputFromWindow(editText1.getWindowToken(),0); 
	        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);	
			reprint = true;
			editText1.setVisibility(View.VISIBLE);
			editText1.requestFocus();
		}
		else
		{
		db.open();
		int codigo;
		Double mult;
		Double qty;
		Double amt;
		Double change = 0.0;
		Double total = 0.0;
		Double pagad;
		Double unitp;
    	// checkint turns a blank or non-numeric entry into 0, which is looked up like any other
    	// ticket number.
    	Cursor c = db.getTicketData(checkint(editText1.getText().toString()));
		Cursor c1;
		if (c.moveToFirst()){
			String aux3 = "";
			String aux21 = "";
			String aux2 = "";
			String aux1 = "";
			String aux11 = "";
			pref = getSharedPreferences("beltavel.apps.tips_preferences",
					Activity.MODE_PRIVATE);
    		// Width of the code column on the second line of each item, from saleroutep28b
    		// (default 13) and capped at 20. A value of 0, or anything unparsable, leaves the code
    		// out.
    		codigo = checkint(pref.getString("saleroutep28b", "13"));
    		if(codigo>20)
    			codigo =20;
    		c1 = db.getItemcltsno(c.getString(c.getColumnIndex("cust")));
    		PrintText(1, pref.getString("printerhdr", ""));
    		PrintText(0, " ");
    		
    		// The customer block uses the record matching the ticket's "cust" value.
    		aux3 = "NOMBRE: "+c1.getString(c1.getColumnIndex("nombre"));
       		PrintText(0, aux3);
       		aux3 = "DIRECCION: "+c1.getString(c1.getColumnIndex("direccion"));
    		aux3 = aux3 + " NO. EXT: "+c1.getString(c1.getColumnIndex("num_ext")); 
       		PrintText(0, aux3);
       		aux3 = "NO. INT: "+c1.getString(c1.getColumnIndex("num_int"));
       		aux3 = aux3 + " COLONIA: "+c1.getString(c1.getColumnIndex("colonia")); 
       		PrintText(0, aux3);
       		aux3 ="CIUDAD: "+c1.getString(c1.getColumnIndex("ciudad"));
       		aux3 = aux3 + " ESTADO: "+c1.getString(c1.getColumnIndex("estado")) + " C.P.: "+c1.getString(c1.getColumnIndex("codigopostal")); 
       		PrintText(0, aux3);
       		aux3 ="TELEFONO: "+c1.getString(c1.getColumnIndex("telefono"))+"  CLIENTE NO.:"+c1.getString(c1.getColumnIndex("numero"));
       		PrintText(0,aux3);
       		
    		PrintText(1,"----------------------------------------------");
    		// The ticket number is zero-padded to six digits, so 42 becomes "000042". The padding
    		// assumes at most six digits.
    		aux3 = "ALMACEN#:"+c.getString(c.getColumnIndex("store"));
    		aux2 ="000000";
    		aux1 = ""+c.getInt(c.getColumnIndex("ticket"));
    		aux2 = aux2.substring(0,6-aux1.length()).concat(aux1);
    		aux3 = aux3 + " NOTA#:"+aux2 +" ";
    		aux3 = aux3 + c.getString(c.getColumnIndex("dati"));
    		PrintText(1,aux3);
    		
    		PrintText(1,"----------------------------------------------");
   			PrintText(1,"DESCRIPCION/                 CANT./    IMPORTE");
   			// The detail-line caption is printed only when saleroutep30b is on, matching the
   			// second line printed per item below.
   			if (pref.getBoolean("saleroutep30b", true) ){
   				if (codigo==0)
   					PrintText(1,"   MULT          P.UNIT                    ");
   				else
   					PrintText(1,"CODIGO       MULT.     \tP.UNIT          ");
   			}
    		PrintText(1,"----------------------------------------------");
    		total = 0.0;
    		pagad = 0.0;
    		change = 0.0;
			// Each item's first line is the description padded or cut to 26 columns, the quantity
			// right-aligned in 8 and the amount in 12, with spaces between them (48 columns).
			for (int i = 0; i < c.getCount(); i++) {
				mult = 0.0;
				qty = 0.0;
				amt = 0.0;
				pagad = 0.0;
				mult = c.getDouble(c.getColumnIndex("multsr"));
				qty = c.getDouble(c.getColumnIndex("qty"));
				amt = c.getDouble(c.getColumnIndex("amt"));
				// The paid amount is read from every line, and the value that stays is the last
				// line's.
				pagad = c.getDouble(c.getColumnIndex("pagado"));
				// The unit price is derived as amount / quantity, e.g. 30.00 / 4.0 = 7.50. Double
				// division means a zero quantity gives infinity or NaN rather than an exception.
				unitp =amt/qty;
		
				aux3 = "";
				aux21 = "                          ";
				if (c.getString(c.getColumnIndex("desc")).length()>26){
					aux3 = aux3+c.getString(c.getColumnIndex("desc")).substring(0,26);
				}
				else
					aux3 = aux3+c.getString(c.getColumnIndex("desc"));
				// Pads the description out to exactly 26 characters, followed by one separator
				// space.
				aux3 = aux3 + aux21.substring(0,(26-aux3.length()))+" ";
				aux21 = "        ";

				// Double.toString gives forms such as "4.0", right-aligned in 8 columns. A longer
				// string makes the substring length negative.
				aux11 = qty.toString() ;
				aux21 = aux21.substring(0,8-aux11.length()).concat(aux11);
				aux3 = aux3 + aux21+" ";
				aux21 = "            ";
				aux11  = addcurrDouble(c.getDouble(c.getColumnIndex("amt")));
				aux21  = aux21.substring(0,12-aux11.length()).concat(aux11);
	     		aux3 = aux3+aux21;
	     		PrintText(0, aux3);
	     		if (pref.getBoolean("saleroutep30b", true) ){
	     		aux3 = "";
	     		if (codigo==0)
	     		{}
	     		else{
	     			// The code column is codigo spaces wide with codsol right-aligned inside it. A
	     			// code longer than codigo characters would make the substring length negative.
	     			aux21 = "                    ";
	     			aux21 = aux21.substring(0,codigo);
    				aux11  = c.getString(c.getColumnIndex("codsol"));
    				aux21  = aux21.substring(0,aux21.length()-aux11.length()).concat(aux11);
	     			aux3 = aux3+aux21+" ";
	     		}
	     		aux21 = "        ";
				aux11 = mult.toString() ;
				aux21 = aux21.substring(0,8-aux11.length()).concat(aux11);
				aux3 = aux3 + aux21+" ";
				aux21 = "            ";
				aux11  = addcurrDouble(unitp);
				aux21  = aux21.substring(0,12-aux11.length()).concat(aux11);
	     		aux3 = aux3 + aux21;
	     		PrintText(0, aux3);
	     		}
	     		c.moveToNext();
     			// The sale total sums the raw line amounts and is used for the TOTAL, the change
     			// and the amount in words.
     			total = total + amt;    			
    		}//end of line counter
    		PrintText(0, " ");
    		//tot amt pagado y cambio 
    		aux1 = "........................................";
    		// Totals use dot leaders from a 40-dot string and are right-aligned. For example,
    		// "TOTAL VENTA" (11 characters) and "$25.00" (6) take 31 dots to reach 48 columns.
    		// Label and value must together take 8 to 48 characters.
    		aux2 = addcurrDouble(total);
    		aux3 = "TOTAL VENTA" ;
    		aux1 = aux1.substring(0,48-aux2.length()-aux3.length());
    		aux3 = aux3+aux1+aux2;
    		PrintText(2,aux3);
    		
    		aux1 = "........................................";
    		aux2 = addcurrDouble(pagad);
    		aux3 = "PAGADO" ;
    		aux1 = aux1.substring(0,48-aux2.length()-aux3.length());
    		aux3 = aux3+aux1+aux2;
    		PrintText(2,aux3);
    		
    		// Change is paid minus total, so an underpayment prints as a negative amount.
    		change = pagad - total;
    		aux1 = "........................................";
    		aux2 = addcurrDouble(change);
    		aux3 = "CAMBIO" ;
    		aux1 = aux1.substring(0,48-aux2.length()-aux3.length());
    		aux3 = aux3+aux1+aux2;
    		PrintText(2,aux3);
    		PrintText(0, " ");
    //   tot con letras
    		aux3 =w.currtowords(total);
    		// Prints the total in words from CurrencytoWords.
    		PrintText(0, aux3);
    		PrintText(0, " ");
    		PrintText(0, " ");
    		
    		PrintText(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
    		PrintText(0, " ");
    		PrintText(0, " ");
    		PrintText(0, " ");
    		PrintText(0, " ");
    		// The whole copy is flushed at once, before the database is closed below.
    		FlushPrint();
    		c1.close();
			}
		else
			Toast.makeText(this, "LA NOTA NO EXISTE O YA FUE CANCELADA", Toast.LENGTH_LONG).show();
		// Runs whether or not the ticket was found, so the box is always hidden and the next tap
		// starts a new reprint.
		c.close();
		db.close();
		editText1.setVisibility(View.GONE);
		reprint = false;
	}
	}
	/**
	 * Hides the keyboard before opening the electronic audit screen.
	 */
	public void onClickElectAudit(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(editText1.getWindowToken(),0); 		
		Intent i = new Intent(this, ElectAudit.class);
		startActivity(i);
	}

	/**
	 * Ends the screen directly, without the confirmation that the back key asks for.
	 */
	public void onClickRet(View v) {
		finish();
	}

	/**
	 * Returns the current time as "yyyy-MM-dd HH:mm:ss" with two-digit hour, minute and second.
	 * The substring keeps the date plus its trailing space, and the time is split at the first
	 * space and then at the colons.
	 */
	public String gfdate() {
		// gets current date
		String mydate = DateFormat.format("yyyy-MM-dd k:mm:ss",
				new Date()).toString();
		String fecha = mydate.substring(0, 11);
		String time = mydate.split("\\ ")[1];
		String hora = time.split("\\:")[0];
		String minuto = time.split("\\:")[1];
		String segundo = time.split("\\:")[2];
		// A single-digit field gets a leading zero, so "9:05:07" becomes "09:05:07".
		if (hora.length() == 1)
			hora = "0" + hora;
		if (minuto.length() == 1)
			minuto = "0" + minuto;
		if (segundo.length() == 1)
			segundo = "0" + segundo;

		return fecha + hora + ":" + minuto + ":" + segundo;
	}

	 public void OnClickBtnAccept(View Button){
	 }


	 public void onClickBtnCancel( View v){
	 }

	 public void onClickBtnsendl( View v) {
	 }
	
	public void onClickBtnbackl( View v) {
	}

	public void onClickBtnprintl( View v) {
	}

	 public void OnClickBtnSearch(View button)
	 {
	 }

 	/*************************************************************************/
 	/************************** PRINT FUNCTIONS  *****************************/
	/*************************************************************************/

	public void PrintText(int align, String data) {
		// Queues text in the buffer. Align 0 is left, 1 is centred and 2 is right, all within 48
		// columns; any other value is treated as left. Text is split on newlines, and each piece
		// is aligned and appended with its own newline.
		String bline = "                                                ";
		int i1;
		String[] aux3 = data.split("\n");
		switch (align) {
		case 0: // alinea a la izquierda
			break;
		case 1: // alinea al centro
			for (i1 = 0; i1 < aux3.length; i1++) {
				// Centring pads by half the free space, rounded down: a 10-character line gets 19
				// spaces. A line longer than 48 characters gets no padding rather than a negative
				// count.
				int aux1 = ((bline.length() - aux3[i1].length()) / 2);
				if (aux1 < 0) {
					aux1 = 0;
				}
				aux3[i1] = bline.substring(0, aux1).concat(aux3[i1]);
			}// fin del for
			break;
		case 2: // alinea a la derecha
			for (i1 = 0; i1 < aux3.length; i1++) {
				// Right alignment pads by all the free space, so a 30-character line gets 18
				// spaces.
				int aux1 = bline.length() - aux3[i1].length();
				if (aux1 < 0) {
					aux1 = 0;
				}
				aux3[i1] = bline.substring(0, aux1).concat(aux3[i1]);
			}// fin del for
			break;
		}// fin del switch
		for (i1 = 0; i1 < aux3.length; i1++) {
			canvasprint = canvasprint + aux3[i1] + "\n";
		}
	}

	/**
	 * Sends the buffer to the printer when printdocs is on and the buffer is not empty. bluetp
	 * chooses Bluetooth via the printerbd address; otherwise TCP is used via printerip and
	 * printerport, with port 9100 by default. Connect returning 0 counts as connected.
	 */
	public void FlushPrint() {
		pref = getSharedPreferences("beltavel.apps.tips_preferences",
				Activity.MODE_PRIVATE);
		if ((pref.getBoolean("printdocs", true)) && (canvasprint != null)
				&& (!canvasprint.equals(""))) {
			BxlService mBxlService = new BxlService();
			// On the Bluetooth path, a missing or disabled adapter only shows a toast, and no
			// connection is attempted.
			if (pref.getBoolean("bluetp", true)) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					Toast.makeText(this,
							"SU DISPOSITIVO ANDROID NO SOPORTA LA INTERFAZ BLUETOOTH",
							Toast.LENGTH_LONG).show();
					Toast.makeText(this,
							"SU DISPOSITIVO ANDROID NO SOPORTA LA INTERFAZ BLUETOOTH",
							Toast.LENGTH_LONG).show();
				} else if (!mBluetoothAdapter.isEnabled()) {
					Toast.makeText(this,
							"EL BLUETOOTH DE SU DISPOSITIVO ESTA DESHABILITADO",
							Toast.LENGTH_LONG).show();
					Toast.makeText(this,
							"EL BLUETOOTH DE SU DISPOSITIVO ESTA DESHABILITADO",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						if (mBxlService.Connect(pref.getString("printerbd", "")) == 0) {
							mBxlService.PrintText(canvasprint, 0, 0, 0);
						} else {
							Toast.makeText(this, "ERROR NO CONECTADO",
									Toast.LENGTH_LONG).show();
							Toast.makeText(this, "ERROR NO CONECTADO",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(this,
								"ERROR DE CONEXION CON IMPRESORA",
								Toast.LENGTH_LONG).show();
						Toast.makeText(this,
								"ERROR DE CONEXION CON IMPRESORA",
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// checkint makes an unparsable port 0. Exceptions from this path are not caught
				// here.
				if (mBxlService.Connect(pref.getString("printerip", ""),
						checkint(pref.getString("printerport", "9100"))) == 0) {
					mBxlService.PrintText(canvasprint, 0, 0, 0);
				} else {
					Toast.makeText(this, "ERROR NO CONECTADO",
							Toast.LENGTH_LONG).show();
					Toast.makeText(this, "ERROR NO CONECTADO",
							Toast.LENGTH_LONG).show();
				}
			}
			// The buffer is copied to canvasprintant and emptied after every attempt, whether or
			// not the text was printed, so the next report starts empty. Disconnect is always
			// called afterwards.
			canvasprintant = canvasprint;
			canvasprint = "";
			if (mBxlService.Disconnect() != 0) {
				Toast.makeText(this, "ERROR NO DESCONECTADO",
						Toast.LENGTH_LONG).show();
				Toast.makeText(this, "ERROR NO DESCONECTADO",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/*************************************************************************/
	/************************** FIN PRINT FUNCTIONS **************************/
	/*************************************************************************/

	public int checkint(String myns) {
		// Parses a decimal int and returns 0 for blank or non-numeric text. Callers therefore
		// cannot tell "0" from bad input.
		int myNum = 0;
		try {
			myNum = Integer.parseInt(myns);
		} catch (NumberFormatException nfe) {
		}
		;
		return myNum;
	}

	/**
	 * True when at least one activity can handle the intent. It is used before launching the
	 * external calculator.
	 */
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Formats a numeric string as US currency by parsing it as a Float. Text that fails to parse
	 * is logged and returned unchanged, so "abc" stays "abc" while "0.00" becomes "$0.00".
	 */
	public String addcurr(String v) {
		Float temp = new Float(0.0);
		try {
			temp = Float.valueOf(v);
			v = nf.format(temp.floatValue());
		} catch (NumberFormatException nfe) {
			System.out.println("Nfe:" + nfe.getMessage());
		}
		;
		return v;
	}
	
	/**
	 * The same currency formatting as addcurr, but for a Double that is already parsed.
	 */
	public String addcurrDouble(Double val) {
		return nf.format(val);
	}
	
	/**
	 * Parses a stored amount string and returns 0.0 when it is not a number.
	 */
	public Double getdvalue(String val) {
		Double temp = 0.0; 
		try {
			temp = Double.parseDouble(val);
		} catch (NumberFormatException e) {
			temp = 0.0;
		}
		return temp;
	}

	/**
	 * Parses "MM/dd/yyyy hh:mm:ss". On a parse error it shows a toast and returns the current
	 * time, the value it started with.
	 */
	private Date ConvertToDate(String dateString) {

		Date convertedDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			Toast.makeText(this, "Error en la fecha", Toast.LENGTH_LONG).show();
		} catch (java.text.ParseException e1) {
			Toast.makeText(this, "Error en la fecha", Toast.LENGTH_LONG).show();
		}
		return convertedDate;
	}

	/**
	 * Launches About, network settings, preferences or the external calculator. It always returns
	 * false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i2 = null;
		Intent LaunchIntent = null;
		Intent i3 = null;

		switch (item.getItemId()) {

		case R.id.acercaDe:
			LaunchIntent = new Intent(this, AcercaDe.class);
			startActivity(LaunchIntent);
			break;
		case R.id.network:
			i3 = new Intent(this, NetPrefs.class);
			startActivity(i3);
			break;
		case R.id.config:
			i2 = new Intent(this, Preferencias.class);
			startActivity(i2);
			break;
		case R.id.calculator:
			// The calculator package comes from calcpack. The keyboard is hidden before launching,
			// and a toast shows instead when no such app is installed.
			LaunchIntent = getPackageManager().getLaunchIntentForPackage(
					pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
			if (LaunchIntent != null && isCallable(LaunchIntent)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.hideSoftInputFromWindow(editText1.getWindowToken(),0); 	
				startActivity(LaunchIntent);
			} else
				Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}

	/**
	 * Fills the options menu from the route menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menusroute, menu);
		return true;
	}

	/**
	 * The back key opens a confirmation dialog and always reports the key as handled. Only the
	 * positive answer leaves the screen, and cancelling keeps it open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.quit)
					.setMessage(R.string.really_quit)
					.setPositiveButton(R.string.yesm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears this screen's active flag before finishing.
									active9 = false;
									finish();
								}

							}).setNegativeButton(R.string.nom, null).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
