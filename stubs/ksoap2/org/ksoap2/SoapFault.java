// Stand-in for the ksoap2 SOAP client library (org.ksoap2.SoapFault), written from this app's callers.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault element of a reply. */
public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
