/*
 * Feeds a list or grid with one tile per promotion combo group. Each tile shows the group's name,
 * its price or price range and its image, and a finished tap on a tile reports the tile's position
 * to the ItemIconCallback. Tiles use one of two layouts, chosen once at construction from
 * SettingsStore. A GroupViewHolder stored as each view's tag remembers the position it last drew,
 * so name, price and image are rebuilt only when a recycled view moves to another position. Images
 * load through the shared Volley image loader, using HttpConfig's image base URL as prefix.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.main.ItemIconCallback;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * Hys组合套餐分组
 */
public class HysComboGroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SdkPromotionComboGroup> comboGroups;
    private ItemIconCallback selectCallback;
    /**
     * Read once in the constructor, so a later settings change does not switch the layout of this
     * adapter's tiles.
     */
    private boolean compactLayout;

    public HysComboGroupAdapter(Context context, List<SdkPromotionComboGroup> comboGroups, ItemIconCallback selectCallback) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.comboGroups = comboGroups;
        this.selectCallback = selectCallback;
        this.compactLayout = SettingsStore.isCompactLayout();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter shows no tiles.
        if (comboGroups == null) {
            return 0;
        }
        return comboGroups.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position in comboGroups directly, not through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SdkPromotionComboGroup group = comboGroups.get(position);
        // A recycled convertView is reused as is and keeps the layout it was first inflated with;
        // the compact or regular layout is chosen only for fresh views.
        if (convertView == null) {
            if (compactLayout) {
                convertView = inflater.inflate(R.layout.hys_adapter_main_product2, null);
            } else {
                convertView = inflater.inflate(R.layout.hys_adapter_main_product, null);
            }
        }

        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new GroupViewHolder();
            holder.bindViews(convertView);
        }
        // The holder starts at position -1, so the first bind always fills it. Later binds at the
        // same position skip refresh, so data changed at an unchanged position is not redrawn
        // here.
        if (holder.position != position) {
            holder.refresh(position);
        }
        BigDecimal groupSelectQty = BigDecimal.ZERO;
        List<GroupProduct> groupProducts = RamStatic.shared.groupProducts;
        for (GroupProduct groupProduct : groupProducts) {
            if (groupProduct.getMainProduct() == null) {
                Long groupId = groupProduct.getGroupUid();
                if (groupId != null && groupId.longValue() == group.getSdkPromotionRule().getUid()) {
                    groupSelectQty = groupSelectQty.add(groupProduct.getGroupQty());
                }
            }
        }

        // Returning true consumes every event, so the press animation on ACTION_DOWN and the
        // callback on ACTION_UP are the only reactions, and other actions such as ACTION_CANCEL do
        // nothing. The listener is replaced on every bind, so it always carries the current
        // position.
        holder.rootRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        playClickAnimation(view);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        selectCallback.setIcons(position, null, null);
                        break;
                    }
                }
                return true;
            }
        });
        // Setting the tag after binding lets the next getView for this view find the holder and
        // its last drawn position.
        convertView.setTag(holder);
        return convertView;
    }

    private class GroupViewHolder {
        int position = -1;
        RelativeLayout rootRl;
        LinearLayout rootLl;
        NetworkImageView img;
        TextView nameView;
        TextView priceView;
        TextView outOfStockView;

        void bindViews(View view) {
            rootRl = view.findViewById(R.id.root_rl);
            rootLl = view.findViewById(R.id.root_ll);
            img = view.findViewById(R.id.img);
            nameView = view.findViewById(R.id.name_tv);
            priceView = view.findViewById(R.id.price_tv);
            outOfStockView = view.findViewById(R.id.out_of_store_tv);
        }

        /**
         * The position is recorded only after binding, so an exception while binding leaves the
         * old position and the next bind tries again.
         */
        void refresh(final int pos) {
            bindNameAndPrice(pos, this);
            loadImage(pos);
            position = pos;
        }

        public void loadImage(int pos) {
            SdkPromotionComboGroup group = comboGroups.get(pos);
            String path = group.getDefaultImagePath();
            img.setDefaultImageResId(ViewHelper.getComboBgSmall());
            img.setErrorImageResId(ViewHelper.getComboBgSmall());
            // The tag holds the last image path given to this view, not the full URL, so a
            // matching path skips a repeat request.
            String oldUrl = (String) img.getTag();
            // An empty path clears both the image and the tag, leaving the default combo
            // background showing.
            if (StringUtils.isNullOrEmpty(path)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else {
                if (StringUtils.isNullOrEmpty(oldUrl) || !oldUrl.equals(path)) {
                    String imgUrl = HttpConfig.getImageBaseUrl() + path;
                    img.setImageUrl(imgUrl, RequestQueue.getImageLoader());
                    img.setTag(path);
                }
            }
        }
    }

    private void bindNameAndPrice(int position, GroupViewHolder holder) {
        SdkPromotionComboGroup group = comboGroups.get(position);
        BigDecimal price = group.getComboPrice();
        BigDecimal maxPrice = group.getComboPriceMax();
        String priceStr = NumberUtils.formatDefault(price);
        holder.nameView.setText(group.getComboName());
        // BigDecimal.equals compares scale as well as value, so 10 and 10.00 take the range branch
        // and show symbol+10~symbol+10.00. Equal values with equal scale show a single price.
        if (!price.equals(maxPrice)) {
            holder.priceView.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(price) + "~" +
                    CurrencyConfig.currencySymbol + NumberUtils.formatDefault(maxPrice));
        } else {
            holder.priceView.setText(CurrencyConfig.currencySymbol + priceStr);
        }
    }

    private void playClickAnimation(View view) {
        // Scales the view from 105% down to 100% about its centre over 600 ms. Repeat mode 1 is
        // Animation.RESTART, and with fill-after off the view ends at its normal size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.05f, 1.0f, 1.05f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatMode(1);
        scaleAnimation.setFillAfter(false);
        view.startAnimation(scaleAnimation);
    }
}
