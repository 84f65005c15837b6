package com.talrivex.dongben.listener;

/**
 * this is CallBack Interface
 */
public interface ThreadCallBack<T>
{
	/**
	 * 结束接口，返回需要的数据
	 * @param object
	 */
	public void onCompleted(T object);
}
