/*
 * Builds and sends the SOAP calls for the tracking service. Each public method creates a request
 * element named by Constant.methodName[index], adds named string or number properties, and hands
 * it to getCommon. getCommon sends it in a SOAP 1.1 envelope in ksoap2's .NET mode and returns the
 * reply body, or null when the call fails. Most calls carry the caller's credentials as yzUn and
 * yzPw. The index given to a method must be a valid position in Constant.methodName.
 */
package com.privatro.baidumap.net;

import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.SettingElement;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP client for the tracking web service.
 */
public class WebService {

	/**
	 * Endpoint that every request is posted to; getCommon builds a new transport on it for each
	 * call.
	 */
	private static final String serviceURL = "http://api.tracker.example/";
	/**
	 * Used both as the namespace of each request element and as the prefix of the SOAPAction
	 * header, so the two always share the same value.
	 */
	private static final String serviceNameSpace = "http://tempuri.org/";

	@SuppressWarnings("unused")
	private static final String TAG = "WebService";

	/**
	 * Login
	 * 
	 * @param userData
	 *            uesrname
	 * @param pwdData
	 *            uesr's password
	 * @param index
	 *            index in class Constant
	 */
	public static SoapObject getUserLogin(String userData, String pwdData,
			int index) {

		// The same index names the element here and the SOAPAction in getCommon. An index outside
		// Constant.methodName throws ArrayIndexOutOfBoundsException before any network work.
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		// The login call names its credential parameters UserName and PassWord, while every other
		// call uses yzUn and yzPw.
		rpc.addProperty("UserName", userData);
		rpc.addProperty("PassWord", pwdData);

		return getCommon(rpc, index);
	}

	public static SoapObject getData(String username, String pwd,
			SettingElement se, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		// All paging and filter values come from the SettingElement, so a null se throws
		// NullPointerException here.
		rpc.addProperty("pageSize", se.getPageSize());
		rpc.addProperty("currentPage", se.getCurrentPage());
		rpc.addProperty("RecordCount", se.getRecordCount());
		rpc.addProperty("VipID", se.getVipID());
		rpc.addProperty("order", se.getOrder());
		rpc.addProperty("search", se.getSearch());

		return getCommon(rpc, index);
	}

	public static SoapObject getCityList(String username, String pwd, Car car,
			String dateTime, int index) {

		// dateTime must hold at least four comma-separated parts, or msgs[3] throws
		// ArrayIndexOutOfBoundsException.
		String[] msgs = dateTime.split(",");

		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("sn", car.getSn());
		// Start and end are joined from different part orders: "A,B,C,D" gives timestart "A B" and
		// timeend "D C".
		rpc.addProperty("timestart", msgs[0] + " " + msgs[1]);
		rpc.addProperty("timeend", msgs[3] + " " + msgs[2]);

		return getCommon(rpc, index);
	}

	/**
	 * get track message of one car
	 * 
	 * @param sn
	 *            :terminal id
	 */
	public static SoapObject getTrackMessage(String username, String pwd,
			String sn, int index) {

		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("sn", sn);

		return getCommon(rpc, index);
	}

	/**
	 * get address message of one car
	 * 
	 * @param latitude
	 *            latitude
	 * @param longitude
	 *            longitude
	 */
	public static SoapObject getAddressMessage(String username, String pwd,
			String latitude, String longitude, int index) {

		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		// Coordinates are passed on as the caller's strings, with no parsing or range check.
		rpc.addProperty("lat", latitude);
		rpc.addProperty("lng", longitude);

		return getCommon(rpc, index);
	}

	/**
	 * initialize the method
	 * 
	 * @param rpc
	 *            : the SoapObject through which,pass its params to server
	 * @return the information from server
	 */
	private static SoapObject getCommon(SoapObject rpc, int index) {

		// ksoap2's .NET mode and SOAP 1.1 shape how the properties are written into the request
		// body.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		(new MarshalBase64()).register(envelope);

		// The call blocks until the reply arrives, which is why the services call these methods
		// from worker or timer threads.
		HttpTransportSE ht = new HttpTransportSE(serviceURL);

		try {
			// SOAPAction is the namespace followed by the method name, for example the namespace
			// plus Constant.methodName[4] for a track query.
			ht.call(serviceNameSpace + Constant.methodName[index], envelope,
					null);
			// getResponse yields the first body value. A fault body makes ksoap2 throw SoapFault,
			// an IOException, so faults also end in the catch below.
			if (envelope.getResponse() != null) {
				// The whole body object is returned, not just the first value, so callers walk
				// nested properties themselves.
				return (SoapObject) envelope.bodyIn;
			}

		} catch (IOException e) {
			// The failure is only printed, and the method falls through to return null.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Null covers both a failed call and an empty response, so every caller must check for it
		// before reading properties.
		return null;
	}

	/**
	 * send order
	 */
	public static SoapObject sendCommand(String username, String pwd,
			String cname, String sn, String comm, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("name", cname);
		rpc.addProperty("sn", sn);
		rpc.addProperty("comm", comm);

		SoapObject reply = getCommon(rpc, index);
		// With no reply (a network failure or a server fault) the command counts as refused, as
		// every caller reads the first property for "true".
		if (reply == null) {
			// addProperty returns the SoapObject, so the substitute reply is built in one
			// expression with "false" as its only and first property.
			reply = new SoapObject(serviceNameSpace, Constant.methodName[index])
					.addProperty("result", "false");
		}
		return reply;
	}

	public static SoapObject getAutoFh(String username, String pwd,
			String cname, String sn, String comm, String isSend, String spro,
			String cpro, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		// This call names the command's owner "cname", while sendCommand sends the same kind of
		// value as "name".
		rpc.addProperty("cname", cname);
		rpc.addProperty("sn", sn);
		rpc.addProperty("comm", comm);
		rpc.addProperty("isSend", isSend);
		rpc.addProperty("spro", spro);
		rpc.addProperty("cpro", cpro);

		return getCommon(rpc, index);

	}

	public static SoapObject getFence(String username, String pwd, String t_id,
			String sn, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		// The fence is looked up by t_id, and HintService reads aco, typ, rad, lat and lon from
		// the first fence record of the reply.
		rpc.addProperty("t_id", t_id);
		rpc.addProperty("sn", sn);

		return getCommon(rpc, index);
	}

	public static SoapObject updateFence(String username, String pwd,
			String t_id, String lat, String lon, String rad, String aco,
			int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		// The update is keyed by t_id. Latitude and longitude are sent as "lat" and "lon", unlike
		// the "lng" of getAddressMessage.
		rpc.addProperty("t_id", t_id);
		rpc.addProperty("lat", lat);
		rpc.addProperty("lon", lon);
		rpc.addProperty("rad", rad);
		rpc.addProperty("aco", aco);

		return getCommon(rpc, index);
	}

	public static SoapObject insertFence(String username, String pwd,
			String t_id, String tel, String email, String typ, String vip_id,
			String sn, String tname, String aco, String i, String rad, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("t_id", t_id);
		rpc.addProperty("tel", tel);
		rpc.addProperty("email", email);
		rpc.addProperty("typ", typ);
		rpc.addProperty("vip_id", vip_id);
		rpc.addProperty("sn", sn);
		rpc.addProperty("tname", tname);
		rpc.addProperty("aco", aco);
		rpc.addProperty("i", i);
		rpc.addProperty("rad", rad);

		return getCommon(rpc, index);
	}

	public static SoapObject addTerminal(String username, String pwd, String sn,
			String vip_id, String tname, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("sn", sn);
		rpc.addProperty("vip_id", vip_id);
		rpc.addProperty("tname", tname);

		return getCommon(rpc, index);
	}

	public static SoapObject addVip(String username, String pwd, String uname,
			String password, String email, String tel, String domain, String ip) {
		// This method takes no index. The literal 12 appears here and in the getCommon call below,
		// and both must change together.
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[12]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("username", uname);
		rpc.addProperty("password", password);
		rpc.addProperty("email", email);
		rpc.addProperty("tel", tel);
		rpc.addProperty("domain", domain);
		rpc.addProperty("ip", ip);

		return getCommon(rpc, 12);
	}

	public static SoapObject upter(String username, String pwd, String sn,
			String tel, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);

		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("sn", sn);
		rpc.addProperty("tel", tel);

		return getCommon(rpc, index);
	}

	public static SoapObject upInfo(String username, String pwd, String t_id,
			String tName, String sim, String simpwd, String chepai, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("t_id", t_id);
		rpc.addProperty("tName", tName);
		rpc.addProperty("sim", sim);
		rpc.addProperty("simpwd", simpwd);
		rpc.addProperty("chepai", chepai);

		return getCommon(rpc, index);
	}

	public static SoapObject upChange(String username, String pwd, String sn,
			int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("sn", sn);

		return getCommon(rpc, index);

	}

	public static SoapObject getJz(String username, String pwd, String t_id,
			int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		// t_id is added before the credentials, and the request lists properties in the order they
		// are added.
		rpc.addProperty("t_id", t_id);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);

		return getCommon(rpc, index);
	}

	public static SoapObject addinfophone(String username, String pwd,
			String vip_id, String contents, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("vip_id", vip_id);
		rpc.addProperty("contents", contents);

		return getCommon(rpc, index);
	}

	public static SoapObject getChildId(String vip_id, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		// Only vip_id is sent; this is the one call without credentials.
		rpc.addProperty("vip_id", vip_id);

		return getCommon(rpc, index);
	}

	public static SoapObject transferTerminal(String username, String pwd,
			String t_ids, String vipid, int index) {
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		// vip_id is added before t_id here, the reverse of their parameter order.
		rpc.addProperty("vip_id", vipid);
		rpc.addProperty("t_id", t_ids);

		return getCommon(rpc, index);
	}

	public static SoapObject addChildVip(String username, String pwd,
			String vname, String md5pwd, String vemail, String vtel,
			String domain, String lastIP, String parent) {
		// A fixed local index names both the element and the SOAPAction, so callers cannot choose
		// another method.
		int index = 20;
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("username", vname);
		rpc.addProperty("password", md5pwd);
		rpc.addProperty("email", vemail);
		rpc.addProperty("tel", vtel);
		rpc.addProperty("domain", domain);
		rpc.addProperty("ip", lastIP);
		rpc.addProperty("parent", parent);

		return getCommon(rpc, index);
	}

	public static SoapObject addLonLat(String username, String pwd,
			String strdecLongitude, String strdecLatitude) {
		// Fixed index as in addChildVip; longitude is added before latitude.
		int index = 21;
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("lon", strdecLongitude);
		rpc.addProperty("lat", strdecLatitude);

		return getCommon(rpc, index);
	}

	public static SoapObject selTerm(String username, String pwd,
			String mesge, String userID) {
		// Fixed index; the search text goes out as "search", the same name getData uses.
		int index = 22;
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("search", mesge);
		rpc.addProperty("vip_id", userID);

		return getCommon(rpc, index);
	}

	public static SoapObject feedback(String username, String pwd, String sn,
			String cname) {
		// OrderService polls this call, reading its first property for "1" to learn whether a
		// command has been carried out.
		int index = 23;
		SoapObject rpc = new SoapObject(serviceNameSpace,
				Constant.methodName[index]);
		rpc.addProperty("yzUn", username);
		rpc.addProperty("yzPw", pwd);
		rpc.addProperty("sn", sn);
		// The parameter is sent as "cName" with a capital N, not "cname".
		rpc.addProperty("cName", cname);

		return getCommon(rpc, index);
	}
}
