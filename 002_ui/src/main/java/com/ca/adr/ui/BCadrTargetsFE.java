/*
 * Field editor that shows a BCadrTargets value as text with a button that opens BCadrTargetsEditor
 * in a dialog. doLoadValue stores the value and its text, and the button's command runs doEdit.
 * doEdit works out the is2b flag on first use, opens the dialog and, when the result differs,
 * updates the text and marks the field modified. doSaveValue returns whichever value is currently
 * held.
 */
package com.ca.adr.ui;

import com.ca.adr.point.BCadrProxyExt;
import com.ca.adr.util.BCadrTargets;
import com.ca.adr.util.Logging;

import javax.baja.gx.BImage;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Cadr Targets Property Editor
 *
 */
public class BCadrTargetsFE extends BWbFieldEditor implements Logging
{

    public BCadrTargetsFE()
    {
        BButton button = Ui.makeToolButton(new Cmd());
        BFlowPane fp = new BFlowPane(BHalign.left);
        fp.add(null, text);
        fp.add(null, button);
        setContent(fp);
    }

    protected void doEdit()
    {
        try 
        {
            // is2b is resolved once per editor and then cached. It starts as TRUE and changes only
            // when the active ord target's component is a BCadrProxyExt.
            if (is2b == null)
            {
                is2b = BBoolean.TRUE;    
                BWbShell shell = (BWbShell)getShell();
                OrdTarget tgt = shell.getActiveOrdTarget();
                BComponent comp = tgt.getComponent();
                if (comp instanceof BCadrProxyExt)
                        {
                            BCadrProxyExt ext = (BCadrProxyExt)comp;
                            is2b = ext.is2b();
                        }
            }
        } catch (Exception x)
        {
             // Any exception during the lookup is logged, and is2b keeps the TRUE set before the
             // lookup began.
             error("", x);
        }
        BCadrTargets tmp = BCadrTargetsEditor.open(this, is2b.getBoolean(), isReadonly());
        // Comparing references works because the editor returns the same object when cancelled or
        // unchanged, so only a saved edit marks this field modified.
        if (tmp != targets)
        {
            targets = tmp;
            text.setText(tmp.toString(null));
            setModified();
        }
    }

    protected void doLoadValue(BObject val, Context cx) throws Exception
    {
        targets = (BCadrTargets)val;
        text.setText(val.toString(null));
    }

    protected BObject doSaveValue(BObject val, Context cx) throws Exception
    {
        return targets;
    }

    BCadrTargets getTargets()
    {
        return targets;
    }


    private static final BImage img = BImage.make(BIcon.std("edit.png"));

    private BBoolean is2b;
    private BCadrTargets targets;
    /**
     * Shows the current value's text; changes come only through the dialog.
     */
    private final BTextField  text = new BTextField("", 80, false);

    private class Cmd extends Command
    {
        Cmd()
        {
            super(BCadrTargetsFE.this, "", img, null, null);
        }

        public CommandArtifact doInvoke()
        {
            doEdit();
            return null;
        }
    }

    public Type getType()
    {
        return TYPE;
    }

    public static final javax.baja.sys.Type TYPE = Sys.loadType(BCadrTargetsFE.class);

}
