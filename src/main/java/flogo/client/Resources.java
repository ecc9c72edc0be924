/*
 * Holds the menu, message and rules texts as static strings. translate returns its argument
 * unchanged, so every label shown is the English text stored here.
 */
package flogo.client;

public final class Resources
{
    public static String startGame = "Start Game";
    public static String strength = "Strength";
    public static String pink = "Pink";
    public static String green = "Green";
    public static String sound = "Sound";
    public static String vibra = "Vibra";
    public static String off = "Off";
    public static String on = "On";
    public static String rulesAbout = "Rules / About";
    public static String quit = "Quit";
    public static String acceptRules = "I accept";
    public static String menu = "Menu";
    /**
     * Several paragraphs separated by newline characters, forming a single string; it covers turn
     * order, the goal of linking your colored corners and undoing with the '*' key.
     */
    public static String rulesText = "Rules\n"
        +"\n"
        +"Flogo is played by two players, Pink and Green. Pink starts the game. Players take turns placing one stone of their color on any blue area, thereby connecting two"
        +" circles of their own color. The goal is to form a connected path of your color linking the opposing corners of the board marked by your colors, before your opponent"
        +" connects his corners in a similar fashion. The first player to complete his connection wins the game.\n"
        +"You may undo one move by pressing the '*'-key.\n"
        +"\n"
        +"Copyright of game, design and implementation Alex Example 2009.\n"
        +"Sounddesign by Sam Sample.\n"
        +"www.flogo-game.example\n"
        +"All rights reserved.\n";
    public static String lostMessage = "You lost the game!";
    public static String wonMessage = "Congratulations, you won!";
    public static String backToGame = "Back to game";
    
    /**
     * Callers pass the field values above and display whatever comes back.
     */
    public static String translate(final String text) {
        return text;
    }

}
