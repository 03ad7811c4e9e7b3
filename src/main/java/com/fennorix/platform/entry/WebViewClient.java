/*
 * Shows a web page in a floating window over the activity, placed and sized in game coordinates.
 * Positions and sizes are multiplied by the scales from setScaleSize and stored in the window
 * layout parameters. The setters only mark the layout stale, and updateLayout applies it. Every
 * window and WebView operation is posted to the UI thread, where the first load adds the window,
 * close removes it, and dispose also destroys the WebView.
 */
package com.fennorix.platform.entry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fennorix.CIL.entry.IWebViewClient;

public class WebViewClient implements IWebViewClient {
	/** 宿主对象 */
	private Activity activity;
	/** 内嵌的HTML5视图 */
	private WebView webView;
	/** 悬浮窗显示的层对象 */
	private LinearLayout clientView;
	/** 悬浮窗移动管理者对象 */
	private WindowManager windowManager;
	/** 窗口参数对象 */
	private WindowManager.LayoutParams wmParams;
	/** 是否已经显示到窗口上 */
	private boolean isWebViewShown = false;
	/** 是否已经更新过布局 */
	private boolean isLayoutUpdated = false;
	/** 标题栏的高度 */
	private int titleBarHeight;
	/** 准备加载的地址，由{@code #loadUrl}设置 */
	private String url = null;
	/** 游戏画面宽度和真实屏幕宽度比例，由{@code #setScaleSize}匹配 */
	private float scaleWidth;
	/** 游戏画面高度和真实屏幕高度比例，由{@code #setScaleSize}匹配 */
	private float scaleHeight;
	/** 是否调用了dispose方法 */
	private boolean isDisposed = false;

	@SuppressLint("SetJavaScriptEnabled")
	public WebViewClient(Activity target) {
		this.activity = target;
		Rect frame = new Rect();
		Window window = this.activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int contentTop = window.findViewById(android.R.id.content).getTop();
		// 标题栏的高度等于内容区域的上边距-可见区域的上边距
		titleBarHeight = contentTop - statusBarHeight;

		Context context = this.activity.getApplicationContext();
		webView = new WebView(context);
		clientView = new LinearLayout(context);
		LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式
		// 悬浮窗口不获取焦点，也不与输入法交互
		wmParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		
		// The WebView fills the layout that becomes the floating window.
		clientView.addView(webView, sl);
		
		WebSettings webSettings = webView.getSettings(); // 允许使用Javascript
		webSettings.setJavaScriptEnabled(true);
	}

	@Override
	public void setScaleSize(float scaleWidth, float scaleHeight) {
		this.scaleWidth = scaleWidth;
		this.scaleHeight = scaleHeight;
	}

	/**
	 * Reads url when it runs, so it loads whatever the latest loadUrl call set by that moment.
	 */
	private Runnable loadUrlRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isWebViewShown) {
				isWebViewShown = true;
				// The window is added only once, on the first load, using the layout parameters
				// current at that time.
				windowManager.addView(clientView, wmParams);
			}
			webView.loadUrl(url);
		}
	};

	@Override
	public void loadUrl(String url) {
		this.url = url;
		this.activity.runOnUiThread(loadUrlRunnable);
	}

	@Override
	public void setLeft(int left) {
		// For example left 100 with scaleWidth 1.5 gives x 150; the cast truncates toward zero.
		wmParams.x = ((int) (left * scaleWidth));
		// Each setter marks the layout stale so the next updateLayout posts it.
		isLayoutUpdated = false;
	}

	@Override
	public void setTop(int top) {
		// The title bar height is subtracted; for example top 100, scaleHeight 2 and a 48-pixel
		// title bar give y 152.
		wmParams.y = -this.titleBarHeight + ((int) (top * scaleHeight));
		isLayoutUpdated = false;
	}

	@Override
	public void setWidth(int width) {
		wmParams.width = ((int) (width * scaleWidth));
		isLayoutUpdated = false;
	}

	@Override
	public void setHeight(int height) {
		wmParams.height = ((int) (height * scaleHeight));
		isLayoutUpdated = false;
	}

	private Runnable updateLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Before the first load adds the view, that load places it with these parameters.
			if (isWebViewShown)
				windowManager.updateViewLayout(clientView, wmParams);
		}
	};

	@Override
	public void updateLayout() {
		// The flag coalesces repeated calls into one post per change, with none until a setter or
		// resize marks the layout stale again.
		if (!isLayoutUpdated) {
			isLayoutUpdated = true;
			this.activity.runOnUiThread(updateLayoutRunnable);
		}
	}

	@Override
	public void resize(int x, int y, int width, int height) {
		// Sets all four parameters with the same scaling as the individual setters, then marks the
		// layout stale.
		this.wmParams.x = ((int) (x * this.scaleWidth));
		this.wmParams.y = -this.titleBarHeight + ((int) (y * this.scaleHeight));
		this.wmParams.width = ((int) (width * this.scaleWidth));
		this.wmParams.height = ((int) (height * this.scaleHeight));
		isLayoutUpdated = false;
	}

	@Override
	public void refresh() {
		// Navigation runs on the UI thread, as WebView requires.
		this.activity.runOnUiThread(() -> webView.reload());
	}

	@Override
	public void goBack() {
		this.activity.runOnUiThread(() -> webView.goBack());
	}

	@Override
	public void goForward() {
		this.activity.runOnUiThread(() -> webView.goForward());
	}

	private Runnable closeRunnable = new Runnable() {

		@Override
		public void run() {
			if (isWebViewShown) {
				isWebViewShown = false;
				windowManager.removeView(clientView);
			}
			// A close and a dispose posted together both get here; the first destroys.
			if (isDisposed && webView != null) {
				destroy();
			}
		}
		
	};
	@Override
	public void close() {
		// Removal happens on the UI thread, after any load posted before it, and destroy follows
		// it if disposing.
		this.activity.runOnUiThread(closeRunnable);
	}

	@Override
	public void dispose() {
		// Set before posting so that closeRunnable, when it runs, destroys the WebView after
		// removing the window.
		isDisposed = true;
		this.close();
	}
	
	/**
	 * Runs only from closeRunnable on the UI thread, after the window is removed; it destroys the
	 * WebView and drops every reference.
	 */
	private void destroy() {
		this.activity = null;
		this.wmParams = null;
		this.webView.destroy();
		this.webView = null;
		this.clientView = null;
		this.windowManager = null;
		this.loadUrlRunnable = null;
		this.closeRunnable = null;
		this.updateLayoutRunnable = null;
	}
}
