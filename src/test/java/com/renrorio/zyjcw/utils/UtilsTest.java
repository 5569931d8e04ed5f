/*
 * Tests the Utils reply parsers and HttpUtil.doPost. Every parser must throw JSONException on
 * HTML, cut-off JSON or an object lacking its key, and optional parts of a reply come out null or
 * empty. doPost must send a null value as empty and return null for a 404 or a refused connection.
 */
package com.renrorio.zyjcw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.ShopTestCase;
import com.renrorio.zyjcw.beans.GoodsInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;

public class UtilsTest extends ShopTestCase {

	private interface Parser {
		Object parse(String res) throws JSONException;
	}

	/**
	 * Passes only when parsing throws JSONException. A normal return fails through fail, and any
	 * other exception escapes and fails the test.
	 */
	private static void rejects(String res, Parser parser) {
		try {
			parser.parse(res);
			fail("parsed " + res);
		} catch (JSONException expected) {
		}
	}

	@Test
	public void malformedOrForeignRepliesThrow() {
		for (String res : new String[] { "<html>", "{\"code\":", "{\"other\":[]}" }) {
			rejects(res, Utils::analyGoodsList);
			rejects(res, Utils::analyMerchantList);
			rejects(res, r -> Utils.analygetInforClassList(r, "getCityAreaList"));
			rejects(res, Utils::analyGoodsInfo);
			rejects(res, Utils::analyImgBean);
			rejects(res, Utils::analyCheck);
			rejects(res, Utils::analyCommentList);
		}
		// A list element that is not an object must throw too, not be skipped.
		rejects("{\"goods_list\":[1]}", Utils::analyGoodsList);
	}

	@Test
	public void optionalPartsOfARepliesAreLeftEmpty() throws Exception {
		GoodsInfoBean bean = Utils.analyGoodsInfo("{\"goods_info\":{\"id\":\"7\",\"name\":\"x\"}}");
		assertNull(bean.getDiscount());
		assertNull(bean.getE_uid());
		assertEquals(0, bean.getCommentList().size());
		assertNull(Utils.analygetInforClassList("{\"a\":[{\"id\":\"1\"}]}", "a").get(0).getCitylist());
		assertNull(Utils.analyUser("{\"code\":\"2\"}"));
	}

	@Test
	public void doPostSendsNullAsEmptyAndGivesNullOnAnyFailure() throws Exception {
		String ip = app.getString(R.string.ip);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		// ShopServer's form parser drops empty values, so a null cid sent as empty sets no
		// category filter. With no page asked for, all 14 goods of type 1 come back.
		map.put("cid", null);
		String res = new HttpUtil().doPost(ip + app.getString(R.string.goods_list_url), map);
		assertEquals(14, Utils.analyGoodsList(res).size());

		// An unknown endpoint gets a 404 from the server, for which doPost returns null.
		assertNull(new HttpUtil().doPost(ip + "api/none", map));
		// The port comes from the ip string, so the refused request goes where the server
		// listened. The server is restarted in finally.
		int port = Uri.parse(ip).getPort();
		stub.shopserver.ShopServer.stop();
		try {
			assertNull(new HttpUtil().doPost("http://127.0.0.1:" + port + "/api/goods_list", map));
		} finally {
			startServer();
		}
	}
}
