/*
 * Holder for packages parsed by getCityPackages; items stays null when none arrive.
 */
package com.lanlatra.lib.api.merchant;

import java.util.ArrayList;

public class CityPackageList {
    public static class CityPackage {
        public String name;
        public String price;
        public String url;
    }
    
    public ArrayList<CityPackage> items;
}
