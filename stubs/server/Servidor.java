/*
 * Stand-in for the app's backend (http://www.service.example/api-1-0/{item}.php) and for its ad
 * server (http://ads.example/request.php), which cannot be had here. A plain JDK program:
 *
 *     java stubs/server/Servidor.java [puerto] [datos]      (port 80 and datos.txt beside it by default)
 *
 * A JVM hosts file (stubs/hosts, -Djdk.net.hosts.file) points both names at this machine. State
 * lives in memory, seeded from datos.txt. Answers are typed as ZSRemoteDto parses them:
 * {"response_code":..,"response_info":..,"data":[{"a":{"class"|"type":..},"v":..}, ...]}.
 *
 * Savings are worked out from the reported calls to an alternative number, at TARIFA_MINUTO euros
 * for each minute (or part of one) that the call did not cost on the special-rate number.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class Servidor {

	static final double TARIFA_MINUTO = 0.12;

	/** Un teléfono alternativo o bloqueado, con sus campos tal como los nombra la app. */
	static class Telefono {
		final boolean alternativo;
		final Map<String, String> campos = new LinkedHashMap<>();
		long fecha;
		boolean eliminado;

		Telefono(boolean alternativo) {
			this.alternativo = alternativo;
		}
	}

	static class Llamada {
		String uuid;
		Long idAlternativo;
		Long idBloqueado;
		long duracion;
		boolean alternativoLlamado;
	}

	final Map<Long, Telefono> alternativos = new TreeMap<>();
	final Map<Long, Telefono> bloqueados = new TreeMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Set<String> compras = new TreeSet<>();
	final List<Llamada> llamadas = new ArrayList<>();
	final Map<String, List<String>> comentarios = new HashMap<>();
	long ultimoCambio;

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		Path datos = Path.of(args.length > 1 ? args[1] : "stubs/server/datos.txt");
		Servidor servidor = new Servidor();
		servidor.cargaDatos(Files.readAllLines(datos, StandardCharsets.UTF_8));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 50);
		http.createContext("/", servidor::atiende);
		http.start();
		System.out.println("Servidor en el puerto " + puerto + ": " + servidor.alternativos.size() + " alternativos, " + servidor.bloqueados.size() + " bloqueados");
	}

	static long ahora() {
		return System.currentTimeMillis() / 1000;
	}

	/** Líneas "A|empresa|902s|alternativas|departamento|subdepartamento|notas[|eliminado]" y "B|teléfono|empresa|comentarios". */
	void cargaDatos(List<String> lineas) {
		for (String linea : lineas) {
			if (linea.isBlank() || linea.startsWith("#")) continue;
			String[] c = linea.split("\\|", -1);
			if (c[0].equals("A")) {
				Telefono t = nuevoAlternativo(c[1], c[2], c[3], c[4], c[5], c[6]);
				t.eliminado = c.length > 7 && c[7].equals("eliminado");
			} else {
				nuevoBloqueado(c[1], c[2], c[3]);
			}
		}
	}

	synchronized Telefono nuevoAlternativo(String empresa, String telefonos, String alternativas, String departamento, String subdepartamento, String notas) {
		Telefono t = new Telefono(true);
		t.campos.put("empresa", empresa);
		t.campos.put("departamento", departamento);
		t.campos.put("subdepartamento", subdepartamento);
		t.campos.put("telefono", envuelve(telefonos));
		t.campos.put("alternativas", envuelve(alternativas));
		t.campos.put("notas", notas);
		alternativos.put((long) alternativos.size() + 1, t);
		return cambia(t);
	}

	synchronized Telefono nuevoBloqueado(String telefono, String empresa, String comentario) {
		Telefono t = new Telefono(false);
		t.campos.put("telefono", telefono);
		t.campos.put("empresa", empresa);
		t.campos.put("comentarios", comentario);
		bloqueados.put((long) bloqueados.size() + 1, t);
		return cambia(t);
	}

	Telefono cambia(Telefono t) {
		t.fecha = ahora();
		ultimoCambio = Math.max(ultimoCambio, t.fecha);
		return t;
	}

	/** Los números se guardan entre comas, ",902100200,902100300,", como los busca la app. */
	static String envuelve(String numeros) {
		return numeros.startsWith(",") ? numeros : "," + numeros.replace(" ", "") + ",";
	}

	void atiende(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			String ruta = ex.getRequestURI().getPath();
			if (host.startsWith("ads.example")) {
				anuncios(ex, ruta);
				return;
			}
			Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST")) {
				p.putAll(multipart(ex));
			}
			if (!ruta.startsWith("/api-1-0/") || !ruta.endsWith(".php")) {
				responde(ex, 404, "text/plain", "No existe".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String item = ruta.substring("/api-1-0/".length(), ruta.length() - ".php".length());
			String datos = accion(item + "/" + p.get("action"), p);
			String json = "{\"response_code\":200,\"response_info\":\"OK\",\"data\":[" + datos + "]}";
			responde(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			responde(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	synchronized String accion(String accion, Map<String, String> p) {
		String uuid = p.getOrDefault("uuid", "");
		switch (accion) {
			case "configuracion/configuracion": {
				boolean comprada = compras.contains(uuid);
				return resultado(1, "OK", str("1"), str(comprada ? "0" : "1"), str(comprada ? "0" : "1"),
						str(comprada ? "1" : "0"), str(String.format(Locale.ROOT, "%.2f", ahorro(null))),
						str(String.format(Locale.ROOT, "%.2f", ahorro(uuid))), entero(ultimoCambio),
						entero(cuenta(uuid, false)), entero(cuenta(uuid, true)));
			}
			case "configuracion/sincronizar": {
				long desde = Long.parseLong(p.getOrDefault("fecha", "0"));
				List<String> cambios = new ArrayList<>();
				for (Map.Entry<Long, Telefono> e : alternativos.entrySet()) {
					if (e.getValue().fecha >= desde) cambios.add(telefono(e.getKey(), e.getValue()));
				}
				for (Map.Entry<Long, Telefono> e : bloqueados.entrySet()) {
					if (e.getValue().fecha >= desde) cambios.add(telefono(e.getKey(), e.getValue()));
				}
				return String.join(",", cambios);
			}
			case "configuracion/notificationToken":
				if (vacio(p.get("nt"))) return resultado(0, "Falta nt");
				tokens.put(uuid, p.get("nt"));
				return resultado(1, "Token guardado");
			case "configuracion/compradaApp":
				compras.add(uuid);
				return resultado(1, "Compra registrada");
			case "configuracion/noCompradaApp":
				return resultado(1, "OK", entero(cuenta(uuid, true)), entero(cuenta(uuid, false)));
			case "telefonoalternativo/anyadir":
				if (vacio(p.get("empresa")) || soloComas(p.get("telefonos902")) || soloComas(p.get("telefonosAlt"))) {
					return resultado(0, "Faltan la empresa, un 902 o una alternativa");
				}
				nuevoAlternativo(p.get("empresa"), p.get("telefonos902"), p.get("telefonosAlt"), p.getOrDefault("departamento", ""),
						p.getOrDefault("subdepartamento", ""), p.getOrDefault("notas", ""));
				return resultado(1, "Teléfono añadido");
			case "telefonoalternativo/masInfo": {
				String id = !vacio(p.get("idTelefonoAlternativo")) ? "A" + p.get("idTelefonoAlternativo")
						: !vacio(p.get("idTelefonoBloqueado")) ? "B" + p.get("idTelefonoBloqueado") : null;
				if (id == null || vacio(p.get("comentario"))) return resultado(0, "Faltan el teléfono o el comentario");
				comentarios.computeIfAbsent(id, k -> new ArrayList<>()).add(p.get("comentario"));
				return resultado(1, "Comentario guardado");
			}
			case "telefonobloqueado/anyadir":
				if (vacio(p.get("empresa")) || vacio(p.get("telefono"))) return resultado(0, "Faltan la empresa o el teléfono");
				nuevoBloqueado(p.get("telefono"), p.get("empresa"), p.getOrDefault("comentario", ""));
				return resultado(1, "Teléfono denunciado");
			case "llamadadetectada/llamadaDetectada": {
				Llamada l = new Llamada();
				l.uuid = uuid;
				l.idAlternativo = vacio(p.get("IdTelefonoAlternativo")) ? null : Long.valueOf(p.get("IdTelefonoAlternativo"));
				l.idBloqueado = vacio(p.get("IdTelefonoBloqueado")) ? null : Long.valueOf(p.get("IdTelefonoBloqueado"));
				if ((l.idAlternativo == null) == (l.idBloqueado == null) || vacio(p.get("TelefonoSeleccionado"))) {
					return resultado(0, "Faltan el teléfono llamado o su id");
				}
				l.duracion = Long.parseLong(p.getOrDefault("Duracion", "0"));
				l.alternativoLlamado = "true".equals(p.get("LlamadoAlternativo"));
				llamadas.add(l);
				return resultado(1, "Llamada registrada");
			}
			default:
				return resultado(0, "Acción desconocida: " + accion);
		}
	}

	/** Llamadas de este uuid: a números alternativos (salientes) o de números bloqueados (entrantes). */
	int cuenta(String uuid, boolean salientes) {
		int n = 0;
		for (Llamada l : llamadas) {
			if (l.uuid.equals(uuid) && (salientes ? l.idAlternativo != null : l.idBloqueado != null)) n++;
		}
		return n;
	}

	/** Ahorro de un uuid, o de todos con null. */
	double ahorro(String uuid) {
		double total = 0;
		for (Llamada l : llamadas) {
			if (l.alternativoLlamado && (uuid == null || l.uuid.equals(uuid))) total += Math.ceil(l.duracion / 60.0) * TARIFA_MINUTO;
		}
		return total;
	}

	String telefono(long id, Telefono t) {
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
		formato.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder v = new StringBuilder("\"id_" + (t.alternativo ? "telefono_alternativo" : "telefono_bloqueado") + "\":" + entero(id));
		for (Map.Entry<String, String> e : t.campos.entrySet()) v.append(",\"").append(e.getKey()).append("\":").append(str(e.getValue()));
		if (!t.alternativo) v.append(",\"bloqueado\":").append(tipado("bool", "true"));
		v.append(",\"fecha_ultima_actualizacion\":").append(tipado("dt", formato.format(new Date(t.fecha * 1000))));
		v.append(",\"eliminado\":").append(tipado("bool", String.valueOf(t.eliminado)));
		return "{\"a\":{\"class\":\"" + (t.alternativo ? "telefono_alternativo" : "telefono_bloqueado") + "\"},\"v\":{" + v + "}}";
	}

	static String resultado(int res, String info, String... datos) {
		return "{\"a\":{\"class\":\"result\"},\"v\":{\"code\":" + entero(1) + ",\"res\":" + entero(res) + ",\"info\":" + str(info)
				+ ",\"response_data\":{\"a\":{\"type\":\"array\"},\"v\":[" + String.join(",", datos) + "]}}}";
	}

	static String str(String valor) {
		return tipado("str", valor);
	}

	static String entero(long valor) {
		return tipado("int", String.valueOf(valor));
	}

	static String tipado(String tipo, String valor) {
		StringBuilder s = new StringBuilder("{\"a\":{\"type\":\"" + tipo + "\"},\"v\":\"");
		for (char c : valor.toCharArray()) {
			if (c == '"' || c == '\\') s.append('\\').append(c);
			else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
			else s.append(c);
		}
		return s.append("\"}").toString();
	}

	static boolean vacio(String s) {
		return s == null || s.isBlank();
	}

	static boolean soloComas(String s) {
		return vacio(s) || s.replace(",", "").isBlank();
	}

	/** El anuncio: una imagen que sirve este mismo servidor y un enlace. */
	void anuncios(HttpExchange ex, String ruta) throws IOException {
		if (ruta.equals("/request.php")) {
			String json = "{\"img\":\"http://ads.example/banner.png\",\"link\":\"http://ads.example/\",\"percentage\":100}";
			responde(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else if (ruta.equals("/banner.png")) {
			BufferedImage imagen = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 320; x++) for (int y = 0; y < 50; y++) imagen.setRGB(x, y, 0xF2A900);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(imagen, "png", png);
			responde(ex, 200, "image/png", png.toByteArray());
		} else {
			responde(ex, 200, "text/plain", "Anuncio de prueba".getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> parametros(String query) {
		Map<String, String> p = new HashMap<>();
		if (query == null) return p;
		for (String par : query.split("&")) {
			int i = par.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** Campos de un multipart/form-data, como los manda MultipartEntity. */
	static Map<String, String> multipart(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int i = tipo.indexOf("boundary=");
		if (i < 0) return p;
		String limite = "--" + tipo.substring(i + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String parte : cuerpo.split(java.util.regex.Pattern.quote(limite))) {
			int fin = parte.indexOf("\r\n\r\n");
			int n = parte.indexOf("name=\"");
			if (fin < 0 || n < 0 || n > fin) continue;
			String nombre = parte.substring(n + 6, parte.indexOf('"', n + 6));
			String valor = parte.substring(fin + 4);
			p.put(nombre, valor.endsWith("\r\n") ? valor.substring(0, valor.length() - 2) : valor);
		}
		return p;
	}

	static void responde(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}
}
