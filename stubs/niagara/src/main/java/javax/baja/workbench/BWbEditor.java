// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.workbench;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;

/** Edits a value: loadValue hands it to doLoadValue, saveValue takes doSaveValue's answer. */
public class BWbEditor extends BWidget
{
  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    try
    {
      doLoadValue(value, cx);
    }
    catch (Exception x)
    {
      throw new IllegalStateException(x);
    }
    modified = false;
  }

  public BObject saveValue() throws Exception
  {
    value = doSaveValue(value, null);
    modified = false;
    return value;
  }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}
  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  public BObject getCurrentValue() { return value; }
  public void setModified() { modified = true; }
  public boolean isModified() { return modified; }
  public boolean isReadonly() { return false; }

  private BObject value;
  private boolean modified;
}
