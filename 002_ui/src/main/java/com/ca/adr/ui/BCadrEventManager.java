/*
 * Defines a Workbench manager view that shows Cadr event components as table rows. The controller
 * clears the flags of the New and Edit commands and routes double-clicks on the Shortcuts column
 * to that column. The model limits rows to BCadrEvent components and lays out a short summary with
 * the details hidden. Niagara builds both parts through makeController and makeModel.
 */
package com.ca.adr.ui;

import com.ca.adr.event.BCadrEvent;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

public class BCadrEventManager extends BAbstractManager {
    
    @Override
    public Type getType() { return TYPE; }
    
    public static final Type TYPE = Sys.loadType(BCadrEventManager.class);

    @Override
    protected final MgrController makeController() { return new Controller(this); }
    
    @Override
    protected final MgrModel makeModel() { return new Model(this); }
    
    @SuppressWarnings("serial")
    public static class Controller extends MgrController {
        public Controller(BCadrEventManager mgr) { 
            super(mgr);
            // A flag value of 0 places the New and Edit commands in none of the manager's menu bar
            // or toolbars, so this view offers no button for creating or editing events.
            newCommand.setFlags(0);
            edit.setFlags(0);
        }
        
        @Override
        public void cellDoubleClicked(BMgrTable table, 
                BMouseEvent event, int row, int col)
        {
            MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
            // Only the Shortcuts column gets its own double-click handling, and every other cell
            // falls back to MgrController's behaviour.
            if (mgrCol instanceof Shortcuts) 
                ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
            else
                super.cellDoubleClicked(table, event, row, col);

        }
    }
    
    @SuppressWarnings("serial")
    static class Model extends MgrModel {
        public Model(BCadrEventManager manager) {
            super(manager);
        }
        
        @Override
        public Type[] getIncludeTypes() {
            // Only BCadrEvent components become rows.
            return new Type[] 
                { BCadrEvent.TYPE
                };
        }
        
        protected MgrColumn[] makeColumns() {
            // Column flags: editable = 1, unseen = 2
            int editableUnseen = 3;
            int unseen = 2;
            // Flag 0 leaves a column visible and not editable, 2 (unseen) hides it at first, and 3
            // lets the name be edited while it starts hidden. The id, state, start, duration,
            // opt-in, test and comment columns form the visible summary. Program, targets, timing
            // and modification details start hidden.
            return new MgrColumn[]
                {   new MgrColumn.Type(0),
                    new MgrColumn.Name(editableUnseen),
                    new Shortcuts(),
                    new MgrColumn.Prop(BCadrEvent.eventId),
                    new MgrColumn.Prop(BCadrEvent.eventState),
                    new MgrColumn.Prop(BCadrEvent.start),
                    new MgrColumn.Prop(BCadrEvent.duration),
                    new MgrColumn.Prop(BCadrEvent.optIn,0),
                    new MgrColumn.Prop(BCadrEvent.testEvent,0),
                    new MgrColumn.Prop(BCadrEvent.program,unseen),
                    new MgrColumn.Prop(BCadrEvent.targets,unseen),
                    new MgrColumn.Prop(BCadrEvent.created,unseen),
                    new MgrColumn.Prop(BCadrEvent.ramp,unseen),
                    new MgrColumn.Prop(BCadrEvent.recovery,unseen),
                    new MgrColumn.Prop(BCadrEvent.tolerance,unseen),
                    new MgrColumn.Prop(BCadrEvent.modificationNumber,unseen),
                    new MgrColumn.Prop(BCadrEvent.modificationReason,unseen),
                    new MgrColumn.Prop(BCadrEvent.vtnComment,0)
                };
        }
    }
}
