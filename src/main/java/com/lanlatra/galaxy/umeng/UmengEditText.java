package com.lanlatra.galaxy.umeng;

/**
 * Declares no fields or methods; only the implicit no-argument constructor exists.
 */
public class UmengEditText {}
