/*
 * Wraps a libGDX texture as an IImage built from a resource path, from raw encoded bytes, or from
 * a width and height. Texture creation and disposal run directly when the caller is
 * DisplayView.glThread; otherwise the work is posted through Gdx.app.postRunnable, and texture
 * stays null until that runnable runs. Path images are shared through DeviceImageMaster:
 * createImage returns the cached instance and counts one more holder. dispose removes the image
 * from that cache once the count reaches zero.
 */
package com.fennorix.platform.device;

import com.fennorix.CIL.device.IGraphics;
import com.fennorix.CIL.device.IImage;
import com.fennorix.platform.entry.DisplayView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * 包装设备的图片类,继承了IImage，使得平台可以根据所封装的图片来进行操作
 */
public class DeviceImage implements IImage
{
	//设备图片
	private  Texture texture;
	
	/**
	 * Number of holders; only the dispose call that brings this to exactly 0 releases the texture.
	 */
	private int referenceCount;
	/**
	 * 加载指定路径文件的图片
	 * @param path
	 */
	protected DeviceImage(String path)
	{
		loadTexture(path);
	}
	                                                                                                 
	/**
	 * 搜集多个相同图片
	 * @param path
	 * @return
	 */
	public static DeviceImage createImage(String path)
	{
		// An image already cached for the same path is reused, so each call must be matched by one
		// dispose.
		DeviceImage image = DeviceImageMaster.getInstance().createImage(path);
		
		image.referenceCount++;
		
		return image;
	}
	
	/**
	 * 从文件中加载
	 * @param file
	 */
	private void  loadTexture(String file)
	{
		try
		{
			//判断处理器
			final Thread currentThread= Thread.currentThread();
			
			//获取字节数组
			byte[] data = ResourceMaster.getResourceAsBytes(file);
		
			// The whole resource byte array is decoded into pixels before any GL work starts.
			final Pixmap pixmap = new Pixmap(data,0,data.length);
			
			final DeviceFileTextureData textureData = new DeviceFileTextureData(file,pixmap,null,false);
			
			//使用gl线程
			if(DisplayView.glThread == currentThread)
			{
				texture = new Texture(textureData);
				texture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
			}
			else //不是gl线程,交给gl线程去执行
			{
				// Off the GL thread the texture appears later, so getWidth or getHeight called
				// before then throw NullPointerException.
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
							texture = new Texture(textureData);
							texture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
							
					}
				});
			}

		}
		catch (Exception e)              
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 从指定的byte[]中获取图片
	 * @param data  图片数据
	 * @param offset  byte[]数组中图片数据的偏移量
	 * @param length  图片数据长度
	 */
    public DeviceImage(byte[] data,int offset, int length)
    {
		try
		{

			final Pixmap pixmap = new Pixmap(data,offset,length);
			
			//获取当前处理器
			Thread currentThread= Thread.currentThread();
			
			if(DisplayView.glThread == currentThread)
			{
				texture = new Texture(pixmap);
				// The pixmap is only needed to upload the pixels, so it is released as soon as the
				// texture exists.
				pixmap.dispose();
			}
			else
			{
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						texture = new Texture(pixmap);
						pixmap.dispose();
					}
				});
			}
			
			referenceCount++;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
     }
    
    
    /**
     *根据宽高创建图片
     * @param width
     * @param height
     */
    public DeviceImage(final int width, final int height)
    {
		//获取当前处理器
		Thread currentThread= Thread.currentThread();
    	
		if(DisplayView.glThread == currentThread)
		{
    		// The RGB565 format stores no alpha channel.
    		texture = new Texture(width,height,Pixmap.Format.RGB565);
		}
		else
		{
			Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
							texture = new Texture(width,height,Pixmap.Format.RGB565);
					}
				});
		}
		
    	referenceCount++;
    }

	/** 
	 * 返回图形的宽度。
	 * @return int 整数
	 */
	public int getWidth()
	{
		return texture.getWidth();
	}

	/**
	 * 返回图形的高度
	 * @return int 高度
	 */
	public int getHeight()
	{
		return texture.getHeight();
	}

	/**
	 * 不支持绘图接口
	 * @return IGraphics 始终为null
	 */
	public IGraphics getGraphics()
	{
			return null;
	}

	/**
	 * @return Texture 原始图片对象
	 */
	public Texture getAndroidImage()
	{
		return texture;
	}

	public void dispose()
	{
		referenceCount--;
		if(referenceCount == 0)
		{
			// The cache entry is removed first, so a later createImage for this path builds a new
			// image instead of returning one whose texture is being released.
			DeviceImageMaster.getInstance().remove(this);
			
			Thread currentThread= Thread.currentThread();
			
			if(DisplayView.glThread == currentThread)
			{
				if(texture!=null)
				{
					texture.dispose();
					texture = null;
				}
			}
			else
			{
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						// The null check also covers an image whose texture was never created
						// because loading threw.
						if(texture!=null)
						{
							texture.dispose();
							texture = null;
						}
					}
				});
			}
		}
		
	}

	public IImage scaleImage(int width, int height)
	{
		return null;
	}
}
