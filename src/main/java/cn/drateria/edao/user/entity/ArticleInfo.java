/*
 * Serializable holder of five strings (uuid, title, medium, small and des) with getters only; no
 * setters or constructor arguments exist, so fields are filled by deserialization or reflection.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

public class ArticleInfo implements Serializable {
    private String uuid;
    private String title;
    private String medium;
    private String small;
    private String des;

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getMedium() {
        return medium;
    }

    public String getSmall() {
        return small;
    }

    public String getDes() {
        return des;
    }
}
