/*
 * Declares an empty public class in the umeng package, with no members.
 */
package com.lanlatra.galaxy.umeng;

public class UmengAuthHelper {}
