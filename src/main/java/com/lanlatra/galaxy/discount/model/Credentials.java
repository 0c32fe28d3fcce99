/*
 * Fields are package-private, so only classes in this package can read or set them.
 */
package com.lanlatra.galaxy.discount.model;

public class Credentials {
    String appId;

    String secret;

    String token;

    String openId;

}
