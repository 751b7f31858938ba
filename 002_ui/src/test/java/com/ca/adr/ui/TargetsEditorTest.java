/*
 * Tests of how targets are edited. The first test opens a proxy extension's property sheet on a
 * station and drives the targets field editor and its dialog through BDialog.user. The other two
 * build BCadrTargetsEditor directly and check its rows, the keys and values it offers, its buttons
 * and what save returns. The row and rows helpers read the editor's package-visible fields.
 */
package com.ca.adr.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BOadrVen2a;
import com.ca.adr.point.BCadrProxyExt;
import com.ca.adr.util.BCadrEventTargets;
import com.ca.adr.util.BCadrSignalTargets;
import com.ca.adr.util.BCadrTargets;

import javax.baja.control.BNumericPoint;
import javax.baja.sys.BComponent;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.workbench.BWbEditor;

import org.junit.jupiter.api.Test;

class TargetsEditorTest
{
  @Test
  void proxyExtSheetEditsTheTargetsWithTheVensKeysAndSavesThem() throws Exception
  {
    BCadrEventTargets t = (BCadrEventTargets) BCadrEventTargets.make("venID", "v1");
    BNumericPoint p = new BNumericPoint();
    BCadrProxyExt ext = new BCadrProxyExt();
    ext.setEventTargets(t);
    p.setProxyExt(ext);
    try (Stn s = new Stn(new BOadrVen2a()))
    {
      // The point goes under a 2a VEN before the sheet is opened; later the dialog's key list is
      // checked to lack pnode, as in the third test's editor built with a false first flag.
      s.device.getPoints().add("p1", p);
      BWbEditor sheet = s.open(ext);
      BCadrTargetsFE fe = (BCadrTargetsFE) sheet.get("eventTargets");
      // The content holds a text field showing the targets and a button whose command opens the
      // editor.
      BComponent[] kids = ((BComponent) fe.get("content")).getChildComponents();
      assertEquals("venID=v1", ((BTextField) kids[0]).getText());
      Command edit = ((BButton) kids[1]).getCommand();
      // With no user hook set, this edit leaves the value identical and unmodified.
      edit.invoke();
      assertSame(t, fe.saveValue());
      assertFalse(fe.isModified());

      // Called with the dialog's title and content in place of showing them. Returning 1 confirms,
      // as the changed value saved afterwards shows.
      BDialog.user = (title, content) -> {
        BCadrTargetsEditor ed = (BCadrTargetsEditor) content;
        assertTrue(row(ed, 0).key.getList().indexOfItem("pnode") < 0);
        // Adds a groupID row with an empty value, which is saved as "*" and sorted ahead of venID.
        ed.add();
        return 1;
      };
      edit.invoke();
      sheet.saveValue();
      assertEquals("groupID=*,venID=v1", ext.getEventTargets().toString(null));
    }
    finally
    {
      // Runs even when an assertion fails, so the hook does not leak into other tests.
      BDialog.user = null;
    }
  }

  @Test
  void editorListsSortedRowsWithTheKeysOfferedAndSavesWhatWasChanged() throws Exception
  {
    BCadrTargets t = BCadrEventTargets.make(new String[][] { { "venID", "v1" }, { "groupID", "g1" }, { "odd", "x" } });
    BCadrTargetsEditor ed = new BCadrTargetsEditor(t, true, false);
    // Rows come sorted by key, and an unknown key such as odd is kept.
    assertEquals("groupID=g1,odd=x,venID=v1", rows(ed));
    // Four child components per row: three rows give 12.
    assertEquals(12, ed.table.getChildComponents().length);
    BCadrTargetsEditor.Row r = row(ed, 0);
    assertTrue(r.key.getList().indexOfItem("pnode") > 0);
    // Row 1 holds the unknown key odd, and it is still selected, at index 11.
    assertEquals(11, row(ed, 1).key.getSelectedIndex());
    // An editor with no changes returns the very same targets object.
    assertSame(t, ed.save());

    r.val.getEditor().setText("g2");
    assertEquals("groupID=g2,odd=x,venID=v1", ed.save().toString(null));
    // A fresh editor each time. The saves from t start from g1 again, so an earlier save did not
    // alter t.
    ed = new BCadrTargetsEditor(t, true, false);
    row(ed, 2).key.getList().setSelectedItem("partyID");
    assertEquals("groupID=g1,odd=x,partyID=v1", ed.save().toString(null));
    ed = new BCadrTargetsEditor(t, true, false);
    row(ed, 2).val.getList().setSelectedItem("EVSE");
    assertEquals("groupID=g1,odd=x,venID=EVSE", ed.save().toString(null));

    ed = new BCadrTargetsEditor(t, true, false);
    ed.butAdd.getCommand().invoke();
    // An added row is appended at the end unsorted. Only save sorts, keeps duplicate keys in their
    // order and turns the empty value into "*".
    assertEquals("groupID=g1,odd=x,venID=v1,groupID=", rows(ed));
    assertEquals("groupID=g1,groupID=*,odd=x,venID=v1", ed.save().toString(null));
    row(ed, 0).del.getCommand().invoke();
    assertEquals("groupID=,odd=x,venID=v1", rows(ed));
    // Deleting the first row leaves the added row first: three rows, 12 children.
    assertEquals(12, ed.table.getChildComponents().length);
    ed.butDelAll.getCommand().invoke();
    assertEquals(0, ed.table.getChildComponents().length);
    // An empty editor saves the NULL constant rather than an empty targets object.
    assertSame(BCadrEventTargets.NULL, ed.save());
  }

  @Test
  void keysOfferedFollowTheVersionAndKindAndReadonlyDisablesEditing() throws Exception
  {
    BCadrTargetsEditor.Row r = row(new BCadrTargetsEditor(BCadrEventTargets.make("venID", "v"), false, false), 0);
    assertEquals(3, r.key.getSelectedIndex());
    assertTrue(r.key.getList().indexOfItem("pnode") < 0);

    // Signal targets with the last flag true: the keys offered start with endDeviceAsset and leave
    // out venID.
    BCadrTargetsEditor ed = new BCadrTargetsEditor(BCadrSignalTargets.make("endDeviceAsset", "EVSE"), true, true);
    r = row(ed, 0);
    assertEquals(0, r.key.getSelectedIndex());
    assertTrue(r.key.getList().indexOfItem("venID") < 0);
    assertFalse(ed.butAdd.isEnabled() || ed.butDelAll.isEnabled() || r.del.isEnabled() || r.key.isEnabled());
    // Calling add directly still appends a row, even though the add button is disabled.
    ed.add();
    assertEquals("endDeviceAsset=EVSE,endDeviceAsset=*", ed.save().toString(null));
  }

  private static BCadrTargetsEditor.Row row(BCadrTargetsEditor ed, int i)
  {
    return (BCadrTargetsEditor.Row) ed.rows.get(i);
  }

  /**
   * Lists rows in editor order as key=value, showing an empty value as empty rather than "*".
   */
  private static String rows(BCadrTargetsEditor ed)
  {
    StringBuilder b = new StringBuilder();
    for (Object o : ed.rows)
    {
      BCadrTargetsEditor.Row r = (BCadrTargetsEditor.Row) o;
      b.append(b.length() > 0 ? "," : "").append(r.key.getSelectedItem()).append('=').append(r.val.getText());
    }
    return b.toString();
  }
}
