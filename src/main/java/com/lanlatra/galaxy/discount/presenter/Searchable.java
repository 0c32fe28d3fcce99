/*
 * One-method search contract taking a keyword; SearchPresenter passes it on as an order code.
 */
package com.lanlatra.galaxy.discount.presenter;

public interface Searchable {
  void search(String keyword);
}
