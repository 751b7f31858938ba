/*
 * Builds a dialog pane that lists the key/value entries of a BCadrTargets value as editable rows
 * and rebuilds a new value from them when confirmed. The constructor turns each entry into a Row,
 * sorts the rows by key and lays them out in a four-column grid. add, deleteAll and delete change
 * the row list, set the modified flag and redraw the grid, while edits inside a row reach the flag
 * through the setModified action linked from the row's widgets. open shows the pane in an
 * OK/Cancel dialog for a field editor and calls save only when OK is pressed.
 */
package com.ca.adr.ui;

import com.ca.adr.util.BCadrEventTargets;
import com.ca.adr.util.BCadrTargets;

import java.util.ArrayList;
import java.util.Comparator;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.text.BTextEditor;

/**
 * Allow editing of the targets of a BCadrTargets value
 *
 */
public class BCadrTargetsEditor extends BEdgePane
{

    /**
     * Leaves targets and table null and rows empty, so the pane has no content unless it is built
     * through the other constructor.
     */
    public BCadrTargetsEditor()
    {
    }

    public BCadrTargetsEditor(BCadrTargets targets, boolean is2b, boolean readonly)
    {

        this.targets = targets;
        // Event targets get the wider key list in load and "groupID" as the default key for new
        // rows; any other targets value offers only "endDeviceAsset".
        this.eventTargets = (targets instanceof BCadrEventTargets);
        this.is2b = is2b;
        this.readonly = readonly;

        BConstrainedPane cp = new BConstrainedPane();
        cp.setMinHeight(300);
        cp.setMinWidth(500);
        // makeTable must run before any drawTable call because it creates the grid that drawTable
        // fills.
        cp.setContent(makeTable());
        setCenter(cp);

        // Rows added while loading leave modified false, so opening the dialog and pressing OK
        // without edits returns the same targets object.
        ArrayList<BCadrTargets.Entry> entries = (ArrayList<BCadrTargets.Entry>)targets.getAllEntries(new ArrayList());
        for (BCadrTargets.Entry e : entries)
        {
            addRow(e.getKey(), e.getValue());
        }
        // Sorting happens before the first draw so rows appear in key order, with null keys first.
        rows.sort(new RowComparator());
        setTop(makeButtons());
        drawTable();
    }

    /*************************************************************************
     Action (Event) Handling
     *************************************************************************/
    public void add()
    {
        if (eventTargets)
            addRow("groupID", "");
        else
            addRow("endDeviceAsset", "");
        // The flag is set directly because adding an empty row fires none of the linked widget
        // events.
        modified = true;
        drawTable();
    }

    public void deleteAll()
    {
        // Returning early on an empty list keeps a clear of nothing from marking the editor
        // modified.
        if (rows.size() == 0)
            return;
        rows.clear();
        modified = true;
        drawTable();
    }

    public void delete(Row row)
    {
        int i = rows.size();
        // Rows are matched by identity, walking from the end. Only the first match found is
        // removed, and a row not in the list leaves modified unchanged, though the grid is still
        // redrawn.
        while (--i >= 0)
        {
            if (rows.get(i) == row)
            {
                rows.remove(i);
                modified = true;
                break;
            }
        }
        drawTable();
    }

    public void setModified()
    {
        // Row widgets are linked to this action, and invoking it runs doSetModified, which sets
        // the flag.
        invoke(setModified, null, null);
    }

    public void doSetModified()
    {
        modified = true;
    }

    /**
     * The dialog starts from the field editor's current targets. On Cancel, or any result other
     * than 1, that same object is returned, so the caller can detect a change by comparing
     * references.
     */
    protected static BCadrTargets open(BCadrTargetsFE fe, boolean is2b, boolean readonly)
    {
        BCadrTargets value = fe.getTargets();
        BCadrTargetsEditor ed = new BCadrTargetsEditor(value, is2b, readonly);
        String title;
        if (ed.eventTargets)
            title = Ui.lex("eventTargets");
        else
            title = Ui.lex("signalTargets");
        // 3 = OK and Cancel buttons, 1 = OK pressed
        int res = BDialog.open(fe, title, ed, 3);
        if (res == 1)
        {
            value = ed.save();
        }
        return value;
    }

    protected BCadrTargets save()
    {

        // Returning the original object when nothing changed keeps its identity, which
        // BCadrTargetsFE.doEdit relies on to skip marking itself modified.
        if (!modified)
            return targets;
        // Starts from targets.getNull() and folds each row in with add, taking the value that each
        // add returns as the next accumulator.
        BCadrTargets ret = targets.getNull();
        // Sorting again orders the entries by key even for rows appended by add after the
        // constructor's sort.
        rows.sort(new RowComparator());
        for (Object row : rows)
        {
            Row r = (Row)row;
            // Rows with no selected key are skipped. The value text is taken as typed, so an empty
            // value is still added.
            if (r.key.getSelectedIndex() < 0) continue;
            ret = ret.add(r.key.getSelectedItem().toString(), r.val.getText());
        }
        return ret;
    }

    private void addRow(String key, String value)
    {
        // The Row constructor fills both drop-down lists through load before the row is stored.
        Row r = new Row(this, key, value);
        rows.add(r);

        // Four links cover key selection, Enter in the value field, typing in it and picking from
        // its list; each of them fires the setModified action.
        linkTo(r.key, BListDropDown.listActionPerformed, BCadrTargetsEditor.setModified);
        linkTo(r.val.getEditor(), BTextField.actionPerformed, BCadrTargetsEditor.setModified);
        linkTo(r.val.getEditor(), BTextEditor.textModified, BCadrTargetsEditor.setModified);
        linkTo(r.val, BTextDropDown.listActionPerformed, BCadrTargetsEditor.setModified);
    }

    private void drawTable()
    {
        // The grid is rebuilt from scratch each time. Each row fills one line of four cells: the
        // delete button, the key, a fixed " = " label and the value.
        table.removeAll();
        for (Object row : rows)
        {
            Row r = (Row)row;
            table.add(null, r.del);
            table.add(null, r.key);
            table.add(null, new BLabel(" = "));
            table.add(null, r.val);
        }
    }


    private void load(Row row, String key, String val)
    {
        BList list = row.key.getList();
        // The key choices depend on the eventTargets and is2b flags; non-event targets get a
        // single choice.
        if (eventTargets)
        {
            list.addItem("groupID");
            list.addItem("partyID");
            list.addItem("resourceID");
            list.addItem("venID");
            if (is2b)
            {
                list.addItem("endDeviceAsset");
                list.addItem("meterAsset");
                list.addItem("pointOfDelivery");
                list.addItem("pointOfReceipt");
                list.addItem("aggregatedPnode");
                list.addItem("pnode");
                list.addItem("serviceDeliveryPoint");
            }
        }
        else
        {
            list.addItem("endDeviceAsset");
        }
        // Example: a stored key "pnode" on non-event targets is not in the one-item list, so the
        // index stays negative and the key is appended and then selected.
        list.setSelectedItem(key);
        // unknown keys are added to the list so they can still be selected
        if (list.getSelectedIndex() < 0)
        {
            list.addItem(key);
            list.setSelectedItem(key);
        }

        // A stored value that is not among the fixed choices is appended so it still appears in
        // the list.
        list = row.val.getList();
        list.addItem("*");
        list.addItem("Baseboard_Header");
        list.addItem("Electric_Vehicle");
        list.addItem("Energy_Management_System");
        list.addItem("EVSE");
        list.addItem("Exterior_Lighting");
        list.addItem("Generation_Systems");
        list.addItem("Hot_tub");
        list.addItem("Interior_Lighting");
        list.addItem("Irrigation_Pump");
        list.addItem("Load_Control_Switch");
        list.addItem("Managed_Commercial_and_Industrial_Loads");
        list.addItem("Pool_Pump");
        list.addItem("RESU");
        list.addItem("Sauna");
        list.addItem("Simple_Residential_On_Off_Loads");
        list.addItem("Smart_Appliance");
        list.addItem("Smart_Energy_Module");
        list.addItem("Smart_Inverter");
        list.addItem("Storage");
        list.addItem("Strip_Heater");
        list.addItem("Thermostat");
        list.addItem("Water_Heater");
        list.addItem("x-{CUSTOM}");
        if (list.indexOfItem(val) < 0)
        {
            list.addItem(val);
        }
        // The text is set separately from the list, so the field shows the stored value whether or
        // not the list has it.
        row.val.setText(val);
    }

    private BWidget makeButtons()
    {
         butAdd = Ui.makeToolButton(new CmdAdd());
         // Read-only disables both toolbar buttons; each Row disables its own widgets in its
         // constructor.
         butAdd.setEnabled(!readonly);
         butDelAll = Ui.makeToolButton(new CmdDeleteAll());
         butDelAll.setEnabled(!readonly);

         BFlowPane fp = new BFlowPane(BHalign.left);
         fp.add(null, butAdd);
         fp.add(null, butDelAll);

       return new BBorderPane(fp, 3, 0, 3, 0);
    }

    private BWidget makeTable()
    {
        // Four columns match the four widgets that drawTable adds per row.
        table = new BGridPane(4);
        table.setHalign(BHalign.left);
        table.setValign(BValign.top);
        table.setRowGap(0);

        // The scroll pane lets a long row list grow past the constrained minimum size set in the
        // constructor.
        BBorderPane bp = new BBorderPane(table, 2, 0, 0, 0);
        return new BScrollPane(bp);
    }


    private static final BImage imgAdd     = BImage.make(BIcon.std("add.png"));
    private static final BImage imgDelete  = BImage.make(BIcon.std("delete.png"));

    /**
     * Toolbar command bound to the editor; running it calls add.
     */
    private class CmdAdd extends Command
    {
        CmdAdd()
        {
            super(BCadrTargetsEditor.this, Ui.lex("new"), imgAdd, null, null);
        }

        public CommandArtifact doInvoke()
        {
            add();
            return null;
        }
    }

    /**
     * Toolbar command that clears every row through deleteAll.
     */
    private class CmdDeleteAll extends Command
    {
        CmdDeleteAll()
        {
            super(BCadrTargetsEditor.this, Ui.lex("clearAll"), imgDelete, null, null);
        }

        public CommandArtifact doInvoke()
        {
            deleteAll();
            return null;
        }
    }

    /**
     * Static so Row can create it. It keeps the editor and its own row, so the button deletes
     * exactly that row by identity.
     */
    static class CmdDelete extends Command
    {
        CmdDelete(BCadrTargetsEditor ed, Row row)
        {
            super(ed, Ui.lex("delete"), imgDelete, null, null);
            this.ed = ed;
            this.row = row;
        }

        public CommandArtifact doInvoke()
        {
            ed.delete(row);
            return null;
        }

        final BCadrTargetsEditor ed;
        final Row row;
    }

    /**
     * One editable entry: a key drop-down, a value text drop-down and a delete button, all
     * disabled when the editor is read-only.
     */
    static class Row
    {
        public Row(BCadrTargetsEditor ed, String key, String val)
        {
            boolean ro = ed.readonly;
            this.key = new BListDropDown();
            this.key.setEnabled(!ro);
            this.val = new BTextDropDown(40, !ro);
            this.val.setEnabled(!ro);
            ed.load(this, key, val);
            // Created after load, so the delete command captures the row with its lists already
            // filled.
            del = new BButton(new CmdDelete(ed, this), false, true);
            del.setEnabled(!ro);
            del.setButtonStyle(BButtonStyle.toolBar);
            del.setBackground(BBrush.makeImage(BImage.NULL));
        }

        public final BListDropDown key;
        public final BTextDropDown val;
        public final BButton del;
    }

    /**
     * Orders rows by the selected key string, putting null keys first; for example, keys "venID",
     * null and "groupID" sort as null, "groupID", "venID".
     */
    static class RowComparator implements Comparator
    {
        public RowComparator()
        {
        }

        public int compare(Object o1, Object o2)
        {
            String key1 = (String)((Row)o1).key.getSelectedItem();
            String key2 = (String)((Row)o2).key.getSelectedItem();
            if (key1 == null)
            {
                if (key2 == null) return 0;
                else return -1;
            }
            else if (key2 == null) return 1;
            return key1.compareTo(key2);
        }
    }

    /**
     * Row objects in display order, changed by add, delete and deleteAll and sorted in the
     * constructor and in save.
     */
    final ArrayList rows = new ArrayList();
    
    BCadrTargets targets;
    BGridPane table;
    boolean eventTargets = true;
    boolean is2b = true;
    BButton butAdd;
    BButton butDelAll;
    
    /**
     * Set by any row edit, add or delete; save uses it to decide whether to rebuild the value.
     */
    boolean modified = false;
    boolean readonly = false;

    /**
     * Action with no argument that the row widgets link to; invoking it runs doSetModified.
     */
    public static final Action setModified = newAction(0, null);

    public Type getType()
    {
        return TYPE;
    }

    public static final javax.baja.sys.Type TYPE = Sys.loadType(BCadrTargetsEditor.class);

}
