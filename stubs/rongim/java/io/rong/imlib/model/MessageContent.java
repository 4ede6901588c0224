// Stand-in for RongCloud IMLib 2.x MessageContent: the body of a message, carried by the relay as the JSON
// that encode() gives; a subclass names its object name with @MessageTag and decodes in a (byte[]) constructor.
package io.rong.imlib.model;

public abstract class MessageContent {

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();
}
