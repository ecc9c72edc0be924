/*
 * Plays games through the emulated phone, which starts a fresh emulator for each test and reads
 * stones back from the painted board: -1 is pink and 1 is green. Most tests make the person's
 * move, then wait for the computer's answer, because the search runs on its own thread. play()
 * instead hands moves straight to the game, so a win or a loss can be set up without any search.
 */
package flogo.client;

import static flogo.client.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A game on the board against the computer. */
public class GameTest
{
  /** Plays the moves by turns, the person's first, without the computer's search. */
  private static void play(HexGame game, int[][] moves)
  {
    // Even indices play as the person and odd ones as the computer, since pink, the person, moves
    // first.
    for (int i = 0; i < moves.length; i++)
      assertEquals("ok", game.playMove(moves[i][0], moves[i][1], i % 2 == 0));
  }

  @Test
  public void pinkMovesFirstAndGreenLetsTheComputerStart() throws Exception
  {
    startGame();
    Thread.sleep(300);
    // With pink to start, no stone appears 300 ms in, because the computer waits for the person.
    assertEquals(0, count(-1) + count(1));

    command("Menu");
    on(MenuCanvas.class);
    key(Canvas.RIGHT); // Start Game: Green
    key(Canvas.FIRE);
    waitFor("the computer's first stone", () -> count(-1) == 1);
    assertEquals(0, count(1));
  }

  @Test
  public void aStoneGoesWhereTheCursorOrTapIsAndTheComputerAnswers() throws Exception
  {
    startGame();
    keys(Canvas.LEFT, 5); // from the middle past the edge: (8,4)
    press('1'); // up and left: (7,3)
    key(Canvas.FIRE);
    assertEquals(-1, stones()[7][3]);
    // Two vibrations come, one for each stone placed.
    waitFor("the computer's answer", () -> vibrations.size() == 2);

    vibrations.removeAllElements();
    tap(7, 3);
    Thread.sleep(300);
    assertEquals("refused, and no answer", 2, count(-1) + count(1));
    assertEquals(Arrays.asList(30), vibrations);

    // The answer may have taken (0,0); with only that stone and (7,3) down, (1,0) is then free.
    int x = stones()[0][0] == 0 ? 0 : 1;
    tap(x, 0);
    assertEquals(-1, stones()[x][0]);
    waitFor("the computer's answer", () -> count(1) == 2);
  }

  @Test
  public void aKeyWhileTheComputerThinksAsksForTheErrorSignal() throws Exception
  {
    FlogoMidlet midlet = startGame();
    // The search now waits inside its first vibration, the 50 listed after the move's 30.
    CountDownLatch search = moveAndHoldTheSearch();
    assertEquals(Arrays.asList(30, 50), vibrations);
    key(Canvas.LEFT);
    // Column 4 is the middle of the board, where LEFT would have moved the cursor to 3.
    assertEquals("input is locked", 4, field(midlet.getMain().getCanvas(), "cursorX"));
    assertEquals(50, field(midlet.getMain().getGameBoard(), "vibrateLevel"));
    search.countDown();
    waitFor("the computer's answer", () -> count(1) == 1);
  }

  @Test
  public void starTakesBackOneMoveAndItsAnswer() throws Exception
  {
    startGame();
    press('*'); // nothing to take back
    key(Canvas.FIRE);
    waitFor("the computer's answer", () -> count(1) == 1);
    tap(stones()[0][0] == 0 ? 0 : 1, 0);
    waitFor("the computer's answer", () -> count(1) == 2);

    // One undo takes back the person's second stone together with the computer's answer to it.
    press('*');
    assertEquals(1, count(-1));
    assertEquals(1, count(1));
    press('*'); // refused right after an undo
    assertEquals(1, count(-1));
    assertEquals(1, count(1));
  }

  @Test
  public void undoIsRefusedWhileOnlyTheComputersFirstStoneIsDown() throws Exception
  {
    startGame();
    command("Menu");
    on(MenuCanvas.class);
    key(Canvas.RIGHT); // Start Game: Green
    key(Canvas.FIRE);
    waitFor("the computer's first stone", () -> count(-1) == 1);
    press('*');
    assertEquals(1, count(-1));
  }

  @Test
  public void movesAreTakenOnlyInTurn() throws Exception
  {
    HexGame game = startGame().getMain().getGameBoard();
    // The third argument marks the person's move: on the empty board a computer move is refused,
    // and once the person has moved, a second person's move in a row is refused too.
    assertEquals("notyourmove", game.playMove(0, 0, false));
    assertEquals("ok", game.playMove(0, 0, true));
    assertEquals("notyourmove", game.playMove(1, 1, true));
  }

  @Test
  public void joiningPinksCornersWinsShowsThePathAndEndsTheGame() throws Exception
  {
    FlogoMidlet midlet = startGame();
    BoardCanvas board = midlet.getMain().getCanvas();
    // Pink holds (0,4) to (3,1) on the diagonal, and green holds column 8 from row 8 up to row 5.
    play(midlet.getMain().getGameBoard(),
        new int[][] {{0, 4}, {8, 8}, {1, 3}, {8, 7}, {2, 2}, {8, 6}, {3, 1}, {8, 5}});
    // The cursor starts at the middle, (4,4), so four steps up reach (4,0).
    keys(Canvas.UP, 4);
    key(Canvas.FIRE); // (4,0) joins the corners (9,0) and (0,9)

    assertEquals("Congratulations, you won!", field(board, "message"));
    int[] path = (int[]) field(board, "path");
    assertEquals(54, path[0]); // corner (0,9)
    assertEquals(95, path[path.length - 1]); // corner (9,0)
    vibrations.removeAllElements();
    tap(8, 0);
    assertEquals(Arrays.asList(30), vibrations);

    key(Canvas.LEFT); // hides the message
    // Only four green stones are down, so the computer made no answer to the winning move.
    assertEquals(5, count(-1));
    assertEquals(4, count(1));
    key(Canvas.LEFT);
    assertSame(board, screen());
    key(Canvas.FIRE);
    on(MenuCanvas.class);
  }

  @Test
  public void theComputerJoiningGreensCornersLoses() throws Exception
  {
    FlogoMidlet midlet = startGame();
    play(midlet.getMain().getGameBoard(),
        new int[][] {{0, 8}, {4, 0}, {1, 8}, {5, 1}, {2, 8}, {6, 2}, {3, 8}, {7, 3}, {5, 8}});
    midlet.getMain().applyMove("8_4", false, false); // as the search hands on its move

    BoardCanvas board = midlet.getMain().getCanvas();
    assertEquals("You lost the game!", field(board, "message"));
    int[] path = (int[]) field(board, "path");
    assertEquals(49, path[0]); // corner (9,9)
    assertEquals(0, path[path.length - 1]); // corner (0,0)
  }

  @Test
  public void backToGameReturnsToTheSameGame() throws Exception
  {
    startGame();
    // Kept to check that the menu hands back this same canvas and not a new game.
    BoardCanvas board = (BoardCanvas) screen();
    key(Canvas.FIRE);
    waitFor("the computer's answer", () -> count(1) == 1);

    command("Menu");
    on(MenuCanvas.class);
    key(Canvas.UP); // "Back to game", on top
    key(Canvas.FIRE);
    assertSame(board, on(BoardCanvas.class));
    assertEquals(1, count(-1));
    assertEquals(1, count(1));
  }
}
