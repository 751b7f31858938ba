// Stand-in of the station framework (javax.baja), written from the project's callers.
package javax.baja.job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JobLog
{
  public void message(String msg) { messages.add(msg); }
  public List<String> getMessages() { return messages; }

  private final List<String> messages = new CopyOnWriteArrayList<>();
}
