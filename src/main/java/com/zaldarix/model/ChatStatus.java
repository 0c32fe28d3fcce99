package com.zaldarix.model;

/**
 * The chat's state when the screen connects: "chatting", "queue" or "none", and whether a robot
 * answers while no agent is assigned.
 */
public class ChatStatus {

    private String status;
    private boolean robotEnabled;
    private String robotName;

    public ChatStatus(String status, boolean robotEnabled, String robotName) {
        this.status = status;
        this.robotEnabled = robotEnabled;
        this.robotName = robotName;
    }

    public String getStatus() {
        return status;
    }

    public boolean isRobotEnabled() {
        return robotEnabled;
    }

    public String getRobotName() {
        return robotName;
    }
}
