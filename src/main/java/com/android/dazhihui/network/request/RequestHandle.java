/*
 * Request as a listener sees it: cancel flag, chain to the next handle, tag, a data slot, and
 * resetting the handled flag.
 */
package com.android.dazhihui.network.request;

/**
 * 请求句柄<br>
 * 与请求结果监听器关联, 用于查询取消状态, 获取请求数据
 */
public interface RequestHandle
{

	public void setListener(ResponseListener l);

	public void setData(Object obj);

	public boolean isCancelled();

	public RequestHandler getChain();

	public void invokeNext();

	public Object getTag();

	public Object getData();

	// 下一次有结果需要被处理
	public void clearHandled();

}
