/*
 * Feeds a ListView with recharge rules, drawing each row through a ViewHolder that builds a
 * purchase line and a gift line. The adapter also keeps at most one selected rule and shows it by
 * marking that row activated. toggleRule and clearSelection change the selection and redraw
 * through notifyDataSetChanged, and getView reads the selection while painting each row. Shopping
 * card rules read from ShoppingCardDao are kept in a cache shared by all rows, so later rows can
 * reuse them. Tapping a row's more area forwards an item click to the list and, when that rule was
 * not already selected, opens a gift list dialog.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.android_phone_pos.activity.comm.GiftListDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.database.ChargeRuleGiftDao;
import cn.valririo.www.database.ShoppingCardDao;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeRuleAdapter extends BaseAdapter {
    private List<ChargeRule> chargeRules;
    private ListView listView;
    private ChargeRule selectedRule;
    /**
     * Keyed by shopping card rule uid and shared by every ViewHolder. Only successful lookups are
     * stored, so a uid with no matching row is queried again each time a row binds it.
     */
    private HashMap<Long, SyncShoppingCardRule> shoppingCardRuleCache = new HashMap<>(10);
    private Context context;

    /**
     * Compares by reference, so passing the selected object again deselects it, while any other
     * object replaces it. Returns whether a rule is selected after the call; toggling rule A twice
     * returns true, then false.
     */
    public boolean toggleRule(ChargeRule r) {
        if (selectedRule == r) {
            selectedRule = null;
        } else {
            selectedRule = r;
        }

        notifyDataSetChanged();
        return selectedRule != null;
    }

    /**
     * Redraws only when something was selected, so an empty selection costs no refresh.
     */
    public void clearSelection() {
        if (selectedRule != null) {
            selectedRule = null;
            notifyDataSetChanged();
        }
    }

    RechargeRuleAdapter(List<ChargeRule> chargeRules, ListView listView, Context context) {
        this.chargeRules = chargeRules;
        this.listView = listView;
        this.context = context;
    }

    @Override
    public int getCount() {
        return chargeRules.size();
    }

    @Override
    public Object getItem(int position) {
        return chargeRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_recharge_rule, null);
        }

        final ChargeRule r = chargeRules.get(position);
        // A recycled view carries its holder in its tag; a new holder is built only for a view
        // without one.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
        }
        // Skips rebinding when the row already shows this rule uid. ruleUid starts at -1, so a new
        // holder binds on first use unless a rule's uid is -1. A rule whose fields change while
        // its uid stays the same is not redrawn here.
        if (viewHolder.ruleUid != r.getUid()) {
            viewHolder.bindRule(r);
            convertView.setTag(viewHolder);
        }

        // Set on every call, not only on rebinding, because the selection can change while the row
        // keeps the same rule.
        if (selectedRule != null && r == selectedRule) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        // The listener is replaced on each call so it captures this row's current position and
        // rule.
        viewHolder.llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches forward the click. The gift dialog, which queries gifts by
                // chargeRuleUid, opens only when the rule was not selected before the click, and
                // the context must be a BaseActivity for the cast to succeed.
                if (selectedRule != null && r == selectedRule) {
                    listView.performItemClick(null, position, 0L);
                } else {
                    listView.performItemClick(null, position, 0L);
                    //显示更多信息
                    GiftListDialog.newInstance(ChargeRuleGiftDao.getInstance().query("chargeRuleUid=?", new String[]{"" + r.getUid()}))
                            .showFromActivity((BaseActivity) context);
                }
            }
        });

        return convertView;
    }

    /**
     * Non-static, so it can reach the adapter's shared card rule cache.
     */
    class ViewHolder {
        @Bind(R.id.state_iv)
        ImageView stateIv;
        @Bind(R.id.buy_card_tv)
        TextView buyCardTv;
        @Bind(R.id.buy_card_exp_tv)
        TextView buyCardExpTv;

        @Bind(R.id.gift_card_tv)
        TextView giftCardTv;
        @Bind(R.id.gift_card_exp_tv)
        TextView giftCardExpTv;

        @Bind(R.id.root_rl)
        LinearLayout rootRl;
        @Bind(R.id.ll_more)
        LinearLayout llMore;

        /**
         * Uid of the rule last bound; -1 marks a holder that has not bound a rule yet.
         */
        long ruleUid = -1L;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindRule(ChargeRule r) {
            StringBuilder s = new StringBuilder(32);
            s.append(ViewHelper.getString(R.string.recharge_str));
            s.append(CurrencyConfig.currencySymbol);
            SyncShoppingCardRule shoppingCardRule;

            //购卡信息
            if (r.getChargeType() == 0) {
                // Charge type 0 shows only the required amount and hides the expiry line. Any
                // other type appends the card rule name in brackets and looks up that card's
                // duration.
                s.append(NumberUtils.formatDefault(r.getRequireAmount()));
                buyCardExpTv.setText("");
                buyCardExpTv.setVisibility(View.GONE);
            } else {
                s.append(NumberUtils.formatDefault(r.getRequireAmount()) + "[" + r.getChargeShoppingCardRuleName() + "]");
                Long chargeShoppingCardRuleUid = r.getChargeShoppingCardRuleUid();
                // Checks the cache first, then the DAO, taking the first row returned.
                shoppingCardRule = shoppingCardRuleCache.get(chargeShoppingCardRuleUid);
                if (shoppingCardRule == null) {
                    ArrayList<SyncShoppingCardRule> shoppingCardRules = ShoppingCardDao.getInstance().query("uid=?", new String[]{"" + chargeShoppingCardRuleUid});
                    if (ListUtil.isNotEmpty(shoppingCardRules)) {
                        shoppingCardRule = shoppingCardRules.get(0);
                        shoppingCardRuleCache.put(chargeShoppingCardRuleUid, shoppingCardRule);
                    }
                }

                if (shoppingCardRule != null) {
                    Integer durationInDays = shoppingCardRule.getDurationInDays();
                    // A positive day count shows the duration text, and null or a non-positive
                    // count shows the unlimited text. If no card rule is found, the expiry line is
                    // hidden.
                    if (durationInDays != null && durationInDays > 0) {
                        buyCardExpTv.setText(RequestQueue.getContext().getString(R.string.shopping_card_duration_days, durationInDays));
                        buyCardExpTv.setVisibility(View.VISIBLE);
                    } else {
                        buyCardExpTv.setText(R.string.exp_unlimited);
                        buyCardExpTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    buyCardExpTv.setText("");
                    buyCardExpTv.setVisibility(View.GONE);
                }
            }
            buyCardTv.setText(s.toString());

            //赠送信息
            s.delete(0, s.length());
            s.append(ViewHelper.getString(R.string.gift_str));
            // Reset on every bind because the view is recycled; only the matching branch below
            // turns these views back on.
            llMore.setVisibility(View.GONE);
            giftCardExpTv.setText("");
            giftCardExpTv.setVisibility(View.GONE);
            // Type 0 gives a currency amount, 2 points, 3 a coupon label, and 4 a pack label with
            // the more area shown. Every other type is treated as a gift shopping card.
            if (r.getGiftType() == 0) {
                s.append(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(r.getGiftAmount()));
            } else if (r.getGiftType() == 2) {
                s.append(NumberUtils.formatDefault(r.getGiftPoint()) + ViewHelper.getString(R.string.customer_gift_point));
            } else if (r.getGiftType() == 3) {
                s.append(ViewHelper.getString(R.string.customer_gift_coupons));
            } else if (r.getGiftType() == 4) {
                s.append(ViewHelper.getString(R.string.customer_gift_packs));
                llMore.setVisibility(View.VISIBLE);
            } else {
                s.append(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(r.getGiftAmount()) + "[" + r.getGiftShoppingCardRuleName() + "]");

                Long giftShoppingCardRuleUid = r.getGiftShoppingCardRuleUid();
                shoppingCardRule = shoppingCardRuleCache.get(giftShoppingCardRuleUid);
                if (shoppingCardRule == null) {
                    ArrayList<SyncShoppingCardRule> shoppingCardRules = ShoppingCardDao.getInstance().query("uid=?", new String[]{"" + giftShoppingCardRuleUid});
                    if (ListUtil.isNotEmpty(shoppingCardRules)) {
                        shoppingCardRule = shoppingCardRules.get(0);
                        shoppingCardRuleCache.put(giftShoppingCardRuleUid, shoppingCardRule);
                    }
                }

                // No else branch is needed, since the gift expiry line was already cleared and
                // hidden above.
                if (shoppingCardRule != null) {
                    Integer durationInDays = shoppingCardRule.getDurationInDays();
                    if (durationInDays != null && durationInDays > 0) {
                        giftCardExpTv.setText(RequestQueue.getContext().getString(R.string.shopping_card_duration_days, durationInDays));
                        giftCardExpTv.setVisibility(View.VISIBLE);
                    } else {
                        giftCardExpTv.setText(R.string.exp_unlimited);
                        giftCardExpTv.setVisibility(View.VISIBLE);
                    }
                }
            }
            giftCardTv.setText(s.toString());

            // Recorded last, after both lines are set, so that getView can skip rebinding this
            // rule.
            ruleUid = r.getUid();
        }
    }
}
