/*
 * Public-field voucher record with amount, minimum amount, identity, status and expiry fields.
 */
package com.lanlatra.galaxy.discount.model;

public class Voucher {
    public int amount;
    public String code;
    public String name;
    public String type;
    public long id;
    public int status;
    public long expireTime;
    public int minAmount;

    @Deprecated
    public long legacyBeginTime;

    @Deprecated
    public long legacyCreateTime;

    @Deprecated
    public int legacyCount;

    @Deprecated
    public long legacyEndTime;

    @Deprecated
    public long legacyStartTime;
}
