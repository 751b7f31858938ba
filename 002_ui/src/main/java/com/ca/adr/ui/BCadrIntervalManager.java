/*
 * Defines a Workbench manager view over Cadr interval components. The controller clears the flags
 * of the New and Edit commands, and the model limits rows to BCadrInterval components. The table
 * shows name, type, uid, duration and payload columns.
 */
package com.ca.adr.ui;

import com.ca.adr.event.BCadrInterval;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

public class BCadrIntervalManager extends BAbstractManager {
    
    @Override
    public Type getType() { return TYPE; }
    
    public static final Type TYPE = Sys.loadType(BCadrIntervalManager.class);

    @Override
    protected final MgrController makeController() { return new Controller(this); }
    
    @Override
    protected final MgrModel makeModel() { return new Model(this); }
    
    @SuppressWarnings("serial")
    public static class Controller extends MgrController {
        public Controller(BCadrIntervalManager mgr) { 
            super(mgr); 
            // With flags 0, the New and Edit commands appear in none of this view's menu bar or
            // toolbars.
            newCommand.setFlags(0);
            edit.setFlags(0);
        }
        
        @Override
        public void cellDoubleClicked(BMgrTable table, 
                BMouseEvent event, int row, int col)
        {
            // Looks up the MgrColumn behind the clicked index and hands the click to that column
            // only when it is a Shortcuts column.
            MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
            if (mgrCol instanceof Shortcuts) 
                ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
            else
                super.cellDoubleClicked(table, event, row, col);

        }
    }
    
    @SuppressWarnings("serial")
    static class Model extends MgrModel {
        public Model(BCadrIntervalManager manager) {
            super(manager);
        }
        
        @Override
        public Type[] getIncludeTypes() {
            // Only BCadrInterval components become rows, and other children are left out.
            return new Type[] 
                { BCadrInterval.TYPE
                };
        }
        
        protected MgrColumn[] makeColumns() {
            // Column flags: editable = 1, unseen = 2
            int editableUnseen = 3;
            // The name column carries flags 3 (editable | unseen), so intervals can be renamed
            // from the table although the column starts hidden. The other columns get no flag
            // argument.
            return new MgrColumn[]
                {   new MgrColumn.Name(editableUnseen),
                    new MgrColumn.Type(),
                    new MgrColumn.Prop(BCadrInterval.uid),
                    new MgrColumn.Prop(BCadrInterval.duration),
                    new MgrColumn.Prop(BCadrInterval.payload)
                };
        }
    }
}
