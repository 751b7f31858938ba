/*
 * Signal targets built on BCadrTargets, sharing the same wildcard convention as the event variant.
 * NULL, which is also DEFAULT, is the single wildcard instance. decodeFromString turns null,
 * empty, wildcard or equal-to-NULL encodings into it, so isNull is an identity test. The make
 * factories all start from NULL, either decoding or adding key/value pairs.
 */
package com.ca.adr.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCadrSignalTargets
    extends BCadrTargets
{

    public static final BCadrSignalTargets DEFAULT = new BCadrSignalTargets(WILD);
    public static final BCadrSignalTargets NULL = DEFAULT;

    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BCadrSignalTargets.class);

    private BCadrSignalTargets() {}

    private BCadrSignalTargets(String encoded)
    {
        super(encoded);
    }

    @Override
    public BObject decodeFromString(String s)
    {
        if (s == null) return NULL;
        if (s.length() == 0) return NULL;

        if (s.equals(WILD)) return NULL;

        BCadrSignalTargets ret = new BCadrSignalTargets(s);
        // Parsed values equal to the wildcard collapse to NULL so identity-based isNull stays
        // consistent with equals.
        if (ret.equals(NULL)) return NULL;

        return ret;
    }

    @Override
    public BCadrTargets getNull()
    {
        return NULL;
    }

    @Override
    public boolean isNull()
    {
        return this == NULL;
    }

    public static BCadrTargets make(String encoded)
    {
        return (BCadrTargets)NULL.decodeFromString(encoded);
    }

    public static BCadrTargets make(String key, String value)
    {
        // Empty or null parts default to the wildcard. make("", "") therefore returns NULL, while
        // make("k", null) adds the pair (k, WILD).
        if ((key == null) || (key.length() == 0)) key = WILD;
        if ((value == null) || (value.length() == 0)) value = WILD;
        if (key.equals(WILD) && value.equals(WILD)) return NULL;

        return NULL.add(key, value);
    }

    /**
     * <code>entries</code> is an array containing key,value pairs [["key", "value"],...]
     */
    public static BCadrTargets make(String[][] entries)
    {
        BCadrTargets ret = NULL;
        // Each add result replaces ret. A zero-length array returns NULL unchanged, and each inner
        // array needs two elements.
        for (String[] entry : entries) ret = ret.add(entry[0], entry[1]);
        return ret;
    }

    @Override
    protected BCadrTargets newInstance()
    {
        // Blank instance of this subclass, so instances made through newInstance stay signal
        // targets.
        return new BCadrSignalTargets();
    }
}
