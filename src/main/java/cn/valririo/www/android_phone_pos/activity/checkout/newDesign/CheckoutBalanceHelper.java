/*
 * Holds the member-related checkout state (discount, points, shopping card value, credit and
 * payment flags) and checks whether a logged-in member's stored balance covers the amount due.
 * Most methods read the current member from CheckoutState.getCheckoutSession() and do nothing when
 * no member is logged in. init and calculateEquivalentShoppingCardMoney fill customerDiscount,
 * customerPoint and equivalentShoppingCardMoney. applyBalance writes the discount and flag into
 * session data, and isBalanceEnough then compares the amount needed against balance plus card
 * value. When the balance falls short, isBalanceEnough shows a recharge dialog whose callbacks
 * checkBalance supplies.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.activity.customer.MessageDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.ShoppingCardCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装与会员余额、优惠与积分相关的计算、判定、状态切换逻辑。
 */
public final class CheckoutBalanceHelper {
    /**
     * Starts true; only this pair of accessors reads or writes it here.
     */
    private boolean cardPayAllowed = true;
    private boolean passwordRequired;
    /**
     * Starts true, unlike the other flags, which start false.
     */
    private boolean balanceCheckEnabled = true;
    private boolean balanceEnabled;

    private OuterCustomer outerCustomer;

    private boolean discountEnabled = true;
    /**
     * Starts at 100, the same value applyBalance writes through setPayAmount when a member
     * declines to use money; init replaces it via applyCustomerDiscount.
     */
    private BigDecimal customerDiscount = NumberUtils.HUNDRED;
    /**
     * Card value counted as spendable balance in isBalanceEnough, but only when no shopping card
     * (code 19) payment is already entered.
     */
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    private float exchangeRate;
    private boolean pointPayAllowed;

    /**
     * Recomputed on each shortfall in isBalanceEnough: true only if the member has credit flag 1
     * and, when a limit is set, that limit covers the gap.
     */
    private boolean creditEnabled;

    private boolean sellingLocked;
    private boolean pointExchangeEnabled;

    /**
     * Stays null unless calculateEquivalentShoppingCardMoney runs with isShowTicketTime set and a
     * logged-in member has shopping cards.
     */
    private List<ShoppingCardCost> shoppingCardCostList;
    private ShoppingCardCost selectedShoppingCardCost;
    /**
     * Zero until init finds a logged-in member; it is then replaced by that member's point value.
     */
    private BigDecimal customerPoint = BigDecimal.ZERO;

    public final void setCardPayAllowed(boolean z) {
        this.cardPayAllowed = z;
    }

    public final boolean isCardPayAllowed() {
        return this.cardPayAllowed;
    }

    public final void setPasswordRequired(boolean z) {
        this.passwordRequired = z;
    }

    public final boolean isPasswordRequired() {
        return this.passwordRequired;
    }

    public final void setBalanceCheckEnabled(boolean z) {
        this.balanceCheckEnabled = z;
    }

    public final boolean isBalanceCheckEnabled() {
        return this.balanceCheckEnabled;
    }

    public final void setBalanceEnabled(boolean z) {
        this.balanceEnabled = z;
    }

    public final boolean isBalanceEnabled() {
        return this.balanceEnabled;
    }

    public final OuterCustomer getOuterCustomer() {
        return this.outerCustomer;
    }

    public final BigDecimal getCustomerDiscount() {
        return this.customerDiscount;
    }

    public final BigDecimal getEquivalentShoppingCardMoney() {
        return this.equivalentShoppingCardMoney;
    }

    public final void setEquivalentShoppingCardMoney(BigDecimal value) {
        this.equivalentShoppingCardMoney = value;
    }

    public final float getExchangeRate() {
        return this.exchangeRate;
    }

    public final void setExchangeRate(float f2) {
        this.exchangeRate = f2;
    }



    public final BigDecimal getCustomerPoint() {
        return this.customerPoint;
    }

    public final void setPointPayAllowed(boolean z) {
        this.pointPayAllowed = z;
    }

    public final boolean isPointPayAllowed() {
        return this.pointPayAllowed;
    }

    public final boolean isCreditEnabled() {
        return this.creditEnabled;
    }

    public final boolean isSellingLocked() {
        return this.sellingLocked;
    }

    public final void setPointExchangeEnabled(boolean z) {
        this.pointExchangeEnabled = z;
    }

    public final boolean isPointExchangeEnabled() {
        return this.pointExchangeEnabled;
    }

    public final List<ShoppingCardCost> getShoppingCardCostList() {
        return this.shoppingCardCostList;
    }

    public final void setSelectedShoppingCardCost(ShoppingCardCost v) {
        this.selectedShoppingCardCost = v;
    }

    public final ShoppingCardCost getSelectedShoppingCardCost() {
        return this.selectedShoppingCardCost;
    }

    /**
     * Both the discount and the point value come from the session's login member, so nothing
     * changes when no member is logged in and the defaults of 100 and zero stay.
     */
    public final void init() {
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();

        if (sellingData.loginMember != null) {
            sellingData = CheckoutState.getCheckoutSession();

            SdkCustomer loginMember = sellingData.loginMember;
            applyCustomerDiscount(loginMember);
            sellingData = CheckoutState.getCheckoutSession();

            loginMember = sellingData.loginMember;
            this.customerPoint = loginMember.getPoint();
        }

    }


    /**
     * With isShowTicketTime set this fills shoppingCardCostList and leaves
     * equivalentShoppingCardMoney unchanged; otherwise it sets only equivalentShoppingCardMoney.
     * Neither happens unless a member is logged in and the session holds shopping cards.
     */
    public final void calculateEquivalentShoppingCardMoney() {
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();

        if (sellingData.loginMember != null) {
            sellingData = CheckoutState.getCheckoutSession();

            if (ListUtil.isNotEmpty(sellingData.sdkShoppingCards)) {
                if (SettingsLoader.isShowTicketTime) {
                    sellingData = CheckoutState.getCheckoutSession();

                    this.shoppingCardCostList = (List) TicketSession.buildShoppingCardCosts(sellingData.resultPlus);
                } else {
                    // The card cost is based on the current payable amount, so calling this before
                    // the amount is final gives a value isBalanceEnough will then use.
                    BigDecimal balancePayAmount = CheckoutState.getPayableAmount();
                    sellingData = CheckoutState.getCheckoutSession();

                    TicketSession.ShoppingCardResult result = TicketSession.calcShoppingCardCost(balancePayAmount, sellingData.resultPlus, true);
                    this.equivalentShoppingCardMoney = result.getCostAmount();
                }
            }
        }

    }

    /**
     * Only ever sets passwordRequired to true, and only when the user option equals 1 and the
     * member has a non-empty password; an earlier true is never cleared here.
     */
    public final void checkPasswordRequired() {
        SyncUserOption userOption = RamStatic.userOption;
        if (userOption.getCustomerPayAuth() == 1) {
            CheckoutSession sellingData = CheckoutState.getCheckoutSession();

            if (sellingData.loginMember != null) {
                sellingData = CheckoutState.getCheckoutSession();

                SdkCustomer loginMember = sellingData.loginMember;
                if (!StringUtils.isNullOrEmpty(loginMember.getPassword())) {
                    this.passwordRequired = true;
                }
            }
        }

    }

    public final void refreshPromotionCoupons() {
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();

        if (sellingData.loginMember != null) {
            // The shared list is cleared first, so a member with no session coupons ends with an
            // empty list instead of the previous member's coupons.
            CheckoutState.getPromotionCoupons().clear();
            sellingData = CheckoutState.getCheckoutSession();

            if (sellingData.promotionCoupons != null) {
                sellingData = CheckoutState.getCheckoutSession();

                Collection coupons = (Collection) sellingData.promotionCoupons;
                // Copying into a new ArrayList keeps later edits to the checkout list out of the
                // session's own coupon list.
                CheckoutState.setPromotionCoupons((List) (new ArrayList(coupons)));
            }

            if (ListUtil.isNotEmpty(CheckoutState.getPromotionCoupons())) {
                CheckoutState.getPromotionCoupons().size();
            }
        }

    }

    /**
     * A category discount takes precedence over the customer's own discount whenever a category is
     * set, even if that category discount is null.
     */
    public final void applyCustomerDiscount(SdkCustomer sdkCustomer) {
        BigDecimal discount;
        if (sdkCustomer.getSdkCustomerCategory() != null) {
            SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
            discount = category.getDiscount();
        } else {
            discount = sdkCustomer.getDiscount();
        }

        this.customerDiscount = discount;
    }

    /**
     * Despite the parameter name, the value passed is a discount, and it goes into
     * RamStatic.shared.sellingData instead of the CheckoutState session.
     */
    public final void setPayAmount(BigDecimal payAmount) {
        RamStatic.shared.sellingData.customerDiscount = payAmount;
    }

    /**
     * Returns false and changes nothing when no member is logged in; otherwise always returns true
     * after writing a discount and flag pair.
     */
    public final boolean applyBalance(boolean useMoney) {
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();

        if (sellingData.loginMember != null) {

            // With isShowNetWeight set, useMoney picks between the member discount with the flag
            // on and 100 with the flag off; without it, the member discount and flag on are always
            // applied.
            if (SettingsLoader.isShowNetWeight) {
                if (useMoney) {
                    this.setPayAmount(this.customerDiscount);
                    this.setCardPayFlag(true);
                } else {
                    this.setPayAmount(NumberUtils.HUNDRED);
                    this.setCardPayFlag(false);
                }
            } else {
                this.setPayAmount(this.customerDiscount);
                this.setCardPayFlag(true);
            }

            return true;
        } else {
            return false;
        }
    }
    /**
     * Passes a null amount, so isBalanceEnough derives the amount needed, and ignoreCredit ends up
     * false.
     */
    public final void checkBalance(final CheckoutNewActivity activity) {
        isBalanceEnough$default(this, activity, (BigDecimal) null, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                // Runs after the dialog has been cancelled, so creditEnabled already holds the
                // value that the isBalanceEnough call just set.
                CheckoutBalanceHelper.this.setPointPayAllowed(CheckoutBalanceHelper.this.isCreditEnabled());
            }

            @Override
            public void onResult(Intent data) {
                activity.openCustomerTarget();
            }

            @Override
            public void onDismissed() {
            }
        }, false, 8, (Object) null);
    }

    // Uses false for ignoreCredit when bit 8 of the mask is set
    public static boolean isBalanceEnough$default(CheckoutBalanceHelper helper, CheckoutNewActivity activity, BigDecimal needBalance, BaseDialogFragment.DialogCallback callBack, boolean ignoreCredit, int mask, Object unused) {
        if ((mask & 8) != 0) {
            ignoreCredit = false;
        }

        return helper.isBalanceEnough(activity, needBalance, callBack, ignoreCredit);
    }

    /**
     * Returns true when the amount is covered or a refund is in progress; every shortfall returns
     * false, with a dialog only when the member has credit, ignoreCredit is set or isUseTicketBox
     * is on. Assumes a logged-in member, since getMoney is called on it without a null check.
     */
    public final boolean isBalanceEnough(CheckoutNewActivity activity, BigDecimal needBalanceNullable, BaseDialogFragment.DialogCallback callBack, boolean ignoreCredit) {
        Logger.debug("equivalentShoppingCardMoney = " + this.equivalentShoppingCardMoney);
        BigDecimal needBalance = needBalanceNullable;
        // Example: payable 50 plus entered pay method amounts of 20 gives a needBalance of 70.
        if (needBalanceNullable == null) {
            BigDecimal payMethodTotal = BigDecimal.ZERO;
            Iterator payIterator = ((Map) CheckoutState.getPayAmounts()).entrySet().iterator();

            while (payIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) payIterator.next();
                payMethodTotal = payMethodTotal.add((BigDecimal) entry.getValue());
            }

            needBalance = CheckoutState.getPayableAmount().add(payMethodTotal);
        }

        StringBuilder needBalanceLog = new StringBuilder().append("needBalance = ");

        Logger.debug(needBalanceLog.append(needBalance).toString());
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();

        BigDecimal balance = sellingData.loginMember.getMoney();

        BigDecimal realBalance = BigDecimal.ZERO;
        Map payMethodAmounts = (Map) CheckoutState.getPayAmounts();
        // Pay methods with code 19 are shopping card payments
        Map shoppingCardPayments = new LinkedHashMap();
        Iterator iterator = payMethodAmounts.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Integer code = ((SdkCustomerPayMethod) entry.getKey()).getCode();
            boolean isShoppingCardPay;
            if (code != null) {
                isShoppingCardPay = code == 19;
            } else {
                isShoppingCardPay = false;
            }

            if (isShoppingCardPay) {
                shoppingCardPayments.put(entry.getKey(), entry.getValue());
            }
        }

        // Example: balance 30 with card value 10 gives 40; balance -5 gives 10, since a
        // non-positive balance is left out here and added back only on the shortfall path.
        if (shoppingCardPayments.isEmpty()) {
            if (balance.compareTo(BigDecimal.ZERO) > 0) {
                realBalance = balance.add(this.equivalentShoppingCardMoney);
            } else {
                realBalance = this.equivalentShoppingCardMoney.add(BigDecimal.ZERO);
            }
        } else if (balance.compareTo(BigDecimal.ZERO) > 0) {
            realBalance = balance;
        }

        Logger.debug("realBalance = " + realBalance);
        // Refunds skip the whole check and return true.
        if (!CheckoutState.isRefund() && needBalance.compareTo(realBalance) > 0) {
            // This uses the member's credit flag. Without credit, and
            // unless isUseTicketBox is set, the method returns false with no dialog.
            if (!ignoreCredit && sellingData.loginMember.getCredit() != 1) {
                if (!SettingsLoader.isUseTicketBox) {
                    return false;
                }
            }

            // Adds back a negative balance left out earlier, so the debt enlarges the recharge
            // amount: 10 plus -5 gives 5, and 70 needed then asks for 65.
            if (balance.compareTo(BigDecimal.ZERO) <= 0) {
                realBalance = realBalance.add(balance);
            }

            // Continuing the example of 70 needed against 40 available, the recharge shown is 30.
            BigDecimal rechargeMoney = needBalance.subtract(realBalance);
            Logger.debug("rechargeAmount = " + rechargeMoney);
            StringBuilder sb = new StringBuilder(16);
            sb.append(ViewHelper.getString(R.string.customer_balance_need_recharge, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(rechargeMoney)));
            sellingData = CheckoutState.getCheckoutSession();

            this.creditEnabled = sellingData.loginMember.getCredit() == 1;
            if (this.creditEnabled) {
                sellingData = CheckoutState.getCheckoutSession();

                BigDecimal creditLimit = sellingData.loginMember.getCreditLimit();
                // Example: with 40 available and a limit of 20, 70 exceeds 60, so the limit
                // message is added and credit is turned off for the dialog.
                if (creditLimit != null && needBalance.compareTo(realBalance.add(creditLimit)) > 0) {
                    BigDecimal availableCredit;
                    // A negative balance has already used part of the limit: a limit of 20 with a
                    // balance of -5 shows 15 available.
                    if (balance.compareTo(BigDecimal.ZERO) < 0) {
                        availableCredit = creditLimit.add(balance);
                    } else {
                        availableCredit = creditLimit;
                    }

                    sb.append("，\n" + ViewHelper.getString(R.string.credit_limit_not_enough, NumberUtils.formatMoney(creditLimit), NumberUtils.formatMoney(availableCredit)));
                    this.creditEnabled = false;
                }
            }

            MessageDialog dlg = MessageDialog.newMessageInstance(sb.toString());
            dlg.setShowCredit(creditEnabled);
            dlg.setCallback(callBack);

            dlg.showFromActivity((BaseActivity) activity);
            // Returns false at once; the dialog's result arrives later only through callBack.
            return false;
        }

        return true;
    }


    /**
     * Writes customerPriceEnabled on the CheckoutState session, whereas setPayAmount writes to
     * RamStatic.shared.sellingData.
     */
    public final void setCardPayFlag(boolean flag) {
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();

        sellingData.customerPriceEnabled = flag;
    }


    /**
     * A selected card cost is dropped, along with the session's shopping card, as soon as any
     * method other than code 19 (including one with no code) is chosen; picking code 19 again
     * keeps it.
     */
    public final void onPayMethodChanged(SdkCustomerPayMethod payMethod) {
        if (this.selectedShoppingCardCost != null) {
            Integer code = payMethod.getCode();
            boolean shouldClear = code == null || code.intValue() != 19;
            if (shouldClear) {
                this.selectedShoppingCardCost = null;
                CheckoutSession sellingData = CheckoutState.getCheckoutSession();

                sellingData.shoppingCard = null;
            }
        }

    }
}
