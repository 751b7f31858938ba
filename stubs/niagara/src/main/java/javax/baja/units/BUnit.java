// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.units;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** One instance per unit name. */
public final class BUnit extends BSimple
{
  public static final BUnit NULL = new BUnit("null", "");

  public static BUnit getUnit(String name)
  {
    // Any name makes a unit here, its symbol taken from SYMBOLS or else the name itself; Niagara's
    // BUnit takes its units only from its unit database.
    return units.computeIfAbsent(name, n -> new BUnit(n, SYMBOLS.getOrDefault(n, n)));
  }

  private BUnit(String name, String symbol)
  {
    this.name = name;
    this.symbol = symbol;
  }

  public boolean isNull() { return this == NULL; }
  public String getUnitName() { return name; }
  public String getSymbol() { return symbol; }
  @Override public String toString(Context cx) { return name; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnit.class);

  private static final Map<String, String> SYMBOLS = Map.ofEntries(
    Map.entry("watt", "W"), Map.entry("kilowatt", "kW"), Map.entry("megawatt", "MW"), Map.entry("gigawatt", "GW"),
    Map.entry("watt hour", "Wh"), Map.entry("kilowatt hour", "kWh"), Map.entry("megawatt hour", "MWh"),
    Map.entry("volt ampere", "VA"), Map.entry("kilovolt ampere", "kVA"), Map.entry("megavolt ampere", "MVA"),
    Map.entry("volt ampere hour", "VAh"), Map.entry("kilovolt ampere hour", "kVAh"), Map.entry("megavolt ampere hour", "MVAh"),
    Map.entry("volt ampere reactive", "var"), Map.entry("kilovolt ampere reactive", "kvar"), Map.entry("megavolt ampere reactive", "Mvar"),
    Map.entry("volt ampere hour reactive", "varh"), Map.entry("kilovolt ampere hour reactive", "kvarh"), Map.entry("megavolt ampere hour reactive", "Mvarh"),
    Map.entry("dollar", "$"));
  private static final Map<String, BUnit> units = new ConcurrentHashMap<>();
  private final String name;
  private final String symbol;
}
