/*
 * Renders a 9x9 board inside a ring of border tiles on a MIDP canvas, and turns key, pointer and
 * command input into cursor moves and calls on the GameController. Callers push state in through
 * setBoard or updateBoard, setPath, setCursor, setMessage and setInputLocked. paint then redraws
 * all 121 tiles in row-major order, overlays the path and cursor, and shows any visible message
 * box. paint derives cellSize and the board offsets that pointerPressed and the path overlay
 * reuse, so pointer hits rely on a paint at the current screen size. A pending message captures
 * key presses until it is dismissed.
 */
package flogo.client;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardCanvas extends Canvas implements CommandListener
{
    /**
     * Tile edge in pixels; it is 0 until the first paint and can be lowered by loadImage when no
     * image set of that size exists.
     */
    private int cellSize = 0;
    /**
     * Indexed board[x][y]; 0 is empty, while -1 and any other value select two different stone
     * tile families in paint.
     */
    private int[][] board;
    private Random random;
    private int cursorX = 4;
    private int cursorY = 4;
    private int screenHeight;
    private int screenWidth;
    private int boardOffsetX;
    private int boardOffsetY;
    private GameController controller;
    private Command menuCommand;
    private Command dummyCommand;
    private String message;
    /**
     * Toggled by keyPressed while a message is set; a hidden message still blocks cursor input.
     */
    private boolean messageVisible = true;
    private boolean inputLocked;
    private int[] path;
    /**
     * Slot of the next tile in the 11x11 grid; paint resets it to 0 and drawTile advances it.
     */
    private int tileIndex = 0;
    private int indexStride = 10;
    /**
     * Keys are "cellSize:name", so images loaded at different sizes are kept apart.
     */
    private Hashtable imageCache=new Hashtable(); //Cache for storing images

    public BoardCanvas(GameController gameController)
    {
        controller = gameController;
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        board = new int[9][9];

        for(int x=0;x<9;x++)
        {
            board[x]=new int[9];
            for(int y=0;y<9;y++)
                board[x][y]=0;
        }

        addCommand(getMenuCommand());
        setCommandListener(this);
    }

    /**
     * The menu command opens the menu; the first other command only creates dummyCommand, and
     * later ones equal to it act as FIRE.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command == getMenuCommand())
        {
            controller.midlet.showMenu();
            return;
        }
        else if(dummyCommand==null)
            dummyCommand=new Command(" ",Command.OK,0);
        else if(command == dummyCommand)
        {
            // 1234567 is the sentinel key code that keyPressed maps to FIRE.
            keyPressed(1234567);
            return;
        }
    }

    public final void setPath(final int[] path) {
        this.path = path;
        repaint();
    }

    private Command getMenuCommand()
    {
        if(menuCommand == null)
            menuCommand = new Command(Resources.translate(Resources.menu), Command.OK, 0);

        return menuCommand;
    }

    public final void setMessage(final String s) {
    	message = s;
    	messageVisible = true;
        repaint();
    }

    /**
     * Unlike updateBoard, this does not repaint.
     */
    public final void setBoard(final int[][] newBoard) {
        board = newBoard;
    }

    public final void updateBoard(final int[][] newBoard) {
        board = newBoard;
        repaint();
    }

    public final void setCursor(int x, int y) {
        cursorX = x;
        cursorY = y;
        repaint();
    }

    public final void setInputLocked(final boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    protected final void pointerPressed(final int x, final int y)
    {
        final int relX = x - boardOffsetX;
        final int relY = y - boardOffsetY;
        // Subtracting 1 skips the border cell; with cellSize 20 and relX 65, 65/20-1 gives column
        // 2.
        final int cellX = relX / cellSize - 1;
        final int cellY = relY / cellSize - 1;

        if(cellX<0||cellX>=9||cellY<0||cellY>=9) //Out of bounds
            return;

        cursorX=cellX;
        cursorY=cellY;
        // Moves are passed as "x_y", e.g. "3_5".
        controller.applyMove(""+cursorX+"_"+cursorY,true,true);
        repaint();
    }

    protected final void keyRepeated(int inputKey)
    {
        keyPressed(inputKey);
    }

    protected final void keyPressed(final int inputKey) {
    	final int gameAction = (inputKey == 1234567) ? FIRE : getGameAction(inputKey);

    	// Any non-null message intercepts keys, even an empty one that paint does not draw: the
    	// first press hides it, and once it is hidden only FIRE acts, opening the menu.
    	if(message != null)
    	{
    		if(!messageVisible)
    		{
    			if(gameAction == FIRE)
    				controller.midlet.showMenu();

		    	return;
    		}

            messageVisible = !messageVisible;
            repaint();
    		return;
    	}

        if(!inputLocked)
        {
            if(gameAction == Canvas.UP)
                cursorY--;
            else if(gameAction == Canvas.LEFT)
                cursorX--;
            else if(gameAction == Canvas.FIRE)
            {
                controller.applyMove(""+cursorX+"_"+cursorY,true,true);
            }
            else if(gameAction == Canvas.RIGHT)
                cursorX++;
            else if(gameAction == Canvas.DOWN)
                cursorY++;
            else
            {
                // Number keys 1, 3, 7 and 9 move diagonally when the key maps to no game action.
                if(inputKey == '1')
                {
                    cursorX--;
                    cursorY--;
                }
                else if(inputKey == '3')
                {
                    cursorX++;
                    cursorY--;
                }
                else if(inputKey == '7')
                {
                    cursorX--;
                    cursorY++;
                }
                else if(inputKey == '9')
                {
                    cursorX++;
                    cursorY++;
                }
            }
        }
        else
            controller.getGameBoard().setErrorLevel('2');

        // '*' undoes the last move whether or not input is locked.
        if(inputKey=='*') //Undo the last move
        {
            controller.getGameBoard().undoMove();
            controller.getGameBoard().setErrorLevel('2');
        }
        // Each press moves at most one step, so adding 9 before the modulo wraps -1 to 8 and 9 to
        // 0.
        cursorX = (cursorX + 9) % 9;
        cursorY = (cursorY + 9) % 9;
        repaint();
    }

    private Image loadImage(String name)
    {
        String key=""+cellSize+":"+name;
        if(imageCache.containsKey(key))
            return (Image)imageCache.get(key);

        // Loads "/<size>/<name>.png"; a missing resource or load error lowers cellSize by one and
        // retries, returning null once cellSize reaches 5. Because cellSize is shared, the rest of
        // the paint uses the reduced size.
        while(cellSize>5)
        {
            key=""+cellSize+":"+name;

            try
            {
                String res="/"+cellSize+"/"+name+".png";
                System.out.println("res:"+res);

                InputStream str=res.getClass().getResourceAsStream(res);
                if(str==null)
                {
                    cellSize--;
                    continue;
                }
                Image result=Image.createImage(str);
                str.close();
                imageCache.put(key,result);
                return result;
            }
            catch(Exception ex)
            {
                cellSize--;
                continue;
            }
        }
        
        return null;
    }

    private void drawTile(final Graphics g, final String name)
    {
        final Image image=loadImage(name);
        final int x=tileIndex%11;
        final int y=tileIndex/11;
        // Computed after loadImage so the offsets match any reduced cellSize, centring the 11-cell
        // square on screen.
        boardOffsetX = (screenWidth - 11 * cellSize) / 2;
        boardOffsetY = (screenHeight - 11 * cellSize) / 2;

        // Copies only the top-left cellSize square of the image.
        g.drawRegion(image, 0, 0, cellSize, cellSize, 0, x * cellSize + boardOffsetX, y * cellSize + boardOffsetY, 0);

        tileIndex++;
    }

    private int pathX(int i)
    {
        return (((i - (i / 50) * 50) << 1) / indexStride);
    }

    private int pathY(int i)
    {
        int c = ((i - (i / 50) * 50) << 1);
        int d = pathX(i);
        // Splits i into block p = i/50 and slot s = i mod 50: x = 2s/10, and y = 2s - 10x plus the
        // parity of p + x. For i = 7, x = 1 and y = 4 + 1 = 5; for i = 57, x = 1 and y = 4 + 0 =
        // 4.
        return (c - indexStride * d + (i / 50 + d) % 2);
    }

    protected final void paint(final Graphics g)
    {
        screenHeight = getHeight();
        screenWidth = getWidth();
        // Eleven cells span the nine board cells plus one border cell on each side.
        cellSize = Math.min(screenHeight, screenWidth) / 11;
        tileIndex=0;

        g.setColor(0x00, 0x09, 0x86);
        g.fillRect(0, 0, screenWidth,screenHeight);
        // Order matters: drawTile places each tile at tileIndex, 11 per row, for 121 tiles in
        // total.
        drawTile(g,"b");
        for(int i=0;i<4;i++)
            drawTile(g,"q"+(2+i%2)); //Draw top border
        drawTile(g,"sh");
        for(int i=0;i<4;i++)
            drawTile(g,"r"+(2+i%2)); //Draw top border

        drawTile(g,"w");
        for(int y=0;y<=8;y++)
        {
            if(y<4)
                drawTile(g,"q"+(1+(y+1)%2)); //Draw left border
            else if(y>4)
                drawTile(g,"r"+(1+y%2)); //Draw left border
            else
                drawTile(g,"vs"); //Draw left border

            for(int x=0;x<=8;x++)
            {
                int boardValue=board[x][y];
                String resource;
                if(boardValue==0)
                    resource="m"+((x+y)%2); //Empty cell
                else if(boardValue==-1)
                    resource=""+(0+(x+y)%2);
                else
                    resource=""+(2+(x+y)%2);

                drawTile(g,resource);
            }

            if(y<4)
                drawTile(g,"r"+((3+y%2)%4)); //Draw right border
            else if(y>4)
                drawTile(g,"q"+((3+(y+1)%2)%4)); //Draw right border
            else
                drawTile(g,"sv"); //Draw right border
        }

        drawTile(g,"w");
        for(int i=0;i<4;i++)
            drawTile(g,"r"+(1+i)%2); //Draw bottom border
        drawTile(g,"hs");
        for(int i=0;i<4;i++)
            drawTile(g,"q"+(1+i)%2); //Draw bottom border
        drawTile(g,"b");

        int drawX0 = -1;
        int drawY0 = -1;
        g.setColor(0x00, 0x09, 0x86);
        if(path != null) {
        	for(int i=0;i<path.length;i++)
            {
        		int b = path[i];
                // Reading path[1] and path[length-2] needs at least two entries. Vertices are cell
                // corners, so a coordinate of 0 or 9 lies on the board edge.
                if(i == 0 && (pathX(path[1])%9==0 || pathY(path[1])%9==0))
                	continue; //Skip first point if next token is on border
                if(i == path.length -1 && (pathX(path[path.length-2])%9==0 || pathY(path[path.length-2])%9==0))
                	continue; //Skip last point if previous token is on border
                // The +1 skips the border cell, placing vertex (x, y) at the top-left corner of
                // board cell (x, y).
                int drawX = boardOffsetX + (1 + pathX(b)) * cellSize;
                int drawY = boardOffsetY + (1 + pathY(b)) * cellSize;
                g.fillRect(drawX - 3, drawY - 3, 6, 6);
                if(drawX0 != -1)
                {
                    drawSegment(g, drawX0,drawY0,drawX,drawY);
                }
                drawX0 = drawX;
                drawY0 = drawY;
            }
        }

    	// The cursor square is also shifted by one border cell.
    	drawX0 = cursorX * cellSize + (cellSize + boardOffsetX);
    	drawY0 = cursorY * cellSize + (cellSize + boardOffsetY);
        g.setColor(0x00, 0x00, 0x00);
        g.drawRect(drawX0, drawY0, cellSize, cellSize);
    	
    	if(message != null && !message.equals("") && messageVisible)
    	{
    		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    		int stringWidth = font.stringWidth(message);
    		// Falls back to the small font when the medium one is as wide as the screen or wider.
    		if(stringWidth >= screenWidth) {
    			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    			stringWidth = font.stringWidth(message);
    		}
    		g.setFont(font);
    		int fontHeight = font.getHeight();
    		int fontWidth = stringWidth;
            g.setColor(0x00, 0x09, 0x86);
			// The box is 11/10 of the text width, centred, with 3 pixels of padding above and
			// below.
			g.fillRect(screenWidth / 2 - (fontWidth * 11 / 20), screenHeight / 2 - (fontHeight / 2) - 3, fontWidth * 11 / 10, fontHeight + 6);
            g.setColor(0xFF, 0xFF, 0xFF);
    		g.drawRect(screenWidth / 2 - (fontWidth * 11 / 20), screenHeight / 2 - (fontHeight / 2) - 3, fontWidth * 11 / 10, fontHeight + 6);
            g.drawString(message, screenWidth / 2, screenHeight / 2 - (fontHeight / 2), Graphics.HCENTER | Graphics.TOP);
    	}
    }

    private static int signFlag(int i)
    {
        // Returns 0 for a negative difference and -1 otherwise.
        return (i < 0) ? 0 : -1;
    }

    private void drawSegment(Graphics g, int x0, int y0, int x1, int y1)
    {
        // Pulls each endpoint back one pixel unless it is the smaller coordinate: from (20,10) to
        // (40,10) the line runs x 20..39 at y 9.
        g.drawLine(x0 + signFlag(x0 - x1), y0 + signFlag(y0 - y1), x1 + signFlag(x1 - x0), y1 + signFlag(y1 - y0));
    }
}
