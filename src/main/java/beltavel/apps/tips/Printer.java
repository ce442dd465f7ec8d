/*
 * Edits printer settings and prints text through BxlService, over Bluetooth or a network
 * connection. onCreate fills the fields from preferences and shows either the Bluetooth address
 * row or the IP and port rows; checkBox1 switches between them. Accept writes every field back to
 * preferences. PrintText appends aligned lines to the canvasprint buffer, and FlushPrint reads the
 * saved preferences, connects, prints the buffer and disconnects. Because FlushPrint reads
 * preferences and not the fields, a test print uses the last accepted settings, not unsaved edits.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bixolon.android.library.BxlService;

public class Printer extends Activity {

	EditText editText1;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	EditText editText5;
	View linearLayout1;
	View linearLayout3;
	View relativeLayout1;
	View scrollView1;
	CheckBox checkBox1;
	CheckBox checkBox2;
	Button button1;
	SharedPreferences pref;
	/**
	 * Mirrors checkBox2. It is saved under "printdocs" only on Accept, so FlushPrint, which reads
	 * the preference, does not see a change until then.
	 */
	boolean printDocs;
	SharedPreferences.Editor prefed;
	SharedPreferences.Editor prefed1;
	static String servertitle;
	/**
	 * Print buffer. PrintText appends to it and FlushPrint sends and empties it, so several
	 * PrintText calls form one print job.
	 */
	String canvasprint    = "";
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer);
        
        
        editText1 	    	= (EditText)   	findViewById(R.id.editText1);
        editText2 	    	= (EditText)   	findViewById(R.id.editText2);
        editText3 	    	= (EditText)   	findViewById(R.id.editText3);
        editText4 	    	= (EditText)   	findViewById(R.id.editText4);
        editText5 	    	= (EditText)   	findViewById(R.id.editText5);
        linearLayout1    	= 				findViewById(R.id.linearLayout1); 
        linearLayout3    	= 				findViewById(R.id.linearLayout3);
        relativeLayout1		= 				findViewById(R.id.relativeLayout1);
        scrollView1         = 				findViewById(R.id.scrollView1);
        checkBox1           = 				(CheckBox) findViewById(R.id.checkBox1);
        checkBox2           =              	(CheckBox) findViewById(R.id.checkBox2);
        
        pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
        
        printDocs = pref.getBoolean("printdocs", true);
     
        if (printDocs) checkBox2.setChecked(true);
        
        // "bluetp" defaults to true, so with no saved value the Bluetooth address row is shown.
        // The scroll view is anchored below whichever row is visible and above linearLayout2,
        // which keeps it from overlapping that row.
        if (pref.getBoolean("bluetp", true)) {
        	
        	checkBox1.setChecked(true);
        	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        	p.addRule(RelativeLayout.BELOW, R.id.linearLayout3);
        	p.addRule(RelativeLayout.ABOVE, R.id.linearLayout2);
        	scrollView1.setLayoutParams(p);
        	linearLayout1.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.VISIBLE);
        	editText5.setText(pref.getString("printerbd", "00:19:01:30:68:45"));
        	editText5.requestFocus();
        	
        } else {
        	
        	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        	p.addRule(RelativeLayout.BELOW, R.id.linearLayout1);
        	p.addRule(RelativeLayout.ABOVE, R.id.linearLayout2);
        	scrollView1.setLayoutParams(p);
        	linearLayout1.setVisibility(View.VISIBLE);
			linearLayout3.setVisibility(View.GONE);
        	checkBox1.setChecked(false);
        	editText1.setText(pref.getString("printerip", "192.168.1.1"));
        	editText2.setText(pref.getString("printerport", "9100"));
        	editText1.requestFocus();
        }
        
    
        editText3.setText(pref.getString("printerhdr", "ENCABEZADO"));
        editText4.setText(pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
        
        // Hides the keyboard for editText1's window and then forces it shown, which leaves the
        // soft keyboard open for the focused field.
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
    	imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); 
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    	
    	// Toggling rebuilds the same layout as onCreate and reloads the saved value into the
    	// fields now shown. Anything typed there but not yet accepted is replaced.
    	checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                   if (isChecked) {
                
                linearLayout1.setVisibility(View.GONE);
                linearLayout3.setVisibility(View.VISIBLE);
                editText5.setText(pref.getString("printerbd", "00:19:01:30:68:45"));
            	
            	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        	
	        	p.addRule(RelativeLayout.BELOW, R.id.linearLayout3);
	        	p.addRule(RelativeLayout.ABOVE, R.id.linearLayout2);
	        	
	        	scrollView1.setLayoutParams(p);
	        	
            	editText5.requestFocus();
            	

                } else {
                   linearLayout1.setVisibility(View.VISIBLE);
                   linearLayout3.setVisibility(View.GONE);
            	
            	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        	p.addRule(RelativeLayout.BELOW, R.id.linearLayout1);
	        	p.addRule(RelativeLayout.ABOVE, R.id.linearLayout2);
	        	scrollView1.setLayoutParams(p);
            	editText1.setText(pref.getString("printerip", "192.168.1.1"));
            	editText2.setText(pref.getString("printerport", "9100"));
            	editText1.requestFocus();
            	
                }

            }
        });
        
        
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                   if (isChecked) {
                	   printDocs = true;
                   
                } else {
               		printDocs = false;
                }
            }
        });
    }

/**
 * Prints the header text centred, then three one-space lines that feed paper, then sends the
 * buffer.
 */
public void onClickBtnTest(View v) {
		
		PrintText(1, editText3.getText().toString());
		PrintText(0," ");
		PrintText(0," ");
		PrintText(0," ");
		
		FlushPrint();
			
	}

public void onClickBtnCancel(View v) {
	
	InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); 
	finish();
}

/**
 * commit writes all seven keys together and synchronously. The Bluetooth address, IP and port are
 * all saved, whichever mode is showing.
 */
public  void OnClickBtnAccept(View Button) {
	
	prefed = pref.edit();
	
	prefed.putBoolean("bluetp",       checkBox1.isChecked());
	prefed.putBoolean("printdocs",    printDocs);
	prefed.putString("printerbd",     editText5.getText().toString());
	prefed.putString("printerip",     editText1.getText().toString());
	prefed.putString("printerport",   editText2.getText().toString());
	prefed.putString("printerhdr",    editText3.getText().toString());
	prefed.putString("printerftr",    editText4.getText().toString());
	prefed.commit();
	
	InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0); 
	
	finish();
}



/**
 * Splits data on newlines so each line is aligned on its own: 1 centres, 2 right-aligns, and any
 * other value leaves lines as given. Each line is added to the buffer with a trailing newline.
 */
public void PrintText(int align, String data) {
 	String bline                = "                                                ";
 	String[] aux3;
 	int aux1;
 	
 	//У нас может получиться листинг построчно и нам нужно применить тип выравнивания для каждой строки
 	aux3 = data.split("\n");
     
     switch (align){
     case 1:
     	for (int i = 0; i < aux3.length; i++){
     		// The padding is half the spare width, rounded down: a 10-character line gets (bline
     		// length minus 10) / 2 spaces, so an odd remainder leaves the extra space on the
     		// right. Lines longer than bline get zero padding and are not cut.
     		aux1 = (bline.length()-aux3[i].length())/2;
     		// У нас ошибка, если вылазим влево, возвращаем в левый край
     		if (aux1 < 0) aux1 = 0;
     	
     		aux3[i] = bline.substring(0, aux1).concat(aux3[i]);
     	}
     	
        	break;
        case 2:
        	for (int i = 0; i < aux3.length; i++){
        		// Right alignment pads with all of the spare width, so the line ends exactly at
        		// the width of bline.
        		aux1 = (bline.length()-aux3[i].length());
        		// У нас ошибка, если вылазим влево, возвращаем в левый край
        		if (aux1 < 0) aux1 = 0;
        	
        		aux3[i] = bline.substring(0, aux1).concat(aux3[i]);
        	}
        	
           	break;
    }
	
     for (int i = 0; i < aux3.length; i++){
    	 canvasprint = canvasprint + aux3[i] + "\n";
     }
	
	return;
}

public  void FlushPrint( ) {
	
	SharedPreferences pref = getSharedPreferences("beltavel.apps.tips_preferences", Context.MODE_PRIVATE);
		
	// When printing is disabled or the buffer is empty, nothing is sent and nothing is cleared.
	// With "printdocs" false, the buffer keeps its contents.
	if (pref.getBoolean("printdocs", true) && canvasprint != null && !canvasprint.equals("")) {
			
		BxlService mBxlService        	= new BxlService();
		
		BluetoothAdapter mBluetoothAdapter = null;
				
		// Bluetooth mode needs an adapter that exists and is enabled; otherwise only a message is
		// shown and no connection is tried. Connect returning 0 means connected, and any other
		// value is reported as not connected.
		if (pref.getBoolean("bluetp", true)) {
						
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null)
				{
						Toast.makeText(this, "SU DISPOSITIVO ANDROID NO SOPORTA LA INTERFAZ BLUETOOTH", Toast.LENGTH_LONG).show();
		   				Toast.makeText(this, "SU DISPOSITIVO ANDROID NO SOPORTA LA INTERFAZ BLUETOOTH", Toast.LENGTH_LONG).show();
				}
			else
				if (!mBluetoothAdapter.isEnabled())
					{
						Toast.makeText(this, "EL BLUETOOTH DE SU DISPOSITIVO ESTA DESHABILITADO", Toast.LENGTH_LONG).show();
		   				Toast.makeText(this, "EL BLUETOOTH DE SU DISPOSITIVO ESTA DESHABILITADO", Toast.LENGTH_LONG).show();
					}
			else
				{
							
			// With no saved address, the empty default is passed to Connect.
			String BT_Address = pref.getString("printerbd", "");
			
			try { 
				if (mBxlService.Connect(BT_Address) == 0) {
					mBxlService.PrintText(canvasprint, 0, 0, 0);	
				} else {
						Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();
		   					Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
					Toast.makeText(this, "ERROR DE CONEXION CON IMPRESORA", Toast.LENGTH_LONG).show();
		   				Toast.makeText(this, "ERROR DE CONEXION CON IMPRESORA", Toast.LENGTH_LONG).show();
			};		
				}
			
		} else {
						
			// Network mode takes its port from checkint, so a non-numeric port becomes 0. There is
			// no try/catch around this Connect.
			if (mBxlService.Connect(pref.getString("printerip", ""), checkint(pref.getString("printerport", "9100"))) == 0) {
					mBxlService.PrintText(canvasprint, 0, 0, 0);	
				} else {
					Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();
   					Toast.makeText(this, "ERROR NO CONECTADO", Toast.LENGTH_LONG).show();	
				}
			}
				
		// The buffer is emptied after every attempt in this branch, whether or not the print
		// succeeded, so failed output is not printed again.
		canvasprint = "";
						
		// Disconnect is called on every path of this branch, and any non-zero result is reported.
		if (mBxlService.Disconnect() != 0) { 
				Toast.makeText(this, "ERROR NO DESCONECTADO", Toast.LENGTH_LONG).show();
					Toast.makeText(this, "ERROR NO DESCONECTADO", Toast.LENGTH_LONG).show();
			}
	}
	
	return;

}

/**
 * Returns 0 when the text is not a valid int; for example, "91a0" gives 0, and null does too,
 * because parseInt throws NumberFormatException for it.
 */
public int checkint (String myns){

    int myNum = 0;
    try{
        myNum = Integer.parseInt(myns);
    }catch(NumberFormatException e){
    }
    return myNum;
}

}
