/*
 * Exercises the buy-goods list page. It covers the first load, the category, area and sort popups
 * that reload the list, footer paging and pull-to-refresh, and an offline start that falls back to
 * rows and menus cached by an earlier online load. start waits for the rows and both filter lists,
 * as they come from separate requests. Position 0 of the list holds no goods: the first goods is
 * at position 1, and a tap on position 0 starts nothing.
 */
package com.renrorio.zyjcw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.ShopTestCase;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.GoodsListBean;
import com.renrorio.zyjcw.db.GoodsSqliteHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GoodsListTest extends ShopTestCase {

	private BuyGoodsActivity start() throws Exception {
		final BuyGoodsActivity a = Robolectric.buildActivity(BuyGoodsActivity.class).setup().get();
		waitFor(() -> rows(a.listView) > 0 && a.goodsClass.size() > 0 && a.areaClass.size() > 0);
		return a;
	}

	/**
	 * Positions count the leading row, so position 1 is the first goods.
	 */
	private static String name(ListView list, int row) {
		return ((GoodsListBean) list.getItemAtPosition(row)).getName();
	}

	@Test
	public void firstLoadShowsServerRowsAndATapOpensDetails() throws Exception {
		BuyGoodsActivity a = start();
		assertEquals(10, rows(a.listView));
		assertEquals("红富士苹果", name(a.listView, 1));

		// Position 0 starts nothing. Position 2 opens the second goods, 1002, with type 1.
		a.listView.performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.listView.performItemClick(null, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("goods_id"));
		assertEquals("1", next.getStringExtra("type"));
	}

	@Test
	public void categoryAreaAndSortPicksReloadTheList() throws Exception {
		final BuyGoodsActivity a = start();
		// before a category is chosen, the area menu shows each area's own count
		a.findViewById(R.id.layout_area).performClick();
		assertEquals("8", ((ClassBeans) popupList().getItemAtPosition(0)).getCount());
		a.findViewById(R.id.layout_class).performClick();
		popupList().performItemClick(null, 0, 0);
		waitFor(() -> rows(a.listView) == 8);
		assertEquals("水果", a.text_class.getText().toString());

		// the area menu shows the chosen category's count in each area
		a.findViewById(R.id.layout_area).performClick();
		ListView areas = popupList();
		assertEquals("6", ((ClassBeans) areas.getItemAtPosition(0)).getCount());
		assertEquals("2", ((ClassBeans) areas.getItemAtPosition(1)).getCount());
		assertEquals("0", ((ClassBeans) areas.getItemAtPosition(2)).getCount());
		// Picking the second area narrows the list to its 2 rows.
		areas.performItemClick(null, 1, 1);
		waitFor(() -> rows(a.listView) == 2);
		assertEquals("库尔勒香梨", name(a.listView, 1));

		a.findViewById(R.id.layout_other).performClick();
		// The third sort entry reorders the same two rows by price, highest first. A different
		// goods heads the list while the count stays 2.
		popupList().performItemClick(null, 2, 2);
		waitFor(() -> "陕西猕猴桃".equals(name(a.listView, 1)));
		assertEquals("价格从高到低", a.text_other.getText().toString());
		assertEquals(2, rows(a.listView));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndPullRefreshStartsAgain() throws Exception {
		final BuyGoodsActivity a = start();
		// The footer is the adapter's last view, and clicking it asks for the next page. The first
		// page of 10 plus the 4 remaining goods makes 14, and the last goods sits at position 14
		// because of the leading row.
		View footer = a.listView.getAdapter().getView(a.listView.getAdapter().getCount() - 1, null, a.listView);
		footer.performClick();
		waitFor(() -> rows(a.listView) == 14);
		assertEquals("明前龙井", name(a.listView, 14));

		// The page after the last one is empty, so the list toasts goods_not_more_data and keeps
		// its 14 rows.
		footer.performClick();
		waitForToast(R.string.goods_not_more_data);
		assertEquals(14, rows(a.listView));

		// A downward drag on the list refreshes it back to the first 10 rows.
		drag(a.listView, 10, 110, 210);
		waitFor(() -> rows(a.listView) == 10);
		assertEquals("红富士苹果", name(a.listView, 1));
		footer.performClick(); // paging starts again after a refresh
		waitFor(() -> rows(a.listView) == 14);
	}

	@Test
	public void offlineStartShowsCachedRowsElseTheNoNetworkViewAndItsRetry() throws Exception {
		setNetwork(false);
		// first opens offline before this test has loaded anything, so it shows the no-network
		// view. second is opened the same way and kept for the retry check at the end.
		final BuyGoodsActivity first = Robolectric.buildActivity(BuyGoodsActivity.class).setup().get();
		assertEquals(View.VISIBLE, first.show_noNetwork.getVisibility());
		final BuyGoodsActivity second = Robolectric.buildActivity(BuyGoodsActivity.class).setup().get();

		setNetwork(true);
		// The retry loads online and stores the rows along with 4 categories and 3 areas through
		// GoodsSqliteHelper, as the wait checks.
		first.update_data.performClick();
		final GoodsSqliteHelper db = new GoodsSqliteHelper(app);
		waitFor(() -> rows(first.listView) == 10 && db.getGoodsClass().size() == 4 && db.getArea().size() == 3);
		assertEquals(View.GONE, first.show_noNetwork.getVisibility());

		setNetwork(false);
		// Opened offline after that, the page shows the cached rows and categories instead of the
		// no-network view.
		BuyGoodsActivity offline = Robolectric.buildActivity(BuyGoodsActivity.class).setup().get();
		assertEquals(View.GONE, offline.show_noNetwork.getVisibility());
		assertEquals(10, rows(offline.listView));
		assertEquals("红富士苹果", name(offline.listView, 1));
		offline.findViewById(R.id.layout_class).performClick();
		assertEquals(4, popupList().getCount());

		// a retry on a page still showing the no-network view shows the cache and closes its dialog
		second.update_data.performClick();
		// There is no wait: the cached rows appear within the click itself.
		assertEquals(10, rows(second.listView));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
