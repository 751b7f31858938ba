// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

/**
 * The root of a running station. start() starts the tree, then sends atSteadyState once.
 */
public class BStation extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);

  public void start()
  {
    Sys.station = this;
    steady = false;
    start(false);
    steady();
    steady = true;
  }

  public void stop()
  {
    super.stop();
    if (Sys.station == this) Sys.station = null;
  }

  /** Nothing is written: the stand-in keeps no files. */
  public void save() { LOG.info("Station saved"); }

  /** The component with that handle in this station, or null. */
  public BComponent getComponent(String handle) { return findHandle(handle); }

  volatile boolean steady;
}
