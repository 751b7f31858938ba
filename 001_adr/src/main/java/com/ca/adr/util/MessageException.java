/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.ca.adr.util;

public class MessageException
  extends RuntimeException
{
  public MessageException(String message)
  {
    super(message);
  }
}
