/*
 * The app's local SQLite store. Screens create it with new DBAdapter(this) and call it between
 * open() and close(). It holds the articles with their route stock (mnlus), the alternate codes
 * (codalt), customers (clts) and suppliers (prvs) that the offline paths of rutinas_comunicacion
 * answer from, the route load still to be sent (rload), the route sales ticket lines (vtasr), the
 * orders (pos header, posd lines), and what each Z close leaves (auditrs text, cortez totals).
 * Every query returns its cursor already moved to the first row, because several callers read it
 * without moveToFirst. Values always go in as parameters (selectionArgs or ContentValues).
 * Dates (vtasr.dati, pos.date, auditrs.dati, cortez.dati) are stored as text "yyyy-MM-dd HH:mm:ss",
 * the form gfdate() gives, so text order is time order and a BETWEEN on the text is a time range.
 */
package beltavel.apps.tips;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	private static final String DATABASE_NAME = "tipsdb";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The main code columns (mnlus.codigo, codalt.codigo) have integer affinity, so a lookup with
	 * "0012" or "12" finds article 12, as the callers' normalization through a long expects.
	 * Customer numbers (clts.numero, vtasr.cust) are integers too: offline customers are negative.
	 */
	private static final String[] DATABASE_CREATE = {
		"create table mnlus (codigo integer, descripcion text, "
			+ "precio1 real, precio2 real, precio3 real, precio4 real, precio5 real, "
			+ "rup_p1 real, rup_p2 real, rup_p3 real, rup_p4 real, rup_p5 real, mult_art real, "
			+ "ultimocosto1 real, ultimocosto2 real, ultimocosto3 real, "
			+ "fechap1 text, fechap2 text, fechap3 text, existencia real, unidad text, "
			+ "invruta real default 0);",
		"create table codalt (_id integer primary key autoincrement, codalt text, codigo integer, "
			+ "mult real, unidad text);",
		"create table clts (_id integer primary key autoincrement, numero integer, nombre text, "
			+ "direccion text, ciudad text, estado text, codigopostal text, rfc text, telefono text, "
			+ "contacto1 text, saldo text, dic text, email text, curp text, embarcara text, "
			+ "direccione text, ciudade text, estadoe text, cpe text, viae text, params text, "
			+ "lim_cred text, codaltc text, colonia text, num_ext text, num_int text, "
			+ "coloniaemb text, num_extemb text, num_intemb text);",
		"create table prvs (_id integer primary key autoincrement, numero integer, nombre text);",
		// rlcant and rlmult are kept as text: Rload parses them back with Double.parseDouble.
		"create table rload (_id integer primary key autoincrement, rlcodsol text, rlcode text, "
			+ "rlcant text, rlmult text, rldesc text);",
		// "desc" is an SQL keyword, so it is quoted wherever it is named.
		"create table vtasr (ticket integer, posno integer, store text, dati text, cust integer, "
			+ "codsol text, codigopsr text, \"desc\" text, qty real, multsr real, amt real, "
			+ "pagado real);",
		// status 0 is pending and 1 sent; numdoc is the server's folio once sent.
		"create table pos (localno integer primary key, pcustno integer, date text, "
			+ "status integer default 0, numdoc integer);",
		// cantidad, mult and extprice are kept as text: SendOrders sends them as getString reads them.
		"create table posd (localno integer, _id integer primary key autoincrement, codsol text, "
			+ "codigo text, cantidad text, mult text, extprice text);",
		"create table auditrs (_id integer primary key autoincrement, posno text, zconsec integer, "
			+ "dati text, canvasprint text, doctype integer);",
		"create table cortez (_id integer primary key autoincrement, zconsec integer, "
			+ "srstore text, dati text, canctr integer, totcan real, vtactr integer, vtatot real);"
	};
	private static final String[] DATABASE_TABLES = {
		"mnlus", "codalt", "clts", "prvs", "rload", "vtasr", "pos", "posd", "auditrs", "cortez"
	};

	/**
	 * Column lists in the order the callers read them by index: for example index 21 of MNLUS_ALL
	 * is the route stock, and index priceindex+2 of MNLUS_SEL is the chosen price level.
	 */
	private static final String MNLUS_ALL = "codigo, descripcion, "
		+ "precio1, precio2, precio3, precio4, precio5, "
		+ "rup_p1, rup_p2, rup_p3, rup_p4, rup_p5, mult_art, "
		+ "ultimocosto1, ultimocosto2, ultimocosto3, fechap1, fechap2, fechap3, "
		+ "existencia, unidad, invruta";
	private static final String MNLUS_SEL = "codigo, descripcion, invruta, "
		+ "precio1, precio2, precio3, precio4, precio5, mult_art";
	private static final String CLTS_ALL = "_id, numero, nombre, direccion, ciudad, estado, "
		+ "codigopostal, rfc, telefono, contacto1, saldo, dic, email, curp, embarcara, direccione, "
		+ "ciudade, estadoe, cpe, viae, params, lim_cred, codaltc, colonia, num_ext, num_int, "
		+ "coloniaemb, num_extemb, num_intemb";
	private static final String POS_ALL = "localno, pcustno, date, status, numdoc";

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * Only keeps the context: screens build the adapter in a field initializer, before onCreate,
	 * so the database file is first touched in open().
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : DATABASE_CREATE) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String table : DATABASE_TABLES) {
				db.execSQL("drop table if exists " + table);
			}
			onCreate(db);
		}
	}

	// Opening twice without a close in between is harmless: the helper hands back the same database.
	public DBAdapter open() {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	// Moves the cursor to its first row (if it has one) before handing it back.
	private Cursor query(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		return c;
	}

	//---articles---

	// Article by main code: the 22 columns of MNLUS_ALL.
	public Cursor getItemmnluscod1(String codigo) {
		return query("select " + MNLUS_ALL + " from mnlus where codigo = ?", codigo);
	}

	// Articles whose description contains the text, same columns as getItemmnluscod1.
	public Cursor getItemmnlusmat1(String texto) {
		return query("select " + MNLUS_ALL + " from mnlus where descripcion like ?",
				"%" + texto + "%");
	}

	// Articles with route stock (invruta not 0): the 9 columns of MNLUS_SEL.
	public Cursor getAllItemsmnlusInvnotZ() {
		return query("select " + MNLUS_SEL + " from mnlus where invruta <> 0");
	}

	// All articles, same columns as getAllItemsmnlusInvnotZ.
	public Cursor getAllItemsmnlusselflds() {
		return query("select " + MNLUS_SEL + " from mnlus");
	}

	// Sets the route stock of one article; true when a row changed.
	public boolean updateinvruta(String codigo, double invruta) {
		ContentValues args = new ContentValues();
		args.put("invruta", invruta);
		return db.update("mnlus", args, "codigo = ?", new String[] {codigo}) > 0;
	}

	// Route stock of every article back to 0, after an accepted unload.
	public boolean setinvtozero() {
		ContentValues args = new ContentValues();
		args.put("invruta", 0);
		return db.update("mnlus", args, null, null) > 0;
	}

	// Writes the price of level numprecio ("1".."5") of one article; any other level changes nothing.
	public boolean upditemmnluspricex(String codigo, String numprecio, String precio) {
		ContentValues args = new ContentValues();
		for (int i = 1; i <= 5; i++) {
			if (numprecio.equals("" + i)) {
				args.put("precio" + i, precio);
			}
		}
		if (args.size() == 0) {
			return false;
		}
		return db.update("mnlus", args, "codigo = ?", new String[] {codigo}) > 0;
	}

	//---alternate codes---

	// Alternate code row: _id, codalt, codigo, mult, unidad.
	public Cursor getItemcodalt(String codalt) {
		return query("select _id, codalt, codigo, mult, unidad from codalt where codalt = ?", codalt);
	}

	// The alternate codes of one main code with its article's prices: codalt, mult, unidad,
	// codigo, mult_art, precio1..5 (5-9), rup_p1..5 (10-14).
	public Cursor getAltCodes(String codigo) {
		return query("select a.codalt, a.mult, a.unidad, a.codigo, m.mult_art, "
				+ "m.precio1, m.precio2, m.precio3, m.precio4, m.precio5, "
				+ "m.rup_p1, m.rup_p2, m.rup_p3, m.rup_p4, m.rup_p5 "
				+ "from codalt a join mnlus m on m.codigo = a.codigo where a.codigo = ?", codigo);
	}

	//---customers and suppliers---

	// Customer by number: the columns of CLTS_ALL (_id, then the 28 of insertItemclts).
	public Cursor getItemcltsno(String numero) {
		return query("select " + CLTS_ALL + " from clts where numero = ?", numero);
	}

	// Customers whose name contains the text, same columns as getItemcltsno.
	public Cursor getItemcltsmat(String texto) {
		return query("select " + CLTS_ALL + " from clts where nombre like ?", "%" + texto + "%");
	}

	// Customers created offline (negative numbers) still to be sent to the server.
	public Cursor getAllNewCust() {
		return query("select " + CLTS_ALL + " from clts where numero < 0");
	}

	public long insertItemclts(String numero, String nombre, String direccion, String ciudad,
			String estado, String codigopostal, String rfc, String telefono, String contacto1,
			String saldo, String dic, String email, String curp, String embarcara,
			String direccione, String ciudade, String estadoe, String cpe, String viae,
			String params, String lim_cred, String codaltc, String colonia, String num_ext,
			String num_int, String coloniaemb, String num_extemb, String num_intemb) {
		return db.insert("clts", null, cltsValues(numero, nombre, direccion, ciudad, estado,
				codigopostal, rfc, telefono, contacto1, saldo, dic, email, curp, embarcara,
				direccione, ciudade, estadoe, cpe, viae, params, lim_cred, codaltc, colonia,
				num_ext, num_int, coloniaemb, num_extemb, num_intemb));
	}

	public boolean updateItemclts(int rowId, String numero, String nombre, String direccion,
			String ciudad, String estado, String codigopostal, String rfc, String telefono,
			String contacto1, String saldo, String dic, String email, String curp,
			String embarcara, String direccione, String ciudade, String estadoe, String cpe,
			String viae, String params, String lim_cred, String codaltc, String colonia,
			String num_ext, String num_int, String coloniaemb, String num_extemb,
			String num_intemb) {
		return db.update("clts", cltsValues(numero, nombre, direccion, ciudad, estado,
				codigopostal, rfc, telefono, contacto1, saldo, dic, email, curp, embarcara,
				direccione, ciudade, estadoe, cpe, viae, params, lim_cred, codaltc, colonia,
				num_ext, num_int, coloniaemb, num_extemb, num_intemb),
				"_id = ?", new String[] {"" + rowId}) > 0;
	}

	private ContentValues cltsValues(String... v) {
		String[] names = CLTS_ALL.split(", ");
		ContentValues args = new ContentValues();
		// names[0] is _id, so the 28 values fill names[1] onwards.
		for (int i = 0; i < v.length; i++) {
			args.put(names[i + 1], v[i]);
		}
		return args;
	}

	// Gives an offline customer the number the server assigned.
	public boolean setCltNoCust(String numero, String nuevo) {
		ContentValues args = new ContentValues();
		args.put("numero", nuevo);
		return db.update("clts", args, "numero = ?", new String[] {numero}) > 0;
	}

	// Moves the ticket lines of an offline customer to the number the server assigned.
	public boolean setCltNoVta(String numero, String nuevo) {
		ContentValues args = new ContentValues();
		args.put("cust", nuevo);
		return db.update("vtasr", args, "cust = ?", new String[] {numero}) > 0;
	}

	// Suppliers whose name contains the text: _id, numero, nombre.
	public Cursor getItemprvsmat(String texto) {
		return query("select _id, numero, nombre from prvs where nombre like ?", "%" + texto + "%");
	}

	//---route load---

	public long insertItemrload(String rlcodsol, String rlcode, double rlcant, double rlmult,
			String rldesc) {
		ContentValues args = new ContentValues();
		args.put("rlcodsol", rlcodsol);
		args.put("rlcode", rlcode);
		args.put("rlcant", rlcant);
		args.put("rlmult", rlmult);
		args.put("rldesc", rldesc);
		return db.insert("rload", null, args);
	}

	// _id, rlcodsol, rlcode, rlcant, rlmult, rldesc; the _id feeds SimpleCursorAdapter.
	public Cursor getAllItemsrload() {
		return query("select _id, rlcodsol, rlcode, rlcant, rlmult, rldesc from rload");
	}

	public boolean deleteItemrload(long rowId) {
		return db.delete("rload", "_id = ?", new String[] {"" + rowId}) > 0;
	}

	public boolean deleteAllrload() {
		return db.delete("rload", null, null) > 0;
	}

	//---route sales tickets---

	// The lines of one ticket, in the order they were written.
	public Cursor getTicketData(int ticket) {
		return query("select ticket, posno, store, dati, cust, codsol, codigopsr, \"desc\", qty, "
				+ "multsr, amt, pagado from vtasr where ticket = ? order by rowid", "" + ticket);
	}

	// Sales per code between two "yyyy-MM-dd HH:mm:ss" bounds (both included): codsol,
	// description, sum of qty, sum of amt. Grouped by the code sold, so each row's quantity is in
	// one unit (the multiplier of that code).
	public Cursor getsalesxcode(String desde, String hasta) {
		return query("select codsol, \"desc\", sum(qty), sum(amt) from vtasr "
				+ "where dati between ? and ? group by codsol order by codsol", desde, hasta);
	}

	//---orders---

	// Orders already sent (status 1) between two "yyyy-MM-dd HH:mm:ss" bounds (both included):
	// localno, pcustno, date, status, numdoc.
	public Cursor getAllPosxDateSent(String desde, String hasta) {
		return query("select " + POS_ALL + " from pos where status = 1 and date between ? and ?"
				+ " order by localno", desde, hasta);
	}

	// Orders still to be sent (status 0) between the two bounds, same columns.
	public Cursor getAllPosxDateTbs(String desde, String hasta) {
		return query("select " + POS_ALL + " from pos where status = 0 and date between ? and ?"
				+ " order by localno", desde, hasta);
	}

	// The lines of one order: localno, _id, codsol, codigo, cantidad, mult, extprice.
	public Cursor getAllPosxlnodetail(int localno) {
		return query("select localno, _id, codsol, codigo, cantidad, mult, extprice from posd "
				+ "where localno = ? order by _id", "" + localno);
	}

	// Marks an order with a status and the server's folio.
	public boolean updatepos1(int status, int numdoc, int localno) {
		ContentValues args = new ContentValues();
		args.put("status", status);
		args.put("numdoc", numdoc);
		return db.update("pos", args, "localno = ?", new String[] {"" + localno}) > 0;
	}

	//---Z close---

	// Keeps the text of a Z report.
	public long insertItemauditrs(String posno, int zconsec, String dati, String canvasprint,
			int doctype) {
		ContentValues args = new ContentValues();
		args.put("posno", posno);
		args.put("zconsec", zconsec);
		args.put("dati", dati);
		args.put("canvasprint", canvasprint);
		args.put("doctype", doctype);
		return db.insert("auditrs", null, args);
	}

	// Keeps the totals of an accepted Z close; returns the new row id.
	public long insertItemcortez(int zconsec, String srstore, String dati, int canctr,
			double totcan, int vtactr, double vtatot) {
		ContentValues args = new ContentValues();
		args.put("zconsec", zconsec);
		args.put("srstore", srstore);
		args.put("dati", dati);
		args.put("canctr", canctr);
		args.put("totcan", totcan);
		args.put("vtactr", vtactr);
		args.put("vtatot", vtatot);
		return db.insert("cortez", null, args);
	}
}
