// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public interface Context
{
  /** Passed to changed() while a station is being decoded. */
  Context decoding = new Context() {};
}
