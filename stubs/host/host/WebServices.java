package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside web services the app asks: the consultant locator service (read by
 * util.BeraterHelper) and the geocoding service (read by util.LocationUtils). A small HTTP server on
 * 127.0.0.1 that answers both from its own data; start() points the app's address settings (the
 * system properties fenrovex.berater.url and fenrovex.geocoding.url) at it.
 */
public class WebServices {

	/** name, designation, "PLZ,City,Street", phone, mobile, mail, lat, lng; " " where the service has none */
	private static final String[][] CONSULTANTS = {
			{ "Anna Berg", "Gesundheitsberaterin", "10117,Berlin,Friedrichstr. 10", "030 1234567", "0171 1111111", "anna.berg@fenrovex.example", "52.5170", "13.3889" },
			{ "Bernd Krause", "Versicherungsberater", "20095,Hamburg,Mönckebergstr. 5", "040 7654321", " ", "bernd.krause@fenrovex.example", "53.5511", "9.9937" },
			{ "Clara Weiß", "Gesundheitsberaterin", "80331,München,Marienplatz 1", "089 555555", "0172 2222222", " ", "48.1374", "11.5755" },
			{ "Daniel Roth", "Agenturleiter", " ", "0221 333333", " ", "daniel.roth@fenrovex.example", "50.9375", "6.9603" },
	};

	/** postal code, lat, lng */
	private static final String[][] POSTAL_CODES = {
			{ "10117", "52.5170", "13.3889" },
			{ "20095", "53.5511", "9.9937" },
			{ "80331", "48.1374", "11.5755" },
			{ "50667", "50.9375", "6.9603" },
	};

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/berater", WebServices::consultants);
			server.createContext("/geocode", WebServices::geocode);
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("fenrovex.berater.url", base + "/berater");
		System.setProperty("fenrovex.geocoding.url", base + "/geocode");
	}

	private static void consultants(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		double lat = Double.parseDouble(query.get("lat"));
		double lng = Double.parseDouble(query.get("lng"));
		List<String[]> sorted = new ArrayList<String[]>();
		for (String[] c : CONSULTANTS) {
			sorted.add(c);
		}
		sorted.sort(Comparator.comparingDouble(c -> distance(lat, lng, c)));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<markers>\n");
		for (String[] c : sorted) {
			xml.append(String.format(java.util.Locale.US,
					"<markierung lat=\"%s\" lng=\"%s\" distance=\"%.2f\" name=\"%s\" bezeichnung=\"%s\" addresse=\"%s\""
							+ " foto=\"99999999.jpg\" video=\"\" telefon=\"%s\" mobil=\"%s\" mail=\"%s\"/>\n",
					c[6], c[7], distance(lat, lng, c), c[0], c[1], c[2], c[3], c[4], c[5]));
		}
		answer(exchange, 200, xml.append("</markers>\n").toString());
	}

	/** Answers "lat,lng" for a known postal code in the address text, 404 otherwise. */
	private static void geocode(HttpExchange exchange) throws IOException {
		String address = query(exchange).get("address");
		// Only an address containing one of these four postal codes is found, each at a fixed
		// position; any other address gets 404, where a real geocoding service would resolve it.
		for (String[] p : POSTAL_CODES) {
			if (address != null && address.contains(p[0])) {
				answer(exchange, 200, p[1] + "," + p[2]);
				return;
			}
		}
		answer(exchange, 404, "");
	}

	private static double distance(double lat, double lng, String[] c) {
		double dLat = Math.toRadians(Double.parseDouble(c[6]) - lat);
		double dLng = Math.toRadians(Double.parseDouble(c[7]) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(Double.parseDouble(c[6]))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> map = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
