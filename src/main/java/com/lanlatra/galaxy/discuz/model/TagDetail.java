/*
 * Plain data holder for a tag's detail with its author summary.
 */
package com.lanlatra.galaxy.discuz.model;

public class TagDetail {
   public String id;
   public String title;
   public String content;
   public String date;
   public TagSummary author;
}
