/*
 * Base activity that the other pages extend for toasts, one reused progress dialog, a connectivity
 * check, the filter popups and the remove-favourite request. startProgressDialog creates the
 * dialog once and shows it again on later calls, and stopProgressDialog only dismisses it, so the
 * two calls are meant to be paired. delcollect runs on the shared thread pool and reports through
 * a Handler supplied by the caller, so the caller decides how message 600 is handled.
 */
package com.renrorio.zyjcw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.SharePerfenceUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;
import com.renrorio.zyjcw.view.ChoicePopWindow;
import com.renrorio.zyjcw.view.ClassPopWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 所有页面的基类：提示、进度框、网络判断、筛选弹窗和取消收藏
 */
public class StsActivity extends Activity {

	/**
	 * Created lazily on the first start and kept for the activity's lifetime, so the first call
	 * decides which activity owns it.
	 */
	private ProgressDialog progressDialog;

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void startProgressDialog() {
		startProgressDialog(this);
	}

	/**
	 * @param activity
	 *            进度框所属的页面，为 null 时（页面单独启动，没有父页面）属于本页面
	 */
	public void startProgressDialog(Activity activity) {
		// Once the dialog exists, later calls ignore the activity argument and just show it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity == null ? this
					: activity);
			progressDialog.setMessage(getString(R.string.loading));
		}
		progressDialog.show();
	}

	/** 关闭进度框，也可在其他线程调用 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/** 退出：关闭本页面 */
	public void exitSystem() {
		finish();
	}

	/** 未登录时打开登录页面 */
	public void loginAlertDialog() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Each call builds a new popup object and shows it against anchor; type and index are passed
	 * through unchanged.
	 */
	public void showClassPop(View anchor, List<ClassBeans> list, String type,
			int index) {
		new ClassPopWindow(this, list, type, index).showAsDropDown(anchor);
	}

	public void showChoicePop(View anchor, List<ClassBeans> list, String type,
			int index) {
		new ChoicePopWindow(this, list, type, index).showAsDropDown(anchor);
	}

	/**
	 * 取消收藏，结果码以消息 600 发给 handler
	 */
	public void delcollect(final String type, final String id,
			final Handler handler) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Uses the stored user's id directly, so a user must be logged in before this
				// request is queued.
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				pram.put("type", type);
				pram.put("id", id);
				String res = new HttpUtil().doPost(getString(R.string.ip)
						+ getString(R.string.delcollect_url), pram);
				// Stays null on an empty reply or a parse failure, so the handler receives null
				// rather than a status string.
				String code = null;
				if (res != null && !"".equals(res)) {
					try {
						code = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = handler.obtainMessage(600, code);
				handler.sendMessage(msg);
			}
		});
	}
}
