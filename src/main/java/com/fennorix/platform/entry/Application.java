/*
 * Serves as the abstract base activity for a libGDX game on Android. onCreate sets up a fullscreen
 * window, a wake lock, the locale, a crypto key and the device helpers, then builds a DisplayView
 * sized from a config resource and hands it to libGDX. Subclasses supply the game callbacks
 * (paint, touch, gesture, key, lifecycle), which DisplayView and ApplicationInputProcessor forward
 * to. Lifecycle methods pair the wake lock and sensor registration with resume and pause, and a
 * landscape start pins orientation while watching the auto-rotate setting. The other methods are
 * platform services for the game, many of them stubs or fixed defaults that subclasses override.
 */
package com.fennorix.platform.entry;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fennorix.CIL.charge.ChargeCallback;
import com.fennorix.CIL.device.DeviceInputHandler;
import com.fennorix.CIL.device.DeviceSensorEventListener;
import com.fennorix.CIL.device.IGraphics;
import com.fennorix.CIL.entry.CallbackListener;
import com.fennorix.CIL.entry.DelayLoad;
import com.fennorix.CIL.entry.IWebViewClient;
import com.fennorix.CIL.postprocessorffect.IPostProcessing;
import com.fennorix.CIL.security.Crypto;
import com.fennorix.CIL.system.IDisposable;
import com.fennorix.CIL.util.MD5Util;
import com.fennorix.platform.device.DeviceRecordStore;
import com.fennorix.platform.device.DeviceSensor;
import com.fennorix.platform.device.DeviceSystem;
import com.fennorix.platform.device.ResourceMaster;
import com.fennorix.platform.thirdpartyplugins.ThirdpartyPluginManager;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

/**
 * The constructor calls create() before onCreate, so create() cannot rely on the window, the view
 * or the device helpers that initializeDisplayView builds later.
 */
@TargetApi(5)
public abstract class Application extends AndroidApplication  implements IDisposable {

	/**
	 * getPlatform maps libGDX application types onto these values; that mapping never yields Web,
	 * and any unmatched type gives Unknown.
	 */
	public enum Platform {
		PC,
		Android,
		IOS,
		Web,
		Unknown
	}
	/**
	 * Created in initializeDisplayView and acquired in onResume, so those callbacks depend on
	 * onCreate having run first.
	 */
	private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;
    
	private DisplayView displayView;
	/**
	 * Set only through setDeviceSize and 0 until then; they are separate from the config width and
	 * height given to DisplayView.
	 */
	private int deviceWidth;
	private int deviceHeight;
	
	private CallbackListener exitCallback;
		
	/**
	 * Default until initializeDisplayView replaces it with the device locale's language code.
	 */
	private String language = "zh_CN";
	
	private WebViewClient webViewClient;
	
	private ThirdpartyPluginManager thirdpartyPluginManager;
	
	private DeviceSensor deviceSensor;
	
	/**
	 * Runs before the Activity is attached to a context or window.
	 */
	public Application() {
		create();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display is built first, because resetScreenOrientation may then override the
		// orientation that initDisplayView requested from the config.
		initializeDisplayView();
		int orientation = getResources().getConfiguration().orientation;
		// Only a device that is currently in landscape pins a landscape mode and watches the
		// system auto-rotate setting, so toggling that setting reselects the mode.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			resetScreenOrientation();
			Uri uri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION);  
			getApplication().getContentResolver().registerContentObserver(uri, true, contentConfigObserver);
		}
	}
	
	/**
	 * The Handler binds to the looper of the thread constructing the activity, which is where
	 * onChange will be delivered.
	 */
	private ContentObserver contentConfigObserver = new ContentObserver(new Handler()) {
    	
        public void onChange(boolean selfChange) {
        	resetScreenOrientation();
        }
    };
    
    @Override
    protected void onRestart() {
      super.onRestart();
      // Reapplies the landscape choice when returning from the background, using the current
      // auto-rotate setting.
      int orientation = getResources().getConfiguration().orientation;
      if(orientation == Configuration.ORIENTATION_LANDSCAPE){
		  resetScreenOrientation();
      }
    } 
    @SuppressLint("InlinedApi")
    private void resetScreenOrientation()
    {
    	int autoRotateOff = 0;
    	int screenOrientation = 0;
    	// API 18 and up uses USER_LANDSCAPE, which honours the user's rotation lock by itself. API
    	// 9 to 17 reads ACCELEROMETER_ROTATION: 0 (rotation locked) gives fixed LANDSCAPE and 1
    	// gives SENSOR_LANDSCAPE. Older levels always get fixed LANDSCAPE.
    	int currentVersion = android.os.Build.VERSION.SDK_INT;
		if (currentVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
		} else if (currentVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			autoRotateOff = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            screenOrientation = autoRotateOff == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		
		// Requests a change only when the value differs, so repeated observer callbacks do not
		// re-request the same orientation.
		if(screenOrientation != getRequestedOrientation() )
			setRequestedOrientation(screenOrientation);
    }
    
    public void setDelayLoad(DelayLoad delayLoad) {
    	displayView.setDelayLoad(delayLoad);
    }
    
    /**
     * Order matters. requestFeature must come before setContentView, which setCurrentDisplay calls
     * at the end. ResourceMaster must be initialised before initDisplayView reads the config
     * resource through it.
     */
    public void initializeDisplayView() {

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The lock is only created here; onResume acquires it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock");

		// Crypto.KEY is a process-wide static holding the MD5 string of a fixed seed. A result
		// beginning with 00 or 01 gets AA prefixed, making it two characters longer.
		Crypto.KEY = MD5Util.getMD5String("CRYPTO_KEY_SEED_PLACEHOLDER");
		if (Crypto.KEY.startsWith("00") || Crypto.KEY.startsWith("01"))
			Crypto.KEY = "AA" + Crypto.KEY;
    	
		Locale locale = getResources().getConfiguration().locale;
		String languageParam = locale.getLanguage();
		// For example, locale zh-CN gives zh_CN, zh-TW or zh-HK give zh_TW, and en-US gives just
		// en.
		if (languageParam.equals("zh")) {
			if (locale.getCountry().equals("CN"))
				languageParam = "zh_CN";
			else
				languageParam = "zh_TW";
		}
		language = languageParam;

		DeviceSystem.init(this);
		DeviceRecordStore.init(this);
		ResourceMaster.init(this);
		
		initDisplayView();
		
		deviceSensor = new DeviceSensor(this);
				
		thirdpartyPluginManager = new ThirdpartyPluginManager(this);
		
		setCurrentDisplay(initializeForView(displayView));		
		webViewClient = new WebViewClient(this);
	}

    /**
     * Reads the config as a big-endian short width, a short height and a long passed to
     * setResDate. A wider-than-tall shape such as 1280 by 720 requests landscape; anything else
     * requests portrait. Any exception is only printed and leaves displayView null.
     */
    private void initDisplayView() {
		try {
			String fileBinName = ResourceMaster.s_FileBinNames[ResourceMaster.FILE_CONFIG_BIN];
			InputStream inputStream = ResourceMaster.getResourceAsStream(fileBinName);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			short width = dataInputStream.readShort();
			short height = dataInputStream.readShort();
			ResourceMaster.setResDate(dataInputStream.readLong());
			dataInputStream.close();
			dataInputStream = null;

			setRequestedOrientation(width > height ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			displayView = new DisplayView(this, width, height);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCurrentDisplay(final View displayView) {
		setContentView(displayView);
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Returns true only when an active network exists and reports itself available; with no active
	 * network, getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isNetworkAvailable() {  
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connMgr.getActiveNetworkInfo();  
        if (network == null || !network.isAvailable()) {  
        return false;  
        } else {  
        return true;  
        }  
    }  
	
	/**
	 * Called from the constructor, before onCreate.
	 */
	public abstract void create();
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Ending the process also discards static state such as Crypto.KEY together with the
		// activity.
		killProcess();
		this.contentConfigObserver = null;
	}

	public void killProcess() {		
		int pid = android.os.Process.myPid();    //得到当前进程的pid
        android.os.Process.killProcess(pid);   //终止当前的进程
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Turning reference counting off lets this single release drop the lock however many times
		// onResume acquired it.
		wakeLock.setReferenceCounted(false);
		wakeLock.release();
		
		
		// The field is null once notifyDestroyed has run; otherwise sensors are unregistered while
		// paused and registered again in onResume.
		if(deviceSensor!=null)
			deviceSensor.unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		
		if(deviceSensor!=null)
			deviceSensor.register();
	}

	@Override
	public void postRunnable(Runnable runnable) {
		super.postRunnable(runnable);
	}

	/**
	 * Disposes the web view client, callback, sensors and plugins in that order, nulling each
	 * field so a repeated call skips them. It then asks libGDX to exit the application.
	 */
	public void notifyDestroyed() {
		
		if(webViewClient!=null){
			webViewClient.dispose();
			webViewClient = null;
		}
		
		exitCallback = null;
		
		if(deviceSensor!=null){
			deviceSensor.unregister();
			deviceSensor = null;
		}
		
		if(thirdpartyPluginManager!=null){
			thirdpartyPluginManager.dispose();
			thirdpartyPluginManager = null;
		}
		
		Gdx.app.exit();
	}
	
	public void setDeviceSize(int deviceWidth, int deviceHeight) {
		this.deviceWidth = deviceWidth; 
		this.deviceHeight = deviceHeight;
	}

	public void setPostProcessing(IPostProcessing postProcessing) {
		displayView.setPostProcessing(postProcessing);
	}
	
	/**
	 * Turns the values into ratios for the web view client, e.g. scaleX 1920 over width 1280 gives
	 * 1.5. The division is in float, so a width or height of 0 gives infinity or NaN rather than
	 * an exception.
	 */
	public void onLoad(int scaleX, int scaleY, int width, int height) {
		if (webViewClient != null) {
			float sx = (float)scaleX / width;
			float sy = (float)scaleY / height;
			webViewClient.setScaleSize(sx, sy);
		}
	}
	
	public abstract void dispose();
	public abstract void pause();
	public abstract void resume();
	
	public abstract void paint(IGraphics g);

	public abstract void touchDown(int x, int y, int pointer);
	public abstract void touchUp(int x, int y, int pointer);
	public abstract void touchMove(int x, int y, int pointer);
	
	public abstract void tap(float x, float y, int count, int button);
	public abstract void longPress(float x, float y);
	public abstract void fling(float velocityX, float velocityY, int button);
	public abstract void pan(float x, float y, float deltaX, float deltaY);
	public abstract void zoom(float initialDistance, float distance);
	public abstract void pinch(float initialPointer1X, float initialPointer1Y, float initialPointer2X, float initialPointer2Y, float pointer1X, float pointer1Y, float pointer2X, float pointer2Y);
	
	public abstract void keyPressed(int keyCode);
	public abstract void keyReleased(int keyCode);
	/**
	 * No-op hook that subclasses may override.
	 */
	public void output(int[][] outputData){}
	
	public final int getDeviceWidth() {
		return deviceWidth;
	}

	public final int getDeviceHeight() {
		return deviceHeight;
	}
	
	public String getAppName() {
		return null;
	}
	
	public String getAppPackageName() {
		return getPackageName();
	}
	
	/**
	 * Returns -1 when the package lookup fails.
	 */
	public int getAppVersion() {
		int versionCode = -1;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public int getFps() {
		return Gdx.graphics.getFramesPerSecond();
	}
	
	public Platform getPlatform() {
		final ApplicationType appType = Gdx.app.getType();
		if (appType == ApplicationType.Android) {
			return Platform.Android;
		} else if (appType == ApplicationType.Desktop) {
			return Platform.PC;
		} else if (appType == ApplicationType.iOS) {
			return Platform.IOS;
		}
		return Platform.Unknown;
	}
	
	/**
	 * Opens the url with whatever activity handles ACTION_VIEW; a missing handler or any other
	 * exception is printed and ignored.
	 */
	public void show(String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IWebViewClient getWebViewClient() {
		return webViewClient;
	}

	public void setSensorEventListener(int sensorType, DeviceSensorEventListener sensorEventListener) {
		deviceSensor.setSensorEventListener(sensorType, sensorEventListener);
	}
	
	public void setExitGameCallback(CallbackListener callbackListener) {
		exitCallback = callbackListener;
	}

	public CallbackListener getExitGameCallback() {
		return exitCallback;
	}
	
	/**
	 * Both exit variants skip any prompt and tear down straight away through notifyDestroyed.
	 */
	public void exitGameMessageBox() {
		notifyDestroyed();
	}
	
	public void exitGameMessageBoxWithOutofMemory() {
    	notifyDestroyed();
    }
    
    /**
     * Returns a new random UUID on every call, so the value differs between calls.
     */
    public final String getUniqueID() {
    	return UUID.randomUUID().toString();
    }
    
    public String getResSDPath() {
		return ResourceMaster.getResSDPath();
	}

	public String getStorageSDPath() {
		return ResourceMaster.getSDPath();
	}

	/**
	 * The app-internal files directory with a trailing slash, so callers append a relative dir.
	 */
	public String getStoragePath() {
		return getFilesDir().getAbsolutePath() + "/";
	}
    	
	/**
	 * Writes data under the SD storage path plus dir, creating directories as needed and
	 * overwriting any existing file. dir is joined by concatenation and must carry its own
	 * separators. Failures are printed and swallowed.
	 */
	public final void copyFileToSDCard(String dir, String fileName, byte[] data) {
		try {
			dir = getStorageSDPath() + dir;
			File sdCardDir = new File(dir);
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}

			final File configFile = new File(dir, fileName);
			if (!configFile.exists())
				configFile.createNewFile();

			try (FileOutputStream configFileOutputStream = new FileOutputStream(
					configFile)) {
				configFileOutputStream.write(data);
				configFileOutputStream.flush();
			}
			data = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Copies getStorageSDPath()+dir+fileName to getStoragePath()+dir+fileName and returns the
	 * bytes read. A missing source or any exception returns null. Paths are joined by plain
	 * concatenation, so dir needs a trailing separator.
	 */
	public final byte[] copyFileToRecordDirectory(String dir, String fileName) {
		try {
			final File file = new File(getStorageSDPath() + dir + fileName);
	    	if(!file.exists())
	    		return null;
	    	
			byte[] configData;
	    	try (FileInputStream fileInputStream = new FileInputStream(file)) {
				configData = new byte[fileInputStream.available()];
				fileInputStream.read(configData);
			}
			
			dir = getStoragePath() + dir;
			File sdCardDir = new File(dir);
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}

			final File configFile = new File(dir + fileName);
			if (!configFile.exists())
				configFile.createNewFile();

			try (FileOutputStream configFileOutputStream = new FileOutputStream(configFile)) {
				configFileOutputStream.write(configData, 0, configData.length);
			}
			return configData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public String getPlayerName() {
    		// Returns the first account name that contains @ after lower-casing; when no account
    		// qualifies, it falls back to the device model.
    		Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				String tempName = account.name.toLowerCase();
				if (tempName.contains("@")) {
					return tempName;
				}
			}
		return Build.MODEL;
	}
	
	
	public void showAds(String string) {
		
	}

	public void share() {
		
	}

	public void share(String message) {
		
	}

	public boolean push() {
		return false;
	}
	/**
	 * Looks up the key's string form in ResourceMaster properties; a null defVal is passed on as a
	 * null default.
	 */
	public Object getCustomProperties(Object key, Object defVal) {
		String defaultValue = defVal == null ? null : defVal.toString();
		return ResourceMaster.getProperty(key.toString(), defaultValue);
	}
	
	public Object getThirdpartyData(Object key, Object data) {
		return data;
	}

	public Object invokeThirdpartyInterface(Object name, Object... data) {
		return null;
	}
	
	public abstract Object invokeFunctionForThirdparty(String interfaceKey,	Object...params) throws Exception;

	public void doCharge(String chargeID, String productID, String notifyUrl,
			ChargeCallback callback, int payIndex, Object obj, boolean platform) {
		
	}

	public void reportingData(String eventKey, Object... params) {
		
	}

	/**
	 * These ad defaults always report success; subclasses override them with a real result.
	 */
	public boolean incentivizedAdIsReady() {
		return true;
	}

	public boolean watchIncentivizedAds(String channelID, int rewardIndex, Object obj, ChargeCallback callback) {
		return true;
	}
	
	public void showMessageBox(String title, String message, final CallbackListener okCallback) {
	}
	
	public abstract void responseBackKey();

	/**
	 * Delegates to the plugin manager, which is null after notifyDestroyed.
	 */
	public void invokeThirdpartyPlugin(String name, Object... data) {
		thirdpartyPluginManager.invoke(name, data);
	}
	
	public boolean soundEnableOnEntry() {
		return true;
	}
	
	/**
	 * The base behaviour only shows a toast and reports failure.
	 */
	public boolean showQRcode(byte[] data) {
		Toast.makeText(this, "Select QRcode please!", Toast.LENGTH_SHORT).show();
		return false;
	}
	
	public void scanQRcode(CallbackListener backCallbackListener) {
		Toast.makeText(this, "Select QRcode please!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Opens libGDX's text input dialog. Confirming reports (true, text) to the handler, cancelling
	 * reports (false, null), and a null handler is ignored.
	 */
	public void showInputDialog(String title, String text, final DeviceInputHandler inputhandler) {
		Gdx.input.getTextInput(new Input.TextInputListener() {
	
			public void input(String text) {
				if(inputhandler != null)
					inputhandler.input(true, text);
			}
	
			public void canceled() {
				if(inputhandler != null)
					inputhandler.input(false, null);
			}}, title, text, null);
	}
	
	/**
	 * Writes the framebuffer to a temporary PNG in libGDX external storage and decodes it into a
	 * Bitmap. It then re-encodes the image as JPEG at quality 80 to screenshot.jpeg in the
	 * external storage root, replacing any older file. The PNG is deleted on both success and
	 * failure. Reading pixels needs the GL context, so call this on the render thread.
	 */
	public File saveScreenShot() {
		try {			
			FileHandle previewImageFileHandle = Gdx.files.external("screenshot.png");

			Pixmap pixmap = getScreenPixmap(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
			PixmapIO.writePNG(previewImageFileHandle, pixmap);
			pixmap.dispose();
			pixmap = null;
			
			Bitmap sourceBitmap = BitmapFactory.decodeFile(previewImageFileHandle.file().getAbsolutePath());

			final String path = Environment.getExternalStorageDirectory().toString();

			File shotFile = new File(path+ "/screenshot.jpeg");
			if (shotFile.exists()) 
				shotFile.delete();
			shotFile.createNewFile();
		
			try (FileOutputStream out = new FileOutputStream(shotFile)) {
				sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			}
			sourceBitmap.recycle();
			sourceBitmap = null;

			previewImageFileHandle.delete();
			previewImageFileHandle = null;
			return shotFile;
		} catch (Exception e) {
			e.printStackTrace();
			Gdx.files.external("screenshot.png").delete();
			return null;
		}
	}

	private Pixmap getScreenPixmap (int x, int y, int w, int h, boolean yDown) {
		// A pack alignment of 1 makes glReadPixels write tightly packed rows of w*4 bytes straight
		// into the pixmap's buffer.
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

		final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

		final int numBytes = w * h * 4;
		byte[] lines = new byte[numBytes];
		if (yDown) {
			// Reverse the row order so the image is top-down
			final int numBytesPerLine = w * 4;
			// For h = 3, source row 2 is copied into row 0, row 1 stays in place and row 0 lands
			// in row 2.
			for (int i = 0; i < h; i++) {
				pixels.position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			// clear resets the position to 0, so put overwrites the whole buffer with the flipped
			// rows.
			pixels.clear();
			pixels.put(lines);
		} else {
			pixels.clear();
			pixels.get(lines);
		}

		return pixmap;
	}
}
