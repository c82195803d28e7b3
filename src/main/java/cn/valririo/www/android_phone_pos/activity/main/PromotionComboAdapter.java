/*
 * Fills a list with one cell per promotion combo group, reusing each inflated cell and keeping its
 * holder in the view tag. Name, price and image are drawn only when a holder moves to a new
 * position. The cart count and delete button are worked out again on every getView call from the
 * shared group-product list in RamStatic.shared. Taps on the cell and on its delete area are
 * passed to the ItemIconCallback with the row position.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 主页套餐显示适配器
 */
public class PromotionComboAdapter extends BaseAdapter {
    /**
     * Receives cell and delete taps; may be null, so each use checks it first.
     */
    private ItemIconCallback listener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Rows shown in list order; a null list gives a count of zero.
     */
    private List<SdkPromotionComboGroup> comboGroups;


    public PromotionComboAdapter(Context context, List<SdkPromotionComboGroup> comboGroups, ItemIconCallback listener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.comboGroups = comboGroups;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (comboGroups == null) {
            return 0;
        } else {
            return comboGroups.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Gives no item for any position, so callers read comboGroups by position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SdkPromotionComboGroup promotionComboGroup = comboGroups.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_product, parent, false);
        }

        // A recycled cell already carries its holder, so views are looked up only once per
        // inflated cell.
        ComboViewHolder viewHolder = (ComboViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ComboViewHolder();
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        }

        // Redraws name, price and image only when this holder last showed a different row, so
        // scrolling back to the same row skips those steps.
        if (viewHolder.position != position) {
            viewHolder.updatePosition(position);
        }

        /*
            计算所有的套餐数量
         */
        SdkPromotionComboGroup promotionCombo = comboGroups.get(position);
        // Sums the quantities of cart entries with no main product whose group uid equals this
        // combo's rule uid. For example, two such entries with quantities 1 and 2 give 3, shown as
        // "x" followed by the formatted 3.
        BigDecimal allCnt = BigDecimal.ZERO;
        for (GroupProduct comboProduct : RamStatic.shared.groupProducts) {
            if (comboProduct.getMainProduct() == null) {
                Long ruleUid = comboProduct.getGroupUid();
                if (ruleUid != null && ruleUid.longValue() == promotionCombo.getSdkPromotionRule().getUid()) {
                    allCnt = allCnt.add(comboProduct.getGroupQty());
                }
            }
        }
        Logger.log("GGGGGG allCnt = " + allCnt);

        // A zero total hides both the count and the delete area, so a combo that is not in the
        // cart shows neither.
        if (allCnt.compareTo(BigDecimal.ZERO) > 0) {
            viewHolder.cntTv.setText("x" + NumberUtils.formatDefault(allCnt));
            viewHolder.cntTv.setVisibility(View.VISIBLE);
            viewHolder.delIv.setImageResource(R.drawable.del);
            viewHolder.delLl.setVisibility(View.VISIBLE);

            // The listener is set again on each call because a recycled cell may have held a
            // different position.
            viewHolder.delLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSecondClick(position);
                    }
                }
            });
        } else {
            viewHolder.cntTv.setVisibility(View.GONE);
            viewHolder.delLl.setVisibility(View.GONE);
        }


        final ComboViewHolder finalViewHolder = viewHolder;
        // The tap passes this row's image view, so the callback can use the picture that is on
        // screen.
        viewHolder.rootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setIcons(position, null, finalViewHolder.img);
                }
            }
        });

        convertView.setTag(viewHolder);

        return convertView;
    }


    private class ComboViewHolder {
        /**
         * Starts at -1, which matches no position, so the first bind always renders the row.
         */
        int position = -1;

        LinearLayout rootLl;
        TextView cntTv;                 //套餐在购物车中的选择数量
        NetworkImageView img;               //套餐默认图片
        TextView nameTv;                //名称
        TextView priceTv;               //售价
        LinearLayout delLl;
        ImageView delIv;

        ImageView outOfStockIv;

        void bindViews(View v) {
            rootLl = v.findViewById(R.id.root_ll);
            cntTv = v.findViewById(R.id.cnt);
            img = v.findViewById(R.id.img);
            nameTv = v.findViewById(R.id.name_tv);
            priceTv = v.findViewById(R.id.price_tv);
            delLl = v.findViewById(R.id.del_ll);
            delIv = v.findViewById(R.id.del);
            outOfStockIv = v.findViewById(R.id.out_of_store_iv);
        }

        void updatePosition(int position) {
            renderGroup(position, this);
            loadImage(position);
            this.position = position;
        }

        /**
         * The image tag holds the path last requested. The same path is not requested again, while
         * a new path replaces the request. An empty path clears both the URL and the tag, so the
         * default combo picture stays in place.
         */
        public void loadImage(int position) {
            String imagePath = comboGroups.get(position).getDefaultImagePath();
            img.setDefaultImageResId(ViewHelper.getComboBgSmall());
            img.setErrorImageResId(ViewHelper.getComboBgSmall());
            String tag = (String) img.getTag();
            if (StringUtils.isNullOrEmpty(imagePath)) {
                img.setImageUrl(null, RequestQueue.getImageLoader());
                img.setTag(null);
            } else if (StringUtils.isNullOrEmpty(tag) || !tag.equals(imagePath)) {
                String defaultImage = HttpConfig.getImageBaseUrl() + imagePath;
                img.setImageUrl(defaultImage, RequestQueue.getImageLoader());
                img.setTag(imagePath);
            }
        }
    }


    private void renderGroup(int position, ComboViewHolder holder) {
        // Fills the name and a price text, using either a single price or a range.
        SdkPromotionComboGroup promotionCombo = comboGroups.get(position);
        BigDecimal price = promotionCombo.getComboPrice();
        BigDecimal priceMax = promotionCombo.getComboPriceMax();
        String priceStr = NumberUtils.formatDefault(price);

        holder.nameTv.setText(promotionCombo.getComboName());
        // Different prices show as a range, e.g. 10 and 15 give "10~15" with the currency symbol
        // before each. BigDecimal.compareTo ignores scale, so 10.0 and 10.00 count as
        // equal.
        if (price.compareTo(priceMax) != 0) {
            holder.priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(price) + "~" + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(priceMax));
        } else {
            holder.priceTv.setText(CurrencyConfig.currencySymbol + priceStr);
        }
    }
}
