/*
 * Builds a plain-text preview of an inventory report in the shared static buffer
 * RouteClose.canvasprint and shows it in textView2. onCreate empties that buffer and then appends
 * lines through PrintText in a fixed order: header, one or two lines per cursor row from
 * DBAdapter, totals, footer. Preferences choose the query, the price column and whether the second
 * detail line with the code column appears. The two button handlers only finish with RESULT_OK or
 * RESULT_CANCELED, leaving the caller to decide whether to print.
 */
package beltavel.apps.tips;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class InvRepPrev extends Activity {
    TextView textView1;
    TextView textView2;
    /**
     * US currency format, so 1234.5 becomes "$1,234.50"; nfnum gives "1,234.5" for quantities.
     */
    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    NumberFormat nfnum = NumberFormat.getNumberInstance(Locale.US);
    SharedPreferences pref;
    DBAdapter db = new DBAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.invrepprev);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);

        Bundle extras = getIntent().getExtras();
        textView1.setText(extras.getString("header"));
		
		// PrintText only appends to this static buffer, so it must be emptied first or text from
		// an earlier report would stay at the top.
		RouteClose.canvasprint = "";
		double totcant=0;
		double totamt=0;
        String aux1,aux2,aux3;
		pref = getSharedPreferences("beltavel.apps.tips_preferences", MODE_PRIVATE);
        // checkint turns a non-numeric preference into 0, and 0 drops the code column; the cap of
        // 20 matches the 20-space padding string used later.
        int codigo=checkint(pref.getString("saleroutep28b", "13"));
        // The stored index is shifted by one and the price is read from cursor column
        // priceindex+2, so the default "1" gives P2 and reads column 4.
        int priceindex=checkint(pref.getString("preciodf1b", "1"))+1;
        if(codigo>20){codigo=20;}
        // HEADER
        PrintText(1, pref.getString("printerhdr", ""));
        PrintText(0," ");
        PrintText(0,"------------------------------------------------");
        PrintText(1, extras.getString("header"));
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

        //FILL DATA FROM DATABASE
        Cursor c;
        db.open();
        // Both queries must supply the columns read below: 0 for the code, 1 for the description,
        // 2 for the quantity, 8 for the MULT value and priceindex+2 for the price.
        if(pref.getBoolean("saleroutep29b",false) == true) {
            c=db.getAllItemsmnlusselflds();
        } else {
            c=db.getAllItemsmnlusInvnotZ();
        }
        if(c.moveToFirst()) {
            for(int i=0; i<c.getCount();i++){
                aux3="";
				aux1=c.getString(1);
                // aux3 is empty here, so the description is cut or padded to exactly 24 characters
                // plus a space; "JUGO" gets 20 spaces.
                if (aux1.length() > 24-aux3.length()) {
                    aux3=aux3+aux1.substring(0, 24-aux3.length())+" ";
                } else {
                    aux2="                        ";
                    aux1=aux1+aux2.substring(0,24-(aux1.length())-aux3.length());
                    aux3=aux3+aux1+" ";
                }
                aux2="         ";
                aux1=nfnum.format(c.getDouble(2));
                // Right-aligns the quantity in 9 characters; the substring needs the formatted
                // value to be 9 characters or fewer.
                aux2=aux2.substring(0, 9-aux1.length()).concat(aux1);
                aux3=aux3+aux2;

                aux2="             ";
                // Amount is quantity times the chosen price, e.g. 3 × 2.5 prints "$7.50"
                // right-aligned in 13 characters, giving a 47-character row.
                aux1=addcurrDouble(c.getDouble(2)*c.getDouble(priceindex+2));
                aux2=aux2.substring(0,13-aux1.length()).concat(aux1);
                aux3=aux3+aux2;
                PrintText(0,aux3);
                // Totals use the same products as the printed rows, so the totals line matches the
                // sum of the amounts.
                totcant=totcant+c.getDouble(2);
                totamt=totamt+(c.getDouble(2)*c.getDouble(priceindex+2));

                aux3="";
                if(pref.getBoolean("saleroutep30b", true)) {
                    if(codigo!=0) {
                        // The code column width comes from saleroutep28b, capped at 20 above; a
                        // code longer than that width is printed whole.
                        aux2="                    ".substring(0, codigo); //20 spaces
                        aux1=c.getString(0);
                        // Math.max keeps the padding length at zero or more when the code is
                        // longer than the column.
                        aux2=aux2.substring(0, Math.max(0, aux2.length()-aux1.length())).concat(aux1);
                        aux3=aux3+aux2+" ";
                    }
                    aux2="        ";
                    // String.format uses the device's default locale, unlike the US-locale
                    // formatters used for the other columns.
                    aux1=String.format("%.2f",c.getDouble(8));
                    aux2=aux2.substring(0, 8-aux1.length()).concat(aux1);
                    aux3=aux3+aux2+" ";

                    aux2="            ";
                    aux1=addcurrDouble(c.getDouble(priceindex+2));
                    aux2=aux2.substring(0,12-aux1.length()).concat(aux1);
                    aux3=aux3+aux2;
                    PrintText(0,aux3);
                }
                c.moveToNext();
            }// for
        } else {
        	PrintText(1,"NO HAY REGISTROS EN LA BASE DE DATOS");//database empty
        }
        // The cursor is closed before the adapter it came from.
        c.close();
        db.close();
        PrintText(0,"------------------------------------------------");// end of data

        // TOTALS
        aux3="TOTAL ............. ";
        aux2="            ";
        aux1=nfnum.format(totcant);
        aux2=aux2.substring(0, 12-aux1.length()).concat(aux1);
        aux3=aux3+aux2;

        aux2="                ";
        aux1=addcurrDouble(totamt);
        aux2=aux2.substring(0,16-aux1.length()).concat(aux1);
        aux3=aux3+aux2;
        PrintText(0,aux3);
        PrintText(0,"------------------------------------------------");

		// FOOTER
        PrintText(0, "ALMACEN ORIGEN:"+pref.getString("saleroutep27b", "1"));
        PrintText(0, "ALMACEN DE RUTA:"+pref.getString("srstoreb", "1"));
        PrintText(0,"------------------------------------------------");
        PrintText(1, pref.getString("printerftr", "GRACIAS POR SU COMPRA"));
        // adding line spaces for paper cut
        PrintText(0," ");
        PrintText(0," ");
        PrintText(0," ");
        PrintText(0," ");
        //set print data to layout
		textView2.setText(RouteClose.canvasprint);
	}

    public void OnClickBtnRet(View Button) {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }
    public void OnClickBtnPrint(View Button) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * Splits data on newlines and pads each piece with spaces from a 48-space line: center adds
     * (48-length)/2, so a 10-character text gets 19 spaces; right adds 48-length. Pieces longer
     * than 48 get no padding, and any align value other than 1 or 2 leaves them unchanged. Each
     * piece is appended with its own newline.
     */
    public void PrintText(int align, String data) {
        String bline = "                                                ";
        String[] aux3 = data.split("\n");
        switch(align) {
            case 0: 	// left;
                break;
            case 1: 	// center;
            	for(int i=0; i<aux3.length;i++) {
                    int aux1=(bline.length()-aux3[i].length())/2;
                    if (aux1<0) {aux1=0;}
                    aux3[i]=bline.substring(0,aux1).concat(aux3[i]);
                }// for
                break;
            case 2: 	// right;
                for(int i=0; i<aux3.length;i++) {
                    int aux1=(bline.length()-aux3[i].length());
                    if (aux1<0) {aux1=0;}
                    aux3[i]=bline.substring(0,aux1).concat(aux3[i]);
                }// for
                break;
        }
        for(int i=0; i<aux3.length;i++) {
            RouteClose.canvasprint=RouteClose.canvasprint+aux3[i]+"\n";
        }
    }

    /**
     * Returns 0 for any string Integer.parseInt rejects.
     */
    public int checkint(String myns) {
        int myNum = 0;
        try {
            myNum = Integer.parseInt(myns);
        } catch(NumberFormatException nfe) {
            myNum=0;
        }
        return myNum;
    }

    /**
     * Pattern k gives hours 1 to 24 without a leading zero, so each time part is padded to two
     * digits, e.g. "9:05:07" becomes "09:05:07"; substring(0,11) keeps the date with its trailing
     * space.
     */
    public String gfdate() {
        //format: "yyyy-MM-dd k:mm:ss"
        String mydate=DateFormat.format("yyyy-MM-dd k:mm:ss", new java.util.Date()).toString();
        String fecha=mydate.substring(0,11);
        String time =mydate.split("\\ ")[1]; 	//hr:mn:sc
        String hora =time.split("\\:")[0];		//hr
        String minuto=time.split("\\:")[1]; 	//mn
        String segundo=time.split("\\:")[2];	//sc
        if(hora.length()==1) {hora="0"+hora; }
        if(minuto.length()==1) {minuto="0"+minuto; }
        if(segundo.length()==1) {segundo="0"+segundo; }
        return fecha+hora+":"+minuto+":"+segundo;
    }

    //Function: add currency to a number in double format
    public String addcurrDouble(Double val) {
        return nf.format(val);
    }

}
