package com.lanlatra.galaxy.discount.model;

/**
 * 空Model
 */
public class EmptyModel {
    //nothing to include
}
