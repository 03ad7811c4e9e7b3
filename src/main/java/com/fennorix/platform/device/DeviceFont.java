/*
 * Loads a table of bitmap fonts from a binary index resource and wraps each one as an IFont for
 * measuring text and changing size. The static initialize(String) reads a short count and then,
 * for each entry, a font file name and a base size, building one DeviceFont per entry in the
 * static table. getFont and getDefaultFont index that table, so they need initialize to have run
 * first. Each font's scale is derived from its base size, and destroy disposes every loaded font
 * and drops the table.
 */
package com.fennorix.platform.device;

import com.fennorix.CIL.device.IFont;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/*
 * 设备字体
 */
public class DeviceFont implements IFont
{
	//字体
	private BitmapFont bitmapFont;

	//字体布局
	private  GlyphLayout glyphLayout; 
	
	//设备字体
	private static DeviceFont[] deviceFonts;
	
	private int defaultSize;
	/**
	 * Ratio of the requested size to defaultSize; setScale multiplies its factors by this value.
	 */
	private float scale = 1;
	/**
	 * Last size given to setSize; it starts at 0, so a first call with 0 changes nothing.
	 */
	private int size;
	
	private DeviceFont() {}
	
	/**
	 * Reads exactly one index entry in this order: a UTF file name, then one signed byte taken as
	 * the size that corresponds to scale 1.
	 */
	private void initialize(DataInputStream dis,String folderName) throws IOException
	{
		glyphLayout = new GlyphLayout();
		StringBuilder sb = new StringBuilder();
		String fileName = dis.readUTF();
		defaultSize = dis.readByte();
		
		sb = ResourceMaster.getFolder(sb,ResourceMaster.FOLDER_CONFIGS);
		String internalFile = sb.append(folderName).append('/').append(fileName).toString();
		// Prefixing the SD path turns the same relative path into the absolute candidate. The
		// search order is SD, then internal, first under folderName and then directly in the
		// configs folder.
		String file = sb.insert(0,ResourceMaster.getSDPath()).toString();
		FileHandle fileHandle = Gdx.files.absolute(file);

		//先找SD卡，再找内部资源
		if(!fileHandle.exists())
		{
			fileHandle = Gdx.files.internal(internalFile);

			//没有子目录时，直接在字体目录下查找
			if(!fileHandle.exists())
			{
				sb.setLength(0);
				sb = ResourceMaster.getFolder(sb,ResourceMaster.FOLDER_CONFIGS);
				internalFile = sb.append(fileName).toString();
				file = ResourceMaster.getSDPath() + internalFile;
				fileHandle = Gdx.files.absolute(file);

				if(!fileHandle.exists())
				{
					// If no candidate exists, this last internal handle is still used, and the
					// load failure propagates to initialize(String).
					fileHandle = Gdx.files.internal(internalFile);
				}
				
				 internalFile = null;
				 file = null;
			}
		}
			
		bitmapFont = new BitmapFont(fileHandle);
		// Positions are not rounded, so glyphs scaled by setSize do not snap to whole pixels.
		bitmapFont.setUseIntegerPositions(false);
	
		Iterator<TextureRegion> ireg = bitmapFont.getRegions().iterator();

		while(ireg.hasNext())
		{
			// Linear filtering on every page texture smooths glyphs when they are scaled away from
			// the base size.
			ireg.next().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		}
	}
	
	public static IFont getDefaultFont()
	{
		return deviceFonts[0];
	}
	
	/**
	 * size is a slot in the loaded table, not a pixel size; a value outside 0 to count-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IFont getFont(int size)
	{
		return deviceFonts[size];
	}
	
	public static DeviceFont[] getDeviceFonts()
	{
		return deviceFonts;
	}
	
	// 根据名字加载字体
	public static void initialize(String folderName)
	{
		InputStream is = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb = ResourceMaster.getFile_multifontsbin(sb);
			String file = sb.toString();
			
			is = ResourceMaster.getResourceAsStream(file);
			
			if(is!=null)
			{
				DataInputStream dis = new DataInputStream(is);
	
				// The index starts with a signed 16-bit entry count and the entries follow back to
				// back, so each instance initialize must consume exactly one entry.
				int count = dis.readShort();
				
				deviceFonts = new DeviceFont[count]; 
			
				for(int i=0;i<count;i++)
				{
					deviceFonts[i] = new DeviceFont();
					// If an entry throws, the loop ends and later slots stay null; destroy skips
					// null slots.
					deviceFonts[i].initialize(dis,folderName);
				}
				
				dis.close();
					
				//释放内存
				
				sb = null;
				 file = null;
				is = null;
				dis = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing here covers both the normal path and an exception thrown partway through
			// reading.
			try { if(is!=null) is.close(); } catch (IOException e) {}
		}
	}
	
	public static void destroy()
	{
		if(deviceFonts == null)
			return;
		
		for(int i=0;i<deviceFonts.length;i++)
		{
			if(deviceFonts[i] != null)
				deviceFonts[i].dispose();
			deviceFonts[i] = null;
		}
		
		deviceFonts = null;
	}
	
	/**
	 * 返回字符串设备像素宽度
	 * str 字符串
	 * @return 返回的宽度
	 */
	public int stringWidth(CharSequence str)
	{
		// The layout object is shared and reused by each call; the width is truncated, so 41.7
		// becomes 41.
		glyphLayout.setText(bitmapFont,str);
		return (int)glyphLayout.width;
	}
	
	public int substringWidth(String str,int start,int len)
	{
		// Clearing the font's own cache first discards whatever it held, so the returned layout
		// covers only characters start to start+len-1.
		bitmapFont.getCache().clear();
		GlyphLayout g =bitmapFont.getCache().addText(str, 0,0, start, start + len, 0, Align.left, false);
		
		return (int)g.width;
		
	}
	
	/**
	 * 返回字符设备像素高度
	 * @return 返回字符高度
	 */
	public int getHeight()
	{
		return (int)bitmapFont.getCapHeight();
	}
	
	/**
	 * 返回行设备像素高度
	 * @return 返回行高度
	 */
	public int getLineHeight()
	{
		return (int)bitmapFont.getLineHeight();
	}
	
	public BitmapFont getBitmapFont()
	{
		return bitmapFont;
	}
	
	public void setSize(int size)
	{
		if(this.size != size)
		{
			// Example: defaultSize 20 and size 30 give scale 1.5 on both axes.
			scale = size / (float)defaultSize;
			bitmapFont.getData().setScale(scale,scale);		
			this.size = size;
		}
	}
	
	public void setScale(float sx,float sy)
	{
		// These factors compound with the size scale, so scale 1.5 and sx 2 set 3. The result is
		// not stored, and a later setSize with a new size replaces it.
		sx = scale * sx;
		sy = scale * sy;
		bitmapFont.getData().setScale(sx,sy);
	}
	
	public int getSize()
	{
		return size;
	}
	
	public void dispose()
	{
		glyphLayout = null;
		
		if(bitmapFont!=null)
		{
			bitmapFont.dispose();
			bitmapFont = null;
		}
	}
}
