/*
 * Mutable holder for one payment order, with plain getters and setters and no checks on the
 * values. NKPayRemoteAPI.createOrder reads its product ID, product name, amount and extra to build
 * the order it sends. The other fields are only stored and returned here.
 */
package com.miririx;

public class NKPayInfo {
  // 订单based info
  private String productName = "648来一发";
  private String moneyName = "钻石";
  /**
   * The request built in NKPayRemoteAPI.createOrder does not include these values.
   */
  private String prepayid;
  private String noncestr;
  private String sign;
  private String time;
  private String extra;
  private String orderID;
  private String productId;
  /**
   * createOrder divides this by 100 before sending it, so 600 is sent as "6.0".
   */
  private int amount;
  /**
   * Stays 1 unless setExchangeRatio is called.
   */
  private int exchangeRatio = 1;
  private int mode;

  public NKPayInfo() {
  }

  public int getAmount() {
    return amount;
  }

  public int getExchangeRatio() {
    return exchangeRatio;
  }

  public String getExtra() {
    return extra;
  }

  public int getMode() {
    return mode;
  }

  public String getMoneyName() {
    return moneyName;
  }

  public String getNoncestr() {
    return noncestr;
  }

  public String getOrderID() {
    return orderID;
  }

  public String getPrepayid() {
    return prepayid;
  }

  public String getProductId() {
    return productId;
  }

  public String getProductName() {
    return productName;
  }

  public String getSign() {
    return sign;
  }

  public String getTime() {
    return time;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public void setExchangeRatio(int exchangeRatio) {
    this.exchangeRatio = exchangeRatio;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setMoneyName(String moneyName) {
    this.moneyName = moneyName;
  }

  public void setNoncestr(String noncestr) {
    this.noncestr = noncestr;
  }

  public void setOrderID(String orderID) {
    this.orderID = orderID;
  }

  public void setPrepayid(String prepayid) {
    this.prepayid = prepayid;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }

  public void setTime(String time) {
    this.time = time;
  }
}
