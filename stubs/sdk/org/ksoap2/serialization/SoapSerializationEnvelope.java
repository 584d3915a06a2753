// Stand-in for ksoap2-android's serialization envelope: writes bodyOut as SOAP 1.1 XML and reads
// the reply's first Body element into bodyIn.
package org.ksoap2.serialization;

import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public String write() {
		SoapObject rpc = (SoapObject) bodyOut;
		String ns = rpc.getNamespace();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		if (dotNet) {
			sb.append('<').append(rpc.getName()).append(" xmlns=\"").append(ns).append("\">");
		} else {
			sb.append("<n0:").append(rpc.getName()).append(" xmlns:n0=\"").append(ns).append("\">");
		}
		for (int i = 0; i < rpc.getPropertyCount(); i++) {
			String tag = dotNet ? rpc.getPropertyName(i) : "n0:" + rpc.getPropertyName(i);
			Object v = rpc.getProperty(i);
			String text = v == null ? "" : v instanceof byte[] && base64
					? Base64.encodeToString((byte[]) v, Base64.NO_WRAP) : v.toString();
			sb.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append('>');
		}
		sb.append(dotNet ? "</" + rpc.getName() + ">" : "</n0:" + rpc.getName() + ">");
		return sb.append("</v:Body></v:Envelope>").toString();
	}

	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("bad SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		Element first = body == null ? null : firstChild(body, null);
		if (first == null) {
			throw new IOException("SOAP reply without body");
		}
		if ("Fault".equals(first.getLocalName())) {
			// Faults are thrown here as plain IOExceptions, whereas ksoap2 stores a SoapFault in
			// bodyIn and getResponse throws it.
			throw new IOException("SOAP fault: " + first.getTextContent());
		}
		bodyIn = read(first);
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Object read(Element e) {
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		boolean hasChild = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				hasChild = true;
				so.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		String text = e.getTextContent();
		// Text-only elements become plain Strings, whereas ksoap2 returns SoapPrimitive for them.
		return hasChild || text.isEmpty() ? so : text;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
