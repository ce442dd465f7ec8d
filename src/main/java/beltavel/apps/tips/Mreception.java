/*
 * Merchandise reception. Each item is recorded in Recepnewitem, which returns its code, quantity,
 * multiplier and description; the items are gathered in listrec and shown in a list. Send posts
 * the whole list as one goods-receipt document through rutinas_comunicacion.postEnvioDocRecMcia.
 * On creation the activity clears the static "active" flags of the other forms and sets its own,
 * so Preferencias adds the reception settings.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Mreception extends Activity {
	
	static public Boolean active4 = true;
	SharedPreferences pref;
	ListView listView1;
	/**
	 * Each entry maps codigo, cantidad, mult and descripcion as Recepnewitem returns them. The
	 * list rows show descripcion, cantidad and codigo.
	 */
	List<HashMap<String,String>> listrec = new ArrayList<HashMap<String,String>>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mreception);
		
		pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		
		// "merchrecp7" picks the title, as in Recepnewitem.
		if (pref.getBoolean("merchrecp7", true)) {
			setTitle(NetPrefs.servertitle);
		} else {
			setTitle(getResources().getText(R.string.offline).toString());
		}
		
		//make all form activities closed except this one
		Iteminfo.active1 = false;
		Physicalinventry.active2 = false;
		Priceaudit.active3 = false;
		active4 = true;
		Ordersruta.active5 = false;
		CustInfo.active6 = false;
		Rload.active7 = false;
		Saleroute1.active8 = false;
		RouteClose.active9 = false;
		Transfer.active10 = false;
		Posruta.active11 = false;
		Vtaruta.active12 = false;
		SendOrders.active13 = false;
		Showorder.active14 = false;
		
		listView1 = (ListView) findViewById(R.id.listView1);
	}
	
	/**
	 * Opens Recepnewitem for one item; it comes back under request 0.
	 */
	public void OnClickBtnAdd(View button) {
		Intent intent = new Intent(this, Recepnewitem.class);
		startActivityForResult(intent, 0);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("codigo", intent.getStringExtra("codigo"));
			map.put("cantidad", intent.getStringExtra("cantidad"));
			map.put("mult", intent.getStringExtra("mult"));
			map.put("descripcion", intent.getStringExtra("descripcion"));
			listrec.add(map);
			showlist();
		}
	}
	
	/**
	 * A fresh adapter over listrec is set after each change so the list is redrawn.
	 */
	public void showlist() {
		listView1.setAdapter(new SimpleAdapter(this, listrec, R.layout.rloadlist,
				new String[]{"descripcion", "cantidad", "codigo"}, new int[]{R.id.textView1, R.id.textView2, R.id.textView3}));
	}
	
	/**
	 * Builds one document, for one entry <RecMcia tienda="1"><Registro><codigo>A</codigo>
	 * <cantidad>3</cantidad><mult>1</mult></Registro></RecMcia>, with the values inserted as they
	 * are. The server's message is shown either way; the list is cleared only when it accepts it.
	 */
	public void onClickBtnsendl(View v) {
		if (listrec.size() > 0) {
			String tienda = pref.getString("store", "1");
			String xml = "<RecMcia tienda=\"" + tienda + "\">";
			for (int i = 0; i < listrec.size(); i++) {
				HashMap<String,String> map = listrec.get(i);
				xml += "<Registro>";
				xml += "<codigo>" + map.get("codigo") + "</codigo>";
				xml += "<cantidad>" + map.get("cantidad") + "</cantidad>";
				xml += "<mult>" + map.get("mult") + "</mult>";
				xml += "</Registro>";
			}
			xml += "</RecMcia>";
			boolean ok = rutinas_comunicacion.postEnvioDocRecMcia("http://" + pref.getString("server", "server.example:6002"),
					tienda, xml, pref.getString("phoneid", ""));
			Toast.makeText(this, rutinas_comunicacion.mensaje, Toast.LENGTH_LONG).show();
			if (ok) {
				listrec.clear();
				showlist();
			}
		} else {
			Toast.makeText(this, R.string.norecordsf, Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/*buttons chaining onto menu*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menusroute, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
			case R.id.acercaDe:
				i = new Intent(this, AcercaDe.class);
				startActivity(i);
				break;
			case R.id.network:
				i = new Intent(this, NetPrefs.class);
				startActivity(i);
				break;
			case R.id.config:
				i = new Intent(this, Preferencias.class);
				startActivity(i);
				break;
			case R.id.calculator:
				// Launches the package named by "calcpack"; a toast when it is not installed.
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pref.getString("calcpack", "uk.co.nickfines.RealCalc"));
				if (LaunchIntent != null && isCallable(LaunchIntent)) {
					startActivity(LaunchIntent);
				} else {
					Toast.makeText(this, R.string.calcna, Toast.LENGTH_LONG).show();
				}
				break;
		}
		return false;
	}
}
