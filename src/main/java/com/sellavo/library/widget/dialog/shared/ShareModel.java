/*
 * A plain holder whose fields stay null until set. ShareDialog passes its title, summary, image
 * URL and target URL to SocialShare.shareWebpage. The shareType field is only stored and returned
 * by its getter and setter.
 */
package com.sellavo.library.widget.dialog.shared;

/**
 * What to share: a title, a summary, a picture and the page it links to.
 */
public class ShareModel {

    private String title;
    private String summary;
    private String imageUrl;
    private String targetUrl;
    private ShareType shareType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }
}
