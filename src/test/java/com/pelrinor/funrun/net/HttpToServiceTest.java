package com.pelrinor.funrun.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpToServiceTest {

	@Test
	public void newGetPutsTheMapAsBase64JsonInParams() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", "12345678901234567890");
		map.put("gps_fileName", "run_2016-03-05_08-00-00.gpx");
		map.put("step", 1500);
		String url = HttpToService.newGet("http://www.sportsync.example/api", map);
		String prefix = "http://www.sportsync.example/api?params=";
		assertTrue(url.startsWith(prefix));
		// long enough for Base64.DEFAULT to break lines: none are left in the URL
		assertFalse(url.contains("\n"));
		JSONObject json = new JSONObject(new String(Base64.decode(url.substring(prefix.length()), Base64.DEFAULT)));
		assertEquals(3, json.length());
		assertEquals("12345678901234567890", json.getString("mid"));
		assertEquals("run_2016-03-05_08-00-00.gpx", json.getString("gps_fileName"));
		assertEquals(1500, json.get("step"));
	}
}
