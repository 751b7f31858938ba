// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.history;

import javax.baja.sys.BComplex;

public interface BIHistory { BComplex getConfig(); }
