/*
 * Polls a volatile flag every 100 ms on its own thread, which the constructor starts, and runs the
 * board's computer move each time the flag is found set.
 */
package flogo.client;

final class AiThread extends Thread
{
	private HexGame board;
	volatile boolean wakeRequested = false;
	public AiThread(HexGame board){
		this.board = board;
		start();
	}
	
    private final Object wakeMutex = new Object();
    public final void run(){
        try {
            while (true) {
                if (!wakeRequested) {
                    sleep(100);
                } else {
					wakeRequested = false;
                    System.out.println("woke up");
                    board.computerMove();
                }
            }
        } catch (InterruptedException e) {
        }

    }
}
