/*
 * Data holder for one header focus image, with title, image URL, type, content and link, plus a
 * getter and a setter for each field.
 */
package com.lanlatra.galaxy.common.bean;

/**
 * TypeName: HeaderFocusImg.java <br/>
 * 头部焦点图实体<br/>
 */
public class HeaderFocusImg {
    private String headerTitle;
    private String headerUrl;
    private int headerType;
    private String headerContent;
    private String headerLink;
    public HeaderFocusImg() {
    }

    /**
     * headerLink is left null here; only setHeaderLink assigns it.
     */
    public HeaderFocusImg(String headerTitle, String headerUrl, int headerType, String headerContent, String id) {
        this.headerTitle = headerTitle;
        this.headerUrl = headerUrl;
        this.headerType = headerType;
        this.headerContent = headerContent;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public String getHeaderContent() {
        return headerContent;
    }

    public void setHeaderContent(String headerContent) {
        this.headerContent = headerContent;
    }

    public String getHeaderLink() {
        return headerLink;
    }

    public void setHeaderLink(String headerLink) {
        this.headerLink = headerLink;
    }

    @Override
    public String toString() {
        // Prints only the URL, type and content, so the title and link are left out, and the int
        // type is wrapped in quotes like the strings.
        return "HeaderFocusImg{" +
                "headerUrl='" + headerUrl + '\'' +
                ", headerType='" + headerType + '\'' +
                ", headerContent='" + headerContent + '\'' +
                '}';
    }
}
