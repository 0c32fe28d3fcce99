package com.zaldarix.model;

/**
 * Something that happened in the chat, posted on the EventBus for the chat screen. The type says
 * what happened and what the data holds (see MessageService).
 */
public class ChatEvent {

    private int type;
    private Object data;

    public ChatEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
