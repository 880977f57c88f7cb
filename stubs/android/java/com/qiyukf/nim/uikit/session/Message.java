// Stand-in for a Qiyu SDK chat message: only carries its attachment.
package com.qiyukf.nim.uikit.session;

public class Message {
    private final Object attachment;

    public Message(Object attachment) {
        this.attachment = attachment;
    }

    public Object getAttachment() {
        return attachment;
    }
}
