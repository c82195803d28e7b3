/*
 * Drives a RecyclerView list of SdkCustomerPayMethod entries for a checkout screen: each row shows
 * an icon or a first-word badge, a name, and an optional sub text, and is enabled or disabled for
 * selection. createPayMethodHolder picks one of two layouts from getItemViewType, and
 * bindPayMethod fills a normal row in three steps: choose the icon and badge from the method code,
 * write either the member balance or points, or a surcharge percentage, into sub_tv, and finally
 * set the row's enabled state. That last step depends on the combinePay flag, on
 * CheckoutState.isRefund(), and on RamStatic data read at bind time.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.List;

public final class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.PayMethodViewHolder> {
   /**
    * Changes only the enabled rule in the last step of bindPayMethod; it is false until
    * setCombinePay is called.
    */
   private boolean combinePay;
   private final Context context;
   private final LayoutInflater inflater;
   /**
    * Never assigned, so it holds 0; any view type other than this value gets the combined layout
    * in createPayMethodHolder.
    */
   private int TYPE_NORMAL;
   /**
    * Holds the caller's list itself rather than a copy, so later changes to that list show up here
    * once the RecyclerView is told to refresh.
    */
   private final List<SdkCustomerPayMethod> payMethods;
   // View type of the combined alipay/wxpay item
   private final int typeSpecial = 1;

   /**
    * Called by RecyclerView for each visible position; all row logic is in bindPayMethod.
    */
   @Override
   public void onBindViewHolder(PayMethodViewHolder holder, int position) {
      this.bindPayMethod(holder, position);
   }

   /**
    * RecyclerView passes the value returned by getItemViewType as viewType.
    */
   @Override
   public PayMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createPayMethodHolder(parent, viewType);
   }

   /**
    * Only rows bound after this call see the new value, since nothing here asks the RecyclerView
    * to rebind.
    */
   public final void setCombinePay(boolean combinePay) {
      this.combinePay = combinePay;
   }

   /**
    * The inflater is created once from the given context and reused for every row.
    */
   public PayMethodAdapter(Context context, List<? extends SdkCustomerPayMethod> payMethods) {
      super();

      this.context = context;
      this.payMethods = (List) payMethods;
      LayoutInflater layoutInflater = LayoutInflater.from(this.context);
      Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(context)");
      this.inflater = layoutInflater;
   }

   /**
    * Returns a plain holder for both layouts; the two differ only in the inflated resource, and
    * binding uses findViewById lookups on holder.itemView.
    */
   public PayMethodAdapter.PayMethodViewHolder createPayMethodHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      PayMethodAdapter.PayMethodViewHolder holder;
      // Example: getItemViewType returns 0 for ordinary rows, which equals TYPE_NORMAL, so
      // adapter_pay_method_new is inflated; typeSpecial (1) falls to the else branch.
      if (viewType == this.TYPE_NORMAL) {
         View itemView = this.inflater.inflate(R.layout.adapter_pay_method_new, parent, false);
         Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
         holder = new PayMethodAdapter.PayMethodViewHolder(itemView);
      } else {
         View itemView = this.inflater.inflate(R.layout.adapter_pay_method_alipay_with_wxpay, parent, false);
         Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
         holder = new PayMethodAdapter.PayMethodViewHolder(itemView);
      }

      return holder;
   }

   // The first item uses the special layout when the list starts with code -999999999
   @Override
   public int getItemViewType(int position) {
      // Reads element 0 on every call, so the list must not be empty whenever a view type is
      // requested.
      Integer firstCode = ((SdkCustomerPayMethod)this.payMethods.get(0)).getCode();
      int viewType;
      // Only position 0 can be special; a -999999999 entry at any later position gets the normal
      // layout and is bound through the icon branch below instead.
      if (firstCode != null && firstCode == -999999999 && position == 0) {
         viewType = this.typeSpecial;
      } else {
         viewType = this.TYPE_NORMAL;
      }

      return viewType;
   }

   /**
    * RecyclerView reuses views, so every branch explicitly sets the visibility of method_iv,
    * first_word_tv and sub_tv; otherwise values left by a previously bound row would stay on
    * screen.
    */
   public void bindPayMethod(PayMethodAdapter.PayMethodViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      View rootView = holder.itemView;
      Intrinsics.checkExpressionValueIsNotNull(rootView, "holder.itemView");
      // Runs before the special-type return, so the combined row also gets its position (0) as its
      // view id.
      rootView.setId(position);
      // The combined layout is not filled or enabled here, so it keeps whatever the inflated
      // layout defines.
      if (this.getItemViewType(position) == this.typeSpecial) {
         return;
      }

      // Falls back to getDisplayName only when getShowName is null; the result may still be null,
      // and that null is then set as the text.
      String showName = ((SdkCustomerPayMethod)this.payMethods.get(position)).getShowName();
      if (showName == null) {
         showName = ((SdkCustomerPayMethod)this.payMethods.get(position)).getDisplayName();
      }

      Logger.log("onBindViewHolder methodName = " + showName);
      View itemView = holder.itemView;
      Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
      TextView nameText = itemView.findViewById(R.id.name_tv);
      Intrinsics.checkExpressionValueIsNotNull(nameText, "holder.itemView.name_tv");
      nameText.setText((CharSequence)showName);
      Integer code = ((SdkCustomerPayMethod)this.payMethods.get(position)).getCode();
      Logger.log("onBindViewHolder code = " + code);
      // Branch choice: -999999999 and 1 use the pay_method_cash icon, 3 bank, 11 ali, 13 wx, 10
      // points, 2 balance, -999999998 a disabled row with nothing shown beside the name, and any
      // other or null code a first-word badge.
      Integer iconCode = ((SdkCustomerPayMethod)this.payMethods.get(position)).getCode();
      // Example: a -999999999 entry bound at position 2 passes the type check above and lands
      // here, receiving the pay_method_cash icon in the normal layout.
      if (iconCode != null && iconCode == -999999999) {
         Logger.log("onBindViewHolder CODE_CASH");
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         ((ImageView)itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_cash);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         ImageView methodIcon = itemView.findViewById(R.id.method_iv);
         Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
         methodIcon.setVisibility(View.VISIBLE);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
         Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
         firstWordText.setVisibility(View.GONE);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         TextView subText = itemView.findViewById(R.id.sub_tv);
         Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
         subText.setVisibility(View.GONE);
      } else if (iconCode != null && iconCode == 1) {
         Logger.log("onBindViewHolder CODE_CASH");
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         ((ImageView)itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_cash);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         ImageView methodIcon = itemView.findViewById(R.id.method_iv);
         Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
         methodIcon.setVisibility(View.VISIBLE);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
         Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
         firstWordText.setVisibility(View.GONE);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         TextView subText = itemView.findViewById(R.id.sub_tv);
         Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
         subText.setVisibility(View.GONE);
      } else if (iconCode == null || iconCode != 3) {
         if (iconCode == null || iconCode != 11) {
            if (iconCode == null || iconCode != 13) {
               if (iconCode == null || iconCode != 2) {
                  if (iconCode == null || iconCode != 10) {
                     if (iconCode == null || iconCode != -999999998) {
                        // Default case, also taken when the code is null: with no icon, the full
                        // showName is put in first_word_tv as a text badge.
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        ImageView methodIcon = itemView.findViewById(R.id.method_iv);
                        Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
                        methodIcon.setVisibility(View.GONE);
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        TextView subText = itemView.findViewById(R.id.sub_tv);
                        Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                        subText.setVisibility(View.GONE);
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
                        Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
                        firstWordText.setText((CharSequence)showName);
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        TextView shownFirstWordText = itemView.findViewById(R.id.first_word_tv);
                        Intrinsics.checkExpressionValueIsNotNull(shownFirstWordText, "holder.itemView.first_word_tv");
                        shownFirstWordText.setVisibility(View.VISIBLE);
                     } else {
                        // Code -999999998: icon, badge and sub text are all hidden; the enabled
                        // state is decided again in the last step, which keeps this code disabled
                        // outside refund mode.
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        ImageView methodIcon = itemView.findViewById(R.id.method_iv);
                        Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
                        methodIcon.setVisibility(View.GONE);
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        itemView.setEnabled(false);
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        TextView subText = itemView.findViewById(R.id.sub_tv);
                        Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                        subText.setVisibility(View.GONE);
                        TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
                        Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
                        firstWordText.setVisibility(View.GONE);
                     }
                  } else {
                     // Code 10: the badge always shows the fixed character 积, and the sub text
                     // shows the logged-in member's points when a member is set.
                     itemView = holder.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                     ImageView methodIcon = itemView.findViewById(R.id.method_iv);
                     Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
                     methodIcon.setVisibility(View.GONE);
                     // The member is read from shared RamStatic selling data at bind time, so rows
                     // bound before a member logs in show no value until they are rebound.
                     if (RamStatic.shared.sellingData.loginMember != null) {
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        TextView subText = itemView.findViewById(R.id.sub_tv);
                        Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                        SdkCustomer loginMember = RamStatic.shared.sellingData.loginMember;
                        Intrinsics.checkExpressionValueIsNotNull(loginMember, "RamStatic.shared.sellingData.loginMember");
                        subText.setText((CharSequence)NumberUtils.formatDefault(loginMember.getPoint()));
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        subText = itemView.findViewById(R.id.sub_tv);
                        Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                        subText.setVisibility(View.VISIBLE);
                     } else {
                        itemView = holder.itemView;
                        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                        TextView subText = itemView.findViewById(R.id.sub_tv);
                        Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                        subText.setVisibility(View.GONE);
                     }

                     itemView = holder.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                     TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
                     Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
                     firstWordText.setText((CharSequence)"积");
                     itemView = holder.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                     TextView shownFirstWordText = itemView.findViewById(R.id.first_word_tv);
                     Intrinsics.checkExpressionValueIsNotNull(shownFirstWordText, "holder.itemView.first_word_tv");
                     shownFirstWordText.setVisibility(View.VISIBLE);
                  }
               } else {
                  // Code 2: the badge shows showName, and sub_tv shows the member's money prefixed
                  // with CurrencyConfig.currencySymbol when a member is set.
                  itemView = holder.itemView;
                  Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                  ImageView methodIcon = itemView.findViewById(R.id.method_iv);
                  Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
                  methodIcon.setVisibility(View.GONE);
                  itemView = holder.itemView;
                  Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                  itemView.setEnabled(true);
                  if (RamStatic.shared.sellingData.loginMember != null) {
                     itemView = holder.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                     TextView subText = itemView.findViewById(R.id.sub_tv);
                     Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                     String currencySymbol = CurrencyConfig.currencySymbol;
                     SdkCustomer loginMember = RamStatic.shared.sellingData.loginMember;
                     Intrinsics.checkExpressionValueIsNotNull(loginMember, "RamStatic.shared.sellingData.loginMember");
                     // Example: with a currency symbol of $ and a money value of 12.5, the text is
                     // $ followed by NumberUtils.formatDefault(12.5).
                     subText.setText((CharSequence)(currencySymbol + NumberUtils.formatDefault(loginMember.getMoney())));
                     itemView = holder.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                     subText = itemView.findViewById(R.id.sub_tv);
                     Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                     subText.setVisibility(View.VISIBLE);
                  } else {
                     itemView = holder.itemView;
                     Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                     TextView subText = itemView.findViewById(R.id.sub_tv);
                     Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
                     subText.setVisibility(View.GONE);
                  }

                  itemView = holder.itemView;
                  Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                  TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
                  Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
                  firstWordText.setText((CharSequence)showName);
                  itemView = holder.itemView;
                  Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                  TextView shownFirstWordText = itemView.findViewById(R.id.first_word_tv);
                  Intrinsics.checkExpressionValueIsNotNull(shownFirstWordText, "holder.itemView.first_word_tv");
                  shownFirstWordText.setVisibility(View.VISIBLE);
               }
            } else {
               // Code 13 takes the pay_method_wx icon path with no badge and no sub text; the
               // surcharge step after the chain may show sub_tv again.
               itemView = holder.itemView;
               Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
               ((ImageView)itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_wx);
               itemView = holder.itemView;
               Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
               ImageView methodIcon = itemView.findViewById(R.id.method_iv);
               Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
               methodIcon.setVisibility(View.VISIBLE);
               itemView = holder.itemView;
               Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
               TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
               Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
               firstWordText.setVisibility(View.GONE);
               itemView = holder.itemView;
               Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
               TextView subText = itemView.findViewById(R.id.sub_tv);
               Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
               subText.setVisibility(View.GONE);
            }
         } else {
            // Code 11 takes the pay_method_ali icon path; the message logged here says
            // CODE_ALIPAY.
            Logger.log("onBindViewHolder CODE_ALIPAY");
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((ImageView)itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_ali);
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ImageView methodIcon = itemView.findViewById(R.id.method_iv);
            Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
            methodIcon.setVisibility(View.VISIBLE);
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
            Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
            firstWordText.setVisibility(View.GONE);
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            TextView subText = itemView.findViewById(R.id.sub_tv);
            Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
            subText.setVisibility(View.GONE);
         }
      } else {
         // Code 3 takes the pay_method_bank icon path.
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         ((ImageView)itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_bank);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         ImageView methodIcon = itemView.findViewById(R.id.method_iv);
         Intrinsics.checkExpressionValueIsNotNull(methodIcon, "holder.itemView.method_iv");
         methodIcon.setVisibility(View.VISIBLE);
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         TextView firstWordText = itemView.findViewById(R.id.first_word_tv);
         Intrinsics.checkExpressionValueIsNotNull(firstWordText, "holder.itemView.first_word_tv");
         firstWordText.setVisibility(View.GONE);
         TextView subText = itemView.findViewById(R.id.sub_tv);
         Intrinsics.checkExpressionValueIsNotNull(subText, "holder.itemView.sub_tv");
         subText.setVisibility(View.GONE);
      }

      // Codes 2 and 10 keep the balance/points text in sub_tv
      if (code == null || (code != 2 && code != 10)) {
         // For every code except 2 and 10, this step decides sub_tv last, so a non-zero surcharge
         // makes it visible even on rows whose branch hid it.
         BigDecimal surcharge = ((SdkCustomerPayMethod)this.payMethods.get(position)).getSurcharge();
         // A null surcharge and a zero surcharge are treated alike; compareTo ignores scale, so
         // 0.00 also counts as zero.
         if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) != 0) {
            View surchargeView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(surchargeView, "holder.itemView");
            TextView surchargeText = surchargeView.findViewById(R.id.sub_tv);
            Intrinsics.checkExpressionValueIsNotNull(surchargeText, "holder.itemView.sub_tv");
            BigDecimal percent;
            StringBuilder label;
            // The sign selects the label and the absolute value is shown: 3 gives 附加费 then the
            // formatted 3 and %, and -5 gives 优惠 then the formatted 5 and %.
            if (surcharge.compareTo(BigDecimal.ZERO) > 0) {
               label = new StringBuilder();
               percent = surcharge;
               label = label.append("附加费");
            } else {
               label = new StringBuilder();
               percent = surcharge.negate();
               label = label.append("优惠");
            }

            surchargeText.setText((CharSequence)label.append(NumberUtils.formatDefault(percent)).append('%').toString());
            surchargeView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(surchargeView, "holder.itemView");
            TextView shownSurchargeText = surchargeView.findViewById(R.id.sub_tv);
            Intrinsics.checkExpressionValueIsNotNull(shownSurchargeText, "holder.itemView.sub_tv");
            shownSurchargeText.setVisibility(View.VISIBLE);
         } else {
            View surchargeView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(surchargeView, "holder.itemView");
            TextView surchargeText = surchargeView.findViewById(R.id.sub_tv);
            Intrinsics.checkExpressionValueIsNotNull(surchargeText, "holder.itemView.sub_tv");
            surchargeText.setVisibility(View.GONE);
         }
      }

      // This last step sets the row's enabled state on every normal bind, after any setEnabled
      // call made in the branches above.
      if (this.combinePay) {
         Integer combineCode = ((SdkCustomerPayMethod)this.payMethods.get(position)).getCode();
         // A null code throws here through Intrinsics.throwNpe, so in combined-pay mode every
         // bound row needs a code.
         if (combineCode == null) {
            Intrinsics.throwNpe();
         }
         Logger.log("combinePay code = " + combineCode.intValue());
         View combineView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(combineView, "holder.itemView");
         boolean combineEnabled;
         // In combined-pay mode a row is enabled only if its code is neither -600 nor -999999998
         // and hasSurcharge() is false.
         if (combineCode != -600 && combineCode != -999999998 && !((SdkCustomerPayMethod)this.payMethods.get(position)).hasSurcharge()) {
            combineEnabled = true;
         } else {
            combineEnabled = false;
         }

         combineView.setEnabled(combineEnabled);
      } else if (CheckoutState.isRefund()) {
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         boolean restrictedEnabled;
         // For refunds a row is enabled only when it is not an online pay method, its code is
         // neither -600 nor -999999998, and its code is not in RamStatic.restrictedPayCodes.
         if (!((SdkCustomerPayMethod)this.payMethods.get(position)).isOnlinePay() && (code == null || code != -600) && (code == null || code != -999999998) && !RamStatic.restrictedPayCodes.contains(code)) {
            restrictedEnabled = true;
         } else {
            restrictedEnabled = false;
         }

         itemView.setEnabled(restrictedEnabled);
      } else {
         itemView = holder.itemView;
         Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
         boolean normalEnabled;
         // Outside combined pay and refund, only code -999999998 is disabled; a null code stays
         // enabled.
         if (code != null && code == -999999998) {
            normalEnabled = false;
         } else {
            normalEnabled = true;
         }

         itemView.setEnabled(normalEnabled);
      }

   }

   @Override
   public int getItemCount() {
      // Counts every entry, including a combined row at position 0.
      return this.payMethods.size();
   }

   /**
    * Holds no cached child views; binding looks each child up by id every time.
    */
   public static final class PayMethodViewHolder extends RecyclerView.ViewHolder {
      public PayMethodViewHolder(View view) {
         super(view);
      }
   }
}
