/*
 * Defines the Workbench point manager for Cadr devices: it creates control points with a Cadr
 * proxy extension, runs point discovery and keeps discovery results when the view changes. The
 * discover command invokes the current component's submitDiscoveryJob action and hands the
 * returned job ord to the learn object, a CadrPointLearn. The model creates numeric, string and
 * enum points, and most of its columns read through the proxy extension. State saves the learn
 * object's roots and job, and puts them back only when the view returns to the same component.
 */
package com.ca.adr.ui;

import com.ca.adr.point.BCadrOptIn;
import com.ca.adr.point.BCadrOptOut;
import com.ca.adr.point.BCadrPointDiscoveryJob;
import com.ca.adr.point.BCadrPointFolder;
import com.ca.adr.point.BCadrProxyExt;

import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.driver.ui.point.PointController;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.driver.ui.point.PointState;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BCadrPointManager extends BPointManager {
    
    @Override
    public Type getType() { return TYPE; }
    
    public static final Type TYPE = Sys.loadType(BCadrPointManager.class);

    // Methods
    @Override protected MgrController makeController() { return new Controller(this); }
    /**
     * State.asCadrLearn casts getLearn() to CadrPointLearn, so the learn object must stay of that
     * class.
     */
    @Override protected MgrLearn makeLearn() { return new CadrPointLearn(this); }
    @Override protected MgrModel makeModel() { return new Model(this); }
    @Override protected MgrState makeState() { return new State(); }
    
    @SuppressWarnings("serial")
    static class Controller extends PointController {
        public Controller(BCadrPointManager mgr) {
            super(mgr);
        }

        @Override
        public CommandArtifact doDiscover(Context cx) throws Exception {
            super.doDiscover(cx);
            
            // Invoke action which submits discovery job
            Slot slot = ((BComponent)getManager().getCurrentValue()).getSlot("submitDiscoveryJob");
            // If the current component has no submitDiscoveryJob slot, discovery ends here and no
            // job is submitted.
            if (slot == null)
                return null;
            Action action = (Action)slot;
            // Invokes the action with no argument and casts its result to BOrd, so the action must
            // return the job's ord. The learn object has to hold the job before registration,
            // because the registration call reads the job back from the learn object.
            BOrd job = (BOrd)((BComponent)getManager().getCurrentValue()).invoke(action, null);
            
            // Set the job in the learn object
            getManager().getLearn().setJob(job);
            
            // Register for job results
            getManager().registerForComponentEvents(getManager().getLearn().getJob());
            
            // Returning no CommandArtifact leaves nothing for the discover command to undo.
            return null;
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
    static class Model extends PointModel {
        
        /**
         * These four fields are assigned while makeColumns builds the column array, so they stay
         * null until the columns exist.
         */
        MgrColumn sigName;
        MgrColumn sigType;
        MgrColumn deviceFacets;
        MgrColumn facets;

        public Model(BCadrPointManager manager) {
            super(manager);
        }
        
        /**
         * Folders created from this manager are BCadrPointFolder components.
         */
        public Type getFolderType() { return BCadrPointFolder.TYPE; }        
        
        @Override
        public MgrTypeInfo[] getNewTypes() {
            return new MgrTypeInfo[]
                {   MgrTypeInfo.make(BNumericPoint.TYPE),
                    MgrTypeInfo.make(BStringPoint.TYPE),
                    MgrTypeInfo.make(BEnumPoint.TYPE)
                }; 
        }
        
        @Override
        public BComponent newInstance(MgrTypeInfo type) throws Exception {
            // Types that are not control points are returned as created, with no proxy extension
            // and no opt components.
            BComponent ret = (BComponent)type.newInstance();
            if (ret instanceof BControlPoint) {
                BControlPoint pt = (BControlPoint)ret;
                BCadrProxyExt ext = new BCadrProxyExt();
                // Each new control point gets its own new BCadrProxyExt, which the proxyExt column
                // paths below read from.
                pt.setProxyExt(ext);
                
                // Opt In / Opt Out (on new points)
                pt.add(SlotPath.escape(Ui.lex("optOut")), new BCadrOptOut());
                // Slot names come from lexicon text passed through SlotPath.escape, so text with
                // spaces or punctuation still gives a legal slot name.
                pt.add(SlotPath.escape(Ui.lex("optIn")), new BCadrOptIn());
                
            }
            return ret;
        }
        
        protected MgrColumn[] makeColumns() {
            // Column flags: editable = 1, unseen = 2
            int editable = 1;
            int editableUnseen = 3;
            int unseen = 2;
            // Array order is table order. Flag 1 makes signal names and types editable, and 3
            // shows the extension settings and facets as editable but hidden. Flag 2 hides the
            // path, signal and read value, and 0 leaves payload and event columns visible and not
            // editable.
            return new MgrColumn[]
                { 	new MgrColumn.Name(),
                    new MgrColumn.Type(),
                	new MgrColumn.ToString(Ui.lex("payload"), 0),
                    sigName        = new MgrColumn.PropPath(        new Property[] { BControlPoint.proxyExt, BCadrProxyExt.signalNames }, editable),
                    sigType        = new MgrColumn.PropPath(        new Property[] { BControlPoint.proxyExt, BCadrProxyExt.signalTypes }, editable),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BCadrProxyExt.eventId }, 0),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BCadrProxyExt.eventState }, 0),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BCadrProxyExt.testEvent }, 0),
                    new Shortcuts(), // Creates 'Shortcuts' MgrColumn
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BProxyExt.enabled }, editableUnseen),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BCadrProxyExt.programs }, editableUnseen),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BCadrProxyExt.eventTargets }, editableUnseen),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BCadrProxyExt.signalTargets }, editableUnseen),
                    facets         = new MgrColumn.PropPath(        new Property[] { BControlPoint.facets }, editableUnseen),
                    deviceFacets   = new MgrColumn.PropPath(        new Property[] { BControlPoint.proxyExt, BProxyExt.deviceFacets }, editableUnseen),
                    new MgrColumn.Path(unseen),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BCadrProxyExt.signal }, unseen),
                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BProxyExt.faultCause }, editableUnseen),

                    new MgrColumn.PropPath(                         new Property[] { BControlPoint.proxyExt, BProxyExt.readValue }, unseen)
                };
        }
    } 
    
    @SuppressWarnings("serial")
    static class State extends PointState {
        
        /**
         * This is the handle ord of the component the saved learn data belongs to. restoreForType
         * compares it with the current one to decide whether to restore.
         */
        BOrd root;
        Object[] roots;
        BCadrPointDiscoveryJob job;

        public State() {}
        
        @Override
        protected void saveForType(BAbstractManager m) {
            super.saveForType(m);
            CadrPointLearn l = asCadrLearn(m.getLearn());
            // Records which component the view showed, so that restore can tell whether the view
            // is returning to the same one.
            root = root(m.getCurrentValue().asComponent());
            roots = l.getRoots();
            job = l.getCadrJob();
        }
        
        @Override
        protected void restoreForType(BAbstractManager m) {
            super.restoreForType(m);
            try {
                BOrd current = root(m.getCurrentValue().asComponent());
                // Example: leaving a device's points and coming back restores that device's job
                // and roots. Opening another device's points gives a different handle ord, so the
                // first device's results are not shown there. A null root means nothing was saved.
                if (root != null && root.equals(current)) {
                    CadrPointLearn l = asCadrLearn(m.getLearn());
                    l.setCadrJob(job);
                    l.updateRoots(roots);
                }
            }
            catch(Exception e){}
        }
        
        /**
         * The component's handle ord, not its slot path, serves as the identity for the match.
         */
        private BOrd root(BComponent comp) { return comp.getHandleOrd(); }
        /**
         * Throws ClassCastException if the learn object is not a CadrPointLearn; makeLearn above
         * always supplies one.
         */
        private CadrPointLearn asCadrLearn(MgrLearn o) { return (CadrPointLearn)o; }

    }
 }
