package com.lanlatra.galaxy.common.util;

/**
 * Status bar tint of the base activities; they only hold a reference to it.
 */
public class TintManager {
}
