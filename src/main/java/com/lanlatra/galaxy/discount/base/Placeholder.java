/*
 * Empty class with no fields or methods beyond those of Object.
 */
package com.lanlatra.galaxy.discount.base;

public class Placeholder {
}
