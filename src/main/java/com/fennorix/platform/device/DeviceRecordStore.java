package com.fennorix.platform.device;

import com.fennorix.platform.entry.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/*
 * 作用：本地数据的读写
 * 背景：RMS用来在J2ME中存储少量数据
 * 方式：以文件方式存储
 */
public class DeviceRecordStore
{
	//认证模式1
	public static final int AUTHMODE_ANY = 0 ;
	//认证模式2
	public static final int AUTHMODE_PRIVATE = 1;

	//单体类
	private static DeviceRecordStore instance = null;

	//数据存储路径
	private static String s_sDataPath = null;
	//数据存储扩展名
	private static String s_extension = null;

	private DeviceRecordStore()
	{
		createDir();
	}

	/**
	 * 目录初始化
	 * @param app 设备管理器
	 */
	public static void init(Application app)
	{
		// init must run before the first openRecordStore, because the constructor creates this
		// directory.
		s_sDataPath = app.getStoragePath() + "/record/";
	}

	/**
	 * 打开一个本地存储器
	 * @param res 本地存储器名字，用做存储记录的扩展名
	 * @return 本地存储器
	 */
	public static DeviceRecordStore openRecordStore(String res)
	{
		// One shared instance. Each open only replaces the extension, so the last name given
		// applies to all callers.
		if (instance == null)
			instance = new DeviceRecordStore();

		//直接记录扩展名
		s_extension = res;
		
		return instance;
	}

	/**
	 * 关闭本地存储器
	 */
	public void closeRecordStore()
	{
	}
	
	
	/**
	 * 获取到存放record记录文件夹的路径
	 * @return
	 */
	public static String getRecordStorePath()
	{
		return s_sDataPath;
	}
	
	/**
	 * 将数据写入现有编号中为空的记录项
	 * @param b 存放数据的字节数组
	 * @param iOffset 在字节数组中的偏移量
	 * @param iNum 存放数据的个数
	 * @throws Exception 
	 */
	public void addRecord(byte[] b, int iOffset, int iNum) throws Exception
	{
		int recordCount = getNumRecords();
		
		// Writes into the first id whose file is missing or empty; with every id below the file
		// count in use, that is the id equal to the count.
		for (int i = 0; i <= recordCount; i++)
		{
			if (getRecordSize(i) == 0)
			{
				setRecord(i, b, iOffset, iNum);
				return;
			}
		}
	}

	/**
	 * 以重写文件的方式更新记录项
	 * @param recordId 记录项编号
	 * @param b 字节数组，用于存放数据
	 * @param iOffset 指定数据在数组中的偏移量
	 * @param iNum 存放数据的个数
	 * @throws Exception 文件写入失败时抛出
	 */
	public void setRecord(int recordId, byte[] b, int iOffset, int iNum) throws Exception
	{
		File record = new File(getRecordName(recordId));
		
		if(record.exists())
		{
			// Deleting first makes the write replace the old content entirely.
			record.delete();
		}
		
		record.createNewFile();
		
		FileOutputStream fos = new FileOutputStream(record);
		
		fos.write(b, iOffset, iNum);
		
		fos.close();
	}
	
	/**
	 * 删除recordId 记录项的记录。
	 * @param recordId 记录项编号
	 * @throws Exception
	 */
	public void deleteRecord(int recordId) throws Exception
	{
		File record = new File(getRecordName(recordId));
		
		if(record.exists())
		{
			record.delete();
		}
	}
	
	/**
	 * 获取存储目录中的文件数量
	 * @return 记录项数量
	 */
	public int getNumRecords()
	{
		File dir = new File(s_sDataPath);
		File[] files = dir.listFiles();
		
		// Counts every file in the directory, whatever its extension.
		return files.length;
	}
	
	/**
	 * 判断是否已经存在
	 * @param recordId
	 * @return
	 */
	public boolean recordExists(int recordId)
	{
		File record = new File(getRecordName(recordId));
		return record.exists();
	}
	
	/**
	 * 返回recordId 记录项的数据
	 * @param recordId 记录项编号
	 * @return 以byte[]形式返回数据，不存在时返回null
	 */
	public byte[] getRecord(int recordId) throws Exception
	{
		byte[] b = null;
		
		File record = new File(getRecordName(recordId));
		
		if(record.exists())
		{
			FileInputStream fis = new FileInputStream(record);
			
			// Size comes from available() and is read in a single call.
			int recordsize = fis.available();
			
			b = new byte[recordsize];
			
			fis.read(b);
			
			fis.close();
		}
		
		return b;
	}

	/**
	 * 返回当前存储记录的大小,以字节为单位
	 * @param recordId 存储记录的Id
	 * @return 大小,以字节为单位
	 */
	public int getRecordSize(int recordId)
	{
		File record = new File(getRecordName(recordId));
		
		if(record.exists())
		{
			return (int)record.length();
		}
		
		// Missing and empty records both report 0.
		return 0;
	}

	/**
	 * 创建目录
	 */
	private static void createDir()
	{
		File rd_record_dir = new File(s_sDataPath);

		if(!rd_record_dir.exists())
		{
			rd_record_dir.mkdirs();
		}
	}
	
	/**
	 * 获取当前的存储文件名字
	 * @param recordId
	 * @return
	 */
	private String getRecordName(int recordId)
	{
		// File name is path + id + extension, e.g. id 3 with "sav" gives ".../record/3sav".
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		sb.append(s_sDataPath);
		sb.append(recordId);
		sb.append(s_extension);
		
		return sb.toString();
	}

	/**
	 * 释放所有内存
	 */
	public static void dispose()
	{
		instance = null;
		s_extension = null;
		s_sDataPath = null;
	}
}
