// Stand-in for the Wireless Messaging API's TextMessage (not served): the member Sniper calls.
package javax.wireless.messaging;

/**
 * Lacks the real interface's getPayloadText.
 */
public interface TextMessage extends Message {

    void setPayloadText(String text);
}
