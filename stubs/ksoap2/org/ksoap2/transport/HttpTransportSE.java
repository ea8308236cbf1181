// Stand-in for the ksoap2 SOAP client library (org.ksoap2.transport.HttpTransportSE), written from this app's callers.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs an envelope to the URL over HttpURLConnection and reads the reply into it. The timeout
 * (ms) is used for connecting and for reading; a time-out surfaces as
 * java.net.SocketTimeoutException. A reply other than 200, or 500 with a body, is an IOException.
 */
public class HttpTransportSE {
	public boolean debug;
	public String requestDump;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		String request = envelope.write();
		if (debug) {
			requestDump = request;
		}
		byte[] body = request.getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null || (status != 200 && status != 500)) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			envelope.parse(parser);
			in.close();
		} finally {
			connection.disconnect();
		}
	}
}
