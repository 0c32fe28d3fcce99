package com.lanlatra.galaxy.common.bean;

/**
 * A tag of a collected article; ArticleBean only holds them in its tags list.
 */
public class TagInfo {
}
