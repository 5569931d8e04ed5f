/*
 * Shows a full-screen share panel and sends a screenshot, a title, fixed text and a link through
 * the Frontia social share API. The constructor sets up the share client, then initpopwindow
 * inflates and sizes the view, initfindviewbyid binds the buttons and initlistener wires four
 * share rows to onClick. That order is required, because each step uses views made by the one
 * before. On a click, initFrontia writes the bitmap, or a capture of the activity window, to a PNG
 * through saveIMG and fills mImageContent; the chosen media type is then shared and the popup
 * dismissed. Each ShareListener outcome reports to the PopCallback and shows a toast.
 */
package com.renrorio.zyjcw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePopWindow extends PopupWindow implements OnClickListener {
	PopCallback callback;

	public interface PopCallback {
		public void isDone(boolean is);
	}

	Activity activity;
	/**
	 * 屏幕截图的bitmap
	 */
	Bitmap bitmap=null;

	File file;

	/**
	 * 分享页面的控件
	 */
	private View mMenuView;
	public ImageView btn_share_cancel_id;

	String path;

	private int width;

	private int hight;

	LinearLayout llay_qq_id;
	LinearLayout llay_tenxun_id;
	LinearLayout llay_sina_id;
	LinearLayout llay_wx_id;

	/**
	 * 分享的标题
	 */
	String apkName="";

	private FrontiaSocialShare mSocialShare;
	// 图片分享内容
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();


	public SharePopWindow(Activity activity, Bitmap bitmap, String apkName,
			String path,PopCallback cb) {

		super(activity);
		this.activity = activity;
		this.path=path;
		this.bitmap=bitmap;
		// A null or empty apkName leaves the empty default title in place.
		if (apkName!=null&&!apkName.equals("")) {
			this.apkName = apkName;
		}

		// The share client and its per-media ids are configured once here, so they are ready
		// before any onClick.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(activity);
		mSocialShare.setClientId(MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
		mSocialShare.setClientId(MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(MediaType.QQFRIEND.toString(), "示例应用");
		mSocialShare.setClientId(MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");

		// callback must be non-null, since every ShareListener outcome calls it.
		callback=cb;

		initpopwindow();
		initfindviewbyid();
		initlistener();
	}

	/**
	 * 初始化分享的的内容
	 */
	private void initFrontia() {
		// saveIMG must run first: it sets file and the image URI that the lines below depend on.
		saveIMG();
		mImageContent.setTitle(apkName);
		mImageContent.setContent(Constant.SHOW_CONTENT);
		mImageContent.setLinkUrl(path);

		// Image data is attached only if the file exists by now. saveIMG creates it when missing,
		// even if the later write fails.
		if (file.exists()) {
			mImageContent.setImageData(bitmap);
		}

	}


	private void initlistener() {
		llay_qq_id.setOnClickListener(this);
		llay_tenxun_id.setOnClickListener(this);
		llay_sina_id.setOnClickListener(this);
		llay_wx_id.setOnClickListener(this);
	}

	private void initfindviewbyid() {
		btn_share_cancel_id = (ImageView) mMenuView
				.findViewById(R.id.btn_share_cancel_id);
		llay_wx_id = (LinearLayout) mMenuView
				.findViewById(R.id.llay_wx_id);
		llay_qq_id = (LinearLayout) mMenuView
				.findViewById(R.id.llay_qq_id);
		llay_tenxun_id = (LinearLayout) mMenuView
				.findViewById(R.id.llay_tenxun_id);
		llay_sina_id = (LinearLayout) mMenuView
				.findViewById(R.id.llay_sina_id);
	}

	private void initpopwindow() {

		LayoutInflater inflater = LayoutInflater.from(activity);
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		mMenuView = inflater.inflate(R.layout.share, null);

		// Width and height come from the full display, so the panel covers the whole screen.
		width = wm.getDefaultDisplay().getWidth();
		hight = wm.getDefaultDisplay().getHeight();

		// 设置分享界面的视图
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(hight);
		// 设置PopupWindow是否为焦点
		this.setFocusable(true);
		// 设置PopWindow 的背景图
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
	}

	/**
	 * 判断SDCard是否可用
	 *
	 * @return
	 */
	public boolean isSDCardAvailable() {
		String status = Environment.getExternalStorageState();
		// Only the mounted state counts as available; read-only or absent media return false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}


	public void saveIMG() {

		// When external storage is mounted the fixed Constant path is used; otherwise the file is
		// PrintScreen.png in the app's private files directory.
		if (isSDCardAvailable()) {
			file = new File(Constant.PRINTSCREEN_PATH);
			mImageContent.setImageUri(Uri.parse(Constant.PRINTSCREEN_PATH));
		} else {
			String apkpath=activity.getFilesDir().getAbsolutePath()+"/"+"PrintScreen.png";
			file = new File(apkpath);
			mImageContent.setImageUri(Uri.parse(apkpath));

		}

		try {
			if (!file.exists()) {
				// Parent directories are created first, so createNewFile does not fail because a
				// folder is missing.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			if (bitmap==null) {
				// With no bitmap passed in, the activity's decor view is laid out to the display
				// size and its drawing cache is turned into the bitmap.
				View view=activity.getWindow().getDecorView();
				Display display=activity.getWindowManager().getDefaultDisplay();
				view.layout(0, 0, display.getWidth(), display.getHeight());
				view.setDrawingCacheEnabled(true);
				bitmap = Bitmap.createBitmap(view.getDrawingCache());
				view.setDrawingCacheEnabled(false);
			}
			FileOutputStream fos = new FileOutputStream(file);
			// 将图片压缩到流中
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

		} catch (IOException e) {
			// An IOException is only logged; initFrontia still fills the content and the share
			// goes ahead.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Content is rebuilt on every click, so the image file and fields are written again before
		// each share.
		initFrontia();
		switch (v.getId()) {
		case R.id.llay_sina_id:
			mSocialShare.share(mImageContent, MediaType.SINAWEIBO.toString(),
					new ShareListener(), true);
			break;
		case R.id.llay_wx_id:
			mSocialShare.share(mImageContent, MediaType.WEIXIN.toString(),
					new ShareListener(), true);
			break;
		case R.id.llay_tenxun_id:
			mSocialShare.share(mImageContent, MediaType.QQWEIBO.toString(),
					new ShareListener(), true);
			break;
		case R.id.llay_qq_id:
			mSocialShare.share(mImageContent, MediaType.QZONE.toString(),
					new ShareListener(), true);
			break;

		}
		// dismiss follows the share call; the outcome comes back later through ShareListener.
		dismiss();
	}

	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			callback.isDone(true);
			toast("分享成功");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			// Failure also passes true to the callback, the same as success and cancel, then shows
			// a generic toast followed by the error message.
			callback.isDone(true);
			toast("分享失败");
			toast("" + errMsg);
		}

		@Override
		public void onCancel() {
			callback.isDone(true);
			toast("取消分享");
		}

	}

	private void toast(String string) {
		Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
	}

}
