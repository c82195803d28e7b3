package cn.valririo.www.android_phone_pos.activity.customer;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Binder class to extract info from the custom view class to the view target class.
 *
 * @param <T> The class type with the interested views
 */
public class RechargeRuleAdapter$ViewHolder$$ViewBinder<T extends RechargeRuleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView throws if a view id is missing from the layout. The quoted field names
     * appear in that error message.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.stateIv = finder.castView(finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'"), R.id.state_iv, "field 'stateIv'");
        target.buyCardTv = finder.castView(finder.findRequiredView(source, R.id.buy_card_tv, "field 'buyCardTv'"), R.id.buy_card_tv, "field 'buyCardTv'");
        target.buyCardExpTv = finder.castView(finder.findRequiredView(source, R.id.buy_card_exp_tv, "field 'buyCardExpTv'"), R.id.buy_card_exp_tv, "field 'buyCardExpTv'");
        target.giftCardTv = finder.castView(finder.findRequiredView(source, R.id.gift_card_tv, "field 'giftCardTv'"), R.id.gift_card_tv, "field 'giftCardTv'");
        target.giftCardExpTv = finder.castView(finder.findRequiredView(source, R.id.gift_card_exp_tv, "field 'giftCardExpTv'"), R.id.gift_card_exp_tv, "field 'giftCardExpTv'");
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        target.llMore = finder.castView(finder.findRequiredView(source, R.id.ll_more, "field 'llMore'"), R.id.ll_more, "field 'llMore'");
    }

    /**
     * Clears every view field so the target no longer holds the views after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.stateIv = null;
        target.buyCardTv = null;
        target.buyCardExpTv = null;
        target.giftCardTv = null;
        target.giftCardExpTv = null;
        target.rootRl = null;
        target.llMore = null;
    }
}
