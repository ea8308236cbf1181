// Stand-in for the utility's back-end hosts (SOAP web services and REST endpoints at the *.example hosts
// the app names): a local HTTPS server on 127.0.0.1, reached through stubs/server/hosts and the trust store
// the build makes in target/stub-server. The operations themselves are in Backend.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves every path through one handler: a body whose trimmed text starts with "<" is read as
 * SOAP, the first child element of its Body is passed to backend.soap as the operation, and the
 * result is wrapped in an operationResponse envelope, with Backend.Fault becoming a 500
 * soap:Server fault; any other body, or none, goes as a JSON object to backend.rest by path, where
 * null gives a 404. Any other exception, JSON requests included, answers 500 with a soap:Client
 * fault. start first calls stop, so each start rebuilds the TLS context and reloads data.json.
 */
public class StubServer {
	static final String KEYSTORE = System.getProperty("stubserver.keystore", "target/stub-server/server.p12");
	static final char[] PASSWORD = System.getProperty("stubserver.password", "changeit").toCharArray();
	private static HttpsServer server;

	/** Starts the server on 127.0.0.1:port with fresh data from data.json. */
	public static synchronized void start(int port) throws Exception {
		stop();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		Backend backend = new Backend(StubServer.class.getResourceAsStream("data.json"));
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", ex -> handle(backend, ex));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		start(port);
		System.out.println("stand-in back end on https://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
	}

	private static void handle(Backend backend, HttpExchange ex) {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			int status = 200;
			String reply, type;
			if (body.length > 0 && new String(body, StandardCharsets.UTF_8).trim().startsWith("<")) {
				type = "text/xml;charset=utf-8";
				Element op = bodyElement(body);
				try {
					reply = envelope("<ns2:" + op.getLocalName() + "Response xmlns:ns2=\""
							+ (op.getNamespaceURI() == null ? "" : op.getNamespaceURI()) + "\"><return>"
							+ backend.soap(op.getLocalName(), op) + "</return></ns2:" + op.getLocalName() + "Response>");
				} catch (Backend.Fault f) {
					status = 500;
					reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(f.getMessage())
							+ "</faultstring></soap:Fault>");
				}
			} else {
				type = "application/json;charset=utf-8";
				JsonObject json = body.length == 0 ? new JsonObject()
						: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				JsonObject out = backend.rest(path, json);
				if (out == null) {
					status = 404;
					out = new JsonObject();
					out.addProperty("message", "No such service: " + path);
				}
				reply = out.toString();
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Exception e) {
			try {
				byte[] bytes = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e))
						+ "</faultstring></soap:Fault>").getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, bytes.length);
				ex.getResponseBody().write(bytes);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	/** The first element child of the envelope's Body: the operation. */
	private static Element bodyElement(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		for (Element e : children(root)) {
			if ("Body".equals(e.getLocalName()) && !children(e).isEmpty()) {
				return children(e).get(0);
			}
		}
		throw new IllegalArgumentException("no SOAP Body operation");
	}

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** First descendant of scope with this local name, or null. */
	static Element find(Element scope, String name) {
		for (Element c : children(scope)) {
			if (name.equals(c.getLocalName())) {
				return c;
			}
			Element d = find(c, name);
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	/** Text of the first descendant with this local name; null when it is missing or nil. */
	static String text(Element scope, String name) {
		Element e = scope == null ? null : find(scope, name);
		if (e == null || "true".equals(attr(e, "nil")) || "true".equals(attr(e, "null"))) {
			return null;
		}
		return e.getTextContent().trim();
	}

	private static String attr(Element e, String local) {
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			if (local.equals(a.getLocalName())) {
				return a.getNodeValue();
			}
		}
		return null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A leaf element; a null value leaves it out. */
	static String leaf(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	/** A complex element holding already built children. */
	static String el(String name, String... kids) {
		return "<" + name + ">" + String.join("", kids) + "</" + name + ">";
	}
}
