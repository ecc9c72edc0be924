package flogo.client;

/**
 * Sends a move to the board and turns the result string into sound, vibration and status display.
 */
public final class GameController {
	private HexGame gameBoard;
	private BoardCanvas statusDisplay = null;
	FlogoMidlet midlet;
	
	public GameController(FlogoMidlet midlet) {
	    this.midlet = midlet;
	}

	public final BoardCanvas getCanvas(){
		if (statusDisplay == null){
			statusDisplay = new BoardCanvas(this);
		}
		return statusDisplay;
	}
	
	public final HexGame getGameBoard(){
		if (gameBoard == null){
			gameBoard = new HexGame(this);
		}
		return gameBoard;
	}

	/**
	 * position is "i_j", e.g. "3_7" gives i=3, j=7. Without '_', substring(0,-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public final void applyMove(String position,boolean hasAnimated,boolean isChosen){
        // find selected cell
        int index = position.indexOf('_');
        String i = position.substring(0,index);
        String j = position.substring(index+1,position.length());
        int app_i = Integer.parseInt(i);
        int app_j = Integer.parseInt(j);
        // use move
        String toggled = getGameBoard().playMove(app_i,app_j,hasAnimated);
        // A move out of turn is ignored with no feedback.
        if (toggled.equals("notyourmove")) {
            return;
        }
        if (!toggled.equals("toggle")) {
            // A rejected move vibrates briefly, plays Error, and does not wake the AI.
            if (toggled.equals("cantdothis") || toggled.equals("gameover") ) {
                FlogoMidlet.getInstance().vibrate(30);
            	Notifier.getInstance().play("Error");
                return;
            }
            // A win or loss vibrates for 300 ms, shows the message, and hands suggestMoves to the
            // display as a path.
            if (toggled.equals("humanwon")){
    	        Notifier.getInstance().play("Winner");
                getCanvas().setMessage(Resources.translate(Resources.wonMessage));
                getGameBoard().showCursor(app_i,app_j);
                midlet.vibrate(300);
                int[] suggestMoves = getGameBoard().suggestMoves();
                getCanvas().setPath(suggestMoves);
                return;
            }
            if (toggled.equals("computerwon")){
                Notifier.getInstance().play("Looser");
                getCanvas().setMessage(Resources.translate(Resources.lostMessage));
                getGameBoard().showCursor(app_i,app_j);
                midlet.vibrate(300);
                int[] suggestMoves = getGameBoard().suggestMoves();
                getCanvas().setPath(suggestMoves);
                return;
            }
        }
        // Both branches differ only in the sound played.
        if (hasAnimated) {
            Notifier.getInstance().play("Zug");
            getGameBoard().showCursor(app_i,app_j);
            FlogoMidlet.getInstance().vibrate(30); 
        } else {
            Notifier.getInstance().play("Gegenzug");
            getGameBoard().showCursor(app_i,app_j);
            FlogoMidlet.getInstance().vibrate(30);
        }
        // The AI is woken only for an accepted move with isChosen; earlier returns skip this.
        if (isChosen) getGameBoard().wakeAi();
	}
	
}
