/*
 * Builds the rows of a product option picker. Row 0 holds a specification row listing sibling
 * products when the product list is non-empty, and each following row is one attribute package
 * with its attribute tags. The constructor groups the given attributes under their package once,
 * so binding only looks them up. Tag clicks edit the caller's selectedAttributes list in place. A
 * specification click replaces the adapter's product and reports it through ProductSelectListener,
 * which must be set before the click to be notified.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller: tag clicks add and remove entries directly in this list, so the
     * caller reads the current selection from it without a callback.
     */
    private List<SdkProductAttribute> selectedAttributes;
    /**
     * Attributes of each package, keyed by the package object. It is built once in the
     * constructor.
     */
    private Map<SyncProductAttributePackage, List<SdkProductAttribute>> attributesByPackage;
    private List<SyncProductAttributePackage> attributePackages;
    private List<SdkProduct> products;

    private ProductSelectListener productSelectListener;

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Currently chosen product. It is replaced when another specification tag is clicked, so later
     * binds highlight the new one.
     */
    private Product product;

    /**
     * Package types for which choosing a tag first clears the package's other selections.
     */
    private int typeSingleSelect = 2;
    private int typeMultiSelect = 4;


    public AttributeAdapter(Activity activity, Product product, List<SyncProductAttributePackage> attributePackages, List<SdkProductAttribute> sdkProductAttributes, List<SdkProductAttribute> selectedAttributes, List<SdkProduct> products) {
        this.activity = activity;
        this.product = product;
        this.attributePackages = attributePackages;
        this.selectedAttributes = selectedAttributes;
        this.products = products;
        inflater = LayoutInflater.from(this.activity);

        // Each package gets the attributes whose packageUid equals its uid, in input order. An
        // attribute matching no package appears in no row, and a package with no match gets an
        // empty list and shows no tags.
        attributesByPackage = new HashMap<>(5);
        for (SyncProductAttributePackage spap : attributePackages) {
            long packageUid = spap.getUid();
            List<SdkProductAttribute> packageAttributes = new ArrayList<>(5);
            for (SdkProductAttribute attribute : sdkProductAttributes) {
                if (packageUid == attribute.getPackageUid()) {
                    packageAttributes.add(attribute);
                }
            }
            attributesByPackage.put(spap, packageAttributes);
        }
    }

    public void setProductSelectListener(ProductSelectListener productSelectListener) {
        this.productSelectListener = productSelectListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the specification row, which exists only at position 0 and only when there
        // are products. Everything else is type 1.
        if (ListUtil.isNotEmpty(products)) {
            if (position == 0) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug("getItemCount = " + attributePackages.size());
        // One row per package, plus one leading specification row when products is non-empty, e.g.
        // 3 packages and 2 products give 4 rows.
        int count = attributePackages.size();
        if (ListUtil.isNotEmpty(products)) {
            ++count;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second argument is the view type from getItemViewType, not a position: 2 builds the
        // specification row, any other value a package row.
        if (position == 2) {
            View view = activity.getLayoutInflater().inflate(R.layout.adapter_multi_attr_product, null);
            return new MultiAttrViewHolder(view);
        } else {
            View view = activity.getLayoutInflater().inflate(R.layout.adapter_tag_package, null);
            return new PackageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PackageViewHolder) {
            // Package rows shift down by one when the specification row occupies position 0, e.g.
            // position 1 binds package 0.
            if (ListUtil.isNotEmpty(products)) {
                ((PackageViewHolder) viewHolder).bindPackage(position - 1);
            } else {
                ((PackageViewHolder) viewHolder).bindPackage(position);
            }
        } else if (viewHolder instanceof MultiAttrViewHolder) {
            ((MultiAttrViewHolder) viewHolder).bindProducts();
        }
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        private TextView nameTv;
        private TextView requiredTv;
        private PredicateLayout tagLayout;

        public PackageViewHolder(View view) {
            super(view);
            rootView = view;
            initViews();
        }

        public void initViews() {
            nameTv = rootView.findViewById(R.id.name_tv);
            requiredTv = rootView.findViewById(R.id.required_tv);
            tagLayout = rootView.findViewById(R.id.tag_pl);
        }

        /**
         * Rebuilds the row's tag views from scratch on every bind, so a recycled holder never
         * keeps tags from another package.
         */
        public void bindPackage(int pos) {
            SyncProductAttributePackage pkg = attributePackages.get(pos);
            nameTv.setText(pkg.getPackageName());
            SyncProductAttributePackage spap = pkg;

            // The required label shows only for package types above 2, e.g. type 4 shows it and
            // type 2 hides it.
            if (spap.getPackageType() > 2) {
                requiredTv.setVisibility(View.VISIBLE);
            } else {
                requiredTv.setVisibility(View.GONE);
            }
            Logger.debug("getPackageName = " + pkg.getPackageName());

            List<SdkProductAttribute> pas = attributesByPackage.get(pkg);

            tagLayout.removeAllViews();
            for (SdkProductAttribute packageAttribute : pas) {
                View view = activity.getLayoutInflater().inflate(R.layout.adapter_tag, null);
                TextView tagTv = view.findViewById(R.id.tag_tv);
                String packageAttributeName = packageAttribute.getAttributeName();
                // A tag shows its price only when the value parses to nonzero, e.g. name "Large"
                // with value "2" becomes "Large" + currency symbol + "2", while "0" leaves just
                // "Large".
                if (NumberUtils.parseOrZero(packageAttribute.getAttributeValue()).compareTo(BigDecimal.ZERO) != 0) {
                    packageAttributeName += CurrencyConfig.currencySymbol + packageAttribute.getAttributeValue();
                }
                tagTv.setText(packageAttributeName);
                // Initial highlight comes from equals() against the shared selection list.
                for (SdkProductAttribute selectedAttr : selectedAttributes) {
                    if (selectedAttr.equals(packageAttribute)) {
                        tagTv.setSelected(true);
                        break;
                    }
                }

                tagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //在选中集合中的索引
                        int exAttributeIndex = -1;
                        // A tag that is already selected is found by equals() here, and the second
                        // click removes it again.
                        for (int i = 0; i < selectedAttributes.size(); i++) {
                            SdkProductAttribute selectedAttr = selectedAttributes.get(i);
                            if (selectedAttr.equals(packageAttribute)) {
                                exAttributeIndex = i;
                                break;
                            }
                        }
                        if (exAttributeIndex > -1) {//------已经选中----------
                            selectedAttributes.remove(exAttributeIndex);
                            tagTv.setSelected(false);
                        } else {//----------未选中---------

                            //若为单选，需要先删除之前的选中
                            if (pkg.getPackageType() == typeSingleSelect || pkg.getPackageType() == typeMultiSelect) {
                                List<SdkProductAttribute> delAttributes = new ArrayList<>(5);

                                long packageUid = pkg.getUid();
                                Logger.debug("packageUid = " + packageUid);
                                for (SdkProductAttribute selectedAttribute : selectedAttributes) {
                                    if (selectedAttribute.getPackageUid() == packageUid) {
                                        delAttributes.add(selectedAttribute);
                                    }
                                }

                                Logger.debug("delAttributes.size = " + delAttributes.size());
                                // Removals are collected first and applied after the loop, so the
                                // list is never changed while it is being iterated.
                                selectedAttributes.removeAll(delAttributes);

                                int cnt = tagLayout.getChildCount();
                                for (int i = 0; i < cnt; i++) {
                                    View child = tagLayout.getChildAt(i);
                                    // This tagTv is each child's own tag view, shadowing the
                                    // clicked tag, so the whole row is cleared before the clicked
                                    // tag is re-highlighted below.
                                    TextView tagTv = child.findViewById(R.id.tag_tv);
                                    tagTv.setSelected(false);
                                }
                            }

                            // Sort value is reset to 0 on each newly selected attribute before it
                            // joins the list.
                            packageAttribute.setSortValue(0);
                            selectedAttributes.add(packageAttribute);
                            tagTv.setSelected(true);
                        }
                    }
                });
                tagLayout.addView(view);
            }
        }
    }

    public class MultiAttrViewHolder extends RecyclerView.ViewHolder {
        private TextView attrTv;
        private PredicateLayout tagLayout;

        public MultiAttrViewHolder(View view) {
            super(view);
            attrTv = view.findViewById(R.id.attr_tv);
            tagLayout = view.findViewById(R.id.attr_pl);
        }

        /**
         * Builds one oval tag per sibling product and highlights the one whose uid matches the
         * current product.
         */
        public void bindProducts() {
            attrTv.setText(R.string.specification);
            tagLayout.removeAllViews();

            for (SdkProduct sdkProduct : products) {
                View view = inflater.inflate(R.layout.adapter__oval_tag, null);
                TextView tagTv = view.findViewById(R.id.tag_tv);
                // Label falls back to the product name when the attribute text is empty, then
                // appends the currency symbol and the formatted sell price.
                String productName = SellingManager.getProductAttributeTextSimple(sdkProduct);
                if (TextUtils.isEmpty(productName)) {
                    productName = sdkProduct.getName();
                }
                tagTv.setText(productName + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
                if (product.getSdkProduct().getUid() == sdkProduct.getUid()) {
                    tagTv.setSelected(true);
                }

                tagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the already-current product does nothing and fires no callback.
                        if (product.getSdkProduct().getUid() != sdkProduct.getUid()) {
                            int cnt = tagLayout.getChildCount();
                            for (int i = 0; i < cnt; i++) {
                                View child = tagLayout.getChildAt(i);
                                TextView tagTv = child.findViewById(R.id.tag_tv);
                                tagTv.setSelected(false);
                            }
                            tagTv.setSelected(true);

                            // The new Product keeps the old quantity and the chosen attribute
                            // tags, so switching specification does not reset the order line.
                            List<SdkProductAttribute> oldTags = product.getTags();
                            product = new Product(sdkProduct, product.getQty());
                            product.setTags(oldTags);
                            if (productSelectListener != null) {
                                productSelectListener.onProductSelected(product);
                            }
                        }
                    }
                });
                tagLayout.addView(view);
            }
        }
    }

    /**
     * Receives the rebuilt Product when the user switches to another specification.
     */
    interface ProductSelectListener {
        void onProductSelected(Product product);
    }
}
