// Stand-in for the Wireless Messaging API's MessageConnection (not served): the members Sniper calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks the real interface's receive, setMessageListener and numberOfSegments.
 */
public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
