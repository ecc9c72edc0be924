package flogo.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator without a window (RMS in memory) and works its screens as a
 * person would: keys, taps and the commands on the soft keys.
 */
final class Phone
{
  /** Durations of the vibrations asked of the device since the emulator started. */
  static final Vector vibrations = new Vector();

  /** While set, the computer's search waits in its next vibration until this latch opens. */
  static volatile CountDownLatch hold;

  /** Gets a permit when a search waits at hold. */
  static final Semaphore held = new Semaphore(0);

  /** A new emulator, with empty record stores, that starts the MIDlet. */
  static FlogoMidlet start() throws Exception
  {
    // The last MIDlet's threads (its jingle 50 ms after a start, the end of a computer move) reach
    // the MIDlet through FlogoMidlet.getInstance(), so they must end before the next one starts.
    Thread.sleep(100);
    Headless.main(new String[] {"--appclassloader", "system", FlogoMidlet.class.getName()});
    final Device device = DeviceFactory.getDevice();
    vibrations.removeAllElements();
    if (!Proxy.isProxyClass(device.getClass())) // the emulator keeps its device from the last start
      DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
          new Class[] {Device.class}, (proxy, method, args) -> {
            if (method.getName().equals("vibrate"))
            {
              vibrations.addElement(args[0]);
              CountDownLatch latch = hold;
              if (latch != null && Thread.currentThread() instanceof AiThread)
              {
                hold = null;
                held.release();
                latch.await();
              }
            }
            return method.invoke(device, args);
          }));
    waitFor("the first screen", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI() != null);
    return FlogoMidlet.getInstance();
  }

  /** A new emulator, the rules accepted and a game started from the menu as it stands. */
  static FlogoMidlet startGame() throws Exception
  {
    FlogoMidlet midlet = start();
    command("I accept");
    on(MenuCanvas.class);
    key(Canvas.FIRE);
    on(BoardCanvas.class);
    return midlet;
  }

  /**
   * Moves at the cursor and holds the computer's search that answers it in its first playout,
   * where it signals the error asked for here. The search goes on when the returned latch opens.
   */
  static CountDownLatch moveAndHoldTheSearch() throws InterruptedException
  {
    FlogoMidlet.getInstance().getMain().getGameBoard().setErrorLevel('2');
    CountDownLatch release = hold = new CountDownLatch(1);
    key(Canvas.FIRE);
    held.acquire();
    return release;
  }

  /** Starts the MIDlet again in the same emulator, as the launcher's Start does after Quit. */
  static FlogoMidlet restart()
  {
    ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return FlogoMidlet.getInstance();
  }

  static Displayable screen()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
  }

  /** Waits until the display shows a screen of this type, and returns it. */
  static Displayable on(final Class type) throws Exception
  {
    waitFor(type.getName(), () -> type.isInstance(screen()));
    return screen();
  }

  static void press(int keyCode)
  {
    Displayable screen = screen();
    if (screen instanceof MenuCanvas)
      ((MenuCanvas) screen).keyPressed(keyCode);
    else if (screen instanceof BoardCanvas)
      ((BoardCanvas) screen).keyPressed(keyCode);
    else
      ((HelpCanvas) screen).keyPressed(keyCode);
  }

  /** Presses the key of a game action (Canvas.UP, FIRE, ...) on the current screen. */
  static void key(int gameAction)
  {
    press(((Canvas) screen()).getKeyCode(gameAction));
  }

  static void keys(int gameAction, int times)
  {
    for (int i = 0; i < times; i++)
      key(gameAction);
  }

  /** Chooses the command with this label on the current screen, as its soft key does. */
  static void command(String label)
  {
    DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
    for (Enumeration e = access.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();)
    {
      Command command = ((CommandUI) e.nextElement()).getCommand();
      if (command.getLabel().equals(label))
      {
        access.commandAction(command, access.getCurrent());
        return;
      }
    }
    fail("no command " + label + " on " + access.getCurrent());
  }

  /** A point inside board cell (x, y) that neither the cursor frame nor a path line crosses. */
  static int[] point(Canvas canvas, int x, int y)
  {
    int cell = Math.min(canvas.getWidth(), canvas.getHeight()) / 11;
    return new int[] {(canvas.getWidth() - 11 * cell) / 2 + (x + 1) * cell + cell / 4,
        (canvas.getHeight() - 11 * cell) / 2 + (y + 1) * cell + cell / 2};
  }

  static void tap(int x, int y) throws InterruptedException
  {
    BoardCanvas canvas = FlogoMidlet.getInstance().getMain().getCanvas();
    painted(canvas); // a person taps a board already on the screen
    int[] point = point(canvas, x, y);
    canvas.pointerPressed(point[0], point[1]);
  }

  /** The screen as this canvas paints it now. */
  static Image painted(final Canvas canvas) throws InterruptedException
  {
    final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
    // painted in turn with the emulator's own repaints, as they share the canvas's fields
    final CountDownLatch painted = new CountDownLatch(1);
    MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(() -> {
      if (canvas instanceof BoardCanvas)
        ((BoardCanvas) canvas).paint(image.getGraphics());
      else if (canvas instanceof MenuCanvas)
        ((MenuCanvas) canvas).paint(image.getGraphics());
      else
        ((HelpCanvas) canvas).paint(image.getGraphics());
      painted.countDown();
    });
    painted.await();
    return image;
  }

  /** The stones as the board paints them, indexed [x][y]: -1 pink, 1 green, 0 an empty cell. */
  static int[][] stones() throws InterruptedException
  {
    BoardCanvas canvas = FlogoMidlet.getInstance().getMain().getCanvas();
    int width = canvas.getWidth();
    Image image = painted(canvas);
    int[] rgb = new int[width * canvas.getHeight()];
    image.getRGB(rgb, 0, width, 0, 0, width, canvas.getHeight());
    int[][] stones = new int[9][9];
    for (int x = 0; x < 9; x++)
      for (int y = 0; y < 9; y++)
      {
        int[] point = point(canvas, x, y);
        int pixel = rgb[point[1] * width + point[0]];
        int red = pixel >> 16 & 0xff, green = pixel >> 8 & 0xff, blue = pixel & 0xff;
        stones[x][y] = red > blue ? -1 : green > blue ? 1 : 0;
      }
    return stones;
  }

  static int count(int side) throws InterruptedException
  {
    int n = 0;
    int[][] stones = stones();
    for (int x = 0; x < 9; x++)
      for (int y = 0; y < 9; y++)
        if (stones[x][y] == side)
          n++;
    return n;
  }

  static Object field(Object owner, String name) throws Exception
  {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static void waitFor(String what, Callable<Boolean> done) throws Exception
  {
    for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(1))
      assertTrue("waited too long for " + what, System.currentTimeMillis() < end);
  }
}
