/*
 * Runnable that waits 50 ms, then plays "Jingle" through the Notifier singleton, discarding any
 * exception.
 */
package flogo.client;

final class JingleStarter implements Runnable
{
    JingleStarter(FlogoMidlet flogoMidlet) {
    }
    
    public final void run()
    {
        try
        {
            Thread.sleep(50);
            Notifier.getInstance().play("Jingle");
        }
        catch (Exception e) {
        	return; //Eat exception
        }
    }
}
