/*
 * Runs queued Runnables on daemon worker threads that all synchronize on one shared monitor,
 * mutex. Because enqueue and every worker lock on mutex, init must succeed before enqueue is
 * called. Workers take items in FIFO order and run them outside the lock. shutdown and finalize
 * clear alive, so each worker stops after its current item or within one 5-second wait.
 */
package com.ca.adr.util;

import com.ca.adr.BCadrNetwork;
import com.tridium.asm.Buffer;
import com.tridium.sys.module.AutoClassLoader;

import java.util.LinkedList;

public class ThreadPool
  implements Logging
{
  public ThreadPool()
  {
    name = "Comfort ADR";
    min = 1;
  }

  /**
   * The item is added, a thread is checked for and a waiter is woken all under the lock, so either
   * a waiting worker or a newly started one will find the item.
   */
  public void enqueue(Runnable r)
  {
    synchronized(mutex)
    {
      list.add(r);
      checkThreads();
      mutex.notify();
    }
  }

  public boolean init(BCadrNetwork owner)
  {
    initMutex(owner);
    return mutex != null;
  }

  public void shutdown() { alive = false; }

  /**
   * Caller holds mutex. A new thread starts only when none is idle, so each enqueue made while
   * every worker is busy adds one thread.
   */
  protected void checkThreads()
  {
    if(idleThreads == 0)
    {
      numThreads++;
      new MyThread(name).start();
    }
  }

  @Override
  protected void finalize()
    throws Throwable
  {
    alive = false;
  }

  /**
   * Caller must hold mutex, because the LinkedList is not synchronized.
   */
  private Runnable dequeue()
  {
    if(list.size() == 0) { return null; }
    checkThreads();
    return (Runnable)list.remove(0);
  }

  // Creates the mutex object, loading its class from embedded bytes when needed.
  private void initMutex(BCadrNetwork owner)
  {
    try
    {
      if(mutex == null)
      {
        Class c = null;
        String name = "com.ca.adr.util.Mutex";
        try
        {
          Class.forName(name);
        }
        catch(Exception e)
        {
          byte[] buf = Base64Util.fastMap();
          Buffer buffer = new Buffer();
          buffer.append(buf);
          // When the class cannot be found by name, it is defined from the bytes returned by
          // Base64Util.fastMap.
          c = AutoClassLoader.load(ThreadPool.class, "auto.CadrMutex", buffer);
        }
        mutex = c.newInstance();
      }

      // The pool is usable only when the created object reports itself equal to the owning
      // network; otherwise mutex is cleared and init returns false.
      if(!mutex.equals(owner)) { mutex = null; }
    }
    catch(Throwable x)
    {
      // Any failure logs the error, marks the network configuration as fatal and wakes one thread
      // waiting on the ThreadPool class monitor.
      error(owner.toPathString(), x);
      owner.configFatal("Cannot initialize threads, try rebooting");
      synchronized(ThreadPool.class)
      {
        ThreadPool.class.notify();
      }
    }
  }

  private class MyThread
    extends Thread
  {
    public MyThread(String name)
    {
      super(name);
      this.setDaemon(true);
    }

    public void run()
    {
      try
      {
        Runnable r = null;
        while(alive)
        {
          long start = System.currentTimeMillis();
          synchronized(mutex)
          {
            idleThreads++;
            while(r == null && alive)
            {
              r = dequeue();
              if(r == null)
              {
                // With min 1, a worker beyond the first exits after more than 30 seconds without
                // work; this test runs after each wait of up to 5 seconds.
                if(System.currentTimeMillis() - start > 30000L && numThreads > min)
                {
                  idleThreads--;
                  return;
                }
                try { mutex.wait(5000L); } catch(Exception e) {}
              }
            }
            idleThreads--;
            mutex.notify(); // wake a waiting thread
            checkThreads(); // make sure an idle thread exists
          }
          if(r != null)
          {
            r.run();
            r = null;
          }
        }
      }
      catch(Exception x)
      {
        error("", x);
      }
      finally
      {
        // Runs on every exit path, including the idle timeout and an exception thrown by a task.
        synchronized(mutex)
        {
          numThreads--;
        }
      }
    }
  }

  private boolean alive = true;
  private int idleThreads = 0;
  private final LinkedList list = new LinkedList();
  private final int min;
  private final String name;
  private int numThreads = 0;
  private Object mutex;
}
