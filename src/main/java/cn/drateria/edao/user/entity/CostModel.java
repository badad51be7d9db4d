/*
 * Pairs a type label with an int money amount, readable through getters only.
 */
package cn.drateria.edao.user.entity;

public class CostModel {
    private String type;
    private int money;

    public int getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }
}
