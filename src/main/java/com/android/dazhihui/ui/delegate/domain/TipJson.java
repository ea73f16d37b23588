/*
 * Maps a response made of a Header (an int error and a vs string) and a Data block holding ten
 * named lists of Content entries, each entry pairing a flag_id with info text. Callers read the
 * header, then pick one list from Data by its getter. All three inner classes are non-static, so
 * direct construction needs an enclosing TipJson.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class TipJson {
    public Data getData() {
        return this.data;
    }

    private Data data;
    /**
     * Null until setHeader is called; getHeader does not create a default.
     */
    private Header header;

    public void setData(Data data) {
        this.data = data;
    }

    public Header getHeader() {
        return this.header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * The ten lists are independent and null until set. Field names mix lower and upper case
     * (FCTS, FXCPQR beside sgtkh1), so any mapping that matches keys by field name depends on this
     * exact spelling.
     */
    public class Data {
        private List<TipJson.Content> sgtkh1;
        private List<TipJson.Content> sgtkh2;
        private List<TipJson.Content> sgtkh3;
        private List<TipJson.Content> ggtkf;
        private List<TipJson.Content> hyzq;
        private List<TipJson.Content> FCTS;
        private List<TipJson.Content> FXCPQR;
        private List<TipJson.Content> mzsm1;
        private List<TipJson.Content> ysfwxy;
        private List<TipJson.Content> yshy1;

        public List<TipJson.Content> getFXCPQR() {
            return this.FXCPQR;
        }

        /**
         * Stores the given list reference as is; a null argument clears the field.
         */
        public void setFXCPQR(List<TipJson.Content> list) {
            this.FXCPQR = list;
        }

        public List<TipJson.Content> getSgtkh1() {
            return this.sgtkh1;
        }

        public void setSgtkh1(List<TipJson.Content> sgtkh1) {
            this.sgtkh1 = sgtkh1;
        }

        public List<TipJson.Content> getSgtkh2() {
            return this.sgtkh2;
        }

        public void setSgtkh2(List<TipJson.Content> sgtkh2) {
            this.sgtkh2 = sgtkh2;
        }

        public List<TipJson.Content> getSgtkh3() {
            return this.sgtkh3;
        }

        public void setSgtkh3(List<TipJson.Content> sgtkh3) {
            this.sgtkh3 = sgtkh3;
        }

        public List<TipJson.Content> getGgtkf() {
            return this.ggtkf;
        }

        public void setGgtkf(List<TipJson.Content> ggtkf) {
            this.ggtkf = ggtkf;
        }

        public List<TipJson.Content> getHyzq() {
            return this.hyzq;
        }

        public void setHyzq(List<TipJson.Content> hyzq) {
            this.hyzq = hyzq;
        }

        public List<TipJson.Content> getFCTS() {
            return this.FCTS;
        }

        /**
         * Same as the other setters: the reference is stored directly, so later changes to the
         * caller's list show through the getter.
         */
        public void setFCTS(List<TipJson.Content> list) {
            this.FCTS = list;
        }

        public List<TipJson.Content> getMzsm1() {
            return this.mzsm1;
        }

        public void setMzsm1(List<TipJson.Content> mzsm1) {
            this.mzsm1 = mzsm1;
        }

        public List<TipJson.Content> getYsfwxy() {
            return this.ysfwxy;
        }

        public void setYsfwxy(List<TipJson.Content> ysfwxy) {
            this.ysfwxy = ysfwxy;
        }

        public List<TipJson.Content> getYshy1() {
            return this.yshy1;
        }

        public void setYshy1(List<TipJson.Content> yshy1) {
            this.yshy1 = yshy1;
        }
    }

    /**
     * One entry of a Data list: flag_id and its info text, both null until set.
     */
    public class Content {
        private String flag_id;
        private String info;

        public String getFlag_id() {
            return this.flag_id;
        }

        public void setFlag_id(String flag_id) {
            this.flag_id = flag_id;
        }

        public String getInfo() {
            return this.info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * The header values are returned exactly as stored, with no interpretation here.
     */
    public class Header {
        private int error;
        private String vs;

        public String getVs() {
            return this.vs;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }

        /**
         * Defaults to 0 when nothing has been set, so an unset header reads the same as an error
         * value of 0.
         */
        public int getError() {
            return this.error;
        }

        public void setError(int error) {
            this.error = error;
        }
    }
}
