package com.android.dazhihui.ui.model.stock.market;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.io.Serializable;

/**
 * One row of a market list: the raw quote values (previous close, latest, amount, decimals) and the
 * texts and colours the list shows (change, turnover, money flow, plate change ...).
 */
public class MarketStockVo implements Serializable {
    public String code;
    public String name;
    private int decl;
    private int type;
    public int closePrice;
    public int latestPrice;
    private int cje;
    private boolean loanable;
    private boolean isSelfStock;
    private String fiveZf;
    private int fiveColor;
    private String hsl;
    private int hslColor;
    private String je;
    private int jeColor;
    private int lb;
    private String ddx;
    public String bkZf;
    public int bkZfColor;
    private int bkColor;
    private String moduleCode;
    private int module_id;
    private String cfgName;
    private String cfgZx;
    private String cfgZf;
    public int ggss;
    public boolean isKStock;
    public boolean isChuangYe;
    public boolean isChuangYeZhuCe;
    public boolean gdr;
    public boolean isCDR;
    public boolean isBJStock;
    public String yd_time;

    /**
     * Reads one 2955-layout row (module id and field mask of the answer) into this row, with the texts
     * of the mask's five minutes' change, money flow (in less out) and turnover as the 创业板 page shows them.
     */
    public boolean decode(PacketReader reader, int moduleId, int mask) {
        Stock2955Vo row = new Stock2955Vo();
        if (!row.decode(reader, moduleId, mask)) {
            return false;
        }
        this.code = row.code;
        this.name = row.name;
        this.decl = row.decLen;
        this.type = row.type;
        this.closePrice = row.zshou;
        this.latestPrice = row.zx;
        this.cje = row.cje;
        this.loanable = row.isLoanable;
        this.ggss = row.ggsm;
        this.lb = row.lb;
        if ((mask & Stock2955Vo.FIELD_ZSU) != 0) {
            String zf = PriceFormatter.formatChangeRate(row.zsu, PriceFormatter.formatPrice(row.zx, row.decLen));
            this.fiveZf = "--".equals(zf) ? zf : (zf.contains("-") ? "" : "+") + zf + "%";
            this.fiveColor = PriceFormatter.getSignColor(row.zsu);
        }
        if ((mask & (Stock2955Vo.FIELD_ZJLR | Stock2955Vo.FIELD_ZJLC)) != 0) {
            long flow = (long) row.drzjlr - row.drzjlc;
            this.je = (flow < 0 ? "" : "+") + Functions.formatAmount(flow);
            this.jeColor = PriceFormatter.getSignColor(flow);
        }
        if ((mask & Stock2955Vo.FIELD_HS) != 0) {
            this.hsl = PriceFormatter.formatScaled(row.hs) + "%";
            this.hslColor = AppConfig2.getInstance().lookFace == LookFace.WHITE ? 0xff666666 : 0xffa9b4c0;
        }
        return true;
    }

    /** Marks the row when its code is one of the user's self-selected stocks. */
    public void checkIsSelfStock() {
        this.isSelfStock = code != null && SelfSelectedStockManager.getInstance().isSelfStock(code);
    }

    /** As {@link #checkIsSelfStock()} for a plate row, by its module code. */
    public void checkModuleIsSelfStock() {
        this.isSelfStock = moduleCode != null && SelfSelectedStockManager.getInstance().isSelfStock(moduleCode);
    }

    public boolean isSelfStock() {
        return isSelfStock;
    }

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public void setStockCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getStockName() {
        return name;
    }

    public void setStockName(String name) {
        this.name = name;
    }

    public int getDecl() {
        return decl;
    }

    public void setDecl(int decl) {
        this.decl = decl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClosePrice() {
        return closePrice;
    }

    public void setZs(int closePrice) {
        this.closePrice = closePrice;
    }

    public int getLatestPrice() {
        return latestPrice;
    }

    public void setZxData(int latestPrice) {
        this.latestPrice = latestPrice;
    }

    public int getCje() {
        return cje;
    }

    public void setCje(int cje) {
        this.cje = cje;
    }

    public boolean isLoanable() {
        return loanable;
    }

    public void setLoanable(boolean loanable) {
        this.loanable = loanable;
    }

    /** The latest price with the row's decimals ("--" without one). */
    public String getZx() {
        return latestPrice == 0 ? "--" : PriceFormatter.formatPrice(latestPrice, decl);
    }

    /** The change of the latest price against the previous close. */
    public String getZd() {
        return PriceFormatter.formatChange(latestPrice, closePrice, decl);
    }

    /** The day's change in percent, worked out from the prices (the five minutes' change is {@link #getFiveZf()}). */
    public String getZf() {
        return PriceFormatter.formatPercent(latestPrice, closePrice);
    }

    /** The colour of the price: up, down or equal against the previous close. */
    public int getColor() {
        return PriceFormatter.getPriceColor(latestPrice, closePrice);
    }

    /** The background of an index cell's indicator: up, down or equal. */
    public int getResForMarketIndexIndicator() {
        if (latestPrice == 0 || latestPrice == closePrice) {
            return R.color.market_index_indicator_equal;
        }
        return latestPrice > closePrice ? R.color.market_index_indicator_up : R.color.market_index_indicator_down;
    }

    public String getFiveZf() {
        return fiveZf;
    }

    public void setFiveZf(String fiveZf) {
        this.fiveZf = fiveZf;
    }

    public int getFiveColor() {
        return fiveColor;
    }

    public void setFiveColor(int fiveColor) {
        this.fiveColor = fiveColor;
    }

    public String getHsl() {
        return hsl;
    }

    public void setHsl(String hsl) {
        this.hsl = hsl;
    }

    public int getHslColor() {
        return hslColor;
    }

    public void setHslColor(int hslColor) {
        this.hslColor = hslColor;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public int getJeColor() {
        return jeColor;
    }

    public void setJeColor(int jeColor) {
        this.jeColor = jeColor;
    }

    public int getLb() {
        return lb;
    }

    public void setLb(int lb) {
        this.lb = lb;
    }

    public String getDDX() {
        return ddx;
    }

    public void setDDX(String ddx) {
        this.ddx = ddx;
    }

    public String getBkZf() {
        return bkZf;
    }

    public void setBkZf(String bkZf) {
        this.bkZf = bkZf;
    }

    public int getBkColor() {
        return bkColor;
    }

    public void setBkColor(int bkColor) {
        this.bkColor = bkColor;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getCfgName() {
        return cfgName;
    }

    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    public String getCfgZx() {
        return cfgZx;
    }

    public void setCfgZx(String cfgZx) {
        this.cfgZx = cfgZx;
    }

    public String getCfgZf() {
        return cfgZf;
    }

    public void setCfgZf(String cfgZf) {
        this.cfgZf = cfgZf;
    }
}
