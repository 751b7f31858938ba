/*
 * Shared constants that classes such as BCadrNetwork and BCadrObject get by implementing this
 * interface, so they can use the names unqualified. They cover icons loaded from the module's
 * resources, the XML namespaces of the OpenADR and Energy Interop schemas, report names, signal
 * names, signal types and the relative service paths. All values are fixed strings or objects
 * built once when the interface initializes.
 */
package com.ca.adr;

import javax.baja.sys.BIcon;
import javax.baja.xml.XNs;

/**
 * CadrConstants contains OpenAdr constants
 */
public interface CadrConstants
{

  //Icons
  public final static BIcon icnRpts  = BIcon.make("module://comfortAdr/rsc/reports.png");
  public final static BIcon icnRpt   = BIcon.make("module://comfortAdr/rsc/report.png");
  public final static BIcon icnVen   = BIcon.make("module://comfortAdr/rsc/ven.png");
  /**
   * BCadrNetwork.getIcon returns this icon.
   */
  public final static BIcon icnCa    = BIcon.make("module://comfortAdr/rsc/ca.png");
  public final static BIcon icnSgl   = BIcon.make("module://comfortAdr/rsc/signal.png");
  public final static BIcon icnIvl   = BIcon.make("module://comfortAdr/rsc/interval.png");
  public final static BIcon icnEvts  = BIcon.make("module://comfortAdr/rsc/events.png");
  public final static BIcon icnEvt   = BIcon.make("module://comfortAdr/rsc/event.png");
  public final static BIcon icnPower = BIcon.make("module://comfortAdr/rsc/power.png");
  public final static BIcon icnPrice = BIcon.make("module://comfortAdr/rsc/price.png");


  //Namespaces
  public final static XNs nsEi      = new XNs("ei",    "http://docs.oasis-open.org/ns/energyinterop/201110");
  /**
   * Each XNs pairs the prefix used when writing elements with the namespace URI that identifies
   * them; BCadrObject.x uses these to create elements.
   */
  public final static XNs nsEmix    = new XNs("emix",  "http://docs.oasis-open.org/ns/emix/2011/06");
  /**
   * OpenADR 2.0a and 2.0b use different namespaces, so a message must use the one that matches its
   * profile.
   */
  public final static XNs nsOadr2a  = new XNs("oadr2a","http://openadr.org/oadr-2.0a/2012/07");
  public final static XNs nsOadr2b  = new XNs("oadr2b","http://openadr.org/oadr-2.0b/2012/07");
  public final static XNs nsPower   = new XNs("power", "http://docs.oasis-open.org/ns/emix/2011/06/power");
  public final static XNs nsPyld    = new XNs("pyld",  "http://docs.oasis-open.org/ns/energyinterop/201110/payloads");
  public final static XNs nsScale   = new XNs("scale", "http://docs.oasis-open.org/ns/emix/2011/06/siscale");
  public final static XNs nsStrm    = new XNs("strm",  "urn:ietf:params:xml:ns:icalendar-2.0:stream");
  public final static XNs nsXcal    = new XNs("xcal",  "urn:ietf:params:xml:ns:icalendar-2.0");

  //Reports
  public final static String rptHisUseMeta  = "METADATA_HISTORY_USAGE";
  /**
   * Each report comes as a pair: the METADATA_ name and the plain name differ only by that prefix.
   */
  public final static String rptHisUseSpec  = "HISTORY_USAGE";
  public final static String rptTlmStsMeta  = "METADATA_TELEMETRY_STATUS";
  public final static String rptTlmStsSpec  = "TELEMETRY_STATUS";
  public final static String rptTlmUseMeta  = "METADATA_TELEMETRY_USAGE";
  public final static String rptTlmUseSpec  = "TELEMETRY_USAGE";

  //Signals
  public final static String snBidEnergy  = "BID_ENERGY";
  public final static String snBidLoad    = "BID_LOAD";
  public final static String snBidPrice   = "BID_PRICE";
  public final static String snChargeState = "CHARGE_STATE";
  public final static String snDemandCharge = "DEMAND_CHARGE";
  public final static String snLoadCtrl   = "LOAD_CONTROL";   // DispatchType
  public final static String snLoadDispatch = "LOAD_DISPATCH"; // SignalName
  public final static String snElecPrice  = "ELECTRICITY_PRICE";
  public final static String snEnergyPrice = "ENERGY_PRICE";
  public final static String snSimple    = "SIMPLE";


  //Signal Types
  public final static String stDelta      = "delta";
  /**
   * The plain types are lowercase words; the load-control types below carry an x- prefix and must
   * be sent exactly as written.
   */
  public final static String stLevel      = "level";

  public final static String stLdCtrlCapacity = "x-loadControlCapacity";
  public final static String stLdCtrlLevelOff = "x-loadControlLevelOffset";
  public final static String stLdCtrlPctOff = "x-loadControlPercentOffset";
  public final static String stLdCtrlSetpoint = "x-loadControlSetpoint";
  public final static String stMultiplier = "multiplier";
  public final static String stPrice      = "price";
  public final static String stPriceMult  = "priceMultiplier";
  public final static String stPriceRel   = "priceRelative";
  public final static String stSetpoint   = "setpoint";

  //Services
  public final static String SVC_EiEvent2a      = "/OpenADR2/Simple/EiEvent";
  /**
   * Only the event service has a path without the 2.0b segment; the other services appear only
   * under the 2.0b path, and all paths are relative and start with a slash.
   */
  public final static String SVC_EiEvent2b      = "/OpenADR2/Simple/2.0b/EiEvent";
  public final static String SVC_EiRegisterParty = "/OpenADR2/Simple/2.0b/EiRegisterParty";
  public final static String SVC_EiReport       = "/OpenADR2/Simple/2.0b/EiReport";
  public final static String SVC_OadrPoll       = "/OpenADR2/Simple/2.0b/OadrPoll";

}
