/*
 * Base for requests whose results arrive as messages on a main-looper Handler: what 0 is a
 * timeout, 1 an exception and 2 a response. The handler lets onResult react first, then calls the
 * weakly held ResponseListener. Timeouts and exceptions mark the request handled, so later
 * messages reach no listener, and remove it from NetworkManager. A strong copy of the listener,
 * set by keepListener, keeps it alive until nothing more is expected. Subclasses provide execute
 * and may override onResult and onCancel.
 */
package com.android.dazhihui.network.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.NetworkManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.lang.ref.WeakReference;

/**
 * 网络请求基类
 */
public abstract class RequestBase implements RequestHandle
{
	public interface Callback
	{
		public void onFinished();
	}

	public static final class RequestState
	{
		public static final int IDLE = 1; // 空闲
		public static final int ACTIVE = 2; // 活跃
		public static final int FINISHED = 3; // 已完成
		private static final int[] stateValues = { IDLE, ACTIVE, FINISHED };

		protected RequestState()
		{
		}
	}

	/**
	 * Used by getTimeout whenever timeout is 0, so a request without its own timeout waits 7000
	 * ms.
	 */
	private static long defaultTimeout = 7000;

	protected long timeout;
	protected int state;

	protected boolean cancelled;
	protected boolean reusable = false;

	/**
	 * Set by sendDelayed; a timeout counts against the connection only when the request was sent
	 * after the manager's connectTime.
	 */
	protected long lastSendTime = 0l;
	public RequestHandler chain = null; // 请求链
	/**
	 * Once true, messages still run callback but reach no listener; clearHandled resets it.
	 */
	public boolean handled; // 已处理时忽略之后的消息

	public Callback callback;

	public Object extra;
	public Object data;

	protected Handler handler;

	protected WeakReference<ResponseListener> listener;
	// The listener is also held strongly while the request is on its way, from its send until its
	// answer or failure has been handed over: one that only the request refers to (an anonymous
	// one, as the branch list's) would else be collected before the answer came, and it dropped.
	private ResponseListener sentListener;

	public RequestBase()
	{
		this.timeout = 0;
		this.state = RequestState.IDLE;
		Looper looper = Looper.getMainLooper();
		// Bound to the main looper, so listener calls run on the main thread whichever thread
		// posts the message.
		this.handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (!RequestBase.this.handled && RequestBase.this.listener != null)
				{
					ResponseListener l = RequestBase.this.listener.get();
					if (l != null)
					{
						switch (msg.what)
						{
						case 0: // 超时
							// Pending exception and response messages are dropped so a timed-out
							// request reports only once.
							this.removeMessages(1);
							this.removeMessages(2);
							RequestBase.this.onResult(msg.what, msg.obj);
							l.handleTimeout(RequestBase.this);
							RequestBase.this.handled = true;

							// Only reusable PacketRequests that are not UntrackedPacketRequest
							// feed NetworkManager's timeout counters.
							if (RequestBase.this.reusable)
							{
								// 统计数据包请求的超时次数
								NetworkManager manager = NetworkManager.getInstance();
								RequestBase request = RequestBase.this;
								if (request instanceof PacketRequest && !(request instanceof UntrackedPacketRequest))
								{
									if (manager.timeoutTracking)
									{
										if (manager.activeRequests.contains(request)
												&& request.getLastSendTime() > manager.connectTime)
										{
											// Every fourth counted timeout raises reconnectCount,
											// resets timeoutCount and, unless one is queued, sends
											// message 8 after 100 ms. At the second such round,
											// the eighth counted timeout, tracking is turned off
											// and message 7 replaces any queued 8.
											manager.timeoutCount++;
											if (!manager.keepServerIndex)
											{
												manager.serverInfo.index = 0;
											}
											if (manager.timeoutCount >= 4)
											{
												manager.reconnectCount++;
												manager.timeoutCount = 0;
												if (!manager.handler.hasMessages(8))
												{
													manager.serverInfo.index = 0;
													manager.handler.sendEmptyMessageDelayed(8, 100L);
												}
											}
											if (manager.reconnectCount >= 2)
											{
												manager.reconnectCount = 0;
												manager.timeoutCount = 0;
												manager.timeoutTracking = false;
												if (!manager.handler.hasMessages(7))
												{
													manager.handler.removeMessages(8);
													manager.handler.sendEmptyMessage(7);
												}
											}
										}
									}
									else if (manager.activeRequests.contains(request) && !manager.handler.hasMessages(11))
									{
										manager.handler.sendEmptyMessageDelayed(11, 7000L);
									}
								}
							}
							NetworkManager.getInstance().removeRequest(RequestBase.this);
							break;
						case 1: // 异常
							this.removeMessages(0);
							this.removeMessages(2);
							RequestBase.this.onResult(msg.what, msg.obj);
							l.netException(RequestBase.this, (Exception) msg.obj);
							RequestBase.this.handled = true;
							NetworkManager.getInstance().removeRequest(RequestBase.this);
							break;
						case 2: // 成功
							this.removeMessages(1);
							this.removeMessages(0);
							// A true onResult turns the response into a "Server Exception" and the
							// response is not handed over. Unlike cases 0 and 1, handled stays
							// false and the request is not removed, so later responses still reach
							// the listener.
							if (RequestBase.this.onResult(msg.what, msg.obj))
							{
								l.netException(RequestBase.this, new Exception("Server Exception"));
							}
							else
							{
								// Outside debug, an exception from handleResponse is printed and
								// swallowed; in debug it propagates out of handleMessage.
								if (!AppConfig2.getInstance().debug)
								{
									try
									{
										l.handleResponse(RequestBase.this, (Response) msg.obj);
									}
									catch (Exception e)
									{
										ThrowableExtension.printStackTrace(e);
									}
								}
								else
								{
									l.handleResponse(RequestBase.this, (Response) msg.obj);
								}
							}
							break;
						default:
							break;
						}

					}
				}

				// The strong reference is dropped once the request is handled, or once no response
				// is queued and a PacketRequest expects no more answers; other requests drop it
				// after any message.
				if (RequestBase.this.handled || !hasMessages(2) && !(RequestBase.this instanceof PacketRequest
						&& ((PacketRequest) RequestBase.this).hasPending()))
				{
					RequestBase.this.sentListener = null;
				}
				// Runs on every message, even one ignored because the request was handled or the
				// listener was collected.
				if (RequestBase.this.callback != null)
				{
					RequestBase.this.callback.onFinished();
				}
			}
		};
	}

	protected void onCancel()
	{
		// Override in subclass
	}

	protected boolean onResult(int what, Object obj)
	{
		// Override in subclass
		return false;
	}

	public final void cancel()
	{
		this.cancelled = true;
		onCancel();
	}

	@Override
	public final boolean isCancelled()
	{
		return this.cancelled;
	}

	public final void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	public final long getTimeout()
	{
		return (this.timeout == 0L) ? defaultTimeout : this.timeout;
	}

	public final long getLastSendTime()
	{
		return lastSendTime;
	}

	public final void markReusable()
	{
		this.reusable = true;
	}

	@Override
	public final void setListener(ResponseListener l)
	{
		// Only a weak reference is kept, so a listener nothing else refers to can be collected
		// unless keepListener holds it.
		this.listener = new WeakReference<ResponseListener>(l);
	}

	/** Called as the request is sent: its listener is kept until the answer or failure is handed over. */
	public final void keepListener()
	{
		// If the listener was already collected, getListener gives null and nothing is held.
		this.sentListener = getListener();
	}

	public final int getState()
	{
		return this.state;
	}

	public abstract void execute();

	public final boolean sendDelayed(Message msg, long timeout)
	{
		lastSendTime = System.currentTimeMillis();
		// Queued messages of the same what are removed first, so a new send replaces, for example,
		// a pending timeout.
		this.handler.removeMessages(msg.what);
		return this.handler.sendMessageDelayed(msg, timeout);
	}

	public void send(Message msg)
	{
		// This version only runs execute before posting; PacketRequest overrides it to number its
		// responses.
		this.execute();
		this.handler.sendMessage(msg);
	}

	public final void removeMessages2(int type)
	{
		this.handler.removeMessages(type);
	}

	/** The listener the answers go to, or null (none, or collected). */
	public final ResponseListener getListener()
	{
		return this.listener == null ? null : this.listener.get();
	}

	@Override
	public final RequestHandler getChain()
	{
		return this.chain;
	}

	@Override
	public final void invokeNext()
	{
		if (this.chain != null)
		{
			// Without a chain this does nothing.
			this.chain.invokeNextHandle(null);
		}
	}

	@Override
	public final Object getTag()
	{
		return extra;
	}

	@Override
	public final Object getData()
	{
		return data;
	}

	@Override
	public final void setData(Object data)
	{
		this.data = data;
	}

	@Override
	public final void clearHandled()
	{
		this.handled = false;
	}
}
