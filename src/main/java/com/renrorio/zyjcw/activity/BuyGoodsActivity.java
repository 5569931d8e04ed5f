/*
 * Shows a paged list of goods fetched by POST on a ThreadPoolManager worker. The filter values
 * (buyType, classType, areaType, otherType) are kept in fields and merged into currentMap before
 * each request. Results come back to the UI thread through mhandler as message 100, whose arg1
 * marks a first or filter load (1), a pull refresh (2) or a load-more (3). Each non-empty page is
 * also saved through GoodsSqliteHelper, which is read back when there is no network. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, take the filter choices made in
 * the popups that onClick opens, and call getData to restart from page 0.
 */
package com.renrorio.zyjcw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.GoodsListAdapter;
import com.renrorio.zyjcw.beans.CityArea;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.GoodsListBean;
import com.renrorio.zyjcw.constant.Constant;
import com.renrorio.zyjcw.db.GoodsSqliteHelper;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.SharePerfenceUtil;
import com.renrorio.zyjcw.utils.StringUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;
import com.renrorio.zyjcw.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 
 * 功能描述: 获取全部商品
 */

public class BuyGoodsActivity extends StsActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Page index sent as now_page. onRefresh and getData reset it to 0, onLoadMore adds one before
	 * asking, and an empty load-more takes it back by one.
	 */
	private int offset = 0;
	/**
	 * Page size sent as page_num, so each request asks for 10 items.
	 */
	private int count = 10;

	XListView listView;
	/**
	 * Static, so it is one field for the whole class. Tag 1 and 2 results replace it, tag 3
	 * results append to it, and the item click listener reads items from it.
	 */
	static GoodsListAdapter adapter;
	private LinearLayout layout_area, layout_class;
	private LinearLayout layout_other;
	TextView text_area, text_class;
	TextView text_other;

	String areaType;
	String classType;
	/**
	 * Sent as type. A "zyjcw.Choice" broadcast with type "1" sets it to its id extra plus one. The
	 * category and area requests add goodstype only when it is "2".
	 */
	String buyType = "1";
	/**
	 * Sent as order. It holds the id extra of a "zyjcw.Choice" broadcast with type "2".
	 */
	String otherType = "0";

	/**
	 * Built as "lon,lat" from the saved location. When both parts are empty the string is just ","
	 * and the coordinates key is not sent.
	 */
	String coordinates = "";

	String title;
	boolean isBuyData;
	boolean isSellData;

	ThreadPoolManager manager;

	/**
	 * Request parameters, built on the UI thread. onRefresh and onLoadMore only overwrite keys, so
	 * a key set earlier, such as city, stays until getData replaces the whole map.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();

	List<ClassBeans> buys;
	/**
	 * One entry per string in R.array.orderlist, listed by the layout_other popup. The index
	 * chosen there comes back as order.
	 */
	List<ClassBeans> other;

	/**
	 * Replaced by getGoodsClassList on a worker thread, or read from sqlite when offline. When
	 * null or empty, the class popup shows a toast instead.
	 */
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	/**
	 * Filled the same way by getCityAreaList or sqlite. refreshCityData rewrites the counts on its
	 * entries.
	 */
	List<ClassBeans> areaClass = new ArrayList<ClassBeans>();

	GoodsSqliteHelper sqliteHelper;
	RelativeLayout show_noData, show_noNetwork;
	TextView update_data;
	LinearLayout llay_version_id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);

		manager = ThreadPoolManager.getInstance();

		// getIntentData must run before initView, which shows title on the class label. initView
		// creates sqliteHelper, which the offline branch below needs.
		getIntentData();
		initView();
		initClass();
		registerBroadcastReceiver();

		if (isNetworkConnected(getApplicationContext())) {
			// The dialog started here is closed by mhandler when the tag 1 result arrives, whether
			// that result is empty or not.
			startProgressDialog();
			getGoodsClassList();
			getCityAreaList();
			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			// Pages count from 0. onLoadMore asks for "1" next.
			currentMap.put("now_page", "0");
			currentMap.put("order", otherType);
			currentMap.put("page_num", String.valueOf(count));
			try {
				// Any exception while reading the saved location is printed, and the request then
				// goes without coordinates.
				coordinates = SharePerfenceUtil.getLocationInfo(
						getApplicationContext()).getLon()
						+ ","
						+ SharePerfenceUtil.getLocationInfo(
								getApplicationContext()).getLat();
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// cid is sent only when getIntentData found a category id in Constant or in the
			// Intent.
			if (!"".equals(classType) && classType != null) {
				currentMap.put("cid", classType);
			}
			fillData(1, currentMap);
		} else {
			// Offline path: the cached categories, areas and goods are shown, or the no-network
			// view when no goods are cached. No request is made, so the dialog is closed here.
			goodsClass = sqliteHelper.getGoodsClass();
			areaClass = sqliteHelper.getArea();
			if (sqliteHelper.getGoodsList().size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(),
						sqliteHelper.getGoodsList());
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();
		}

	}

	/**
	 * Set only when the Intent carries a "fromhome" extra. The value of that extra is not read.
	 */
	boolean fromhome = false;

	/**
	 * 
	 * 得到Intent传送的数据
	 */
	private void getIntentData() {
		fromhome = false;
		// Values left in Constant are applied first, and Intent extras then override classType and
		// title. For example, Constant.id "7" together with an Intent id "9" gives classType "9".
		if (Constant.fromhome) {
			if (!Constant.id.equals("")) {
				classType = Constant.id;
			}
			title = Constant.name;
			if (Constant.categoryindex != -1) {
				classindex = Constant.categoryindex;
			}
		}
		Intent in = getIntent();
		if (in.hasExtra("id")) {
			classType = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("name")) {
			title = getIntent().getStringExtra("name");
		}
		if (in.hasExtra("fromhome")) {
			fromhome = true;
		}
	}

	/**
	 * 
	 * 功能描述: 初始化
	 */
	private void initClass() {
		// Builds the fixed entries for the two selection popups from string resources. It makes no
		// network call.
		buys = new ArrayList<ClassBeans>();
		ClassBeans chushou = new ClassBeans();
		ClassBeans qiugou = new ClassBeans();
		chushou.setName(getString(R.string.chushou));
		qiugou.setName(getString(R.string.qiugou));
		buys.add(chushou);
		buys.add(qiugou);
		other = new ArrayList<ClassBeans>();
		String[] str = getResources().getStringArray(R.array.orderlist);
		for (int i = 0; i < str.length; i++) {
			ClassBeans temp = new ClassBeans();
			temp.setName(str[i]);
			other.add(temp);
		}

	}

	/**
	 * 
	 * 功能描述: 初始化
	 */
	private void initView() {
		listView = (XListView) findViewById(R.id.goods_listView);
		layout_class = (LinearLayout) findViewById(R.id.layout_class);
		layout_area = (LinearLayout) findViewById(R.id.layout_area);
		layout_other = (LinearLayout) findViewById(R.id.layout_other);
		text_class = (TextView) findViewById(R.id.text_class);
		text_area = (TextView) findViewById(R.id.text_area);
		text_other = (TextView) findViewById(R.id.text_other);
		// Created here, before onCreate's offline branch and before the handler writes fetched
		// goods through it.
		sqliteHelper = new GoodsSqliteHelper(this);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
		// type 选择项
		findViewById(R.id.img_other).setSelected(false);
		// class 选择项
		findViewById(R.id.img_class).setSelected(false);
		// area 选择项
		findViewById(R.id.img_area).setSelected(false);

		// Starts all three filter labels uncolored, the same reset the merchant_show broadcast
		// applies.
		text_other.setTextColor(Color.parseColor(getString(R.color.black)));
		text_class.setTextColor(Color.parseColor(getString(R.color.black)));
		text_area.setTextColor(Color.parseColor(getString(R.color.black)));

		// A title from Constant or the Intent replaces the default class label text.
		if (!"".equals(title) && title != null) {
			text_class.setText("" + title);
		}
		setEvent();
	}

	private void setEvent() {
		// 设置异步刷新加载更多事件监听器
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);
		layout_class.setOnClickListener(this);
		layout_area.setOnClickListener(this);
		layout_other.setOnClickListener(this);
		update_data.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 是否需要更新分类数据
		if (SharePerfenceUtil.getUpdateGoodsData(getApplicationContext())
				&& isNetworkConnected(getApplicationContext())) {
			areaClass = new ArrayList<ClassBeans>();
			getCityAreaList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers come from registerBroadcastReceiver in onCreate. Nulling manager makes
		// later category and area requests do nothing.
		this.unregisterReceiver(broadcastReceiver);
		this.unregisterReceiver(mBroadcastReceiver);
		manager = null;
	}

	/**
	 * 
	 * 功能描述: 搜索
	 * 
	 * @param tag
	 * @param map
	 */
	private void fillData(final int tag, Map<String, String> map) {
		// The request reads its own copy, so later changes to currentMap on the UI thread miss it.
		final Map<String, String> pram = new HashMap<String, String>(map);
		// The worker always posts message 100, even when the POST or the parsing fails. In that
		// case obj is null and the handler takes its empty branch, so network errors look the same
		// as an empty page.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				List<GoodsListBean> goodsListBeans = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.goods_list_url), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								goodsListBeans = Utils.analyGoodsList(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = mhandler.obtainMessage();
				message.what = 100;
				message.arg1 = tag;
				message.obj = goodsListBeans;
				mhandler.sendMessage(message);

			}
		});
	}

	List<GoodsListBean> tempgoodsListBeans;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs on the UI thread. It relies on arg1 to decide whether to replace the list (1,
			// 2) or append to it (3).
			case 100:
				int tag = msg.arg1;
				List<GoodsListBean> result = (List<GoodsListBean>) msg.obj;

				// 首次进入或者分类选择
				if (result != null && result.size() != 0) {
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
					tempgoodsListBeans = result;
					if (tag == 2) {
						adapter = new GoodsListAdapter(getApplicationContext(),
								result);
						listView.setAdapter(adapter);
						onLoad();
					} else if (tag == 1) {
						if (result.size() != 0 && result != null) {
							adapter = new GoodsListAdapter(
									getApplicationContext(), result);
							listView.setAdapter(adapter);
							stopProgressDialog();
							onLoad();
						} else {
							adapter = new GoodsListAdapter(
									getApplicationContext(), null);
							listView.setAdapter(adapter);
						}
					} else if (tag == 3 && adapter != null) {
						adapter.setMoreMerchantInfo(result);
						adapter.notifyDataSetChanged();
						onLoad();
					}
					// Every non-empty page, including refresh and load-more pages, is written to
					// sqlite for the offline path. A write failure is only printed.
					try {
						sqliteHelper.addGoodsList(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Empty or failed page. A refresh keeps the current list and shows a toast. A
					// load-more that raised offset from 1 to 2 sets it back to 1.
					if (tag == 2) {
						showToast(getString(R.string.goods_not_data));
						onLoad();
					} else if (tag == 3) {
						// The next load-more asks for this page again.
						offset--;
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					} else {
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);
					}
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 
	 * 功能描述: 列表点击事件监听器
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted by one against the adapter. Position 0 opens nothing, and
			// position 1 opens adapter item 0.
			if ((position - 1) > -1) {
				GoodsListBean goodsListBean = (GoodsListBean) adapter
						.getItem(position - 1);
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.getId());
				// The current buyType goes with the goods id, so the detail screen gets the same
				// type the list was fetched with.
				in.putExtra("type", buyType);
				startActivity(in);
			}

		}

	};

	@Override
	public void onRefresh() {
		// Offline, the refresh spinner is stopped and no request is made.
		if (isNetworkConnected(getApplicationContext())) {
			if (!"".equals(buyType) && buyType != null) {
				currentMap.put("type", buyType);
			}
			if (!"".equals(classType) && classType != null) {
				currentMap.put("cid", classType);
			}
			if (!"".equals(areaType) && areaType != null) {
				currentMap.put("city", areaType);
			}
			try {
				coordinates = SharePerfenceUtil.getLocationInfo(
						getApplicationContext()).getLon()
						+ ","
						+ SharePerfenceUtil.getLocationInfo(
								getApplicationContext()).getLat();
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(otherType) && otherType != null) {
				currentMap.put("order", otherType);
			}

			// A refresh always restarts at page 0 with the current filters, so a later load-more
			// asks for page 1 again.
			offset = 0;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			fillData(2, currentMap);
		} else {
			// Stops the pull spinner, which no handler message will stop in this case.
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			if (!"".equals(buyType) && buyType != null) {
				currentMap.put("type", buyType);
			}
			if (!"".equals(classType) && classType != null) {
				currentMap.put("cid", classType);
			}
			if (!"".equals(areaType) && areaType != null) {
				currentMap.put("city", areaType);
			}
			try {
				coordinates = SharePerfenceUtil.getLocationInfo(
						getApplicationContext()).getLon()
						+ ","
						+ SharePerfenceUtil.getLocationInfo(
								getApplicationContext()).getLat();
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(otherType) && otherType != null) {
				currentMap.put("order", otherType);
			}
			// offset is raised before the request. From 0 it sends now_page "1", the page after
			// the first.
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "" + offset);
			currentMap.put("page_num", "" + count);
			fillData(3, currentMap);
		} else {
			// Offline, the load-more footer is stopped and offset is left unchanged.
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Stops both spinners and updates the refresh-time text from the time saved under key "2",
	 * then saves the current time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(),
				"2");
		long nowTime = System.currentTimeMillis();
		// The threshold is 3 minutes, or 180000 ms. A last update 5 minutes ago (300000 ms) shows
		// its formatted time, while one 1 minute ago shows the fixed text.
		if (nowTime - time > 3 * 60 * 1000) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),
				System.currentTimeMillis(), "2");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String name;
			// The dialog is started before the network check and closed right away when offline.
			// Online, the tag 1 result from getData closes it.
			if (action.equals("zyjcw.Choice")) {
				startProgressDialog();
				name = intent.getStringExtra("name");
				if ("1".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {
						// A missing id extra defaults to 0, so buyType becomes "1". An id of 1
						// gives "2".
						buyType = "" + (intent.getIntExtra("id", 0) + 1);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("2".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {
						// A missing id gives order "0" but choice2index -1, so the popup then
						// reopens with nothing marked.
						otherType = ""
								+ intent.getIntExtra("id", 0);
						choice2index = intent.getIntExtra("id", -1);
						text_other.setText("" + name);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}

			}
		}

	};
	/**
	 * Selected popup indexes, passed back to the popups so the current choice is marked. -1 means
	 * nothing is chosen yet.
	 */
	int choice2index = 0;
	int areaindex = -1;
	/**
	 * Also picks which category's city counts refreshCityData copies into the area list.
	 */
	int classindex = -1;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Category ("2") and area ("3") choices update their field, index and label, then
			// reload from page 0 through getData. Any other type leaves the dialog started.
			if (action.equals("zyjcw.classical_goods")) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if ("2".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {
						classType = intent.getStringExtra("id");
						classindex = intent.getIntExtra("index", -1);
						text_class.setText("" + name);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("3".equals(intent.getStringExtra("type"))) {
					Log.i("wowo", "aaa" + intent.getStringExtra("id"));
					if (isNetworkConnected(getApplicationContext())) {
						areaType = intent.getStringExtra("id");
						areaindex = intent.getIntExtra("index", -1);
						text_area.setText("" + name);
						Log.i("wowo", "aaa" + areaType);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} 

			} else if (action.equals("zyjcw.com.esun.merchant_show")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (type != null && !type.equals("")) {
						if (type.equals("2") || type.equals("3")) {
							// type 选择项
							findViewById(R.id.img_other).setSelected(false);
							// class 选择项
							findViewById(R.id.img_class).setSelected(false);
							// area 选择项
							findViewById(R.id.img_area).setSelected(false);

							text_other.setTextColor(Color.parseColor(getString(R.color.black)));
							text_class.setTextColor(Color.parseColor(getString(R.color.black)));
							text_area.setTextColor(Color.parseColor(getString(R.color.black)));
						}
					}
				}
			}
		}

	};

	// 延迟关闭进度框
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the update_data click sends message 0, when it is offline with no cached goods.
			case 0:
				// The dialog is closed 500 ms later on the Timer's own thread, not immediately, and
				// the Timer's thread then ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500L);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registers the two receivers that onDestroy unregisters. The filters must match the actions
	 * the two onReceive methods check.
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("zyjcw.Choice");
		// 注册广播
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("zyjcw.classical_goods");
		intentFilter.addAction("zyjcw.com.esun.merchant_show");
		// 注册广播
		this.registerReceiver(broadcastReceiver, intentFilter);

	}

	/**
	 * 
	 * 功能描述: 选择类别的时候
	 */
	public void getData() {
		// Starts a fresh map, so keys from earlier requests are dropped and only non-empty filters
		// are sent. Tag 1 then replaces the whole list.
		offset = 0;

		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", "0");
		if (!"".equals(buyType) && buyType != null) {
			currentMap.put("type", buyType);
		}
		if (!"".equals(classType) && classType != null) {
			currentMap.put("cid", classType);
		}
		if (!"".equals(areaType) && areaType != null) {
			currentMap.put("city", areaType);
		}

		try {
			coordinates = SharePerfenceUtil.getLocationInfo(
					getApplicationContext()).getLon()
					+ ","
					+ SharePerfenceUtil.getLocationInfo(
							getApplicationContext()).getLat();
			if (!",".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!"".equals(otherType) && otherType != null) {
			currentMap.put("order", otherType);
		}
		currentMap.put("page_num", String.valueOf(count));
		fillData(1, currentMap);
	}

	private void getGoodsClassList() {
		// Skipped once onDestroy has nulled manager.
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					// type and goodstype are added only when buyType is "2". Otherwise the
					// category list is asked for without them.
					if (buyType != null && buyType.equals("2")) {
						pram.put("type", buyType);
						pram.put("goodstype", buyType);
					}
					pram.put("city", getString(R.string.user_city));
					String res = httpUtil
							.doPost(getString(R.string.ip)
									+ getString(R.string.goods_classification_url),
									pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								// goodsClass is replaced from the worker thread and cached in
								// sqlite. A null parse result leaves goodsClass null, which the
								// class popup check handles.
								goodsClass = Utils.analygetInforClassList(res,
										"goods_classification");
								if (goodsClass != null) {
									sqliteHelper.addGoodsClass(goodsClass);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void getCityAreaList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					// type is always "1" for the area list. The area comes from the user_city
					// string resource.
					pram.put("type", "1");
					if (buyType != null && buyType.equals("2")) {
						pram.put("goodstype", buyType);
					}
					pram.put("id", getString(R.string.user_city));
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.getCityAreaList_url), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								areaClass = Utils.analygetInforClassList(res,
										"getCityAreaList");
								if (areaClass != null) {
									sqliteHelper.addArea(areaClass);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the application and is consumed. Every other key, such as volume, goes on to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
			exitSystem();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry button: reruns the startup sequence of onCreate. Its online branch adds neither
		// order nor coordinates, so currentMap sends whatever values it already holds for those
		// keys.
		case R.id.update_data:
			startProgressDialog(getParent());
			if (isNetworkConnected(getApplicationContext())) {
				getGoodsClassList();
				getCityAreaList();
				show_noNetwork
						.setVisibility(View.GONE);
				currentMap.put("platform_id",
						getString(R.string.platform_id));
				currentMap.put("type", buyType);
				currentMap.put("business_id",
						getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));
				if (!"".equals(classType) && classType != null) {
					currentMap.put("cid", classType);
				}
				fillData(1, currentMap);

			} else {
				goodsClass = sqliteHelper
						.getGoodsClass();
				areaClass = sqliteHelper
						.getArea();
				if (sqliteHelper.getGoodsList()
						.size() > 0) {
					show_noNetwork
							.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(
							getApplicationContext(),
							sqliteHelper.getGoodsList());
					listView.setAdapter(adapter);
					// With cached goods the dialog closes at once. Without them, handler message 0
					// closes it after the 500 ms delay.
					stopProgressDialog();
				} else {

					show_noNetwork
							.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
			}
			break;
		case R.id.layout_class:
			// The popup is offered only when categories have loaded. It gets "2" and classindex,
			// and the class label becomes the highlighted one.
			if (goodsClass != null && goodsClass.size() > 0) {
				showClassPop(findViewById(R.id.layout_menu), goodsClass, "2",
						 classindex);
				findViewById(R.id.img_class).setSelected(true);
				text_class.setSelected(true);
				findViewById(R.id.img_area).setSelected(false);
				text_area.setSelected(false);
				findViewById(R.id.img_other).setSelected(false);
				text_other.setSelected(false);

				text_class.setTextColor(Color.parseColor(getString(R.color.select_blue)));
				text_area.setTextColor(Color.parseColor(getString(R.color.black)));
				text_other.setTextColor(Color.parseColor(getString(R.color.black)));
			} else {
				showToast("暂无分类数据");
			}
			break;

		case R.id.layout_area:
			if (areaClass != null && areaClass.size() > 0) {
				// Area counts are refreshed from the selected category before the popup draws
				// them.
				refreshCityData();
				showClassPop(findViewById(R.id.layout_menu), areaClass, "3",
						 areaindex);
				findViewById(R.id.img_area).setSelected(true);
				text_area.setSelected(true);
				findViewById(R.id.img_class).setSelected(false);
				text_class.setSelected(false);
				findViewById(R.id.img_other).setSelected(false);
				text_other.setSelected(false);
				text_area.setTextColor(Color.parseColor(getString(R.color.select_blue)));
				text_class.setTextColor(Color.parseColor(getString(R.color.black)));
				text_other.setTextColor(Color.parseColor(getString(R.color.black)));
			} else {
				showToast("暂无区域数据");
			}
			break;
		case R.id.layout_other:

			// Always shown, since other is built in onCreate from resources. Selecting in it leads
			// to the "zyjcw.Choice" receiver.
			showChoicePop(findViewById(R.id.layout_menu), other, "2",
					 choice2index);
			findViewById(R.id.img_other).setSelected(true);
			text_other.setSelected(true);
			findViewById(R.id.img_class).setSelected(false);
			text_class.setSelected(false);
			findViewById(R.id.img_area).setSelected(false);
			text_area.setSelected(false);

			text_other.setTextColor(Color.parseColor(getString(R.color.select_blue)));
			text_class.setTextColor(Color.parseColor(getString(R.color.black)));
			text_area.setTextColor(Color.parseColor(getString(R.color.black)));
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * 功能描述:当用户使用统计出的分类数据加载
	 */
	private void refreshCityData() {
		startProgressDialog();
		try {
			// Runs only when categories exist and one has been chosen. Any exception inside, such
			// as from an index the category list does not have, is caught and printed.
			if (goodsClass.size() > 0 && classindex != -1) {
				ArrayList<CityArea> cityList = goodsClass.get(
						 classindex).getCitylist();
				if (cityList != null && cityList.size() > 0) {
					// Every area is set to "0" first, so areas absent from the category's city
					// list show zero.
					for (ClassBeans beans : areaClass) {
						beans.setCount("0");
					}

					// 刷新数量
					for (int i = 0; i < cityList.size(); i++) {
						for (int j = 0; j < areaClass.size(); j++) {
							if (cityList.get(i) != null
									&& cityList.get(i).getCityid() != null
									&& areaClass.get(j) != null
									&& areaClass.get(j).getId() != null
									&& cityList.get(i).getCityid()
											.equals(areaClass.get(j).getId())
									&& cityList.get(i).getCount() != null) {
								areaClass.get(j).setCount(
										cityList.get(i).getCount());
								break;
							}
						}
					}
				} else {
					// A chosen category with no city list shows zero for every area.
					for (ClassBeans beans : areaClass) {
						beans.setCount("0");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is closed here as well, since this work is synchronous on the UI thread.
		stopProgressDialog();
	}

}
