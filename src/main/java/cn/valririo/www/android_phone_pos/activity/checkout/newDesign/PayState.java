/*
 * Plain mutable holder for a payment mode, a pre-pay int and an enabled flag; payMode and prePay
 * have setters, while enabled has none here and keeps its default false.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

public final class PayState {
   private boolean enabled;
   private int payMode;
   private int prePay;

   public final int getPayMode() {
      return this.payMode;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final int getPrePay() {
      return this.prePay;
   }

   public final void setPayMode(int payMode) {
      this.payMode = payMode;
   }

   public final void setPrePay(int prePay) {
      this.prePay = prePay;
   }
}
