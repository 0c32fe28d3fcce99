/*
 * Public-field holder for rule timing, level, priority, type, name, description and id; no logic.
 */
package com.lanlatra.galaxy.discount.model;

public class CouponRule {
    public long effectiveTime;
    public int level;
    public int priority;
    public int ruleType;
    public String ruleName;
    public String ruleDesc;
    public long ruleId;
}
