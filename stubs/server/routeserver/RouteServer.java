/*
 * Stand-in for the route server. The real route server can't be had here, so this small HTTP
 * server on 127.0.0.1 takes its place for runs and tests of the app. It answers every "accion"
 * that rutinas_comunicacion posts (form-encoded, with accion, version, id and the fields of each
 * call) with XML of the shape <Root><Registro><resultado>0</resultado><codigo>..</codigo>
 * <descripcion>..</descripcion><mensaje>..</mensaje>...</Registro></Root>, where resultado 0 is
 * success. It starts from the data file (articles, alternate codes, stock per store, customers,
 * suppliers, phone ids allowed to change settings) and keeps in memory what it is sent: counts,
 * stock moves, receptions, tickets, Z closes, orders, customers, prices, labels, registrations.
 *
 * Run alone:   java stubs/server/routeserver/RouteServer.java [port] [datafile]
 * From a test: RouteServer s = RouteServer.start(0, "stubs/server/routeserver/routeserver.txt");
 *              ... "127.0.0.1:" + s.port() as the server preference ... s.stop();
 *
 * The app parses replies after turning every '&' into a space, so no entity is ever written:
 * text that goes into a reply has '&', '<' and '>' replaced by spaces.
 */
package routeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RouteServer {

	/** Customer fields in the order getInfoCte replies them (the offline reply's tag names). */
	private static final String[] CAMPOS_CTE = { "numero", "nombre", "direccion", "ciudad", "estado",
			"codigopostal", "rfc", "telefono", "contacto1", "saldo", "dic", "email", "curp", "embarcara",
			"direccione", "ciudade", "estadoe", "cpe", "viae", "params", "lim_cred", "codalt", "colonia",
			"num_ext", "num_int", "coloniaemb", "num_extemb", "num_intemb" };
	/** Form field of editCliente -> customer field. */
	private static final String[][] FORMA_CTE = { { "nombre", "nombre" }, { "direccion", "direccion" },
			{ "noext", "num_ext" }, { "noint", "num_int" }, { "colonia", "colonia" }, { "ciudad", "ciudad" },
			{ "estado", "estado" }, { "codigop", "codigopostal" }, { "telefono", "telefono" }, { "rfc", "rfc" },
			{ "curp", "curp" }, { "email", "email" }, { "contacto1", "contacto1" } };
	/** Form field of editEmbarcarA -> ship-to field of the customer. */
	private static final String[][] FORMA_EMB = { { "nombre", "embarcara" }, { "direccion", "direccione" },
			{ "noext", "num_extemb" }, { "noint", "num_intemb" }, { "colonia", "coloniaemb" },
			{ "ciudad", "ciudade" }, { "estado", "estadoe" }, { "codigop", "cpe" }, { "via", "viae" } };

	/** One article: five prices with their quantity limits (rup), multiplier, unit, last costs. */
	static class Articulo {
		String codigo, descripcion, unidad;
		double mult;
		double[] precio = new double[5], rup = new double[5];
		String[] costo, fecha;
	}

	/** An alternate code: the main code it stands for, with its multiplier and unit. */
	static class CodAlt {
		String codalt, codigo, unidad;
		double mult;
	}

	/** A code as resolved: the main article, the code asked for (codsol) and its multiplier. */
	static class Hit {
		Articulo a;
		String codsol;
		double mult;
		Hit(Articulo a, String codsol, double mult) { this.a = a; this.codsol = codsol; this.mult = mult; }
	}

	private final Map<String, Articulo> articulos = new LinkedHashMap<>();
	private final Map<String, CodAlt> alternos = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> clientes = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> proveedores = new LinkedHashMap<>();
	private final Set<String> permitidos = new LinkedHashSet<>();
	/** Stock in pieces, key "store|main code". */
	private final Map<String, Double> existencias = new HashMap<>();
	/** Physical count so far in pieces, key "store|main code". */
	private final Map<String, Double> conteos = new HashMap<>();
	/** What each changing accion was sent: the xml field, or the other form fields. */
	private final Map<String, List<String>> recibidos = new HashMap<>();
	/** Phone id -> name given with Registrar. */
	private final Map<String, String> registros = new LinkedHashMap<>();
	private int folioPedido = 0, folioDoc = 0, folioCorte = 0;
	private HttpServer server;

	// ---------------------------------------------------------------- start, stop, accessors

	/** Loads the data file and listens on 127.0.0.1:port (0 takes any free port). */
	public static RouteServer start(int port, String dataFile) throws IOException {
		RouteServer rs = new RouteServer();
		rs.carga(dataFile);
		rs.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		rs.server.createContext("/", rs::atiende);
		rs.server.start();
		return rs;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	/** Stock in pieces of a main code in a store. */
	public synchronized double stock(String store, String code) {
		return existencias.getOrDefault(store + "|" + code, 0.0);
	}

	/** Counted quantity in pieces (setInvFis) of a main code in a store; 0 when not counted. */
	public synchronized double counted(String store, String code) {
		return conteos.getOrDefault(store + "|" + code, 0.0);
	}

	/** Price 1..5 of a main code. */
	public synchronized double price(String code, int number) {
		return articulos.get(code).precio[number - 1];
	}

	/** A field of a customer (names as getInfoCte replies them), or null if there is no such customer. */
	public synchronized String customer(String numero, String campo) {
		Map<String, String> c = clientes.get(numero);
		return c == null ? null : c.get(campo);
	}

	/** What was received for an accion, in order: the xml document, or the form fields as "k=v ...". */
	public synchronized List<String> received(String accion) {
		return new ArrayList<>(recibidos.getOrDefault(accion, List.of()));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6002;
		String data = args.length > 1 ? args[1] : "stubs/server/routeserver/routeserver.txt";
		RouteServer rs = start(port, data);
		System.out.println("RouteServer escuchando en 127.0.0.1:" + rs.port() + " con " + data);
	}

	// ---------------------------------------------------------------- data file

	/** Reads "TYPE|key=value|key=value" lines (see the comments at the top of the data file). */
	private void carga(String dataFile) throws IOException {
		for (String linea : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			linea = linea.trim();
			if (linea.isEmpty() || linea.startsWith("#"))
				continue;
			String[] partes = linea.split("\\|");
			Map<String, String> m = new LinkedHashMap<>();
			for (int i = 1; i < partes.length; i++) {
				int eq = partes[i].indexOf('=');
				m.put(partes[i].substring(0, eq).trim(), partes[i].substring(eq + 1).trim());
			}
			switch (partes[0]) {
			case "ART":
				Articulo a = new Articulo();
				a.codigo = m.get("codigo");
				a.descripcion = m.get("descripcion");
				a.unidad = m.get("unidad");
				a.mult = Double.parseDouble(m.get("mult"));
				String[] p = m.get("precios").split(","), r = m.get("rups").split(",");
				for (int i = 0; i < 5; i++) {
					a.precio[i] = Double.parseDouble(p[i]);
					a.rup[i] = Double.parseDouble(r[i]);
				}
				a.costo = m.get("costos").split(",");
				a.fecha = m.get("fechas").split(",");
				for (String ex : m.getOrDefault("existencias", "").split(","))
					if (ex.contains(":"))
						existencias.put(ex.split(":")[0] + "|" + a.codigo, Double.parseDouble(ex.split(":")[1]));
				articulos.put(a.codigo, a);
				break;
			case "ALT":
				CodAlt c = new CodAlt();
				c.codalt = m.get("codalt");
				c.codigo = m.get("codigo");
				c.mult = Double.parseDouble(m.get("mult"));
				c.unidad = m.get("unidad");
				alternos.put(c.codalt, c);
				break;
			case "CTE":
				clientes.put(m.get("numero"), cliente(m));
				break;
			case "PRV":
				proveedores.put(m.get("numero"), m);
				break;
			case "PERM":
				permitidos.add(m.get("id"));
				break;
			default:
				throw new IOException("Tipo de registro desconocido: " + linea);
			}
		}
	}

	/** A customer with every field of CAMPOS_CTE: missing ones blank, or 0 for the amounts. */
	private static Map<String, String> cliente(Map<String, String> m) {
		Map<String, String> c = new LinkedHashMap<>();
		for (String k : CAMPOS_CTE)
			c.put(k, m.getOrDefault(k, k.equals("saldo") || k.equals("dic") || k.equals("params")
					|| k.equals("lim_cred") ? "0" : ""));
		return c;
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void atiende(HttpExchange ex) throws IOException {
		String resp;
		try {
			resp = responde(forma(ex));
		} catch (IllegalArgumentException e) {
			resp = error(e.getMessage());
		} catch (Exception e) {
			resp = error("Error en el servidor: " + e);
		}
		byte[] b = resp.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** Decodes the form body in the charset its Content-Type names, else ISO-8859-1 as the app sends it. */
	private static Map<String, String> forma(HttpExchange ex) throws IOException {
		Charset cs = StandardCharsets.ISO_8859_1;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase(Locale.ROOT).contains("charset="))
			cs = Charset.forName(ct.substring(ct.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).trim());
		String body = new String(ex.getRequestBody().readAllBytes(), cs);
		Map<String, String> f = new LinkedHashMap<>();
		for (String par : body.split("&")) {
			if (par.isEmpty())
				continue;
			int eq = par.indexOf('=');
			f.put(URLDecoder.decode(eq < 0 ? par : par.substring(0, eq), cs),
					eq < 0 ? "" : URLDecoder.decode(par.substring(eq + 1), cs));
		}
		return f;
	}

	private String responde(Map<String, String> f) throws Exception {
		String accion = f.getOrDefault("accion", "");
		switch (accion) {
		case "getPermParam": return getPermParam(f);
		case "getInvFis": return getInvFis(f);
		case "setInvFis": return setInvFis(f);
		case "getConsulta": return getConsulta(f);
		case "getCodAlt": return getCodAlt(f);
		case "getPrecio": return articulo(f, true);
		case "getInfoArt":
		case "getInfoChec": return articulo(f, false);
		case "getPrices": return getPrices(f);
		case "getImagen": return getImagen(f);
		case "Registrar": return registrar(f);
		case "getInfoCte":
		case "getInfoCte2": return getInfoCte(f);
		case "editCliente": return editCliente(f);
		case "editEmbarcarA": return editEmbarcarA(f);
		case "getInfoProv": return getInfoProv(f);
		case "setLabel": return setLabel(f);
		case "CargaRuta":
		case "DescargaRuta": return traspaso(f);
		case "VentasRuta": return ventasRuta(f);
		case "CorteRuta": return corteRuta(f);
		case "sendDocRecMcia": return recepcion(f);
		case "sendDocVtaRuta": return pedido(f);
		default: return error("Acción desconocida: " + accion);
		}
	}

	// ---------------------------------------------------------------- replies

	/** Appends <tag>value</tag>, with '&', '<' and '>' turned into spaces. */
	private static StringBuilder tag(StringBuilder sb, String tag, Object v) {
		String s = v instanceof Double ? num((Double) v) : String.valueOf(v == null ? "" : v);
		return sb.append('<').append(tag).append('>').append(s.replaceAll("[&<>]", " ")).append("</").append(tag).append('>');
	}

	/** Starts a Registro with resultado 0 and the three fixed tags. */
	private static StringBuilder ok(String codigo, String descripcion, String mensaje) {
		StringBuilder sb = new StringBuilder("<Root><Registro>");
		tag(sb, "resultado", "0");
		tag(sb, "codigo", codigo);
		tag(sb, "descripcion", descripcion);
		return tag(sb, "mensaje", mensaje);
	}

	private static String fin(StringBuilder sb) { return sb.append("</Registro></Root>").toString(); }

	private static String error(String mensaje) {
		StringBuilder sb = new StringBuilder("<Root><Registro>");
		tag(sb, "resultado", "1");
		tag(sb, "codigo", "0");
		tag(sb, "descripcion", "");
		tag(sb, "mensaje", mensaje);
		return fin(sb);
	}

	/** 12.0 as "12", 12.5 as "12.5". */
	private static String num(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
	}

	private static double dbl(String s, String campo) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Valor no válido en " + campo + ": " + s);
		}
	}

	private void guarda(String accion, String texto) {
		recibidos.computeIfAbsent(accion, k -> new ArrayList<>()).add(texto);
	}

	private static String campos(Map<String, String> f) {
		StringBuilder sb = new StringBuilder();
		f.forEach((k, v) -> { if (!k.equals("accion") && !k.equals("version")) sb.append(sb.length() > 0 ? " " : "").append(k).append('=').append(v); });
		return sb.toString();
	}

	// ---------------------------------------------------------------- articles

	/**
	 * Resolves a code as the app's offline path does: a number is tried as a main code ("0012" is
	 * 12), then the text as an alternate code, which stands for its main article with its multiplier.
	 */
	private Hit busca(String cod) {
		cod = cod == null ? "" : cod.trim();
		try {
			long n = Long.parseLong(cod);
			Articulo a = articulos.get(String.valueOf(n));
			if (n > -1 && a != null)
				return new Hit(a, a.codigo, 1);
		} catch (NumberFormatException e) {
			// not a number: only an alternate code can match
		}
		CodAlt c = alternos.get(cod);
		return c == null ? null : new Hit(articulos.get(c.codigo), c.codalt, c.mult);
	}

	private Hit buscaOError(String cod) {
		Hit h = busca(cod);
		if (h == null)
			throw new IllegalArgumentException("Artículo no encontrado: " + cod);
		return h;
	}

	private double totalExistencia(String codigo) {
		double t = 0;
		for (Map.Entry<String, Double> e : existencias.entrySet())
			if (e.getKey().endsWith("|" + codigo))
				t += e.getValue();
		return t;
	}

	/** Index of the first quantity limit the number is below (0 when none), as calcprno. */
	private static int nivel(double n, double[] rup) {
		for (int i = 0; i < 5; i++)
			if (n < rup[i])
				return i;
		return 0;
	}

	/**
	 * getPrecio (prices times the code's multiplier, existencia of all stores) and getInfoArt /
	 * getInfoChec (prices per piece, existencia of the store in "tienda"), with the tags of the
	 * offline replies plus codsol and mult.
	 */
	private String articulo(Map<String, String> f, boolean porMult) {
		Hit h = buscaOError(f.get("codigo"));
		Articulo a = h.a;
		double x = porMult ? h.mult : 1;
		StringBuilder sb = ok(a.codigo, a.descripcion, "");
		tag(sb, "factorimps", "0");
		tag(sb, "codsol", h.codsol);
		tag(sb, "mult", h.mult);
		for (int i = 0; i < 5; i++)
			tag(sb, "precio" + (i + 1), a.precio[i] * x);
		for (int i = 0; i < 5; i++)
			tag(sb, "rup_p" + (i + 1), a.rup[i]);
		tag(sb, "mult_art", a.mult);
		for (int i = 0; i < 3; i++)
			tag(sb, "ultimocosto" + (i + 1), a.costo[i]);
		for (int i = 0; i < 3; i++)
			tag(sb, "fechap" + (i + 1), a.fecha[i]);
		tag(sb, "existencia", porMult ? totalExistencia(a.codigo) : stock(f.getOrDefault("tienda", "").trim(), a.codigo));
		tag(sb, "unidad", a.unidad);
		return fin(sb);
	}

	/** Lookup for a physical count: codsol, codigo, descripcion, mult and exisfis (count so far). */
	private String getInvFis(Map<String, String> f) {
		Hit h = buscaOError(f.get("codigo"));
		StringBuilder sb = ok(h.a.codigo, h.a.descripcion, "");
		tag(sb, "codsol", h.codsol);
		tag(sb, "mult", h.mult);
		tag(sb, "exisfis", counted(f.getOrDefault("tienda", "").trim(), h.a.codigo));
		return fin(sb);
	}

	/** Adds existenciaf times the code's multiplier to the count of the store. */
	private String setInvFis(Map<String, String> f) {
		Hit h = buscaOError(f.get("codigo"));
		String tienda = f.getOrDefault("tienda", "").trim();
		double cant = dbl(f.getOrDefault("existenciaf", ""), "existenciaf") * h.mult;
		String k = tienda + "|" + h.a.codigo;
		conteos.put(k, conteos.getOrDefault(k, 0.0) + cant);
		guarda("setInvFis", campos(f));
		StringBuilder sb = ok(h.a.codigo, h.a.descripcion, "CONTEO APLICADO, TOTAL " + num(conteos.get(k)));
		tag(sb, "exisfis", conteos.get(k));
		return fin(sb);
	}

	/** Articles whose description holds the text (any case) or whose code (main or alternate) it is. */
	private String getConsulta(Map<String, String> f) {
		String q = f.getOrDefault("consulta", "").trim();
		Hit h = busca(q);
		StringBuilder sb = new StringBuilder("<Consulta>");
		for (Articulo a : articulos.values()) {
			if (!a.descripcion.toUpperCase(Locale.ROOT).contains(q.toUpperCase(Locale.ROOT)) && (h == null || h.a != a))
				continue;
			sb.append("<Registro>");
			tag(sb, "codigo", a.codigo);
			tag(sb, "descripcion", a.descripcion);
			for (int i = 0; i < 5; i++)
				tag(sb, "precio" + (i + 1), a.precio[i]);
			for (int i = 0; i < 5; i++)
				tag(sb, "rup" + (i + 1), a.rup[i]);
			tag(sb, "mult_art", a.mult);
			tag(sb, "existencia", totalExistencia(a.codigo));
			sb.append("</Registro>");
		}
		if (sb.length() == "<Consulta>".length())
			return error("Artículo no encontrado: " + q).replace("Root>", "Consulta>");
		return sb.append("</Consulta>").toString();
	}

	/**
	 * The alternate codes of an article: price level by where the multiplier falls among the
	 * limits (or the customer's price number "noprecio" 1..5), precio = level price x mult,
	 * prec_x_mr = level price x mult_art; with params "0" (no prices shown) both are 0.
	 */
	private String getCodAlt(Map<String, String> f) {
		Articulo a = buscaOError(f.get("codigo")).a;
		String np = f.getOrDefault("noprecio", "").trim();
		boolean precios = !"0".equals(f.getOrDefault("params", "1").trim());
		StringBuilder sb = new StringBuilder("<CodAlt>");
		for (CodAlt c : alternos.values()) {
			if (!c.codigo.equals(a.codigo))
				continue;
			int nv = np.matches("[1-5]") ? Integer.parseInt(np) - 1 : nivel(c.mult, a.rup);
			sb.append("<Registro>");
			tag(sb, "resultado", "0");
			tag(sb, "codigo", a.codigo);
			tag(sb, "descripcion", a.descripcion);
			tag(sb, "codalt", c.codalt);
			tag(sb, "unidad", c.unidad);
			tag(sb, "mult", c.mult);
			tag(sb, "precio", precios ? a.precio[nv] * c.mult : 0.0);
			tag(sb, "prec_x_mr", precios ? a.precio[nv] * a.mult : 0.0);
			tag(sb, "noprecio", nv);
			tag(sb, "mult_art", a.mult);
			sb.append("</Registro>");
		}
		if (sb.length() == "<CodAlt>".length())
			return error("El artículo " + a.codigo + " no tiene códigos alternos").replace("Root>", "CodAlt>");
		return sb.append("</CodAlt>").toString();
	}

	/** Without newPrice: the five prices and limits. With newPrice and number (1..5): changes that price. */
	private String getPrices(Map<String, String> f) {
		Hit h = buscaOError(f.get("codigo"));
		Articulo a = h.a;
		String mensaje = "";
		if (f.containsKey("newPrice")) {
			String n = f.getOrDefault("number", "").trim();
			double p = dbl(f.get("newPrice"), "newPrice");
			if (!n.matches("[1-5]") || p <= 0)
				throw new IllegalArgumentException("Número o importe de precio no válido: " + n + " " + f.get("newPrice"));
			a.precio[Integer.parseInt(n) - 1] = p;
			guarda("getPrices", campos(f));
			mensaje = "PRECIO " + n + " CAMBIADO A " + num(p);
		}
		StringBuilder sb = ok(a.codigo, a.descripcion, mensaje);
		tag(sb, "codsol", h.codsol);
		tag(sb, "mult", h.mult);
		for (int i = 0; i < 5; i++)
			tag(sb, "precio" + (i + 1), a.precio[i]);
		for (int i = 0; i < 5; i++)
			tag(sb, "rup_p" + (i + 1), a.rup[i]);
		tag(sb, "mult_art", a.mult);
		tag(sb, "unidad", a.unidad);
		return fin(sb);
	}

	/** Known article: resultado 0 with an empty imagen (this server has no pictures). */
	private String getImagen(Map<String, String> f) {
		Articulo a = buscaOError(f.get("codigo")).a;
		return fin(tag(ok(a.codigo, a.descripcion, "ARTICULO SIN IMAGEN"), "imagen", ""));
	}

	/** Records a label print request: code and number of labels. */
	private String setLabel(Map<String, String> f) {
		Hit h = buscaOError(f.get("codigo"));
		double n = dbl(f.getOrDefault("cantidad", ""), "cantidad");
		guarda("setLabel", campos(f));
		return fin(ok(h.a.codigo, h.a.descripcion, "ETIQUETAS REGISTRADAS: " + num(n)));
	}

	// ---------------------------------------------------------------- phones, customers, suppliers

	private String getPermParam(Map<String, String> f) {
		String id = f.getOrDefault("id", "");
		if (!permitidos.contains(id))
			return error("Equipo no autorizado para cambiar parámetros: " + id);
		return fin(ok(id, "", "EQUIPO AUTORIZADO"));
	}

	private String registrar(Map<String, String> f) {
		String id = f.getOrDefault("id", ""), nombre = f.getOrDefault("nombre", "").trim();
		if (nombre.isEmpty())
			return error("Falta el nombre para registrar el equipo " + id);
		registros.put(id, nombre);
		guarda("Registrar", campos(f));
		return fin(ok(id, nombre, "EQUIPO REGISTRADO"));
	}

	private Map<String, String> clienteOError(String numero) {
		Map<String, String> c = clientes.get(numero == null ? "" : numero.trim());
		if (c == null)
			throw new IllegalArgumentException("No existe el cliente " + numero);
		return c;
	}

	/** getInfoCte / getInfoCte2: every customer field, named as in the offline reply. */
	private String getInfoCte(Map<String, String> f) {
		Map<String, String> c = clienteOError(f.get("numero"));
		StringBuilder sb = ok(c.get("numero"), "", "");
		c.forEach((k, v) -> tag(sb, k, v));
		return fin(sb);
	}

	/** A negative number creates a customer with the next number (replied as codigo); else edits it. */
	private String editCliente(Map<String, String> f) {
		String numero = f.getOrDefault("numero", "").trim();
		Map<String, String> c;
		String mensaje;
		if (numero.startsWith("-")) {
			long sig = 1;
			for (String n : clientes.keySet())
				sig = Math.max(sig, Long.parseLong(n) + 1);
			numero = String.valueOf(sig);
			c = cliente(Map.of("numero", numero, "codalt", numero));
			clientes.put(numero, c);
			mensaje = "CLIENTE DADO DE ALTA CON NUMERO " + numero;
		} else {
			c = clienteOError(numero);
			mensaje = "CAMBIO APLICADO";
		}
		for (String[] m : FORMA_CTE)
			c.put(m[1], f.getOrDefault(m[0], ""));
		guarda("editCliente", campos(f));
		return fin(ok(numero, c.get("nombre"), mensaje));
	}

	private String editEmbarcarA(Map<String, String> f) {
		Map<String, String> c = clienteOError(f.get("numero"));
		for (String[] m : FORMA_EMB)
			c.put(m[1], f.getOrDefault(m[0], ""));
		guarda("editEmbarcarA", campos(f));
		return fin(ok(c.get("numero"), c.get("embarcara"), "EMBARCAR A ACTUALIZADO"));
	}

	/** The supplier's fields as in the data file (numero, nombre, ...). */
	private String getInfoProv(Map<String, String> f) {
		Map<String, String> p = proveedores.get(f.getOrDefault("numero", "").trim());
		if (p == null)
			return error("No existe el proveedor " + f.get("numero"));
		StringBuilder sb = ok(p.get("numero"), p.get("nombre"), "");
		p.forEach((k, v) -> tag(sb, k, v));
		return fin(sb);
	}

	// ---------------------------------------------------------------- documents

	private static Element documento(Map<String, String> f) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(f.getOrDefault("xml", "").replace("&", " "))))
					.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Documento XML no válido: " + e.getMessage());
		}
	}

	private static String val(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}

	/** The lines of a document as {main article, cantidad x mult}; any unknown code rejects it all. */
	private List<Object[]> renglones(Element doc) {
		List<Object[]> r = new ArrayList<>();
		NodeList regs = doc.getElementsByTagName("Registro");
		for (int i = 0; i < regs.getLength(); i++) {
			Element e = (Element) regs.item(i);
			Articulo a = buscaOError(val(e, "codigo")).a;
			r.add(new Object[] { a, dbl(val(e, "cantidad"), "cantidad") * dbl(val(e, "mult"), "mult") });
		}
		if (r.isEmpty())
			throw new IllegalArgumentException("El documento no tiene renglones");
		return r;
	}

	private void mueve(String tienda, Articulo a, double piezas) {
		existencias.merge(tienda + "|" + a.codigo, piezas, Double::sum);
	}

	/** CargaRuta / DescargaRuta: moves cantidad x mult of each line from tiendao to tiendad. */
	private String traspaso(Map<String, String> f) {
		Element doc = documento(f);
		String o = doc.getAttribute("tiendao").trim(), d = doc.getAttribute("tiendad").trim();
		if (o.isEmpty() || d.isEmpty())
			throw new IllegalArgumentException("Faltan las tiendas de origen o destino");
		for (Object[] r : renglones(doc)) {
			mueve(o, (Articulo) r[0], -(Double) r[1]);
			mueve(d, (Articulo) r[0], (Double) r[1]);
		}
		String accion = f.get("accion");
		guarda(accion, f.get("xml"));
		int n = ++folioDoc;
		return fin(ok("" + n, accion, (accion.equals("CargaRuta") ? "CARGA" : "DESCARGA") + " " + n
				+ " APLICADA DE TIENDA " + o + " A TIENDA " + d));
	}

	/** A ticket of the route (tienda, numpos, folio, numcte): takes its pieces out of the store. */
	private String ventasRuta(Map<String, String> f) {
		Element doc = documento(f);
		String t = doc.getAttribute("tienda").trim();
		for (Object[] r : renglones(doc))
			mueve(t, (Articulo) r[0], -(Double) r[1]);
		guarda("VentasRuta", f.get("xml"));
		return fin(ok(doc.getAttribute("folio"), "VentasRuta", "TICKET " + doc.getAttribute("folio") + " RECIBIDO"));
	}

	/** A Z close (tienda, numpos, total, cancel, ivadeptos): kept with the next close number. */
	private String corteRuta(Map<String, String> f) {
		Element doc = documento(f);
		dbl(doc.getAttribute("total"), "total");
		dbl(doc.getAttribute("cancel"), "cancel");
		guarda("CorteRuta", f.get("xml"));
		int n = ++folioCorte;
		return fin(ok("" + n, "CorteRuta", "CORTE Z " + n + " RECIBIDO, TIENDA " + doc.getAttribute("tienda")));
	}

	/** Merchandise reception: raises the stock of the store (root attribute tienda, else the form's). */
	private String recepcion(Map<String, String> f) {
		Element doc = documento(f);
		String t = doc.getAttribute("tienda").trim();
		if (t.isEmpty())
			t = f.getOrDefault("tienda", "").trim();
		for (Object[] r : renglones(doc))
			mueve(t, (Articulo) r[0], (Double) r[1]);
		guarda("sendDocRecMcia", f.get("xml"));
		int n = ++folioDoc;
		return fin(tag(ok("" + n, "sendDocRecMcia", "RECEPCION " + n + " APLICADA EN TIENDA " + t), "numdoc", n));
	}

	/** An order (VtaRuta with tienda and numcte): kept, replied with the next folio as numdoc. */
	private String pedido(Map<String, String> f) {
		Element doc = documento(f);
		clienteOError(doc.getAttribute("numcte"));
		renglones(doc);
		guarda("sendDocVtaRuta", f.get("xml"));
		int n = ++folioPedido;
		return fin(tag(ok("" + n, "sendDocVtaRuta", "PEDIDO RECIBIDO CON FOLIO " + n), "numdoc", n));
	}
}
