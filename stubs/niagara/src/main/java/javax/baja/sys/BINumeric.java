// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public interface BINumeric
{
  double getNumeric();
  default BFacets getNumericFacets() { return BFacets.NULL; }
}
