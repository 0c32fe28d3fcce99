/*
 * Empty interface; implementing it adds no methods or obligations.
 */
package com.lanlatra.galaxy.discount.base;

public interface PaymentMarker {
}
