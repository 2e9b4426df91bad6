// Stand-in for the Wireless Messaging API's Message (not served): a message that a MessageConnection sends.
package javax.wireless.messaging;

/**
 * Empty, unlike the real Message, which declares getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
