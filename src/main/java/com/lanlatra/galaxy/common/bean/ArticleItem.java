package com.lanlatra.galaxy.common.bean;

/**
 * One part of an Article's body; Article only holds them in its items list.
 */
public class ArticleItem {
}
