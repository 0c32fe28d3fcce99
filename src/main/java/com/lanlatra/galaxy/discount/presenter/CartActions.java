/*
 * Declares cart operations keyed by item id: updating an order or count, checking, remarking, and
 * removing by packet id.
 */
package com.lanlatra.galaxy.discount.presenter;

public interface CartActions {

  void updateOrder(long id, int count, int type, int position, String description);

  void updateCount(long id, int count, int position);

  void setChecked(long id, int count, boolean isChecking);

  void setRemark(long id, String remark);

  void removeItem(long packetID);
}
