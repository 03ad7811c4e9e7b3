/*
 * Caches path-loaded DeviceImage objects in a singleton, mapping each image to its path so that a
 * repeated path returns the existing image. DeviceImage.dispose removes an entry when that image's
 * reference count reaches zero.
 */
package com.fennorix.platform.device;

import com.fennorix.CIL.system.IDisposable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 如果图片已经存放至本地，则直接以该图片的实体（IDeviceImage)返回即可，避免了重复创建图片的操作。
 */
public class DeviceImageMaster implements IDisposable
{
	//对象集
	private Hashtable<DeviceImage, String> collection;
	
	//单例类
	private static DeviceImageMaster instance;
	
	private DeviceImageMaster()
	{
		//创建集合
		collection = new Hashtable<DeviceImage, String>();
	}
	
	/**
	 * 由图片名创建一个图片类。相同路径的图片只会被创建一次。
	 * @param path 图片路径
	 * @return 图片类
	 */
	protected DeviceImage createImage(String path)
	{
		// Keys are images and values are paths, so finding a path compares every value; the cost
		// grows with the number of cached images.
		Enumeration<DeviceImage> enumer = collection.keys();
		DeviceImage image;
		
		while (enumer.hasMoreElements())
		{
			image = enumer.nextElement();
			
			if (collection.get(image).equals(path))
			{
				return image;
			}
		}
		
		image = new DeviceImage(path);
		put(image, path);
		
		return image;
	}
	
	/**
	 * 动态添加新的属性和值
	 * @param image 属性
	 * @param sImgName 值
	 */
	public void put(DeviceImage image, String sImgName)
	{
		collection.put(image, sImgName);
	}
	
	/**
	 * 删除其中一个属性和值
	 * @param image 属性
	 */
	public void remove(DeviceImage image)
	{
		collection.remove(image);
	}
	
	/**
	 * 在没有屏幕时调用
	 */
	public void dispose()
	{
		// After this, getInstance builds a fresh empty instance; images already handed out stay
		// alive but are no longer found by path.
		collection.clear();
		collection = null;
		instance = null;
	}
	/**
	 * 有屏幕时调用
	 */
	public synchronized void resume() {}
	
	public static DeviceImageMaster getInstance()
	{
		if (instance == null)
			instance = new DeviceImageMaster();
		
		return instance;
	}
}
