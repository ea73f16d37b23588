/*
 * Runs one worker thread that takes PacketRequests from a pending list in FIFO order and passes
 * them to the subclass's handleRequest. Requests with autoRelease set that isCached rejects go
 * onto a sent list, which canSend caps. An entry leaves that list through removeSent or
 * removeRequest, or when it times out. The worker waits on this object's monitor, and enqueue,
 * wakeUp and the remove methods notify it. enqueue restarts the worker if it has died.
 */
package com.android.dazhihui.network;

import android.os.Process;

import com.android.dazhihui.network.request.PacketRequest;

import java.util.Vector;

public abstract class RequestQueue
  implements Runnable
{
  private boolean running = true;
  private Vector<PacketRequest> pendingQueue = new Vector(255);
  /**
   * Requests awaiting a reply; its size is what canSend limits.
   */
  private Vector<PacketRequest> sentQueue = new Vector(255);
  private Thread workerThread = null;
  
  /**
   * The worker thread starts as soon as the queue is constructed.
   */
  public RequestQueue()
  {
    this.workerThread = new Thread(this);
    this.workerThread.start();
  }
  
  /**
   * Lets a waiting worker recheck canSend after a reply frees a slot.
   */
  public final void wakeUp()
  {
    synchronized (this)
    {
      notifyAll();
    }
  }
  
  protected abstract void handleRequest(PacketRequest request);
  
  protected abstract boolean isCached(PacketRequest request);
  
  // At most five sent requests may wait for their reply at once
  protected boolean canSend()
  {
    return this.sentQueue.size() < 5;
  }
  
  public final synchronized void enqueue(PacketRequest request)
  {
    // If the worker is missing or dead, both lists are cleared of stale entries and a fresh thread
    // is started, even for a null request.
    if ((this.workerThread == null) || (!this.workerThread.isAlive()))
    {
      this.pendingQueue.clear();
      this.sentQueue.clear();
      this.running = true;
      notifyAll();
      this.workerThread = new Thread(this);
      this.workerThread.start();
    }
    if (request != null)
    {
      this.pendingQueue.add(request);
      notifyAll();
    }
  }
  
  /**
   * wakeUp locks this object again, which is allowed because Java monitors are reentrant.
   */
  public final synchronized void removeRequest(PacketRequest request)
  {
    if (this.pendingQueue.contains(request)) {
      this.pendingQueue.remove(request);
    }
    if (this.sentQueue.contains(request)) {
      this.sentQueue.remove(request);
    }
    wakeUp();
  }
  
  public final synchronized void removeSent(PacketRequest request)
  {
    if (this.sentQueue.contains(request)) {
      this.sentQueue.remove(request);
    }
    wakeUp();
  }
  
  public final synchronized void clearSent()
  {
    this.sentQueue.clear();
  }
  
  public final synchronized void clearAll()
  {
    this.pendingQueue.clear();
    this.sentQueue.clear();
  }
  
  @Override
  public void run()
  {
    // Priority 10 is Android's background thread priority.
    Process.setThreadPriority(10);
    Thread.currentThread().setName("RequestHandler");
    // Records the running thread so the liveness check in enqueue sees it.
    this.workerThread = Thread.currentThread();
    while (this.running)
    {
      PacketRequest request = null;
      try
      {
        synchronized (this)
        {
          // The worker waits only when nothing is pending; with pending requests and no free slot,
          // it skips waiting and goes to the timeout check on each pass.
          if (this.pendingQueue.size() <= 0)
          {
            wait();
          }
        }
      }
      catch (InterruptedException e)
      {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      }
      // Checked without the lock, so the size is checked again inside it, since another thread may
      // have emptied the list meanwhile.
      if (canSend() && this.pendingQueue.size() > 0)
      {
        synchronized (this)
        {
          if (this.pendingQueue.size() > 0)
          {
            request = this.pendingQueue.remove(0);
            // Other requests are handled without taking a slot.
            if (request != null && request.autoRelease && !isCached(request)) {
              this.sentQueue.add(request);
            }
          }
        }
        if (request != null)
        {
          try
          {
            handleRequest(request);
          }
          catch (Exception e)
          {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // A failed handler call also removes the request from the sent list, so it stops
            // holding a slot.
            removeRequest(request);
          }
        }
        continue;
      }
      // Drop the oldest sent request once its timeout has passed
      synchronized (this)
      {
        if (this.sentQueue.size() > 0)
        {
          PacketRequest oldest = this.sentQueue.get(0);
          // With lastSendTime 1000 and timeout 5000, the request is dropped once the clock passes
          // 6000 ms; only the first entry is examined on each pass.
          if ((oldest != null) && (System.currentTimeMillis() > oldest.getLastSendTime() + oldest.getTimeout())) {
            this.sentQueue.remove(oldest);
          }
        }
      }
    }
  }
}
