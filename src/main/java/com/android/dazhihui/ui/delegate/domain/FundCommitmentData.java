/*
 * Holds a fund fee-commitment record: fund name and code, broker name, type and code, agreement
 * number, risk level, tip, general info and contact. All are strings with plain getters and
 * setters and no checks.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.io.Serializable;

/**
 * 基金收费承诺
 *
 */
public class FundCommitmentData implements Serializable{

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
     * or retyping a field changes it, and older serialized copies then fail to deserialize with
     * InvalidClassException.
     */
    private String fundName; //: 基金名称
    private String fundCode; //: 基金代码
    private String qsName; //券商名称
    private String qsType; //券商类型
    private String agreementNum; // 协议编号
    private String riskLevel; // 风险等级
    private String tips; // 提示
    private String generalInfo; // 信息
    /**
     * Its format is not checked, so a caller that dials or displays it must handle null or empty.
     */
    private String callArg;// 联系方式
    private String qsCode; // 代码

    public String getFundName() {
        return fundName;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getQsName() {
        return qsName;
    }

    public void setQsName(String qsName) {
        this.qsName = qsName;
    }

    public String getQsType() {
        return qsType;
    }

    public void setQsType(String qsType) {
        this.qsType = qsType;
    }

    public String getAgreementNum() {
        return agreementNum;
    }

    public void setAgreementNum(String agreementNum) {
        this.agreementNum = agreementNum;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getGeneralInfo() {
        return generalInfo;
    }

    public void setGeneralInfo(String generalInfo) {
        this.generalInfo = generalInfo;
    }

    public String getCallArg() {
        return callArg;
    }

    public void setCallArg(String callArg) {
        this.callArg = callArg;
    }

    public String getQsCode() {
        return qsCode;
    }

    public void setQsCode(String qsCode) {
        this.qsCode = qsCode;
    }
}
