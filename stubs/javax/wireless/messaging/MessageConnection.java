package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-120 wireless messaging API (not served by MicroEmulator). No "sms://"
 * connection exists here, so Connector.open fails before any of these is used and SmsSender
 * reports a failed send.
 */
public interface MessageConnection extends Connection {
	Message newMessage(String type);

	int numberOfSegments(Message msg);

	void send(Message msg) throws IOException;
}
