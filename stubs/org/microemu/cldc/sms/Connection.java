// Stand-in for the premium-SMS billing service behind sms:// URLs: it always answers unpaid (send refuses).
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    // set only by code among the tests, to take the paid path
    public static boolean paid = false;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    /**
     * type is ignored and a TextMessage always comes back, whereas the real newMessage rejects
     * unknown types.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            String payload;

            public void setPayloadText(String text) {
                payload = text;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("purchase refused: unpaid");
        }
    }

    public void close() {
    }
}
