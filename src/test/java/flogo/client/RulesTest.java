package flogo.client;

import static org.junit.Assert.*;

import org.junit.Test;

/** The sets behind the win check and the search, and the path drawn over a won game. */
public class RulesTest
{
  @Test
  public void aCopiedSetChangesApartFromItsOriginal()
  {
    DisjointSet board = new DisjointSet(10);
    board.union(1, 2);
    DisjointSet playout = new DisjointSet(board);
    playout.union(2, 3);
    assertTrue(playout.connected(1, 3));
    assertTrue(board.connected(2, 1));
    assertFalse(board.connected(1, 3));
  }

  @Test
  public void theWinningPathRunsFromTheEndBackToTheStartAlongLinks()
  {
    PathFinder links = new PathFinder(100);
    links.union(0, 1);
    links.union(1, 7); // a dead end
    links.union(1, 2);
    links.union(9, 2);
    assertArrayEquals(new int[] {9, 2, 1, 0}, links.findPath(0, 9));
  }
}
