/*
 * Holds the four string fields of an OSS security token; expiration is kept as text and never
 * parsed here.
 */
package com.lanlatra.lib.api.model2;

/**
 * OSS安全令牌
 */
public class OssToken {

    public String accessKeyId;

    public String accessKeySecret;

    public String expiration;

    public String securityToken;

    /**
     * Prints all four fields in declaration order, quoting each value; a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "OssToken{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", expiration='" + expiration + '\'' +
                ", securityToken='" + securityToken + '\'' +
                '}';
    }
}
