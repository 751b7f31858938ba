/*
 * Learn side of a point manager for discovery results. When a discovery job finishes, its result
 * components become the learn table's roots, and each one is shown with its name, signal name,
 * signal type and facets. Icons are chosen from the signal type. Only control points with a
 * BCadrProxyExt match discovered items, and isExisting also requires the extension's signal names
 * and types to equal the result's. New points can be created as numeric, enum or string points.
 */
package com.ca.adr.ui;

import com.ca.adr.CadrConstants;
import com.ca.adr.point.BCadrPointDiscoveryJob;
import com.ca.adr.point.BCadrPointDiscoveryResult;
import com.ca.adr.point.BCadrProxyExt;

import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 *  CadrPointLearn handles the results of a BCadrPointDiscoveryJob.
 *
 */
public class CadrPointLearn extends MgrLearn
        implements CadrConstants
{

    public CadrPointLearn(BCadrPointManager m)
    {
        super(m);
    }

    public BImage getIcon(Object discovered)
    {
        BCadrPointDiscoveryResult res = asResult(discovered);

        String signalType = res.getSignalType();
        BIcon icon;

        // Example: a signal type starting with "price" gets icnPrice, one equal to stLevel gets
        // icnSgl, and every other type gets icnPower.
        if(signalType.startsWith("price"))
        {
            icon = icnPrice;
        }
        else
            if(signalType.equals(CadrConstants.stLevel))
        {
            icon = icnSgl;
        }
        else
        {
            icon = icnPower;
        }

        return BImage.make(icon);
    }

    public BCadrPointDiscoveryJob getCadrJob()
    {
        return this.job;
    }

    /**
     *  See if component has already been loaded from discovered in station
     *  by comparing attributes. 
     */
    public boolean isExisting(Object discovered, BComponent db)
    {
        BCadrPointDiscoveryResult res = asResult(discovered);

        if(db instanceof BControlPoint)
        {
            // Checked first so that ext can cast the proxy extension without failing on points
            // that carry another extension type.
            if (!(db.get("proxyExt") instanceof BCadrProxyExt))
                return false;
            
            BCadrProxyExt ext = ext(db);
            
            // Both the name and the type must be equal for the point to count as already learned;
            // a mismatch in either reports it as new.
            if (!ext.getSignalNames().equals(res.getSignalName())) 
                return false;
            
            return ext.getSignalTypes().equals(res.getSignalType());
        }

        return false;
    }

    /**
     *  See if component can merge in discovered.
     */
    public boolean isMatchable(Object discovered, BComponent db)
    {
        if(db instanceof BControlPoint)
        {
            // Looser than isExisting: any control point with a BCadrProxyExt can take a discovered
            // item, whatever its signal.
            return (db.get("proxyExt")) instanceof BCadrProxyExt;
        }

        return false;
    }

    /**
     *  Called when the discovery job completes; leases the job
     *  and loads its results.
     */
    public void jobComplete(BJob finished)

    {
        // Leasing with Integer.MAX_VALUE keeps the finished job alive while the table still refers
        // to its results.
        finished.lease(Integer.MAX_VALUE);
        this.job = (BCadrPointDiscoveryJob) finished;
        // Each child of the job's results component becomes one discovered row.
        updateRoots(job.getResults().getChildComponents());
    }

    public void setCadrJob(BCadrPointDiscoveryJob job)
    {

        // Stores the job without loading its results; only jobComplete fills the table.
        this.job = job;

    }


    /**
     *  Format the discovered object into a row.
     */
    public void toRow(Object discovered, MgrEditRow row)
        throws Exception
    {

        BCadrPointDiscoveryResult res = asResult(discovered);

        // The column handles come from the manager's model, so this cast requires that model type.
        BCadrPointManager.Model m = (BCadrPointManager.Model) getManager().getModel();

        row.setName(res.getName());
        row.setCell(m.sigName, res.get("signalName"));
        row.setCell(m.sigType, res.get("signalType"));
       
        // The facets columns are filled only when the result carries facets other than
        // BFacets.NULL; otherwise those cells keep their defaults.
        if(!(res.getFacets().equals(BFacets.NULL)))
        {
            row.setCell(m.deviceFacets, res.getFacets());
            row.setCell(m.facets, res.getFacets());
        }
    }

    /**
     *  Return the types (available default type first).
     */
    public MgrTypeInfo[] toTypes(Object discovered)
    {
        // BNumericPoint is listed first, so it is the default type for every discovered item.
        return new MgrTypeInfo[]
        {MgrTypeInfo.make(BNumericPoint.TYPE), MgrTypeInfo.make(BEnumPoint.TYPE), MgrTypeInfo.make(BStringPoint.TYPE)};
    }

    /**
     *  Make the columns
     */
    protected MgrColumn[] makeColumns()
    {
        // Name, then signal name, signal type and facets, matching the properties read in toRow.
        return new MgrColumn[]
        {new MgrColumn.Name(), new MgrColumn.Prop(BCadrPointDiscoveryResult.signalName), new MgrColumn.Prop(BCadrPointDiscoveryResult.signalType), new MgrColumn.Prop(BCadrPointDiscoveryResult.facets)};
    }

    // private static methods
    private static BCadrProxyExt ext(Object o)
    {
        return (BCadrProxyExt) ((BControlPoint) o).getProxyExt();
    }

    private static BCadrPointDiscoveryResult asResult(Object discovered)
    {
        return (BCadrPointDiscoveryResult) discovered;
    }

    // Private fields
    private BCadrPointDiscoveryJob job;




}
