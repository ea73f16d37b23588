/*
 * Holds a configuration payload as one Data object with five named lists of DetailData entries,
 * each entry pairing a flag_id with an info string. Both inner classes are non-static, so creating
 * one directly with new needs an enclosing SanbanCfg instance.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class SanbanCfg {
    /**
     * Returns null until setData has been called.
     */
    public Data getData() {
        return this.data;
    }

    private Data data;

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Each of the five lists is independent and null until set; the setters store the caller's
     * list reference rather than building a new list.
     */
    public class Data {
        private List<SanbanCfg.DetailData> xsbzs;
        private List<SanbanCfg.DetailData> xsb;
        private List<SanbanCfg.DetailData> sbcfg;
        private List<SanbanCfg.DetailData> kcblm;
        private List<SanbanCfg.DetailData> kcbzs;

        public List<SanbanCfg.DetailData> getXsbzs() {
            return this.xsbzs;
        }

        public void setXsbzs(List<SanbanCfg.DetailData> xsbzs) {
            this.xsbzs = xsbzs;
        }

        public List<SanbanCfg.DetailData> getXsb() {
            return this.xsb;
        }

        public void setXsb(List<SanbanCfg.DetailData> xsb) {
            this.xsb = xsb;
        }

        public List<SanbanCfg.DetailData> getSbcfg() {
            return this.sbcfg;
        }

        public void setSbcfg(List<SanbanCfg.DetailData> sbcfg) {
            this.sbcfg = sbcfg;
        }

        public List<SanbanCfg.DetailData> getKcblm() {
            return this.kcblm;
        }

        public void setKcblm(List<SanbanCfg.DetailData> kcblm) {
            this.kcblm = kcblm;
        }

        public List<SanbanCfg.DetailData> getKcbzs() {
            return this.kcbzs;
        }

        public void setKcbzs(List<SanbanCfg.DetailData> kcbzs) {
            this.kcbzs = kcbzs;
        }
    }

    /**
     * One entry: a flag_id string keyed to its info text, both null until set.
     */
    public class DetailData {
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
}
