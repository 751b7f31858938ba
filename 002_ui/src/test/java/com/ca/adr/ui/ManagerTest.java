package com.ca.adr.ui;

import static com.ca.adr.ui.Stn.cell;
import static com.ca.adr.ui.Stn.names;
import static org.junit.jupiter.api.Assertions.*;

import com.ca.adr.BCadrDeviceFolder;
import com.ca.adr.BOadrVen2a;
import com.ca.adr.BOadrVen2b;

import javax.baja.sys.BComponent;
import javax.baja.util.BFolder;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.junit.jupiter.api.Test;

class ManagerTest
{
  @Test
  void deviceManagerListsVensAndFoldersAndOffers2bThen2a() throws Exception
  {
    BOadrVen2b ven = new BOadrVen2b();
    ven.setVtnAddress("http://127.0.0.1:1");
    try (Stn s = new Stn(ven))
    {
      s.network.add("Site", new BCadrDeviceFolder());
      s.network.add("Other", new BFolder());
      MgrModel m = s.open(new BCadrDeviceManager(), s.network).getModel();
      BComponent[] rows = m.getRows();
      MgrColumn[] cols = m.getColumns();
      assertEquals(2, rows.length);
      assertEquals("Name,Type,vtnAddress,vtnUser,vtnPass,venId,vtnId,status,enabled,state,health,"
        + "alertNewEvents,alertClass,Links,faultCause,debugRequests,debugResponses", names(cols));
      assertEquals("Ven", cell(cols, rows[0], 0));
      assertEquals("comfortAdr:OadrVen2b", cell(cols, rows[0], 1));
      assertEquals("http://127.0.0.1:1", cell(cols, rows[0], 2));
      assertEquals("Site", cell(cols, rows[1], 0));
      assertEquals("", cell(cols, rows[1], 2));
      MgrTypeInfo[] types = m.getNewTypes();
      assertEquals(BOadrVen2b.TYPE, types[0].getType());
      assertEquals(BOadrVen2a.TYPE, types[1].getType());
      assertEquals(2, types.length);
    }
  }
}
