/*
 * Collects a username and password and checks that both are non-empty. It then queues a login
 * request on the shared thread pool while the progress dialog shows. The worker posts the
 * credentials with the platform and business ids, and parses a UserInfo from the same reply only
 * when Utils.analyCheck returns "1". The user, or null, goes to handler as message 100 on the UI
 * thread. On success the handler stores the user through SharePerfenceUtil and closes the page;
 * otherwise it shows a failure toast.
 */
package com.renrorio.zyjcw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.UserInfo;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.SharePerfenceUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登录
 */
public class LoginActivity extends StsActivity implements View.OnClickListener {

	LinearLayout back_img_id;
	TextView page_title;
	EditText login_username, login_password;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		manager = ThreadPoolManager.getInstance();
		back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		page_title.setText(getString(R.string.login_title));
		back_img_id.setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 登录结果：obj 为登录成功的用户，失败为 null
			case 100:
				stopProgressDialog();
				UserInfo user = (UserInfo) msg.obj;
				if (user != null) {
					// Stored before finish; StsActivity.delcollect and SubmitOrderActivity read
					// the user id back through SharePerfenceUtil.getUserInfo.
					SharePerfenceUtil.setUserInfo(getApplicationContext(), user);
					showToast(getString(R.string.login_successd));
					finish();
				} else {
					showToast(getString(R.string.login_fial));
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
		case R.id.login_btn:
			// Only the username is trimmed; the password is sent exactly as typed, so leading or
			// trailing spaces count.
			String username = login_username.getText().toString().trim();
			String password = login_password.getText().toString();
			// The username is checked first, so with both fields empty only the username toast
			// shows and no request is queued.
			if ("".equals(username)) {
				showToast(getString(R.string.username_empty));
			} else if ("".equals(password)) {
				showToast(getString(R.string.password_empty));
			} else {
				startProgressDialog();
				login(username, password);
			}
			break;
		default:
			break;
		}
	}

	private void login(final String username, final String password) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("username", username);
				pram.put("password", password);
				String res = new HttpUtil().doPost(getString(R.string.ip)
						+ getString(R.string.login_url), pram);
				UserInfo user = null;
				// A null or empty reply skips parsing and leaves user null, which the handler
				// treats the same as a rejected login.
				if (res != null && !"".equals(res)) {
					try {
						// The status is checked before the user is parsed, so a reply with any
						// code other than "1" fails even if it holds user fields.
						if ("1".equals(Utils.analyCheck(res))) {
							user = Utils.analyUser(res);
						}
					} catch (JSONException e) {
						// A malformed reply is only logged; the message below is still sent with
						// user null, so the progress dialog is always closed.
						e.printStackTrace();
					}
				}
				handler.sendMessage(handler.obtainMessage(100, user));
			}
		});
	}
}
