package com.cyvelix.config;

import com.cyvelix.config.callback.LeaveMessageCallback;
import com.cyvelix.config.callback.NoAgentOnlineCallback;
import com.cyvelix.config.callback.RatingRequestCallback;
import com.cyvelix.config.callback.TicketClickCallback;

/**
 * The chat screen's options: which parts show, its texts, and callbacks that replace the built-in
 * rating, leave-message and ticket handling. Empty texts keep the screen's own.
 */
public class ChatConfig {

    private boolean titleVisible = true;
    private boolean ticketVisible = true;
    private boolean showTicketPopup = true;
    private boolean showLeaveMessageDialog = true;
    private String ticketText;
    private String connectedTitle;
    private String connectingText;
    private String assigningAgentText;
    private String noAgentOnlineText;
    private String chatEndedText;
    private String ratingDialogText;
    private String ratingThanksText;
    private String leaveMessageText;
    private RatingRequestCallback ratingRequestCallback;
    private NoAgentOnlineCallback noAgentOnlineCallback;
    private TicketClickCallback ticketClickCallback;
    private LeaveMessageCallback leaveMessageCallback;

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public boolean isTicketVisible() {
        return ticketVisible;
    }

    public boolean isShowTicketPopup() {
        return showTicketPopup;
    }

    public boolean isShowLeaveMessageDialog() {
        return showLeaveMessageDialog;
    }

    public String getTicketText() {
        return ticketText;
    }

    public String getConnectedTitle() {
        return connectedTitle;
    }

    public String getConnectingText() {
        return connectingText;
    }

    public String getAssigningAgentText() {
        return assigningAgentText;
    }

    public String getNoAgentOnlineText() {
        return noAgentOnlineText;
    }

    public String getChatEndedText() {
        return chatEndedText;
    }

    public String getRatingDialogText() {
        return ratingDialogText;
    }

    public String getRatingThanksText() {
        return ratingThanksText;
    }

    public String getLeaveMessageText() {
        return leaveMessageText;
    }

    public RatingRequestCallback getRatingRequestCallback() {
        return ratingRequestCallback;
    }

    public NoAgentOnlineCallback getNoAgentOnlineCallback() {
        return noAgentOnlineCallback;
    }

    public TicketClickCallback getTicketClickCallback() {
        return ticketClickCallback;
    }

    public LeaveMessageCallback getLeaveMessageCallback() {
        return leaveMessageCallback;
    }
}
