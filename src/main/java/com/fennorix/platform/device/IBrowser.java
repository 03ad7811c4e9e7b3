package com.fennorix.platform.device;

/**
 * Platform hook that opens the given url in a browser.
 */
public interface IBrowser
{
	/**
	 * 实现浏览器的跳转
	 * @param url 浏览地址
	 */
	public void show(final String url);
}
