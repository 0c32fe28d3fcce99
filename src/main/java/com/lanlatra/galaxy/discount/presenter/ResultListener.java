/*
 * Receives one string result through onResult; the caller defines its meaning.
 */
package com.lanlatra.galaxy.discount.presenter;

public interface ResultListener {
  void onResult(String result);
}
