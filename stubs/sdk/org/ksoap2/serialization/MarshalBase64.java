// Stand-in for ksoap2-android's base64 marshal: byte[] values go out as base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		// Only sets a flag that write() checks, whereas ksoap2's version adds type mappings for
		// byte[] to the envelope.
		envelope.base64 = true;
	}
}
