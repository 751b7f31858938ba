// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

/** Receives the events fired on the components it is subscribed to. */
public class Subscriber
{
  public void subscribe(BComponent c)
  {
    components.add(c);
    c.subscribe(this);
  }
  public void unsubscribe(BComponent c) { c.unsubscribe(this); }

  public void unsubscribeAll()
  {
    for (BComponent c : components) c.unsubscribe(this);
    components.clear();
  }
  public void event(BComponentEvent event) {}

  private final java.util.Set<BComponent> components = java.util.concurrent.ConcurrentHashMap.newKeySet();
}
