/*
 * Defines a Workbench manager view where users create telemetry status and usage reports and edit
 * their settings directly in the table. The model lists BCadrReport components and offers the two
 * telemetry report types for creation. The controller routes double-clicks on the Shortcuts column
 * to that column and all other double-clicks to MgrController. Niagara builds both parts through
 * makeController and makeModel.
 */
package com.ca.adr.ui;

import com.ca.adr.report.BCadrReport;
import com.ca.adr.report.BTelemetryStatusReport;
import com.ca.adr.report.BTelemetryUsageReport;
import com.ca.adr.util.Util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BCadrReportManager extends BAbstractManager {
    
    @Override
    public Type getType() { return TYPE; }
    
    public static final Type TYPE = Sys.loadType(BCadrReportManager.class);

    @Override
    protected final MgrController makeController() { return new Controller(this); }
    
    @Override
    protected final MgrModel makeModel() { return new Model(this); }
    
    @SuppressWarnings("serial")
    public static class Controller extends MgrController {
        public Controller(BCadrReportManager mgr) {
            super(mgr);
        }
        
        @Override
        public void cellDoubleClicked(BMgrTable table, 
                BMouseEvent event, int row, int col)
        {
            MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
            if (mgrCol instanceof Shortcuts) 
                ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
            else
                super.cellDoubleClicked(table, event, row, col);

        }
    }
    
    @SuppressWarnings("serial")
    static class Model extends MgrModel {
        public Model(BCadrReportManager manager) {
            super(manager);
        }
        
        @Override
        public Type[] getIncludeTypes() {
            // Rows are limited to BCadrReport components.
            return new Type[] 
                { BCadrReport.TYPE
                };
        }
        
        @Override
        public MgrTypeInfo[] getNewTypes() {
            // These are the report types offered by the New command.
            return new MgrTypeInfo[]
                { MgrTypeInfo.make(BTelemetryStatusReport.TYPE),
                  MgrTypeInfo.make(BTelemetryUsageReport.TYPE)
                }; 
        }
        
        protected MgrColumn[] makeColumns() {
            // Column flags: editable = 1, unseen = 2
            int editable = 1;
            // The name, source, program, resource, facets and load control state columns are
            // visible and editable in place. Fault cause gets flag 0 and cannot be edited. The
            // load control state column is a PropPathColumn built from a lexicon label and the
            // name loadControlState, not from a Property.
            return new MgrColumn[]
                {   new MgrColumn.Name(editable) ,
                    new MgrColumn.Type(0),
                    new Shortcuts(),
                    new MgrColumn.Prop(BCadrReport.source,editable),
                    new MgrColumn.Prop(BCadrReport.program,editable),
                    new MgrColumn.Prop(BCadrReport.resource,editable),
                    new MgrColumn.Prop(BCadrReport.facets,editable),
                    new PropPathColumn(Util.lex("loadControlState"),"loadControlState",editable),
                    new MgrColumn.Prop(BCadrReport.faultCause,0)
                 };
        }
    }
}
