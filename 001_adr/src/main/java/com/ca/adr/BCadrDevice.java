package com.ca.adr;

import com.ca.adr.event.BCadrEvent;
import com.ca.adr.event.BCadrEvents;
import com.ca.adr.event.BCadrSignal;
import com.ca.adr.message.DeviceConnectMessage;
import com.ca.adr.message.PollMessage;
import com.ca.adr.message.RequestEventMessage;
import com.ca.adr.point.BCadrPointDeviceExt;
import com.ca.adr.point.BCadrProxyExt;
import com.ca.adr.report.BCadrReports;
import com.ca.adr.util.BCadrMessageQueue;
import com.ca.adr.util.BCadrState;
import com.ca.adr.util.Base64Util;
import com.ca.adr.util.Logging;
import com.ca.adr.util.Message;
import com.ca.adr.util.MessageException;
import com.ca.adr.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BSourceState;
import javax.baja.driver.BDevice;
import javax.baja.naming.BIpHost;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.net.HttpConnection;
import javax.baja.net.HttpsConnection;
import javax.baja.nre.security.ClientTlsParameters;
import javax.baja.security.BPassword;
import javax.baja.security.crypto.BSslTlsEnum;
import javax.baja.security.crypto.CertManagerFactory;
import javax.baja.security.crypto.ICryptoManager;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XWriter;
import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class BCadrDevice
        extends BDevice
        implements CadrConstants, Logging {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "vtnAddress"

  /**
   * Slot for the {@code vtnAddress} property.
   * @see #getVtnAddress
   * @see #setVtnAddress
   */
  public static final Property vtnAddress = newProperty(0, "", null);

  /**
   * Get the {@code vtnAddress} property.
   * @see #vtnAddress
   */
  public String getVtnAddress() { return getString(vtnAddress); }

  /**
   * Set the {@code vtnAddress} property.
   * @see #vtnAddress
   */
  public void setVtnAddress(String v) { setString(vtnAddress, v, null); }

  //endregion Property "vtnAddress"

  //region Property "certificateAlias"

  /**
   * Slot for the {@code certificateAlias} property.
   * @see #getCertificateAlias
   * @see #setCertificateAlias
   */
  public static final Property certificateAlias = newProperty(0, "tridium", null);

  /**
   * Get the {@code certificateAlias} property.
   * @see #certificateAlias
   */
  public String getCertificateAlias() { return getString(certificateAlias); }

  /**
   * Set the {@code certificateAlias} property.
   * @see #certificateAlias
   */
  public void setCertificateAlias(String v) { setString(certificateAlias, v, null); }

  //endregion Property "certificateAlias"

  //region Property "vtnUser"

  /**
   * Slot for the {@code vtnUser} property.
   * @see #getVtnUser
   * @see #setVtnUser
   */
  public static final Property vtnUser = newProperty(0, "", null);

  /**
   * Get the {@code vtnUser} property.
   * @see #vtnUser
   */
  public String getVtnUser() { return getString(vtnUser); }

  /**
   * Set the {@code vtnUser} property.
   * @see #vtnUser
   */
  public void setVtnUser(String v) { setString(vtnUser, v, null); }

  //endregion Property "vtnUser"

  //region Property "vtnPass"

  /**
   * Slot for the {@code vtnPass} property.
   * @see #getVtnPass
   * @see #setVtnPass
   */
  public static final Property vtnPass = newProperty(0, BPassword.DEFAULT, null);

  /**
   * Get the {@code vtnPass} property.
   * @see #vtnPass
   */
  public BPassword getVtnPass() { return (BPassword)get(vtnPass); }

  /**
   * Set the {@code vtnPass} property.
   * @see #vtnPass
   */
  public void setVtnPass(BPassword v) { set(vtnPass, v, null); }

  //endregion Property "vtnPass"

  //region Property "venId"

  /**
   * Slot for the {@code venId} property.
   * @see #getVenId
   * @see #setVenId
   */
  public static final Property venId = newProperty(0, "", null);

  /**
   * Get the {@code venId} property.
   * @see #venId
   */
  public String getVenId() { return getString(venId); }

  /**
   * Set the {@code venId} property.
   * @see #venId
   */
  public void setVenId(String v) { setString(venId, v, null); }

  //endregion Property "venId"

  //region Property "vtnId"

  /**
   * Slot for the {@code vtnId} property.
   * @see #getVtnId
   * @see #setVtnId
   */
  public static final Property vtnId = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code vtnId} property.
   * @see #vtnId
   */
  public String getVtnId() { return getString(vtnId); }

  /**
   * Set the {@code vtnId} property.
   * @see #vtnId
   */
  public void setVtnId(String v) { setString(vtnId, v, null); }

  //endregion Property "vtnId"

  //region Property "registrationId"

  /**
   * Slot for the {@code registrationId} property.
   * @see #getRegistrationId
   * @see #setRegistrationId
   */
  public static final Property registrationId = newProperty(Flags.READONLY | Flags.HIDDEN, "", null);

  /**
   * Get the {@code registrationId} property.
   * @see #registrationId
   */
  public String getRegistrationId() { return getString(registrationId); }

  /**
   * Set the {@code registrationId} property.
   * @see #registrationId
   */
  public void setRegistrationId(String v) { setString(registrationId, v, null); }

  //endregion Property "registrationId"

  //region Property "pollFrequency"

  /**
   * Slot for the {@code pollFrequency} property.
   * @see #getPollFrequency
   * @see #setPollFrequency
   */
  public static final Property pollFrequency = newProperty(0, BRelTime.make(30000L), null);

  /**
   * Get the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public BRelTime getPollFrequency() { return (BRelTime)get(pollFrequency); }

  /**
   * Set the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public void setPollFrequency(BRelTime v) { set(pollFrequency, v, null); }

  //endregion Property "pollFrequency"

  //region Property "toleranceRandom"

  /**
   * Slot for the {@code toleranceRandom} property.
   * @see #getToleranceRandom
   * @see #setToleranceRandom
   */
  public static final Property toleranceRandom = newProperty(Flags.HIDDEN, 0.0, null);

  /**
   * Get the {@code toleranceRandom} property.
   * @see #toleranceRandom
   */
  public double getToleranceRandom() { return getDouble(toleranceRandom); }

  /**
   * Set the {@code toleranceRandom} property.
   * @see #toleranceRandom
   */
  public void setToleranceRandom(double v) { setDouble(toleranceRandom, v, null); }

  //endregion Property "toleranceRandom"

  //region Property "state"

  /**
   * Slot for the {@code state} property.
   * @see #getState
   * @see #setState
   */
  public static final Property state = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.DEFAULT_ON_CLONE, BCadrState.disconnected, null);

  /**
   * Get the {@code state} property.
   * @see #state
   */
  public BCadrState getState() { return (BCadrState)get(state); }

  /**
   * Set the {@code state} property.
   * @see #state
   */
  public void setState(BCadrState v) { set(state, v, null); }

  //endregion Property "state"

  //region Property "alertNewEvents"

  /**
   * Slot for the {@code alertNewEvents} property.
   * @see #getAlertNewEvents
   * @see #setAlertNewEvents
   */
  public static final Property alertNewEvents = newProperty(0, false, null);

  /**
   * Get the {@code alertNewEvents} property.
   * @see #alertNewEvents
   */
  public boolean getAlertNewEvents() { return getBoolean(alertNewEvents); }

  /**
   * Set the {@code alertNewEvents} property.
   * @see #alertNewEvents
   */
  public void setAlertNewEvents(boolean v) { setBoolean(alertNewEvents, v, null); }

  //endregion Property "alertNewEvents"

  //region Property "alertClass"

  /**
   * Slot for the {@code alertClass} property.
   * @see #getAlertClass
   * @see #setAlertClass
   */
  public static final Property alertClass = newProperty(0, "defaultAlarmClass", BFacets.make("fieldEditor", BString.make("alarm:AlarmClassFE")));

  /**
   * Get the {@code alertClass} property.
   * @see #alertClass
   */
  public String getAlertClass() { return getString(alertClass); }

  /**
   * Set the {@code alertClass} property.
   * @see #alertClass
   */
  public void setAlertClass(String v) { setString(alertClass, v, null); }

  //endregion Property "alertClass"

  //region Property "points"

  /**
   * Slot for the {@code points} property.
   * @see #getPoints
   * @see #setPoints
   */
  public static final Property points = newProperty(0, new BCadrPointDeviceExt(), null);

  /**
   * Get the {@code points} property.
   * @see #points
   */
  public BCadrPointDeviceExt getPoints() { return (BCadrPointDeviceExt)get(points); }

  /**
   * Set the {@code points} property.
   * @see #points
   */
  public void setPoints(BCadrPointDeviceExt v) { set(points, v, null); }

  //endregion Property "points"

  //region Property "events"

  /**
   * Slot for the {@code events} property.
   * @see #getEvents
   * @see #setEvents
   */
  public static final Property events = newProperty(0, new BCadrEvents(), null);

  /**
   * Get the {@code events} property.
   * @see #events
   */
  public BCadrEvents getEvents() { return (BCadrEvents)get(events); }

  /**
   * Set the {@code events} property.
   * @see #events
   */
  public void setEvents(BCadrEvents v) { set(events, v, null); }

  //endregion Property "events"

  //region Property "messages"

  /**
   * Slot for the {@code messages} property.
   * @see #getMessages
   * @see #setMessages
   */
  public static final Property messages = newProperty(Flags.HIDDEN, new BCadrMessageQueue(), null);

  /**
   * Get the {@code messages} property.
   * @see #messages
   */
  public BCadrMessageQueue getMessages() { return (BCadrMessageQueue)get(messages); }

  /**
   * Set the {@code messages} property.
   * @see #messages
   */
  public void setMessages(BCadrMessageQueue v) { set(messages, v, null); }

  //endregion Property "messages"

  //region Property "debugRequests"

  /**
   * Slot for the {@code debugRequests} property.
   * @see #getDebugRequests
   * @see #setDebugRequests
   */
  public static final Property debugRequests = newProperty(0, false, null);

  /**
   * Get the {@code debugRequests} property.
   * @see #debugRequests
   */
  public boolean getDebugRequests() { return getBoolean(debugRequests); }

  /**
   * Set the {@code debugRequests} property.
   * @see #debugRequests
   */
  public void setDebugRequests(boolean v) { setBoolean(debugRequests, v, null); }

  //endregion Property "debugRequests"

  //region Property "debugResponses"

  /**
   * Slot for the {@code debugResponses} property.
   * @see #getDebugResponses
   * @see #setDebugResponses
   */
  public static final Property debugResponses = newProperty(0, false, null);

  /**
   * Get the {@code debugResponses} property.
   * @see #debugResponses
   */
  public boolean getDebugResponses() { return getBoolean(debugResponses); }

  /**
   * Set the {@code debugResponses} property.
   * @see #debugResponses
   */
  public void setDebugResponses(boolean v) { setBoolean(debugResponses, v, null); }

  //endregion Property "debugResponses"

  //region Action "ping"

  /**
   * Slot for the {@code ping} action.
   * @see #ping()
   */
  public static final Action ping = newAction(Flags.HIDDEN, null);

  /**
   * Invoke the {@code ping} action.
   * @see #ping
   */
  public void ping() { invoke(ping, null, null); }

  //endregion Action "ping"

  //region Action "enable"

  /**
   * Slot for the {@code enable} action.
   * @see #enable()
   */
  public static final Action enable = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code enable} action.
   * @see #enable
   */
  public void enable() { invoke(enable, null, null); }

  //endregion Action "enable"

  //region Action "disable"

  /**
   * Slot for the {@code disable} action.
   * @see #disable()
   */
  public static final Action disable = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code disable} action.
   * @see #disable
   */
  public void disable() { invoke(disable, null, null); }

  //endregion Action "disable"

  //region Action "connect"

  /**
   * Slot for the {@code connect} action.
   * @see #connect()
   */
  public static final Action connect = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke the {@code connect} action.
   * @see #connect
   */
  public void connect() { invoke(connect, null, null); }

  //endregion Action "connect"

  //region Action "disconnect"

  /**
   * Slot for the {@code disconnect} action.
   * @see #disconnect()
   */
  public static final Action disconnect = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke the {@code disconnect} action.
   * @see #disconnect
   */
  public void disconnect() { invoke(disconnect, null, null); }

  //endregion Action "disconnect"

  //region Action "reconnect"

  /**
   * Slot for the {@code reconnect} action.
   * @see #reconnect()
   */
  public static final Action reconnect = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke the {@code reconnect} action.
   * @see #reconnect
   */
  public void reconnect() { invoke(reconnect, null, null); }

  //endregion Action "reconnect"

  //region Action "poll"

  /**
   * Slot for the {@code poll} action.
   * @see #poll()
   */
  public static final Action poll = newAction(Flags.HIDDEN, null);

  /** Invoke the {@code poll} action. */
  public void poll() { invoke(poll, null, null); }

  //endregion Action "poll"

  //region Action "updateTargets"

  /**
   * Slot for the {@code updateTargets} action.
   * @see #updateTargets()
   */
  public static final Action updateTargets = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke the {@code updateTargets} action.
   * @see #updateTargets
   */
  public void updateTargets() { invoke(updateTargets, null, null); }

  //endregion Action "updateTargets"

  //region Action "refreshEvents"

  /**
   * Slot for the {@code refreshEvents} action.
   * @see #refreshEvents()
   */
  public static final Action refreshEvents = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code refreshEvents} action.
   * @see #refreshEvents
   */
  public void refreshEvents() { invoke(refreshEvents, null, null); }

  //endregion Action "refreshEvents"

  //region Topic "newEvent"

  /**
   * Slot for the {@code newEvent} topic.
   * @see #fireNewEvent(BCadrEvent)
   */
  public static final Topic newEvent = newTopic(0, null);

  /**
   * Fire an event for the {@code newEvent} topic.
   * @see #newEvent
   */
  public void fireNewEvent(BCadrEvent event) { fire(newEvent, event, null); }

  //endregion Topic "newEvent"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BCadrDevice.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////////
  // Public API
  //////////////////////////////////////////////////////////////////

  public boolean is2b() {
    return false;
  }

  public Type getNetworkType() {
    return BCadrNetwork.TYPE;
  }

  /**
   * Cancels any existing ticket, so at most one periodic poll runs.
   */
  public void schedulePoll() {
    if (pollTicket != null) {
      pollTicket.cancel();
    }
    pollTicket = Clock.schedulePeriodically(this, getPollFrequency(), poll, null);
  }

  public void cancelPoll() {
    if (pollTicket != null) {
      pollTicket.cancel();
    }
    pollTicket = null;
  }

  /**
   * A value of 0.0 counts as unset. nextDouble gives a value in [0,1), so it is drawn once and
   * then kept. A draw of exactly 0.0 would be drawn again on the next start.
   */
  @Override
  public void started() throws Exception {
    // init tolerance random if not yet set
    if (getToleranceRandom() == 0.0) {
      Random r = new Random(Clock.ticks());
      setToleranceRandom(r.nextDouble());
    }

    // Every start begins disconnected and down. The connection is only attempted later, through
    // ping from atSteadyState.
    setState(BCadrState.disconnected);
    getHealth().setDown(true);

    getCadrNetwork().addConnection();
    super.started();

    // A device started after the station is already steady calls atSteadyState itself, so it still
    // gets its first update and ping.
    if (Sys.atSteadyState()) {
      atSteadyState();
    }

  }

  @Override
  public void atSteadyState() throws Exception {
    // steady gates doPing and doConnect. It stays false while the device is in fault.
    steady = isRunning() && !getStatus().isFault();

    // initial schedule update
    scheduleUpdate(System.currentTimeMillis() + (1000L * 3));

    // PING with connect
    ping();

    super.atSteadyState();
  }

  /**
   * Disconnects before giving up the network connection count. Clearing network makes
   * getCadrNetwork search the parents again on the next start.
   */
  @Override
  public void stopped() throws Exception {
    doDisconnect();
    getCadrNetwork().removeConnection();

    network = null;

    super.stopped();
  }

  @Override
  public void changed(Property p, Context cx) {
    // Changes made while decoding or while stopped trigger nothing.
    if (cx != Context.decoding && isRunning()) {
      if (p.equals(status)) {
        if (isDown() || isDisabled() || isFault() || isFatalFault()) {
          // A bad status disconnects only an engaged device. A good status connects only a
          // disengaged one.
          if (getState().isEngaged()) {
            disconnect();
          }
        }
        else if (getState().isDisengaged()) {
          connect();
        }
      }
      else if (p.equals(vtnAddress)) {
        reconnect();
      }
      else if (p.equals(pollFrequency)) {
        // A new poll frequency applies only while polling is active. It does not start polling.
        if (pollTicket != null) {
          schedulePoll();
        }
      }
    }
    super.changed(p, cx);
  }

  @Override
  public BIcon getIcon() {
    return icnVen;
  }

  /**
   * Cached after the first parent walk. Returns null if no ancestor is a BCadrNetwork.
   */
  public BCadrNetwork getCadrNetwork() {
    if (network == null) {
      for (BComplex cur = getParent(); cur != null; cur = cur.getParent()) {
        if (cur instanceof BCadrNetwork) {
          network = (BCadrNetwork)cur;
          break;
        }
      }
    }
    return network;
  }

  /**
   * Message instances go to this device's own queue. Any other Runnable goes to the network's
   * queue.
   */
  public void enqueue(Runnable r) {
    if (r instanceof Message) {
      getMessages().enqueue((Message)r);
    }
    else {
      getCadrNetwork().enqueue(r);
    }
  }

  /**
   * Connects only when steady and fully disconnected. Other states are left alone.
   */
  public void doPing() {
    if (!steady) {
      return;
    }

    if (getState().isDisconnected()) {
      connect();
    }
  }

  /**
   * Does nothing if the device is engaged, disabled, in fatal fault or not steady. The state is
   * set to connecting before the connect message is queued.
   */
  public void doConnect() {
    if (getState().isEngaged() || isDisabled() ||
      isFatalFault() || !steady) {
      return;
    }
    setState(BCadrState.connecting);

    enqueue(new DeviceConnectMessage(this));
  }

  public void doDisconnect() {
    cancelPoll();

    if (trace()) trace(toPathString() + " disconnect");
    setState(BCadrState.disconnected);
    getHealth().setDown(true);
  }

  /**
   * Blocks the calling thread for one second between disconnect and connect. An interrupt during
   * the wait is swallowed.
   */
  public void doReconnect() {
    doDisconnect();
    try {
      Thread.sleep(1000);
    }
    catch (Exception e) {
    }
    connect();
  }

  public void doDisable() {
    setEnabled(false);
  }

  public void doEnable() {
    setEnabled(true);
  }

  public void doPoll() {
    // is2b is false here, so this class always requests events. A subclass returning true sends a
    // poll instead.
    if (is2b()) {
      enqueue(new PollMessage(this));
    }
    else {
      enqueue(new RequestEventMessage(this));
    }
  }

  public void doRefreshEvents() {
    enqueue(new RequestEventMessage(this));
  }

  /**
   * The slot name is the escaped id, while the event stores the raw id. With create false, a
   * missing event gives null.
   */
  public BCadrEvent getEvent(String eventId, boolean create) {
    String name = SlotPath.escape(eventId);
    BCadrEvent ret = (BCadrEvent)getEvents().get(name);
    if (ret == null) {
      if (!create) {
        return null;
      }
      ret = new BCadrEvent();
      ret.setEventId(eventId);
      getEvents().add(name, ret);
    }
    return ret;
  }

  public HashSet unfinishedEvents() {
    HashSet ret = new HashSet();
    long now = System.currentTimeMillis();
    
    BCadrEvent[] kids = (BCadrEvent[])getEvents().getChildren(BCadrEvent.class);
    for (BCadrEvent kid : kids) {
      // updateState(now) is called on every event, so this also refreshes their state.
      if (!kid.updateState(now).isFinished()) {
        ret.add(kid);
      }
    }
    
    return ret;
  }

  public List updateEvents() {
    List bucket = new ArrayList();
    long now = System.currentTimeMillis();
    
    BCadrEvent[] kids = (BCadrEvent[])getEvents().getChildren(BCadrEvent.class);
    for (BCadrEvent kid : kids) {
      if (!kid.updateState(now).isFinished()) {
        bucket.add(kid);
      }
    }

    // Sorts ascending by nextUpdate as seen at one fixed time.
    bucket.sort(new NextUpdateComparator(now));

    return bucket;
  }

  /**
   * Keeps a single pending update, always the earliest requested. If one is pending at now+60 s, a
   * call for now+3 s replaces it and a call for now+120 s is ignored. Before the station reaches
   * steady state, calls do nothing.
   */
  public synchronized void scheduleUpdate(long when) {
    if (!Sys.atSteadyState()) {
      return;
    }
    
    if (updateTicket != null) {
      if (when < updateTime) {
        updateTicket.cancel();
        updateTicket = null;
      }
      else {
        return;
      }
    }
    
    updateTime = when;
    updateTicket = Clock.schedule(this, BAbsTime.make(when), updateTargets, null);
  }

  public void doUpdateTargets() {
    if (!isRunning()) {
      return;
    }
    
    // The updating flag lets only one pass run at a time; a second call returns at once. The
    // ticket is cancelled and cleared here so that the scheduleUpdate(next) at the end is not
    // ignored for asking a later time than the old ticket.
    synchronized (this) {
      if (updating) {
        return;
      }
      
      updating = true;
      if (updateTicket != null) {
        updateTicket.cancel();
        updateTicket = null;
      }
    }
    
    List evts = updateEvents();
    List tgts;
    // Works on a copy so addTarget or removeTarget can run while targets are updated.
    synchronized (targets) {
      tgts = new ArrayList(targets);
    }

    // determine next replan in 1 hr, or event 
    int evtsLen = evts.size();
    long now = System.currentTimeMillis();
    // Replans at most one hour out: 1000 * 3600 = 3,600,000 ms. The events are sorted by
    // nextUpdate ascending, so only the first can bring this earlier. A result of 0 or less is
    // ignored.
    long next = now + (1000L * 3600L);
    if (evtsLen > 0) {
      BCadrEvent evt = (BCadrEvent)evts.get(0);
      long tmp = evt.nextUpdate(now);
      if (tmp > 0L && tmp < next) {
        next = tmp;
      }
    }
    
    // apply events
    int ilen = tgts.size();
    for (int i = 0; i < ilen; i++) {
      boolean match = false;
      CadrTarget tgt = (CadrTarget)tgts.get(i);

      // The first matching event in nextUpdate order wins and the loop breaks. A target matched by
      // no event gets cadrUpdate(null).
      for (Object o : evts) {
        BCadrEvent evt = (BCadrEvent)o;

        try {
          // First: MarketContext Match
          if (!tgt.acceptsMarketContext(evt.getProgram())) {
            continue;
          }

          // Second: Target Match
          if (!tgt.accepts(evt.getTargets())) {
            continue;
          }
          
          // target matches, so get signal to report
          BCadrSignal sig = getSignalForTarget(tgt, evt.getSignals());
          if (sig == null) {
            continue;
          }

          // we have event and target signal
          tgt.cadrUpdate(sig);
          match = true;
          break;
        }
        catch (Exception x) {
          if (tgt instanceof BCadrProxyExt) {
            ((BCadrProxyExt)tgt).readFail(x.toString());
          }
          else {
            error(toPathString(), x);
          }
        }
      }
      
      if (!match) {
        // uh-oh - update target with nulls
        try {
          tgt.cadrUpdate(null);
        }
        catch (Exception x) {
          if (tgt instanceof BCadrProxyExt) {
            ((BCadrProxyExt)tgt).readFail(x.toString());
          }
          else {
            error(toPathString(), x);
          }
        }
      }
    }
    
    // next replan
    now = System.currentTimeMillis();
    // If applying the targets took past the planned time, the next pass runs 3 s from now instead
    // of at a past time.
    if (next < now) {
      // something is hosed, so replan in 3 seconds
      scheduleUpdate(now + (1000L * 3));
    }
    else {
      scheduleUpdate(next);
    }

    // Cleared under the same lock that set it, so a later doUpdateTargets sees it.
    synchronized (this) {
      updating = false;
    }
  }

  protected BCadrSignal getSignalForTarget(CadrTarget target, List list) {
    try {
      int len = list.size();
      if (len == 0) {
        return null;
      }
      // Walks the signals from last to first, so when several match, the one later in the list is
      // returned. Any exception is logged and gives null.
      for (int i = len; --i >= 0;) {
        BCadrSignal sig = (BCadrSignal)list.get(i);
        if (target.acceptsSignal(sig.getSignalName(), sig.getSignalType())) {
          if (target.accepts(sig.getTargets())) {
            return sig;
          }
        }
      }
    }
    catch (Exception x) {
      error(toPathString(), x);
    }
    return null;
  }

  @Override
  public void pingOk() {
    super.pingOk();
    getCadrNetwork().pingOk();
  }

  /**
   * Leaves steady false, so no ping or connect happens until configSuccess.
   */
  public void configFailure(String message) {
    // don't connect unless everything is good
    doDisconnect();
    steady = false;
    configFail(message);
  }

  public void configSuccess() {
    // steady is set only when the device is running and the station is at steady state.
    steady = isRunning() && Sys.atSteadyState();
    configOk();
  }

  public XElem postXml(String svc, XElem msg) throws Exception {
    // An empty address marks a config fault and throws before any request is made.
    if ((getVtnAddress()).length() == 0) {
      configFail("Unconfigured VtnAddress");
      throw new MessageException("Empty VtnAddress");
    }

    // A previous fault is cleared before each attempt.
    if (getStatus().isFault()) {
      configOk();
    }

    // strip any service path from the vtn address before appending svc
    String addr = getVtnAddress();
    int idx = addr.indexOf("/OpenADR2/Simple/");
    if (idx > 0) { addr = addr.substring(0, idx); }
    addr = Strings.concatUris(addr, svc);

    return post(addr, msg);
  }

  /**
   * A blank or whitespace-only vtnUser uses the Niagara HTTP client. Any other value uses
   * HttpURLConnection.
   */
  protected XElem post(String addr, XElem msg) throws Exception {
    if (getVtnUser().trim().isEmpty()) {
      return postTridium(addr, msg);
    }
    else {
      return postJava(addr, msg);
    }
  }

  protected XElem postJava(String addr, XElem msg) throws Exception {
    if (getDebugRequests()) {
      System.out.println("REQUEST: " + toPathString() + " - " + addr);
      msg.dump();
    }
    
    HttpURLConnection conn = (HttpURLConnection)new URL(addr).openConnection();
    conn.setDoInput(true);
    conn.setDoOutput(true);
    conn.setInstanceFollowRedirects(true);
    conn.setUseCaches(false);
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Content-Type", "application/xml;charset=utf-8");
    // Chunked streaming sends the body without a Content-Length.
    conn.setChunkedStreamingMode(8000);
    
    if (!getVtnUser().equals("")) {
      conn.setRequestProperty("Authorization", "Basic " + getAuth());
    }

    if (conn instanceof HttpsURLConnection) {
      HttpsURLConnection https = (HttpsURLConnection)conn;
      https.getSSLSocketFactory();
    }
    
    XWriter xout = null;
    try {
      xout = new XWriter(conn.getOutputStream());
      msg.write(xout);
      xout.close();
      xout = null;
      
      int rc = conn.getResponseCode();
      // Codes 199 through 399 are accepted. Anything else throws.
      if (rc < 199 || rc >= 400) {
        throw new IOException("Server returned HTTP response code: " + rc);
      }
      
    } catch (Exception x) {
      if (xout != null) {
        try {
          xout.close();
        } catch (Exception ignore) {}
      }
      // Prints the error body only for debugging. The original exception is always rethrown.
      if (getDebugResponses()) {
        try (InputStream is = conn.getErrorStream()) {
          System.out.println("ERROR RESPONSE: " + toPathString());
          int ch = (is == null) ? -1 : is.read();
          while (ch >= 0) {
            System.out.print((char)ch);
            ch = is.read();
          }
          System.out.println();
        }
      }
      throw x;
    }

    try {
      try (InputStream in = conn.getInputStream()) {
        XParser xin = XParser.make(in);
        XElem ret = xin.parse(true);
        if (getDebugResponses()) {
          System.out.println("RESPONSE: " + toPathString());
          ret.dump();
        }
        return ret;
      }
    } finally {
      // The connection is released after the response is parsed, or after a parse failure. A
      // failure while releasing is only logged at debug level.
      try {
        conn.disconnect();
      } catch (Exception x) {
        debug(toPathString(), x);
      }
    }
  }
  
  protected XElem postTridium(String addr, XElem msg) throws Exception {
    URL url = new URL(addr);
    if (getDebugRequests()) {
      System.out.println("REQUEST: " + toPathString() + " - " + url);
      msg.dump();
    }
    HttpConnection con;
    BIpHost host = new BIpHost(url.getHost());
    int port = url.getPort();
    String uri = url.getFile();
    // The scheme is matched case-insensitively. The default ports 443 and 80 apply only when the
    // URL has none.
    if (addr.toLowerCase().startsWith("https")) {
      if (port < 0) port = 443;
      
      ICryptoManager mgr = CertManagerFactory.getInstance();
      try {
        ClientTlsParameters tlsParms;
        // A non-blank alias is passed to the client TLS parameters. A blank one uses the default
        // minimum protocol alone.
        if (this.getCertificateAlias().trim().length() > 0) {
          tlsParms = new ClientTlsParameters(ClientTlsParameters.DEFAULT.getMinTlsProtocol(), this.getCertificateAlias());
        } else {
          tlsParms = new ClientTlsParameters(ClientTlsParameters.DEFAULT.getMinTlsProtocol());
        }
        SSLSocketFactory fac = (SSLSocketFactory)mgr.getClientSocketFactory(tlsParms);
        con = new HttpsConnection(host, port, uri, fac);
      }
      catch (Throwable t) {
        // try again with plain TLS 1.2 settings
        SocketFactory fac = mgr.getClientSocketFactory(BSslTlsEnum.tlsv1_2);
        con = new HttpsConnection(host, port, uri, fac);
      }
    }
    else {
      if (port < 0) port = 80;
      con = new HttpConnection(host, port, uri);
    }
    
    try {
      if (!getVtnUser().equals("")) {
        con.setRequestHeader("Authorization", "Basic " + getAuth());
      }

      // The body is fully buffered first, so its exact length can be sent as Content-Length.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XWriter out = new XWriter(baos);
      msg.write(out);
      out.close();
      byte[] data = baos.toByteArray();

      con.setRequestMethod("POST");
      con.setRequestHeader("Content-Length", data.length);
      con.setRequestHeader("Content-Type", "application/xml;charset=utf-8");
      int rc = con.connect(data.length, new ByteArrayInputStream(data));
      if (rc < 199 || rc >= 400) {
        throw new IOException("Server returned HTTP response code: " + rc);
      }
    }
    catch (Exception x) {
      if (getDebugResponses()) {
        InputStream is = con.getInputStream();
        System.out.println("ERROR RESPONSE: " + toPathString());
        int ch = is.read();
        while (ch >= 0) {
          System.out.print((char)ch);
          ch = is.read();
        }
        System.out.println();
      }
      try {
        con.close();
      } catch (Exception ignore) {}
      throw x;
    }

    // The response is read only after a status in range. The connection is closed after the
    // response is parsed, or after a parse failure; a failure while closing is only logged at
    // debug level.
    try {
      XParser in = XParser.make(con.getInputStream());
      XElem ret = in.parse(true);
      if (getDebugResponses()) {
        System.out.println("RESPONSE: " + toPathString());
        ret.dump();
      }
      return ret;
    } finally {
      try {
        con.close();
      } catch (Exception x) {
        debug(toPathString(), x);
      }
    }
  }

  private String getAuth() {
    // The credential is user and password joined by a colon. User "u" with password "p" gives
    // "u:p", which encodes as "dTpw".
    String authorization = getVtnUser() + ":" + NiagaraBridge.getPass(getVtnPass());
    return Base64Util.encode(authorization.getBytes(), true);
  }

  public void addTarget(CadrTarget tgt) {
    synchronized (targets) {
      targets.add(tgt);
    }
    // A new target gets its first value within about 3 s. removeTarget does not reschedule.
    scheduleUpdate(System.currentTimeMillis() + (1000L * 3));
  }

  public void removeTarget(CadrTarget tgt) {
    synchronized (targets) {
      targets.remove(tgt);
    }
  }

  public BCadrReports getReports() {
    return null;
  }

  /**
   * A 2.0a device holds no reports, so there are no report requests to cancel.
   */
  public void cancelReports() {
  }

  /**
   * Runs doPing on the caller's thread. Errors are logged, and the result is always null.
   */
  public IFuture postPing() {
    try {
      doPing();
    }
    catch (Exception x) {
      error(toPathString(), x);
    }
    return null;
  }

  /**
   * Every action invocation goes through enqueue, which chooses the queue by type. The result is
   * always null.
   */
  public IFuture post(Action action, BValue arg, Context cx) {
    enqueue(new Invocation(this, action, arg, cx));
    return null;
  }

  public void sendAlert(BCadrEvent evt) throws Exception {
    BAlarmRecord rec = new BAlarmRecord();
    
    rec.setTimestamp(Clock.time());
    rec.setSource(BOrdList.make(evt.getSlotPathOrd()));
    
    // The alert class string is formatted against this device before use.
    String ac = BFormat.format(getAlertClass(), this);
    rec.setAlarmClass(ac);
    
    rec.setSourceState(BSourceState.alert);

    rec.setAckRequired(false);
    rec.setLastUpdate(Clock.time());

    rec.addAlarmFacet("start", evt.getStart());

    rec.addAlarmFacet("duration", evt.getDuration());    
    
    StringWriter str = new StringWriter();
    PrintWriter out = new PrintWriter(str);
    evt.prettyPrint(out);
    rec.addAlarmFacet("msgText", BString.make(str.toString()));

    // The alarm is routed only when the alarm service is running. A lookup or routing failure is
    // logged, not thrown.
    try {
      BAlarmService svc = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      if (svc.isRunning()) {
        svc.routeAlarm(rec);
      }
    }
    catch (Exception x) {
      error(toPathString(), x);
    }
  }

  @Override
  public String toString(Context cx) {
    // A fault cause, when present, replaces the usual name.
    String str = getFaultCause();
    if (str.length() > 0) {
      return str;
    }
    if (isRunning()) {
      return getNetwork().getDisplayName(cx) + "-" + getDisplayName(cx);
    }
    return super.toString(cx);
  }

  //////////////////////////////////////////////////////////////////
  // Implementation
  //////////////////////////////////////////////////////////////////

  /**
   * Compare events for next updates.
   */
  static class NextUpdateComparator implements Comparator {
    final long time;
    
    /**
     * A fixed time makes every comparison in one sort use the same reference point.
     */
    NextUpdateComparator(long time) {
      this.time = time;
    }
    
    @Override
    public int compare(Object o1, Object o2) {
      BCadrEvent e1 = (BCadrEvent)o1;
      BCadrEvent e2 = (BCadrEvent)o2;
      
      long n1 = e1.nextUpdate(time);
      long n2 = e2.nextUpdate(time);
      
      return Long.compare(n1, n2);
    }
  }

  //////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////

  private BCadrNetwork network;

  private boolean steady = false;
  private final HashSet targets = new HashSet();

  private boolean updating = false;
  private long updateTime;
  private Clock.Ticket updateTicket;
  
  private Clock.Ticket pollTicket;

}
