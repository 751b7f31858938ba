/*
 * Runs Message objects on its own daemon thread, using an urgent and a normal FIFO list guarded by
 * one mutex. enqueue picks a list by isUrgent and drops a message whose coalesce key is already
 * pending. run takes urgent messages before normal ones and runs each outside the lock. It waits
 * up to ten seconds when both lists are empty. started spawns the worker, so nothing runs before
 * it. stopped ends the loop and empties both lists. Pending counts are mirrored in read-only
 * transient properties.
 */
package com.ca.adr.util;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCadrMessageQueue
    extends BComponent
    implements Runnable
{

    /*--------------------------------------------------------------------------------------------------
    Properties
    --------------------------------------------------------------------------------------------------*/
    /*[ normalMessages property ]*/
    public final static Property normalMessages = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

    public int getNormalMessages() {return getInt(normalMessages);}

    public void setNormalMessages(int v) {setInt(normalMessages, v, null);}

    /*[ urgentMessages property ]*/
    public final static Property urgentMessages = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

    public int getUrgentMessages() {return getInt(urgentMessages);}

    public void setUrgentMessages(int v) {setInt(urgentMessages, v, null);}

    /*--------------------------------------------------------------------------------------------------
    Slots
    --------------------------------------------------------------------------------------------------*/
    /*[ doClear slot ]*/
    public static final Action clear = newAction(Flags.HIDDEN, null);

    public void clear() {invoke(clear, null, null);}

    /*[ doDebug slot ]*/
    public static final Action debug = newAction(0, null);

    public void debug() {invoke(debug, null, null);}

    /*[ doUrgentToNormal slot ]*/
    public static final Action urgentToNormal = newAction(Flags.HIDDEN, null);

    public void urgentToNormal() {invoke(urgentToNormal, null, null);}

    /*--------------------------------------------------------------------------------------------------
    Types
    --------------------------------------------------------------------------------------------------*/
    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BCadrMessageQueue.class);

    /*--------------------------------------------------------------------------------------------------
    API
    --------------------------------------------------------------------------------------------------*/
    public void doClear()
    {
        // Each list is cleared with its key table, so coalescing never sees keys of messages that
        // are gone. notify wakes the worker, which finds nothing and waits again.
        synchronized (mutex)
        {
            normalQueue.clear();
            normalTable.clear();
            setNormalMessages(0);

            urgentQueue.clear();
            urgentTable.clear();
            setUrgentMessages(0);
            mutex.notify();
        }
    }

    public void doDebug()
    {
        System.out.println("\nMessage queue dump:");
        synchronized (mutex)
        {
            System.out.println("Urgent message queue:");
            int len = urgentQueue.size();
            for (int i = 0; i < len; i++) System.out.println(urgentQueue.get(i));

            System.out.println("Normal message queue:");
            len = normalQueue.size();
            for (int i = 0; i < len; i++) System.out.println(normalQueue.get(i));
            mutex.notify();
        }
    }

    public void doUrgentToNormal()
    {
        synchronized (mutex)
        {
            // The copy is taken before clearing. urgentTable must be emptied first because
            // enqueueNormal checks it; otherwise every moved message would be dropped as a
            // duplicate. A moved message whose key is already pending as normal is discarded.
            ArrayList tmp = new ArrayList(urgentQueue);

            urgentQueue.clear();
            urgentTable.clear();
            setUrgentMessages(0);

            for (Object o : tmp) enqueueNormal((Message)o);

            mutex.notify();
        }
    }

    public void enqueue(Message message)
    {
        synchronized (mutex)
        {
            if (message.isUrgent()) enqueueUrgent(message);
            else enqueueNormal(message);
            mutex.notify();
        }
    }
    
    /** Worker loop: urgent messages are always taken before normal ones. */
    @Override
    public void run()
    {
        Message message = null;
        while (alive)
        {
            synchronized (mutex)
            {
                // message is always null at this point, because the loop resets it at the end, so
                // urgent is tried first.
                if (urgentQueue.size() > 0) message = (Message)urgentQueue.remove(0);

                if (message != null)
                {
                    // Removing the key as soon as the message is taken lets a new message with the
                    // same key queue up even while this one runs.
                    urgentTable.remove(message.getCoalesceKey());
                    setUrgentMessages(urgentQueue.size());
                }

                if (message == null)
                {
                    if (normalQueue.size() > 0)
                    {
                        message = (Message)normalQueue.remove(0);
                    }
                    if (message != null)
                    {
                        normalTable.remove(message.getCoalesceKey());
                        setNormalMessages(normalQueue.size());
                    }
                }

                if (message == null)
                {
                    mutex.notify();
                    // Waits at most 10000 ms. Notifies from enqueue, clear or urgentToNormal wake
                    // it early; otherwise the timeout lets the loop recheck alive.
                    try { mutex.wait(10000); } catch (Exception e) { }
                }

                mutex.notify();                
            }

            if (message != null)
            {
                // Runs outside the lock so enqueue is not blocked. alive is rechecked so a message
                // taken just before a stop is skipped. Any Throwable is logged with this
                // component's path so the worker thread survives.
                try { if (alive) message.run(); }
                catch (Throwable x)
                {
                    Logging.LOGGER.log(Level.SEVERE, toPathString(), x);
                }
                Thread.yield();
            }

            message = null;
        }
    }

    @Override
    public void started() throws Exception
    {
        super.started();
        alive = true;
        
        // The thread is named after the parent. As a daemon thread it does not keep the JVM alive.
        Thread t = new Thread(this, getParent().toString(null));
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void stopped() throws Exception
    {
        // alive is cleared before clear() so that clear's notify wakes a waiting worker, which
        // then sees alive false and exits the loop.
        alive = false;
        clear();
        super.stopped();
    }

    /*--------------------------------------------------------------------------------------------------
    Internal
    --------------------------------------------------------------------------------------------------*/
    private void enqueueNormal(Message message)
    {
        // A normal message is dropped if its key is pending in either list. An urgent one checks
        // only the urgent list, so one key can be pending in both.
        if (urgentTable.get(message.getCoalesceKey()) != null) return;
        if (normalTable.get(message.getCoalesceKey()) != null) return;

        normalTable.put(message.getCoalesceKey(), message);
        normalQueue.add(message);
        setNormalMessages(normalQueue.size());
    }

    private void enqueueUrgent(Message message)
    {
        if (urgentTable.get(message.getCoalesceKey()) != null) return;

        urgentTable.put(message.getCoalesceKey(), message);
        urgentQueue.add(message);
        setUrgentMessages(urgentQueue.size());
    }

    /*--------------------------------------------------------------------------------------------------
    Attributes
    --------------------------------------------------------------------------------------------------*/
    private boolean alive = true;

    private final ArrayList normalQueue = new ArrayList();
    private final Object mutex = new Object();
    /**
     * Maps a coalesce key to its pending message. As TreeMap keys, coalesce keys must be non-null
     * and mutually comparable.
     */
    private final TreeMap normalTable = new TreeMap();

    private final ArrayList urgentQueue = new ArrayList();
    private final TreeMap urgentTable = new TreeMap();

}
