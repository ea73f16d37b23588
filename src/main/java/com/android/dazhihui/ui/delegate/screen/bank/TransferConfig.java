/*
 * Holds process-wide transfer settings in static fields, plus a plain holder for one bank
 * account's fields with a readable dump.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

public final class TransferConfig
{
  /**
   * These static fields are shared by every user of the class.
   */
  public static String mode = "1";
  public static boolean enabled;
  public static String token;
  public static Integer defaultType = Integer.valueOf(1);

  public static final class BankAccountInfo
  {
    public String bankName;
    public String bankCode;
    public String availableFunds;
    public String withdrawableFunds;
    public String bankTransferPassword;
    public String stockTransferPassword;
    public String queryPassword;
    public String capitalAccount;
    public String capitalBalance;
    public String accountStatus;
    public String currency;
    public String enabledFlag;
    public String level;

    public final boolean isEnabled()
    {
      // Returns true only when enabledFlag is exactly "1"; a null or any other value gives false.
      if (this.enabledFlag == null)
        return false;
      return this.enabledFlag.equals("1");
    }

    @Override
    public final String toString()
    {
      // Joins labeled fields with tabs. accountStatus and enabledFlag are left out, and the level
      // label has no tab before it.
      return 
        "银行名称：" + this.bankName + 
        "\t银行代码：" + this.bankCode + 
        "\t可用资金：" + this.availableFunds + 
        "\t可取资金：" + this.withdrawableFunds + 
        "\t银行转证券需要密码：" + this.bankTransferPassword + 
        "\t证券转银行需要密码：" + this.stockTransferPassword + 
        "\t查询银行需要密码：" + this.queryPassword + 
        "\t资金账号：" + this.capitalAccount + 
        "\t资金余额：" + this.capitalBalance + 
        "\t币种：" + this.currency + 
        "Level:" + this.level;
    }
  }
}
