/*
 * Declares a single no-argument refresh call for implementers to reload.
 */
package com.lanlatra.galaxy.discount.presenter;

public interface Refreshable {

  void refresh();
}
