/*
 * Serializable titled group of ProductInfo entries, which are Serializable too, so groups
 * serialize whole.
 */
package com.lanlatra.galaxy.discount.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductGroup implements Serializable {
    public String title;
    public String subtitle;
    public ArrayList<ProductInfo> products;
}
