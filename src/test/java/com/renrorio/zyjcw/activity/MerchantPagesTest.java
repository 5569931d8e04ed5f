/*
 * Covers the merchant pages against ShopServer: the merchant list with paging, refresh, category
 * and area filters and key handling, and its offline cache. It also covers a merchant's goods grid
 * paged by pulling up, and one merchant's goods of a type. Tests that stop the server restart it
 * in finally so later tests find it running.
 */
package com.renrorio.zyjcw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.ShopTestCase;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.MerchantListBean;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.shopserver.ShopServer;

public class MerchantPagesTest extends ShopTestCase {

	@Test
	public void merchantListFiltersLoadsMoreAndOpensAMerchant() throws Exception {
		final MerchantActivity a = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		// The rows and both filter lists come from separate requests, so all three are awaited.
		waitFor(() -> rows(a.listView) == 10 && a.merchantsClass.size() == 3 && a.areaClass.size() == 3);

		View footer = a.listView.getAdapter().getView(a.listView.getAdapter().getCount() - 1, null, a.listView);
		// There are 11 merchants: the footer adds the 11th to the first 10. After a refresh back
		// to 10 the footer adds it again, and one more click finds nothing.
		footer.performClick();
		waitFor(() -> rows(a.listView) == 11);
		drag(a.listView, 10, 110, 210);
		waitFor(() -> rows(a.listView) == 10);
		footer.performClick(); // paging starts again after a refresh
		waitFor(() -> rows(a.listView) == 11);
		footer.performClick();
		waitForToast(R.string.goods_not_more_data);
		assertEquals(11, rows(a.listView));

		// 零售店: one merchant in each of 西湖区 and 萧山区; the area counts follow the category
		a.allcategory_rlayid.performClick();
		popupList().performItemClick(null, 2, 2);
		waitFor(() -> rows(a.listView) == 2);
		assertEquals("零售店", a.class_tvid.getText().toString());
		a.allarea_rlayid.performClick();
		ListView areas = popupList();
		// Area counts follow the chosen category: 1 in the first area and 0 in the second. Picking
		// the first area leaves one row.
		assertEquals("1", ((ClassBeans) areas.getItemAtPosition(0)).getCount());
		assertEquals("0", ((ClassBeans) areas.getItemAtPosition(1)).getCount());
		areas.performItemClick(null, 0, 0);
		waitFor(() -> rows(a.listView) == 1);
		assertEquals("丰收粮油店", ((MerchantListBean) a.listView.getItemAtPosition(1)).getName());

		// Position 1 holds that merchant, and its id 4 goes on as merchant_id.
		a.listView.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("merchant_id"));

		// volume and other keys go on to the system; back leaves
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineMerchantsComeFromTheCacheAndTheRetryShowsThem() throws Exception {
		// waiting opens offline and keeps its no-network view. The online page in between fills
		// the cache, so the later offline page and waiting's retry both show 10 cached rows, and
		// the retry closes its dialog.
		setNetwork(false);
		final MerchantActivity waiting = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		assertEquals(View.VISIBLE, waiting.show_noNetwork.getVisibility());

		setNetwork(true);
		final MerchantActivity online = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		waitFor(() -> rows(online.listView) == 10);

		setNetwork(false);
		MerchantActivity offline = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		assertEquals(View.GONE, offline.show_noNetwork.getVisibility());
		assertEquals(10, rows(offline.listView));
		waiting.update_data.performClick();
		assertEquals(10, rows(waiting.listView));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Scrolls the grid to its end, then pulls up past it. */
	private static void pullUp(MerchantInfoActivity a) throws Exception {
		final GridView grid = a.gridviewid;
		grid.setSelection(grid.getCount() - 1);
		// The scroll lands only after the grid lays out again, so the drag waits for the last cell
		// to show.
		waitFor(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		drag(a.mPullToRefreshView, 300, 200);
	}

	private MerchantInfoActivity merchantInfo(String id) {
		Intent in = new Intent(app, MerchantInfoActivity.class).putExtra("merchant_id", id);
		return Robolectric.buildActivity(MerchantInfoActivity.class, in).setup().get();
	}

	@Test
	public void merchantGridPullsUpTheNextPageUntilAShortOne() throws Exception {
		// Merchant 1 has 11 goods, and its first page shows 10.
		final MerchantInfoActivity a = merchantInfo("1");
		waitFor(() -> a.gridviewid.getCount() == 10);
		// With the server stopped, the pull-up fails and toasts goods_not_more_data. The server is
		// restarted in finally.
		ShopServer.stop();
		try {
			pullUp(a);
			waitForToast(R.string.goods_not_more_data);
		} finally {
			startServer();
		}
		pullUp(a); // the footer is free again after the failure
		waitFor(() -> a.gridviewid.getCount() == 11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the footer comes back
		// Once the 11th goods is in, a further pull-up finds nothing and toasts loadmore_nomore, a
		// different message from the failed request's.
		pullUp(a);
		waitForToast(R.string.loadmore_nomore);

		// The grid has no leading row, so position 10 is the 11th goods, 1011.
		a.gridviewid.performItemClick(null, 10, 10);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1011", next.getStringExtra("goods_id"));

		// Merchant 2 has two goods, fewer than a page, so its first pull-up already finds no more.
		// Tapping merchant_sell afterwards keeps both goods and no no-data view.
		final MerchantInfoActivity shortPage = merchantInfo("2");
		waitFor(() -> shortPage.gridviewid.getCount() == 2);
		pullUp(shortPage);
		waitForToast(R.string.loadmore_nomore);
		shortPage.findViewById(R.id.merchant_sell).performClick();
		assertEquals(2, shortPage.gridviewid.getCount());
		assertEquals(View.GONE, shortPage.show_noData.getVisibility());
	}

	@Test
	public void merchantGoodsListsThatTypeOrTellsThereIsNoAnswer() throws Exception {
		// Type 2 lists merchant 1's one goods of type 2, 2001, and its details open with type 2
		// passed on.
		Intent in = new Intent(app, MerchantGoodsActivity.class).putExtra("merchant_id", "1").putExtra("type", "2");
		final MerchantGoodsActivity a = Robolectric.buildActivity(MerchantGoodsActivity.class, in).setup().get();
		waitFor(() -> a.listView.getCount() == 1);
		a.listView.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("2001", next.getStringExtra("goods_id"));
		assertEquals("2", next.getStringExtra("type"));

		// With the server down, a freshly opened list toasts not_hint_data.
		ShopServer.stop();
		try {
			Robolectric.buildActivity(MerchantGoodsActivity.class, in).setup();
			waitForToast(R.string.not_hint_data);
		} finally {
			startServer();
		}
	}
}
