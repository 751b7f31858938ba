/*
 * Gives any implementing class level-named logging helpers that all write to one shared
 * java.util.logging logger: debug maps to FINER, trace to FINEST, info to INFO, warn to WARNING
 * and error to SEVERE. Each level has a boolean check and overloads for a plain message, message
 * parameters and a Throwable. Message-only and parameter forms drop a null message, while the
 * Throwable forms log even when the message is null.
 */
package com.ca.adr.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface Logging
{
  /**
   * Callers can test this before building costly arguments; under the default logging
   * configuration, which keeps the root level at INFO, this returns false.
   */
  default boolean debug() { return LOGGER.isLoggable(Level.FINER); }
  default void debug(String msg) { if(msg != null) LOGGER.log(Level.FINER, msg); }
  default void debug(String msg, Object param) { if(msg != null) LOGGER.log(Level.FINER, msg, param); }
  /**
   * The two- and three-parameter forms check the level first, so the Object array is allocated
   * only when the record will be kept; the single-parameter and varargs forms leave the level
   * check to the logger.
   */
  default void debug(String msg, Object param1, Object param2) { if(msg != null && debug()) LOGGER.log(Level.FINER, msg, new Object[] { param1, param2 }); }
  default void debug(String msg, Object param1, Object param2, Object param3) { if(msg != null && debug()) LOGGER.log(Level.FINER, msg, new Object[] { param1, param2, param3 }); }
  default void debug(String msg, Object... params) { if(msg != null) LOGGER.log(Level.FINER, msg, params); }
  /**
   * Throwable forms skip the null-message check, so a null msg still records the exception.
   */
  default void debug(String msg, Throwable x) { LOGGER.log(Level.FINER, msg, x); }
  default void debug(Throwable x) { LOGGER.log(Level.FINER, null, x); }

  default boolean error() { return LOGGER.isLoggable(Level.SEVERE); }
  default void error(String msg) { if(msg != null) LOGGER.log(Level.SEVERE, msg); }
  default void error(String msg, Object param) { if(msg != null) LOGGER.log(Level.SEVERE, msg, param); }
  default void error(String msg, Object param1, Object param2) { if(msg != null && error()) LOGGER.log(Level.SEVERE, msg, new Object[] { param1, param2 }); }
  default void error(String msg, Object param1, Object param2, Object param3) { if(msg != null && error()) LOGGER.log(Level.SEVERE, msg, new Object[] { param1, param2, param3 }); }
  default void error(String msg, Object... params) { if(msg != null) LOGGER.log(Level.SEVERE, msg, params); }
  default void error(String msg, Throwable x) { LOGGER.log(Level.SEVERE, msg, x); }
  default void error(Throwable x) { LOGGER.log(Level.SEVERE, null, x); }

  default boolean info() { return LOGGER.isLoggable(Level.INFO); }
  default void info(String msg) { if(msg != null) LOGGER.log(Level.INFO, msg); }
  default void info(String msg, Object param) { if(msg != null) LOGGER.log(Level.INFO, msg, param); }
  default void info(String msg, Object param1, Object param2) { if(msg != null && info()) LOGGER.log(Level.INFO, msg, new Object[] { param1, param2 }); }
  default void info(String msg, Object param1, Object param2, Object param3) { if(msg != null && info()) LOGGER.log(Level.INFO, msg, new Object[] { param1, param2, param3 }); }
  default void info(String msg, Object... params) { if(msg != null) LOGGER.log(Level.INFO, msg, params); }
  default void info(String msg, Throwable x) { LOGGER.log(Level.INFO, msg, x); }
  default void info(Throwable x) { LOGGER.log(Level.INFO, null, x); }

  default boolean trace() { return LOGGER.isLoggable(Level.FINEST); }
  default void trace(String msg) { if(msg != null) LOGGER.log(Level.FINEST, msg); }
  default void trace(String msg, Object param) { if(msg != null) LOGGER.log(Level.FINEST, msg, param); }
  default void trace(String msg, Object param1, Object param2) { if(msg != null && trace()) LOGGER.log(Level.FINEST, msg, new Object[] { param1, param2 }); }
  default void trace(String msg, Object param1, Object param2, Object param3) { if(msg != null && trace()) LOGGER.log(Level.FINEST, msg, new Object[] { param1, param2, param3 }); }
  default void trace(String msg, Object... params) { if(msg != null) LOGGER.log(Level.FINEST, msg, params); }
  default void trace(String msg, Throwable x) { LOGGER.log(Level.FINEST, msg, x); }
  default void trace(Throwable x) { LOGGER.log(Level.FINEST, null, x); }

  default boolean warn() { return LOGGER.isLoggable(Level.WARNING); }
  default void warn(String msg) { if(msg != null) LOGGER.log(Level.WARNING, msg); }
  /**
   * Unlike the other levels, warn has no one-, two- or three-parameter overloads, so warn(msg, a)
   * and warn(msg, a, b) resolve to this varargs form, which builds an array on every call.
   */
  default void warn(String msg, Object... params) { if(msg != null) LOGGER.log(Level.WARNING, msg, params); }
  default void warn(String msg, Throwable x) { LOGGER.log(Level.WARNING, msg, x); }
  default void warn(Throwable x) { LOGGER.log(Level.WARNING, null, x); }

  /**
   * Interface fields are implicitly public static final, so every implementor shares this one
   * logger and its level settings.
   */
  Logger LOGGER = Logger.getLogger("comfortAdr");
}
