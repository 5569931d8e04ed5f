/*
 * Shows every comment left on one goods item. onCreate reads the goods id from the intent; if a
 * network is connected it shows the progress dialog and queues getNetData on the shared thread
 * pool. The worker posts the platform, business and goods ids to the comment list URL and parses
 * the reply into Comment objects. It sends them to handler as message 1000, so the list adapter is
 * only set on the UI thread. The handler hides the progress dialog in every case and shows a toast
 * instead of a list when nothing was parsed.
 */
package com.renrorio.zyjcw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.CommentListAdapter;
import com.renrorio.zyjcw.beans.Comment;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商品的全部评价
 */
public class GoodsCommentListActivity extends StsActivity {

	ListView comment_listView;
	String goods_id;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		manager = ThreadPoolManager.getInstance();
		// May be null when the caller put no "goods_id" extra; it is sent as the "type_id"
		// parameter unchanged.
		goods_id = getIntent().getStringExtra("goods_id");
		comment_listView = (ListView) findViewById(R.id.comment_listView);
		((TextView) findViewById(R.id.page_title))
				.setText(getString(R.string.comment_list_title));
		findViewById(R.id.back_img_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getNetData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Runs on the thread that created the activity, so the list view is touched here and never
	 * from the pool worker.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				List<Comment> comments = (List<Comment>) msg.obj;
				// An empty reply, a parse failure and an empty array all arrive here as null or
				// zero size and get the same toast.
				if (comments == null || comments.size() == 0) {
					showToast(getString(R.string.not_hint_data));
				} else {
					comment_listView.setAdapter(new CommentListAdapter(
							GoodsCommentListActivity.this, comments));
				}
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	private void getNetData() {
		// onDestroy clears manager, so once the activity is destroyed this guard skips queuing the
		// request.
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("type_id", goods_id);
					String res = new HttpUtil().doPost(getString(R.string.ip)
							+ getString(R.string.comment_list_url), pram);
					List<Comment> comments = null;
					if (res != null && !"".equals(res)) {
						try {
							comments = Utils.analyCommentList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sent even when comments is null, so the handler always gets exactly one
					// message and always closes the progress dialog.
					handler.sendMessage(handler.obtainMessage(1000, comments));
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}
}
