// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.SoapObject), written from this app's callers.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with named, ordered properties: the request's operation element, or a parsed reply
 * element. Parsed text leaves are Strings, nil elements null, empty elements an empty SoapObject
 * that prints as "anyType{}".
 */
public class SoapObject {
	String namespace;
	String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
	}

	void addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		properties.add(info);
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** Throws when no property has this name. */
	public Object getProperty(String name) {
		PropertyInfo info = find(name);
		if (info == null) {
			throw new RuntimeException("illegal property: " + name);
		}
		return info.value;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	/** The value, or "" (not a SoapObject) when no property has this name. */
	public Object getPropertySafely(String name) {
		PropertyInfo info = find(name);
		return info == null ? "" : info.value;
	}

	/** The value as text, "" when missing or nil. */
	public String getPropertySafelyAsString(String name) {
		PropertyInfo info = find(name);
		return info == null || info.value == null ? "" : info.value.toString();
	}

	public boolean hasProperty(String name) {
		return find(name) != null;
	}

	private PropertyInfo find(String name) {
		for (PropertyInfo info : properties) {
			if (name.equals(info.name)) {
				return info;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties) {
			sb.append(info.name).append('=').append(info.value).append("; ");
		}
		return sb.append('}').toString();
	}
}
