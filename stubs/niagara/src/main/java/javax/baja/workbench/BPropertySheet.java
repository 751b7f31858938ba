// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * The view a component opens in where none is registered: for each property, the field editor
 * made for its value, loaded with it and held as the child widget named after the property.
 * Saving sets each property whose field editor was modified to what that editor saves.
 */
public class BPropertySheet extends BWbEditor
{
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    BComplex c = (BComplex) value;
    for (SlotCursor p = c.getProperties(); p.next();)
    {
      BWbFieldEditor fe = BWbFieldEditor.makeFor(p.get(), c.getSlotFacets(p.slot()));
      fe.loadValue(p.get(), cx);
      put(p.property().getName(), fe);
    }
  }

  protected BObject doSaveValue(BObject value, Context cx) throws Exception
  {
    BComplex c = (BComplex) value;
    for (SlotCursor p = c.getProperties(); p.next();)
    {
      Property prop = p.property();
      BWbEditor fe = (BWbEditor) get(prop.getName());
      if (fe.isModified()) c.set(prop, (BValue) fe.saveValue(), cx);
    }
    return value;
  }
}
