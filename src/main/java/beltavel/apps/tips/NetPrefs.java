/*
 * Edits the network settings kept in the shared preferences file: the current server address
 * ("server") and store number ("servsto"), plus a saved list of server profiles. Profiles are
 * stored as numbered key pairs servernN and servernstoN, with "servercnt" holding the highest
 * number issued so far. The add button appends a profile, and the profile button rebuilds
 * serversList from those keys and shows it. Tapping a row copies that profile into the two fields,
 * and a long press deletes it after confirmation. Accept saves the two fields, builds the static
 * servertitle that other screens read, and closes.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetPrefs extends Activity {
    
    /**
     * Editor reused for each write; a fresh one is taken from pref before every batch of puts and
     * committed in one go.
     */
    SharedPreferences.Editor prefed ;
    SharedPreferences.Editor prefed1 ;
    SharedPreferences pref;
    Integer recordpos=-1;
    /**
     * Rows behind the SimpleAdapter; each map carries rowid (the N of its preference keys), dat_1
     * (server) and dat_2 (store). The adapter wraps this same list, so the list is refreshed by
     * changing it and setting the adapter again.
     */
    List<HashMap<String,String>> serversList=new  ArrayList<HashMap<String,String>>();
    EditText editText1;
    EditText editText2;
    TextView textView3;
    View linearLayout3;
    ListView listView1;
    ListAdapter adapter;
    View button3;
    /**
     * Window title shared with other activities, which pass it to setTitle; in this class only
     * OnClickBtnAccept assigns it.
     */
    static String servertitle;
       @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netprofiles);
        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        textView3 = (TextView)findViewById(R.id.textView3);
        linearLayout3 = findViewById(R.id.linearLayout3);
        button3 = findViewById(R.id.button3);
        listView1=(ListView)findViewById(R.id.listView1);
        adapter = new SimpleAdapter(this, serversList,R.layout.servertablelayout,new String[] { "dat_1" ,"dat_2"}, new int[] { R.id.textView1,R.id.textView2 });
        pref = getSharedPreferences("beltavel.apps.tips_preferences",MODE_PRIVATE);
        // Fields start from the saved current server and store, and fall back to the same defaults
        // the other screens use when a key is missing.
        editText1.setText(pref.getString("server","server.example:6002"));
        editText2.setText(pref.getString("servsto","1"));
        editText2.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ha=true;
				// Only the release of Enter counts, so one key press saves once; other keys return
				// false and reach the field normally.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER){
					
					OnClickBtnAccept(button3);
				}else{
					ha=false;
				}
			
				return ha;
			}
		});
		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			
					   // Tapping a row only loads its values into the fields; nothing is saved
					   // until Accept.
					   recordpos=position;
					   HashMap<String,String> utmp=serversList.get(position);
					   editText1.setText(utmp.get("dat_1"));
					   editText2.setText(utmp.get("dat_2"));
				
							
					           
				
				
			}
		});
		
		
		
			// One builder is shared by every long press; each press sets the message and buttons
			// again, so the listener captures the current position.
			final AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(this);
			listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
		final int recpos=position;
				
				alertdialog1.setMessage(R.string.deleteitem).setCancelable(false)
				.setPositiveButton(R.string.yesm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
		
						// The preference keys are named by rowid, not by list position, because
						// deleted slots leave gaps. The keys are removed but servercnt is left
						// unchanged, so later adds never reuse a number and the loader skips the
						// blank slot.
						Integer servc =Integer.parseInt(serversList.get(recpos).get("rowid"));
						prefed = pref.edit();
							
							prefed.remove("servern"+servc.toString());
							prefed.remove("servernsto"+servc.toString());
							prefed.commit();
							serversList.remove(recpos);
							// Setting the adapter again redraws the list after the removal.
							listView1.setAdapter(adapter);	
						
						 					
					}
				})
				.setNegativeButton(R.string.nom, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			    AlertDialog alert1 = alertdialog1.create();
		        alert1.show();
		return true;
		}
		
		
		});
	
    }
    public void onClickBtnProfile(View v){
    	
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        
 		// Walks slots 1..servercnt and keeps only the non-empty ones; for example, servercnt 3
 		// with slot 2 deleted gives two rows, with rowid 1 and 3.
 		serversList.clear();
 		Integer servc=0;
 		Integer tindex=1;
 		servc=pref.getInt("servercnt",0);
 		
 		while(servc>0){
 			String tserver = pref.getString("servern"+tindex.toString(),"");
 			String tserversto = pref.getString("servernsto"+tindex.toString(),"1");
 			if(tserver.length()!=0){
 			HashMap<String,String> servmap=new  HashMap<String,String>();
 			
			servmap.put("rowid",tindex.toString());
			servmap.put("dat_1", tserver);
 			servmap.put("dat_2", tserversto);
			
			serversList.add(servmap);
			
 			}
			
			servc--;
			tindex++;
 		}
 		Integer frecs=serversList.size();
 		// The list is attached only when something loaded; the heading says which case applies,
 		// and the panel is shown either way.
 		if(frecs!=0){//Cuando el vector se carga
 			textView3.setText(getResources().getText(R.string.serverlist));
 		
    		listView1.setAdapter(adapter);
		}else //Cuando el vector esta vacio
			textView3.setText(getResources().getText(R.string.serverna));
		linearLayout3.setVisibility(View.VISIBLE);
		
	    }
    public void onClickBtnCancel(View v){
    	
    	// Cancel works in two steps: the first press closes the profile panel and stays on the
    	// screen, and a press with the panel hidden leaves without saving.
    	if(linearLayout3.getVisibility()==View.VISIBLE){
    		linearLayout3.setVisibility(View.INVISIBLE);
    	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    	    imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
     		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    	}else{InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
        finish();}
    }
    
    public void OnClickBtnAccept(View Button){
    	// Writes the fields as the current server and store, then reads server back from prefs to
    	// build the title, so servertitle matches what was committed.
    	prefed = pref.edit();
    	prefed.putString("server", editText1.getText().toString());
    	prefed.putString("servsto",editText2.getText().toString());
    	prefed.commit();
 		servertitle=getResources().getText(R.string.servert)+pref.getString("server","server.example:6002");
    	finish();
    }
    public void OnClickBtnAdd(View Button){
    	textView3.setText(getResources().getText(R.string.serverlist));
    	String server =editText1.getText().toString();
 		String serversto=editText2.getText().toString();
 		Integer servc=0;
 		// servercnt is the last number issued, and the new profile takes the next one; for
 		// example, 3 becomes 4, stored as servern4 and servernsto4.
 		servc = pref.getInt("servercnt",0);
 		
 			servc++;
 			
			HashMap<String,String> servmap=new  HashMap<String,String>();
			servmap.put("rowid",servc.toString());
			servmap.put("dat_1", server);
 			servmap.put("dat_2", serversto);
			
			// The row appears at once even if the panel was never loaded. The new count is
			// committed together with the pair, so the loader will reach the new slot.
			serversList.add(servmap);

 			listView1.setAdapter(adapter);
 			prefed = pref.edit();
 			prefed.putInt("servercnt", servc);
 			prefed.putString("servern"+servc.toString(), server);
 			prefed.putString("servernsto"+servc.toString(), serversto);
 			prefed.commit();
 			
 		  
    			
    	
    }
}
