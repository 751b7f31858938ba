// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;

public class BWbFieldEditor extends BWbEditor
{
  /** No editors are registered by type: this is a plain one that gives back what it loaded. */
  public static BWbFieldEditor makeFor(BValue value, BFacets facets) { return new BWbFieldEditor(); }

  public void setContent(BWidget content) { put("content", content); }
}
