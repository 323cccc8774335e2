package com.evsanix.qhlxx.view.duobao.bean;

import java.util.List;

/**
 * One page of the user's prize-draw entries (member/draw): data.data is the list of entries.
 * Field names are the answer's keys, underscores kept.
 */
public class DuobaoMy {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * The page: its entries.
     */
    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One entry: the round's title, its state st (0 in progress, 1 waiting for the draw,
         * 2 drawn), the draw date, the winning number once drawn, lucky 1 when one of the user's
         * numbers my is the winning one.
         */
        public static class DataBean {
            private String title;
            private int lucky;
            private int draw_code;
            private int st;
            private String open_date;
            private List<Integer> my;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getLucky() {
                return lucky;
            }

            public void setLucky(int lucky) {
                this.lucky = lucky;
            }

            public int getDraw_code() {
                return draw_code;
            }

            public void setDraw_code(int draw_code) {
                this.draw_code = draw_code;
            }

            public int getSt() {
                return st;
            }

            public void setSt(int st) {
                this.st = st;
            }

            public String getOpen_date() {
                return open_date;
            }

            public void setOpen_date(String open_date) {
                this.open_date = open_date;
            }

            public List<Integer> getMy() {
                return my;
            }

            public void setMy(List<Integer> my) {
                this.my = my;
            }
        }
    }
}
