// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A job: submit mounts it in the station and runs doRun on its own thread; the job's code calls
 * success() or failed(t).
 */
public abstract class BJob extends BComponent
{
  public static final Property jobState = newProperty(3, BJobState.unknown, null);
  public static final Property progress = newProperty(3, 0, null);
  public static final Property startTime = newProperty(3, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(3, BAbsTime.NULL, null);

  public BJobState getJobState() { return (BJobState) get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v, null); }
  public int getProgress() { return getInt(progress); }
  public void setProgress(int v) { setInt(progress, v, null); }
  public void setStartTime(BAbsTime v) { set(startTime, v, null); }
  public BAbsTime getEndTime() { return (BAbsTime) get(endTime); }

  public abstract void doRun(Context cx) throws Exception;

  public BOrd submit(Context cx)
  {
    // The job is added straight under the station root here, unlike javax.baja, where submit hands
    // the job to the station's job service.
    Sys.getStation().add(null, this, 2);
    // Neither jobState nor startTime is set before doRun, so the job reads unknown until success
    // or failed; javax.baja first moves a submitted job to running.
    Thread t = new Thread(() ->
    {
      try
      {
        doRun(cx);
      }
      catch (Throwable x)
      {
        failed(x);
      }
    }, getType().getTypeName());
    t.setDaemon(true);
    t.start();
    return getHandleOrd();
  }

  public void progress(int p) { setProgress(p); }
  public JobLog log() { return log; }
  public void resetLog() { log = new JobLog(); }

  public void success() { finish(BJobState.success); }

  public void failed(Throwable t)
  {
    log.message(String.valueOf(t));
    finish(BJobState.failed);
  }

  private void finish(BJobState s)
  {
    set(endTime, Clock.time(), null);
    setJobState(s);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJob.class);
  private JobLog log = new JobLog();
}
