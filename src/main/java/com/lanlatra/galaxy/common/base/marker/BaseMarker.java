package com.lanlatra.galaxy.common.base.marker;

/**
 * 基础标记
 *
 */
public class BaseMarker {
}
