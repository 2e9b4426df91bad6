/*
 * Shows either the in-game menu or a one-entry result screen after a purchase, and acts on the
 * chosen entry by its label text. Mode 5 lists Continue, Sound, Fast, then Buy only while the
 * current level is locked, then Quit. Other modes show only OK. Sound and Fast flip the static
 * settings in Sniper, save them at once and relabel their own row.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuScreen extends List implements CommandListener {

    private Sniper midlet;
    private int mode;

    public MenuScreen(Sniper midlet, int mode) {
        this(midlet, mode, false);
    }

    // mode 5: the game menu; 4: the purchase went through; 6: it failed
    public MenuScreen(Sniper midlet, int mode, boolean bought) {
        // bought only picks the title; mode alone decides the entries and what OK does.
        super(mode == 5 ? "Sniper" : bought ? "Item unlocked" : "Purchase failed", Choice.IMPLICIT);
        this.midlet = midlet;
        this.mode = mode;
        if (mode == 5) {
            append("Continue", null);
            append(label("Sound", Sniper.sound), null);
            append(label("Fast", Sniper.fast), null);
            // locked() reads the canvas, so gameCanvas must exist before this menu is built.
            if (midlet.gameCanvas.locked()) {
                append("Buy", null);
            }
            append("Quit", null);
        } else {
            append("OK", null);
        }
        setCommandListener(this);
    }

    private static String label(String name, boolean on) {
        return name + (on ? " on" : " off");
    }

    public void commandAction(Command command, Displayable displayable) {
        String entry = getString(getSelectedIndex());
        // Since && binds first, OK restarts only in mode 4, after a purchase goes through, so the
        // unlocked level plays; OK in any other mode returns to the game menu.
        if (entry.equals("OK") && mode == 4 || entry.equals("Continue")) {
            midlet.restartGame();
        } else if (entry.equals("OK")) {
            midlet.showMenu();
        } else if (entry.startsWith("Sound")) {
            Sniper.sound = !Sniper.sound;
            // Turning sound off stops playback at once; turning it on starts nothing here.
            if (!Sniper.sound) {
                midlet.stopPlayback(true);
            }
            GameCanvas.saveSettings();
            set(1, label("Sound", Sniper.sound), null);
        } else if (entry.startsWith("Fast")) {
            Sniper.fast = !Sniper.fast;
            GameCanvas.saveSettings();
            set(2, label("Fast", Sniper.fast), null);
        } else if (entry.equals("Buy")) {
            midlet.buy();
        } else if (entry.equals("Quit")) {
            midlet.quit();
        }
    }
}
