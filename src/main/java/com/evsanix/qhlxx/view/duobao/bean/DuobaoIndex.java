/*
 * A plain data holder for one index record: scalar values (coin, id, num, title, open date, rule
 * link), a list of nested product entries and a list of integers. It has no logic of its own.
 * Every value is read and written through a matching getter/setter pair, and underscored field
 * names keep their underscores in the accessor names (getRule_link, getOpen_date).
 */
package com.evsanix.qhlxx.view.duobao.bean;

import java.util.List;

public class DuobaoIndex {

    private int coin;
    private int id;
    private String rule_link;
    private int num;
    private String title;
    private String open_date;
    /**
     * Null until setProds is called. The setter stores the caller's list reference as given, so
     * later changes to that list show through here.
     */
    private List<ProdsBean> prods;
    /**
     * Also null until set, and shares the caller's list in the same way as prods.
     */
    private List<Integer> my;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRule_link() {
        return rule_link;
    }

    public void setRule_link(String rule_link) {
        this.rule_link = rule_link;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpen_date() {
        return open_date;
    }

    public void setOpen_date(String open_date) {
        this.open_date = open_date;
    }

    public List<ProdsBean> getProds() {
        return prods;
    }

    public void setProds(List<ProdsBean> prods) {
        this.prods = prods;
    }

    public List<Integer> getMy() {
        return my;
    }

    public void setMy(List<Integer> my) {
        this.my = my;
    }

    public static class ProdsBean {
        private int id;
        private String name;
        private String imgurl;
        /**
         * Each new ProdsBean starts with Type 0 until setType is called. The field is capitalised,
         * but its accessors are getType/setType.
         */
        private int Type = 0;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }
    }
}
