/*
 * Plays short named sound clips when the menu's sound setting is on. A lazily created single
 * instance picks once, and caches, the first supported MP3-style content type, else a MIDI type.
 * Each play stops and closes the previous player, then loads "/name.mp3" or "/name.MID" from the
 * classpath and starts it.
 */
package flogo.client;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Notifier {
	private static Notifier instance;
	private String type = null;
	private Player player;
	public static Notifier getInstance(){
		if (instance == null){
			instance = new Notifier();
		}
		return instance;
	}
	private String detect() {
		if (type == null) {
			Hashtable contentTypes = new Hashtable();
			
			String[] supportedContentTypes = Manager.getSupportedContentTypes(null);
			// Hashtable.contains tests values, not keys, so each type is stored as its own value
			// for the lookups below.
			for (int i = supportedContentTypes.length-1; i >= 0; i--) {
				contentTypes.put(supportedContentTypes[i],supportedContentTypes[i]);
			}
			String[] tryTypes = new String[] {
					"audio/mp3","audio/x-mp3",
					"x-audio/mp3",
					"audio/mpeg","audio/x-mpeg",
					"x-audio/mpeg",
					"audio/mpg","audio/x-mpg",
					"x-audio/mpg",
					};
			
			for (int i = 0; i < tryTypes.length; i++) {
				if (contentTypes.contains(tryTypes[i])) {
					type = tryTypes[i];
					return type;
				}
			}
			tryTypes = new String[] {
					"audio/x-midi",
					"audio/x-mid",
					"audio/midi",					
					"audio/mid",					
					};
			for (int i = 0; i < tryTypes.length; i++) {
				if (contentTypes.contains(tryTypes[i])) {
					type = tryTypes[i];
					return type;
				}
			}
			// An empty string means neither family is supported; being non-null, it stops
			// detection from repeating and leaves play silent.
			type = "";
		}
		return type;
	}
	public final void play(String name){
	    if (FlogoMidlet.getInstance().getMenuCanvas().isSoundOn()) {
		    try {
		        if (player != null) {
			        player.stop();
			        player.deallocate();
			        player.close();
			        player = null;
		        }
		        // Every MP3-style type contains "mp" and maps to mp3; the MIDI types contain "mid"
		        // but not "mp", so "audio/midi" maps to MID.
		        String extension = (detect().indexOf("mp") != -1) ? "mp3": ((detect().indexOf("mid") != -1) ? "MID" : null);
		        if (extension != null) {
		            // Held before realize, so a player that fails to realize is closed by the next play.
		            player = Manager.createPlayer(name.getClass().getResourceAsStream("/"+name+"."+extension),detect());
		            player.realize();
		        }
		        if (player != null) player.start();
		    } catch (MediaException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
	    }
	    
	}

}
