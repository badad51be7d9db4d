package cn.drateria.edao.user.entity;

import java.io.Serializable;

/**
 * A picture of a post or comment: url is its upload key; tag marks the picture on the publish
 * screen until it is sent.
 */
public class ImageModel implements Serializable {
    private String url;
    private String tag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
