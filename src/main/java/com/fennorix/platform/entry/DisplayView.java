/*
 * Connects the libGDX application lifecycle and its input callbacks to the game Application.
 * create builds the graphics tools and reads the virtual size from the config resource. It then
 * either loads the game at once or, when a startup image exists, shows that image and loads on the
 * second frame. render draws either the startup image or the game through DeviceGraphics begin and
 * end, and advances audio each frame. pause and resume share isRunning with the receiver's unlock
 * flag, so audio restarts only when the app is running and the screen is unlocked; dispose
 * unregisters the receiver and releases the static device managers.
 */
package com.fennorix.platform.entry;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.Display;

import com.fennorix.CIL.entry.DelayLoad;
import com.fennorix.CIL.postprocessorffect.IPostProcessing;
import com.fennorix.CIL.system.IDisposable;
import com.fennorix.platform.device.DeviceFont;
import com.fennorix.platform.device.DeviceGraphics;
import com.fennorix.platform.device.DeviceImageMaster;
import com.fennorix.platform.device.DevicePlayer;
import com.fennorix.platform.device.DeviceRecordStore;
import com.fennorix.platform.device.ResourceMaster;
import com.fennorix.platform.postprocessing.utils.ShaderLoader;
import com.fennorix.platform.postprocessing.utils.ShaderResourceFactory;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;
import java.io.InputStream;

public class DisplayView implements ApplicationListener, GestureDetector.GestureListener, IDisposable {
	private Application application; // 执行对象
	private Camera camera;// 摄像机
	private SpriteBatch spriteBatch; // 绘图工具
	private ShapeRenderer shapeRenderer; // 矢量绘图工具
	private DeviceGraphics deviceGraphics; // 用于游戏中的绘图
	/**
	 * Wall-clock start time set in create; render turns the elapsed time into seconds for
	 * post-processing.
	 */
	private long startMs; // 启动时间

	private IPostProcessing postProcessing; // 特效工具
	private int virtualWidth; // 虚拟的游戏画面大小，游戏开发过程所制作的素材大小这里一定要保持一致
	private int virtualHeight;

	/**
	 * Stays false while the startup image is shown; once true, render paints the game instead.
	 */
	private boolean isStartupOver; // 启动界面是否绘制完成
	/**
	 * Set after the first startup frame, so loading runs only on the second frame, after the image
	 * has been drawn once.
	 */
	private boolean hasDrawInitializeTexture;
	private Texture startupTexture; // 启动时的素材图片

	/**
	 * Static and reassigned in both create and resume, so it holds the thread of the latest of
	 * those calls.
	 */
	public static Thread glThread; // openGL线程（渲染线程）

	private DelayLoad delayLoad; // 通过委托调用延迟加载接口

	/**
	 * Read by ExternalEventsReceiver to decide whether an unlock may resume audio.
	 */
	private boolean isRunning = true;

	private ExternalEventsReceiver externalEventsReceiver;

	public DisplayView(Application app, int virtualWidth, int virtualHeight) {
		this.application = app;
		this.virtualWidth = virtualWidth;
		this.virtualHeight = virtualHeight;
		// The default display's size is only a first value; resize replaces it with the surface
		// size.
		Display display = this.application.getWindowManager().getDefaultDisplay();
		this.application.setDeviceSize(display.getWidth(), display.getHeight());
		// The receiver tracks unlock and screen on/off events and stays registered until dispose.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		externalEventsReceiver = new ExternalEventsReceiver(this);
		this.application.registerReceiver(externalEventsReceiver, intentFilter);
	}

	@Override
	public void create() {
		startMs = System.currentTimeMillis();
		glThread = Thread.currentThread();

		deviceGraphics = new DeviceGraphics();
		spriteBatch = this.deviceGraphics.getSpriteBatch();
		shapeRenderer = this.deviceGraphics.getShapeRenderer();
		// Standard alpha blending for all drawing; the scissor test is enabled once here for
		// clipping.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		camera = new OrthographicCamera();
		Gdx.input.setInputProcessor(new ApplicationInputProcessor(this.application, this));

		// Order matters: the config read sets the virtual size and the DeviceGraphics size that
		// loading passes to onLoad, and both steps need the deviceGraphics created above.
		initConfigData();
		initializeLoad();
	}

	/**
	 * Only used if set before loading runs: in create when there is no startup image, otherwise on
	 * the second startup frame.
	 */
	public void setDelayLoad(DelayLoad load) {
		this.delayLoad = load;
	}
	
	public void setPostProcessing(IPostProcessing postProcessing) {
		this.postProcessing = postProcessing;
	}

	/** 从res.bin文件中获取游戏逻辑需要的基本数据 */
	private void initConfigData() {
		InputStream is = null;
		DataInputStream dis = null;
		try {
			is = ResourceMaster.getResourceAsStream(ResourceMaster.s_FileBinNames[ResourceMaster.FILE_CONFIG_BIN]);
			dis = new DataInputStream(is);
			virtualWidth = dis.readShort();
			virtualHeight = dis.readShort();
			ResourceMaster.setResDate(dis.readLong());
			dis.close();
			dis = null;
			this.deviceGraphics.setVirtualSize(virtualWidth, virtualHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在GL线程里启动
	private void initializeLoad() {
		hasDrawInitializeTexture = false;
		// If the startup image exists, loading is deferred to initializePaint; otherwise fonts,
		// shaders and onLoad run now and the game paints from the first frame.
		FileHandle handle = Gdx.files.internal(ResourceMaster.getFile_startupjpg(new StringBuilder()).toString());
		if (handle.exists()) {
			startupTexture = new Texture(handle);
			startupTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			isStartupOver = false;
		} else {
			if (this.delayLoad != null) {
				this.delayLoad.load();
			}
			this.deviceGraphics.initializeFont(application.getLanguage());
			initializeShaders();
			application.onLoad(application.getDeviceWidth(), application.getDeviceHeight(), virtualWidth, virtualHeight);
			isStartupOver = true;
		}
	}

	// 用于特效初始化
	private void initializeShaders() {
		ShaderLoader.BasePath = ResourceMaster.s_FolderNames[ResourceMaster.FOLDER_SHADERS];
		// A missing shader folder name becomes an empty base path rather than null.
		if (ShaderLoader.BasePath == null) {
			ShaderLoader.BasePath = "";
		}
		this.deviceGraphics.initShaders();
	}

	// 用于绘制启动画面，第二帧开始加载
	private void initializePaint(SpriteBatch batch) {
		batch.draw(startupTexture, 0, 0, virtualWidth, virtualHeight);
		// Example: frame 1 draws the image and sets the flag; frame 2 draws it again, then loads
		// synchronously and sets isStartupOver; frame 3 paints the game.
		if (hasDrawInitializeTexture) {
			if (this.delayLoad != null) {
				this.delayLoad.load();
			}
			this.deviceGraphics.initializeFont(application.getLanguage());
			initializeShaders();

			application.onLoad(application.getDeviceWidth(), application.getDeviceHeight(), virtualWidth, virtualHeight);
			isStartupOver = true;

			// The texture is freed only after isStartupOver is set, so render never draws it
			// again.
			startupTexture.dispose();
			startupTexture = null;
		} else {
			hasDrawInitializeTexture = true;
		}
	}

	public boolean isRunning() {
		return this.isRunning;
	}

	@Override
	public void pause() {
		// Cleared first so that an unlock broadcast arriving while paused does not resume audio.
		this.isRunning = false;
		DevicePlayer.pauseAll();
		application.pause();
	}

	@Override
	public void resume() {
		this.isRunning = true;
		if (this.postProcessing != null) {
			this.postProcessing.rebind();
		}
		// If the screen is still locked, audio stays paused here and the receiver resumes it on
		// the next user-present broadcast.
		if (this.externalEventsReceiver.isScreenUnlock()) {
			DevicePlayer.resumeAll();
		}
		glThread = Thread.currentThread();
		application.resume();
	}

	@Override
	public void render() {
		// Both renderers share the camera's combined matrix, so all drawing uses virtual
		// coordinates.
		camera.update();
		Matrix4 matrix = camera.combined;
		spriteBatch.setProjectionMatrix(matrix);
		shapeRenderer.setProjectionMatrix(matrix);

		// Only the color buffer is cleared each frame.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (!isStartupOver) {
			spriteBatch.begin();
			initializePaint(spriteBatch);
			spriteBatch.end();
		} else {
			// Seconds since create, for example 2500 ms becomes 2.5. A game may set no
			// post-processing.
			float time = (System.currentTimeMillis() - startMs) / 1000f;
			if (postProcessing != null)
				postProcessing.update(time);

			this.deviceGraphics.begin();
			application.paint(this.deviceGraphics);
			// Audio is updated once per game frame, after the game paints and inside the graphics
			// begin/end pair.
			DevicePlayer.update();
			this.deviceGraphics.end();
		}
	}

	@Override
	public void resize(int width, int height) {
		float tw = this.virtualWidth;
		float th = this.virtualHeight;
		if (1 == 0) {//暂时不用
			if (virtualWidth > virtualHeight && (float) virtualWidth / Gdx.graphics.getWidth()
					<= (float) virtualHeight / Gdx.graphics.getHeight()) {
				float heightScale = Gdx.graphics.getHeight() / virtualHeight;
				float heightScaled = virtualHeight / Gdx.graphics.getHeight();
				float longVirtualWidth = virtualWidth * heightScale;
				tw = virtualWidth + (Gdx.graphics.getWidth() - longVirtualWidth) * heightScaled;
				th = virtualHeight;
			} else {
				float widthScale = Gdx.graphics.getWidth() / virtualWidth;
				float widthScaled = virtualWidth / Gdx.graphics.getWidth();
				float longVirtualHeight = virtualHeight * widthScale;
				th = virtualHeight + (Gdx.graphics.getHeight() - longVirtualHeight) * widthScaled;
				tw = virtualWidth;
			}
		}

		// The camera is centered on the virtual area; for example a 960x540 virtual size on a
		// 1920x1080 surface puts the camera at (480, 270) and sets the screen scale to 2.0 on each
		// axis.
		camera.position.set(tw / 2, th / 2, 0);
		camera.viewportWidth = tw;
		camera.viewportHeight = th;
		application.setDeviceSize(width, height);
		DeviceGraphics.setScreenScale(width / (double) virtualWidth, height / (double) virtualHeight);
	}

	public int getVirtualWidth() {
		return this.virtualWidth;
	}

	public int getVirtualHeight() {
		return this.virtualHeight;
	}

	/**
	 * Tears down in order: the receiver is unregistered and the application disposed, then audio,
	 * resources, record store, fonts, images and shader resources are released.
	 */
	@Override
	public void dispose() {
		this.delayLoad = null;
		this.deviceGraphics.dispose();
		this.deviceGraphics = null;
		this.application.unregisterReceiver(externalEventsReceiver);
		this.externalEventsReceiver = null;
		this.application.dispose();
		DevicePlayer.dispose();
		ResourceMaster.dispose();
		DeviceRecordStore.dispose();
		DeviceFont.destroy();
		DeviceImageMaster.getInstance().dispose();
		ShaderResourceFactory.dispose();
	}

	/**
	 * Key and touch handlers forward to the application when it is present and report the event as
	 * handled; keyTyped, mouseMoved and scrolled return false without forwarding.
	 */
	public boolean keyDown(int keycode) {
		if (this.application != null) {
			this.application.keyPressed(keycode);
		}
		return true;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	public boolean keyUp(int keycode) {
		if (this.application != null) {
			this.application.keyReleased(keycode);
		}
		return true;
	}

	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	public boolean scrolled(int amount) {
		return false;
	}

	public boolean touchDown(int x, int y, int pointer, int button) {
		if (this.application != null) {
			this.application.touchDown(x, y, pointer);
		}
		return true;
	}

	/**
	 * The gesture form of touchDown forwards nothing and returns false; touch-down reaches the
	 * application only through the int overload above.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	public boolean touchDragged(int x, int y, int pointer) {
		if (this.application != null) {
			this.application.touchMove(x, y, pointer);
		}
		return true;
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		if (this.application != null) {
			this.application.touchUp(x, y, pointer);
		}
		return true;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		if (this.application != null) {
			this.application.tap(x, y, count, button);
		}
		return true;
	}

	@Override
	public boolean longPress(float x, float y) {
		if (this.application != null) {
			this.application.longPress(x, y);
		}
		return true;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if (this.application != null) {
			this.application.fling(velocityX, velocityY, button);
		}
		return true;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (this.application != null) {
			this.application.pan(x, y, deltaX, deltaY);
		}
		return true;
	}

	/**
	 * panStop returns false and pinchStop does nothing, so the application gets no end-of-gesture
	 * call.
	 */
	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float originalDistance, float currentDistance) {
		if (this.application != null) {
			this.application.zoom(originalDistance, currentDistance);
		}
		return true;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		if (this.application != null) {
			// The four pointer vectors are flattened to eight floats: the starting first and
			// second pointers, then the current first and second.
			this.application.pinch(initialFirstPointer.x, initialFirstPointer.y, initialSecondPointer.x, initialSecondPointer.y, firstPointer.x, firstPointer.y,
					secondPointer.x, secondPointer.y);
		}
		return true;
	}

	@Override
	public void pinchStop() {
	}

}
