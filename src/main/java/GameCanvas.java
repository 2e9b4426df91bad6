/*
 * Runs one round of a target-shooting game on a Canvas. run() is the game thread: when no round is
 * in progress it takes the level from Sniper.resume, resets hits, time and crosshair and places
 * the target, then every tick bounces the target, counts timeLeft down and repaints. Keys move the
 * crosshair or fire, and fire() counts a hit only inside the target square, jumping the target
 * after each one. end() clears playing and running and sets the midlet's roundOver, so the next
 * key press calls restartGame instead of steering. playing stays set across pause(), so a later
 * run() carries on the same round instead of resetting it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * The saved next level wraps to 0 after the last one, index 13.
     */
    static final int LEVELS = 14;
    static final int SIZE = 20;
    /**
     * Ticks per round: 30 s at 100 ms a tick, but 15 s in fast mode, where ticks are 50 ms while
     * the status line still counts timeLeft / 10.
     */
    static final int TIME = 300;

    private Sniper midlet;
    private Random random = new Random();
    /**
     * Loop flag of run(), cleared by end() and pause(); the thread leaves the loop only after its
     * current sleep.
     */
    public boolean running;
    public int selected;
    /**
     * True while a round is in progress; run() resets hits, time and positions only when it is
     * false.
     */
    boolean playing;
    int hits;
    int timeLeft;
    int targetX;
    int targetY;
    int crossX;
    int crossY;
    /**
     * Pixels the target moves per tick; the sign is the direction and the size is 2 + selected.
     */
    private int stepX;
    private int stepY;

    public GameCanvas(Sniper midlet) {
        this.midlet = midlet;
        addCommand(new Command("Menu", Command.SCREEN, 1));
        setCommandListener(this);
    }

    // levels 0 and 1 are free; a later level needs the item that buy() unlocks
    public final boolean locked() {
        // Levels 2 to 4 need items[0], 5 to 7 need items[1], and so on: selected 4 gives (4 + 1) /
        // 3 - 1 = 0, and selected 5 gives 1.
        return selected >= 2 && midlet.items[(selected + 1) / 3 - 1] != 1;
    }

    // settings record: [0] sound on, [1] fast mode, [2] resume level
    public static void saveSettings() {
        // All three values are written every time, so flipping one setting also stores the current
        // resume level.
        Sniper.saveSettings(new byte[]{(byte) (Sniper.sound ? 1 : 0), (byte) (Sniper.fast ? 1 : 0), (byte) Sniper.resume});
    }

    /**
     * The method is synchronized, so a second thread that enters while one is still looping waits
     * until that one leaves.
     */
    public synchronized void run() {
        if (!playing) {
            // resume is -1 when no level has been saved, and max turns that into level 0.
            selected = Math.max(Sniper.resume, 0);
            // A locked level does not start: the menu is shown and the thread ends with playing
            // still false.
            if (locked()) {
                midlet.showMenu();
                return;
            }
            playing = true;
            hits = 0;
            timeLeft = TIME;
            crossX = getWidth() / 2;
            crossY = getHeight() / 2;
            // Higher levels move faster: level 0 moves 2 px per tick on each axis, and level 13
            // moves 15.
            stepX = stepY = 2 + selected;
            jump();
        }
        running = true;
        midlet.playMusic(0, true);
        while (running) {
            // The step reverses before the move when it would leave the canvas, which keeps the
            // square on screen. With width 176 and targetX 154, a step of 3 gives 157, which is
            // more than 156, so the step becomes -3.
            if (targetX + stepX < 0 || targetX + stepX > getWidth() - SIZE) {
                stepX = -stepX;
            }
            if (targetY + stepY < 0 || targetY + stepY > getHeight() - SIZE) {
                stepY = -stepY;
            }
            targetX += stepX;
            targetY += stepY;
            // end() clears running, so the loop still repaints and sleeps once more before it
            // stops.
            if (--timeLeft <= 0) {
                end(4);
            }
            repaint();
            try {
                Thread.sleep(Sniper.fast ? 50 : 100);
            } catch (InterruptedException _ex) {
            }
        }
    }

    private void jump() {
        // The bound width - SIZE keeps the square inside the canvas; a canvas no larger than SIZE
        // makes nextInt throw.
        targetX = random.nextInt(getWidth() - SIZE);
        targetY = random.nextInt(getHeight() - SIZE);
    }

    /**
     * track 4 plays after time runs out, and track 3 after a level is cleared.
     */
    private void end(int track) {
        playing = false;
        running = false;
        midlet.roundOver = true;
        midlet.playMusic(track, false);
    }

    private void fire() {
        // The test is half-open: with targetX 40, a shot hits for crossX 40 to 59.
        boolean hit = crossX >= targetX && crossX < targetX + SIZE && crossY >= targetY && crossY < targetY + SIZE;
        midlet.playMusic(hit ? 2 : 1, false);
        if (hit) {
            jump();
            // Level n needs 3 + n hits, so on level 0 the third hit clears it.
            if (++hits >= 3 + selected) {
                // The next level is saved before end(), so restarting plays it.
                Sniper.resume = (selected + 1) % LEVELS;
                saveSettings();
                end(3);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Once a round is over, any key, even a direction, starts the next round.
        if (midlet.roundOver) {
            midlet.restartGame();
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                crossY -= 4;
                break;
            case DOWN:
                crossY += 4;
                break;
            case LEFT:
                crossX -= 4;
                break;
            case RIGHT:
                crossX += 4;
                break;
            case FIRE:
                fire();
                break;
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xcc0000);
        g.fillRect(targetX, targetY, SIZE, SIZE);
        g.setColor(0);
        g.drawLine(crossX - 5, crossY, crossX + 5, crossY);
        g.drawLine(crossX, crossY - 5, crossX, crossY + 5);
        g.drawString("Level " + (selected + 1) + " Hits " + hits + "/" + (3 + selected) + " Time " + timeLeft / 10, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (midlet.roundOver) {
            // The result is taken from hits: enough hits means the level was cleared, otherwise
            // time ran out.
            g.drawString(hits >= 3 + selected ? "Level cleared" : "Time up", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The only command added is Menu, so any command opens the menu.
     */
    public void commandAction(Command command, Displayable displayable) {
        midlet.showMenu();
    }

    /**
     * playing stays true, so the next run() continues this round.
     */
    public final void pause() {
        running = false;
        midlet.stopPlayback(false);
    }

    /**
     * The thread is not restarted here; Continue in the menu calls restartGame.
     */
    public final void resume() {
        midlet.showMenu();
    }
}
