// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.nre.platform;

public enum RuntimeProfile { rt }
