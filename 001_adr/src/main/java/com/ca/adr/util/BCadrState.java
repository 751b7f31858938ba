/*
 * Frozen enum of connection states (connecting, connected, disconnecting, disconnected), with
 * connecting as the default. The predicates compare identity against the singleton instances.
 * isEngaged groups connecting with connected, and isDisengaged groups disconnecting with
 * disconnected, so each state belongs to exactly one group.
 */
package com.ca.adr.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCadrState extends BFrozenEnum
{

    public final static int CONNECTING    = 0;
    public final static int CONNECTED     = 1;
    public final static int DISCONNECTING = 2;
    public final static int DISCONNECTED  = 3;

    public final static BCadrState connecting    = new BCadrState(CONNECTING);
    public final static BCadrState connected     = new BCadrState(CONNECTED);
    public final static BCadrState disconnecting = new BCadrState(DISCONNECTING);
    public final static BCadrState disconnected  = new BCadrState(DISCONNECTED);

    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BCadrState.class);

    public static BCadrState make(int ordinal) {return (BCadrState)connecting.getRange().get(ordinal, false);}

    public static BCadrState make(String tag) {return (BCadrState)connecting.getRange().get(tag);}

    private BCadrState(int ordinal) {super(ordinal);}

    /**
     * The default is connecting rather than disconnected, so a fresh value reports isEngaged true.
     */
    public static final BCadrState DEFAULT = connecting;

    public boolean isConnected() {return this == connected;}

    public boolean isConnecting() {return this == connecting;}

    public boolean isDisconnected() {return this == disconnected;}

    public boolean isDisconnecting() {return this == disconnecting;}
    
    /**
     * Each transitional state is grouped with the state it moves toward: disconnecting with
     * disconnected here, and connecting with connected in isEngaged.
     */
    public boolean isDisengaged() {return isDisconnected() || isDisconnecting();}
    
    public boolean isEngaged() {return isConnected() || isConnecting();}
}
