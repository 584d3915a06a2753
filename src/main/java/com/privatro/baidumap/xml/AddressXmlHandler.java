/*
 * Parses an address XML document with SAX into a list of Address objects. startDocument creates
 * the list, each gaddr element opens a new Address, text inside its name, code, server and address
 * children is copied into it, and the closing gaddr appends it to the list. preTag remembers the
 * last opened tag so that characters knows which field the text belongs to. getList returns null
 * until parsing has started.
 */
package com.privatro.baidumap.xml;

import android.util.Log;

import com.privatro.baidumap.model.Address;
import com.privatro.baidumap.model.Constant;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AddressXmlHandler extends DefaultHandler {
	private List<Address> addrList = null;
	/**
	 * Address under construction; it is null outside a gaddr element, so text found there is
	 * skipped.
	 */
	private Address addr = null;
	public String preTag;
	private static final String TAG = "AddressXmlHandler";

	public List<Address> getList() {
		return addrList;
	}

	@Override
	public void startDocument() throws SAXException {
		addrList = new ArrayList<Address>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// localName is filled in only when the parser is namespace-aware, as XmlDataService sets
		// it up.
		if ("gaddr".equals(localName)) {
			addr = new Address();
		}
		preTag = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (addr != null) {
			String data = new String(ch, start, length);
			if (data != null) {
				if (Constant.isDebug) {
					Log.i(TAG, "data : " + data);
				}
			}
			if ("name".equals(preTag)) {
				if (data != null) {
					addr.setName(data);
				}
				if (Constant.isDebug) {
					Log.i(TAG, "id" + data);
				}
			} else if ("code".equals(preTag)) {
				if (data != null) {
					// Text in code that is not a number throws NumberFormatException, which ends
					// the whole parse.
					addr.setCode(Integer.parseInt(data));
				}
				if (Constant.isDebug) {
					Log.i(TAG, "id" + data);
				}
			} else if ("server".equals(preTag)) {
				if (data != null) {
					addr.setServer(data);
				}
				if (Constant.isDebug) {
					Log.i(TAG, "id" + data);
				}
			} else if ("address".equals(preTag)) {
				if (data != null) {
					addr.setAddress(data);
				}
				if (Constant.isDebug) {
					Log.i(TAG, "id" + data);
				}
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("gaddr".equals(localName)) {
			addrList.add(addr);
			addr = null;
		}
		// Clearing the tag keeps whitespace between elements from overwriting the last field that
		// was set.
		preTag = null;
	}
}
