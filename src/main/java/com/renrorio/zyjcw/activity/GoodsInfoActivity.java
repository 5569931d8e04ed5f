/*
 * Shows one product's detail page. onCreate reads the goods id and type from the intent and looks
 * up the views. When a connection is present it submits two pool tasks, one posting for the
 * details and one for the image list. Each task parses its reply into a shared field and posts it
 * to the main-thread handler, which builds the pager and its dots, fills the text, discount and
 * comment views, or shows the no-data panel. Collect, add to cart and buy now first check for a
 * stored user id; collect and cart also run as pool tasks whose reply codes come back as toasts
 * and star updates, while buy now builds an order locally and opens the order screen.
 */
package com.renrorio.zyjcw.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.CommentListAdapter;
import com.renrorio.zyjcw.adapter.MypageAdapter;
import com.renrorio.zyjcw.beans.Comment;
import com.renrorio.zyjcw.beans.GoodsInfoBean;
import com.renrorio.zyjcw.beans.ImgBean;
import com.renrorio.zyjcw.beans.Order;
import com.renrorio.zyjcw.constant.Constant;
import com.renrorio.zyjcw.db.ShopcarSqliteHelper;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.ImageUtil;
import com.renrorio.zyjcw.utils.ImageUtil.ImageCallback;
import com.renrorio.zyjcw.utils.SharePerfenceUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;
import com.renrorio.zyjcw.view.CusGroupListView;
import com.renrorio.zyjcw.view.MyViewPager;
import com.renrorio.zyjcw.view.SharePopWindow;
import com.renrorio.zyjcw.view.SharePopWindow.PopCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for five views wired in setEvent: retry, add to cart,
 * buy now, the intro toggle and the all-comments row. The other clickable views get their own
 * anonymous listeners.
 */
public class GoodsInfoActivity extends StsActivity implements OnClickListener {

	LinearLayout back_img_id;
	TextView page_title, show_more_tvid;
	ImageView goods_share, goods_collect_ivid,show_more_img;
	TextView goods_collect_tvid;
	LinearLayout goods_collect;

	String content;
	List<ImgBean> imgBeans;
	MyViewPager goods_viewpager;
	LinearLayout merchant_img, merchant_tel_icon;
	TextView goods_info_name,goods_info_name2, goods_info_intro, goods_info_price,
			goods_info_attribute;

	// 小圆点
	ViewGroup group;
	/**
	 * Holds one dot per image, built by setPoint. The page listener indexes it by page position,
	 * so its length must match the number of pages.
	 */
	ImageView[] pointViews;
	ImageView pointView;
	ArrayList<View> viewlist;
	String goods_id;
	String shopCarcallback;
	LinearLayout goodstwo_bottom_rlay;

	CusGroupListView goods_comment_listView;
	private CommentListAdapter goodsCommentAdapter;
	private List<Comment> comments;
	
	RelativeLayout layout_allcomment;
	
	LinearLayout layout_show_all;
	/**
	 * False while the intro is collapsed. The first tap on layout_show_all expands it, and each
	 * later tap flips it.
	 */
	boolean isShowAll;
	LinearLayout showcomment;
	TextView show_nocomment;
	
	TextView add_shopcar, now_pay;
	/**
	 * Null until the details reply arrives. Pool tasks write it, and showText, the click listeners
	 * and nowPay read it on the main thread.
	 */
	GoodsInfoBean goodsInfoBean;
	TextView goods_info_discount, goods_info_oldPrice;
	LinearLayout yes_discount, no_discount;

	/**
	 * Holds the last collect reply code and is kept between requests. A reply that is null, empty
	 * or unparsable leaves the earlier code in place, and that earlier code is what the handler
	 * receives.
	 */
	String callback;
	String reture;
	SharePopWindow pop;
	ThreadPoolManager manager;
	
	ShopcarSqliteHelper sqliteHelper;
	
	/**
	 * Intent extra passed straight through as the type parameter of the details request.
	 */
	String type;
	private long exitTime = 0;
	RelativeLayout show_noNetwork;
	RelativeLayout show_noData;
	TextView update_data;

	/**
	 * init must run before the network branch, because both branches touch views it looks up. The
	 * fetches start only when a connection is present; otherwise the no-network panel with its
	 * retry view is shown, and sharing and collecting are disabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		manager = ThreadPoolManager.getInstance();
		getIntentData();
		init();
		
		if(isNetworkConnected(getApplicationContext())){
			show_noNetwork.setVisibility(View.GONE);
			goodstwo_bottom_rlay.setVisibility(View.VISIBLE);
			goods_share.setEnabled(true);
			goods_collect.setEnabled(true);
			startProgressDialog();
			getNetData();
			getImgData();
		}else{
			show_noNetwork.setVisibility(View.VISIBLE);
			goodstwo_bottom_rlay.setVisibility(View.GONE);
			goods_share.setEnabled(false);
			goods_collect.setEnabled(false);
		}
		
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Pool tasks hand
	 * results over by msg.what: 11 images, 1000 details, 12 collect, 213 cart, 600 uncollect, 211
	 * show the share window and 0 close the retry dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Sent by the retry button when there is still no network. The dialog it has just
			// opened closes after 500 ms on the Timer's thread, which then ends.
			case 0:
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case 11:
				// msg.obj carries the list parsed by getImgData, or whatever imgBeans held before
				// if the reply was empty or did not parse.
				imgBeans = (List<ImgBean>) msg.obj;

				// A missing list and an empty one are handled alike: the pager is hidden and only
				// the placeholder page is built.
				if (imgBeans == null || imgBeans.size() == 0) {
					goods_viewpager.setVisibility(View.GONE);
					setNoImg();
				}else{
					
					// A single image needs no dots, so the dot row is hidden; two or more images
					// show it.
					if(imgBeans.size()==1){
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					// The page listener reads pointViews, which setPoint fills next. Both must run
					// before the user can swipe.
					initviewpage();
					setPoint();
				}
				
				stopProgressDialog();
				break;
			case 1000:
				goodsInfoBean = (GoodsInfoBean) msg.obj;
				// A null bean, as left by a missing or unparsable reply on the first load, shows
				// the no-data panel and a toast instead of filling the views.
				if (goodsInfoBean == null || "".equals(goodsInfoBean)) {
					show_noData.setVisibility(View.VISIBLE);
					showToast(getString(R.string.not_hint_data));
				} else {
					show_noData.setVisibility(View.GONE);
					// showText reads goodsInfoBean directly, so it is reached only with a non-null
					// bean.
					showText();
				}
				stopProgressDialog();
				break;
			case 12:
				callback = (String) msg.obj;
				// Replies "1" and "2" differ only in their toast. Both set collect to "1", so the
				// filled star and the collected label are drawn. "3", any other code and null show
				// only the failure toast.
				if ("1".equals(callback)) {
					showToast(getString(R.string.collect_successd));
					if (goodsInfoBean != null) {
						goodsInfoBean.setCollect("1");
					}
					if (goodsInfoBean != null && goodsInfoBean.getCollect()!= null) {
						if (goodsInfoBean.getCollect().equals("1")) {
							goods_collect_ivid
									.setImageResource(R.drawable.star2_goodsinfo);
							goods_collect_tvid.setText(getString(R.string.yicollect));
						} else {
							goods_collect_ivid
									.setImageResource(R.drawable.star1_goodsinfo);
							goods_collect_tvid.setText(getString(R.string.collect));
						}
					}
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.goods_yijing_collect));
					if (goodsInfoBean != null) {
						goodsInfoBean.setCollect("1");
					}
					if (goodsInfoBean != null && goodsInfoBean.getCollect()!= null) {
						if (goodsInfoBean.getCollect().equals("1")) {
							goods_collect_ivid
									.setImageResource(R.drawable.star2_goodsinfo);
							goods_collect_tvid.setText(getString(R.string.yicollect));
						} else {
							goods_collect_ivid
									.setImageResource(R.drawable.star1_goodsinfo);
							goods_collect_tvid.setText(getString(R.string.collect));
						}
					}
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.collect_fial));
				} else {
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 211:
				// Posted from a pool task in showShare, so the window is placed at the top of
				// goods_two_parent on the main thread after showShare has returned.
				pop.setAnimationStyle(R.style.PopupAnimation);
				pop.showAtLocation(
						(View) findViewById(R.id.goods_two_parent),
						Gravity.TOP, 0, 0);
				pop.update();
				break;
			case 213:// 添加购物车
				shopCarcallback = (String) msg.obj;
				// "1" and "3" both show the success toast and "2" shows the failure toast. Any
				// other code, null included, shows nothing before the dialog is stopped.
				if ("1".equals(shopCarcallback)) {
					showToast(getString(R.string.add_shopcar_successd));
				} else if ("2".equals(shopCarcallback)) {
					showToast(getString(R.string.add_shopcar_fial));
				} else if ("3".equals(shopCarcallback)){
					showToast(getString(R.string.add_shopcar_successd));
				}
				stopProgressDialog();
				break;
			case 600:// 取消收藏
				String delcallback = (String) msg.obj;
				// A null reply is ignored without a toast. Reply "1" sets collect to "2", which
				// redraws the empty star and the plain label; any other code only toasts the
				// failure.
				if(delcallback!=null){

					if ("1".equals(delcallback)) {
						if (goodsInfoBean != null) {
							goodsInfoBean.setCollect("2");
						}
						if (goodsInfoBean != null && goodsInfoBean.getCollect()!= null) {
							if (goodsInfoBean.getCollect().equals("1")) {
								goods_collect_ivid
										.setImageResource(R.drawable.star2_goodsinfo);
								goods_collect_tvid.setText(getString(R.string.yicollect));
							} else {
								goods_collect_ivid
										.setImageResource(R.drawable.star1_goodsinfo);
								goods_collect_tvid.setText(getString(R.string.collect));
							}
						}
						showToast(getString(R.string.delcollect_successd));
					} else if ("2".equals(delcallback)) {
						showToast(getString(R.string.delcollect_fial));
					} else {
						showToast(getString(R.string.delcollect_fial));
					}
				}
				break;

			default:
				break;
			}
		}
	};
	

	/**
	 * Fallback when there are no images: a one-page adapter holding the nopicture drawable.
	 * setPoint is not called on this path, so no dots are added.
	 */
	private void setNoImg() {
		viewlist = new ArrayList<View>();
		ImageView view = new ImageView(getApplicationContext());
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		view.setScaleType(ScaleType.FIT_XY);
		view.setLayoutParams(layout);
		view.setImageResource(R.drawable.nopicture);
		viewlist.add(view);
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
	}

	/**
	 * Either extra may be absent, which leaves its field null; both are used only as request
	 * parameters.
	 */
	private void getIntentData() {
		goods_id = getIntent().getStringExtra("goods_id");
		type = getIntent().getStringExtra("type");
	}

	/** 返回 */
	private OnClickListener backOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/** 商家详情 */
	private OnClickListener merchantOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Does nothing until the details have loaded and carry a merchant id. The id is passed
			// to MerchantInfoActivity as a String extra.
			if ("".equals(goodsInfoBean) || goodsInfoBean == null
					|| goodsInfoBean.getE_uid() == null) {
				return;
			} else {
				Intent intent = new Intent();
				intent.putExtra("merchant_id", "" + goodsInfoBean.getE_uid());
				intent.setClass(getApplicationContext(),
						MerchantInfoActivity.class);
				startActivity(intent);
			}
		}
	};

	/** 收藏 */
	private OnClickListener collectOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A null or empty user id opens the login prompt instead. Goods whose collect state is
			// "1" are uncollected; all other states, including null, are collected. Nothing
			// happens until the details have loaded.
			String uid = SharePerfenceUtil
					.getUserInfo(getApplicationContext()).getId();
			if ("".equals(uid) || uid == null) {
				loginAlertDialog();
			} else {
				if (goodsInfoBean != null && goodsInfoBean.getCollect() != null && goodsInfoBean.getCollect().equals("1")) {
					delcollect("2", goodsInfoBean.getId(), handler);
				} else if (goodsInfoBean != null) {
					try {
						collect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/** 分享 */
	private OnClickListener shareOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The share window needs the goods name, so it opens only after the details have
			// loaded.
			if (goodsInfoBean != null) {
				showShare();
			}
		}
	};
	
	/** 电话 */
	private OnClickListener telOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Returns silently while the bean or its phone number is null. ACTION_DIAL only opens
			// the dialer with the number filled in, and the user still places the call.
			if ("".equals(goodsInfoBean) || goodsInfoBean== null
					|| goodsInfoBean.getTel() == null) {
				return;
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);  
				intent.setData(Uri.parse("tel:"+goodsInfoBean.getTel()));
				startActivity(intent);
			}
		}
	};

	/**
	 * Runs on the pool and sends type "2" with type_id set to goods_id, the same pair getImgData
	 * uses. e_uid is read from goodsInfoBean, which the collect listener has already checked is
	 * non-null.
	 */
	private void collect() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id",
							getString(R.string.business_id));
					pram.put("platform_id",
							getString(R.string.platform_id));
					pram.put(
							"uid",
							SharePerfenceUtil
									.getUserInfo(getApplicationContext()).getId());
					pram.put("type_id", goods_id);
					pram.put("type", "2");
					pram.put("e_uid", goodsInfoBean.getE_uid());

					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.collect_url)), pram);

					// A null or empty reply, or one analyCheck cannot parse, leaves callback as
					// the last reply set it. Message 12 is sent in every case.
					if (res != null && !"".equals(res)) {
						try {
							callback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 12;
					handler.sendMessage(msg);

				}
			});
		}
	}

	/** 分享 */
	private void showShare() {
		// The window is built here but shown from the handler's case 211. Its callback dismisses
		// it once sharing reports done.
		pop = new SharePopWindow(GoodsInfoActivity.this, null,
				goodsInfoBean.getName(), Constant.DOWN_APK_PATH,
				new PopCallback() {

					@Override
					public void isDone(boolean isdone) {
						if (isdone) {
							showBottom();// 分享的回调
						}
					}
				});
		pop.update();
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(211);

				}
			});
		}
		// The cancel button makes itself visible and dismisses the window through showBottom
		// before its delayed pool task runs.
		pop.btn_share_cancel_id.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.btn_share_cancel_id.setVisibility(View.VISIBLE);
				showBottom();
				if (manager != null) {
					manager.addTask(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0x82);
						}

					});
				}
			}
		});
	}

	/**
	 * Dismisses the share window only if one exists and is showing, and otherwise does nothing, so
	 * it can be called at any time.
	 */
	protected void showBottom() {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
	}

	/**
	 * Precondition: imgBeans is non-null and non-empty, as in the only handler branch that calls
	 * it. Dots are padded 10 px on each side and appended to group in image order. The first dot
	 * is drawn as selected to match the page the pager opens on.
	 */
	private void setPoint() {
		// 存放点图片
		pointViews = new ImageView[imgBeans.size()];
		for (int j = 0; j < imgBeans.size(); j++) {
			// 参数，宽高
			pointView = new ImageView(this);
			pointView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			pointView.setPadding(10, 0, 10, 0);
			pointViews[j] = pointView;
			// 第一个点设为选中，其余不选中
			if (j == 0) {
				pointViews[j].setImageResource(R.drawable.img_point_yes);
			} else {
				pointViews[j].setImageResource(R.drawable.img_point_no);
			}
			// 将点添加到组里面
			group.addView(pointViews[j]);
		}
	}

	private void initviewpage() {
		goods_viewpager.setVisibility(View.VISIBLE);
		viewlist = new ArrayList<View>();

		for (int i = 0; i < imgBeans.size(); i++) {
			// Each image's cache path is the cache directory plus ImageUtil.md5 of its path. The
			// same string tags the view so the async callback can find it again.
			final String path = Constant.IMG_CACHE_PATH
					+ ImageUtil.md5(imgBeans.get(i).getPath());

			ImageView view = new ImageView(getApplicationContext());
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			view.setScaleType(ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			view.setTag(path);

			// loadImage may return a bitmap at once and it is shown directly. When it returns
			// null, the placeholder is shown until a bitmap handed to the callback replaces it. A
			// null bitmap in the callback keeps the placeholder.
			Bitmap map = ImageUtil.loadImage(path, imgBeans.get(i).getPath(),
					new ImageCallback() {

						@Override
						public void loadImage(Bitmap bitmap, String imagePath) {
							// findViewWithTag also matches the view it is called on, so this
							// returns the ImageView built in this iteration.
							ImageView iview = (ImageView) view
									.findViewWithTag(path);
							if (bitmap != null) {
								iview.setScaleType(ScaleType.FIT_XY);
								iview.setImageBitmap(bitmap);
							}
						}
					});
			if (map != null) {
				view.setImageBitmap(map);
			} else {
				view.setImageResource(R.drawable.nopicture);
			}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		goods_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// pointViews holds one dot per image, filled by setPoint. The selected page's dot
				// is marked and every other dot is cleared.
				for (int i = 0; i < pointViews.length; i++) {
					// Example: with three images and position 2, each pass sets dot 2 to selected,
					// and the passes for 0 and 1 clear those dots.
					pointViews[position].setImageResource(R.drawable.img_point_yes);
					if (position != i) {
						pointViews[i].setImageResource(R.drawable.img_point_no);
					}

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * The uid is added only when a user id is stored, so a logged-out user still gets the details.
	 * The reply goes out as message 1000 whether or not it parsed.
	 */
	private void getNetData() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							getString(R.string.platform_id));
					pram.put("business_id",
							getString(R.string.business_id));
					pram.put("id", goods_id);
					pram.put("type", type);
					if (SharePerfenceUtil
							.getUserInfo(getApplicationContext()).getId() != null) {
						pram.put(
								"uid",
								SharePerfenceUtil.getUserInfo(
										getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.goods_info_url)), pram);
					Log.i("wowo", "res" + res);

					// On a null, empty or unparsable reply, goodsInfoBean keeps its earlier value.
					// That value is null on the first load, which the handler treats as no data.
					if (res != null && !"".equals(res)) {
						try {
							goodsInfoBean = Utils.analyGoodsInfo(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Message msg = Message.obtain();
					msg.obj = goodsInfoBean;
					msg.what = 1000;
					handler.sendMessage(msg);

				}
			});
		}
	}

	/**
	 * Runs alongside getNetData, so the two replies can arrive in either order. Both handler cases
	 * call stopProgressDialog, whichever comes first.
	 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							getString(R.string.platform_id));
					pram.put("business_id",
							getString(R.string.business_id));
					pram.put("type", "2");
					pram.put("type_id", goods_id);

					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.get_fiel_url)), pram);
					Log.i("wowo", "b" + res);

					// As with the details fetch, a missing or unparsable reply leaves imgBeans
					// unchanged, and message 11 is sent regardless.
					if (res != null && !"".equals(res)) {
						try {
							imgBeans = Utils.analyImgBean(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = imgBeans;
					msg.what = 11;
					handler.sendMessage(msg);

				}
			});
		}

	}

	/** 初始化布局 */
	private void init() {
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		show_more_tvid = (TextView) findViewById(R.id.show_more_tvid);
		goods_collect = (LinearLayout) findViewById(R.id.search_img_id);
		goods_share = (ImageView) findViewById(R.id.goods_share);
		goods_collect_ivid = (ImageView) findViewById(R.id.goods_collect_ivid);

		// manager was already set in onCreate; this fetches the same shared instance again.
		manager = ThreadPoolManager.getInstance();
		group = (ViewGroup) findViewById(R.id.goods_viewGroup);
		merchant_img = (LinearLayout) findViewById(R.id.merchant_img);
		merchant_tel_icon = (LinearLayout) findViewById(R.id.merchant_tel_icon);
		goods_viewpager = (MyViewPager) findViewById(R.id.goods_viewpager);

		goods_info_name = (TextView) findViewById(R.id.goods_info_name);
		goods_info_name2 = (TextView) findViewById(R.id.goods_info_name2);
		goods_info_intro = (TextView) findViewById(R.id.goods_info_intro);
		goods_info_price = (TextView) findViewById(R.id.goods_info_price);
		goods_collect_tvid = (TextView) findViewById(R.id.goods_collect_tvid);
		goods_info_attribute = (TextView) findViewById(R.id.goods_info_attribute);
		
		layout_show_all = (LinearLayout) findViewById(R.id.layout_show_all);
		
		goods_comment_listView = (CusGroupListView) findViewById(R.id.goods_comment_listView);
		show_more_img = (ImageView) findViewById(R.id.show_more_img);
		
		layout_allcomment = (RelativeLayout) findViewById(R.id.layout_allcomment);
		
		showcomment = (LinearLayout) findViewById(R.id.showcomment);
		show_nocomment = (TextView) findViewById(R.id.show_nocomment);
		
		add_shopcar = (TextView) findViewById(R.id.add_shopcar);
		now_pay = (TextView) findViewById(R.id.now_pay);
		
		goods_info_discount = (TextView) findViewById(R.id.goods_info_discount);
		goods_info_oldPrice = (TextView) findViewById(R.id.goods_info_oldPrice);
		yes_discount = (LinearLayout) findViewById(R.id.yes_discount);
		no_discount = (LinearLayout) findViewById(R.id.no_discount);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		update_data = (TextView) findViewById(R.id.update_data);
		goodstwo_bottom_rlay = (LinearLayout) findViewById(R.id.goodstwo_bottom_rlay);
		
		// Local cart and order store; nowPay writes the order list through it.
		sqliteHelper = new ShopcarSqliteHelper(this);
		
		// setEvent sets visibility and listeners on the views looked up above, so it must stay
		// last.
		setEvent();

	}

	@SuppressWarnings("deprecation")
	private void showText() {
		// Collect "1" means collected and draws the filled star; any other non-null value draws
		// the empty one. A null collect value leaves the icon and label as the layout defines
		// them.
		if (goodsInfoBean != null && goodsInfoBean.getCollect() != null) {
			if (goodsInfoBean.getCollect().equals("1")) {
				goods_collect_ivid
						.setImageResource(R.drawable.star2_goodsinfo);
				goods_collect_tvid.setText(getString(R.string.yicollect));
			} else {
				goods_collect_ivid
						.setImageResource(R.drawable.star1_goodsinfo);
				goods_collect_tvid.setText(getString(R.string.collect));
			}
		}

		goods_info_intro.setText(goodsInfoBean.getDetails());
		// The price string is shown with a ￥ prefix and no reformatting.
		goods_info_price.setText("￥" + goodsInfoBean.getPrice());

		goods_info_attribute.setText(goodsInfoBean.getAttribute());
		
		comments = goodsInfoBean.getCommentList();
		
		// A discount of exactly "10.0", or null, counts as no discount and uses the plain name
		// row. Otherwise the discount row shows the name, the discount (for example "8.5" as
		// "8.5折") and the original price.
		if ("10.0".equals(goodsInfoBean.getDiscount())||goodsInfoBean.getDiscount()==null) {
			goods_info_name.setText(goodsInfoBean.getName());
			no_discount.setVisibility(View.VISIBLE);
			yes_discount.setVisibility(View.GONE);
		} else {
			no_discount.setVisibility(View.GONE);
			yes_discount.setVisibility(View.VISIBLE);
			goods_info_name2.setText(goodsInfoBean.getName());
			goods_info_discount.setText(goodsInfoBean.getDiscount()+"折");
			goods_info_oldPrice.setText(goodsInfoBean.getOriginalPrice());
		}
		
		// With no comments, the no-comment text replaces the list. Otherwise a new adapter is
		// built from the bean's list on each load.
		if(comments==null||comments.size()==0){
			show_nocomment.setVisibility(View.VISIBLE);
			showcomment.setVisibility(View.GONE);
		} else {
			show_nocomment.setVisibility(View.GONE);
			showcomment.setVisibility(View.VISIBLE);
			goodsCommentAdapter = new CommentListAdapter(GoodsInfoActivity.this,
					comments);
			goods_comment_listView.setAdapter(goodsCommentAdapter);
		}
		
	}

	/**
	 * Makes the share and collect buttons visible and hides both error panels. onCreate then shows
	 * the no-network panel again if there is no connection.
	 */
	private void setEvent() {
		
		
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(getString(R.string.goods_info_title));
		
		goods_share.setVisibility(View.VISIBLE);
		goods_share.setImageResource(R.drawable.share_goodsinfo);
		
		goods_collect.setVisibility(View.VISIBLE);
		
		merchant_img.setOnClickListener(merchantOnClickListener);
		merchant_tel_icon.setOnClickListener(telOnClickListener);
		goods_collect.setOnClickListener(collectOnClickListener);
		goods_share.setOnClickListener(shareOnClickListener);
		back_img_id.setOnClickListener(backOnClickListener);
		layout_show_all.setOnClickListener(this);
		layout_allcomment.setOnClickListener(this);
		now_pay.setOnClickListener(this);
		add_shopcar.setOnClickListener(this);
		update_data.setOnClickListener(this);
		show_noData.setVisibility(View.GONE);
		show_noNetwork.setVisibility(View.GONE);
	}

	
	/**
	 * Cart payload sent by addShopcar. It is volatile, so a thread reading the field sees the
	 * array most recently stored by setJs.
	 */
	volatile JSONArray js = new JSONArray();
	/**
	 * The array is rebuilt on every call, so each submit carries only the item added this time.
	 * Example: [{"e_uid":…,"gid":…,"number":"1"}]. With no bean loaded it submits "[]". It is
	 * filled before it replaces js, so a submit on another thread never reads it half built.
	 */
	private void setJs() {
		JSONArray js = new JSONArray();
		try {
			// 每次只提交本次加入的商品
			JSONObject jso = new JSONObject();
			if (goodsInfoBean != null && !"".equals(goodsInfoBean)) {

				jso.put("e_uid", goodsInfoBean.getE_uid());
				jso.put("gid", goodsInfoBean.getId());
				jso.put("number", "1");// 默认加入一件
				js.put(jso);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.js = js;
	}

	/**
	 * Pool task that builds the payload first, because cartInfo is read from js right after. The
	 * reply code goes to case 213; a missing or unparsable reply resends the previous code held in
	 * shopCarcallback.
	 */
	private void addShopcar() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					setJs();
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							getString(R.string.platform_id));
					pram.put("business_id",
							getString(R.string.business_id));
					pram.put("uid",
							SharePerfenceUtil
									.getUserInfo(getApplicationContext()).getId());
					pram.put("cartInfo", js.toString());
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.submitCart_url)), pram);

					Log.i("wowo", "b"
							+ SharePerfenceUtil.getUserInfo(
									getApplicationContext()).getId()
							+ getString(R.string.platform_id));

					if (res != null && !"".equals(res)) {
						try {
							shopCarcallback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = shopCarcallback;
					msg.what = 213;
					handler.sendMessage(msg);

				}
			});
		}
	}
	
	/**
	 * Buy now for a single unit: one Order for the merchant, holding one item with count "1".
	 * totalPrice is set to the unit price, and freight is stored separately.
	 */
	private void nowPay(){
		if(goodsInfoBean==null||"".equals(goodsInfoBean)){
			showToast("数据加载失败");
			return;
		}

		List<Order> orderlist = new ArrayList<Order>();//订单集合，表示一个显示单元
		List<Order> itemOrderlist = new ArrayList<Order>();//条目订单集合，表示一个商家中条目集合
		Order order = new Order();
		Order itemOrder = new Order();//具体条目订单

		itemOrder.setCount("1");
		itemOrder.setGoodsName(goodsInfoBean.getName());
		itemOrder.setPrice(goodsInfoBean.getPrice());
		itemOrder.setIcon(goodsInfoBean.getIcon());
		itemOrder.setNature(goodsInfoBean.getNature());
		itemOrder.setE_uid(goodsInfoBean.getE_uid());
		itemOrder.setGid(goodsInfoBean.getId());
		order.setName(goodsInfoBean.getCompany());
		order.setFreight(goodsInfoBean.getPostage());
		order.setTotalPrice(goodsInfoBean.getPrice());
		order.setE_uid(goodsInfoBean.getE_uid());
		order.setTel(goodsInfoBean.getTel());
		
		itemOrderlist.add(itemOrder);
		
		order.setOrderList(itemOrderlist);
		orderlist.add(order);

		// The order list is handed over through the static Constant.cacheOrderlist and is also
		// written to the local store before SubmitOrderActivity starts.
		Constant.cacheOrderlist = orderlist;
		
		Intent it = new Intent();
		// A price such as "12.50" is sent as the double 12.5, together with fromCart "2" and the
		// nature as claim. An empty or null price sends 0.0 and neither of the other two extras. A
		// non-numeric price throws NumberFormatException, which onClick catches, after
		// Constant.cacheOrderlist has already been set.
		if(!"".equals(goodsInfoBean.getPrice())&&goodsInfoBean.getPrice()!=null){
			it.putExtra("totalPrice",Double.parseDouble(goodsInfoBean.getPrice()));
			it.putExtra("fromCart", "2");
			it.putExtra("claim", goodsInfoBean.getNature());
		} else {
			it.putExtra("totalPrice",(double)0);
		}
		
		sqliteHelper.addOrderList(orderlist);
		
		it.setClass(getApplicationContext(),SubmitOrderActivity.class);
		startActivity(it);
		
	}

	/** 登录对话框 */
	@Override
	public void loginAlertDialog() {
		// Shown before collect, add to cart and buy now when no user id is stored. The positive
		// button opens LoginActivity with type "1" without finishing this screen; the negative
		// button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");

		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it= new Intent(getApplicationContext(),LoginActivity.class);
						it.putExtra("type", "1");
						startActivity(it);
					}
				});

		builder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each fetch, collect and cart method, and showShare, checks manager for null first, so
		// once it is cleared no new tasks are submitted.
		manager = null;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_data:
			// The dialog is started before the connection check. Without a connection, message 0
			// closes it again shortly after.
			startProgressDialog();
			if(isNetworkConnected(getApplicationContext())){
				show_noNetwork.setVisibility(View.GONE);
				goodstwo_bottom_rlay.setVisibility(View.VISIBLE);
				goods_share.setEnabled(true);
				goods_collect.setEnabled(true);
				getNetData();
				getImgData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				goodstwo_bottom_rlay.setVisibility(View.GONE);
				goods_share.setEnabled(false);
				goods_collect.setEnabled(false);
				handler.sendEmptyMessage(0);
			}
			break;
		/**加入购物车*/
		case R.id.add_shopcar:
			
			// Only a stored, non-empty user id may add to the cart; otherwise the login prompt is
			// shown.
			if(SharePerfenceUtil
					.getUserInfo(getApplicationContext()).getId() == null
					||"".equals(SharePerfenceUtil
							.getUserInfo(getApplicationContext()).getId())){
				loginAlertDialog();
			} else {
				addShopcar();
			}
			break;
			
		/**立即购买*/
		case R.id.now_pay:
			// Uses the same login rule as the cart. nowPay itself toasts and returns when the
			// details are missing, and any exception it throws is logged and swallowed here.
			if(!"".equals(goodsInfoBean)){
				if(SharePerfenceUtil
						.getUserInfo(getApplicationContext()).getId() == null
						||"".equals(SharePerfenceUtil
								.getUserInfo(getApplicationContext()).getId())){
					loginAlertDialog();
				} else {
					try {
						nowPay();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			break;
		case R.id.layout_show_all:
			// Collapsing limits the intro to six lines ending in an ellipsis and resets the arrow
			// image to point down. Expanding removes the ellipsis, switches to multi-line text and
			// plays the opposite half turn.
			if(isShowAll){
				goods_info_intro.setEllipsize(TruncateAt.END);
				goods_info_intro.setLines(6);
				isShowAll = !isShowAll;
				show_more_tvid.setText(getString(R.string.show_more));
				show_more_img.setImageResource(R.drawable.arrowdown_goodsinfo);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_half_b);
		        AccelerateInterpolator interpolator = new AccelerateInterpolator();
		        animation.setInterpolator(interpolator);
		        show_more_img.startAnimation(animation);
			} else {
				goods_info_intro.setEllipsize(null);
				goods_info_intro.setSingleLine(false);
				isShowAll = !isShowAll;
				show_more_tvid.setText(getString(R.string.show_up));
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_half);
		        AccelerateInterpolator interpolator = new AccelerateInterpolator();
		        animation.setInterpolator(interpolator);
		        show_more_img.startAnimation(animation);
			}
			break;
		case R.id.layout_allcomment:
			// Opens the full comment list for this goods id; it works even before the details have
			// loaded.
			Intent intent = new Intent();
			intent.putExtra("goods_id",goods_id);
			intent.setClass(getApplicationContext(),
					GoodsCommentListActivity.class);
			startActivity(intent);
			break;
			default:
			break;
		}
		
	}
}
