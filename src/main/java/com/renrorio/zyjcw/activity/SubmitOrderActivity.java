/*
 * Shows the order held in Constant.cacheOrderlist and submits it. onCreate reads totalPrice,
 * fromCart and claim from the intent, then draws one text line per shop name, per goods item and
 * per shop freight, followed by the total. Tapping submit shows the progress dialog and queues a
 * worker. The worker builds the request, including the orderInfo JSON taken from the same cached
 * list, and sends the Utils.analyCheck status back as message 100. The handler closes the dialog
 * and finishes the page only when the code is "1"; nothing in this class clears the cached list.
 */
package com.renrorio.zyjcw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.Order;
import com.renrorio.zyjcw.constant.Constant;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.SharePerfenceUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：显示 Constant.cacheOrderlist 中每个商家的商品、运费和合计
 */
public class SubmitOrderActivity extends StsActivity implements
		View.OnClickListener {

	LinearLayout order_list;
	TextView order_total;
	/**
	 * Taken from the intent and displayed and submitted as is; it is never recomputed from the
	 * item prices.
	 */
	double totalPrice;
	String fromCart;
	String claim;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order);
		manager = ThreadPoolManager.getInstance();
		// Defaults to 0 when the caller put no "totalPrice" extra.
		totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		fromCart = getIntent().getStringExtra("fromCart");
		claim = getIntent().getStringExtra("claim");

		order_list = (LinearLayout) findViewById(R.id.order_list);
		order_total = (TextView) findViewById(R.id.order_total);
		((TextView) findViewById(R.id.page_title))
				.setText(getString(R.string.submit_order_title));
		findViewById(R.id.back_img_id).setOnClickListener(this);
		findViewById(R.id.submit_order).setOnClickListener(this);
		showOrder();
	}

	private void showOrder() {
		// With a null cache only the total line is shown; each shop's getOrderList must be
		// non-null because it is iterated directly.
		if (Constant.cacheOrderlist != null) {
			for (Order shop : Constant.cacheOrderlist) {
				addLine(shop.getName());
				// For example, an item named A with count 2 and price 9.5 shows as "A  ×2  ￥9.5".
				for (Order item : shop.getOrderList()) {
					addLine(item.getGoodsName() + "  ×" + item.getCount()
							+ "  ￥" + item.getPrice());
				}
				addLine(getString(R.string.freight) + shop.getFreight());
			}
		}
		order_total.setText(getString(R.string.total_price) + totalPrice);
	}

	private void addLine(String text) {
		TextView line = new TextView(this);
		line.setText(text);
		// Padding is in pixels: 8 above and 8 below each line.
		line.setPadding(0, 8, 0, 8);
		order_list.addView(line);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				stopProgressDialog();
				// Compares the value with the status string, so a null code from a failed request
				// also lands in the failure branch.
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.submit_order_successd));
					finish();
				} else {
					showToast(getString(R.string.submit_order_fial));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.submit_order:
			startProgressDialog();
			submit();
			break;
		default:
			break;
		}
	}

	/** 每个商品一条：[{"e_uid","gid","number","price"}] */
	private String getOrderInfo() throws JSONException {
		// Drops the shop level: every item of every shop becomes one object in a single array,
		// carrying its own e_uid, gid, count and price. It runs on the worker thread, and any
		// exception it throws is caught in submit.
		JSONArray array = new JSONArray();
		for (Order shop : Constant.cacheOrderlist) {
			for (Order item : shop.getOrderList()) {
				array.put(new JSONObject().put("e_uid", item.getE_uid())
						.put("gid", item.getGid())
						.put("number", item.getCount())
						.put("price", item.getPrice()));
			}
		}
		return array.toString();
	}

	private void submit() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				String code = null;
				try {
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					pram.put("orderInfo", getOrderInfo());
					// String.valueOf on a double, so a total of 20 is sent as "20.0".
					pram.put("totalPrice", String.valueOf(totalPrice));
					pram.put("fromCart", fromCart);
					pram.put("claim", claim);
					String res = new HttpUtil().doPost(getString(R.string.ip)
							+ getString(R.string.submitOrder_url), pram);
					if (res != null && !"".equals(res)) {
						code = Utils.analyCheck(res);
					}
				} catch (Exception e) {
					// Catching Exception rather than only JSONException also covers failures while
					// the parameters are built, so message 100 is still sent with a null code.
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(100, code));
			}
		});
	}
}
