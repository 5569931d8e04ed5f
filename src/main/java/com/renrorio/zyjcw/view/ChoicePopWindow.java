/*
 * Shows a drop-down popup listing ClassBeans entries, sized to fit all rows, and reports the
 * tapped row by broadcast. The constructor stores the list, type and preselected index, then
 * initpopwindow inflates the layout, binds a ChoiceListAdapter and sizes the window from
 * setListViewHeight. Tapping a row or the hidePop area calls setHidePop, which starts the closing
 * animation, waits 400 ms on a pool thread, then sends message 211. The handler then broadcasts
 * the type and dismisses the popup on the handler's looper thread.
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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.ChoiceListAdapter;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.utils.ThreadPoolManager;

import java.util.List;

public class ChoicePopWindow extends PopupWindow{
	Context activity;
	PopupWindow popupWindow;
	String type;
	private View mMenuView;
	public ImageView btn_share_cancel_id;
	private int width;
	private int hight;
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
	public ChoicePopWindow(Context activity,List<ClassBeans> cityList,String type,int chooseindex) {
		super(activity);
		// list has to be assigned before initpopwindow, because the adapter is built from it
		// there.
		list=cityList;
		this.type=type;
		this.activity=activity;
		this.chooseindex=chooseindex;
		initpopwindow();
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {


				// Sent by setHidePop after its delay. This broadcast carries only type, and
				// dismiss runs here on the handler's thread rather than on the pool thread.
				case 211:{
					Intent ite=new Intent();
					ite.setAction("zyjcw.com.esun.merchant_show");
					ite.putExtra("type", type);
					activity.sendBroadcast(ite);

					dismiss();
					break;
				}

			}
		}

	};
	ChoiceListAdapter adapter;
	AdapterView.OnItemClickListener listViewSelect=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {

			Intent it=new Intent();
			it.setAction("zyjcw.Choice");
			it.putExtra("type", type);
			// id is the row position, not a bean id, and the name is read from the same index of
			// list.
			it.putExtra("id",position);
			it.putExtra("name", list.get(position).getName());
			activity.sendBroadcast(it);
			// The choice broadcast goes out at once, before the closing delay starts.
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
		adapter=new ChoiceListAdapter(activity, list);
		listView.setAdapter(adapter);
		// -1 means nothing is preselected; any other index is passed to the adapter to mark that
		// row.
		if (chooseindex!=-1) {
			adapter.changeSelectedPosition(chooseindex);
		}
		width=wm.getDefaultDisplay().getWidth();
		// Must run after setAdapter, because it measures rows through adapter; it fills hight,
		// which is used for the window height below.
		setListViewHeight();

		//设置弹窗的视图
		this.setContentView(mMenuView);
		this.setWidth(width);
		// 40 px are added on top of the measured list height, so 3 rows measuring 307 px in total
		// give a 347 px window.
		this.setHeight(hight+40);
		// 设置PopupWindow是否能响应外部点击事件
		this.setOutsideTouchable(false);
		// 设置PopupWindow是否为焦点
		this.setFocusable(true);
		//设置PopWindow 的背景图
		ColorDrawable dw=new ColorDrawable();
		this.setBackgroundDrawable(dw);
	}
	public void setListViewHeight() {
		if (adapter != null) {
			int totalHeight = 0;
			// Each row is created fresh (null convertView) and measured with unspecified specs, so
			// it reports its natural wrap-content height.
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.setLayoutParams(new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			// Dividers sit only between rows, hence count - 1, plus 3 px. Example: 3 rows of 100
			// px with a 2 px divider give 300 + 4 + 3 = 307. With an empty adapter the result is 3
			// minus one divider height.
			hight = totalHeight
					+ (listView.getDividerHeight() * (adapter.getCount() - 1)+3);
		}

	}
	private void setHidePop() {
		// The animation starts immediately; the 400 ms sleep below gives it time to play before
		// dismiss.
		mMenuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.select_up));
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Posting through the handler moves the broadcast and dismiss off the pool thread
				// and onto the handler's looper.
				handler.sendEmptyMessage(211);
			}
		});
	}

}
