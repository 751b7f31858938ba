/*
 * Frozen enum of demand-response event states, with ordinals 0–8 running from idle to cancelled
 * and idle as the default. Lookups by ordinal or tag go through the range of the idle instance.
 * Helpers treat completed, optOut and cancelled as finished and ramp alone as ramping.
 */
package com.ca.adr.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCadrEventState extends BFrozenEnum
{

    public final static int IDLE      = 0;
    public final static int FAR       = 1;
    public final static int NEAR      = 2;
    public final static int RAMP      = 3;
    public final static int ACTIVE    = 4;
    public final static int RECOVERY  = 5;
    public final static int COMPLETED = 6;
    public final static int OPT_OUT   = 7;
    public final static int CANCELLED = 8;

    public final static BCadrEventState idle      = new BCadrEventState(IDLE);
    public final static BCadrEventState far       = new BCadrEventState(FAR);
    public final static BCadrEventState near      = new BCadrEventState(NEAR);
    public final static BCadrEventState ramp      = new BCadrEventState(RAMP);
    public final static BCadrEventState active    = new BCadrEventState(ACTIVE);
    public final static BCadrEventState recovery  = new BCadrEventState(RECOVERY);
    public final static BCadrEventState completed = new BCadrEventState(COMPLETED);
    public final static BCadrEventState optOut    = new BCadrEventState(OPT_OUT);
    public final static BCadrEventState cancelled = new BCadrEventState(CANCELLED);

    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BCadrEventState.class);

    /**
     * Both make methods use the idle instance's range, which holds the nine instances declared
     * above, and cast the result to this type.
     */
    public static BCadrEventState make(int ordinal) {return (BCadrEventState)idle.getRange().get(ordinal, false);}

    public static BCadrEventState make(String tag) {return (BCadrEventState)idle.getRange().get(tag);}

    private BCadrEventState(int ordinal) {super(ordinal);}

    public static final BCadrEventState DEFAULT = idle;

    /**
     * Identity comparison works because frozen enum values are singletons. Recovery and active are
     * not finished, so only the final three states stop an event.
     */
    public boolean isFinished() {return this == completed || this == optOut || this == cancelled;}

    public boolean isRamp() {return this == ramp;}    
}
