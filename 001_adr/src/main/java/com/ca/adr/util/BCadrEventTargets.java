/*
 * Event targets built on BCadrTargets, where the wildcard encoding is the single shared NULL (also
 * DEFAULT) instance. Every factory goes through decodeFromString or an add on NULL.
 * decodeFromString folds null, empty, wildcard, or anything equal to NULL back to that one
 * instance, so isNull can test by identity.
 */
package com.ca.adr.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCadrEventTargets
    extends BCadrTargets
{

    public static final BCadrEventTargets DEFAULT = new BCadrEventTargets(WILD);
    public static final BCadrEventTargets NULL = DEFAULT;

    @Override
    public Type getType() {return TYPE;}
    public static final Type TYPE = Sys.loadType(BCadrEventTargets.class);

    private BCadrEventTargets() {}

    private BCadrEventTargets(String encoded)
    {
        super(encoded);
    }

    @Override
    public BObject decodeFromString(String s)
    {
        if (s == null) return NULL;
        if (s.length() == 0) return NULL;

        if (s.equals(WILD)) return NULL;

        BCadrEventTargets ret = new BCadrEventTargets(s);
        // An encoding that parses to the same value as the wildcard is swapped for NULL; otherwise
        // isNull would report false for an equal object.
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
        // A missing key or value becomes the wildcard. If both are wildcards the result is NULL;
        // for example make(null, "x") adds the pair (WILD, "x").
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
        // Starts from NULL and replaces ret with each add's result. An empty array yields NULL,
        // and every entry needs at least two elements.
        for (String[] entry : entries) ret = ret.add(entry[0], entry[1]);
        return ret;
    }

    @Override
    protected BCadrTargets newInstance()
    {
        // Returns a blank instance of this subclass, so instances made through newInstance keep
        // the event-targets type.
        return new BCadrEventTargets();
    }
}
