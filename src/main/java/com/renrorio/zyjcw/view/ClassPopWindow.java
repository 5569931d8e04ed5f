/*
 * Shows a category popup, three fifths of the screen tall, with a ClassListAdapter list, and
 * announces the chosen category by a broadcast whose action depends on type. The constructor
 * stores the list, preselected index and type before initpopwindow builds and sizes the view.
 * Choosing a row or tapping hidePop calls setHidePop. That method starts the closing animation,
 * sleeps 400 ms on a pool thread and sends message 211. The handler then broadcasts the type when
 * it is set and dismisses the popup.
 */
package com.renrorio.zyjcw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.ClassListAdapter;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.utils.ThreadPoolManager;

import java.util.List;

public class ClassPopWindow extends PopupWindow{
	Context activity;
	PopupWindow popupWindow;
	String type;
	private View mMenuView;
	public ImageView btn_share_cancel_id;
	private int width;
	private int hight;
	private int listHight;
	private ListView listView;
	private RelativeLayout hidePop;
	int chooseindex=-1;
	ImageView close_ivid;

	/**
	 *
	 * @param activity 上下文
	 * @param cityList	分类的数据
	 * @param type	事件类型
	 * @param chooseindex 选中的值
	 */
	public ClassPopWindow(Context activity,List<ClassBeans> cityList,String type,int chooseindex) {
		super(activity);
		// The list and chooseindex are both read by initpopwindow, so they have to be set before
		// the call below.
		list=cityList;
		this.chooseindex=chooseindex;
		this.type=type;
		this.activity=activity;
		initpopwindow();
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {


			case 211:{
				// A null type skips the show broadcast, but the popup is still dismissed.
				if (type!=null) {
					Intent it=new Intent();
					it.setAction("zyjcw.com.esun.merchant_show");
					it.putExtra("type", type);
					activity.sendBroadcast(it);
				}
				dismiss();
				break;
			}

			}
		}

	};
	ClassListAdapter adapter;
	AdapterView.OnItemClickListener listViewSelect=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			Intent it=new Intent();
			// type picks the action: "4" or "5" select the merchant action, "1" the classical
			// action, and anything else, including null, classical_goods.
			if ("4".equals(type)||"5".equals(type)) {
				it.setAction("zyjcw.com.esun.merchant");
			}else if("1".equals(type)){
				it.setAction("zyjcw.classical");
			}else {
				it.setAction("zyjcw.classical_goods");
			}
			it.putExtra("type", type);
			it.putExtra("name", list.get(position).getName());
			// Both the bean's own id and the row position are sent, under id and index.
			it.putExtra("id", list.get(position).getId());
			it.putExtra("index", position);
			activity.sendBroadcast(it);
			setHidePop();
		}
	};
	View.OnClickListener hideListener=new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			setHidePop();
		}
	};
	private ThreadPoolManager manager = ThreadPoolManager.getInstance();
	List<ClassBeans> list;
	private void initpopwindow() {

		LayoutInflater inflater =LayoutInflater.from(activity);
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_class, null);

		mMenuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.select_down));
		listView=(ListView) mMenuView.findViewById(R.id.list_class);
		hidePop=(RelativeLayout) mMenuView.findViewById(R.id.hidePop);
		listView.setOnItemClickListener(listViewSelect);
		hidePop.setOnClickListener(hideListener);
		adapter=new ClassListAdapter(activity, list);
		listView.setAdapter(adapter);
		// -1 leaves the adapter without a highlighted row.
		if (chooseindex!=-1) {
			adapter.changeSelectedPosition(chooseindex);
		}
		width=wm.getDefaultDisplay().getWidth();
		// The full display height is kept in hight and drives both the list height and the window
		// height below.
		hight=wm.getDefaultDisplay().getHeight();
		// The ListView's existing layout params are reused, so only their height changes.
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		// Multiplication happens first, so rounding is on the product. Example for a 1920 px
		// screen: twoFifths = 768, listHeight = 1920 - 768 - 35 = 1117.
		int twoFifths=hight*2/5; //屏幕高度的五分之二
		int listHeight=hight-twoFifths-35; //设置popwindow list的高度
		params.height=listHeight;
		listView.setLayoutParams(params);

		//设置弹窗的视图
		this.setContentView(mMenuView);
		this.setWidth(width);
		// Same as hight - twoFifths, e.g. 1152 for 1920, so the list is 35 px shorter than the window.
		this.setHeight(hight-hight*2/5);
		// 设置PopupWindow是否能响应外部点击事件
		this.setOutsideTouchable(true);
		// 设置PopupWindow是否为焦点
		this.setFocusable(true);
		//设置PopWindow 的背景图
		ColorDrawable dw=new ColorDrawable();
		this.setBackgroundDrawable(dw);
	}
	public void setListViewHeight() {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.setLayoutParams(new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			listHight= totalHeight
					+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		}

	}
	private void setHidePop() {
		mMenuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.select_up));
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Message 211 is handled on the handler's looper thread, where the broadcast and
				// dismiss run.
				handler.sendEmptyMessage(211);
			}
		});
	}
	
}
