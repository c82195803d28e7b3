package cn.valririo.www.android_phone_pos.activity.customer;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Binder class to extract info from the custom view class to the view holder class.
 *
 * @param <T> The class type with the interested views
 */
public class RechargeRuleAdapter$ViewHolder$$ViewBinder<T extends RechargeRuleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView throws if a view id is missing from the layout. The quoted field names
     * appear in that error message.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object object) {
        holder.stateIv = finder.castView(finder.findRequiredView(object, R.id.state_iv, "field 'stateIv'"), R.id.state_iv, "field 'stateIv'");
        holder.buyCardTv = finder.castView(finder.findRequiredView(object, R.id.buy_card_tv, "field 'buyCardTv'"), R.id.buy_card_tv, "field 'buyCardTv'");
        holder.buyCardExpTv = finder.castView(finder.findRequiredView(object, R.id.buy_card_exp_tv, "field 'buyCardExpTv'"), R.id.buy_card_exp_tv, "field 'buyCardExpTv'");
        holder.giftCardTv = finder.castView(finder.findRequiredView(object, R.id.gift_card_tv, "field 'giftCardTv'"), R.id.gift_card_tv, "field 'giftCardTv'");
        holder.giftCardExpTv = finder.castView(finder.findRequiredView(object, R.id.gift_card_exp_tv, "field 'giftCardExpTv'"), R.id.gift_card_exp_tv, "field 'giftCardExpTv'");
        holder.rootRl = finder.castView(finder.findRequiredView(object, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        holder.llMore = finder.castView(finder.findRequiredView(object, R.id.ll_more, "field 'llMore'"), R.id.ll_more, "field 'llMore'");
    }

    /**
     * Clears every view field so the holder no longer holds the views after unbinding.
     */
    @Override
    public void unbind(T holder) {
        holder.stateIv = null;
        holder.buyCardTv = null;
        holder.buyCardExpTv = null;
        holder.giftCardTv = null;
        holder.giftCardExpTv = null;
        holder.rootRl = null;
        holder.llMore = null;
    }
}
