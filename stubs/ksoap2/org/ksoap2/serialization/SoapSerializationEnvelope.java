// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.SoapSerializationEnvelope), written from this app's callers.
package org.ksoap2.serialization;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes bodyOut (a SoapObject whose properties are text, numbers, KvmSerializable objects, nested
 * SoapObjects or lists) as SOAP 1.1 XML, and reads a reply into a SoapObject tree or a SoapFault.
 * Child elements carry no namespace; a null value is written as i:null="true". Unless implicitTypes
 * is set, elements carry i:type (the addMapping name for mapped classes, else d:anyType or the XML
 * Schema type of the leaf).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean implicitTypes;
	boolean base64;
	private boolean addAdornments = true;
	private final List<Object[]> mappings = new ArrayList<Object[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** With adornments the operation element carries id="o0" c:root="1". */
	public void setAddAdornments(boolean addAdornments) {
		this.addAdornments = addAdornments;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		mappings.add(new Object[] {namespace, name, clazz});
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The content of the reply element: its one child, a Vector of its children when there are
	 * more, null when it has none. A fault is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		if (body.getPropertyCount() == 0) {
			return null;
		}
		if (body.getPropertyCount() == 1) {
			return body.getProperty(0);
		}
		Vector<Object> children = new Vector<Object>();
		for (int i = 0; i < body.getPropertyCount(); i++) {
			children.add(body.getProperty(i));
		}
		return children;
	}

	@Override
	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		Map<String, String> prefixes = new LinkedHashMap<String, String>();
		prefixes.put(body.namespace, "n0");
		if (!implicitTypes) {
			for (Object[] mapping : mappings) {
				if (!prefixes.containsKey(mapping[0])) {
					prefixes.put((String) mapping[0], "n" + prefixes.size());
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body><n0:").append(body.name);
		if (addAdornments) {
			sb.append(" id=\"o0\" c:root=\"1\"");
		}
		if (encodingStyle != null) {
			sb.append(" v:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		for (Map.Entry<String, String> prefix : prefixes.entrySet()) {
			sb.append(" xmlns:").append(prefix.getValue()).append("=\"").append(escape(prefix.getKey())).append('"');
		}
		sb.append('>');
		for (PropertyInfo info : body.properties) {
			writeElement(sb, info.name, info.value, prefixes);
		}
		sb.append("</n0:").append(body.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private void writeElement(StringBuilder sb, String name, Object value, Map<String, String> prefixes) {
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				writeElement(sb, name, item, prefixes);
			}
			return;
		}
		sb.append('<').append(name);
		if (value == null) {
			sb.append(" i:null=\"true\" />");
			return;
		}
		if (value instanceof SoapObject) {
			sb.append('>');
			for (PropertyInfo info : ((SoapObject) value).properties) {
				writeElement(sb, info.name, info.value, prefixes);
			}
		} else if (value instanceof KvmSerializable) {
			KvmSerializable kvm = (KvmSerializable) value;
			if (!implicitTypes) {
				sb.append(" i:type=\"").append(typeName(value.getClass(), prefixes)).append('"');
			}
			sb.append('>');
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				kvm.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
				writeElement(sb, info.name, kvm.getProperty(i), prefixes);
			}
		} else {
			String type = value instanceof Long ? "long" : value instanceof Integer ? "int"
					: value instanceof Boolean ? "boolean" : value instanceof Double ? "double" : "string";
			String text = value.toString();
			if (value instanceof byte[] && base64) {
				type = "base64Binary";
				text = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
			}
			if (!implicitTypes) {
				sb.append(" i:type=\"d:").append(type).append('"');
			}
			sb.append('>').append(escape(text));
		}
		sb.append("</").append(name).append('>');
	}

	private String typeName(Class<?> clazz, Map<String, String> prefixes) {
		for (Object[] mapping : mappings) {
			if (mapping[2] == clazz) {
				return prefixes.get(mapping[0]) + ":" + mapping[1];
			}
		}
		return "d:anyType";
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Skips to the Body and reads its first element: a Fault gives a SoapFault (faultcode,
	 * faultstring), anything else a SoapObject tree. An empty Body leaves bodyIn null.
	 */
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("No SOAP Body in the reply");
			}
			event = parser.next();
		}
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		String name = parser.getName();
		Object element = read(parser, parser.getNamespace(), name);
		if ("Fault".equals(name)) {
			SoapObject fault = element instanceof SoapObject ? (SoapObject) element : new SoapObject(null, name);
			bodyIn = new SoapFault(fault.getPropertySafelyAsString("faultcode"), fault.getPropertySafelyAsString("faultstring"));
		} else {
			bodyIn = element;
		}
	}

	/** Reads the element the parser stands on; returns null, its text, or a SoapObject. */
	private Object read(XmlPullParser parser, String namespace, String objectName)
			throws IOException, XmlPullParserException {
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"))
				|| "true".equals(parser.getAttributeValue(XSI, "null"));
		SoapObject object = new SoapObject(namespace, objectName);
		StringBuilder text = new StringBuilder();
		boolean children = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				children = true;
				String child = parser.getName();
				object.addProperty(child, read(parser, parser.getNamespace(), "anyType"));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of the reply");
			}
		}
		if (nil) {
			return null;
		}
		return children || text.length() == 0 ? object : text.toString();
	}
}
