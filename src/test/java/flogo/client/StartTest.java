/*
 * Follows the MIDlet through its life cycle in the emulator: a first start against a later one,
 * Quit while the computer is searching, and a pause followed by a resume.
 */
package flogo.client;

import static flogo.client.Phone.*;
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The MIDlet's life cycle in the emulator. */
public class StartTest
{
  @Test
  public void firstStartShowsTheRulesAndTheNextStartTheMenu() throws Exception
  {
    FlogoMidlet midlet = start();
    assertNotNull("the wrapper answered 0, so old_con ran", midlet);
    on(HelpCanvas.class);
    command("I accept");
    on(MenuCanvas.class);
    key(Canvas.UP); // wraps to Quit
    key(Canvas.FIRE);
    // restart runs in the same emulator, so the stored acceptance sends the new instance straight
    // to the menu.
    FlogoMidlet next = restart();
    assertNotSame(midlet, next);
    on(MenuCanvas.class);
  }

  @Test
  public void quitStopsTheSearchAndGoesBackToTheLauncher() throws Exception
  {
    startGame();
    CountDownLatch search = moveAndHoldTheSearch();
    command("Menu");
    on(MenuCanvas.class);
    keys(Canvas.UP, 2); // from Start Game past "Back to game" to Quit
    key(Canvas.FIRE);
    // The search is released only after Quit, so no answer of its own may reach the board.
    search.countDown();

    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    Thread.sleep(300);
    assertEquals("the computer did not answer", 0, count(1));
  }

  @Test
  public void resumeKeepsTheGameOnScreen() throws Exception
  {
    FlogoMidlet midlet = startGame();
    BoardCanvas board = (BoardCanvas) screen();
    key(Canvas.FIRE);
    waitFor("the computer's answer", () -> count(1) == 1);

    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    access.pauseApp();
    access.startApp();
    // The wait gives a resume time to replace the screen, which must not happen.
    Thread.sleep(300);
    assertSame(board, screen());
    assertEquals(1, count(-1));
    assertEquals(1, count(1));
  }
}
