/*
 * Frozen enum of four levels, normal, moderate, high and special, with ordinals 0–3 and normal as
 * the default. make looks values up by ordinal or tag through the range of the normal instance and
 * casts the result to this type.
 */
package com.ca.adr.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCadrSimpleLevel extends BFrozenEnum
{

    public final static int NORMAL   = 0;
    public final static int MODERATE = 1;
    public final static int HIGH     = 2;
    public final static int SPECIAL  = 3;

    public final static BCadrSimpleLevel normal   = new BCadrSimpleLevel(NORMAL);
    public final static BCadrSimpleLevel moderate = new BCadrSimpleLevel(MODERATE);
    public final static BCadrSimpleLevel high     = new BCadrSimpleLevel(HIGH);
    public final static BCadrSimpleLevel special  = new BCadrSimpleLevel(SPECIAL);

    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BCadrSimpleLevel.class);


    public static BCadrSimpleLevel make(int ordinal) {return (BCadrSimpleLevel)normal.getRange().get(ordinal, false);}

    public static BCadrSimpleLevel make(String tag) {return (BCadrSimpleLevel)normal.getRange().get(tag);}

    private BCadrSimpleLevel(int ordinal) {super(ordinal);}

    /**
     * DEFAULT is the same object as normal, so an identity comparison against either one matches.
     */
    public static final BCadrSimpleLevel DEFAULT = normal;
    
}
