// Stand-in of the station framework (javax.baja), written from the project's callers.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;

public final class Theme
{
  private Theme() {}

  public static TableTheme table() { return TABLE; }

  public static class TableTheme
  {
    public BBrush getGridBrush() { return GRID; }
  }

  private static final TableTheme TABLE = new TableTheme();
  private static final BBrush GRID = new BBrush("grid");
}
