/*
 * Defines a frozen enumeration of four load control states. Each state is a singleton built from a
 * fixed ordinal from 0 to 3. Lookup works by ordinal or by key through the enum range shared by
 * every member.
 */
package com.ca.adr.report;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The load control state reported by BTelemetryStatusReport.
 */
public final class BCadrLoadControlState
    extends BFrozenEnum
{
        /**
         * These ordinals are the stored values, and each matches one of the singletons below, so a
         * new state needs both a new ordinal and a matching instance.
         */
        public static final int OADR_CAPACITY = 0;
        public static final int OADR_LEVEL_OFFSET = 1;
        public static final int OADR_PERCENT_OFFSET = 2;
        public static final int OADR_SET_POINT = 3;

        public static final BCadrLoadControlState oadrCapacity = new BCadrLoadControlState(OADR_CAPACITY);
        public static final BCadrLoadControlState oadrLevelOffset = new BCadrLoadControlState(OADR_LEVEL_OFFSET);
        public static final BCadrLoadControlState oadrPercentOffset = new BCadrLoadControlState(OADR_PERCENT_OFFSET);
        public static final BCadrLoadControlState oadrSetPoint = new BCadrLoadControlState(OADR_SET_POINT);

  /**
   * Get the Enum item from the ordinal.
   */
  public static BCadrLoadControlState make(int ordinal)
  {
    // Any member's range would serve here; oadrCapacity is only the handle used to reach the
    // shared range.
    return (BCadrLoadControlState)oadrCapacity.getRange().get(ordinal, false);
  }

  /**
   * Get the Enum item from string key.
   */
  public static BCadrLoadControlState make(String key)
  {
    return (BCadrLoadControlState)oadrCapacity.getRange().get(key);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCadrLoadControlState.class);
  /**
   * The constructor is private, so the four static instances are the only values that exist.
   */
  private BCadrLoadControlState(int ordinal)
  {
    super(ordinal);
  }

  /**
   * DEFAULT is the same instance as oadrCapacity, which has ordinal 0.
   */
  public static final BCadrLoadControlState DEFAULT = oadrCapacity;
}
