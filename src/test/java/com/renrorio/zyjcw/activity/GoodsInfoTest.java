/*
 * Drives the goods details page under Robolectric against ShopServer. Each test opens
 * GoodsInfoActivity with a goods id and waits for its background load to fill the bean and the
 * image pages. It then checks the shown fields, taps controls and reads the started intents or the
 * server's recorded collections, carts and orders. details only starts the page, while loaded also
 * waits for the data. logIn stores user 501, the uid under which the server then records that
 * user's posts.
 */
package com.renrorio.zyjcw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.ShopTestCase;
import com.renrorio.zyjcw.beans.UserInfo;
import com.renrorio.zyjcw.utils.SharePerfenceUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.shopserver.ShopServer;

public class GoodsInfoTest extends ShopTestCase {

	/**
	 * Starts the page with the goods id and type "1" and returns at once, before any reply. Its
	 * fields are still empty then, which the offline and unknown-id tests rely on.
	 */
	private GoodsInfoActivity details(String goodsId) {
		Intent in = new Intent(app, GoodsInfoActivity.class).putExtra("goods_id", goodsId).putExtra("type", "1");
		return Robolectric.buildActivity(GoodsInfoActivity.class, in).setup().get();
	}

	/**
	 * The page counts as loaded once both the parsed bean and the image page list exist. Asserting
	 * before this wait would read empty fields.
	 */
	private GoodsInfoActivity loaded(String goodsId) throws Exception {
		final GoodsInfoActivity a = details(goodsId);
		waitFor(() -> a.goodsInfoBean != null && a.viewlist != null);
		return a;
	}

	/**
	 * Stores user 501 in shared preferences in place of the login screen.
	 * ShopServer.collected("501", …) and ShopServer.cart("501") later read that user's records
	 * back.
	 */
	private void logIn() {
		UserInfo user = new UserInfo();
		user.setId("501");
		SharePerfenceUtil.setUserInfo(app, user);
	}

	/**
	 * Reads the resource an image view's drawable was created from. This tells the nopicture
	 * placeholder from a downloaded picture, and one star drawable from the other.
	 */
	private static int resourceOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsShowTheGoodsImagesCommentsAndLinks() throws Exception {
		final GoodsInfoActivity a = loaded("1001");
		// Goods 1001 is on discount, so the discount row is shown and the name is read from its
		// goods_info_name2. The plain row's goods_info_name is checked in the full-price test.
		assertEquals(View.VISIBLE, a.yes_discount.getVisibility());
		assertEquals("红富士苹果", a.goods_info_name2.getText().toString());
		assertEquals("8.5折", a.goods_info_discount.getText().toString());
		assertEquals("￥25.50", a.goods_info_price.getText().toString());
		assertEquals(a.goodsInfoBean.getAttribute(), a.goods_info_attribute.getText().toString());
		// ShopServer's goods_info reply carries at most the first three comments. The all-comments
		// test finds six for the same goods.
		assertEquals(3, a.goods_comment_listView.getAdapter().getCount());

		// one page and one dot per image; each page shows its downloaded picture
		assertEquals(3, a.goods_viewpager.getAdapter().getCount());
		assertEquals(3, a.group.getChildCount());
		// The pictures arrive from a background download. The test therefore waits until the last
		// page leaves the nopicture placeholder instead of asserting at once.
		waitFor(() -> resourceOf((ImageView) a.viewlist.get(2)) != R.drawable.nopicture);

		// Two taps toggle the comment block. The label must flip to show_up and then back to
		// show_more.
		a.layout_show_all.performClick();
		assertEquals(app.getString(R.string.show_up), a.show_more_tvid.getText().toString());
		a.layout_show_all.performClick();
		assertEquals(app.getString(R.string.show_more), a.show_more_tvid.getText().toString());

		// getNextStartedActivity removes the intent it returns, so each tap is followed by its own
		// read. The number dialled is the tel that goods_info copies from the goods' merchant.
		a.merchant_tel_icon.performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0571-88880001"), dial.getData());
		// The merchant picture opens that merchant's page, passing the goods' e_uid, 1, as
		// merchant_id.
		a.merchant_img.performClick();
		Intent merchant = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("1", merchant.getStringExtra("merchant_id"));
	}

	@Test
	public void fullPriceGoodsWithoutCommentsShowThePlainRow() throws Exception {
		// Goods 1003 has no discount and no comments. Its page shows the plain price row and the
		// no-comment notice in place of the other two.
		GoodsInfoActivity a = loaded("1003");
		assertEquals(View.VISIBLE, a.no_discount.getVisibility());
		assertEquals(View.GONE, a.yes_discount.getVisibility());
		assertEquals("海南香蕉", a.goods_info_name.getText().toString());
		assertEquals(View.VISIBLE, a.show_nocomment.getVisibility());
		assertEquals(View.GONE, a.showcomment.getVisibility());
	}

	@Test
	public void offlineShowsTheNoNetworkViewUntilARetryLoads() throws Exception {
		// With the network off before start, the no-network view shows and the bottom bar hides
		// straight after setup, with no wait.
		setNetwork(false);
		final GoodsInfoActivity a = details("1001");
		assertEquals(View.VISIBLE, a.show_noNetwork.getVisibility());
		assertEquals(View.GONE, a.goodstwo_bottom_rlay.getVisibility());

		setNetwork(true);
		// The retry loads only once the network is back. The wait is on the name text because the
		// views switch only when the reply arrives.
		a.update_data.performClick();
		waitFor(() -> "红富士苹果".equals(a.goods_info_name2.getText().toString()));
		assertEquals(View.GONE, a.show_noNetwork.getVisibility());
		assertEquals(View.VISIBLE, a.goodstwo_bottom_rlay.getVisibility());
	}

	@Test
	public void collectAsksToLogInFirstThenCollectsAndUncollects() throws Exception {
		final GoodsInfoActivity a = loaded("1003");
		// With no user stored, collecting first asks the user to log in. Idling the main looper
		// lets work posted by the dialog button run before the started intent is read.
		a.goods_collect.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// The same tap now posts a collect for user 501. The wait checks both the server's set and
		// the label, since the label changes only after the reply.
		a.goods_collect.performClick();
		waitFor(() -> ShopServer.collected("501", "1003")
				&& app.getString(R.string.yicollect).equals(a.goods_collect_tvid.getText().toString()));
		assertEquals(R.drawable.star2_goodsinfo, resourceOf(a.goods_collect_ivid));

		// A second tap removes the goods through delcollect, turning the label and the star back.
		a.goods_collect.performClick();
		waitFor(() -> app.getString(R.string.collect).equals(a.goods_collect_tvid.getText().toString()));
		assertFalse(ShopServer.collected("501", "1003"));
		assertEquals(R.drawable.star1_goodsinfo, resourceOf(a.goods_collect_ivid));

		// details that failed to load have nothing to collect, and the tap must not crash a pool thread
		final GoodsInfoActivity failed = details("9999");
		waitFor(() -> failed.show_noData.getVisibility() == View.VISIBLE);
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// An exception on a background thread would not fail the test by itself. A default handler
		// records any uncaught one while the tap runs, and the 300 ms sleep gives such a thread
		// time. The old handler goes back in finally so other tests keep the usual behaviour.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			failed.goods_collect.performClick();
			Thread.sleep(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertNull(crash[0]);
	}

	@Test
	public void addToCartPutsTheGoodsInTheServersCart() throws Exception {
		logIn();
		GoodsInfoActivity a = loaded("1001");
		// submitCart keeps only gid, e_uid and number of each posted item. The cart holds one line
		// for 1001 with its merchant, 1, as e_uid.
		a.add_shopcar.performClick();
		waitForToast(R.string.add_shopcar_successd);
		List<JSONObject> cart = ShopServer.cart("501");
		assertEquals(1, cart.size());
		assertEquals("1001", cart.get(0).getString("gid"));
		assertEquals("1", cart.get(0).getString("e_uid"));
	}

	@Test
	public void buyNowShowsTheOrderAndSubmitsIt() throws Exception {
		logIn();
		GoodsInfoActivity a = loaded("1001");
		// Buying at once posts nothing yet. It opens the order page with 25.5 as the total for one
		// item, and the test then runs that intent as a new SubmitOrderActivity.
		a.now_pay.performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(25.5, order.getDoubleExtra("totalPrice", 0), 0);

		final SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, order).setup().get();
		LinearLayout lines = submit.order_list;
		// The order list shows the merchant's company line first, then one line per goods with
		// name, count and price.
		assertEquals("杭州鲜果园农产品有限公司", ((TextView) lines.getChildAt(0)).getText().toString());
		assertEquals("红富士苹果  ×1  ￥25.50", ((TextView) lines.getChildAt(1)).getText().toString());
		assertEquals("合计：￥25.5", submit.order_total.getText().toString());

		// Submitting posts the order and finishes the page. ShopServer stores price and totalPrice
		// exactly as posted, so the item reads 25.50 while the total reads 25.5.
		submit.findViewById(R.id.submit_order).performClick();
		waitFor(submit::isFinishing);
		List<JSONObject> orders = ShopServer.orders("501");
		assertEquals(1, orders.size());
		JSONObject item = orders.get(0).getJSONArray("orderInfo").getJSONObject(0);
		assertEquals("1001", item.getString("gid"));
		assertEquals("25.50", item.getString("price"));
		assertEquals("25.5", orders.get(0).getString("totalPrice"));
		assertEquals("现货", orders.get(0).getString("claim"));
	}

	@Test
	public void allCommentsListsEveryCommentOfTheGoods() throws Exception {
		GoodsInfoActivity a = loaded("1001");
		// The all-comments link passes the goods id on. The list page's comment_list request
		// returns every comment: six for 1001, against three on the details page.
		a.layout_allcomment.performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals("1001", in.getStringExtra("goods_id"));
		final GoodsCommentListActivity list = Robolectric.buildActivity(GoodsCommentListActivity.class, in).setup().get();
		waitFor(() -> list.comment_listView.getCount() == 6);

		// Goods 1003 has no comments, so a list page opened with it toasts not_hint_data.
		in.putExtra("goods_id", "1003");
		Robolectric.buildActivity(GoodsCommentListActivity.class, in).setup();
		waitForToast(R.string.not_hint_data);
	}

	@Test
	public void shareWritesTheScreenshotAndOpensTheChooser() throws Exception {
		final GoodsInfoActivity a = loaded("1001");
		// The popup appears after the tap, hence the wait. Choosing the wx entry shares the page
		// through Android's chooser, wrapping an ACTION_SEND whose stream is the PNG screenshot.
		a.goods_share.performClick();
		waitFor(() -> a.pop.isShowing());
		a.pop.getContentView().findViewById(R.id.llay_wx_id).performClick();

		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("红富士苹果", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// A non-empty file shows the screenshot was written before the chooser started. The popup
		// is still assigned but no longer showing after the choice.
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(png.length() > 0);
		assertNotEquals(null, a.pop);
		assertFalse(a.pop.isShowing());
	}
}
