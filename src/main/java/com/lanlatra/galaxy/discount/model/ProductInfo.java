/*
 * Serializable product record; with no serialVersionUID declared, adding or changing fields alters
 * the computed id and breaks reading older serialized data.
 */
package com.lanlatra.galaxy.discount.model;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    public String productId;
    public String productName;
    public String brand;
    public String category;
    public int sort;
    public String skuCode;
    public String unit;
    public boolean enabled;
    public String imageUrl;
    public long price;
    public int quantity;
    public int stock;
}
