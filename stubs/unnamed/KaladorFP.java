/*
 * Stand-in for the third-party wrapper library around the MIDlet's life cycle, whose code can't
 * be had. It holds only the three members FlogoMidlet calls and lets every life-cycle step go on.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class KaladorFP
{
  private static MIDlet started;

  /**
   * 0 on the first call for a MIDlet (a fresh start), 2 on later calls (a resume after pauseApp).
   */
  public static int fp_startApp(MIDlet midlet)
  {
    if (started == midlet)
      return 2;
    started = midlet;
    return 0;
  }

  /**
   * false: destruction is not refused.
   */
  public static boolean fp_destroyApp(boolean unconditional)
  {
    return false;
  }

  /**
   * false: the MIDlet goes on to notifyDestroyed.
   */
  public static boolean fp_notifyDestroyed()
  {
    return false;
  }
}
