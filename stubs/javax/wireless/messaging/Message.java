package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 wireless messaging API (not served by MicroEmulator): a message.
 */
public interface Message {
}
