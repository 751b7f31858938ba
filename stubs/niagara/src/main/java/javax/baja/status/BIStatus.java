// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.status;

public interface BIStatus { BStatus getStatus(); }
