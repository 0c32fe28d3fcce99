/*
 * Carries no fields; only its type distinguishes it.
 */
package com.lanlatra.galaxy.discuz.model;

public class TagEmpty {
}
