/*
 * Draws onto a libGDX SpriteBatch and ShapeRenderer from top-down virtual-screen coordinates,
 * flipping each y with VIRTUAL_HEIGHT minus y. Images, lines, rectangles and text go through the
 * sprite batch, and sectors, circles and triangles go through the shape renderer. The
 * spriteDrawing and usingShapeRenderer flags let each draw end or restart the batch so only one of
 * the two is open. Clipping is done in software, where clip() trims the region into shared fields
 * that the draw then reads, or with a GL scissor box for draws that cannot be trimmed. color tints
 * shapes and fonts, mixedColor tints sprites, and both are scaled by a global 0-255 alpha.
 */
package com.fennorix.platform.device;

import android.graphics.Rect;

import com.fennorix.CIL.device.IFont;
import com.fennorix.CIL.device.IGraphics;
import com.fennorix.CIL.device.IImage;
import com.fennorix.platform.postprocessing.utils.ShaderLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

public class DeviceGraphics implements IGraphics {
	/**
	 * The active clip, in virtual pixels with the translation already added; setVirtualSize resets
	 * it to the whole screen.
	 */
	private Rect clipRect    = new Rect();
	/**
	 * One saved clip: setClip copies the active clip here before replacing it and resetClip copies
	 * it back, so only one level of nesting is restored.
	 */
	private Rect preClipRect = new Rect();
	
	private SpriteBatch spriteBatch;
	private PolygonSpriteBatch polygonSpriteBatch;
	/**
	 * True between begin() and end(); it keeps SpriteBatch.begin from running twice and end from
	 * running without begin.
	 */
	private boolean spriteDrawing;
	
	private ShapeRenderer shapeRenderer;
	/**
	 * Set by the shape-renderer draws after they end the sprite batch; sprite draws check it, call
	 * begin() first, then clear it.
	 */
	private boolean usingShapeRenderer;
    
	/**
	 * Scratch output of clip(): the trimmed top-down destination, read by the caller's draw right
	 * after clip() returns, so the next clip() call overwrites it.
	 */
	private float dx;
	private float dy;
	/**
	 * Trimmed source origin and size written by clip() and by the rotated branch of drawRegion.
	 */
	private int sx, sy, width, height;
    /**
     * Id of the shader set on both batches; -1, or any id other than 0 and 1, means the batch
     * default.
     */
    private int shaderId = -1;


	/**
	 * Global opacity 0-255, multiplied with each colour's own alpha: a * alpha / 65025 gives 0-1,
	 * e.g. 255 * 128 / 65025 ≈ 0.50.
	 */
	private int alpha;		
    private int color;
    
    /**
     * ARGB tint on both sprite batches; the fill draws swap in color for one draw and put this
     * back afterwards.
     */
    private int mixedColor;
    
    /**
     * Stretched and tinted to draw lines and rectangles through the sprite batch; while it is null
     * those draws return early.
     */
    private Texture shapeTexture;
    
    /**
     * Read from Gdx.graphics in the static initialiser, so the class must first be loaded after
     * libGDX has set Gdx.graphics; setVirtualSize replaces both values for every instance.
     */
    public static int VIRTUAL_WIDTH = Gdx.graphics.getWidth();
    public static int VIRTUAL_HEIGHT = Gdx.graphics.getHeight();
    
    /**
     * Virtual-to-screen pixel factors, used only to place the GL scissor box.
     */
    private static double screenScale_x = 1.0d;
    private static double screenScale_y = 1.0d;
    /**
     * Point buffer shared by all instances for fillSector, one point per degree; 361 points close
     * a full circle.
     */
    private static float[][] sectorPoints = new float[361][2];
    
    private static final int TRANS_NONE = 0;
    private static final int TRANS_MIRROR_ROT180 = 1;
    private static final int TRANS_MIRROR = 2;
    private static final int TRANS_ROT180 = 3;
    private static final int TRANS_MIRROR_ROT270 = 4;
    private static final int TRANS_ROT90 = 5;
    private static final int TRANS_ROT270 = 6;
    private static final int TRANS_MIRROR_ROT90 = 7;

    /**
     * Maps the caller's selector 0-7 to the TRANS_ constants, e.g. selector 1 gives TRANS_ROT270
     * and 3 gives TRANS_ROT90; a selector outside 0-7 throws ArrayIndexOutOfBoundsException.
     */
    private static final int [] TRANS_TYPE = new int [] {
        TRANS_NONE, TRANS_ROT270, TRANS_ROT180, TRANS_ROT90,
        TRANS_MIRROR, TRANS_MIRROR_ROT180, TRANS_MIRROR_ROT90, TRANS_MIRROR_ROT270
    };

    /**
     * Set when a draw narrows the GL scissor box; resetScissor then flushes both batches so
     * sprites already queued are drawn under that box before it changes.
     */
    private boolean hasCallGlScissor = false;

    /**
     * Static, so it moves the scissor box for every instance.
     */
    public static void setScreenScale(double sx, double sy){
        screenScale_x = sx;
        screenScale_y = sy;
    }
    /**
     * Creates both batches and the shape renderer, so a live GL context is needed. Colour and
     * mixed colour start as opaque white; mixedColor is 0 beforehand, so setMixedColor sees a
     * change and tints both batches.
     */
    public DeviceGraphics(){
		alpha = 255;
		translateX = 0;
		translateY = 0;
		spriteDrawing = false;
		usingShapeRenderer = false;
		
		spriteBatch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		polygonSpriteBatch = new PolygonSpriteBatch();
		color = Color.WHITE.toIntBits();
		setColor(color);
		setMixedColor(color);
		
		initializeShapeTexture();
	} 
    /**
     * Loads the file named by ResourceMaster as the fill texture; linear filtering interpolates
     * texels when it is stretched into lines and boxes.
     */
    private void initializeShapeTexture() {
		
    	String filename = ResourceMaster.getFile_shadepng(new StringBuilder()).toString();
    	shapeTexture = new Texture(Gdx.files.internal(filename));
		shapeTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		filename = null;
	}
    /**
     * Null until initShaders runs; setShader with id 0 or 1 before then throws
     * NullPointerException.
     */
    private ShaderProgram[] shaders = null;
    /**
     * Index 0 is the grayscale program and 1 the brightness program; setShader and setUniformi use
     * these indices.
     */
    public void initShaders(){
        shaders = new ShaderProgram[2];
        shaders[0] = ShaderLoader.fromFile("grayscale",
                "grayscale");
        shaders[1] = ShaderLoader
                .fromFile("brightness", "brightness");
    }
    public SpriteBatch getSpriteBatch(){
        return spriteBatch;
    }

    public ShapeRenderer getShapeRenderer(){
        return shapeRenderer;
    }
    public PolygonSpriteBatch getPolygonSpriteBatch(){
        return polygonSpriteBatch;
    }
    public void begin() {
    	if (!spriteDrawing) {
    		spriteBatch.begin();
    		spriteDrawing = true;
    	}
    }

    public void end() {
    	if (spriteDrawing) {
    		spriteBatch.end();
    		spriteDrawing = false;
    	}
    }

    /**
     * Returns early on an unchanged id, since swapping a batch shader makes the batch flush. Ids 0
     * and 1 pick a loaded program; any other id passes null, which restores the batch default.
     */
    public void setShader(int shaderId){
        if (this.shaderId == shaderId) {
            return;
        }
        if (shaderId > -1 && shaderId < 2) {
            spriteBatch.setShader(shaders[shaderId]);
            polygonSpriteBatch.setShader(shaders[shaderId]);
        } else {
            spriteBatch.setShader(null);
            polygonSpriteBatch.setShader(null);
        }
        this.shaderId = shaderId;
    }

    /**
     * Writes a float uniform on program 0 or 1 and ignores other ids.
     */
    public void setUniformi(int shaderId, String tag, float value) {
        if (shaderId > -1 && shaderId < 2) shaders[shaderId].setUniformf(tag, value);
    }
    /**
     * Frees the texture, both batches, the renderer and the shaders and nulls them; a repeated
     * call skips what is already null. The instance cannot draw afterwards.
     */
    public void dispose() {
        clipRect = null;
		if (shapeTexture != null) {
			shapeTexture.dispose();
			shapeTexture = null;
		}
		
		if (spriteBatch != null) {
			spriteBatch.dispose();
			spriteBatch = null;
		}
		
		if (shapeRenderer != null) {
			shapeRenderer.dispose();
			shapeRenderer = null;
		}
		
		if (polygonSpriteBatch != null) {
			polygonSpriteBatch.dispose();
			polygonSpriteBatch = null;
		}
        if(shaders != null){
            for (ShaderProgram shader : shaders) {
                if (shader != null) shader.dispose();
            }
            shaders = null;
        }
    }
    
    /**
     * Resets both the active and the saved clip to the full virtual screen, dropping any clip in
     * place.
     */
    public void setVirtualSize(int virtualWidth, int virtualHeight) {
 		VIRTUAL_WIDTH = virtualWidth;
 		VIRTUAL_HEIGHT = virtualHeight;
 		
 		clipRect.left = 0;
 		clipRect.top = 0;
 		clipRect.right = virtualWidth;
 		clipRect.bottom = virtualHeight;

 		preClipRect.left = 0;
 		preClipRect.top = 0;
 		preClipRect.right = virtualWidth;
 		preClipRect.bottom = virtualHeight;
 	}
	@Override
	public int getTranslateX() {
		return translateX;
	}

	@Override
	public int getTranslateY() {
		return translateY;
	}

	public int getVirtualWidth() {
		return VIRTUAL_WIDTH;
	}

	public int getVirtualHeight() {
		return VIRTUAL_HEIGHT;
	}

	public IFont getDefaultFont() {
		return defaultFont;
	}

	/**
	 * Initialises DeviceFont from the path and makes its default font both the default and the
	 * current font.
	 */
	public void initializeFont(String path) {
		DeviceFont.initialize(path);
		defaultFont = (DeviceFont)DeviceFont.getDefaultFont();
		curFont = defaultFont;
	}

	/**
	 * Clips the whole texture at the translated position with no transform, rotation 0, origin 0
	 * and full per-draw alpha 0xFF; a true result from clip() means nothing is visible.
	 */
	private void drawImage(IImage image, int x, int y, float scaleX, float scaleY) {
		Texture texture = ((DeviceImage)image).getAndroidImage();
		
		if (clip(x + translateX, y + translateY, 0, 0, texture.getWidth(), texture.getHeight(), clipRect, TRANS_NONE, scaleX, scaleY))
			return;
		
		// clip() has trimmed the region into sx, sy, width and height, so the draw reads those
		// fields. dy stays top-down: drawRegion converts it.
		drawRegion(texture, sx, sy, width, height, TRANS_NONE, dx, dy, 0, scaleX, scaleY, 0, 0, 0, (byte)0xFF);
	}

	/**
	 * Anchor bits: 1 centres and 8 right-aligns horizontally, 2 centres and 0x20 bottom-aligns
	 * vertically, and centring wins when both bits of an axis are set. E.g. a 64-pixel-wide image
	 * with anchor 1 at x = 100 is drawn from x = 68.
	 */
	public void drawImage(IImage image, int x, int y, int anchor, float scaleX, float scaleY) {
		// horizontal center / right
		if ((anchor & 1) != 0) {
			x -= image.getWidth()>>1;
		} else if ((anchor & 8) != 0) {
			x -= image.getWidth();
		}
		
		// vertical center / bottom
		if ((anchor & 2) != 0) {
			y -= image.getHeight()>>1;
		} else if ((anchor & 0x20) != 0) {
			y -= image.getHeight();
		}
		
		drawImage(image, x, y, scaleX, scaleY);
	}
	
	/**
	 * Stretches the texture to sw by sh with no software clip; the bottom-up y is taken from the
	 * texture's own height.
	 */
	public void drawImage(IImage image, int x, int y, int sw, int sh) {
		Texture texture = ((DeviceImage)image).getAndroidImage();
		
		if (usingShapeRenderer)
			begin();
		
		spriteBatch.draw(texture, x + translateX, VIRTUAL_HEIGHT - texture.getHeight() - y - translateY, sw, sh);
		usingShapeRenderer = false;
	}

	/**
	 * transSel picks the flip through TRANS_TYPE; palIndex reaches the private drawRegion as a
	 * per-draw alpha byte, where 0xFF adds no fade; rotate is in degrees and turns about centerX,
	 * centerY.
	 */
	public void drawRegion(IImage image, float xDest, float yDest, int sx, int sy, int width, int height,
			int trans, int transSel, float scaleWidth, float scaleHeight, float rotate, float centerX, float centerY, byte palIndex) {
		Texture texture = ((DeviceImage)image).getAndroidImage();
		if (texture == null)
			return;
			
		int flip = TRANS_TYPE[transSel];
		// Clamp the source start to the image and cut any part that runs past its right or bottom
		// edge, e.g. sx 80 with width 40 on a 100-wide image leaves width 20.
		if (sx < 0)
			sx = 0;
		if (sy < 0)
			sy = 0;

		int tmpW = sx + width - image.getWidth();
		if (tmpW > 0)
			width -= tmpW;
		
		int tmpH = sy + height - image.getHeight();
		if (tmpH > 0)
			height -= tmpH;
		
		float dx, dy;
		
		if (scaleWidth > 1.0f)
			dx = translateX + xDest;
		else
			dx = translateX + xDest;
		
		if (scaleHeight > 1.0f)
			dy = translateY + yDest;
		else
			dy = translateY + yDest;
		
		// A rotated quad cannot be trimmed by shrinking its source region, so rotated draws keep
		// the whole region and use a GL scissor at the clip; when the clip covers the whole screen
		// no clipping is needed, and the values go straight into the fields the draw reads.
		boolean fullscreenClip = isFullscreenClip();
		if (rotate != 0 || fullscreenClip) { //rotate
			this.dx = dx;
			this.dy = dy;
			this.sx = sx;
			this.sy = sy;
			this.width = width;
			this.height = height;
			
			if (!fullscreenClip) {
				setScissor();
				hasCallGlScissor = true;
			}			
		} else {
			//---------------------------clip
			if (clip(dx, dy, sx, sy, width, height, clipRect, flip, scaleWidth, scaleHeight)) {
				return;
			}
		}
		
		// Reads the fields, which the branch above has filled either way.
		drawRegion(texture, this.sx, this.sy, this.width, this.height, flip, this.dx, this.dy, trans, scaleWidth, scaleHeight, rotate, centerX, centerY, palIndex);
	}
	/**
	 * True when the active clip is exactly the virtual screen, e.g. after setVirtualSize.
	 */
	private boolean isFullscreenClip() {
		return clipRect.left == 0 && clipRect.top == 0 
		    && clipRect.width() == VIRTUAL_WIDTH && clipRect.height() == VIRTUAL_HEIGHT;
	}
	public int getClipX() {
		return clipRect.left;
	}

	public int getClipY() {
		return clipRect.top;
	}

	public int getClipWidth() {
		return clipRect.width();
	}

	public int getClipHeight() {
		return clipRect.height();
	}

	public int getPreClipX() {
		return preClipRect.left;
	}

	public int getPreClipY() {
		return preClipRect.top;
	}

	public int getPreClipWidth() {
		return preClipRect.width();
	}

	public int getPreClipHeight() {
		return preClipRect.height();
	}
	/**
	 * Offsets add up across calls; each draw adds them to its coordinates, and setClip folds them
	 * into its rectangle when it is set.
	 */
	public void translate(int x, int y) {
		translateX += x;
		translateY += y;
	}

	/**
	 * Saves the current clip for resetClip, then stores the new one with the translation added;
	 * e.g. with translation (10, 5), setClip(0, 0, 50, 20) gives left 10, top 5, right 60, bottom
	 * 25. The GL scissor is left for later draws or resetClip to set.
	 */
	public void setClip(int x, int y, int width, int height) {
		preClipRect.left = clipRect.left;
		preClipRect.top = clipRect.top;
		preClipRect.right = clipRect.right;
		preClipRect.bottom = clipRect.bottom;
		
		clipRect.left = translateX + x;
		clipRect.top = translateY + y;
		clipRect.right = width + clipRect.left;
		clipRect.bottom = height + clipRect.top;
	}
	
	/**
	 * Replaces the rectangle resetClip will restore, in raw virtual pixels with no translation
	 * added.
	 */
	public void modifyPreClip(int left, int top, int right, int bottom) {
		preClipRect.left = left;
		preClipRect.top = top;
		preClipRect.right = right;
		preClipRect.bottom = bottom;
	}
	public void resetClip() {
		clipRect.left = preClipRect.left;
		clipRect.top = preClipRect.top;
		clipRect.right = preClipRect.right;
		clipRect.bottom = preClipRect.bottom;
		resetScissor();
	}
	/**
	 * Converts the clip to screen pixels for glScissor, whose origin is bottom-left: e.g. virtual
	 * height 480, clip top 100 and bottom 200, and scale 2 give y = (480 - 200) * 2 = 560 and
	 * height 200. The int casts truncate.
	 */
	private void setScissor() {
		int sciWidth  = clipRect.right - clipRect.left;
        int sciHeight = clipRect.bottom - clipRect.top;

		int x = (int)(clipRect.left * screenScale_x);
		int y = (int)((VIRTUAL_HEIGHT - clipRect.bottom) * screenScale_y);
		int width = (int)(sciWidth * screenScale_x);
		int height = (int)(sciHeight * screenScale_y);
		
		Gdx.gl.glScissor(x, y, width, height);
	}
	/**
	 * Flushing before the box changes keeps already-queued sprites under the box they were queued
	 * with.
	 */
	private void resetScissor() {
		if (hasCallGlScissor) {
			spriteBatch.flush();
			polygonSpriteBatch.flush();
			hasCallGlScissor = false;
		}
		
		setScissor();

		// In sprite mode the batch is ended and begun again, so it restarts under the restored
		// box.
		if (!usingShapeRenderer) {
			end();
			begin();
		}
	}

	/**
	 * Both stay null until initializeFont runs; setFont changes only the current one, which
	 * drawString, drawSubstring and drawMultiString use and which setColor tints.
	 */
	private DeviceFont defaultFont;
	private DeviceFont curFont;
	
	/**
	 * Accumulated by translate(); read by the getters, every draw and setClip.
	 */
	private int translateX;
	private int translateY;
	
	/**
	 * The new font is not tinted here; it takes the colour at the next setColor or setAlpha.
	 */
	public void setFont(IFont font) {
		curFont = (DeviceFont)font;
	}
	/**
	 * Splits the ARGB into channels, scales alpha by the global alpha and tints the shape renderer
	 * and, if one is set, the current font; the sprite-batch tint is left as it is.
	 */
	public void setColor(int argb) {
		int a = (argb >> 24) & 0xFF;
		int r = (argb >> 16) & 0xFF;
		int g = (argb >>  8) & 0xFF;
		int b = (argb >>  0) & 0xFF;
		color = argb;
		
		float _a = a * (alpha / 65025.0f); //0 ~ 1.0
		float _r = r / 255.0f; //0 ~ 1.0
		float _g = g / 255.0f; //0 ~ 1.0
		float _b = b / 255.0f; //0 ~ 1.0
		shapeRenderer.setColor(_r, _g, _b, _a);
		if (curFont != null)
			curFont.getBitmapFont().setColor(_r, _g, _b, _a);
	}
	
	/**
	 * Only on a change: recomputes the shape and font tint from color and the sprite-batch tint
	 * from mixedColor with the new global alpha, e.g. colour alpha 255 with global alpha 51 gives
	 * 255 * 51 / 65025 = 0.2.
	 */
	public void setAlpha(int alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;

			float mixedRatio = this.alpha / 65025.0f;
			int a = (color >> 24) & 0xFF;
			int r = (color >> 16) & 0xFF;
			int g = (color >>  8) & 0xFF;
			int b = (color >>  0) & 0xFF;

			float _a = a* mixedRatio; //0 ~ 1.0
			float _r = r / 255.0f; //0 ~ 1.0
			float _g = g / 255.0f; //0 ~ 1.0
			float _b = b / 255.0f; //0 ~ 1.0
			
			shapeRenderer.setColor(_r, _g, _b, _a);
			if (curFont != null)
				curFont.getBitmapFont().setColor(_r, _g, _b, _a);

			a = (mixedColor >> 24) & 0xFF;
			r = (mixedColor >> 16) & 0xFF;
			g = (mixedColor >>  8) & 0xFF;
			b = (mixedColor >>  0) & 0xFF;
			
			_a = a* mixedRatio; //0 ~ 1.0
			
			_r = r / 255.0f; //0 ~ 1.0
			_g = g / 255.0f; //0 ~ 1.0
			_b = b / 255.0f; //0 ~ 1.0
			
			spriteBatch.setColor(_r, _g, _b, _a);
			polygonSpriteBatch.setColor(_r, _g, _b, _a);
		}
	}
	
	/**
	 * Packs the channels into color without masking, so each is expected in 0-255; the shape and
	 * font tint follow as in setColor(int).
	 */
	public void setColor(int a, int r, int g, int b) {
		color = (a << 24) + (r << 16) + (g << 8) + b;
		float _a = a * (alpha / 65025.0f); //0 ~ 1.0
		float _r = r / 255.0f; //0 ~ 1.0
		float _g = g / 255.0f; //0 ~ 1.0
		float _b = b / 255.0f; //0 ~ 1.0
		shapeRenderer.setColor(_r, _g, _b, _a);
		if (curFont != null)
			curFont.getBitmapFont().setColor(_r, _g, _b, _a);
	}

	public int getColor() {
		return color;
	}
	/**
	 * Returns early when the value is unchanged; otherwise tints both sprite batches with alpha
	 * scaled by the global alpha.
	 */
	public void setMixedColor(int argb) {
		if (mixedColor != argb) {
			int a = (argb >> 24) & 0xFF;
			int r = (argb >> 16) & 0xFF;
			int g = (argb >>  8) & 0xFF;
			int b = (argb >>  0) & 0xFF;
			
			float mixedRatio = a * (alpha / 65025.0f); //0 ~ 1.0
			float _r = r / 255.0f; //0 ~ 1.0
			float _g = g / 255.0f; //0 ~ 1.0
			float _b = b / 255.0f; //0 ~ 1.0
			mixedColor = argb;
			
			spriteBatch.setColor(_r, _g, _b, mixedRatio);
			polygonSpriteBatch.setColor(_r, _g, _b, mixedRatio);
		}
	}
	
	public int getMixedColor() {
		return mixedColor;
	}
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		drawLine(x1, y1, x2, y2, 1);
	}
	
	/**
	 * Draws the line as the fill texture stretched to the line's length by lineWidth and rotated
	 * about its start point; zero alpha, zero width or no fill texture draws nothing.
	 */
	public void drawLine(int x1, int y1, int x2, int y2, int lineWidth) {
		int a = (color >> 24) & 0xFF;
		if (a == 0 || lineWidth == 0 || shapeTexture == null) {
			return;
		}
		
		// The bounding box of the two ends is used only for the clip test and to decide on
		// scissoring.
		int x = translateX + Math.min(x1, x2);
		int y = translateY + Math.min(y1, y2);
		int w  = Math.abs(x1 - x2);
		int h = Math.abs(y1 - y2);

		if (clip(x, y, 0, 0, w, h, clipRect, TRANS_NONE, 1, 1))
			return;
		
		if (a < 255)
			Gdx.gl.glEnable(GL20.GL_BLEND);
		
		if (usingShapeRenderer)
			begin();
		
		// clip() leaves the fields equal to the inputs only when it trimmed nothing; otherwise the
		// rotated quad is limited by a GL scissor at the clip.
		boolean scissor = !(x == dx && y == dy && width == w && height == h);
		if (scissor) {
			setScissor();
			hasCallGlScissor = true;
		}
		
		// Fills tint sprites with color, so mixedColor is swapped out for this draw and restored
		// after it.
		int curMixedColor = mixedColor;
		setMixedColor(color);
		// 57.29577951308232 is 180 / pi, and the sign is flipped for libGDX's bottom-up space.
		// E.g. from (0, 0) to (10, 10), atan2 gives 45 degrees, so the angle is -45 and the length
		// about 14.14.
		float angle = (float)(-Math.atan2(y2 - y1, x2 - x1) * 57.29577951308232); //180/PI
		float length = (float)Math.pow((w*w + h*h), 0.5);
		
		spriteBatch.draw(shapeTexture, translateX + x1, VIRTUAL_HEIGHT - translateY - y1, 0, 0, length, lineWidth, 1, 1, angle, 0, 0, 1, 1, false, false);
		setMixedColor(curMixedColor);
		usingShapeRenderer = false;
		
		if (a < 255)
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Clips the translated rectangle, then stretches the fill texture over the trimmed part; its
	 * bottom-up y is VIRTUAL_HEIGHT - height - dy, e.g. 480 - 20 - 10 = 450.
	 */
	public void fillRect(int x, int y, int width, int height) {
		int a = (color >> 24) & 0xFF;
		if (a == 0 || width == 0 || height == 0 || shapeTexture == null) {
			return;
		}
		
		if (clip(x + translateX, y + translateY, 0, 0, width, height, clipRect, TRANS_NONE, 1, 1))
			return;
		
		if (a < 255)
			Gdx.gl.glEnable(GL20.GL_BLEND);
		
		if (usingShapeRenderer)
			begin();
		
		int curMixedColor = mixedColor;
		setMixedColor(color);
		spriteBatch.draw(shapeTexture, dx, VIRTUAL_HEIGHT - this.height - dy, this.width, this.height);
		setMixedColor(curMixedColor);
		usingShapeRenderer = false;
		
		if (a < 255)
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Draws four one-pixel strips over the trimmed rectangle, so a side cut by the clip still gets
	 * an edge at the clip boundary.
	 */
	public void drawRect(int x, int y, int width, int height) {
		int a = (color >> 24) & 0xFF;
		if (a == 0 || width == 0 || height == 0 || shapeTexture == null) {
			return;
		}

		if (clip(x + translateX, y + translateY, 0, 0, width, height, clipRect, TRANS_NONE, 1, 1))
			return;
		
		if (a < 255)
			Gdx.gl.glEnable(GL20.GL_BLEND);
		
		if (usingShapeRenderer)
			begin();
		
		int curMixedColor = mixedColor;
		
		setMixedColor(color);
		// Bottom edge in top-down terms, then the top, left and right edges.
		spriteBatch.draw(shapeTexture, dx, VIRTUAL_HEIGHT - this.height - dy, this.width, 1);
		spriteBatch.draw(shapeTexture, dx, VIRTUAL_HEIGHT - dy - 1, this.width, 1);
		spriteBatch.draw(shapeTexture, dx, VIRTUAL_HEIGHT - this.height - dy, 1, this.height);
		spriteBatch.draw(shapeTexture, dx + this.width - 1, VIRTUAL_HEIGHT - this.height - dy, 1, this.height);
		
		setMixedColor(curMixedColor);
		usingShapeRenderer = false;
		
		if (a < 255) 
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	public void drawArc(int x, int y, int width, int height,	int startAngle, int endAngle) {
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int endAngle) {
	}

	/**
	 * Fills a pie slice as a fan of one-degree triangles from the centre; angles grow
	 * counter-clockwise on screen because they are applied after the y flip, and clockwise counts
	 * down from 360 + startAngle. A negative totalAngle draws nothing, more than 361 is clamped to
	 * the buffer size, and no software clip is applied.
	 */
	public void fillSector(int cx, int cy, int radius, int startAngle, int totalAngle, boolean clockwise) {
		//coordinate systems that need to be converted to android devices
		if (totalAngle < 0) 
			return;

		if (totalAngle > 361) 
			totalAngle = 361;
		
		int a = (color >> 24) & 0xFF;
		if (a == 0 || radius == 0) {
			return;
		}
		
		cx += translateX;
		cy += translateY;
		// The centre is flipped to bottom-up before points are made, so they go straight to the
		// shape renderer.
		cy = VIRTUAL_HEIGHT - cy;
		
		// Ends the sprite batch so its queued sprites are drawn before the shapes, and marks shape
		// mode.
		if (!usingShapeRenderer) {
			end();
			usingShapeRenderer = true;
		}
		
		if (a < 255)
			Gdx.gl.glEnable(GL20.GL_BLEND);
		
		// One point per degree and one triangle per pair of neighbouring points, so 361 points
		// give 360 triangles and a closed circle.
		int pointCount = totalAngle;
		for (int angle = 0; angle < pointCount; ++angle) {
			int degrees = clockwise ? 360 + startAngle - angle : startAngle + angle;
					
			sectorPoints[angle][0] = cx + radius * MathUtils.cosDeg(degrees);
			sectorPoints[angle][1] = cy + radius * MathUtils.sinDeg(degrees);
		}
		
		shapeRenderer.begin(ShapeType.Filled);
		for (int angle = 0; angle < pointCount - 1; ++angle) {
			shapeRenderer.triangle(cx, cy, sectorPoints[angle][0], sectorPoints[angle][1], sectorPoints[angle + 1][0], sectorPoints[angle + 1][1]);
		}
		shapeRenderer.end();
		
		if (a < 255)
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Measures the character for the clip test, sets the scissor when clip() trimmed it, and draws
	 * it at the translated point, whose y is flipped to bottom-up.
	 */
	public void drawChar(char character, IFont font, int x, int y, int anchor) {
		int a = (color >> 24) & 0xFF;
		if (a == 0) {
			return;
		}
		
		if (font == null)
			return;
		
		if (usingShapeRenderer)
			begin();
		
		char[] str = new char[1];
		str[0] = character;
		String strValue = new String(str);

		int rectX = 0;
		int rectY = 0;

		int width = font.stringWidth(strValue);
		int height = font.getHeight();
		x += translateX;
		y += translateY;
		
		if (clip(x, y, rectX, rectY, width, height, clipRect, TRANS_NONE, 1, 1))
			return;

		boolean scissor = !(x == dx && y == dy && this.width == width && this.height == height);
		if (scissor) {
			setScissor();
			hasCallGlScissor = true;
		}
		
		DeviceFont deviceFont = (DeviceFont)font;
		deviceFont.getBitmapFont().draw(spriteBatch, new String(str), x, VIRTUAL_HEIGHT - y);
		usingShapeRenderer = false;
	}

	/**
	 * Measures the whole array for the clip test but draws only offset up to offset + length,
	 * top-left aligned without wrapping.
	 */
	public void drawChars(char[] data, IFont font, int offset, int length,	int x, int y, int anchor) {
		int a = (color >> 24) & 0xFF;
		if (a == 0) {
			return;
		}
		
		if (font == null)
			return;
		
		if (usingShapeRenderer)
			begin();
		
		String strValue = new String(data);
		
		int rectX = 0;
		int rectY = 0;
		
		int width = font.stringWidth(strValue);
		int height = font.getHeight();
		x += translateX;
		y += translateY;
		
		if (clip(x, y, rectX, rectY, width, height, clipRect, TRANS_NONE, 1, 1))
			return;
		
		boolean scissor = !(x == dx && y == dy && this.width == width && this.height == height);
		if (scissor) {
			setScissor();
			hasCallGlScissor = true;
		}
		
		DeviceFont deviceFont = (DeviceFont)font;
		deviceFont.getBitmapFont().draw(spriteBatch, new String(data), x, VIRTUAL_HEIGHT - y, offset, offset + length, -1f, Align.topLeft, false);
		usingShapeRenderer = false;
	}

	/**
	 * Applies the anchor to the given box, clips it, sets the scissor when trimmed and draws with
	 * the current font; zero alpha or no usable font draws nothing.
	 */
	private void drawString(String string, int x, int y, int width, int height, int anchor) {
		int a = (color >> 24) & 0xFF;
		if (a == 0) {
			return;
		}
		
		if (curFont == null || curFont.getBitmapFont() == null)
			return;
		
		x += translateX;
		y += translateY;
		
		// vertical center / bottom
		if ((anchor & 2) != 0) {
			y -= height >> 1;
		} else if ((anchor & 0x20) != 0) {
			y -= height;
		}
		
		// horizontal center / right
		if ((anchor & 1) != 0) {
			x -= width >> 1;
		} else if ((anchor & 8) != 0) {
			x -= width;
		}
		
		if (clip(x, y, 0, 0, width, height, clipRect, TRANS_NONE, 1, 1))
			return;
		
		if (usingShapeRenderer)
			begin();
		
		boolean scissor = !(x == dx && y == dy && this.width == width && this.height == height);
		if (scissor) {
			setScissor();
			hasCallGlScissor = true;
		}
		
		curFont.getBitmapFont().draw(spriteBatch, string, x, VIRTUAL_HEIGHT - y);
		usingShapeRenderer = false;
	}
	
	/**
	 * The box height is curFont's line height.
	 */
	public void drawString(String string, int x, int y, int width, int anchor) { 
		drawString(string, x, y, width, curFont.getHeight(), anchor);
	}

	/**
	 * Measures the string with the current font to size the anchor box.
	 */
	public void drawString(String string, int x, int y, int anchor) {
		drawString(string, x, y, curFont.stringWidth(string), curFont.getHeight(), anchor);
	}

	/**
	 * Skips the software clip and always sets the scissor to the active clip before drawing the
	 * characters from offset up to offset + length.
	 */
	public void drawSubstring(String full, int offset, int length, int x, int y, int anchor) {
		int a = (color >> 24) & 0xFF;
		if (a == 0) {
			return;
		}
		
		if (curFont == null)
			return;
		
		if (usingShapeRenderer)
			begin();
		
		setScissor();
		curFont.getBitmapFont().draw(spriteBatch, full, x + translateX, VIRTUAL_HEIGHT - translateY - y, offset, offset+length, -1, Align.topLeft, false);
		hasCallGlScissor = true;
		usingShapeRenderer = false;
	}

	/**
	 * Wraps the text to width inside the translated box; the box height is used for clipping and
	 * the scissor test, not to cut lines.
	 */
	public void drawMultiString(String full, int x, int y, int width, int height, int anchor) {
		int a = (color >> 24) & 0xFF;
		if (a == 0) {
			return;
		}
		
		if (curFont == null || curFont.getBitmapFont() == null)
			return;
		
		x += translateX;
		y += translateY;
			
		int rectX = x;
		int rectY = y;
		int rectWidth = width;
		int rectHeight = height;
		
		if (clip(rectX, rectY, 0, 0, rectWidth, rectHeight, clipRect, TRANS_NONE, 1, 1))
			return;
		
		if (usingShapeRenderer)
			begin();
		
		boolean scissor = !(x == dx && y == dy && this.width == rectWidth && this.height == rectHeight);
		if (scissor) {
			setScissor();
			hasCallGlScissor = true;
		}
		
		// map the anchor to a text alignment
		int win_align;
		// Only the exact values 0x1000 (centre) and 0x2000 (right) match, so combined anchor bits
		// fall to top-left.
		switch(anchor)
			{
			case 0x1000:
				win_align = Align.center;
				break;
			case 0x2000:
				win_align = Align.topRight;
				break;
			default:
				win_align = Align.topLeft;
			}
		
		// width is also the wrap width, and true turns wrapping on.
		curFont.getBitmapFont().draw(spriteBatch, full, x, VIRTUAL_HEIGHT - y, width, win_align, true);
		usingShapeRenderer = false;
	}

	/**
	 * Outlines the text by drawing it one pixel left, right, up and down in shCol, skipped when
	 * shCol's alpha is 0, then draws it in color on top; color stays set afterwards.
	 */
	public void drawDoubleColorString(String string, int x, int y, int anchor, int shCol, int color) {
		if (curFont == null || curFont.getBitmapFont() == null)
			return;
		
		int w = curFont.stringWidth(string);
		int h = curFont.getHeight();
		if ((shCol >> 24 & 0xff) != 0) {
			setColor(shCol);
			drawString(string, x - 1, y, w, h, anchor);
			drawString(string, x + 1, y, w, h, anchor);
			drawString(string, x, y - 1, w, h,  anchor);
			drawString(string, x, y + 1, w, h, anchor);
		}
		setColor(color);
		drawString(string, x, y, w, h, anchor);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	/**
	 * Outline circle through the shape renderer at the translated, y-flipped centre; no software
	 * clip is applied.
	 */
	public void drawCircle(int cx, int cy, int radius) {
		int a = (color >> 24) & 0xFF;
		if (a == 0) {
			return;
		}

		if (!usingShapeRenderer) {
			end();
			usingShapeRenderer = true;
		}
		
		if (a < 255) 
			Gdx.gl.glEnable(GL20.GL_BLEND);
		
		shapeRenderer.begin(ShapeType.Line);
		shapeRenderer.circle(translateX + cx, VIRTUAL_HEIGHT - (translateY + cy), radius);
		shapeRenderer.end();
		
		if (a < 255) 
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Filled form of drawCircle with the same coordinate handling.
	 */
	public void fillCircle(int x, int y, int radius) {
		int a = (color >> 24) & 0xFF;
		if (a == 0) {
			return;
		}
		
		if (!usingShapeRenderer) {
			end();
			usingShapeRenderer = true;
		}
		

		if (a < 255) 
			Gdx.gl.glEnable(GL20.GL_BLEND);
		
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.circle(translateX + x, VIRTUAL_HEIGHT - (translateY + y), radius);
		shapeRenderer.end();
		
		if (a < 255) 
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Each corner is translated and y-flipped; no software clip is applied.
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		int a = (color >>24) & 0xFF;
		if (a == 0) {
			return;
		}
		
		if (!usingShapeRenderer) {
			end();
			usingShapeRenderer = true;
		}
		
		if (a < 255) 
			Gdx.gl.glEnable(GL20.GL_BLEND);
		
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.triangle(translateX + x1, VIRTUAL_HEIGHT - (translateY + y1), translateX + x2, VIRTUAL_HEIGHT - (translateY + y2), translateX + x3, VIRTUAL_HEIGHT - (translateY + y3));
		shapeRenderer.end();
		
		if (a < 255) 
			Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	
	/**
	 * dx and dy arrive as the top-down top-left corner, and each transform sets the libGDX angle,
	 * flip flags and origin offset so the region lands there after the y flip. The alpha byte and
	 * global alpha give a temporary batch alpha that is restored afterwards.
	 */
	private void drawRegion( Texture texture, int sx, int sy,
	        int srcWidth, int srcHeight, int flip, float dx, float dy,
	        int transSel, float scaleX, float scaleY, float angleValue, float ax, float ay, byte alpha)
	{ 		
		Color color = null;
		float originalAlpha = 0;
		// The batch colour is touched only when either alpha is below full; e.g. byte 0x80 with
		// global alpha 255 gives 128 * 255 / 65025 ≈ 0.50.
		boolean changeColor = !(alpha == (byte)0xFF && this.alpha == 255);
		if (changeColor) {
			float mixedRatio = this.alpha / 65025.0f;
			color = spriteBatch.getColor();
			originalAlpha = color.a;
			color.a = (alpha & 0xFF) * mixedRatio;
			spriteBatch.setColor(color);
		}
		
    	float angle = 0;
        boolean flipX = false, flipY = false;
        
        switch( flip)
        {
            case TRANS_NONE:
                // The angle is negated because libGDX turns counter-clockwise in bottom-up space.
                // (1 - scale) * origin cancels the shift from scaling about the origin: scaleX 2
                // with ax 10 adds 10 to dx. Adding the scaled height moves from the top edge to
                // the bottom edge libGDX draws from: dy 10, height 20, scale 1 becomes 30.
                angle = -angleValue;
                dx -= (1-scaleX)*ax;
                dy += srcHeight * scaleY + (1-scaleY)*ay;
                break;
            // Quarter turns also flip both axes, which turns the region content half around, and
            // offset the position by the origin with the x and y roles swapped.
            case TRANS_ROT90:
                angle = 90 - angleValue;
                dx -= ax - ay*scaleY;
                dy += ay + ax*scaleX;
                flipX = !flipX;
                flipY = !flipY;
                break;
            case TRANS_ROT180:
                angle = 180 - angleValue;
                dx -= (1-scaleX)*ax;
                dy += srcHeight * scaleY + (1-scaleY)*ay;
                break;
            case TRANS_ROT270:
                angle = 270 - angleValue;
                dx -= ax - ay*scaleY;
                dy += ay + ax*scaleX;
                flipX = !flipX;
                flipY = !flipY;
                break;
            // Mirror cases flip only the x axis and reuse a rotation's angle and offsets.
            case TRANS_MIRROR:
                angle = -angleValue;
                dx -= (1-scaleX)*ax;
                dy += srcHeight * scaleY + (1-scaleY)*ay;
                flipX = !flipX;
                break;
            case TRANS_MIRROR_ROT90:
                angle = 270 - angleValue;
                dx -= ax - ay*scaleY;
                dy += ay + ax*scaleX;
                flipX = !flipX;
                break;
            case TRANS_MIRROR_ROT180:
                angle = 180 - angleValue;
                dx -= (1-scaleX)*ax;
                dy += srcHeight * scaleY + (1-scaleY)*ay;
                flipX = !flipX;
                break;
            case TRANS_MIRROR_ROT270:
                angle = 90 - angleValue;
                dx -= ax - ay*scaleY;
                dy += ay + ax*scaleX;
                flipX = !flipX;
                break;
		}
        // Restart the sprite batch if a shape draw ended it.
        if (usingShapeRenderer)
        	begin();
        spriteBatch.draw(texture, dx, VIRTUAL_HEIGHT - dy, ax, ay, srcWidth, srcHeight, scaleX, scaleY, angle, sx, sy, srcWidth, srcHeight, flipX, flipY);
        usingShapeRenderer = false;
        
        // Put back the saved alpha so later draws keep the mixed-colour alpha.
        if (changeColor) {
			color.a = originalAlpha;
			spriteBatch.setColor(color);
        }
	}
	
	/**
	 * Stores the unclipped inputs in the shared fields, returns true when the scaled box lies
	 * wholly outside the clip, and otherwise trims the fields for the transform. The int compound
	 * assignments truncate the float cuts.
	 */
	private boolean clip(float _dx, float _dy, int _sx, int _sy, int _width, int _height, Rect clip,
			int transform, float scaleX, float scaleY) {
		dx = _dx;
		dy = _dy;
		this.sx = _sx;
		this.sy = _sy;
		this.width = _width;
		this.height = _height;
		
		int newWidth = _width;
		int newHeight = _height;
		
		// Scaled on-screen size of the region for the outside test and edge checks; the casts
		// truncate, e.g. 0.5 * 15 gives 7.
		if (scaleX != 1) {
			newWidth = (int) (scaleX * newWidth);
		}
		
		if (scaleY != 1) {
			newHeight = (int) (scaleY * newHeight);
		}
		
		int left = clip.left;
		int top = clip.top;
		int right = clip.right;
		int bottom = clip.bottom;

		// Overhang past each clip edge; the Tmp variants use the other dimension because quarter
		// turns swap width and height on screen.
		float dxLeft = left - _dx;
		float dxRight = _dx + _width - right;
		float dxRightTmp = _dx + _height - right;
		float dyTop = top - _dy;
		float dyBottom = _dy + _height - bottom;	
		float dyBottomTmp = _dy + _width - bottom;
		boolean isSwapTransform = transform == TRANS_ROT90 || transform == TRANS_ROT270
								|| transform == TRANS_MIRROR_ROT90 || transform == TRANS_MIRROR_ROT270;
		// Touching an edge counts as outside: a box that ends exactly at left has no visible
		// pixels.
		if (_dx >= right || ((_dx + (isSwapTransform ? newHeight : newWidth)) <= left) || _dy >= bottom || (_dy + (isSwapTransform? newWidth:newHeight)) <= top) {
			return true;
		}

        float _dx1, _dy1;
        float _dx2, _dy2;

		switch (transform) {
		// Unrotated: a left or top cut advances the source start and the destination by the
		// overhang, and a right or bottom cut only shortens the region. E.g. clip left 0, dx -5,
		// width 20 gives sx 5, width 15, dx 0.
		case TRANS_NONE:
			boolean left_ = dx < left;
			boolean right_ = dx + newWidth > right;
			if (left_) {
				// At scale 1 screen and source pixels match; otherwise the cut is divided by the
				// scale to get source pixels.
				if (scaleX == 1) {
					sx += dxLeft;
					width -= dxLeft;
				} else {
					_dx1 = dxLeft / scaleX;
					sx += _dx1;
					width -= right_ ? dxLeft : _dx1;
				}

				dx += dxLeft;
			}

			if (right_) {
				width -= dxRight;
				if (scaleX != 1) {
					width /= scaleX;
				}
			}

			boolean top_ = dy < top;
			boolean bottom_ = dy + newHeight > bottom;
			if (top_) {
				if (scaleY == 1) {
					sy += dyTop;
					height -= dyTop;
				} else {
					_dy1 = dyTop / scaleY;
					sy += _dy1;
					height -= bottom_ ? dyTop : _dy1;
				}

				dy += dyTop;

			}

			if (bottom_) {
				height -= dyBottom;
				if (scaleY != 1) {
					height /= scaleY;	
				}
			}
			break;
		// Quarter turn: a right cut advances sy and moves dx back, a top cut advances sx, and left
		// and bottom cuts shorten height and width.
		case TRANS_ROT90:
			left_ = _dx < left;
			_dx2 = _dx + newHeight - right;
			right_ = _dx2 > 0;
			if (left_) {
				height -= !right_ && scaleY != 1? dxLeft/scaleY : dxLeft;
			}
			
			if (right_) {
				if (scaleY == 1) {
					sy += dxRightTmp;
					height -= dxRightTmp;
				} else {
					_dx1 = _dx2 / scaleY;
					sy += _dx1;
					height -= _dx1;
				}

				dx -= _dx2;

			}

			top_ = _dy < top;
			_dy2 = _dy + newWidth - bottom;
			bottom_ = _dy2 > 0;
			if (top_) {
				if (scaleX == 1) {
					sx += dyTop;
					width -= dyTop;
				} else {
					_dy1 = dyTop / scaleX;
					sx += _dy1;
					width -= bottom_? dyTop : _dy1;
				}
			}
			
			if (bottom_) {
				if (scaleX == 1) {
					dy -= dyBottomTmp;
					width -= dyBottomTmp;
				} else {
					dy -= _dy2;
					width -= dyBottomTmp;
					width /= scaleX;
				}
			}
			break;
		// Half turn: the screen's left side shows the end of the source, so a left cut only
		// shortens width while a right cut advances sx; the vertical axis works the same way with
		// sy.
		case TRANS_ROT180:
			if (_dx < left) {
				width -= scaleX == 1 ? dxLeft : dxLeft/scaleX;
			}
			
			_dx2 = _dx + newWidth - right;
			if (_dx2 > 0) {
				if (scaleX == 1) {
					dx -= dxRight;
					sx += dxRight;
					width -= dxRight;
				} else {
					_dx1 = _dx2 / scaleX;
					dx -= _dx2;
					sx += _dx1;
					width -= _dx1;
				}
			}

			if (_dy < top) {
				dy += dyTop*2;
				height -= scaleY == 1 ? dyTop : dyTop/scaleY;
			}

			_dy2 = _dy + newHeight - bottom;
			if (_dy2 > 0) {
				if (scaleY == 1) {
					dy += dyBottom;
					sy += dyBottom;
					height -= dyBottom;
				} else {
					_dy1 = _dy2 / scaleY;
					dy += _dy2;
					sy += _dy1;
					height -= _dy1;
				}
			}
			break;
		// Quarter turn the other way: a left cut advances sy and a bottom cut advances sx, while
		// right and top cuts shorten height and width.
		case TRANS_ROT270:
			left_ = _dx < left;
			right_ = _dx + newHeight > right;
			if (left_) {
				if (scaleY == 1) {
					sy += dxLeft;
					height -= dxLeft;
				} else {
					_dx1 = dxLeft / scaleY;
					sy += _dx1;
					height -= _dx1;
				}
				dx += dxLeft;
			}
			
			if (right_) {
				if (scaleY == 1) {
					height -= dxRightTmp;
				} else {
					height -= left_ ? dxRightTmp/scaleY : dxRightTmp;
					height /= scaleY;
				}
			}

			if (_dy < top) {
				width -= scaleY == 1 ? dyTop : dyTop/scaleY;
				dy += dyTop;
			}
			
			_dy2 = _dy + newWidth - bottom;
			if (_dy2 > 0) {
				if (scaleX == 1) {
					sx += dyBottomTmp; 
					width -= dyBottomTmp;
				} else {
					_dy1 = _dy2 / scaleX;
					sx += _dy1; 
					width -= _dy1;
				}
			}
			break;
		// Mirrored: horizontally a left cut shortens width and a right cut advances sx, while
		// vertical cuts match the unrotated case.
		case TRANS_MIRROR:
			if (_dx < left) {
				width -= scaleX == 1 ? dxLeft : dxLeft / scaleX;
				dx += dxLeft;
			}

			_dx2 = _dx + newWidth - right;
			if (_dx2 > 0) {
				if (scaleX == 1) {
					sx += dxRight;
					width -= dxRight;
				} else {
					_dx1 = _dx2 / scaleX;
					sx += _dx1;
					width -= _dx1;
				}
			}

			if (_dy < top) {
				if (scaleY == 1) {
					sy += dyTop;
					height -= dyTop;
				} else {
					_dy1 = dyTop / scaleY;
					sy += _dy1;
					height -= _dy1;
				}
				dy += dyTop;
			}

			if (_dy + newHeight > bottom) {
				height -= dyBottom;
				if (scaleY != 1) {
					height /= scaleY;
				}
			}
			break;
		// Mirror plus half turn flips only vertically: a left cut advances sx and a bottom cut
		// advances sy, while a top cut only shortens height.
		case TRANS_MIRROR_ROT180:
			if (_dx < left) {
				if (scaleX == 1) {
					sx += dxLeft;
					width -= dxLeft;
				} else {
					_dx1 = dxLeft / scaleX;
					sx += _dx1;
					width -= _dx1;
				}
			}
			
			_dx2 = _dx + newWidth - right;
			if (_dx2 > 0) {
				dx -= _dx2;
				width -= scaleX == 1 ? dxRight : _dx2 / scaleX;
			}

			if (_dy < top) {
				height -= scaleY == 1 ? dyTop : dyTop/scaleY;
				dy += dyTop*2;
			}
			
			_dy2 = _dy + newHeight - bottom;
			if (_dy2 > 0) {
				if (scaleY == 1) {
					sy += dyBottom;
					height -= dyBottom;
				} else {
					_dy1 = _dy2 / scaleY;
					sy += _dy1;
					height -= _dy1;
				}
				dy += _dy2;
			}
			break;
		// A left cut advances sy and a top cut advances sx; right and bottom cuts shorten height
		// and width and pull the destination back.
		case TRANS_MIRROR_ROT270:
			if (_dx < left) {
				if (scaleY == 1) {
					sy += dxLeft;
					height -= dxLeft;
				} else {
					_dx1 = dxLeft / scaleY;
					sy += _dx1;
					height -= _dx1;
				}
			}
			
			_dx2 = _dx + newHeight - right;
			if (_dx2 > 0) {
				dx -= _dx2;
				height -= scaleY == 1 ? dxRightTmp : _dx2 / scaleY;
			}

			if (_dy < top) {
				if (scaleX == 1) {
					sx += dyTop;
					width -= dyTop;
				} else {
					_dy1 = dyTop / scaleX;
					sx += _dy1;
					width -= _dy1;
				}
			}
			
			_dy2 = _dy + newWidth - bottom;
			if (_dy2 > 0) {
				dy -= _dy2;
				width -= scaleX == 1 ? dyBottomTmp : _dy2 / scaleX;
			}
			break;
		// A right cut advances sy and a bottom cut advances sx; left and top cuts shorten height
		// and width and move the destination on by the overhang.
		case TRANS_MIRROR_ROT90:
			if (_dx < left) {
				dx += dxLeft;
				height -= scaleY == 1 ? dxLeft : dxLeft / scaleY;
			}
			
			_dx2 = _dx + newHeight - right;
			if (_dx2 > 0) {
				if (scaleY == 1) {
					sy += dxRightTmp;
					height -= dxRightTmp;
				} else {
					_dx1 = _dx2 / scaleY;
					sy += _dx1;
					height -= _dx1;
				}
			}

			if (_dy < top) {
				dy += dyTop;
				width -= scaleX == 1 ? dyTop : dyTop / scaleX;
			}
			
			_dy2 = _dy + newWidth - bottom;
			if (_dy2 > 0) {
				if (scaleX == 1) {
					sx += dyBottomTmp;
					width -= dyBottomTmp;
				} else {
					_dy1 = _dy2 / scaleX;
					sx += _dy1;
					width -= _dy1;
				}
			}
			break;
		}
		// False means some part is visible and the fields hold what to draw.
		return false;
	}

}
