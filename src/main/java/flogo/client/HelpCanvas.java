/*
 * Shows the rules as a scrollable text screen. The first paint wraps the translated rules text to
 * the canvas width into a line array, and later paints reuse it. UP and DOWN move the first
 * visible line. The OK command records acceptance through the midlet and switches to the menu.
 */
package flogo.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas
  extends Canvas
  implements CommandListener
{
  private int width;
  private int height;

  /**
   * Index of the first line drawn. It never goes negative, but DOWN raises it without an upper
   * bound.
   */
  private int scroll = 0;

  /**
   * Built once on the first paint; a null entry marks the end of the wrapped text.
   */
  private String[] lines;

  private Command okCommand;

  private FlogoMidlet midlet;

  public HelpCanvas(FlogoMidlet m)
  {
    midlet = m;
    addCommand(getOkCommand());
    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == getOkCommand())
      {
        midlet.saveAccepted();
        midlet.showMenu();
      }
  }

  /**
   * Holding a key repeats the scroll step.
   */
  protected final void keyRepeated(int keyCode) { keyPressed(keyCode); }

  protected final void keyPressed(int keyCode)
  {
    switch (getGameAction(keyCode))
      {
      case UP:
        if (scroll > 0)
          scroll--;
        break;
      case LEFT:
        break;
      case FIRE:
        break;
      case RIGHT:
        break;
      case DOWN:
        scroll++;
        break;
      default:
      }
    repaint();
  }

  private Command getOkCommand()
  {
    if (okCommand == null)
      {
        okCommand = new Command(Resources.translate(Resources.acceptRules),
                                Command.OK,
                                0);
      }
    return okCommand;
  }

  final protected void paint(Graphics g)
  {
    height = getHeight();
    width = getWidth();

    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    g.setColor(2438);
    g.fillRect(0, 0, width, height);

    int textHeight = font.getHeight();
    g.setFont(font);

    if (lines == null)
    {
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      // Holds at most 100 wrapped lines.
      lines = new String[100];
        int linenum = 0;
          final String text = Resources.translate(Resources.rulesText);

          int cpos = 0;
          StringBuffer thisLine = new StringBuffer();
          while (cpos < text.length()-1)
          {
            char c = text.charAt(cpos);
            cpos++;

            /* Next word */
            final StringBuffer word = new StringBuffer();
            // A word ends at a space or newline, which is consumed but not added to the word.
            while (c != ' ' && c != '\n' && cpos <= text.length()-1)
            {
                word.append(c);
                c = text.charAt(cpos);
                cpos++;
            }

            /* Add word to line, unless not enough space */
            final StringBuffer sb = new StringBuffer(thisLine.toString());
            sb.append(word.toString() + " ");
            // If adding the word would exceed the width, the current line is stored and the word
            // starts the next line. For example, with width 100, a 60-pixel line that the word
            // would widen to 110 moves the word down.
            if (font.stringWidth(sb.toString()) > getWidth())
            {
                lines[linenum++] = thisLine.toString();
                thisLine = word;
                thisLine.append(' ');
            }
            else
            {
              thisLine = sb;
            }

            /* Next line? */
            if (c == '\n')
            {
                lines[linenum++] = thisLine.toString();
                thisLine = new StringBuffer();
            }
          }
    }
    g.setColor(16777215);

    // Draws as many rows as fit, stopping early at the array end or the first null. For example,
    // height 320 with 20-pixel text gives 16 rows, showing lines scroll to scroll+15.
    for (int i = 0; i < getHeight() / textHeight; i++)
    {
      if (i + scroll >= lines.length)
        break;
      String line = lines[i + scroll];
      if (line == null)
        break;
      g.drawString(line, 0, i * textHeight, Graphics.TOP | Graphics.LEFT);
    }
  }
}
