/*
 * Runs an abstract discovery on a network's queue and hands its collected results back once. The
 * job's run resets the cancel flag and invokes the asynchronous discover action. post sends that
 * action to the network's enqueue instead of the default action thread. Code running during
 * discovery can use addResult, progress, log and isCanceled. getResults returns the gathered
 * component and clears it, so a later call gets an empty one.
 */
package com.ca.adr.util;

import com.ca.adr.BCadrNetwork;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public abstract class BCadrDiscoveryJob
    extends BJob
{

    /*--------------------------------------------------------------------------------------------------
    Slots
    --------------------------------------------------------------------------------------------------*/
    /*[ doDiscover slot ]*/
    public static final Action discover = newAction(Flags.ASYNC, null);

    public void discover() {invoke(discover, null, null);}
    
    /*[ doGetResults slot ]*/
    public static final Action getResults = newAction(Flags.HIDDEN, null);

    public BComponent getResults() {return (BComponent)invoke(getResults, null, null);}
    
    /*--------------------------------------------------------------------------------------------------
    Types
    --------------------------------------------------------------------------------------------------*/
    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BCadrDiscoveryJob.class);

    /*--------------------------------------------------------------------------------------------------
    Construction
    --------------------------------------------------------------------------------------------------*/
    public BCadrDiscoveryJob() {}

    /**
     * A network is needed before discover is posted, because post enqueues on it; the no-argument
     * constructor leaves it null.
     */
    public BCadrDiscoveryJob(BCadrNetwork network)
    {
        this.network = network;
    }

    /*--------------------------------------------------------------------------------------------------
    API
    --------------------------------------------------------------------------------------------------*/
    public void addResult(String name, BValue result)
    {
        // Created lazily, because doGetResults sets the field back to null after handing results
        // off.
        if (results == null) results = new BComponent();
        // Null results are skipped. The name is escaped with SlotPath.escape so any discovered
        // name can become a slot name.
        if (result != null) results.add(SlotPath.escape(name), result);
    }

    public abstract void doDiscover();

    public void doCancel(Context cx)
    {
        canceled = true;
    }

    public BComponent doGetResults()
    {
        // Hand-off: the field is cleared so each batch is returned only once, and the next
        // addResult starts a fresh component.
        BComponent ret = results;
        results = null;
        if (ret == null) return new BComponent();
        return ret;
    }

    @Override
    public void doRun(Context cx)
    {
        // Reset first so a cancel from an earlier run does not stop the new one.
        canceled = false;
        discover();
    }

    public BCadrNetwork getNetwork() {return network;}

    public boolean isCanceled() {return canceled;}

    public void log(String msg) {log().message(msg);}

    /** Discovery runs on the network's queue instead of the default action thread. */
    @Override
    public IFuture post(Action action, BValue arg, Context cx)
    {
        // Only discover is rerouted. The caller gets null instead of a future, so it cannot wait
        // on the result.
        if (action == discover)
        {
            network.enqueue(new Invocation(this, discover, arg, cx));
            return null;
        }
        else
        {
            return super.post(action, arg, cx);
        }
    }

    public void progress()
    {
        // Progress climbs in steps of 5 and wraps to 5 on reaching 100, so it never shows
        // complete. From the -1 set by startJob, the first call gives 4, and 99 wraps to 5.
        int progress = getProgress() + 5;
        if (progress >= 100) progress = 5;
        progress(progress);
    }
    
    public void startJob()
    {
        // Marks the job running, stamps the start time, sets progress to -1 and clears the log.
        setJobState(BJobState.running);
        setStartTime(Clock.time());
        setProgress(-1);
        resetLog();
    }

    /*--------------------------------------------------------------------------------------------------
    Attributes
    --------------------------------------------------------------------------------------------------*/
    private boolean canceled = false;
    /**
     * The network whose queue runs discover.
     */
    private BCadrNetwork network;
    private BComponent results;

}
