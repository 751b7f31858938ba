// Stand-in of the station framework (javax.baja), written from the project's callers.
package com.tridium.sys.module;

import com.tridium.asm.Buffer;

/** Defines a class from a buffer's bytes; bytes that are not a class fail as the JDK fails. */
public final class AutoClassLoader extends ClassLoader
{
  private AutoClassLoader(ClassLoader parent) { super(parent); }

  public static Class<?> load(Class<?> owner, String name, Buffer buffer)
  {
    byte[] b = buffer.toByteArray();
    return new AutoClassLoader(owner.getClassLoader()).defineClass(name, b, 0, b.length);
  }
}
