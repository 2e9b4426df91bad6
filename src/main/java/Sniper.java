/*
 * Runs a MIDlet game's lifecycle around a GameCanvas, which it drives on its own thread, and keeps
 * shared state that other screens reach through public fields. On construction it restores four
 * item flags from one record store, restores sound, speed and resume settings from another, and
 * realizes five MIDI players loaded from resources. startApp starts the game thread once, and
 * later calls resume the canvas; restartGame and showMenu clear the canvas running flag first.
 * Music calls go through one current-track index so only one player is active, and buy sends a
 * text message off the UI thread and unlocks an item when the send succeeds.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Sniper extends MIDlet implements PlayerListener {

    Display display = Display.getDisplay(this);
    /**
     * Index into players of the track last started, or -1 when none; playMusic, resumeMusic and
     * stopPlayback all read it.
     */
    private int currentTrack;
    public GameCanvas gameCanvas;
    private boolean loop;
    private Player[] players;

    public static boolean sound = true;
    private MenuScreen menuScreen;
    public static boolean fast = false;

    /**
     * Stays -1 until a settings record is read; after that it holds settings[2], with non-positive
     * values turned into 0.
     */
    public static int resume = -1;
    public Thread gameThread;
    /**
     * One flag per purchasable item, set to 1 by buy and persisted as four ints by saveCounts.
     */
    public int[] items;
    public boolean started = false;
    public boolean roundOver;
    /**
     * Outcome counter for the latest send in buy, reset to 0 after each attempt.
     */
    private int sendNum;
    public Sniper midlet;

    public Sniper() {
        currentTrack = -1;
        loop = false;
        menuScreen = null;
        // Allocated before loadCounts, which overwrites it from the store or saves these zeros.
        items = new int[]{0, 0, 0, 0};
        roundOver = false;
        sendNum = 0;
        players = new Player[5];

        midlet = this;
        loadCounts();
        gameCanvas = new GameCanvas(this);

        loadPlayers();
        // settings record: [0] sound on, [1] fast mode, [2] resume level
        byte[] settings = loadSettings();
        if (settings != null) {
            sound = settings[0] != 0;
            fast = settings[1] != 0;
            // Example: a stored 3 gives resume 3, while a stored 0 or a negative byte gives 0.
            resume = settings[2] > 0 ? settings[2] : 0;
        }

        // Created but not started here; startApp starts it the first time it runs.
        gameThread = new Thread(gameCanvas);
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public final void showMenu() {

        // Clears the canvas running flag before the menu takes over the display.
        gameCanvas.running = false;

        menuScreen = new MenuScreen(midlet, 5);
        display.setCurrent(menuScreen);

    }

    public final void loadCounts() {
        try {
            DataInputStream dataInputStream;
            ByteArrayInputStream byteArrayInputStream;
            // Opening with create false throws if the store does not exist yet, so control reaches
            // the catch and saveCounts creates the store with the current zeros.
            RecordStore recordStore = RecordStore.openRecordStore("sniperbuy", false);

            // Record 1 holds four ints, 16 bytes, in the same order as items.
            byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);

            for (int i = 0; i < items.length; i++) {
                items[i] = dataInputStream.readInt();
            }

            byteArrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();

        } catch (Exception exception) {
            saveCounts();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    private void releasePlayers() {
        for (int j = 0; j < 5; j++) {
            if (players[j] != null) {
                try {
                    // A failing stop is ignored so that close still releases the player.
                    players[j].stop();
                } catch (MediaException e) {
                }
                players[j].close();
                players[j] = null;
            }
        }
        players = null;
    }

    public static byte[] loadSettings() {
        try {
            // Record 1 of this store is the raw settings bytes; any failure, including a missing
            // store, ends in the null return.
            RecordStore recordStore = RecordStore.openRecordStore("kennry", false);
            if (recordStore == null) {
                return null;
            }

            byte[] settings = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return settings;
        } catch (Exception e) {
        }

        return null;

    }

    private void loadPlayers() {

        try {
            for (int i = 0; i < 5; i++) {
                // Loads /sound/0.mid to /sound/4.mid; a failure ends the loop and leaves the later
                // slots null.
                players[i] = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + i + ".mid"), "audio/midi");
                players[i].realize();
            }
        } catch (Exception e) {
        }

    }

    protected void pauseApp() {
        gameCanvas.pause();
    }

    public final void playMusic(int track, boolean repeat) {
        if (!sound) {
            return;
        }
        if (track >= 5 || track < 0) {
            return;
        }
        try {
            if (currentTrack >= 0) {
                // Only a prefetched or started player needs stopping; a merely realized one can be
                // started directly.
                if (players[currentTrack].getState() > Player.REALIZED) {
                    // a track already started keeps playing unless a higher one is requested
                    if (players[currentTrack].getState() == Player.STARTED && track <= currentTrack) {
                        return;
                    }
                    // Example: with track 3 started, a request for 1 or 3 returns early, while a
                    // request for 4 stops track 3, deallocates it and starts 4.
                    players[currentTrack].stop();
                    // Replaying the same track keeps its resources, so it can restart without
                    // being prefetched again.
                    if (track != currentTrack) {
                        players[currentTrack].deallocate();
                    }
                }
            }
            currentTrack = track;
            loop = repeat;
            // A loop count of -1 repeats forever; 1 plays the track once.
            players[currentTrack].setLoopCount(repeat ? -1 : 1);
            // Removing first keeps the listener from being registered twice when the same track is
            // replayed.
            players[currentTrack].removePlayerListener(this);
            players[currentTrack].addPlayerListener(this);
            players[currentTrack].start();
        } catch (Exception e) {
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Only the device-available event acts, and resumeMusic ignores it unless the current
        // track was set to loop.
        if (event == DEVICE_AVAILABLE) {
            resumeMusic();
        }
    }

    public final void quit() {
        try {
            releasePlayers();
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public final void resumeMusic() {
        if (currentTrack != -1 && loop) {
            playMusic(currentTrack, loop);
        }
    }
    
    public final void saveCounts() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("sniperbuy", true);

            byte[] data = null;
            try {

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                for (int i = 0; i < items.length; i++) {
                    dataOutputStream.writeInt(items[i]);
                }

                System.out.println("Write successful");

                data = byteArrayOutputStream.toByteArray();

                byteArrayOutputStream.close();
                dataOutputStream.close();

            } catch (Exception exception) {
            }

            // Any record count other than one adds a new record; otherwise record 1 is overwritten
            // in place.
            if (recordStore.getNumRecords() != 1) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    public static void saveSettings(byte[] settings) {
        if (settings == null) {
            return;
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore("kennry", true);
            if (recordStore.getNumRecords() != 1) {
                recordStore.addRecord(settings, 0, settings.length);
            } else {
                recordStore.setRecord(1, settings, 0, settings.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

    }

    // Sends the purchase SMS; on success the selected item is unlocked and saved
    public final void buy() {

        (new Thread() {
            // Runs on its own thread because sending a message can block.
            public final void run() {

                MessageConnection messageConnection = null;
                TextMessage textMessage = null;

                String address = "sms://4321";
                try {
                    messageConnection = (MessageConnection) Connector.open(address);

                    textMessage = (TextMessage) messageConnection.newMessage("text");
                    textMessage.setPayloadText("PIYXB,30,10065,24");

                    messageConnection.send(textMessage);
                    // A successful send makes sendNum 1 and a failed one makes it -1, so only
                    // success reaches the unlock branch.
                    sendNum++;
                } catch (Exception e) {
                    sendNum--;
                }
                if (sendNum >= 1) {
                    // The selected entry maps to an item in steps of three: selected 2 gives index
                    // 0, 5 gives 1, and 11 gives 3.
                    if (items[(gameCanvas.selected + 1) / 3 - 1] != 1) {
                        items[(gameCanvas.selected + 1) / 3 - 1] = 1;
                    }
                    saveCounts();
                    menuScreen = new MenuScreen(midlet, 4, true);
                    display.setCurrent(menuScreen);
                    sendNum = 0;
                } else {
                    menuScreen = new MenuScreen(midlet, 6, false);
                    display.setCurrent(menuScreen);
                    sendNum = 0;
                }
            }
        }).start();
    }

    public final void restartGame() {
        roundOver = false;
        gameCanvas.running = false;
        // A new Thread is needed because a started Thread cannot be started again; the same canvas
        // serves as its Runnable.
        gameThread = new Thread(gameCanvas);
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameThread.start();
    }

    protected void startApp() throws MIDletStateChangeException {
        // The first call starts the game thread; calls after a pause only resume the canvas.
        if (!started) {
            started = true;
            gameThread.start();
        } else {
            gameCanvas.resume();
        }
    }

    public final void stopPlayback(boolean reset) {
        try {
            if (currentTrack >= 5 || currentTrack < 0 || players[currentTrack] == null) {
                return;
            }
            players[currentTrack].stop();
            players[currentTrack].deallocate();
            // Without reset, currentTrack and loop are kept, so resumeMusic can restart the same
            // track later.
            if (reset) {
                currentTrack = -1;
                loop = false;
            }
        } catch (MediaException e) {
        }
    }
}
