/*
 * Runs XmlDataService.readXml for one latitude/longitude pair, passed as strings, and expects five
 * Address objects in order. The first carries the name, code 1 and the server, and the second
 * carries code 2.
 */
package com.privatro.baidumap.xml;

import static org.junit.Assert.assertEquals;

import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.model.Address;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class XmlDataServiceTest extends PlatformTest {

	@Test
	public void addressServiceEntriesBecomeAddresses() throws Exception {
		List<Address> list = new XmlDataService(RuntimeEnvironment.getApplication()).readXml("29.861", "121.551");
		assertEquals(5, list.size());
		assertEquals("宁波市江东区百丈路", list.get(0).getName());
		assertEquals(1, list.get(0).getCode());
		assertEquals("api.tracker.example", list.get(0).getServer());
		assertEquals(2, list.get(1).getCode());
	}
}
