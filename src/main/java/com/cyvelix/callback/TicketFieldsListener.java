package com.cyvelix.callback;

/**
 * Receives the ticket fields the server defines, as its JSON answer, or why loading failed.
 */
public interface TicketFieldsListener extends KfCallback {
}
