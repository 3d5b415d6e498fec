/*
 * Stand-in for the results server, which can't be had here: a small HTTP server that answers the
 * app's two addresses from the data file results.xml beside it, read afresh on every request.
 *   EventXQuery.php?DB=<source>&Year=<season>  the source's seasons and that season's events
 *   PollXEvent.php?EventID=<id>&DB=<source>&PollTime=<t>  one event: traps, poll time and state,
 *                                              classes, competitors and runs
 * The app reaches it with no change to its addresses through the JVM's proxy setting
 * (http.proxyHost 127.0.0.1, http.proxyPort this server's port).
 * On its own: java stubs/ResultsServer.java [port] [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ResultsServer {
	private final HttpServer server;
	private final File data;

	private ResultsServer(HttpServer server, File data) {
		this.server = server;
		this.data = data;
	}

	/** Starts serving data on 127.0.0.1:port (0 takes a free port). */
	public static ResultsServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ResultsServer results = new ResultsServer(server, data);
		server.createContext("/", results::handle);
		server.start();
		return results;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ResultsServer results = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "stubs/results.xml"));
		System.out.println("Results server stand-in on 127.0.0.1:" + results.port() + " serving "
				+ results.data + "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ results.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		int status = 200;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data)
					.getDocumentElement();
			Element source = child(root, "source", "db", query.get("DB"));
			Element event = event(source, query.get("EventID"));
			if (path.endsWith("/EventXQuery.php")) {
				out.append("<events>");
				for (Element season : children(source, "season"))
					out.append("<season year=\"").append(escape(season.getAttribute("year"))).append("\"/>");
				for (Element listed : children(child(source, "season", "year", query.get("Year")), "event"))
					out.append("<event id=\"").append(escape(listed.getAttribute("id"))).append("\" title=\"")
							.append(escape(listed.getAttribute("title"))).append("\"/>");
				out.append("</events>");
			} else if (path.endsWith("/PollXEvent.php") && event != null) {
				long stamp = data.lastModified();
				out.append("<eventdata><event traps=\"").append(escape(event.getAttribute("traps")))
						.append("\"/><timestamp polltime=\"").append(stamp).append("\" updatetime=\"")
						.append(Instant.ofEpochMilli(stamp)).append("\" status=\"")
						.append(escape(event.getAttribute("status"))).append("\"/>");
				for (String name : new String[] { "group", "comp", "run" })
					for (Element element : children(event, name))
						copy(element, out);
				out.append("</eventdata>");
			} else {
				status = 404;
			}
		} catch (Exception e) {
			status = 500;
			out = new StringBuilder(String.valueOf(e));
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(body);
		}
	}

	private static Element event(Element source, String id) {
		for (Element season : children(source, "season")) {
			Element event = child(season, "event", "id", id);
			if (event != null)
				return event;
		}
		return null;
	}

	private static Element child(Element parent, String name, String attribute, String value) {
		for (Element element : children(parent, name))
			if (element.getAttribute(attribute).equals(value))
				return element;
		return null;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && node.getNodeName().equals(name))
				found.add((Element) node);
		return found;
	}

	private static void copy(Element element, StringBuilder out) {
		out.append('<').append(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			out.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
					.append(escape(attributes.item(i).getNodeValue())).append('"');
		out.append("/>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
