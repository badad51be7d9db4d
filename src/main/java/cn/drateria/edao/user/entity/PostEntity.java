/*
 * Serializable pair of a code string and an int docCount, readable through getters only.
 */
package cn.drateria.edao.user.entity;

import java.io.Serializable;

public class PostEntity implements Serializable {
    private String code;
    private int docCount;

    public String getCode() {
        return code;
    }

    public int getDocCount() {
        return docCount;
    }
}
