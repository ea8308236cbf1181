// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.PropertyInfo), written from this app's callers.
package org.ksoap2.serialization;

/** Name, type and value of one property (one child element). */
public class PropertyInfo {
	public static final Class STRING_CLASS = String.class;
	public static final Class LONG_CLASS = Long.class;
	public static final Class OBJECT_CLASS = Object.class;

	public String name;
	public Object type;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
