/*
 * Shows a paged list of merchant branches with category and area filters. It loads pages over the
 * network on a thread pool and falls back to SQLite copies when offline. Each fillData task posts
 * its parsed page to mhandler with a tag: 1 for first load or filter, 2 for pull refresh, 3 for
 * load more. The tag decides whether the adapter is replaced or appended to. The shared currentMap
 * carries the query between getData, onRefresh and onLoadMore. Category and area choices arrive as
 * broadcasts, handled by a receiver registered in onCreate and unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.MerchantListAdapter;
import com.renrorio.zyjcw.beans.CityArea;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.MerchantListBean;
import com.renrorio.zyjcw.db.MerchantSqliteHelper;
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
 * 企业子分点
 */
@SuppressLint("HandlerLeak")
public class MerchantActivity extends StsActivity implements XListView.IXListViewListener {

	ImageView back_img_id;
	TextView page_title;
	RelativeLayout show_noData, show_noNetwork;
	TextView update_data;// 重新加载

	// list
	XListView listView;
	/**
	 * Rebuilt when a first-load, refresh or offline list arrives; load-more appends to it instead,
	 * and item clicks read merchants from it.
	 */
	static MerchantListAdapter adapter;
	List<MerchantListBean> tempMerchantListBeans;
	/**
	 * Request parameters for the list query. getData replaces it with a fresh map, while onRefresh
	 * and onLoadMore only overwrite the four paging keys, so any cid or city filter set by getData
	 * stays in force.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();

	MerchantSqliteHelper sqliteHelper;
	ThreadPoolManager manager;

	private int offset = 0;// 偏移量，用于分页查询
	/**
	 * Sent as page_num on every list request.
	 */
	private int count = 10;// 每页条数

	RelativeLayout allcategory_rlayid, allarea_rlayid;
	TextView class_tvid, area_tvid;
	/**
	 * Area options; their counts are rewritten when a category is chosen, to the number that
	 * category reports for each area.
	 */
	List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
	List<ClassBeans> merchantcategorylist;
	/**
	 * Category options, each carrying a city list with per-area counts that the category broadcast
	 * copies into areaClass.
	 */
	List<ClassBeans> merchantsClass = new ArrayList<ClassBeans>();

	LinearLayout llay_version_id;

	/**
	 * Ids of the chosen category and area; null or empty means no filter, and getData then omits
	 * the key.
	 */
	String classType;
	String areaType;
	
	/**
	 * Row index of the chosen category and area, -1 while none is chosen; passed to showClassPop,
	 * and the category index also picks the city counts.
	 */
	int chooseindex = -1;
	int areachindex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant);
		manager = ThreadPoolManager.getInstance();

		// init must run before the branches below, since they use the views and sqliteHelper it
		// sets up.
		registerBroadcastReceiver();
		init();

		// 获取分类区域的数据
		getInternetData();

		// 判断是否有网络，有网络就取网络数据，否则给提示并取sqlite数据
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();

			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			fillData(1, currentMap);
		} else {
			// Offline, the category and area options and the list all come from the SQLite copies
			// saved by earlier network fetches; the no-network panel shows only when no cached
			// merchants exist.
			merchantsClass = sqliteHelper.getMerchantsClass();
			areaClass = sqliteHelper.getArea();
			if (sqliteHelper.getMerchantList().size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new MerchantListAdapter(getApplicationContext(),
						sqliteHelper.getMerchantList());
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();
		}
		
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The first action carries a filter choice; the second only resets the selector highlight.
		myIntentFilter.addAction("zyjcw.com.esun.merchant");
		myIntentFilter.addAction("zyjcw.com.esun.merchant_show");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	/**
	 * 网络请求分类区域的数据
	 */
	private void getInternetData() {
		if (isNetworkConnected(getApplicationContext())) {
			getCityAreaList();
			getMerchantsClassList();
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("zyjcw.com.esun.merchant")) {// 条件筛选
				startProgressDialog();
				String name = intent.getStringExtra("name");
				// Type "4" picks a category and "5" an area; the extra id becomes the filter id
				// and index the selected row.
				if ("4".equals(intent.getStringExtra("type"))) {// 分类

					if (isNetworkConnected(getApplicationContext())) {
						classType = intent.getStringExtra("id");
						chooseindex = intent.getIntExtra("index", -1);
						class_tvid.setText("" + name);
						
						try{
							// Copies per-area counts from the chosen category's city list onto the
							// matching areaClass entries, matched by id.
							if(merchantsClass.size()>0 && chooseindex != -1)
							{
		
								ArrayList<CityArea> cityList = merchantsClass.get(chooseindex).getCitylist();
								if(cityList != null && cityList.size()>0){
									
									// Every count is zeroed first so areas absent from the city
									// list show 0.
									for(ClassBeans beans:areaClass)
									{
										beans.setCount("0");
									}
									
									// For each city, the first area with the same id takes its
									// count, then the search stops. For example, a city list
									// [{cityid "12", count "3"}] over areas "11" and "12" leaves
									// area 12 at "3" and area 11 at "0".
									for (int i = 0; i < cityList.size(); i++)
									{
										for(int j=0;j<areaClass.size();j++)
										{
										
											if(cityList.get(i)!=null && cityList.get(i).getCityid() != null && 
											   areaClass.get(j)!=null && areaClass.get(j).getId() != null && 
											   cityList.get(i).getCityid().equals(areaClass.get(j).getId())
											   && 
											   cityList.get(i).getCount()!= null)
											{
												areaClass.get(j).setCount(cityList.get(i).getCount());
												break;
											}
										}
									}
								}
								else
								{
									// A category without a city list leaves every area at 0.
									for(ClassBeans beans:areaClass)
									{
										beans.setCount("0");
									}
								}
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						
						// getData restarts at page 0 with both current filters, so a category
						// choice keeps the area choice and the reverse.
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("5".equals(intent.getStringExtra("type"))) {// 区域
					Log.i("wowo", "aaa"+intent.getStringExtra("id"));
					if (isNetworkConnected(getApplicationContext())) {
						areaType = intent.getStringExtra("id");
						areachindex = intent.getIntExtra("index", -1);
						area_tvid.setText("" + name);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
			}else if(action.equals("zyjcw.com.esun.merchant_show")){
				if(intent.hasExtra("type")){
					String type = intent.getStringExtra("type");
					// Only the two selector types reset the highlight; a missing, empty or other
					// type leaves it as is.
					if(type==null || type.equals("") || (!type.equals("4") && !type.equals("5"))){
						return;
					}
					findViewById(R.id.class_ivid).setSelected(false);
					class_tvid.setTextColor(Color.parseColor(getString(R.color.black)));
					area_tvid.setTextColor(Color.parseColor(getString(R.color.black)));
					findViewById(R.id.area_ivid).setSelected(false);
				}
			}
		}
	};

	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			// Positions shift by one: position 0 is ignored and position 1 opens adapter item 0.
			if ((position - 1) > -1) {
				MerchantListBean merchantListBean = (MerchantListBean) adapter
						.getItem(position - 1);
				Intent in = new Intent(getApplicationContext(),
						MerchantInfoActivity.class);
				in.putExtra("merchant_id", merchantListBean.getId());
				startActivity(in);
			}
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:

				// The progress dialog closes 500 ms after the message arrives, and the Timer's thread
				// then ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {// 延迟后关闭进度框
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);

				break;

			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// When the stored flag asks for fresh merchant data and the network is up, the area
		// options are emptied and fetched again; until the fetch returns, tapping the area
		// selector shows its empty-data toast.
		if(SharePerfenceUtil.getUpdateMerchantData(getApplicationContext()) && 
		    isNetworkConnected(getApplicationContext()))
		{
			areaClass = new ArrayList<ClassBeans>();
			getCityAreaList();
		}
	}
	
	/**
	 * 获取分类
	 */
	private void getMerchantsClassList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("city", getString(R.string.user_city));
					String res = httpUtil.doPost(
							getString(R.string.ip)
									+ getString(R.string.merchants_classification_url),
							pram);
					// A null or empty response leaves merchantsClass as it was; parsed categories
					// are saved to SQLite for offline starts.
					if (res != null) {
						try {
							if (!"".equals(res)) {

								merchantsClass = Utils.analygetInforClassList(
										res, "merchants_classification");
								sqliteHelper.addMerchantsClass(merchantsClass);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});
		}
	}

	/**
	 * 获取区域
	 */
	private void getCityAreaList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("type", "2");
					pram.put("id", getString(R.string.user_city));
					String res = httpUtil.doPost(
							getString(R.string.ip)
									+ getString(R.string.getCityAreaList_url),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {

								areaClass = Utils.analygetInforClassList(res,
										"getCityAreaList");

								// Saved so an offline onCreate can rebuild area options through
								// getArea.
								sqliteHelper.addArea(areaClass);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (XListView) findViewById(R.id.merchant_listView);
		// Created here, which is why onCreate calls init before reading the database.
		sqliteHelper = new MerchantSqliteHelper(getApplicationContext());
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		allcategory_rlayid = (RelativeLayout) findViewById(R.id.allcategory_rlayid);
		allarea_rlayid = (RelativeLayout) findViewById(R.id.allarea_rlayid);

		update_data = (TextView) findViewById(R.id.update_data);

		class_tvid = (TextView) findViewById(R.id.class_tvid);
		area_tvid = (TextView) findViewById(R.id.area_tvid);

		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);

		// setEvent uses the views found above, so it must come last.
		setEvent();
	}

	private View.OnClickListener updateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startProgressDialog();

			// 判断是否有网络，有网络就取网络数据，否则给提示并取sqlite数据
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", String.valueOf(0));
				currentMap.put("page_num", String.valueOf(count));
				fillData(1, currentMap);
			} else {
				// Offline retry shows the cached list if any. Otherwise the no-network panel
				// stays, and the dialog closes after handler message 0's delay.
				if (sqliteHelper.getMerchantList().size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new MerchantListAdapter(getApplicationContext(),
							sqliteHelper.getMerchantList());
					listView.setAdapter(adapter);
					stopProgressDialog();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
			}
		}
	};

	private void setEvent() {
		findViewById(R.id.class_ivid).setSelected(false);
		class_tvid.setTextColor(Color.parseColor(getString(R.color.black)));
		area_tvid.setTextColor(Color.parseColor(getString(R.color.black)));
		findViewById(R.id.area_ivid).setSelected(false);
		
		back_img_id.setVisibility(View.GONE);

		// Pull-down and pull-up call back into this activity's onRefresh and onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);
		update_data.setOnClickListener(updateClickListener);

		page_title.setText(getString(R.string.merchant_title));

		allcategory_rlayid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or unloaded category list shows a toast instead of the popup; opening
				// it highlights the category selector and resets the area one.
				if (merchantsClass != null && merchantsClass.size() > 0) {

					showClassPop(allcategory_rlayid, merchantsClass, "4",chooseindex);
					findViewById(R.id.class_ivid).setSelected(true);
					class_tvid.setTextColor(Color.parseColor(getString(R.color.select_blue)));
					area_tvid.setTextColor(Color.parseColor(getString(R.color.black)));
					findViewById(R.id.area_ivid).setSelected(false);
				} else {
					showToast("暂无分类数据");
				}
			}
		});
		allarea_rlayid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same as the category selector, but for areas, with the highlight swapped.
				if (areaClass != null && areaClass.size() > 0) {
					showClassPop(allarea_rlayid, areaClass, "5",areachindex);
					findViewById(R.id.class_ivid).setSelected(false);
					class_tvid.setTextColor(Color.parseColor(getString(R.color.black)));
					area_tvid.setTextColor(Color.parseColor(getString(R.color.select_blue)));
					findViewById(R.id.area_ivid).setSelected(true);
				} else {
					showToast("暂无区域数据");

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With manager null, getMerchantsClassList and getCityAreaList add no more tasks.
		manager = null;
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 请求列表数据
	 */
	private void fillData(final int tag, Map<String, String> map) {
		// The request reads its own copy, so later changes to currentMap on the UI thread miss it.
		final Map<String, String> pram = new HashMap<String, String>(map);
		// The task always posts message 100, even when the request or parsing fails. obj is then
		// null, which mhandler treats like an empty page for that tag.
		manager.addTask(new Runnable() {
			public void run() {
				List<MerchantListBean> merchantListBeans = null;
				try {
					HttpUtil httpUtil = new HttpUtil();

					String res = httpUtil
							.doPost(getString(R.string.ip)
									+ getString(R.string.enterprise_subbranch_list_url),
									pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {

								merchantListBeans = Utils
										.analyMerchantList(res);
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
				message.obj = merchantListBeans;
				mhandler.sendMessage(message);
			}
		});
	}

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			// Refresh goes back to page 0 but keeps any cid and city keys already in currentMap.
			offset = 0;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			fillData(2, currentMap);
		} else {
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			// Pages count from 0, so the first load-more asks for page 1. getData and onRefresh set
			// offset back to 0.
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "" + offset);
			currentMap.put("page_num", "" + count);
			fillData(3, currentMap);
		} else {
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Ends both list animations and sets the refresh-time label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Reads the time stored under key "1". Older than 180000 ms (3 minutes) shows that time
		// formatted, else "刚刚"; a time stored 120000 ms ago shows "刚刚". The current time is then
		// saved for the next call.
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "1");
		long nowTime = System.currentTimeMillis();
		if ((nowTime - time) > (3 * 60 * 1000)) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),
				System.currentTimeMillis(), "1");
	}

	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				int tag = msg.arg1;
				List<MerchantListBean> result = (List<MerchantListBean>) msg.obj;
				// For a non-empty page, tags 2 and 1 replace the adapter, and tag 1 also closes
				// the dialog. Tag 3 appends only if an adapter exists. Every non-empty page is
				// then written to SQLite.
				if (result != null && result.size() != 0) {
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
					tempMerchantListBeans = result;
					// 下拉刷新
					if (tag == 2) {
						adapter = new MerchantListAdapter(
								getApplicationContext(), result);
						listView.setAdapter(adapter);
						onLoad();
					} else if (tag == 1) {// 第一次进入
						adapter = new MerchantListAdapter(
								getApplicationContext(), result);
						listView.setAdapter(adapter);
						stopProgressDialog();
						onLoad();
					} else if (tag == 3 && adapter != null) {// 上拉更多
						adapter.setMoreMerchantInfo(result);
						adapter.notifyDataSetChanged();
						onLoad();
					}
					try {
						sqliteHelper.addMerchantList(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// For an empty or failed page, refresh keeps the current list and shows a
					// toast. Tag 1 clears the list and shows the no-data panel.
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
			}
		}
	};

	/**
	 * 搜索/筛选数据
	 * 
	 */
	public void getData() {

		
		offset = 0;
		// A new map drops the previous cid and city, which are added back only when the fields are
		// non-null and non-empty. For example, classType "7" with areaType null sends cid 7 and no
		// city.
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", "0");

		if (!"".equals(classType) && classType != null) {
			currentMap.put("cid", classType);
		}

		if (!"".equals(areaType) && areaType != null) {
			currentMap.put("city", areaType);
		}

		currentMap.put("page_num", String.valueOf(count));
		// Tag 1 means the result replaces the adapter and closes the dialog opened by the
		// receiver.
		fillData(1, currentMap);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		// Only the back key is consumed here, and leads to exitSystem on key-down. Every other key,
		// such as volume, goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
