package com.ca.adr;

import com.ca.adr.util.BCadrState;
import com.ca.adr.util.Logging;
import com.ca.adr.util.ThreadPool;
import com.tridium.util.ComponentTreeCursor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BCadrNetwork represents an OpenADR network in the station.
 */
public class BCadrNetwork
  extends BDeviceNetwork
  implements CadrConstants, Logging
{

//region Properties
  
////////////////////////////////////////////////////////////
//  version
////////////////////////////////////////////////////////////

  /**
   *  version
   */
  public final static Property version = newProperty(3, 
    "", BFacets.make("fieldWidth", BInteger.make(60)));
  
  /**
   * Get the version property.
   * @see com.ca.adr.BCadrNetwork#version
   */
  public String getVersion() { return getString(version); }
  
  /**
   * Set the version property.
   * @see com.ca.adr.BCadrNetwork#version
   */
  public void setVersion(String v) { setString(version,v,null); }
  
  
////////////////////////////////////////////////////////////
//  state
////////////////////////////////////////////////////////////

  /**
   * BCadrState
   */
  public final static Property state = newProperty(71, 
    BCadrState.disconnected, null);
  
  /**
   * Get the state property.
   * @see com.ca.adr.BCadrNetwork#state
   */
  public BCadrState getState() { return (BCadrState) get(state); }
  
  /**
   * Set the state property.
   * @see com.ca.adr.BCadrNetwork#state
   */
  public void setState(BCadrState v) { set(state,v,null); }
  
////////////////////////////////////////////////////////////
//  actualConnections
////////////////////////////////////////////////////////////

  /**
   *  actualConnections
   */
  public final static Property actualConnections = newProperty(3, 
    0, null);
  
  /**
   * Get the actualConnections property.
   * @see com.ca.adr.BCadrNetwork#actualConnections
   */
  public int getActualConnections() { return getInt(actualConnections); }
  
  /**
   * Set the actualConnections property.
   * @see com.ca.adr.BCadrNetwork#actualConnections
   */
  public void setActualConnections(int v) { setInt(actualConnections,v,null); }

////////////////////////////////////////////////////////////
//  maxConnections
////////////////////////////////////////////////////////////

  /**
   *  maxConnections
   */
  public final static Property maxConnections = newProperty(0, 1, null);

  /**
   * Get the maxConnections property.
   * @see com.ca.adr.BCadrNetwork#maxConnections
   */
  public int getMaxConnections() { return getInt(maxConnections); }

  /**
   * Set the maxConnections property.
   * @see com.ca.adr.BCadrNetwork#maxConnections
   */
  public void setMaxConnections(int v) { setInt(maxConnections,v,null); }

////////////////////////////////////////////////////////////
//  productCode
////////////////////////////////////////////////////////////

  /**
   *  productCode
   */
  public final static Property productCode = newProperty(3, 
    "", BFacets.make("fieldWidth", BInteger.make(60)));
  
  /**
   * Get the productCode property.
   * @see com.ca.adr.BCadrNetwork#productCode
   */
  public String getProductCode() { return getString(productCode); }
  
  /**
   * Set the productCode property.
   * @see com.ca.adr.BCadrNetwork#productCode
   */
  public void setProductCode(String v) { setString(productCode,v,null); }
  
////////////////////////////////////////////////////////////
//  licenseKey
////////////////////////////////////////////////////////////

  /**
   *  licenseKey
   */
  public final static Property licenseKey = newProperty(0, 
    "", BFacets.make("fieldWidth", BInteger.make(60)));
  
  /**
   * Get the licenseKey property.
   * @see com.ca.adr.BCadrNetwork#licenseKey
   */
  public String getLicenseKey() { return getString(licenseKey); }
  
  /**
   * Set the licenseKey property.
   * @see com.ca.adr.BCadrNetwork#licenseKey
   */
  public void setLicenseKey(String v) { setString(licenseKey,v,null); }
  
////////////////////////////////////////////////////////////
//  licenseStatus
////////////////////////////////////////////////////////////

  /**
   *  licenseStatus
   */
  public final static Property licenseStatus = newProperty(3, 
    "", BFacets.make("fieldWidth", BInteger.make(60)));
  
  /**
   * Get the licenseStatus property.
   * @see com.ca.adr.BCadrNetwork#licenseStatus
   */
  public String getLicenseStatus() { return getString(licenseStatus); }
  
  /**
   * Set the licenseStatus property.
   * @see com.ca.adr.BCadrNetwork#licenseStatus
   */
  public void setLicenseStatus(String v) { setString(licenseStatus,v,null); }
  
////////////////////////////////////////////////////////////
//  expiration
////////////////////////////////////////////////////////////

  /**
   * BAbsTime
   */
  public final static Property expiration = newProperty(4, 
    BAbsTime.NULL, null);
  
  /**
   * Get the expiration property.
   * @see com.ca.adr.BCadrNetwork#expiration
   */
  public BAbsTime getExpiration() { return (BAbsTime) get(expiration); }
  
  /**
   * Set the expiration property.
   * @see com.ca.adr.BCadrNetwork#expiration
   */
  public void setExpiration(BAbsTime v) { set(expiration,v,null); }

//endregion

//region Actions

  /**
   * Action that tests a connection to a url
   */
  public final static Action testConnection = newAction(0,
    BString.make("http://checkip.amazonaws.com/"),
      null);

  /**
   * Invoke the test connection action
   */
  public void testConnection(BString url) { invoke(testConnection, url, null); }
  
  /**
   * Action to ping
   */
  public final static Action ping = newAction(2052,null);

  /**
   *   Invoke the ping
   */
  public void ping()  { invoke(ping, null, null); }

  /**
   * Action to connect
   */
  public final static Action connect = newAction(2052,null);

  /**
   *  Invoke the connect
   */
  public void connect()  { invoke(connect, null, null); }

  /**
   * Action to disconnect
   */
  public final static Action disconnect = newAction(2052,null);

  /**
   *   Invoke the disconnect
   */
  public void disconnect()  { invoke(disconnect, null, null); }
  
  /**
   * Enable the network.
   */
  public final static Action enable = newAction(16, null);

  /**
   * Invoke the enable action.
   */
  public void enable() { invoke(enable, null, null); }

  /**
   * Disable the network.
   */
  public final static Action disable = newAction(16, null);

  /**
   * Invoke the disable action.
   */
  public void disable() { invoke(disable, null, null); }
  
  /**
   * Action to ping the devices in the network
   */
  public final static Action pingNetwork = newAction(2068, null);

  /**
   *   Invoke the pingNetwork
   */
  public void pingNetwork()  { invoke(pingNetwork, null, null); }

  /**
   * Add an expiration
   */
  public final static Action addExpiration = newAction(4, null);

  /**
   * Invoke the expiration add
   */
  public void addExpiration() { invoke(addExpiration, null, null); }

  /**
   * Clear an expiration
   */
  public final static Action clearExpiration = newAction(4, null);

  /**
   * Invoke the expiration clear
   */
  public void clearExpiration() { invoke(clearExpiration, null, null); }

//endregion
  
//region Method Overrides

  /**
   * Returns the slot sheet for this object.
   */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCadrNetwork.class);

  /**
   * Network is now active.
   */
  @Override
  public void atSteadyState()
  {
    // A failure in the base steady-state handling is logged, so the steady flag below is still
    // computed.
    try
    {
      super.atSteadyState();
    }
    catch(Exception x)
    {
      error(toPathString(), x);
    }

    synchronized (BCadrNetwork.class)
    {
      // Steady only when the network is running and its status is not fault; doConnect and doPing
      // do nothing while this is false.
      steady = isRunning() && !getStatus().isFault();
      // The first ping starts only when threads.init reports true.
      if (threads.init(this)) ping();
      // Wakes one thread waiting on the class monitor, if any; the same lock guards threads and
      // instance.
      BCadrNetwork.class.notify();
    }
  }

  @Override
  public void changed(Property property, Context context)
  {
    super.changed(property, context);
    // Changes replayed while the station is being decoded are ignored; only live status changes
    // drive connect and disconnect.
    if (context != Context.decoding)
    {
      if (isRunning() && property.equals(status))
      {
        // Any unhealthy status drops an engaged connection; a healthy status retries a disengaged
        // one through ping, which connects only when steady.
        if (isDown() || isDisabled() || isFault() || isFatalFault())
        {
          // Disconnect the network
          if (getState().isEngaged()) disconnect();
        }
        else
        {
          // Ping the network
          if (getState().isDisengaged()) ping();
        }
      }
    }
  }

  /**
   * Configuration is not valid
   */
  public void configFailure(String msg)
  {
    // Disconnect first, then clear steady, so doConnect and doPing return early until
    // configSuccess sets it again.
    doDisconnect();
    steady = false;
    configFail(msg);
    synchronized (BCadrNetwork.class)
    {
      BCadrNetwork.class.notify();
    }
  }

  /**
   * Configuration is valid
   */
  public void configSuccess()
  {
    // A duplicate network, or one configured before the station is steady, stays unsteady and is
    // not marked ok.
    steady = isRunning() && Sys.atSteadyState() && instance == this;

    if (steady) configOk();

    synchronized (BCadrNetwork.class)
    {
      BCadrNetwork.class.notify();
    }
  }

  public void doAddExpiration()
  {
    // Expiration is one month ahead at midnight: a call at 14:30 on the 15th gives 00:00 on the
    // 15th of the next month.
    BAbsTime now = Clock.time();
    now = now.nextMonth();
    now = BAbsTime.make(now.getYear(), now.getMonth(), now.getDay());
    setExpiration(now);
  }

  public void doClearExpiration()
  {
    setExpiration(BAbsTime.NULL);
  }

  /**
   * Synchronized with doDisconnect, so the state check and the transition happen as one step.
   */
  public synchronized void doConnect()
  {
    // Already engaged, disabled, fatally faulted or not steady: the state is left unchanged.
    if (getState().isEngaged() || isDisabled() || isFatalFault() || !steady)
    {
      return;
    }
  
    // Optimistic state transition
    setState(BCadrState.connected);
    
    // Health is marked up at once; state and health are set before any message is exchanged.
    pingOk();
  }
  
  /**
   * Set the network state to disconnected.
   */
  public synchronized void doDisconnect()
  {
    // Already disengaged: nothing to do, and health is left as it is.
    if (getState().isDisengaged())
    {
      return;
    }
  
    // Optimistic state transition
    setState(BCadrState.disconnected);
  
    // Can't ping any longer
    getHealth().setDown(true);
  }
  
  /**
   * Set the enabled to false.
   */
  public void doDisable()
  {
    setEnabled(false);
  }

  public void doEnable()
  {
    setEnabled(true);
  }

  /**
   * Ping the Network.
   */
  public void doPing()
  {
    // Before steady state a ping is ignored, not queued.
    if (!steady) return;
    
    if (getState().isDisconnected()) connect(); 
  }

  public void doPingNetwork()
  {
    // Devices come from the whole subtree, folders included; the pool is initialized before their
    // pings are invoked, last device first.
    ArrayList devices = getAllDevices();
    threads.init(this);
    int ix = devices.size();
    while (--ix >= 0)
    {
      BCadrDevice cd = (BCadrDevice) devices.get(ix);
      cd.ping();
    }
  }

  /**
   * Internal test connection functionality used for testing
   * @param url url to test
   * @throws Exception
   */
  public void doTestConnection(BString url) throws Exception
  {
    // Prints the response to standard output; codes 200 to 399 read the body, all others read the
    // error stream.
    BufferedReader rd = null;
    try
    {
      System.out.println("\n***** Test Connection: " + toPathString());

      URL u = new URL(url.toString());
      HttpURLConnection c = (HttpURLConnection) u.openConnection();
      System.out.println("HTTP Response: " + c.getResponseMessage());
      int rc = c.getResponseCode();
      if (rc >= 200 && rc < 400)
      {
        rd = new BufferedReader(new InputStreamReader(c.getInputStream()));
      }
      else
      {
        rd = new BufferedReader(new InputStreamReader(c.getErrorStream()));
      }
      for (;;)
      {
        String line = rd.readLine();
        if (line == null) break;
        System.out.println(line);
      }
      System.out.println("***** Test Connection Finished");
    }
    finally
    {
      // Only the reader is closed; a close failure is logged at debug level and not rethrown, so
      // an earlier exception still propagates.
      if (rd != null)
      {
        try
        {
          rd.close();
        }
        catch (Exception x)
        {
          debug(toPathString(), x);
        }
      }
    }
  }

//endregion

//region Public Methods

  /**
   * Enqueue the specified runnable into the message thread pool.
   */
  public void enqueue(Runnable r) { threads.enqueue(r); }


  /**
   * Add a connection.
   */
  public synchronized void addConnection()
  {
    // Synchronized with removeConnection so concurrent updates are not lost; no bounds are
    // applied, so each remove must follow an add.
    setActualConnections(getActualConnections() + 1);
  }

  @Override
  public String toString(Context cx) { return getDisplayName(cx); }

  public ArrayList getAllDevices()
  {
    ArrayList list = new ArrayList();
    // The cursor walks all descendants, so devices inside device folders are included.
    ComponentTreeCursor cur = new ComponentTreeCursor(this, BCadrDevice.TYPE, null);
    while (cur.next(BCadrDevice.class)) list.add(cur.get());
    return list;
  }
  public Type getDeviceFolderType() { return BCadrDeviceFolder.TYPE; }
  public Type getDeviceType() { return BCadrDevice.TYPE; }
  public BIcon getIcon() { return icnCa; }

  /**
   * Get the BCadrNetwork instance.
   */
  public static BCadrNetwork getInstance() { return instance; }

  /**
   * Enqueue action invocation into thread pool.
   */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    // Every action invocation runs later on the shared pool; callers get no future back.
    enqueue(new Invocation(this, action, arg, cx));
    return null;
  }

  /**
   * Remove a connection.
   */
  public synchronized void removeConnection()
  {
    setActualConnections(getActualConnections() - 1);
  }
  //endregion

  @Override
  public void started() throws Exception
  {
    try
    {
      // Failures in these setters are logged, and startup continues with the network disconnected
      // and health down.
      setVersion(NiagaraBridge.getVersion(TYPE.getModule()));
      setProductCode(prodCode());
      setState(BCadrState.disconnected);
      getHealth().setDown(true);
    }
    catch(Exception x)
    {
      error(toPathString(), x);
    }

    synchronized (BCadrNetwork.class)
    {
      // The pool and the instance are static: one pool serves every network in the VM, and the
      // first network to start is the only one registered.
      if (threads == null) threads = new ThreadPool();
      if (instance != null)
      {
        // A second network is refused: it is disconnected, marked unsteady and reports the path of
        // the registered one.
        if (instance != this)
        {
          configFailure(instance.toPathString());
          error("Duplicate CadrNetwork " + toPathString());
        }
      }
      else
      {
        instance = this;
      }
    }

    // When the station is already steady, the steady-state logic runs here, so a network added
    // later still computes steady.
    if (Sys.atSteadyState()) atSteadyState();

    super.started();
  }

  /**
   * Network is now inactive.
   */
  @Override
  public void stopped() throws Exception
  {
    setState(BCadrState.disconnected);
    getHealth().setDown(true);
    // The registration is released only if this network holds it, so a later network can become
    // the instance.
    if (instance == this) instance = null;
    super.stopped();
  }

  /**
   * The format is MODULE:HOSTID:MAX, plus :DAY-MON-YEAR when an expiration is set, all in upper
   * case.
   */
  private String prodCode()
  {
    StringBuilder buf = new StringBuilder();
    buf.append(getType().getModule().getModuleName());
    buf.append(':').append(Sys.getHostId());
    buf.append(':').append(getMaxConnections());

    BAbsTime ex = getExpiration();
    if (!ex.isNull())
    {
      buf.append(':').append(ex.getDay());
      buf.append('-').append(ex.getMonth().getShortDisplayTag(null));
      buf.append('-').append(ex.getYear());
    }

    String s = buf.toString().trim();
    s = s.toUpperCase();
    // Every letter O in any part becomes the digit zero; for example, the month tag Oct ends up as
    // 0CT.
    s = s.replace('O', '0');
    return s;
  }

  /**
   * Kept per network; threads and instance below are shared by all networks.
   */
  private boolean steady = false;
  private static ThreadPool threads;
  private static BCadrNetwork instance;

}
