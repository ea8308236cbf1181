// Stand-in for the ksoap2 SOAP client library (org.ksoap2.serialization.MarshalBase64), written from this app's callers.
package org.ksoap2.serialization;

/** Makes an envelope send byte[] values as base64 text. */
public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
