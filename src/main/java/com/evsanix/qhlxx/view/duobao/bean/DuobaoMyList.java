/*
 * Pairs an int type with a nullable Integer number, both set through the constructor and
 * replaceable afterwards.
 */
package com.evsanix.qhlxx.view.duobao.bean;

public class DuobaoMyList {
    /**
     * The 0 initializer is always overwritten, because the only constructor assigns type.
     */
    private int type = 0;
    private Integer number;

    public DuobaoMyList(int type, Integer number) {
        this.type = type;
        this.number = number;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
