package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 wireless messaging API (not served by MicroEmulator): a text message.
 */
public interface TextMessage extends Message {
	void setPayloadText(String text);
}
