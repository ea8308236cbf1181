// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.KvmSerializable), written from this app's callers.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An object sent as a complex element: indexed properties, named by getPropertyInfo. */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
