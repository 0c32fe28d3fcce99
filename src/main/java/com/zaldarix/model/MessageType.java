/*
 * Message kinds; ChatAdapter picks row layouts by them, and MessageStore saves their names.
 */
package com.zaldarix.model;

public enum MessageType {
    TEXT, IMAGE, VOICE, SYSTEM, QUEUE_WAITING, AI_MESSAGE
}
