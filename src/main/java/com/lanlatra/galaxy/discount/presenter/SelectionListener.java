package com.lanlatra.galaxy.discount.presenter;

/**
 * 选择回调.
 */
public interface SelectionListener {

  /**
   * 设置选择项的回调.
   *
   * @param groupPosition 选择项位置
   * @param size 选择项数量
   * @param isSelected 是否选中
   */
  void setSelection(int groupPosition, int size, boolean isSelected);
}
