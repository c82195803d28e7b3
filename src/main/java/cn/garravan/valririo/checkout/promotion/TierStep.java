/*
 * Holds one tier of a stepped rule: the value required to reach it, plus the discount, deduct
 * amount and special amount attached to it. All four are BigDecimal fields that stay null until
 * their setters are called.
 */
package cn.garravan.valririo.checkout.promotion;

import java.math.BigDecimal;

public class TierStep
{
  private BigDecimal requireValue;
  private BigDecimal discount;
  private BigDecimal deductAmount;
  private BigDecimal specialAmount;

  public BigDecimal getRequireValue()
  {
    return this.requireValue;
  }

  public void setRequireValue(BigDecimal requireValue) {
    this.requireValue = requireValue;
  }

  public BigDecimal getDiscount() {
    return this.discount;
  }

  public void setDiscount(BigDecimal discount) {
    this.discount = discount;
  }

  public BigDecimal getDeductAmount() {
    return this.deductAmount;
  }

  public void setDeductAmount(BigDecimal deductAmount) {
    this.deductAmount = deductAmount;
  }

  public BigDecimal getSpecialAmount() {
    return this.specialAmount;
  }

  public void setSpecialAmount(BigDecimal specialAmount) {
    this.specialAmount = specialAmount;
  }
}
