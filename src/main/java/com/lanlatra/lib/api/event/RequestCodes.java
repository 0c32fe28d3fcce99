/*
 * Integer request codes that tag each reported result, inherited by the result classes so
 * subclasses see both the constants and the code field. Every value from 2000 to 2079 appears
 * exactly once, though not in numeric order. MerchantApi passes the named ones as the first
 * argument of notifyResult to say which request a result belongs to.
 */
package com.lanlatra.lib.api.event;

public class RequestCodes extends BaseResult {
	/**
	 * 2022 to 2042 run consecutively. A new constant must take a value not already used, since two
	 * equal values would make two requests indistinguishable to whoever reads the code.
	 */
	public final static int REQUEST_2022 = 2022;
	public final static int REQUEST_2023 = 2023;
	public final static int REQUEST_2024 = 2024;
	public final static int REQUEST_2025 = 2025;
	public final static int REQUEST_2026 = 2026;
	public final static int REQUEST_2027 = 2027;
	public final static int REQUEST_2028 = 2028;
	public final static int REQUEST_2029 = 2029;
	public final static int REQUEST_2030 = 2030;
	public final static int REQUEST_2031 = 2031;
	public final static int REQUEST_2032 = 2032;
	public final static int REQUEST_2033 = 2033;
	public final static int REQUEST_2034 = 2034;
	public final static int REQUEST_2035 = 2035;
	public final static int REQUEST_2036 = 2036;
	public final static int REQUEST_2037 = 2037;
	public final static int REQUEST_2038 = 2038;

	public final static int REQUEST_2039 = 2039;
	public final static int REQUEST_2040 = 2040;
	
	public final static int REQUEST_2041 = 2041;
	public final static int REQUEST_2042 = 2042;
	/**
	 * Tags the results of addComment.
	 */
	public final static int ADD_COMMENT = 2043;
	public final static int REQUEST_2044 = 2044;
	public final static int REQUEST_2045 = 2045;
	public final static int REQUEST_2046 = 2046;
	public final static int REQUEST_2047 = 2047;
	/**
	 * 2074 to 2079 are declared here, ahead of 2048, so numeric order cannot be assumed when
	 * scanning this list for a free value.
	 */
	public final static int REQUEST_2074 = 2074;
	public final static int REQUEST_2075 = 2075;
	public final static int REQUEST_2076 = 2076;
	public final static int REQUEST_2077 = 2077;
	public final static int REQUEST_2078 = 2078;
	public final static int REQUEST_2079 = 2079;
	public final static int REQUEST_2048 = 2048;
	public final static int REQUEST_2049 = 2049;
	public final static int REQUEST_2050 = 2050;
	public final static int REQUEST_2051 = 2051;
	public final static int REQUEST_2052 = 2052;
	public final static int REQUEST_2053 = 2053;
	public final static int REQUEST_2054 = 2054;
	public final static int REQUEST_2055 = 2055;
	public final static int REQUEST_2056 = 2056;
	public final static int REQUEST_2057 = 2057;
	public final static int REQUEST_2058 = 2058;
	/**
	 * GROUPON_LIST through BUSINESS_INFO, 2059 to 2064, tag in order the category, detail, rating,
	 * nearby-shop, product and business-info results of MerchantApi.
	 */
	public final static int GROUPON_LIST = 2059;
	public final static int GROUPON_DETAIL = 2060;
	public final static int SHOP_RATING = 2061;
	public final static int NEARBY_SHOPS = 2062;
	public final static int PRODUCT_ITEM = 2063;
	public final static int BUSINESS_INFO = 2064;
	public final static int REQUEST_2065 = 2065;
	public final static int REQUEST_2066 = 2066;
	public final static int REQUEST_2067 = 2067;
	public final static int REQUEST_2068 = 2068;
	public final static int REQUEST_2069 = 2069;
	public final static int REQUEST_2070 = 2070;
	public final static int REQUEST_2071 = 2071;
	public final static int REQUEST_2072 = 2072;
	/**
	 * Tags the results of getCityPackages.
	 */
	public final static int CITY_PACKAGE = 2073;
	/**
	 * The lowest values, 2000 to 2021, close the list.
	 */
	public final static int REQUEST_2000 = 2000;
	public final static int REQUEST_2001 = 2001;
	public final static int REQUEST_2002 = 2002;
	public final static int REQUEST_2003 = 2003;

	public final static int REQUEST_2004 = 2004;
	public final static int REQUEST_2005 = 2005;
	public final static int REQUEST_2006 = 2006;
	public final static int REQUEST_2007 = 2007;
	public final static int REQUEST_2008 = 2008;
	public final static int REQUEST_2009 = 2009;
	public final static int REQUEST_2010 = 2010;
	public final static int REQUEST_2011 = 2011;
	public final static int REQUEST_2012 = 2012;
	public final static int REQUEST_2013 = 2013;
	public final static int REQUEST_2014 = 2014;
	public final static int REQUEST_2015 = 2015;
	public final static int REQUEST_2016 = 2016;
	public final static int REQUEST_2017 = 2017;
	public final static int REQUEST_2018 = 2018;
	public final static int REQUEST_2019 = 2019;
	public final static int REQUEST_2020 = 2020;
	public final static int REQUEST_2021 = 2021;
}
