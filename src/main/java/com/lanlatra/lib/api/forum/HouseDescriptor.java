/*
 * Builds a one-line renovation description. Name, price and area are free text; room layout, house
 * style and work type hold 1-based indexes, as decimal text, into fixed label arrays that toString
 * resolves before joining the set parts.
 */
package com.lanlatra.lib.api.forum;

import android.text.TextUtils;

/**
 * 装修描述
 */
public class HouseDescriptor {
    public String name;//装修名称
    public String totalPrice;//预计造价
    public String area;//装修面积
    public String roomLayout;
    public String houseStyle;
    public String workType;

    private String[] roomLayouts = {"一室一厅", "两室一厅", "三室一厅", "三室两厅", "四室两厅", "复式", "别墅", "公寓"};

    private String[] houseStyles = {"简约", "欧式", "现代", "混搭", "中式", "日韩", "东南亚", "新古典", "美式", "田园",
            "地中海"};

    private String[] workTypes = {"验房收房", "装修公司", "量房设计", "装修合同", "主材选购", "辅材选购", "家具选购",
            "主体拆迁", "防水处理", "水电改造", "木工工程", "瓦工工程", "油工工程", "主材安装", "竣工验收", "软装配饰",
            "居家生活"};

    /**
     * 返回设置的属性，不包括装修名称，为空则不拼接
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(roomLayout)) {
            // Index text is 1-based: "2" reads roomLayouts[1]; "0" or a value past the array end
            // throws ArrayIndexOutOfBoundsException, and non-numeric text throws
            // NumberFormatException.
            sb.append(roomLayouts[Integer.valueOf(roomLayout) - 1]).append("、");
        }
        if (!TextUtils.isEmpty(area)) {
            sb.append(area).append("平、");
        }
        if (!TextUtils.isEmpty(totalPrice)) {
            sb.append(totalPrice).append("万、");
        }
        if (!TextUtils.isEmpty(houseStyle)) {
            sb.append(houseStyles[Integer.valueOf(houseStyle) - 1]).append("、");
        }
        if (!TextUtils.isEmpty(workType)) {
            // Only work type gets no trailing separator, so roomLayout "2" and area "90" alone
            // give "两室一厅、90平、".
            sb.append(workTypes[Integer.valueOf(workType) - 1]);
        }
        return sb.toString();
    }
}
