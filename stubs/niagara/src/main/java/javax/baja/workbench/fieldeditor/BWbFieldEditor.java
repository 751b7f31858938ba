// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.WbRegistry;

public class BWbFieldEditor extends BWbEditor
{
  /** A new field editor registered on the value's type, else a plain one that gives back what it loaded. */
  public static BWbFieldEditor makeFor(BValue value, BFacets facets)
  {
    BWbEditor fe = WbRegistry.make("fieldEditor", value);
    return fe != null ? (BWbFieldEditor) fe : new BWbFieldEditor();
  }

  public void setContent(BWidget content) { put("content", content); }
}
