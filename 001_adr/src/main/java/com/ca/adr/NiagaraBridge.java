/*
 * Package-private wrappers around Niagara runtime calls; BCadrNetwork.started uses getVersion to
 * fill its version property with the module's vendor version.
 */
package com.ca.adr;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.security.BPassword;
import javax.baja.sys.BModule;

/**
 * Niagara runtime helper methods.
 */
public class NiagaraBridge
{

  private NiagaraBridge() {}

  static String getPass(BPassword pw)
  {
    return pw.getValue();
  }

  static String getVersion(BModule m)
  {
    return m.getVendorVersion(RuntimeProfile.rt).toString();
  }

}
