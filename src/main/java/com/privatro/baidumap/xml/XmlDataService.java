/*
 * Fetches address XML for a latitude and longitude from a web service and parses it into Address
 * objects. readXml builds the request URL, configures a namespace-aware SAX parser with external
 * entities switched off where supported, opens the stream through getInputStream and returns the
 * list that AddressXmlHandler collected.
 */
package com.privatro.baidumap.xml;

import android.content.Context;

import com.privatro.baidumap.model.Address;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XmlDataService {
	private Context context;

	public XmlDataService(Context context) {
		this.context = context;
	}

	public List<Address> readXml(String lat, String lon) throws Exception {
		// For lat 39.9 and lon 116.4 the query becomes ?lat=39.9&&lng=116.4, with both values
		// inserted as given.
		String busUrl = "http://addrservice.example/webservicemian.asmx/AddressMain?lat="
				+ lat + "&&lng=" + lon;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features; keep its defaults
		}
		SAXParser saxParser = spf.newSAXParser();
		AddressXmlHandler handler = new AddressXmlHandler();
		// A null stream from getInputStream makes parse throw IllegalArgumentException rather than
		// return an empty list.
		saxParser.parse(getInputStream(busUrl, context), handler);
		return handler.getList();
	}

	/**
	 * Returns null when the URL is malformed or cannot be opened.
	 */
	public static InputStream getInputStream(String urlStr, Context context) {
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			is = url.openStream();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return is;
	}

}
