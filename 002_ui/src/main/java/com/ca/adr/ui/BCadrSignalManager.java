/*
 * Defines a Workbench manager view over Cadr signal components. The model lists only BCadrSignal
 * components with their id, name, type, unit and targets. The controller clears the New and Edit
 * command flags and sends double-clicks on the Shortcuts column to that column.
 */
package com.ca.adr.ui;

import com.ca.adr.event.BCadrSignal;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

public class BCadrSignalManager extends BAbstractManager {
    
    @Override
    public Type getType() { return TYPE; }
    
    public static final Type TYPE = Sys.loadType(BCadrSignalManager.class);

    @Override
    protected final MgrController makeController() { return new Controller(this); }
    
    @Override
    protected final MgrModel makeModel() { return new Model(this); }
    
    @SuppressWarnings("serial")
    public static class Controller extends MgrController {
        public Controller(BCadrSignalManager mgr) { 
            super(mgr); 
            // Flags 0 keep the New and Edit commands out of this view's menu bar and toolbars.
            newCommand.setFlags(0);
            edit.setFlags(0);
        }
        
        @Override
        public void cellDoubleClicked(BMgrTable table, 
                BMouseEvent event, int row, int col)
        {
            MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
            // Any column other than Shortcuts gets MgrController's normal double-click handling.
            if (mgrCol instanceof Shortcuts) 
                ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
            else
                super.cellDoubleClicked(table, event, row, col);

        }
    }
    
    @SuppressWarnings("serial")
    static class Model extends MgrModel {
        public Model(BCadrSignalManager manager) {
            super(manager);
        }
        
        @Override
        public Type[] getIncludeTypes() {
            // Children of any other type are not listed.
            return new Type[] 
                { BCadrSignal.TYPE
                };
        }
        
        protected MgrColumn[] makeColumns() {
            // Column flags: editable = 1, unseen = 2
            int editableUnseen = 3;
            // The name column has flags 3 (editable | unseen), so signals can be renamed here
            // although the column starts hidden. The property columns get no flag argument.
            return new MgrColumn[]
                {   new MgrColumn.Name(editableUnseen),
                    new MgrColumn.Type(),
                    new Shortcuts(),
                    new MgrColumn.Prop(BCadrSignal.signalId),
                    new MgrColumn.Prop(BCadrSignal.signalName),
                    new MgrColumn.Prop(BCadrSignal.signalType),
                    new MgrColumn.Prop(BCadrSignal.unit),
                    new MgrColumn.Prop(BCadrSignal.targets)
                };
        }
    }
}
