// Stand-in for the ksoap2 SOAP client library (org.ksoap2.SoapEnvelope), written from this app's callers.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 envelope: bodyOut is what is sent, bodyIn what came back (the Body's first element, or
 * a SoapFault).
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request envelope as XML text. */
	public abstract String write();

	/** Reads a reply envelope and sets bodyIn. */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
