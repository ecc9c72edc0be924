/*
 * Shows the main menu as a list of paged items and keeps each setting in its own RMS record store.
 * Up and down move the highlight with wraparound, left and right step the highlighted item's
 * pages, and fire saves the items, refreshes the cached sound, vibra and strength fields, then
 * resumes, starts, shows the rules or quits. Each paint picks a font and logo band to fit the
 * screen before drawing the rows.
 */
package flogo.client;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MenuCanvas extends Canvas {
	
	private int height;
	private int width;
	private FlogoMidlet midlet;
	private int selected = 0;

    private PagedText resumeItem = new PagedText(this,Resources.translate(Resources.backToGame),null);
	
    /**
     * The keys "wb", "strength", "sound" and "vibra" passed in this and the next lines are the
     * same names ensureSettingsLoaded reads, and the trailing numbers equal the defaults it uses
     * for them.
     */
    private PagedText startItem = new PagedText(this,Resources.translate(Resources.startGame),new String[]{Resources.translate(Resources.pink),Resources.translate(Resources.green)},"wb",0);
    private PagedText strengthItem = new PagedText(this,Resources.translate(Resources.strength),new String[]{"1","2","3","4","5","6","7","8","9","10"},"strength", 0);
    private PagedText soundItem = new PagedText(this,Resources.translate(Resources.sound),new String[]{Resources.translate(Resources.off),Resources.translate(Resources.on)},"sound", 1);
    private PagedText vibraItem = new PagedText(this,Resources.translate(Resources.vibra),new String[]{Resources.translate(Resources.off),Resources.translate(Resources.on)},"vibra", 1);
    private PagedText rulesItem = new PagedText(this,Resources.translate(Resources.rulesAbout),null);
    private PagedText quitItem = new PagedText(this,Resources.translate(Resources.quit),null);
    private PagedText[] menuItems = new PagedText[]{startItem,strengthItem,soundItem,vibraItem,rulesItem,quitItem};
    private PagedText[] menuItemsWithResume = new PagedText[]{resumeItem,startItem,strengthItem,soundItem,vibraItem,rulesItem,quitItem};
    /**
     * -1 marks settings not yet read; a stored strength is a page index, so the level shown as "1"
     * is kept as 0 and "10" as 9.
     */
    private int strength = -1;
	boolean vibra;
	private boolean sound;
	private Image logo = null;
	private int logoY = 0;

	/**
	 * Reads stored values only on the first call; afterwards the fields set by keyPressed take
	 * over. The "wb" value is read but not kept.
	 */
	public final void ensureSettingsLoaded() {
		if (strength == -1) {
			strength = readIntSetting("strength",0);
			vibra = readIntSetting("vibra",1) == 1;
			sound = readIntSetting("sound",1) == 1;
			readIntSetting("wb",0);
		}
	}
	
	public MenuCanvas(FlogoMidlet midlet) {
		this.midlet = midlet;
	}
	
	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected final boolean isPinkSelected(){
		return startItem.pageIndex == 0;
	}
	
	protected final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.UP) {
			selected -= 1;
		} else if (gameAction == Canvas.LEFT) {
			PagedText item = menuItems[selected];
			if (item.hasPrevPage()) item.pageIndex -= 1;
		} else if (gameAction == Canvas.FIRE) {
			// Captured before menuItems can be swapped, so the branches below compare against the
			// item actually highlighted.
			PagedText item = menuItems[selected];
			// Every item with a non-null source is saved on any fire press, including Quit, one
			// record store per item.
			for (int i = 0; i < menuItems.length; i++) {
				PagedText pagedText = menuItems[i];
				if (pagedText.source != null) {
					writeSetting(pagedText.source,""+pagedText.pageIndex);
				}
			}
			sound = soundItem.pageIndex == 1;
			vibra = vibraItem.pageIndex == 1;
			strength = strengthItem.pageIndex;
			if (item == this.resumeItem) {
				midlet.showFlogoCanvas();
			} else if (item == this.startItem) {
				// Index 1 of the seven-item array is startItem, so the highlight stays on the
				// start entry once the resume entry is added above it.
				menuItems = menuItemsWithResume;
				selected = 1;
				midlet.resetGame();
			} else if (item == this.rulesItem) {
				midlet.showInfo();
			} else if (item == this.quitItem) {
				midlet.exitMIDlet();
			}
		} else if (gameAction == Canvas.RIGHT) {
			PagedText item = menuItems[selected];
			if (item.hasNextPage()) item.pageIndex++;
		} else if (gameAction == Canvas.DOWN) {
			selected += 1;
		}
		// Wraps both ways: with six items, UP from 0 gives (-1+6)%6 = 5 and DOWN from 5 gives
		// (6+6)%6 = 0.
		selected = (selected + menuItems.length) % menuItems.length;
		repaint();
	}

	/**
	 * Tries large, then medium, then small bold fonts. The first size accepted is one where "Start
	 * Game Pink" plus 10 plus the line height fits the width, and the logo band is at least 15 and
	 * at least the line height. If no size fits, returns the small font and drops the logo band.
	 */
	private Font pickFont() {
	    for (int sizeIndex = 2; sizeIndex >= 0; sizeIndex--) {
	        int size;
	        switch (sizeIndex) {
	        case 0:size = Font.SIZE_SMALL;break;
	        case 1:size = Font.SIZE_MEDIUM;break;
	        default:size = Font.SIZE_LARGE;
	        }
	        Font font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,size);
	        int height = font.getHeight();
	        // Space left after seven rows, rounded down to a multiple of 5 and capped at 30: a
	        // 320-pixel screen with 20-pixel lines gives 320-140 = 180, capped to 30.
	        int logoHeight = (((this.height - menuItemsWithResume.length*height)/5)*5);
	        logoHeight = Math.min(logoHeight,30);

            if (font.stringWidth(Resources.translate(Resources.startGame)+" "+Resources.translate(Resources.pink)) + 10 + height <= getWidth() &&
	            logoHeight >= height && logoHeight >= 15) {
	            try {
	                // Band heights that pass the checks are 15, 20, 25 or 30, so the name is one
	                // of four, such as "/Flogologo30.png".
	                String filename = "/Flogologo"+logoHeight + ".png";
	                InputStream resourceAsStream = filename.getClass().getResourceAsStream(filename);
	                // A missing image keeps the band but draws no logo; an exception while loading
	                // moves on to the next smaller font.
	                logo = (resourceAsStream == null) ? null : Image.createImage(resourceAsStream);
	                if (resourceAsStream != null) resourceAsStream.close();
	                logoY = logoHeight;
	                return font;
	            } catch (Exception e) {
                    // try the next smaller font size
	            }
	        }
	    }
	    // No size fits: the small font, with no logo band.
	    logo = null;
	    logoY = 0;
	    return Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
    }

	
	protected final void paint(Graphics g) {
		// Set before pickFont, which reads this field to size the logo band; the font and image
		// are chosen again on every repaint.
		height = getHeight();
		width = getWidth();
		g.setColor(0x0986);
		g.fillRect(0,0,width,height);
		Font font = pickFont();
		int lineHeight = font.getHeight();
		g.setFont(font);
		if (logo != null) {
		    g.drawRegion(logo,0,0,logo.getWidth(),logo.getHeight(),0,(width-logo.getWidth())/2,0,0);
		}
	    for (int i = 0; i < menuItems.length; i ++) {
		    boolean isSelected = i == selected;
		    PagedText item = menuItems[i];
            String label = item.title + ((item.pages == null) ? "" : (": "+item.pages[item.pageIndex]));
            
		    int y = i*lineHeight + logoY;
	        g.setColor(isSelected ? 0xFFFFFF : 0x0986);
		    g.fillRect(0,y,width,lineHeight);
	        g.setColor(isSelected ? 0x0986 : 0xFFFFFF);
		    g.drawString(label,width/2,y,Graphics.TOP | Graphics.HCENTER);
		    //scroll right indicator
		    if ( isSelected && item.hasNextPage()) {
			    g.fillTriangle(width-5,y+lineHeight/2,
			    		width-5-(lineHeight-4)/2,y+2,
					width-5-(lineHeight-4)/2,y+lineHeight-2);
		    }
		    //scroll left indicator
		    if ( isSelected && item.hasPrevPage()) {
			    g.fillTriangle(5,y+lineHeight/2,
			    		5+(lineHeight-4)/2,y+2,
					5+(lineHeight-4)/2,y+lineHeight-2);
		    }
	    }
	}

	/**
	 * Any non-numeric result, including readSetting's error strings, falls back to the default:
	 * "Error 43" fails parseInt and defaultvalue is returned.
	 */
	public static int readIntSetting(String key,int defaultvalue){
		try {
			return Integer.parseInt(readSetting(key,""+defaultvalue));
		} catch (Exception e) {
		}
		return defaultvalue;
	}

	/**
	 * Each key is its own record store. Returns defaultValue when the store does not exist, the
	 * text after "key:" when the first record starts with it, and a fixed error string otherwise.
	 */
	public static String readSetting(final String recordStoreName,String defaultValue) {
		try {
			if (recordStoreExists(recordStoreName)) {
				RecordStore recordStore = RecordStore.openRecordStore(recordStoreName,true);
				RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null,null,false);

				if (recordEnumeration.hasNextElement()) {
					byte[] nextRecord = recordEnumeration.nextRecord();
					String str = new String(nextRecord);
					if (str.startsWith(recordStoreName+":")) {
						recordStore.closeRecordStore();
						System.out.println(recordStoreName+":" + str.substring((recordStoreName+":").length()));
						return str.substring((recordStoreName+":").length());
					}
				}
				recordStore.closeRecordStore();
				return "Error 43"; 
			}
			System.out.println(recordStoreName + ":default:"+defaultValue);
			return defaultValue;
		} catch (RecordStoreNotOpenException e) {
				return "Error 41";
		} catch (RecordStoreException e) {
			return "Error 42";
		}
	}

	public static void writeSetting(final String recordStoreName,String value) {
		try {
			// Deleting and recreating the store leaves exactly one record, the one readSetting
			// reads first; storage errors are ignored.
			if (recordStoreExists(recordStoreName)) RecordStore.deleteRecordStore(recordStoreName);
			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName,true);
			byte[] record = (recordStoreName+":"+value).getBytes();
			recordStore.addRecord(record,0,record.length);
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreException e) {
		}
	}

	private static boolean recordStoreExists(final String recordStoreName) {
		String[] rsl = RecordStore.listRecordStores();
		if (rsl != null) {
			for (int i=0; i < rsl.length; i++) {
				if (recordStoreName.equals(rsl[i])) {
					return true;
				} 
			}
		}
		return false;
	}
	/**
	 * These getters load stored settings on first use, so they return saved values even before the
	 * menu has handled a key.
	 */
	public final int getStrength(){
	    ensureSettingsLoaded();
	    return strength;
	}
	public final boolean isSoundOn(){
	    ensureSettingsLoaded();
	    return sound;
	}
}
