// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.sys;

public final class BDynamicEnum extends BEnum
{
  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal); }
  private BDynamicEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }
  public String getTag() { return String.valueOf(ordinal); }
  public BEnumRange getRange() { return new BEnumRange(java.util.Map.of(getTag(), this)); }
  @Override public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum) o).ordinal == ordinal; }
  @Override public int hashCode() { return ordinal; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);
  private final int ordinal;
}
