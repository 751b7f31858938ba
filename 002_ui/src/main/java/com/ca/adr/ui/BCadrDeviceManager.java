/*
 * Defines the Workbench manager view for Cadr devices, built from a controller and a model that
 * Niagara obtains through makeController and makeModel. The model decides which child components
 * appear as rows, which types the New command offers and which columns the table shows. The
 * controller sends double-clicks on the Shortcuts column to that column and every other
 * double-click to the standard device controller. TYPE registers the class with the Niagara type
 * system, and getType returns it.
 */
package com.ca.adr.ui;

import com.ca.adr.BCadrDevice;
import com.ca.adr.BCadrDeviceFolder;
import com.ca.adr.BOadrVen2a;
import com.ca.adr.BOadrVen2b;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceController;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BCadrDeviceManager extends BDeviceManager {
    
    @Override
    public Type getType() { return TYPE; }
    
    /**
     * getType returns this value, so the two must stay tied to this class.
     */
    public static final Type TYPE = Sys.loadType(BCadrDeviceManager.class);

    @Override
    protected final MgrController makeController() { return new Controller(this); }
    
    @Override
    protected final MgrModel makeModel() { return new Model(this); }
    
    @SuppressWarnings("serial")
    public static class Controller extends DeviceController {
        public Controller(BCadrDeviceManager mgr) {
            super(mgr);
        }
        
        @Override
        public void cellDoubleClicked(BMgrTable table, 
                BMouseEvent event, int row, int col)
        {
            // Turns the table's column index into the MgrColumn object behind it, so the Shortcuts
            // test depends on the column object and not on its position.
            MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
            if (mgrCol instanceof Shortcuts) 
                ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
            else
                super.cellDoubleClicked(table, event, row, col);

        }
    }
    
    @SuppressWarnings("serial")
    static class Model extends DeviceModel {
        public Model(BCadrDeviceManager manager) {
            super(manager);
        }
        
        @Override
        public Type[] getIncludeTypes() {
            // Only components of these two types become rows, and other children of the current
            // component are left out of the table.
            return new Type[] 
                { BCadrDevice.TYPE,
                  BCadrDeviceFolder.TYPE
                };
        }
        
        @Override
        public MgrTypeInfo[] getNewTypes() {
            // These are the types a user can create from this view. BCadrDeviceFolder is listed
            // above but is not offered here.
            return new MgrTypeInfo[]
                { MgrTypeInfo.make(BOadrVen2b.TYPE),
                  MgrTypeInfo.make(BOadrVen2a.TYPE)
                }; 
        }
        
        protected MgrColumn[] makeColumns() {
            // Column flags: editable = 1, unseen = 2
            int unseen = 2;
            // 3 is editable and unseen combined (1 | 2), so the column can be edited but starts
            // hidden.
            int editableUnseen = 3;
            int editable = 1;
            // Array order is the table's column order. The VTN address and VEN id stay visible and
            // editable. The credentials, enabled, alert and debug columns are editable but start
            // hidden.
            return new MgrColumn[]
                {   new MgrColumn.Name(),
                    new MgrColumn.Type(unseen),
                    new MgrColumn.Prop(BCadrDevice.vtnAddress,editable),
                    new MgrColumn.Prop(BCadrDevice.vtnUser,editableUnseen),
                    new MgrColumn.Prop(BCadrDevice.vtnPass,editableUnseen),
                    new MgrColumn.Prop(BCadrDevice.venId,editable),
                    new MgrColumn.Prop(BCadrDevice.vtnId),
                    new MgrColumn.Prop(BCadrDevice.status),
                    new MgrColumn.Prop(BCadrDevice.enabled,editableUnseen),
                    new MgrColumn.Prop(BCadrDevice.state),
                    new MgrColumn.Prop(BCadrDevice.health),
                    new MgrColumn.Prop(BCadrDevice.alertNewEvents,editableUnseen),
                    new MgrColumn.Prop(BCadrDevice.alertClass,editableUnseen),
                    new Shortcuts(), // Creates 'Shortcuts' MgrColumn
                    new MgrColumn.Prop(BCadrDevice.faultCause),
                    new MgrColumn.Prop(BCadrDevice.debugRequests,editableUnseen),
                    new MgrColumn.Prop(BCadrDevice.debugResponses,editableUnseen)
                    
                };
        }
    }
}
