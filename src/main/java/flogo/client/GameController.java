package flogo.client;

/**
 * Sends a move to the board and turns the result string into sound, vibration and status display.
 */
public final class GameController {
	private HexGame gameBoard;
	private BoardCanvas canvas = null;
	FlogoMidlet midlet;
	
	public GameController(FlogoMidlet midlet) {
	    this.midlet = midlet;
	}

	public final BoardCanvas getCanvas(){
		if (canvas == null){
			canvas = new BoardCanvas(this);
		}
		return canvas;
	}
	
	public final HexGame getGameBoard(){
		if (gameBoard == null){
			gameBoard = new HexGame(this);
		}
		return gameBoard;
	}

	/**
	 * position is "x_y", e.g. "3_7" gives x=3, y=7. Without '_', substring(0,-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public final void applyMove(String position,boolean byHuman,boolean wakeAi){
        // find selected cell
        int index = position.indexOf('_');
        int x = Integer.parseInt(position.substring(0,index));
        int y = Integer.parseInt(position.substring(index+1,position.length()));
        // use move
        String result = getGameBoard().playMove(x,y,byHuman);
        // A move out of turn is ignored with no feedback.
        if (result.equals("notyourmove")) {
            return;
        }
        if (!result.equals("toggle")) {
            // A rejected move vibrates briefly, plays Error, and does not wake the AI.
            if (result.equals("cantdothis") || result.equals("gameover") ) {
                FlogoMidlet.getInstance().vibrate(30);
            	Notifier.getInstance().play("Error");
                return;
            }
            // A win or loss vibrates for 300 ms, shows the message, and hands the winning path to
            // the display.
            if (result.equals("humanwon")){
    	        Notifier.getInstance().play("Winner");
                getCanvas().setMessage(Resources.translate(Resources.wonMessage));
                getGameBoard().showCursor(x,y);
                midlet.vibrate(300);
                getCanvas().setPath(getGameBoard().winningPath());
                return;
            }
            if (result.equals("computerwon")){
                Notifier.getInstance().play("Looser");
                getCanvas().setMessage(Resources.translate(Resources.lostMessage));
                getGameBoard().showCursor(x,y);
                midlet.vibrate(300);
                getCanvas().setPath(getGameBoard().winningPath());
                return;
            }
        }
        // Both branches differ only in the sound played.
        if (byHuman) {
            Notifier.getInstance().play("Zug");
            getGameBoard().showCursor(x,y);
            FlogoMidlet.getInstance().vibrate(30); 
        } else {
            Notifier.getInstance().play("Gegenzug");
            getGameBoard().showCursor(x,y);
            FlogoMidlet.getInstance().vibrate(30);
        }
        // The AI is woken only for an accepted move with wakeAi; earlier returns skip this.
        if (wakeAi) getGameBoard().wakeAi();
	}
	
}
