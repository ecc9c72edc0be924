/*
 * Runs the application lifecycle and screen flow. On start it shows the rules screen until the
 * "showrules" setting is written as "false"; after that it shows the menu. It also starts a
 * JingleStarter thread when sound is on. The menu canvas, the game controller and the accept
 * command are each created on first request and then reused, so callers reach them through their
 * getters. The static instance is set by old_con, which startApp runs only when the start check
 * returns 0, and other classes read it through getInstance.
 */
package flogo.client;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.KaladorFP;

public class FlogoMidlet extends MIDlet
    implements CommandListener
{
  private boolean paused;
  private static FlogoMidlet instance = null;

  public static FlogoMidlet getInstance()
  {
    return instance;
  }

  private MenuCanvas menuCanvas;

  private GameController mainScreen;

  public void setVibrationsEnabled(boolean enabled)
  {
  }

  public void vibrate(int milliseconds)
  {
    MenuCanvas menuCanvas = getMenuCanvas();
    // Settings are read on the first call and updated by FIRE in the menu, so a change made in
    // the menu applies to the next vibration.
    menuCanvas.ensureSettingsLoaded();
    if (menuCanvas.vibra)
      Display.getDisplay(this).vibrate(milliseconds);
  }

  public GameController getMain()
  {
    if (mainScreen == null)
      mainScreen = new GameController(this);
    return mainScreen;
  }

  public void startMIDlet()
  {
    getMenuCanvas();
    // Any stored value other than exactly "true" counts as the rules already accepted; the default
    // "true" shows the rules on first launch.
    String showRulesValue = MenuCanvas.readSetting("showrules", "true");
    if (!"true".equals(showRulesValue))
    {
      showMenu();
    }
    else
    {
      showInfo();
    }
    if (getMenuCanvas().isSoundOn())
    {
      // JingleStarter runs on a separate thread, so startMIDlet returns without waiting for it.
      new Thread(new JingleStarter(this)).start();
    }
  }

  public void saveAccepted()
  {
    getMenuCanvas();
    MenuCanvas.writeSetting("showrules", "false");
  }

  public void showInfo()
  {
    switchDisplayable(null, new HelpCanvas(this));
  }

  public void showMenu()
  {
    switchDisplayable(null, getMenuCanvas());
  }

  public void showFlogoCanvas()
  {
    switchDisplayable(null, getMain().getCanvas());
    getMain().getCanvas().repaint();
  }

  public void resumeMIDlet()
  {
  }

  public void switchDisplayable(Alert alert, Displayable nextDisplayable)
  {
    Display display = getDisplay();

    if (alert == null)
    {
      display.setCurrent(nextDisplayable);
    }
    else
    {
      display.setCurrent(alert, nextDisplayable);
    }
  }

  /**
   * A call with both arguments null exits. On any displayable, only the accept command reacts: it
   * records acceptance and then shows the menu, so the rules are skipped on the next start.
   */
  public void commandAction(Command c, Displayable d)
  {
    if (d == null)
    {
      if (c == null)
      {
        exitMIDlet();
      }
    }
    else
    {
      if (c == getAcceptCommand())
      {
        saveAccepted();
        showMenu();
      }
    }
  }

  protected final void resetGame()
  {
    getMain().getCanvas().setMessage(null);

    // check whether the human moves first
    final boolean humanstarts = getMenuCanvas().isPinkSelected();
    getMain().getGameBoard().reset(humanstarts);

    showFlogoCanvas();
  }

  public MenuCanvas getMenuCanvas()
  {
    if (menuCanvas == null)
    {
      menuCanvas = new MenuCanvas(this);
    }
    return menuCanvas;
  }

  private Command acceptCommand;

  public Command getAcceptCommand()
  {
    if (acceptCommand == null)
    {
      acceptCommand = new Command("I accept", Command.OK, 0);
    }
    return acceptCommand;
  }

  public void displayMsg(Throwable error)
  {
    displayMsg(error.getMessage());
  }

  public void displayMsg(String msg)
  {
    switchDisplayable(new Alert(msg), getMain().getCanvas());
  }

  private StringItem helloItem;
  public StringItem getStringItem()
  {
    if (helloItem == null)
      helloItem = new StringItem("Hello", "Hello, World!");
    return helloItem;
  }

  public Display getDisplay()
  {
    return Display.getDisplay(this);
  }

  public void exitMIDlet()
  {
    getMain().getGameBoard().searching = false; // stop any running search
    switchDisplayable(null, null);
    // Runs the old_da hook with any state-change exception swallowed, then reports destruction
    // through notifyDestroyed2.
    destroyApp2(false);
    notifyDestroyed2();
  }

  // Comes from MIDlet
  protected final void startApp() throws MIDletStateChangeException
  {
    // A result of 0 runs old_con and then old_sa. A result of 2 runs only old_sa, leaving instance
    // and paused untouched. Any other result does nothing.
    int resume = KaladorFP.fp_startApp(this);
    if (resume == 0) {
      old_con();
      old_sa();
    }
    else if (resume == 2) {
      old_sa();
    }
  }
  
  public void old_sa() {
    if (paused) {
      resumeMIDlet();
    }
    else {
      startMIDlet();
    }
    // Clearing paused here means the next start calls startMIDlet again unless pauseApp runs in
    // between.
    paused = false;
  }

  public void pauseApp()
  {
    paused = true;
  }

  protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
    old_da(unconditional);
    // After old_da has already run, a true result rejects destruction by throwing.
    if (KaladorFP.fp_destroyApp(unconditional))
    {
      throw new MIDletStateChangeException();
    }
  }
  public void old_da(boolean unconditional) throws MIDletStateChangeException {
  }
  public void old_con() {
    paused = false;
    instance = this;
  }

  public final void notifyDestroyed2()
  {
    // The MIDlet reports itself destroyed only when fp_notifyDestroyed returns false.
    if (!KaladorFP.fp_notifyDestroyed()) {
      notifyDestroyed();
    }
  }
  public final void destroyApp2(boolean unconditional) {
    try { old_da(unconditional); } catch (MIDletStateChangeException e) { };
  }
}
