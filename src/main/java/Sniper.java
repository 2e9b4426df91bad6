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

    Display d = Display.getDisplay(this);
    private int currentTrack;
    public GameCanvas gameCanvas;
    private boolean loop;
    private Player[] players;

    public static boolean sound = true;
    private MenuScreen selectMode;
    public static boolean fast = false;

    public static int resume = -1;
    public Thread gameThread;
    public int[] items;
    public boolean started = false;
    public boolean roundOver;
    private int sendNum;
    public Sniper midlet;

    public Sniper() {
        currentTrack = -1;
        loop = false;
        selectMode = null;
        items = new int[]{0, 0, 0, 0};
        roundOver = false;
        sendNum = 0;
        players = new Player[5];

        midlet = this;
        loadCounts();
        gameCanvas = new GameCanvas(this);

        loadPlayers();
        // settings record: [0] sound on, [1] fast mode, [2] resume level
        byte[] asave = loadSettings();
        if (asave != null) {
            sound = asave[0] != 0;
            fast = asave[1] != 0;
            resume = asave[2] > 0 ? asave[2] : 0;
        }

        gameThread = new Thread(gameCanvas);
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public final void showMenu() {

        gameCanvas.running = false;

        selectMode = new MenuScreen(midlet, 5);
        d.setCurrent(selectMode);

    }

    public final void loadCounts() {
        try {
            DataInputStream dataInputStream;
            ByteArrayInputStream byteArrayInputStream;
            RecordStore recordStore = RecordStore.openRecordStore("sniperbuy", false);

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

    protected void destroyApp(boolean flag) throws MIDletStateChangeException {
    }

    private void releasePlayers() {
        for (int j = 0; j < 5; j++) {
            if (players[j] != null) {
                try {
                    players[j].stop();
                } catch (MediaException _ex) {
                }
                players[j].close();
                players[j] = null;
            }
        }
        players = null;
    }

    public static byte[] loadSettings() {
        try {
            RecordStore recordstore;
            if ((recordstore = RecordStore.openRecordStore("kennry", false)) == null) {
                return null;
            }

            byte[] byte0 = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            return byte0;
        } catch (Exception _ex) {
        }

        return null;

    }

    private void loadPlayers() {

        try {
            for (int i = 0; i < 5; i++) {
                players[i] = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + i + ".mid"), "audio/midi");
                players[i].realize();
            }
            return;
        } catch (Exception _ex) {
            return;
        }

    }

    protected void pauseApp() {
        gameCanvas.pause();
    }

    public final void playMusic(int i, boolean flag) {
        if (!sound) {
            return;
        }
        if (i >= 5 || i < 0) {
            return;
        }
        try {
            if (currentTrack >= 0) {
                if (players[currentTrack].getState() > 200) {
                    // a track already started keeps playing unless a higher one is requested
                    if (players[currentTrack].getState() == 400 && i <= currentTrack) {
                        return;
                    }
                    players[currentTrack].stop();
                    if (i != currentTrack) {
                        players[currentTrack].deallocate();
                    }
                }
            }
            currentTrack = i;
            loop = flag;
            players[currentTrack].setLoopCount(flag ? -1 : 1);
            players[currentTrack].removePlayerListener(this);
            players[currentTrack].addPlayerListener(this);
            players[currentTrack].start();
        } catch (Exception _ex) {
        }
    }

    public void playerUpdate(Player player, String s, Object obj) {
        if (s == "deviceAvailable") {
            resumeMusic();
        }
    }

    public final void quit() {
        try {
            releasePlayers();
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception _ex) {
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

            byte[] dta = null;
            try {

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                for (int i = 0; i < items.length; i++) {
                    dataOutputStream.writeInt(items[i]);
                }

                System.out.println("Write successful");

                dta = byteArrayOutputStream.toByteArray();

                byteArrayOutputStream.close();
                dataOutputStream.close();

            } catch (Exception exception) {
            }

            if (recordStore.getNumRecords() != 1) {
                recordStore.addRecord(dta, 0, dta.length);
            } else {
                recordStore.setRecord(1, dta, 0, dta.length);
            }

            recordStore.closeRecordStore();
        } catch (Exception exception2) {
        }
    }

    public static void saveSettings(byte[] asave) {
        if (asave == null) {
            return;
        }
        try {
            RecordStore recordstore = RecordStore.openRecordStore("kennry", true);
            if (recordstore.getNumRecords() != 1) {
                recordstore.addRecord(asave, 0, asave.length);
            } else {
                recordstore.setRecord(1, asave, 0, asave.length);
            }
            recordstore.closeRecordStore();
        } catch (Exception _ex) {
        }

    }

    // Sends the purchase SMS; on success the selected item is unlocked and saved
    public final void buy() {

        (new Thread() {
            public final void run() {

                MessageConnection messageConnection = null;
                TextMessage textMessage = null;

                String payload = "sms://4321";
                try {
                    messageConnection = (MessageConnection) Connector.open(payload);

                    textMessage = (TextMessage) messageConnection.newMessage("text");
                    textMessage.setPayloadText("PIYXB,30,10065,24");

                    messageConnection.send(textMessage);
                    sendNum++;
                } catch (Exception _ex) {
                    sendNum--;
                }
                if (sendNum >= 1) {
                    if (items[(gameCanvas.selected + 1) / 3 - 1] != 1) {
                        items[(gameCanvas.selected + 1) / 3 - 1] = 1;
                    }
                    saveCounts();
                    selectMode = new MenuScreen(midlet, 4, true);
                    d.setCurrent(selectMode);
                    sendNum = 0;
                } else {
                    selectMode = new MenuScreen(midlet, 6, false);
                    d.setCurrent(selectMode);
                    sendNum = 0;
                }
            }
        }).start();
    }

    public final void restartGame() {
        roundOver = false;
        gameCanvas.running = false;
        gameThread = new Thread(gameCanvas);
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameThread.start();
    }

    protected void startApp() throws MIDletStateChangeException {
        if (!started) {
            started = true;
            gameThread.start();
        } else {
            gameCanvas.resume();
        }
    }

    public final void stopPlayback(boolean flag) {
        try {
            if (currentTrack >= 5 || currentTrack < 0 || players[currentTrack] == null) {
                return;
            }
            players[currentTrack].stop();
            players[currentTrack].deallocate();
            if (flag) {
                currentTrack = -1;
                loop = false;
            }
        } catch (MediaException _ex) {
        }
    }
}
