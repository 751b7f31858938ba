// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.alarm;

import javax.baja.sys.BBoolean;

public interface BIAlarmSource { BBoolean ackAlarm(BAlarmRecord rec); }
