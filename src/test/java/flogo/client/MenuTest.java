/*
 * Checks the rules screen, the menu's settings and their storage through the emulated phone.
 * Settings go to record stores, which survive restart() in the same emulator but not a new
 * start(), so a setting is shown to last by quitting and restarting. Vibrations are counted by
 * Phone's device wrapper, so the vibra setting is judged by that list staying empty.
 */
package flogo.client;

import static flogo.client.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The rules screen, the menu's settings and the vibration they switch. */
public class MenuTest
{
  @Test
  public void rulesWrapToTheScreenScrollAndAcceptOpensTheMenu() throws Exception
  {
    start();
    HelpCanvas rules = (HelpCanvas) on(HelpCanvas.class);
    painted(rules);
    StringBuffer shown = new StringBuffer();
    int count = 0;
    // Null entries are skipped; every other line must fit the screen width in the proportional
    // font.
    for (String line : (String[]) field(rules, "lines"))
      if (line != null)
      {
        assertTrue(line, Font.getFont(Font.FACE_PROPORTIONAL, 0, 0).stringWidth(line) <= rules.getWidth());
        shown.append(line).append(' ');
        count++;
      }
    assertTrue("wrapped into " + count + " lines", count > 20);
    // Wrapping may only break lines, so the words and their order must match the rules text.
    assertEquals(Arrays.asList(Resources.rulesText.trim().split("\\s+")),
        Arrays.asList(shown.toString().trim().split("\\s+")));

    key(Canvas.DOWN);
    key(Canvas.DOWN);
    key(Canvas.UP);
    assertEquals(1, field(rules, "scroll"));

    command("I accept");
    on(MenuCanvas.class);
    // Accepting stores showrules as false, so the next start opens the menu instead of the rules.
    assertEquals("false", MenuCanvas.readSetting("showrules", "true"));
    // From Start Game, four steps down pass Strength, Sound and Vibra to the entry that opens the
    // rules anew.
    keys(Canvas.DOWN, 4);
    key(Canvas.FIRE);
    assertNotSame(rules, on(HelpCanvas.class));
  }

  @Test
  public void settingsChangeWithLeftAndRightAndComeBackAtTheNextStart() throws Exception
  {
    start();
    command("I accept");
    on(MenuCanvas.class);
    key(Canvas.RIGHT); // Start Game: Green
    key(Canvas.DOWN);
    keys(Canvas.RIGHT, 12); // Strength stops at 10
    key(Canvas.LEFT);
    key(Canvas.DOWN);
    key(Canvas.LEFT); // Sound: Off
    key(Canvas.DOWN);
    keys(Canvas.LEFT, 2); // Vibra: Off, where it stops
    key(Canvas.FIRE);
    keys(Canvas.DOWN, 2);
    key(Canvas.FIRE); // Quit

    // restart keeps the emulator and its record stores, so the settings come back.
    MenuCanvas menu = restart().getMenuCanvas();
    assertSame(menu, on(MenuCanvas.class));
    assertFalse(menu.isPinkSelected());
    // getStrength counts from 0, so the shown level 9 reads as 8.
    assertEquals(8, menu.getStrength()); // Strength 9
    assertFalse(menu.isSoundOn());
    assertFalse(menu.vibra);
  }

  @Test
  public void theMenuDrawsWithoutItsLogoBandOnAScreenTooLowForEveryFont() throws Exception
  {
    start();
    command("I accept");
    MenuCanvas menu = (MenuCanvas) on(MenuCanvas.class);
    DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
    J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    Rectangle screen = display.getDisplayPaintable();
    // A screen 60 pixels high is too low for the logo band in any font.
    display.setDisplayPaintable(new Rectangle(screen.x, screen.y, screen.width, 60));
    access.sizeChanged(); // as a resized window tells the screen
    waitFor("the new size", () -> menu.getHeight() == 60);
    Image image;
    try
    {
      image = painted(menu);
    }
    finally
    {
      // The size is restored in finally, since the emulator keeps its device between starts and
      // later tests would otherwise run on the low screen.
      display.setDisplayPaintable(screen);
      access.sizeChanged();
    }
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, 1, 1, 1, 1);
    assertEquals("the selected first row at the top", 0xFFFFFF, pixel[0] & 0xFFFFFF);
  }

  @Test
  public void aSettingStoredInAnotherFormReadsAsItsDefault() throws Exception
  {
    start();
    RecordStore store = RecordStore.openRecordStore("strength", true);
    // All seven bytes of the text are stored as the setting's record.
    store.addRecord("level:5".getBytes(), 0, 7);
    store.closeRecordStore();
    assertEquals("Error 43", MenuCanvas.readSetting("strength", "0"));
    // readIntSetting gets text that is not a number and falls back to its default.
    assertEquals(3, MenuCanvas.readIntSetting("strength", 3));
  }

  @Test
  public void movesVibrateOnlyWhileVibraIsOn() throws Exception
  {
    startGame();
    key(Canvas.FIRE);
    waitFor("the computer's answer", () -> vibrations.size() == 2);
    assertEquals(1, count(1));
    assertEquals(Arrays.asList(30, 30), vibrations);

    command("Menu");
    on(MenuCanvas.class);
    // The menu opens on Start Game below Back to game, so three steps down reach Vibra, and four
    // steps up from there reach Back to game.
    keys(Canvas.DOWN, 3);
    key(Canvas.LEFT); // Vibra: Off
    key(Canvas.FIRE);
    keys(Canvas.UP, 4);
    key(Canvas.FIRE); // Back to game
    on(BoardCanvas.class);
    vibrations.removeAllElements();
    tap(stones()[0][0] == 0 ? 0 : 1, 0);
    waitFor("the computer's answer", () -> count(1) == 2);
    assertEquals(2, count(-1));
    assertTrue(vibrations.isEmpty());
  }
}
