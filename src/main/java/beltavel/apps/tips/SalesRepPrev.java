/*
 * Builds a fixed-width, 48-column sales-by-item report for the date range passed in the launching
 * intent, and shows it as text before the caller decides whether to print. Every line goes through
 * PrintText, which appends to the shared static RouteClose.canvasprint. That buffer is therefore
 * reset first and copied into textView2 at the end. Rows come from db.getsalesxcode, and their
 * quantity and amount are summed into the footer totals. The two buttons only finish the activity
 * with an empty intent, returning RESULT_OK for print or RESULT_CANCELED for return.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class SalesRepPrev extends Activity {
	SharedPreferences pref;
	TextView textView2;
	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);  //para manejo de cantidades a formato moneda
    DBAdapter db=new DBAdapter(this);
	String f1="",f2="";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salesrepprev);        
        textView2=(TextView) findViewById(R.id.textView2);
        
        // The launching intent must carry the fecha1 and fecha2 strings, which are used unchanged
        // both in the header and as the query range.
        Bundle extras = getIntent().getExtras(); 
		f1=extras.getString("fecha1");
		f2=extras.getString("fecha2");
        
		// canvasprint is static and PrintText only appends to it, so without this reset the text
		// of an earlier report would be shown again.
		RouteClose.canvasprint=""; //reset 
        Double totqty=0.00;
        Double totamt=0.00;
        
        pref = getSharedPreferences("beltavel.apps.tips_preferences",Context.MODE_PRIVATE);
    	db.open();
		
		PrintText(1,pref.getString("printerhdr", ""));
        PrintText(0," ");
        PrintText(0,"------------------------------------------------");
		PrintText(1,getResources().getText(R.string.vtasxarticulo).toString());
        PrintText(0,"------------------------------------------------");
        PrintText(0,"FECHA / HORA: "+gfdate());
        PrintText(0,"------------------------------------------------");
        PrintText(0,"DE LA FECHA/HORA: "+f1);
        PrintText(0," A LA FECHA/HORA: "+f2);
 		PrintText(0,"------------------------------------------------");
		PrintText(0,"  DESCRIPCION                                   ");
		PrintText(0,"  CODIGO                   CANT.          MONTO ");
		PrintText(0,"------------------------------------------------");
                
		// Columns are read by position: 0 is the code, 1 the description, 2 the quantity and 3 the
		// amount.
		Cursor c=db.getsalesxcode(f1, f2);
		if(c.moveToFirst()){
			// The loop runs getCount times after moveToFirst and steps with moveToNext at the end
			// of each pass. Each item prints its description on one line, then a 48-char line with
			// code, quantity and amount.
			for(int i=0;i<c.getCount();i++){
				PrintText(0,c.getString(1));//descripcion
				
				String aux3="";
				// The code column is right-aligned in 20 chars: a 3-char code gets 17 leading
				// spaces, and a code of 20 chars or more keeps only its first 20.
				String aux2="                    ";
				String aux1=c.getString(0);
				if(aux1.length()<20){
					aux2=aux2.substring(0,20-aux1.length()).concat(aux1);
				}
				else{
					aux2=aux1.substring(0, 20);
				}
				aux3=aux3+aux2+" ";

				// Quantity and amount use 13-char right-aligned columns with two decimals, so
				// 20+1+13+1+13 fills the 48-char width; 1234.5 becomes 1234.50 with 6 spaces ahead
				// of it.
				aux2="             ";
				aux1=String.format("%.2f",c.getDouble(2));
				if(aux1.length()<13){
					aux2=aux2.substring(0,13-aux1.length()).concat(aux1);
				}
				else{
					aux2=aux1.substring(0, 13);
				}
				aux3=aux3+aux2+" ";

				aux2="             ";
				aux1=String.format("%.2f",c.getDouble(3));
				if(aux1.length()<13){
					aux2=aux2.substring(0,13-aux1.length()).concat(aux1);
				}
				else{
					aux2=aux1.substring(0, 13);
				}
				aux3=aux3+aux2;
				PrintText(0,aux3);
				totqty+=c.getDouble(2); //acumula totales
				totamt+=c.getDouble(3);
				c.moveToNext();
			}	
		}
		else{
			// With no rows the totals stay at 0.00 and the footer is still printed.
			PrintText(1, "NO EXISTEN VENTAS QUE REPORTAR");
		}		
		c.close();
        db.close(); //cierro db        
		PrintText(0,"------------------------------------------------");		
		// The label is padded to 21 chars so the totals line up under the quantity and amount
		// columns of the item rows.
		String aux3="TOTAL                ";
		String aux2="             ";
		String aux1=String.format("%.2f",totqty);
		if(aux1.length()<13){
			aux2=aux2.substring(0,13-aux1.length()).concat(aux1);
		}
		else{
			aux2=aux1.substring(0, 13);						
		}
		aux3=aux3+aux2+" ";
		aux2="             ";
		aux1=String.format("%.2f",totamt);
		if(aux1.length()<13){
			aux2=aux2.substring(0,13-aux1.length()).concat(aux1);
		}
		else{
			aux2=aux1.substring(0, 13);						
		}
		aux3=aux3+aux2;
	    PrintText(0,aux3);			
		PrintText(0,"------------------------------------------------");
		PrintText(0,"ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1"));
		PrintText(0,"ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
		PrintText(0,"------------------------------------------------");
		PrintText(1,pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
		PrintText(0," ");
		PrintText(0," ");
		PrintText(0," ");
		PrintText(0," ");
        
        textView2.setText(RouteClose.canvasprint);
    }
    
    public void OnClickBtnRet(View Button){
        Intent data = new Intent(); //para mandar info de regreso a parent activity
        setResult(RESULT_CANCELED, data);
        finish();
    }
    
    public void OnClickBtnPrint(View Button){
        Intent data = new Intent(); //para mandar info de regreso a parent activity
        setResult(RESULT_OK, data);
        finish();
    }
    // renglon=0 ,izq; 1,centrado; 2,derecha
    public void PrintText(int align,String data){//agrega texto a recibo en formato alineado
		String bline="                                                ";
		String[] aux3=data.split("\n"); //primero separo por saltos de linea
		int aux1;
		switch(align){
		case 0: 
			//izq; no se hace nada porque con esto ya se alinea a izquierda.
			break;
		default:
			for(int i=0;i<aux3.length;i++){
				aux1=bline.length()-aux3[i].length();
				switch(align){
				case 1: //centrado
					// Centering uses half the free space, so a 10-char line gets 19 spaces. Lines
					// wider than 48 get no padding and are not cut.
					aux1=aux1/2;
					if(aux1<0){
						aux1=0;
					}
					aux3[i]=bline.substring(0, aux1).concat(aux3[i]);
					break;
				case 2:
					if(aux1<0){
						aux1=0;
					}
					aux3[i]=bline.substring(0, aux1).concat(aux3[i]);
					break;
				}
			}
			break;
		}  	
		for(int i=0;i<aux3.length;i++){
			RouteClose.canvasprint=RouteClose.canvasprint+aux3[i]+"\n"; //se agrega salto de linea despues de cada renglon
		}
	}
    
    /**
     * Returns 0 instead of throwing when the string is not a valid int.
     */
    public int checkint(String myns){
    	int myNum = 0;
        	try { 
        	    myNum = Integer.parseInt(myns); 
        	} catch(NumberFormatException nfe) { }
        return myNum;
    }
    
    public String gfdate(){ //obtiene fecha actual del dispositivo en formato para txSQLite    
    	// Keeps the date part with its trailing space (11 chars), then rebuilds the time with
    	// hour, minute and second each zero-padded to two digits, so an hour of 9 becomes 09.
    	String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new Date()).toString();
    	String fecha=mydate.substring(0,11);
    	String time=mydate.split("\\ ")[1];
    	String hora=time.split("\\:")[0];
    	String minuto=time.split("\\:")[1];
    	String segundo=time.split("\\:")[2];
    	if (hora.length()==1){hora="0"+hora;}
    	if (minuto.length()==1){minuto="0"+minuto;}
    	if (segundo.length()==1){segundo="0"+segundo;}
    	fecha=fecha+hora+":"+minuto+":"+segundo;
    	return fecha;
    }
    
    /**
     * Formats the value as US currency through nf.
     */
    public String addcurrDouble(Double val){
        return nf.format(val);
    }

}
