/*
 * Timer task that calls App.refresh() each time the timer runs it.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask
  extends TimerTask
{
  public final void run()
  {
    App.refresh();
  }
}
