/*
 * Checks SkinUploadApi in both directions without a server. The first test covers the JSON
 * requests built for upload, status update and delete. The second covers how replies are read into
 * UploadResult. params() checks the device header and service name, then flattens the parameter
 * list to "name=value" pairs, so each request is compared as one string.
 */
package com.sylavel.app.skinupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import com.sylavel.app.home.contentinit.ContentInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinUploadApiTest {
	private static String params(JSONObject request, String service) throws Exception {
		JSONObject msp = request.getJSONObject("msp");
		// The device model is the manufacturer and the model joined by a tab.
		assertEquals(Build.MANUFACTURER + "\t" + Build.MODEL, msp.getJSONObject("header").getJSONObject("device").getString("model"));
		assertEquals(service, msp.getJSONObject("params").getJSONObject("pub").getString("servicename"));
		JSONArray list = msp.getJSONObject("params").getJSONArray("parameter");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			// Each value comes from opt("$"), and a missing or null value is appended as the text
			// "null", which is why cc2id and openyn read null.
			b.append(list.getJSONObject(i).getString("@name")).append('=').append(list.getJSONObject(i).opt("$")).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void requestsCarryTheSkinsValuesUnderTheServersNames() throws Exception {
		// The SkinContents is made with a null argument and filled field by field, so no skin
		// folder is read.
		SkinContents c = new SkinContents(null);
		c.ccid = "30";
		c.ncd = "en";
		c.name = "Clip";
		c.description = "A &amp; B";
		c.bgType = "102";
		c.videoContentsParam = "contents/bg/mov/clip.shake";
		c.left = "20";
		c.top = "10";
		c.width = "300";
		c.height = "400";
		c.contentId = "900001";
		SkinUploadApi api = new SkinUploadApi();
		// contentId 900001 appears as cid=00001, without its first digit, while the update and
		// delete requests send it whole as mid; the description is sent exactly as set.
		assertEquals("cid=00001 ccid=30 cc2id=null openyn=null ncd=en name=Clip description=A &amp; B bgtype=102 "
				+ "videocontents=contents/bg/mov/clip.shake left=20 top=10 width=300 height=400",
				params(api.buildUploadRequest(c), "uploadContents"));
		assertEquals("mid=900001 ncd=en", params(api.buildUpdateStatusRequest(c), "updateUploadContentStatus"));
		assertEquals("mid=900001", params(api.buildDeleteContentsRequest(c), "deleteMyboxContents"));
	}

	@Test
	public void repliesGiveTheCodeAndTheConfigOfTheUploadedSkin() throws Exception {
		SkinUploadApi api = new SkinUploadApi();
		// The refusal keeps the server's code and message, and with false as the second argument
		// no config is read.
		UploadResult refused = api.parseResponse(new JSONObject("{\"msp\":{\"result\":{\"code\":\"90005\",\"msg\":\"no video\"}}}"), false);
		assertEquals("90005", refused.code);
		assertEquals("no video", refused.message);
		assertNull(refused.config);
		String xml = "<contents><mid>900001</mid><ncd>en</ncd><category>ucc</category><ccid>30</ccid><name>Clip</name><author>robolectric</author>"
				+ "<bgtype>102</bgtype><parameters name='left'>20</parameters><parameters name='width'>300</parameters></contents>";
		JSONObject reply = new JSONObject().put("msp", new JSONObject().put("result", new JSONObject().put("code", "00000").put("msg", "uploaded"))
				.put("contents", new JSONObject().put("config", new JSONObject().put("configXml", xml))));
		// With true, configXml is parsed; the checks show where each tag lands: mid in getName,
		// ncd in getThumbnailPath, author in getVideoPath, bgtype in getDuration, left in
		// getShakeCount, and width in getSoundType.
		ContentInfo info = api.parseResponse(reply, true).config;
		assertEquals("900001", info.getName());
		assertEquals("en", info.getThumbnailPath());
		assertEquals("robolectric", info.getVideoPath());
		assertEquals(102, info.getDuration());
		assertEquals(20, info.getShakeCount());
		assertEquals(300, info.getSoundType());
		// A number the config lacks reads as -1000.
		assertEquals(-1000, info.getShakeThreshold());
	}
}
