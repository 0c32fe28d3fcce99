package com.lanlatra.galaxy.common.base;

/**
 * 基础标志类
 */

public interface BaseMarker {
}
