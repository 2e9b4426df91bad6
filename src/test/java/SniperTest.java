/*
 * Boots the Sniper MIDlet in the headless emulator with an in-memory record store and drives it
 * directly. Tests set canvas fields to place the crosshair or shorten the clock, send game actions
 * through keyPressed, and pick menu entries by label. The static settings and the sms stub's paid
 * flag are reset before each test, because statics keep their values between tests in one JVM. The
 * game thread runs alongside the tests, so settle() waits for ticks and screen changes before each
 * check.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

// Starts Sniper as the host does and plays it through its canvas and menu.
public class SniperTest {

    Sniper midlet;
    GameCanvas game;

    @Before
    public void start() throws Exception {
        // -1 means no saved level, so every test starts on level 0.
        Sniper.resume = -1;
        Sniper.sound = true;
        Sniper.fast = false;
        // Makes the stub's send refuse, so Buy fails unless a test sets paid.
        Connection.paid = false;
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Sniper"});
        midlet = (Sniper) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
        settle();
    }

    static void settle() throws InterruptedException {
        Thread.sleep(400);
    }

    void key(int action) {
        // The action is turned into a key code because keyPressed maps it back with getGameAction.
        game.keyPressed(game.getKeyCode(action));
    }

    void aim(int dx) {
        // The crosshair goes dx pixels right of the target's left edge, at mid height; dx 0 to
        // SIZE - 1 is inside.
        game.crossX = game.targetX + dx;
        game.crossY = game.targetY + GameCanvas.SIZE / 2;
    }

    void menu() throws InterruptedException {
        // Calls the canvas's listener directly, as pressing Menu would.
        game.commandAction(null, game);
        settle();
    }

    List screen() {
        return (List) midlet.display.getCurrent();
    }

    void choose(String entry) throws InterruptedException {
        List menu = screen();
        // The last entry whose label starts with the prefix is selected, so "Sound" matches both
        // "Sound on" and "Sound off".
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).startsWith(entry)) {
                menu.setSelectedIndex(i, true);
            }
        }
        ((MenuScreen) menu).commandAction(List.SELECT_COMMAND, menu);
        settle();
    }

    // ends the round on level 0 by time, then plays level 2, which has no bought item
    void lockedLevel() throws InterruptedException {
        // Level 2 needs items[0], which has not been bought, so the restart refuses to play it.
        Sniper.resume = 2;
        game.timeLeft = 1;
        settle();
        // After the round is over, any key restarts and reads resume = 2.
        key(Canvas.FIRE);
        settle();
    }

    @Test
    public void gameRunsOnCanvas() throws Exception {
        int time = game.timeLeft;
        settle();
        assertSame(game, midlet.display.getCurrent());
        // A falling timeLeft shows the loop thread is ticking.
        assertTrue(game.running && game.timeLeft < time);
    }

    @Test
    public void onlyShotInsideTargetHits() {
        aim(-10);
        key(Canvas.FIRE);
        assertEquals(0, game.hits);
        // SIZE / 2 - 4 = 6, and RIGHT adds 4, so the shot lands 10 px inside the target.
        aim(GameCanvas.SIZE / 2 - 4);
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        assertEquals(1, game.hits);
    }

    @Test
    public void clearedLevelSavesNextAndKeyPlaysIt() throws Exception {
        // With two hits already, this third one clears level 0.
        game.hits = 2;
        aim(GameCanvas.SIZE / 2);
        key(Canvas.FIRE);
        assertTrue(midlet.roundOver && !game.running);
        // The saved level is 1 = (0 + 1) % LEVELS.
        assertEquals(1, Sniper.loadSettings()[2]);
        key(Canvas.UP);
        settle();
        assertTrue(game.running && game.selected == 1 && game.hits == 0);
    }

    @Test
    public void timeUpKeepsLevel() throws Exception {
        game.timeLeft = 1;
        settle();
        assertTrue(midlet.roundOver && !game.running);
        // Time up saves nothing: resume stays -1 and the store has no settings record.
        assertEquals(-1, Sniper.resume);
        assertNull(Sniper.loadSettings());
    }

    @Test
    public void lockedLevelOpensMenuWithBuy() throws Exception {
        lockedLevel();
        assertFalse(game.running);
        // Index 3 follows Continue, Sound and Fast.
        assertEquals("Buy", screen().getString(3));
    }

    @Test
    public void pauseThenStartShowsMenuAndContinueKeepsRound() throws Exception {
        game.hits = 1;
        // pauseApp stops the loop but keeps playing, so Continue resumes with hits still 1.
        midlet.pauseApp();
        settle();
        assertFalse(game.running);
        midlet.startApp();
        settle();
        choose("Continue");
        assertTrue(game.running && game.hits == 1);
    }

    @Test
    public void soundAndFastFlipsAreSaved() throws Exception {
        menu();
        choose("Sound");
        choose("Fast");
        byte[] settings = Sniper.loadSettings();
        // Sound started on and fast started off, so the two flips store 0 and 1.
        assertTrue(settings[0] == 0 && settings[1] == 1);
        assertEquals("Sound off", screen().getString(1));
    }

    @Test
    public void unpaidBuyFails() throws Exception {
        lockedLevel();
        choose("Buy");
        assertEquals("Purchase failed", screen().getTitle());
        // items[0] stays 0 because send threw.
        assertEquals(0, midlet.items[0]);
        choose("OK");
        assertEquals("Buy", screen().getString(3));
    }

    @Test
    public void paidBuyUnlocksAndPlays() throws Exception {
        Connection.paid = true;
        lockedLevel();
        choose("Buy");
        assertEquals("Item unlocked", screen().getTitle());
        // Clearing the flag in memory and reloading shows the purchase was stored.
        midlet.items[0] = 0;
        midlet.loadCounts();
        assertEquals(1, midlet.items[0]);
        choose("OK");
        assertTrue(game.running && game.selected == 2);
    }

    @Test
    public void quitEndsMidlet() throws Exception {
        menu();
        choose("Quit");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    // as when loading the first track failed: its player is null
    @Test
    public void soundOffAndQuitWithoutPlayer() throws Exception {
        java.lang.reflect.Field players = Sniper.class.getDeclaredField("players");
        players.setAccessible(true);
        ((Object[]) players.get(midlet))[0] = null;
        menu();
        // The test passes only if sound off and Quit both run without throwing.
        choose("Sound");
        assertEquals(0, Sniper.loadSettings()[0]);
        choose("Quit");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
