/*
 * Wraps each server action in one pattern: an HTTP POST whose form carries "accion", "version" and
 * "id" plus action-specific fields, whose reply body is read as text and handed to
 * regresa_valores. regresa_valores parses the reply and copies the first Registro's resultado,
 * codigo, descripcion and mensaje into static fields, which callers read afterwards; regresa_valor
 * reads any other tag of that same Registro. Argument, protocol and I/O failures are turned into a
 * synthetic reply with resultado 4, so they pass through the same parser and yield false. Methods
 * taking an online flag open the local DBAdapter when it is false, build the same kind of XML from
 * cursor rows, close it, and parse that instead. postCodAlt and postConsulta return the XML text
 * itself rather than a Boolean. All state is static, so each call overwrites the previous call's
 * values, and callers must read them before the next call.
 */
package beltavel.apps.tips;

import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every member is static, so the class is used without instances and all callers share one set of
 * result fields.
 */
public class rutinas_comunicacion {
	
/**
 * Milliseconds used for both the connect and socket timeouts of most requests: 10000 ms is 10 s.
 * postCodAlt and postConsulta wait 7 times as long for data (70000 ms), and postGral uses its own
 * 100000 ms.
 */
private static int TIME_OUT = 10000;
/**
 * Sent as the "version" form field in every request.
 */
private static String VERSION = "1";
	
	/**
	 * Text of the resultado tag from the last parsed reply; "0" means success for regresa_valores.
	 * The offline branch of postConsulta also uses it as a buffer for the XML it builds, so after
	 * that call it holds that XML until the next regresa_valores.
	 */
	static String resultado = "0";
	/**
	 * Text of the codigo tag from the last parsed reply, "" when the tag is absent.
	 */
	static String codigo = "";
	/**
	 * Text of the descripcion tag from the last parsed reply, "" when absent.
	 */
	static String descripcion = "";
	/**
	 * Text of the mensaje tag from the last parsed reply; for network failures it holds the
	 * exception message.
	 */
	static String mensaje = ""; 
	/**
	 * First Registro element of the last parsed reply, kept so regresa_valor can read further
	 * tags; it is null until regresa_valores has run once.
	 */
	static Element elementoresultado;
	
	/**
	 * Builds a one-record reply with resultado 4, codigo 0 and the given text as mensaje, so
	 * errors can be parsed like server replies. The text is inserted as is, and a null message
	 * becomes the literal text "null" through string concatenation.
	 */
	private static String formatea_error(String error){
		return "<InvFis><Registro>" +
					"<resultado>4</resultado>" +
					"<codigo>0</codigo>" +
					"<descripcion></descripcion>" + 
					"<mensaje>"+ error +"</mensaje>" +
				"</Registro></InvFis>";
	}
	
	/**
	 * Parses a reply string into a DOM. Every '&' is turned into a space first, so entity
	 * references such as "&amp;" never reach the parser; they end up as plain text like " amp;".
	 * On any parser, structure or I/O error the message is printed and null is returned.
	 */
	public static final Document XMLfromString(final String xml) {
        Document doc = null;
        // Works on a copy; the caller's string is not changed.
        String s = xml.replace("&"," ");
        
    	// A fresh factory and builder are made on every call, so no parser state carries over
    	// between replies.
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	
    	try {
    		
    		DocumentBuilder db = dbf.newDocumentBuilder();
            
    		// Feeding characters through a StringReader means the parser does not detect an
    		// encoding from bytes; the text is used as already decoded by EntityUtils.
    		InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(s));
            
            // Parses the whole reply; a reply with trailing text after the root element raises a
            // SAXException and ends with null.
            doc = db.parse(is);
        } 
    	catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
        } 
    	catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
        } 
    	catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
        }
    	// Stays null when any of the three exceptions was caught.
    	return doc;
    }
	
	/**
	 * Parses a trimmed string into a long, or returns -1 when it is not a whole number. Example: "
	 * 0123 " gives 123 and "12A" gives -1. An input of "-1" is indistinguishable from a failure,
	 * and callers that test for a value above -1 treat every negative number as non-numeric. A
	 * null argument throws NullPointerException from trim.
	 */
	public static long strtolg(String s){
		// Starting value, kept when parsing fails.
		long myl=-1;
		try{
		// Long.parseLong accepts an optional sign and decimal digits only, so "1.5" and "1,000"
		// both fail.
		myl = Long.parseLong(s.trim());
		System.out.println("long l = " + myl);
		}catch (NumberFormatException nfe){
			System.out.println("NumberFormatException: " + nfe.getMessage());
		}
		return (myl);
	}
	
	/**
	 * Returns the value of the first direct child that is a plain text node, or "" for a null
	 * node, a node with no children, or no text child. Only the first text node counts: for a node
	 * holding "x", then an element, then "y", the result is "x". CDATA sections have a different
	 * node type and are skipped, and the text is returned untrimmed.
	 */
	public static final String getElementValue( Node elem ) {

		Node kid;

		if( elem != null){
			if (elem.hasChildNodes()){
				// Walks the direct children only; text inside nested elements is not reached.
				for( kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling() )
				{
					if( kid.getNodeType() == Node.TEXT_NODE  )
					{
						return kid.getNodeValue();
					}
				}
			}
		}
		// Covers a null node and an element with no text child alike, so callers never receive
		// null.
		return "";
	}

	/**
	 * Finds the first descendant with the given tag, at any depth, in document order. When none
	 * exists, item(0) returns null and getElementValue turns that into "". A null item throws
	 * NullPointerException.
	 */
	public static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);		
		return getElementValue(n.item(0));
	}

	/**
	 * Reads a tag from the Registro stored by the last regresa_valores call, so it must be called
	 * after one of the post methods. Called before any of them, it throws NullPointerException on
	 * the null element.
	 */
	public static String regresa_valor(String Campo){
		return getValue(elementoresultado,Campo);
	}
	
	/**
	 * Parses the reply, copies resultado, codigo, descripcion and mensaje of the first Registro
	 * into the static fields, and returns true only when resultado is exactly "0". An empty or
	 * missing resultado tag gives "" and therefore false. A reply that is not XML, or holds no
	 * Registro, is read as the resultado 4 envelope.
	 */
	public static boolean regresa_valores(String xml){
		Document doc = XMLfromString(xml);
		// Both an unparsable reply and a parsed one without Registro fall back to the fixed error
		// text. That text holds no special characters, so it always parses and the element below
		// is never null.
		if(doc == null || doc.getElementsByTagName("Registro").getLength() == 0){
			doc = XMLfromString(formatea_error("Respuesta no Valida"));
		}
		NodeList nl = doc.getElementsByTagName("Registro");		
		// Only the first Registro is read; replies holding several records, such as the lists from
		// postCodAlt or postConsulta, are not read past the first here.
		Element e = (Element)nl.item(0);		
		
		// Values are stored before the result is tested, so the fields are updated even on failure
		// and callers can show mensaje.
		resultado = getValue(e,"resultado");
		codigo = getValue(e, "codigo");
		descripcion = getValue(e, "descripcion");
		mensaje = getValue(e, "mensaje");
		
		elementoresultado = e;
		
		// The comparison is exact and untrimmed: "<resultado> 0 </resultado>" gives " 0 ", and the
		// method returns false.
		return resultado.equals("0");
	}
	
	/**
	 * Sends accion getImagen with the id and code and returns the parsed result; any image data
	 * stays in the stored Registro for regresa_valor.
	 */
	public static Boolean postgetImagen(String url,String codigo,String id){

		String xmlresp;
		try{
		    // Every request builds its own parameters and client; nothing is pooled between calls.
		    HttpParams httpParameters = new BasicHttpParams();

		    // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used. 
		    int timeoutConnection = TIME_OUT;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = TIME_OUT;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    // HttpPost parses the url here; a malformed url raises IllegalArgumentException, which
		    // this try turns into an error reply.
		    HttpPost httppost = new HttpPost(url);
	
		    // The 2 is only an initial capacity; the list grows to hold all four pairs.
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "getImagen"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		    nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("codigo", codigo));
	
	        // UrlEncodedFormEntity form-encodes the pairs; its UnsupportedEncodingException is an
	        // IOException and is caught below.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        // The body is read whatever the HTTP status, so an error page from the server is
	        // parsed too and falls back to the invalid-reply record.
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			// Each failure becomes a resultado 4 record, so the caller sees false and the
			// exception message in mensaje instead of an exception.
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    // Parsing sets the shared static fields as a side effect of returning the flag.
	    return regresa_valores(xmlresp);	    
	}
	
	
	/**
	 * Returns alternate codes for an article as XML text, which the caller parses itself. Online,
	 * it sends accion getCodAlt, and the server's body or an error record comes back unchanged.
	 * Offline, it builds a CodAlt document with one Registro per row of db.getAltCodes. When no
	 * rows are found it returns the InvFis error record instead, so callers must handle both root
	 * shapes.
	 */
	public static String postCodAlt(String url, String codigo, boolean showprice,String custp, String preciodt,boolean onl,DBAdapter db,String id){
		// Stays "" when the offline query yields no rows, which selects the error record below.
		String xmlresp = "";
		
		if(onl){
			// Turns the flag into "1" or "0" for the params form field.
			Integer params = (showprice?1:0);
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = 7 * TIME_OUT;
			    // Waits 70000 ms for data, seven times the usual timeout, which leaves room for a
			    // longer reply.
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
		
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("accion", "getCodAlt"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		        nameValuePairs.add(new BasicNameValuePair("id", id));
		        nameValuePairs.add(new BasicNameValuePair("codigo", codigo));
		        nameValuePairs.add(new BasicNameValuePair("params", params.toString()));
		        // The custp argument travels under the field name noprecio.
		        nameValuePairs.add(new BasicNameValuePair("noprecio", custp));
		        nameValuePairs.add(new BasicNameValuePair("preciodt", preciodt));
		        
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        
		        xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		}else{
			int maxim ;
			int i;
			int preciono;
			double precio;
			double precioxmult;
			double precioxmr;
			// The database is opened here and closed after the cursor, on every offline path
			// through this branch.
			db.open();
			Cursor c = db.getAltCodes(codigo);
			// The loop reads the current row before the first moveToNext, so it relies on
			// getAltCodes returning a cursor already on its first row.
			if(c.getCount()!=0)	{	
				maxim = c.getCount();
				for(i=0;i<maxim;i++){
					// Chooses a price tier by comparing the row's multiplier (column 1) with the
					// limits in columns 10 to 14. Example: multiplier 12 with limits 6, 12, 24,
					// 48, 96 is not below 6 or 12 but is below 24, giving tier 2.
					preciono = calcprno(c.getDouble(1),c.getDouble(10),c.getDouble(11),c.getDouble(12),c.getDouble(13),c.getDouble(14));
					// Maps the tier to one of the prices in columns 5 to 9; tier 2 picks column 7.
					precio = getpr(preciono,c.getDouble(5),c.getDouble(6),c.getDouble(7),c.getDouble(8),c.getDouble(9));
					// Price for the whole pack: a tier price of 10.5 with multiplier 12 gives
					// 126.0, written in Java's double format.
					precioxmult = precio * (c.getDouble(1));
					// Same price scaled by column 4, which is also written out as mult_art.
					precioxmr = precio * (c.getDouble(4));
					// Cursor values are concatenated unescaped; an '&' in them is later turned
					// into a space by XMLfromString if the caller parses with it.
					xmlresp += "<Registro>" +
									"<codalt>"+ c.getString(0) +"</codalt>" +
									"<unidad>"+ c.getString(2) +"</unidad>" +
									"<mult>"+ c.getString(1) +"</mult>" +
									"<precio>"+ precioxmult +"</precio>" +
									"<prec_x_mr>"+ precioxmr +"</prec_x_mr>" +
									"<noprecio>"+ preciono +"</noprecio>" +
									"<mult_art>"+ c.getString(4) +"</mult_art>" +
								"</Registro>";
					// Advances to the next row; the loop count, not moveToNext's result, ends the
					// loop.
					c.moveToNext();
				}
				// The wrapper is added only when at least one row was found, so an empty result
				// stays "" for the test below.
				xmlresp = "<CodAlt>"+xmlresp+"</CodAlt>";
			}
			c.close();
			db.close();
			
			// Only the offline branch reaches this test; an empty online body is returned
			// unchanged.
			if(xmlresp.equals("")){
				xmlresp = formatea_error("No Records Available");
			}
		}
		return xmlresp;
	}
	
	/**
	 * Returns the index of the first limit that the number is below, testing the limits in order.
	 * A number at or above all five limits also returns 0, the same as one below the first limit:
	 * 100 with limits 6, 12, 24, 48, 96 gives 0. The double arguments from the cursor are boxed on
	 * the call and unboxed for each comparison. NaN compares false everywhere and gives 0.
	 */
	private static int calcprno(Double number,Double lim1,Double lim2,Double lim3,Double lim4,Double lim5){
		int ind=0;
		if(number<lim1)
			ind = 0;
		else if(number<lim2)
			ind = 1;
		else if(number<lim3)
			ind = 2;
		else if(number<lim4)
			ind = 3;
		else if(number<lim5)
			ind = 4;
		// The result is always in the range 0 to 4.
		return ind;
	}
	/**
	 * Returns the price matching a tier index from calcprno; index 0 or any value outside 0 to 4
	 * gives precio1.
	 */
	private static double getpr(int ind,double precio1,double precio2,double precio3,double precio4,double precio5){
		double res=0;
		switch(ind){
		case 0:
			res = precio1;
			break;
		case 1:
			res = precio2;
			break;
		case 2:
			res = precio3;
			break;
		case 3:
			res = precio4;
			break;
		case 4:
			res = precio5;
			break;
		default:
			res = precio1;
			break;
		}
		return res;
	}
	
	
	/**
	 * Looks up an article's prices and parses the result into the shared fields. Online, it sends
	 * accion getPrecio. Offline, it first treats the code as a numeric main code, then as an
	 * alternate code whose prices are scaled by that code's multiplier. The first lookup that
	 * finds a row wins.
	 */
	public static Boolean postgetPrecio(String url, String codigo, boolean onl,DBAdapter db,String id){
		String xmlresp = "";
		if(onl){
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = TIME_OUT;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
		
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("accion", "getPrecio"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		        nameValuePairs.add(new BasicNameValuePair("id", id));
		        nameValuePairs.add(new BasicNameValuePair("codigo", codigo));
		
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        
		        xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		}else{
		// The database stays open across both lookups and is closed once below.
		db.open();
		// Normalises the code to a number, so "007" becomes 7 and is looked up as "7"; non-numeric
		// codes give -1 and skip straight to the alternate-code lookup.
		long codigosz = strtolg(codigo);
		
		// Negative codes, including "-1", skip the main-code lookup and are tried only as
		// alternate codes.
		if(codigosz > -1){
			Cursor c1 = db.getItemmnluscod1(String.valueOf(codigosz));
			if(c1.getCount()!=0)
			{
				// Main-code hit: multiplier 1, codsol set to the code as typed, and columns 0 to
				// 21 copied in order.
				xmlresp = "<getPrecio><Registro>" +
					"<resultado>0</resultado>" +
					"<codigo>"+ c1.getString(0) +"</codigo>" +
					"<descripcion>"+ c1.getString(1) +"</descripcion>" +
					"<mensaje></mensaje>" +
					"<factorimps>0</factorimps>" +
					"<codsol>"+ codigo +"</codsol>" +
					"<mult>1</mult>" +
					"<precio1>"+ c1.getString(2) +"</precio1>" +
					"<precio2>"+ c1.getString(3) +"</precio2>" +
					"<precio3>"+ c1.getString(4) +"</precio3>" +
					"<precio4>"+ c1.getString(5) +"</precio4>" +
					"<precio5>"+ c1.getString(6) +"</precio5>" +
					"<rup_p1>"+ c1.getString(7) +"</rup_p1>" +
					"<rup_p2>"+ c1.getString(8) +"</rup_p2>" +
					"<rup_p3>"+ c1.getString(9) +"</rup_p3>" +
					"<rup_p4>"+ c1.getString(10) +"</rup_p4>" +
					"<rup_p5>"+ c1.getString(11) +"</rup_p5>" +
					"<mult_art>"+ c1.getString(12) +"</mult_art>" +
					"<ultimocosto1>"+ c1.getString(13) +"</ultimocosto1>" +
					"<ultimocosto2>"+ c1.getString(14) +"</ultimocosto2>" +
					"<ultimocosto3>"+ c1.getString(15) +"</ultimocosto3>" +
					"<fechap1>"+ c1.getString(16) +"</fechap1>" +
					"<fechap2>"+ c1.getString(17) +"</fechap2>" +
					"<fechap3>"+ c1.getString(18) +"</fechap3>" +
					"<existencia>"+ c1.getString(19) +"</existencia>" +
					"<unidad>"+ c1.getString(20) +"</unidad>" +
					"<exisruta>"+ c1.getString(21) +"</exisruta>" +
					"</Registro></getPrecio>";
			}
			else
				codigosz=-1;
			// A successful hit leaves codigosz at zero or above, which skips the alternate-code
			// lookup below.
			c1.close();
		}
		
		// Reached when the code is non-numeric, negative, or not found as a main code.
		if(codigosz<0)
		{
			// Like the main-code lookup, this reads column values without moving the cursor, so it
			// relies on the cursor already being on its first row.
			Cursor c1 = db.getItemcodalt(codigo);
			if(c1.getCount()!=0)
			{
				double camult;
				String codesol;
				
				// From the alternate-code row: column 3 is the pack multiplier and column 1 is the
				// code reported as codsol. Column 2, read below, is the main code.
				camult = c1.getDouble(3);
				codesol = c1.getString(1);
				
				// The alternate-code cursor is kept under a second name so it can be closed after
				// its column 2 has been read for the next query.
				Cursor ca = c1;
				// c1 now points at the article row; the single close after the block releases
				// whichever cursor c1 holds.
				c1 = db.getItemmnluscod1(c1.getString(2));				
				ca.close();
				
				// An alternate code whose article row is missing finds nothing.
				if(c1.getCount()!=0)
				xmlresp =  "<getInfoCte><Registro>" +
				"<resultado>0</resultado>" +			
				"<factorimps>0</factorimps>" +					
				"<codsol>"+codesol+"</codsol>" +
				
				"<mult>"+camult+"</mult>"+
				"<codigo>"+ c1.getString(0) +"</codigo>" +				
				
				"<descripcion>"+ c1.getString(1) +"</descripcion>" +				
				"<precio1>"+ (c1.getDouble(2)*camult) +"</precio1>" +
				"<precio2>"+ (c1.getDouble(3)*camult) +"</precio2>" +
				"<precio3>"+ (c1.getDouble(4)*camult) +"</precio3>" +
				"<precio4>"+ (c1.getDouble(5)*camult) +"</precio4>" +
				"<precio5>"+ (c1.getDouble(6)*camult) +"</precio5>" +
				"<rup_p1>"+ c1.getString(7) +"</rup_p1>" +
				"<rup_p2>"+ c1.getString(8) +"</rup_p2>" +
				"<rup_p3>"+ c1.getString(9) +"</rup_p3>" +
				"<rup_p4>"+ c1.getString(10) +"</rup_p4>" +
				"<rup_p5>"+ c1.getString(11) +"</rup_p5>" +
				"<mult_art>"+ c1.getString(12) +"</mult_art>" +
				"<ultimocosto1>"+ c1.getString(13) +"</ultimocosto1>" +
				"<ultimocosto2>"+ c1.getString(14) +"</ultimocosto2>" +
				"<ultimocosto3>"+ c1.getString(15) +"</ultimocosto3>" +
				"<fechap1>"+ c1.getString(16) +"</fechap1>" +
				"<fechap2>"+ c1.getString(17) +"</fechap2>" +
				"<fechap3>"+ c1.getString(18) +"</fechap3>" +
				"<existencia>"+ c1.getString(19) +"</existencia>" +
				"<unidad>"+ c1.getString(20) +"</unidad>" +
				"</Registro></getInfoCte>";
			}
			// Reached with either the article cursor or the empty alternate-code cursor in c1;
			// both are closed here.
			c1.close();
		}
		db.close();
		
		// An empty reply means neither lookup matched; the error record then makes the result
		// false.
		if(xmlresp.equals("")){
			xmlresp = formatea_error("No Records Available");
		}
		}
		// The offline replies carry resultado 0, so a match returns true; their root element names
		// differ, but only Registro is read.
		return regresa_valores(xmlresp);
	}
	
	/**
	 * Registers a name with the server under accion Registrar; this request runs online only.
	 */
	public static Boolean postRegistrar(String url, String nombre,String id){
		String xmlresp;
		try{
		    HttpParams httpParameters = new BasicHttpParams();

		    // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used. 
		    int timeoutConnection = TIME_OUT;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = TIME_OUT;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    HttpPost httppost = new HttpPost(url);
	
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "Registrar"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}
	
	/**
	 * Sends an edited shipping address under accion editEmbarcarA; this request runs online only.
	 */
	public static Boolean postEditEmbarcarA(String url, String numero,String nombre,String direccion,String noext,String noint,String colonia,String ciudad,
										String estado,String codigop,String via,String id){
		String xmlresp;
		try{
		    HttpParams httpParameters = new BasicHttpParams();

		    // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used. 
		    int timeoutConnection = TIME_OUT;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = TIME_OUT;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    HttpPost httppost = new HttpPost(url);
	
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        // The pairs go out in a different order from the parameters, ciudad before colonia;
	        // each value is still tied to its own field name.
	        nameValuePairs.add(new BasicNameValuePair("accion", "editEmbarcarA"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("numero", numero));
	        nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
	        nameValuePairs.add(new BasicNameValuePair("direccion", direccion));
	        nameValuePairs.add(new BasicNameValuePair("noext", noext));
	        nameValuePairs.add(new BasicNameValuePair("noint", noint));
	        nameValuePairs.add(new BasicNameValuePair("ciudad", ciudad));
	        nameValuePairs.add(new BasicNameValuePair("colonia", colonia));
	        nameValuePairs.add(new BasicNameValuePair("codigop", codigop));
	        nameValuePairs.add(new BasicNameValuePair("estado", estado));
	        nameValuePairs.add(new BasicNameValuePair("via", via));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}	
			
	/**
	 * Requests information for the given number under accion getInfoProv; this request runs online
	 * only.
	 */
	public static Boolean postgetInfoProv(String url, String numero,String id){
		String xmlresp;
		try{
		    HttpParams httpParameters = new BasicHttpParams();

		    // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used. 
		    int timeoutConnection = TIME_OUT;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = TIME_OUT;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    HttpPost httppost = new HttpPost(url);
	
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "getInfoProv"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("numero", numero));

	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}
	
	/**
	 * Loads one client's data. Online, it sends accion getInfoCte. Offline, it turns the local row
	 * found by number into the same reply layout; a missing client becomes the "No Existe el
	 * cliente" error, so the call returns false.
	 */
	public static Boolean postgetInfoCte(String url, String numero,boolean Enlinea,DBAdapter db,String id){
		String xmlresp;
		if(Enlinea){
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = TIME_OUT;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
		
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("accion", "getInfoCte"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		        nameValuePairs.add(new BasicNameValuePair("id",id));
		        nameValuePairs.add(new BasicNameValuePair("numero", numero));
	
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        
		        xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		}else{
	    	// Starting from "" lets the test below tell a missing client from a found one.
	    	xmlresp = "";
			db.open();
			// Column values are read without moving the cursor, so this relies on getItemcltsno
			// returning a cursor already on its first row.
			Cursor c = db.getItemcltsno(numero);
	
			if(c.getCount()!=0)
			{
				// Column 1 fills both codigo and numero; columns 1 to 28 are copied in order, each
				// into its own tag.
				xmlresp = "<getInfoCte><Registro>" +
					"<resultado>0</resultado>"+
					"<codigo>"+ c.getString(1) +"</codigo>" +				
					"<descripcion></descripcion>"+
					"<mensaje></mensaje>" +
					"<numero>"+ c.getString(1) +"</numero>" +
					"<nombre>"+ c.getString(2) +"</nombre>" +
					"<direccion>"+ c.getString(3) +"</direccion>" +
					"<ciudad>"+ c.getString(4) +"</ciudad>" +
					"<estado>"+ c.getString(5) +"</estado>" +
					"<codigopostal>"+ c.getString(6) +"</codigopostal>" +
					"<rfc>"+ c.getString(7) +"</rfc>" +
					"<telefono>"+ c.getString(8) +"</telefono>" +
					"<contacto1>"+ c.getString(9) +"</contacto1>" +
					"<saldo>"+ c.getString(10) +"</saldo>" +
					"<dic>"+ c.getString(11) +"</dic>" +
					"<email>"+ c.getString(12) +"</email>" +
					"<curp>"+ c.getString(13) +"</curp>" +
					"<embarcara>"+ c.getString(14) +"</embarcara>" +
					"<direccione>"+ c.getString(15) +"</direccione>" +
					"<ciudade>"+ c.getString(16) +"</ciudade>" +
					"<estadoe>"+ c.getString(17) +"</estadoe>" +
					"<cpe>"+ c.getString(18) +"</cpe>" +
					"<viae>"+ c.getString(19) +"</viae>" +
					"<params>"+ c.getString(20) +"</params>" +
					"<lim_cred>"+ c.getString(21) +"</lim_cred>" +
					"<codalt>"+ c.getString(22) +"</codalt>" +					
					"<colonia>"+ c.getString(23) +"</colonia>" +
					"<num_ext>"+ c.getString(24) +"</num_ext>" +
					"<num_int>"+ c.getString(25) +"</num_int>" +
					"<coloniaemb>"+ c.getString(26) +"</coloniaemb>" +
					"<num_extemb>"+ c.getString(27) +"</num_extemb>" +
					"<num_intemb>"+ c.getString(28) +"</num_intemb>" +
					"</Registro></getInfoCte>";
			}
			c.close();
			
			db.close();
	
			// Only the offline branch reaches this test.
			if(xmlresp.equals("")){
				xmlresp = formatea_error("No Existe el cliente");
			}
		}
		return regresa_valores(xmlresp);
	}
	
	/**
	 * Same offline lookup and reply layout as postgetInfoCte; the online request uses accion
	 * getInfoCte2, and the flag and database come after id in the parameter list.
	 */
	public static Boolean postgetInfoCte2(String url, String numero,String id,boolean onl,DBAdapter db){
		// Initialised here because the offline branch tests it for "" after the optional row is
		// copied.
		String xmlresp = "";
		// Prepara el HTTP Post
		if(onl){
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = TIME_OUT;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
		
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("accion", "getInfoCte2"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		        nameValuePairs.add(new BasicNameValuePair("id",id));
		        nameValuePairs.add(new BasicNameValuePair("numero", numero));
		
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        
		        xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		}else{
			db.open();
			Cursor c = db.getItemcltsno(numero);
	
			if(c.getCount()!=0)
			{
				xmlresp = "<getInfoCte><Registro>" +
					"<resultado>0</resultado>"+
					"<codigo>"+ c.getString(1) +"</codigo>" +				
					"<descripcion></descripcion>"+
					"<mensaje></mensaje>" +
					"<numero>"+ c.getString(1) +"</numero>" +
					"<nombre>"+ c.getString(2) +"</nombre>" +
					"<direccion>"+ c.getString(3) +"</direccion>" +
					"<ciudad>"+ c.getString(4) +"</ciudad>" +
					"<estado>"+ c.getString(5) +"</estado>" +
					"<codigopostal>"+ c.getString(6) +"</codigopostal>" +
					"<rfc>"+ c.getString(7) +"</rfc>" +
					"<telefono>"+ c.getString(8) +"</telefono>" +
					"<contacto1>"+ c.getString(9) +"</contacto1>" +
					"<saldo>"+ c.getString(10) +"</saldo>" +
					"<dic>"+ c.getString(11) +"</dic>" +
					"<email>"+ c.getString(12) +"</email>" +
					"<curp>"+ c.getString(13) +"</curp>" +
					"<embarcara>"+ c.getString(14) +"</embarcara>" +
					"<direccione>"+ c.getString(15) +"</direccione>" +
					"<ciudade>"+ c.getString(16) +"</ciudade>" +
					"<estadoe>"+ c.getString(17) +"</estadoe>" +
					"<cpe>"+ c.getString(18) +"</cpe>" +
					"<viae>"+ c.getString(19) +"</viae>" +
					"<params>"+ c.getString(20) +"</params>" +
					"<lim_cred>"+ c.getString(21) +"</lim_cred>" +
					"<codalt>"+ c.getString(22) +"</codalt>" +					
					"<colonia>"+ c.getString(23) +"</colonia>" +
					"<num_ext>"+ c.getString(24) +"</num_ext>" +
					"<num_int>"+ c.getString(25) +"</num_int>" +
					"<coloniaemb>"+ c.getString(26) +"</coloniaemb>" +
					"<num_extemb>"+ c.getString(27) +"</num_extemb>" +
					"<num_intemb>"+ c.getString(28) +"</num_intemb>" +
					"</Registro></getInfoCte>";
			}
			c.close();
			
			db.close();
	
			if(xmlresp.equals("")){
				xmlresp = formatea_error("No Existe el cliente");
			}
		}
		return regresa_valores(xmlresp);
	}
	
	/**
	 * Sends only the common fields with accion getPermParam, so the server's answer depends on the
	 * id alone.
	 */
	public static Boolean postgetPermParam(String url,String numero,String id){
		String xmlresp;
		try{
		    HttpParams httpParameters = new BasicHttpParams();

		    // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used. 
		    int timeoutConnection = TIME_OUT;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = TIME_OUT;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    HttpPost httppost = new HttpPost(url);
	
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "getPermParam"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}
	
	@SuppressWarnings("static-access")
	public static Boolean postEditCliente(String url, String numero, String nombre, String direccion,String noext,String noint,
											String colonia,String ciudad,String estado,String 
											codigop,String telefono,String rfc,String curp,String 
											email,String contacto1,String id,boolean onl,DBAdapter db,SharedPreferences pref,SharedPreferences.Editor prefed){
		// Both branches assign xmlresp and b before the single return.
		String xmlresp;
		Boolean b;
		
		// Prepara el HTTP Post
		if(onl){
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = TIME_OUT;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
		
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("accion", "editCliente"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		        nameValuePairs.add(new BasicNameValuePair("id",id));
		        nameValuePairs.add(new BasicNameValuePair("numero", numero));
		        nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
		        nameValuePairs.add(new BasicNameValuePair("direccion", direccion));
		        nameValuePairs.add(new BasicNameValuePair("noext", noext));
		        nameValuePairs.add(new BasicNameValuePair("noint", noint));
		        nameValuePairs.add(new BasicNameValuePair("colonia", colonia));
		        nameValuePairs.add(new BasicNameValuePair("ciudad", ciudad));
		        nameValuePairs.add(new BasicNameValuePair("estado", estado));
		        nameValuePairs.add(new BasicNameValuePair("codigop", codigop));
		        nameValuePairs.add(new BasicNameValuePair("telefono", telefono));
		        nameValuePairs.add(new BasicNameValuePair("rfc", rfc));
		        nameValuePairs.add(new BasicNameValuePair("curp", curp));
		        nameValuePairs.add(new BasicNameValuePair("email", email));
		        nameValuePairs.add(new BasicNameValuePair("contacto1", contacto1));
		
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        
		        xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		    // The online result comes from the server reply, like the other requests.
		    b = regresa_valores(xmlresp);
		}else{
			// Stays "1" unless the client was created or found, so the local reply then returns
			// false.
			String res = "1";
			db.open();
			String mens;
			// "-1" asks for a new client rather than an edit of an existing one.
			if(numero.equals("-1"))
			{
				// Local clients get decreasing negative numbers: with no stored "cltecano" the
				// counter starts at 0, so the first new client is -1, the next -2, and so on.
				int tcltno = pref.getInt("cltecano",0);
				tcltno--;
				// The new number is passed twice, as the first and twenty-second argument; the
				// empty strings and "0" values fill the fields this form does not edit.
				db.insertItemclts(
								""+tcltno,
								nombre, 
								direccion, 
								ciudad, 
								estado, 
								codigop, 
								rfc, 
								telefono,
								contacto1,
								"0",
								"0",
								email,
								curp,
								"",
								"",
								"",
								"",
								"",
								"","0",
								"0",
								""+tcltno,
								colonia,
								noext,
								noint,
								"",
								"",
								"");
				// The editor passed in is replaced here, so the new counter goes through a fresh
				// editor from pref.
				prefed=pref.edit();
				prefed.putInt("cltecano", tcltno);
				// commit writes synchronously, so the counter is stored before the reply is built.
				prefed.commit();
				mens = "CLIENTE DADO DE ALTA";
				// The reply's codigo carries the number just assigned instead of "-1".
				numero = ""+tcltno;
				res = "0";
			}else{
			// Existing clients, including the negative numbers created offline, are found by
			// number.
			Cursor c = db.getItemcltsno(numero);
			
			if(c.getCount()!=0)
			{
				// Fields not on this form are read back from the current row by column name and
				// written unchanged; only the edited fields change.
				db.updateItemclts(
								c.getInt(c.getColumnIndex("_id")),
								c.getString(c.getColumnIndex("numero")),
								nombre,
								direccion,
								ciudad,
								estado,
								codigop,
								rfc,
								telefono,
								contacto1,
								c.getString(c.getColumnIndex("saldo")),
								c.getString(c.getColumnIndex("dic")),
								email,
								curp,
								c.getString(c.getColumnIndex("embarcara")),
								c.getString(c.getColumnIndex("direccione")),
								c.getString(c.getColumnIndex("ciudade")),
								c.getString(c.getColumnIndex("estadoe")),
								c.getString(c.getColumnIndex("cpe")),
								c.getString(c.getColumnIndex("viae")),
								c.getString(c.getColumnIndex("params")),
								c.getString(c.getColumnIndex("lim_cred")),
								c.getString(c.getColumnIndex("codaltc")),
								colonia,noext,noint,
								c.getString(c.getColumnIndex("coloniaemb")),
								c.getString(c.getColumnIndex("num_extemb")),
								c.getString(c.getColumnIndex("num_intemb")));
				mens = "CAMBIO APLICADO";
				res = "0";
			}
			else
				mens = "ERROR EN DATOS DE CLIENTE";
			}
			// Closed on all offline paths before the reply is built; the insert and update paths
			// never create a cursor, while the edit path leaves its cursor open.
			db.close();
			// The local reply has the server's layout: codigo is the client number and descripcion
			// the name, both inserted unescaped.
			xmlresp = "<editCliente><Registro>" +
			"<resultado>"+res+"</resultado>"+
			"<codigo>"+ numero +"</codigo>" +				
			"<descripcion>"+nombre +"</descripcion>"+
			"<mensaje>"+mens+"</mensaje>" +
			"</Registro></editCliente>";
			// Parsing stores res, numero, nombre and the message in the shared fields, as a server
			// reply would.
			b = regresa_valores(xmlresp);
		}
	    return b;
	}
	
	
	/**
	 * Loads an article. Online, it sends accion getInfoArt with the store. Offline, it looks the
	 * code up as typed as a main code, without the numeric normalisation used by postgetPrecio,
	 * and falls back to it as an alternate code. Alternate-code hits return the main article's
	 * prices unscaled.
	 */
	public static Boolean postInfoArt(String url, String Tienda, String Codigo,boolean Enlinea,DBAdapter db,String id){
		String xmlresp;
		if(Enlinea){
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = TIME_OUT;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
			    
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    nameValuePairs.add(new BasicNameValuePair("accion", "getInfoArt"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
			    nameValuePairs.add(new BasicNameValuePair("id", id));
			    nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
			    nameValuePairs.add(new BasicNameValuePair("tienda", Tienda));
		
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			    // Execute HTTP Post Request
			    HttpResponse response = httpclient.execute(httppost);
			    
			    xmlresp = EntityUtils.toString(response.getEntity());    
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		}else{
			// Starting from "" lets the not-found test below work for both lookups.
			xmlresp = "";
			
			db.open();
			Cursor c1 = db.getItemmnluscod1(Codigo);
			
			// Columns 0 to 21 are copied in order when the code is a main code.
			if(c1.getCount()!=0)
			{
				xmlresp = "<getInfoCte><Registro>" +
					"<resultado>0</resultado>"+	
					"<codigo>"+ c1.getString(0) +"</codigo>" +	
					"<descripcion>"+ c1.getString(1) +"</descripcion>" +
					"<precio1>"+ c1.getString(2) +"</precio1>" +
					"<precio2>"+ c1.getString(3) +"</precio2>" +
					"<precio3>"+ c1.getString(4) +"</precio3>" +
					"<precio4>"+ c1.getString(5) +"</precio4>" +					
					"<precio5>"+ c1.getString(6) +"</precio5>" +
					"<rup_p1>"+ c1.getString(7) +"</rup_p1>" +
					"<rup_p2>"+ c1.getString(8) +"</rup_p2>" +
					"<rup_p3>"+ c1.getString(9) +"</rup_p3>" +
					"<rup_p4>"+ c1.getString(10) +"</rup_p4>" +
					"<rup_p5>"+ c1.getString(11) +"</rup_p5>" +
					"<mult_art>"+ c1.getString(12) +"</mult_art>" +
					"<ultimocosto1>"+ c1.getString(13) +"</ultimocosto1>" +
					"<ultimocosto2>"+ c1.getString(14) +"</ultimocosto2>" +
					"<ultimocosto3>"+ c1.getString(15) +"</ultimocosto3>" +
					"<fechap1>"+ c1.getString(16) +"</fechap1>" +
					"<fechap2>"+ c1.getString(17) +"</fechap2>" +
					"<fechap3>"+ c1.getString(18) +"</fechap3>" +
					"<existencia>"+ c1.getString(19) +"</existencia>" +
					"<unidad>"+ c1.getString(20) +"</unidad>" +
					"<exisruta>"+ c1.getString(21) +"</exisruta>" +
					"</Registro></getInfoCte>";
			}
			else
			{
				// The empty main-code cursor is closed before c1 is reused for the alternate-code
				// query.
				c1.close();
				c1 = db.getItemcodalt(Codigo);
				if(c1.getCount() != 0)
				{	
					// Column 2 of the alternate-code row is the main code used to load the article
					// row; when that row is missing nothing is found.
					Cursor ca = c1;
					c1 =  db.getItemmnluscod1(c1.getString(2));
					ca.close();
					if(c1.getCount() != 0)
					xmlresp = "<getInfoCte><Registro>" +
						"<resultado>0</resultado>"+	
						"<codigo>"+ c1.getString(0) +"</codigo>" +	
						"<descripcion>"+ c1.getString(1) +"</descripcion>" +
						"<precio1>"+ c1.getString(2) +"</precio1>" +
						"<precio2>"+ c1.getString(3) +"</precio2>" +
						"<precio3>"+ c1.getString(4) +"</precio3>" +
						"<precio4>"+ c1.getString(5) +"</precio4>" +					
						"<precio5>"+ c1.getString(6) +"</precio5>" +
						"<rup_p1>"+ c1.getString(7) +"</rup_p1>" +
						"<rup_p2>"+ c1.getString(8) +"</rup_p2>" +
						"<rup_p3>"+ c1.getString(9) +"</rup_p3>" +
						"<rup_p4>"+ c1.getString(10) +"</rup_p4>" +
						"<rup_p5>"+ c1.getString(11) +"</rup_p5>" +
						"<mult_art>"+ c1.getString(12) +"</mult_art>" +
						"<ultimocosto1>"+ c1.getString(13) +"</ultimocosto1>" +
						"<ultimocosto2>"+ c1.getString(14) +"</ultimocosto2>" +
						"<ultimocosto3>"+ c1.getString(15) +"</ultimocosto3>" +
						"<fechap1>"+ c1.getString(16) +"</fechap1>" +
						"<fechap2>"+ c1.getString(17) +"</fechap2>" +
						"<fechap3>"+ c1.getString(18) +"</fechap3>" +
						"<existencia>"+ c1.getString(19) +"</existencia>" +
						"<unidad>"+ c1.getString(20) +"</unidad>" +
						"</Registro></getInfoCte>";
				}
			}
			// Closes whichever cursor c1 holds at this point: the main-code hit, the empty
			// alternate-code result, or the article cursor.
			c1.close();
			db.close();
				
		 	if(xmlresp.equals("")){
		 		// Only the offline branch reaches this test; a miss in both lookups makes the call
		 		// return false.
		 		xmlresp = formatea_error("Artículo no Encontrado");
		 	}
		}
		return regresa_valores(xmlresp);
	}
	
	/**
	 * Sends accion getInfoChec with the code and store; this request runs online only.
	 */
	public static Boolean postInfoChec(String url, String Tienda, String Codigo,String id){
		String xmlresp;
		try{
		    HttpParams httpParameters = new BasicHttpParams();

		    // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used. 
		    int timeoutConnection = TIME_OUT;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = TIME_OUT;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    HttpPost httppost = new HttpPost(url);
		    
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("accion", "getInfoChec"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		    nameValuePairs.add(new BasicNameValuePair("id", id));
		    nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
		    nameValuePairs.add(new BasicNameValuePair("tienda", Tienda));
	
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		    // Execute HTTP Post Request
		    HttpResponse response = httpclient.execute(httppost);
		    
		    xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);	    
	}
	
	/**
	 * Sends a route sales document as the "xml" form field. The HTTP objects are built outside the
	 * try.
	 */
	public static Boolean postEnvioDocVtaRuta(String url,String tienda,String xml,String id){
		String xmlresp;
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = TIME_OUT;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = TIME_OUT;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		// Because this line sits outside the try, a malformed url raises IllegalArgumentException
		// to the caller instead of becoming an error record.
		HttpPost httppost = new HttpPost(url);

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "sendDocVtaRuta"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("tienda", tienda));
	        // The document is sent form-encoded in a single field, so it needs no escaping by the
	        // caller.
	        nameValuePairs.add(new BasicNameValuePair("xml", xml));
	
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}
	
	
	/**
	 * Sends any action the caller names, with an XML payload, and parses the reply. Its connect
	 * and socket timeouts are both 100000 ms (100 s), not TIME_OUT. As in postEnvioDocVtaRuta, the
	 * HttpPost is built outside the try, so a malformed url throws to the caller.
	 */
	public static Boolean postGral(String url,String accion, String xml,String id){
		String xmlresp;
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 100000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 100000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(url);

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        // The action name comes from the caller unchecked, so any server action can be sent
	        // through this method.
	        nameValuePairs.add(new BasicNameValuePair("accion", accion));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("xml", xml));
	        
	        
	
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	     return regresa_valores(xmlresp) ;
	}
	
	/**
	 * Sends a merchandise receipt document under accion sendDocRecMcia; a malformed url throws
	 * before the try.
	 */
	public static Boolean postEnvioDocRecMcia(String url,String tienda,String xml,String id){
		String xmlresp;
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = TIME_OUT;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = TIME_OUT;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(url);

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "sendDocRecMcia"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("tienda", tienda));
	        nameValuePairs.add(new BasicNameValuePair("xml", xml));
	
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}	
	
	/**
	 * Sends a label request under accion setLabel with the code and quantity; a malformed url
	 * throws before the try.
	 */
	public static Boolean postRegistroEtiqueta(String url,String Codigo,String Cantidad,String id){
		String xmlresp;
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = TIME_OUT;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = TIME_OUT;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(url);

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "setLabel"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
	        nameValuePairs.add(new BasicNameValuePair("cantidad", Cantidad));
	
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}	
	
	/**
	 * Changes one of an article's prices. Online, it sends accion getPrices with newPrice and
	 * number fields and parses the reply. Offline, it updates the local row and returns true
	 * without parsing anything.
	 */
	public static Boolean postAplicaCambioPrecio(String url, String Codigo,String Precio,String numPrecio,String id,DBAdapter db,boolean onl){
		String xmlresp;
		Boolean b;
		if(onl){
			HttpParams httpParameters = new BasicHttpParams();
			
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = TIME_OUT;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = TIME_OUT;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
	
			HttpPost httppost = new HttpPost(url);
	
			try {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        // Same accion as postConsultaPrecios; only the extra newPrice and number fields
		        // differ.
		        nameValuePairs.add(new BasicNameValuePair("accion", "getPrices"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		        nameValuePairs.add(new BasicNameValuePair("id",id));
		        nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
		        nameValuePairs.add(new BasicNameValuePair("newPrice", Precio));
		        nameValuePairs.add(new BasicNameValuePair("number", numPrecio));
		
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        
		        xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		    b = regresa_valores(xmlresp);
	    }else{
	    	// The offline update writes the given price slot directly from the caller's strings.
	    	db.open();
	    	db.upditemmnluspricex(Codigo, numPrecio, Precio);
	    	db.close();
	    	// No reply is parsed here, so the shared result fields still hold the previous call's
	    	// values.
	    	b = true;
	    }
	    return b;
	}		
		
	/**
	 * Asks for an article's prices under accion getPrices with just the code; a malformed url
	 * throws before the try.
	 */
	public static Boolean postConsultaPrecios(String url, String Codigo,String id){
		String xmlresp;
		
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = TIME_OUT;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = TIME_OUT;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(url);

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "getPrices"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
	
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	     return regresa_valores(xmlresp);
	}
	
	/**
	 * Checks whether a code exists for a physical inventory count. Online, it sends accion
	 * getInvFis with the store. Offline, it tries a numeric main code, then an alternate code, and
	 * returns a record with exisfis -1 and the multiplier: 1 for main codes, the alternate code's
	 * multiplier otherwise.
	 */
	public static Boolean postConsultaInvFis(String url, String Tienda,String Codigo,boolean onl,DBAdapter db,String id){
		String xmlresp = "";
		
		if(onl){
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = TIME_OUT;
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
				
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    nameValuePairs.add(new BasicNameValuePair("accion", "getInvFis"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
			    nameValuePairs.add(new BasicNameValuePair("id", id));
			    nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
			    nameValuePairs.add(new BasicNameValuePair("tienda", Tienda));
			    
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    HttpResponse response;
			    response = httpclient.execute(httppost);
			    xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		}else{
			// As in postgetPrecio, "007" becomes 7 and non-numeric codes give -1, sending them
			// straight to the alternate-code lookup.
			long codigosz = strtolg(Codigo);
			
			db.open();
			
			if(codigosz > -1){
				String otrocod = String.valueOf(codigosz);
				Cursor c1 = db.getItemmnluscod1(otrocod);
				if(c1.getCount()!=0)
				{
					// A main-code hit reports the article's own code as both codsol and codigo.
					xmlresp = "<InvFis><Registro>" +
						"<resultado>0</resultado>"+
						"<codsol>"+c1.getString(0)+"</codsol>"+
						"<codigo>"+ c1.getString(0) +"</codigo>" +				
						"<descripcion>"+ c1.getString(1) +"</descripcion>" +
						"<mensaje></mensaje>" +
						"<mult>1</mult>" +
						"<exisfis>-1</exisfis>" +
						"</Registro></InvFis>";
					codigosz = 0;
				}
				else
					codigosz=-1;
				c1.close();
			}
			
			// Only a non-numeric code, a negative code, or a main-code miss reaches the
			// alternate-code lookup.
			if(codigosz<0)
			{
				Cursor c1 = db.getItemcodalt(Codigo);
				if(c1.getCount() != 0 && c1 != null)
				{
					double camult;
					String codesol;
					
					// Column 3 becomes the mult tag as a double, for example "12.0", and column 1
					// is reported as codsol.
					camult = c1.getDouble(3);
					codesol = c1.getString(1);
					
					Cursor ca = c1;
					c1 = db.getItemmnluscod1(c1.getString(2));				
					ca.close();
					
					// An alternate code whose article row is missing finds nothing.
					if(c1.getCount() != 0)
					xmlresp = "<InvFis><Registro>" +
					"<resultado>0</resultado>"+
					"<codsol>"+codesol+"</codsol>" +
					"<codigo>"+ c1.getString(0) +"</codigo>" +				
					"<descripcion>"+ c1.getString(1) +"</descripcion>" +
					"<mensaje></mensaje>" +					
					"<mult>"+camult+"</mult>" +										
					"<exisfis>-1</exisfis>" +
					"</Registro></InvFis>";
				}				
				// Closes the article cursor, or the empty alternate-code cursor when nothing
				// matched.
				c1.close();
			}
			
			db.close();
			
			// A miss in both lookups gives "No Records Available", so the call returns false.
			if(xmlresp.equals("")){
				xmlresp = formatea_error("No Records Available");
			}
		}
		return regresa_valores(xmlresp);
	}
	
	/**
	 * Sends a counted stock figure under accion setInvFis with the code and store; this request
	 * runs online only.
	 */
	public static Boolean postAplicaInvFis(String url, String Tienda, String Codigo,String Existenciaf,String id){
		String xmlresp;
		try{
		    HttpParams httpParameters = new BasicHttpParams();

		    // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used. 
		    int timeoutConnection = TIME_OUT;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = TIME_OUT;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    HttpPost httppost = new HttpPost(url);
			
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("accion", "setInvFis"));
			nameValuePairs.add(new BasicNameValuePair("version", VERSION));
	        nameValuePairs.add(new BasicNameValuePair("id",id));
	        nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
	        nameValuePairs.add(new BasicNameValuePair("tienda", Tienda));
	        // The count is passed through as the caller's text, without a numeric check.
	        nameValuePairs.add(new BasicNameValuePair("existenciaf", Existenciaf));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response;
	
	        response = httpclient.execute(httppost);
	        xmlresp = EntityUtils.toString(response.getEntity());
		}catch (IllegalArgumentException e) {
			xmlresp = formatea_error(e.getMessage());
	    } catch (ClientProtocolException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    } catch (IOException e) {
	    	xmlresp = formatea_error(e.getMessage());
	    }
	    return regresa_valores(xmlresp);
	}
	
	/**
	 * Runs a search and returns the XML text instead of parsing it. Online, it sends the query
	 * under accion getConsulta, waiting up to 70 s for data. Offline, type "0" searches articles,
	 * "2" clients and "1" providers with busc; any other type finds nothing. Matches are wrapped
	 * in a Consulta root.
	 */
	public static String postConsulta(String url,String sconsulta,boolean showprice,boolean Enlinea,DBAdapter db,String type,String busc,String id){
		String xmlresp = "";
		
		if(Enlinea){
			try{
			    HttpParams httpParameters = new BasicHttpParams();
	
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used. 
			    int timeoutConnection = TIME_OUT;
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = 7 * TIME_OUT;
			    // Waits 70000 ms for data, as in postCodAlt.
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
			    HttpClient httpclient = new DefaultHttpClient(httpParameters);
				
			    HttpPost httppost = new HttpPost(url);
	
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("accion", "getConsulta"));
				nameValuePairs.add(new BasicNameValuePair("version", VERSION));
		        nameValuePairs.add(new BasicNameValuePair("id",id));
		        nameValuePairs.add(new BasicNameValuePair("consulta", sconsulta));
	
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        
		        xmlresp = EntityUtils.toString(response.getEntity());
			}catch (IllegalArgumentException e) {
				xmlresp = formatea_error(e.getMessage());
		    } catch (ClientProtocolException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    } catch (IOException e) {
		    	xmlresp = formatea_error(e.getMessage());
		    }
		}else{
			try{
			    // The offline branch builds its result in the shared resultado field, replacing
			    // the last reply's code until the next regresa_valores.
			    resultado = "";
			    
			    db.open();
			    
				// The three type tests are separate ifs; since a string equals at most one of
				// them, only one search runs.
				if(type.equals("0"))
				{
					Cursor c1 = db.getItemmnlusmat1(busc);
					
					// moveToFirst makes this branch independent of the cursor's starting position;
					// an empty cursor adds no records.
					if (c1.moveToFirst()) {
						do {
							resultado += 
								"<Registro>"+
								"<codigo>"+ c1.getString(0) +"</codigo>" +				
								"<descripcion>"+ c1.getString(1) +"</descripcion>" +
								"<precio1>"+ c1.getString(2) +"</precio1>" +
								"<precio2>"+ c1.getString(3) +"</precio2>" +
								"<precio3>"+ c1.getString(4) +"</precio3>" +
								"<precio4>"+ c1.getString(5) +"</precio4>" +
								"<precio5>"+ c1.getString(6) +"</precio5>" +
								"<rup1>"+ c1.getString(7) +"</rup1>" +
								"<rup2>"+ c1.getString(8) +"</rup2>" +
								"<rup3>"+ c1.getString(9) +"</rup3>" +
								"<rup4>"+ c1.getString(10) +"</rup4>" +
								"<rup5>"+ c1.getString(11) +"</rup5>" +
								"<mult_art>"+ c1.getString(12) +"</mult_art>" +
								"<existencia>"+ c1.getString(21) +"</existencia>" +
								"</Registro>";
						} while (c1.moveToNext());
					}
					c1.close();
				}
				
				// Client rows give only number (column 1) and name (column 2) as codigo and
				// descripcion.
				if(type.equals("2"))
				{
					Cursor c = db.getItemcltsmat(busc);
					
					if (c.moveToFirst()) {
						do {
							resultado += 
								"<Registro>"+
								"<codigo>"+ c.getString(1) +"</codigo>" +				
								"<descripcion>"+ c.getString(2) +"</descripcion>" +
								"</Registro>";
						} while (c.moveToNext());
					}
					c.close();
				}
				
				// Provider rows use the same two columns and tags as client rows.
				if(type.equals("1"))
				{
					Cursor c = db.getItemprvsmat(busc);
					
					if (c.moveToFirst()) {
						do {
							resultado += 
								"<Registro>"+
								"<codigo>"+ c.getString(1) +"</codigo>" +				
								"<descripcion>"+ c.getString(2) +"</descripcion>" +
								"</Registro>";
						} while (c.moveToNext());
					}
					c.close();
				}
			
				db.close();
				
				// With no matches, the InvFis error record ends up nested inside the Consulta
				// root, so the caller sees a single Registro with resultado 4.
				if(resultado.equals("")){
					 resultado = formatea_error("Artículo no Encontrado");
				}
				
				resultado = "<Consulta>" + resultado + "</Consulta>";
			    
				// Returns from inside the try, so the final return below is reached only from the
				// online branch.
				return resultado;
			}catch (IllegalArgumentException e) {
		    	// Only IllegalArgumentException is caught here; it is returned as an error record.
		    	// The database close above is skipped in that case.
		    	return formatea_error(e.getMessage());
		    }
		}
		// Online result: the server body, or an error record when the request failed.
		return xmlresp;
	}
}
