// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.util.IFuture;

/**
 * A component: a complex with a handle, a lifecycle, dynamic slots, actions and topics.
 */
public class BComponent extends BComplex
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

//region Callbacks

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void changed(Property p, Context cx) {}
  public void added(Property p, Context cx) {}
  public void removed(Property p, BValue oldValue, Context cx) {}

//endregion

//region Lifecycle

  public boolean isRunning() { return running; }

  /** Starts this component, then its child components; steady also sends atSteadyState. */
  void start(boolean steady)
  {
    if (running) return;
    running = true;
    call(() -> started());
    for (BComponent c : children()) c.start(false);
    if (steady) steady();
  }

  void steady()
  {
    call(() -> atSteadyState());
    for (BComponent c : children()) c.steady();
  }

  void stop()
  {
    if (!running) return;
    for (BComponent c : children()) c.stop();
    running = false;
    call(() -> stopped());
  }

  interface Callback { void run() throws Exception; }

  void call(Callback cb)
  {
    try
    {
      cb.run();
    }
    catch (Throwable x)
    {
      LOG.log(Level.WARNING, "Callback failed in " + toPathString(), x);
    }
  }

  List<BComponent> children()
  {
    List<BComponent> ret = new ArrayList<>();
    for (Slot s : new ArrayList<>(slots()))
    {
      if (s instanceof Property && get((Property) s) instanceof BComponent) ret.add((BComponent) get((Property) s));
    }
    return ret;
  }

  Property childProperty(BComplex descendant)
  {
    BComplex c = descendant;
    while (c.parent != this) c = c.parent;
    return c.propInParent;
  }

//endregion

//region Dynamic slots

  public Property add(String name, BValue value) { return add(name, value, 0, BFacets.NULL, null); }
  public Property add(String name, BValue value, int flags) { return add(name, value, flags, BFacets.NULL, null); }

  /** Adds a dynamic property; a null name is given a unique one. */
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    Property p;
    synchronized (this)
    {
      if (name == null)
      {
        int i = 1;
        while (getSlot("n" + i) != null) i++;
        name = "n" + i;
      }
      if (getSlot(name) != null) throw new IllegalArgumentException("Duplicate name: " + name);
      p = new Property(name, flags, value, facets, null);
      slots().add(p);
      store(p, value);
    }
    if (running && value instanceof BComponent) ((BComponent) value).start(false);
    Property added = p;
    call(() -> added(added, cx));
    propertyChanged(p);
    return p;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property p) { remove(p, null); }

  /** Removes a dynamic property and stops the removed subtree. */
  public void remove(Property p, Context cx)
  {
    BValue old;
    synchronized (this)
    {
      Property slot = getProperty(p.getName());
      if (slot == null || slot.isFrozen()) throw new IllegalArgumentException("Cannot remove " + p);
      slots().remove(slot);
      old = values.remove(slot.getName());
      p = slot;
    }
    if (old instanceof BComponent) ((BComponent) old).stop();
    if (old instanceof BComplex) ((BComplex) old).parent = null;
    Property removed = p;
    call(() -> removed(removed, old, cx));
  }

  /** The child values that are instances of cls, in slot order, as an array of cls. */
  public Object[] getChildren(Class<?> cls)
  {
    List<Object> ret = new ArrayList<>();
    for (Slot s : new ArrayList<>(slots()))
    {
      if (s instanceof Property && cls.isInstance(get((Property) s))) ret.add(get((Property) s));
    }
    return ret.toArray((Object[]) Array.newInstance(cls, ret.size()));
  }

  public BComponent[] getChildComponents() { return children().toArray(new BComponent[0]); }

//endregion

//region Actions and topics

  public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

  /** An ASYNC action goes to post; any other runs at once. */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if ((getFlags(a) & Flags.ASYNC) != 0)
    {
      post(a, arg, cx);
      return null;
    }
    return doInvoke(a, arg, cx);
  }

  /** Runs do&lt;Name&gt; by reflection with the parameters it declares. */
  public BValue doInvoke(Action a, BValue arg, Context cx)
  {
    String name = a.getName();
    String m = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
    {
      for (Method method : c.getDeclaredMethods())
      {
        if (!method.getName().equals(m)) continue;
        Class<?>[] pt = method.getParameterTypes();
        Object[] args = new Object[pt.length];
        for (int i = 0; i < pt.length; i++) args[i] = Context.class.isAssignableFrom(pt[i]) ? cx : arg;
        try
        {
          method.setAccessible(true);
          Object ret = method.invoke(this, args);
          return ret instanceof BValue ? (BValue) ret : null;
        }
        catch (InvocationTargetException x)
        {
          Throwable t = x.getCause();
          if (t instanceof RuntimeException) throw (RuntimeException) t;
          if (t instanceof Error) throw (Error) t;
          throw new RuntimeException(t);
        }
        catch (IllegalAccessException x)
        {
          throw new IllegalStateException(x);
        }
      }
    }
    throw new IllegalStateException("No " + m + " in " + getClass().getName());
  }

  /** The default runs the action at once. */
  public IFuture post(Action a, BValue arg, Context cx)
  {
    doInvoke(a, arg, cx);
    return null;
  }

  public void fire(Topic t, BValue event, Context cx)
  {
    for (Subscriber s : subscribers) s.event(new BComponentEvent(this, t, event));
  }

  /** A property set on or added to this component reaches its subscribers as an event naming it. */
  void propertyChanged(Property p)
  {
    for (Subscriber s : subscribers) s.event(new BComponentEvent(this, p, get(p)));
  }

  void subscribe(Subscriber s) { subscribers.add(s); }
  void unsubscribe(Subscriber s) { subscribers.remove(s); }

  public void lease() {}
  public void lease(int depth) {}

  /** Display names are not kept: the stand-in shows slot names. */
  public void setDisplayName(Slot s, javax.baja.util.BFormat format, Context cx) {}

//endregion

//region Names

  public synchronized String getHandle()
  {
    if (handle == null) handle = Integer.toHexString(HANDLES.incrementAndGet());
    return handle;
  }

  public BOrd getHandleOrd() { return BOrd.make("station:|h:" + getHandle()); }
  public BOrd getSlotPathOrd() { return BOrd.make("station:|slot:" + toPathString()); }
  public BOrd getNavOrd() { return getSlotPathOrd(); }

  /** The slot names from the root down, as /a/b; the root itself is /. */
  public String toPathString()
  {
    if (parent == null) return "/";
    String up = parent.component().toPathString();
    return (up.equals("/") ? "" : up) + "/" + getName();
  }

  /** The first component of that type at or under this one. */
  BComponent find(Type type)
  {
    if (getType().is(type)) return this;
    for (BComponent c : children())
    {
      BComponent r = c.find(type);
      if (r != null) return r;
    }
    return null;
  }

  BComponent findHandle(String h)
  {
    if (h.equals(handle)) return this;
    for (BComponent c : children())
    {
      BComponent r = c.findHandle(h);
      if (r != null) return r;
    }
    return null;
  }

//endregion

  static final Logger LOG = Logger.getLogger("baja");
  private static final AtomicInteger HANDLES = new AtomicInteger();
  private volatile boolean running;
  private String handle;
  private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
}
