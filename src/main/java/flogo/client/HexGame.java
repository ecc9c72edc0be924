package flogo.client;

import java.util.Hashtable;
import java.util.Random;

final class HexGame {
  private static final int BOARD_SIZE = 9;

  private static final int CELL_COUNT = BOARD_SIZE * BOARD_SIZE;

  private static final int RED = 1;

  private static final int BLUE = -1;

  private static final int NONE = 0;


  private int[][] board; // -1 is blue, 1 is red

  private int[] moveHistory;

  private int moveCount = 0;

  /**
   * Highest moveCount since reset; undo lowers moveCount but not this.
   */
  private int furthestMove;

  /*
   * True when the winning connection joins the (9,0) and (0,9) corners
   * instead of (0,0) and (9,9). Only set in checkWinner, which must be called
   * before it is used.
   */
  private boolean mirrored = false;

  private int cellSpacing = 10; // row stride of the corner grid used by cellId

  private GameController mainScreen;

  private boolean humanFirst = true;

  private int level = 1;

  private int vibrateLevel = 0;

  /**
   * Both tables are indexed by the menu level, so the level must be 0..9.
   */
  private int[] simulationCounts = { 100, 100, 100, 150, 200, 300, 400, 500,
      600, 700 };

  private int[] levelLimits = { 5, 10, 15, 20, 25, 30, 1000,
      1000, 1000, 1000 };

  private AiThread ai;

  private Random random = new Random();

  boolean searching = false;

  public HexGame(GameController mainScreen) {
    this.mainScreen = mainScreen;
    buildNeighbors();
    ai = new AiThread(this);
    random.setSeed(System.currentTimeMillis());
    reset(true); // get initialized

  }

  public final void reset(boolean firstMoveHuman) {
    searching = false;
    furthestMove = 0;
    // One slot per cell plus one; entries are y * BOARD_SIZE + x, e.g. (2,3) is 29.
    moveHistory = new int[CELL_COUNT + 1];
    mainScreen.getCanvas().setPath(null);
    board = new int[BOARD_SIZE][BOARD_SIZE];
    for (int x = 0; x < BOARD_SIZE; x++) {
      board[x] = new int[BOARD_SIZE];
      for (int y = 0; y < BOARD_SIZE; y++) {
        board[x][y] = NONE;
      }
    }
    moveCount = 0;
    humanFirst = firstMoveHuman;
    mainScreen.getCanvas().setBoard(board);
    mainScreen.getCanvas().setCursor(BOARD_SIZE / 2, BOARD_SIZE / 2);
    if (!humanFirst)
      wakeAi();
  }

  private boolean isFirstTurn() {
    // True when an even number of stones is down, i.e. the starting side is to move.
    return moveCount % 2 == 0;
  }

  public final void showCursor(int cursorX, int cursorY) {
    mainScreen.getCanvas().setBoard(board);
    mainScreen.getCanvas().setCursor(cursorX, cursorY);
  }

  public final String playMove(int cursorX, int cursorY, boolean byHuman) {
    /* a move is only valid with no winner yet, on the mover's turn, on an empty cell */
    final int winner = scoreForHuman();
    if (winner != 0) {
      return "gameover";
    }
    else if (humanFirst == byHuman ^ isFirstTurn()) {
      return "notyourmove";
    }
    else if (board[cursorX][cursorY] != NONE) {
      return "cantdothis";
    }

    moveHistory[moveCount] = cursorY * BOARD_SIZE + cursorX;
    ++moveCount;
    furthestMove = Math.max(furthestMove, moveCount);
    // The count is bumped first, so the starting side's stones are stored as BLUE and the other
    // side's as RED.
    board[cursorX][cursorY] = isFirstTurn() ? RED : BLUE;
    mainScreen.getCanvas().updateBoard(board);

    final int newWinner = scoreForHuman();
    if (newWinner != 0) {
      if (newWinner == 1)
        return "humanwon";
      else
        return "computerwon";
    }
    else
      return "ok";
  }

  /**
   * && binds tighter than ||. Refused at no moves, at one move when the computer started, and
   * whenever moveCount is below furthestMove, so only one undo works until play reaches that count
   * again.
   */
  public final boolean undoMove() {
    /* can't undo in some circumstances */
    if (moveCount != furthestMove || moveCount == 0 || moveCount == 1
        && (humanFirst == isFirstTurn())) {
      return false;
    }
    searching = false;
    int x = 0;
    int y = 0;
    // Clears stones until the human is to move: with the human starting, from 4 moves the 4th and
    // 3rd stones go, from 3 only the 3rd.
    while (moveCount != 0) {
      --moveCount;
      final int move = moveHistory[moveCount];
      x = move % BOARD_SIZE;
      y = move / BOARD_SIZE;
      board[x][y] = NONE;
      if (humanFirst == isFirstTurn())
        break;
    }
    mainScreen.getCanvas().setBoard(board);
    // The cursor ends on the last cleared cell.
    mainScreen.getCanvas().setCursor(x, y);
    return true;
  }

  public final void wakeAi() {
    if (checkWinner() == 0) {
      System.out.println("waking up..");
      ai.wakeRequested = true;
    }
  }

  public final int[] winningPath() {
    {
      // 100 nodes cover every cellId result, 0..99.
      final PathFinder pathFinder = new PathFinder(100);
      connectEdges(pathFinder);
      if (mirrored)
        return pathFinder.findPath(cellId(BOARD_SIZE - 1 + 1, 0), cellId(
            0, BOARD_SIZE - 1 + 1));
      else
        return pathFinder.findPath(cellId(0, 0), cellId(BOARD_SIZE - 1 + 1,
            BOARD_SIZE - 1 + 1));
    }
  }

  private int checkWinner() {
    // cellId(9,0) is 95 and cellId(0,9) is 54; the second test joins 0 and 49.
    final DisjointSet disjointSet = new DisjointSet(100);
    connectEdges(disjointSet);
    /* Red has won already? */
    if (disjointSet.connected(cellId(BOARD_SIZE - 1 + 1, 0),
        cellId(0, BOARD_SIZE - 1 + 1))) {
      mirrored = true;
      return RED;
    }
    /* Blue has won already? */
    else if (disjointSet.connected(cellId(0, 0), cellId(BOARD_SIZE - 1
        + 1, BOARD_SIZE - 1 + 1))) {
      mirrored = false;
      return BLUE;
    }
    return NONE;
  }

  private int scoreForHuman() {
    final int winner = checkWinner();
    int winscore;
    if (winner == NONE)
      winscore = 0;
    else if (humanFirst)
      winscore = winner;
    else
      winscore = -winner;
    return winscore;
  }

  /*
   * Monte-Carlo search: random playouts from the current position measure how
   * well each move does in practice.
   */

  public final void computerMove() {
    System.gc();
    Runtime.getRuntime().gc();

    final DisjointSet stoneGroups = new DisjointSet(100);
    connectEdges(stoneGroups);
    int bridgeCount = 0;

    level = FlogoMidlet.getInstance().getMenuCanvas().getStrength();
    /* add bridges found on the board, up to the level's limit */
    int bridgesLeft = levelLimits[level];
    // bridgesLeft counts down per bridge added; the search stops at 0.
    DisjointSet groups;
    if (bridgesLeft == 0)
    {
      groups = stoneGroups;
    }
    else
    {
      groups = new DisjointSet(stoneGroups);
      findBridges: {
        boolean bridged;
        // Unions change group ids, so pairs are collected again each round until a round adds no
        // bridge.
        do {
          bridged = false;
          final Hashtable connections = new Hashtable(200);
          /* For each empty cell... */
          for (int x=0; x<BOARD_SIZE; x++)
            for (int y = 0; y < BOARD_SIZE; ++y)
            {
              final int color = board[x][y];
              if (color == NONE)
              {
                /* ...and for each color's neighbor pair of that cell */
                for (int dir=-1; dir<=1; dir+=2)
                {
                  // dir takes only -1 and 1, giving diagonal index 0 and 1, so neigh is never null
                  // and both colours' links are tried.
                  final int[] neigh = dir == 0 ? null :
                    neighbors[y * BOARD_SIZE + x][(dir + 1) / 2];
                  final int n0cid = groups.find(neigh[0]);
                  final int n1cid = groups.find(neigh[1]);
                  if (n0cid != n1cid)
                  {
                    int leastCid = n0cid < n1cid ? n0cid : n1cid;
                    int mostCid = n0cid > n1cid ? n0cid : n1cid;
                    // Set ids are below 100, so leastCid*100+mostCid names the pair uniquely, e.g.
                    // groups 12 and 40 give 1240.
                    final Integer i = new Integer(leastCid*100+mostCid);
                    /* Same pair of groups found twice -> found a bridge */
                    if (connections.containsKey(i))
                    {
                      System.out.print("X");
                      // A second empty cell linking the same two groups keeps them linkable
                      // whichever cell the opponent takes, so they are united.
                      groups.union(leastCid, mostCid);
                      bridged = true;
                      bridgeCount++;

                      /* If the bridges already decide the game, drop them */
                      if (groups.connected(cellId(BOARD_SIZE - 1 + 1, 0),
                          cellId(0, BOARD_SIZE - 1 + 1))
                          || groups.connected(cellId(0, 0), cellId(BOARD_SIZE
                              - 1 + 1, BOARD_SIZE - 1 + 1)))
                      {
                        // Otherwise every playout would find the corners joined after its first
                        // stone and record no pairs, leaving nothing to score.
                        groups = stoneGroups;
                        System.out.println("g-o soon (ucount=" + bridgeCount + ")");
                        break findBridges;
                      }

                      bridgesLeft--;
                      if (bridgesLeft <= 0)
                      {
                        System.out.println("ucount=max=" + bridgeCount);
                        break findBridges;
                      }
                    }
                    else
                    {
                      connections.put(i, i);
                    }
                  }
                }
              }
            }
          /* Do another search round on the updated sets? */
        } while (bridged);
        System.out.println("ucount=" + bridgeCount);
      }
    }

    /* Collect the empty cells */
    int remainingMoves = 0;
    for (int i = 0; i < CELL_COUNT; i++) {
      final int x = i % BOARD_SIZE;
      final int y = i / BOARD_SIZE;
      if (board[x][y] == NONE)
        ++remainingMoves;
    }

    final int[] emptyCells = new int[remainingMoves];
    int place = 0;
    for (int i = 0; i < CELL_COUNT; i++) {
      final int x = i % BOARD_SIZE;
      final int y = i / BOARD_SIZE;
      if (board[x][y] == NONE) {
        emptyCells[place] = i;
        place++;
      }
    }

    /* For each playout, count which moves it would favour */
    final boolean firstToMove = !isFirstTurn();
    // colorIx 0 is the BLUE diagonal and 1 the RED one, as in neighbors; firstToMove picks the
    // colour the next stone takes.
    runSimulations(firstToMove, groups, emptyCells);
    if (searching)
    {
      /* report the chosen move as "x_y" */
      final String move;
      final int bestMoveX = bestMove % BOARD_SIZE;
      final int bestMoveY = bestMove / BOARD_SIZE;
      move = "" + bestMoveX + "_" + bestMoveY;
      mainScreen.applyMove(move, false, false);
    }
  }

  private int bestMove;

  /*
   * Maps a corner of the 10x10 grid to a set node; the two parities use the
   * separate ranges 0..49 and 50..99.
   */
  private int cellId(int x, int y) {
    // Example: (0,0) gives 0, (9,9) gives 99/2 = 49, (9,0) gives 90/2+50 = 95, (0,9) gives 9/2+50
    // = 54. Corners of one parity never share an id.
    final boolean offset = (x + y) % 2 == 1;
    final int xoffset = cellSpacing * x;
    return (xoffset + y) / 2 + 50 * (offset ? 1 : 0);
  }

  /* Requests a vibration and error notice during the next simulation round */
  public final void setErrorLevel(int trembleDuration) {
    this.vibrateLevel = trembleDuration == 0 ? 50 : 50;
  }

  private int playoutCount = 0;

  private void runSimulations(final boolean firstToMove, final DisjointSet groups, final int[] emptyCells) {
    try {
      mainScreen.getCanvas().setInputLocked(true);
      searching = true;
      level = FlogoMidlet.getInstance().getMenuCanvas().getStrength();
      // e.g. level 0 runs 100 playouts, cut short once 4000 stones have been played over all of
      // them.
      final int simulations = simulationCounts[level];

      /* Win and loss counts per pair of cells, indexed by cell * CELL_COUNT + cell */
      final int[] wins = new int[CELL_COUNT*CELL_COUNT];
      // 81 * 81 = 6561 entries each; wins counts playouts won for the side to move, noes the rest.
      final int[] noes = new int[CELL_COUNT*CELL_COUNT];
      playoutCount = 0;
      for (int i = 0; i < simulations; i++) {
        final DisjointSet playoutGroups = new DisjointSet(groups);

        /* Play the remaining cells in random order, alternating colors */
        int colorIx = firstToMove ? 1 : 0;
        for (int moves = emptyCells.length - 1; moves>=0; moves--)
        {
          this.playoutCount++;
          /* random move from empty cells */
          final int randomIx = Math.abs(random.nextInt()) % (moves+1);
          /* move the used cell behind the remaining ones */
          final int usedCell = emptyCells[randomIx];
          // The pick is swapped to index moves, so emptyCells[moves..] holds the stones played so
          // far, the first at the end; the array stays a permutation of the empty cells for the
          // next playout.
          emptyCells[randomIx] = emptyCells[moves];
          emptyCells[moves] = usedCell;
          final int[] neigh = neighbors[usedCell][colorIx];
          playoutGroups.union(neigh[0], neigh[1]);
          final boolean blueConnected = playoutGroups.connected(cellId(
              0, 0), cellId(BOARD_SIZE - 1 + 1, BOARD_SIZE - 1
              + 1));
          final boolean connected = blueConnected | playoutGroups.connected(cellId(
              BOARD_SIZE - 1 +1, 0), cellId(0, BOARD_SIZE - 1
              + 1));

          /* Move connected 2 edges? */
          if (!connected)
          {
            colorIx = 1 - colorIx;
            continue;
          }
          // Indices step by 2 from the end: x covers the stones of the side that moved first in
          // this playout, y those of the other, so wins[a*81+b] counts cell a against reply b.
          final boolean winforus = blueConnected ^ firstToMove;
          /* Add to the no. of times this pair of moves won or lost */
          for (int x=emptyCells.length - 1; x>=moves; x-=2)
            for (int y=emptyCells.length - 2; y>=moves; y-=2)
            {
              final int pairIx = emptyCells[x]*CELL_COUNT + emptyCells[y];
              if (winforus)
                wins[pairIx]++;
              else
                noes[pairIx]++;
            }
          // Each playout ends at the first stone that joins either pair of corners.
          break;
        }
        /* stop early once enough moves have been played */
        if (playoutCount>40*simulations)
        {
          break;
        }

        if (!searching)
          return;
        if (vibrateLevel > 0)
        {
          FlogoMidlet.getInstance().vibrate(vibrateLevel);
          Notifier.getInstance().play("Error");
          vibrateLevel = 0;
        }
      }

      // Used when no cell has samples: the last cell left by the shuffle.
      bestMove = emptyCells[emptyCells.length - 1];
      int bestMoveChance = 0;

      for (int i = 0; i < CELL_COUNT; i++) {
        // 104857600 is 100 * 2^20, above any take, so a cell with no samples keeps it and is
        // skipped below.
        int pathChance = 104857600;
        int weightedSum = 0;
        int sampleCount = 0;
        for (int rivalIx = 0; rivalIx < CELL_COUNT; rivalIx++) {
          final int rivalCellId = CELL_COUNT * i + rivalIx;
          if (noes[rivalCellId] + wins[rivalCellId] != 0) {
            // take is the share of non-wins scaled by 2^20: 3 wins of 4 gives 1048576 - 786432 =
            // 262144. A pair gains at most one count per playout, at most 700, so 1048576 * wins
            // stays below 2^31.
            final int take = 1048576 - 1048576
                * wins[rivalCellId] / (noes[rivalCellId] + wins[rivalCellId]);
            pathChance = pathChance < take ? pathChance : take;
            weightedSum += take;
            sampleCount++;
            if (!searching) return;
          }
        }
        // The score is the smallest take over all replies plus the mean take divided by 100.
        if (sampleCount > 0)
          pathChance += weightedSum / (sampleCount * 100);
        if (!searching) return;

        // >= lets ties go to the later cell.
        if (pathChance != 104857600 && pathChance >= bestMoveChance) {
          bestMoveChance = pathChance;
          bestMove = i;
        }
      }
    } finally {
      mainScreen.getCanvas().setInputLocked(false);
    }
  }

  private int[][][] neighbors;

  /*
   * Adds the stones on the board and the fixed links along the board edges
   * to the given set.
   */
  private void connectEdges(DisjointSet disjointSet) {
    /* For each cell on board */
    for (int x = 0; x < BOARD_SIZE; x++)
      for (int y = 0; y < BOARD_SIZE; y++) {
        final int cell;
        if ((cell = board[x][y]) == NONE)
          continue;
        final int cellIndex = y * BOARD_SIZE + x;
        /* ...and (if occupied) connect the two corners it joins */
        int[] neigh;
        // (cell + 1) / 2 maps BLUE -1 to diagonal 0 and RED 1 to diagonal 1.
        neigh = neighbors[cellIndex][(cell + 1) / 2];
        connect(neigh[0], neigh[1], disjointSet);
      }
    /* Link the corner nodes along the four board edges */
    int step;
    // With steps 2 and 4, each grid corner is tied to the same-parity corners 2 and 4 places along
    // both its edges, so reaching any of them counts as reaching that corner.
    for (step = 2; step <= 4; step += 2) {
      connect(cellId(0, 0), cellId(0, step), disjointSet);
      connect(cellId(0, 0), cellId(step, 0), disjointSet);
      connect(cellId(BOARD_SIZE - 1 + 1, BOARD_SIZE - 1 + 1), cellId(
          BOARD_SIZE - 1 + 1, BOARD_SIZE - 1 + 1 - step), disjointSet);
      connect(cellId(BOARD_SIZE - 1 + 1, BOARD_SIZE - 1 + 1), cellId(
          BOARD_SIZE - 1 + 1 - step, BOARD_SIZE - 1 + 1), disjointSet);
      connect(cellId(BOARD_SIZE - 1 + 1, 0), cellId(BOARD_SIZE - 1 + 1,
          step), disjointSet);
      connect(cellId(BOARD_SIZE - 1 + 1, 0), cellId(BOARD_SIZE - 1 + 1
          - step, 0), disjointSet);
      connect(cellId(0, BOARD_SIZE - 1 + 1), cellId(0, BOARD_SIZE - 1
          + 1 - step), disjointSet);
      connect(cellId(0, BOARD_SIZE - 1 + 1), cellId(step, BOARD_SIZE - 1
          + 1), disjointSet);
    }
  }

  private static void connect(int id0, int id1, DisjointSet disjointSet) {
    // Both ids must lie in the same half, below 50 or not; mixed pairs are only logged.
    if (!(id0 < 50 ^ id1 < 50))
      disjointSet.union(id0, id1);
    else
      System.out.println("ERROR: can't connect " + id0 + " and " + id1);
  }

  private void buildNeighbors() {
    /* The pair of corners each cell joins, for either color */
    neighbors = new int[CELL_COUNT][][];
    for (int i=0; i<CELL_COUNT; i++)
    {
      neighbors[i] = new int[2][];
      neighbors[i][0] = neighborCells(i, -1);
      neighbors[i][1] = neighborCells(i, 1);
    }
  }

  private int[] neighborCells(int cell, int color) {
    color = color == -1 ? 0 : color;
    final int x = cell % BOARD_SIZE;
    final int y = cell / BOARD_SIZE;
    int cell0, cell1;
    // Both corners of a pair share parity: BLUE stones join odd corners (ids 50..99), RED stones
    // even ones (0..49). Cell (0,0) links (1,0)-(0,1) for BLUE and (0,0)-(1,1) for RED.
    if ((x + y + color) % 2 == 0) {
      cell0 = cellId(x + 1, y);
      cell1 = cellId(x, y + 1);
    } else {
      cell0 = cellId(x, y);
      cell1 = cellId(x + 1, y + 1);
    }
    return new int[] { cell0, cell1 };
  }
}
