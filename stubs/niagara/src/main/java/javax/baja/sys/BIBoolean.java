// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public interface BIBoolean { boolean getBoolean(); }
