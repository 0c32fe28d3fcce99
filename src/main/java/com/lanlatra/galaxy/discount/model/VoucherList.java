/*
 * Pairs a Pager with a list of Voucher objects.
 */
package com.lanlatra.galaxy.discount.model;

import com.lanlatra.lib.api.common.Pager;

import java.util.ArrayList;

public class VoucherList {
    public Pager page;
    public ArrayList<Voucher> vouchers;
}
