// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.control;

public interface BIWritablePoint {}
