// Stand-in of the station framework (javax.baja), written from the project's callers.
package com.tridium.asm;

import java.io.ByteArrayOutputStream;

/** A growing byte buffer. */
public class Buffer
{
  public void append(byte[] b) { out.writeBytes(b); }
  public byte[] toByteArray() { return out.toByteArray(); }

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
}
