/*
 * Article search screen. It sends the text it gets as "consulta" through
 * rutinas_comunicacion.postConsulta (type "0", articles), to the server or to the local store, and
 * lists every Registro of the reply: code and description, plus the price, stock and multiplier
 * when the calling screen switched them on through the static fields below. Choosing a row returns
 * its code as "codigo" with RESULT_OK. A reply with no article returns result code 1 with its
 * "mensaje" at once. Back leaves with the default RESULT_CANCELED.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VentanaBuscar extends Activity {
	
	/**
	 * Set by the calling screen before it starts this one. shorttap true picks a row with a tap,
	 * false with a long press. Recepnewitem sets showprice, showinv and showmr; the inventory
	 * screens (Physicalinventry, Rload, Transfer) set the f11 ones. Either field of a pair shows
	 * its column.
	 */
	public static boolean shorttap = true;
	public static boolean showprice = false, showinv = false, showmr = false;
	public static boolean f11showprice = false, f11showinv = false, f11showmr = false;
	
	SharedPreferences pref;
	ListView listView1;
	/**
	 * Each entry maps codigo, descripcion, precio, existencia and mult. A column that is not shown
	 * keeps an empty text.
	 */
	List<HashMap<String,String>> listabus = new ArrayList<HashMap<String,String>>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ventanabuscar);
		setTitle(R.string.vb_title);
		
		pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		listView1 = (ListView) findViewById(R.id.listView1);
		
		Intent intent = getIntent();
		String consulta = intent.getStringExtra("consulta");
		// preciodt "0" is precio1, so the tag read is "precio" plus preciodt + 1.
		String preciotag = "precio" + (Integer.parseInt(intent.getStringExtra("preciodt")) + 1);
		// Transfer sends no "onl", so its searches go to the server.
		boolean onl = intent.getBooleanExtra("onl", true);
		
		String xml = rutinas_comunicacion.postConsulta(intent.getStringExtra("host"), consulta, showprice || f11showprice,
				onl, new DBAdapter(this), "0", consulta, pref.getString("phoneid", ""));
		
		// The offline rows carry no resultado tag, so only a present resultado other than "0"
		// (an error reply, online or offline) counts as no article, as does a reply without
		// Registro. The message then goes back to the caller, which shows it.
		Document doc = rutinas_comunicacion.XMLfromString(xml);
		NodeList nl = doc.getElementsByTagName("Registro");
		String resultado = nl.getLength() > 0 ? rutinas_comunicacion.getValue((Element) nl.item(0), "resultado") : "";
		if (nl.getLength() == 0 || !(resultado.equals("0") || resultado.equals(""))) {
			String mensaje = rutinas_comunicacion.getValue(doc.getDocumentElement(), "mensaje");
			if (mensaje.equals("")) mensaje = getString(R.string.norecordsf);
			Intent data = new Intent();
			data.putExtra("mensaje", mensaje);
			setResult(1, data);
			finish();
			return;
		}
		
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("codigo", rutinas_comunicacion.getValue(e, "codigo"));
			map.put("descripcion", rutinas_comunicacion.getValue(e, "descripcion"));
			map.put("precio", (showprice || f11showprice) ? getString(R.string.vb_precio) + " " + rutinas_comunicacion.getValue(e, preciotag) : "");
			map.put("existencia", (showinv || f11showinv) ? getString(R.string.vb_existencia) + " " + rutinas_comunicacion.getValue(e, "existencia") : "");
			map.put("mult", (showmr || f11showmr) ? getString(R.string.labelmult) + " " + rutinas_comunicacion.getValue(e, "mult_art") : "");
			listabus.add(map);
		}
		listView1.setAdapter(new SimpleAdapter(this, listabus, R.layout.ventanabuscarrow,
				new String[]{"codigo", "descripcion", "precio", "existencia", "mult"},
				new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5}));
		
		// shorttap picks which gesture returns the row.
		if (shorttap) {
			listView1.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					regresa(position);
				}
			});
		} else {
			listView1.setOnItemLongClickListener(new OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					regresa(position);
					return true;
				}
			});
		}
	}
	
	/**
	 * Returns the code of the chosen row to the calling screen, which looks it up.
	 */
	public void regresa(int position) {
		Intent data = new Intent();
		data.putExtra("codigo", listabus.get(position).get("codigo"));
		setResult(RESULT_OK, data);
		finish();
	}
}
