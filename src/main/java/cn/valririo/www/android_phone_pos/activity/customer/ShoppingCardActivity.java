/*
 * Lists a customer's shopping cards, sends a usable card on to payment, and opens card purchase
 * for an authorized cashier. The cards come from the launching intent into shoppingCards, which
 * the adapter reads directly. Each refresh replaces that list and installs a new adapter;
 * refreshes come from child-screen results or a type-6 CustomerEvent. Rule names and category
 * lists are cached in shoppingCardDatas. Row binding fills this cache from the database, and item
 * clicks read it. On back, a changed list is returned as the result under "shoppingCard".
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.ShoppingCardData;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 购物卡列表的Acitivity
 */
public class ShoppingCardActivity extends BaseActivity {

    /**
     * Package-private so that the binder in the same package can assign these fields.
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.ok_btn)
    TextView okBtn;

    /**
     * Read from the intent and passed unchanged to the pay and buy screens.
     */
    private SdkCustomer sdkCustomer;
    private ShoppingCardAdapter adapter;
    /**
     * Set only by onActivityResult. It decides whether leaving returns RESULT_OK with the current
     * list.
     */
    private boolean modified = false;
    /**
     * Backs the adapter and the click handler. Refreshes replace it, apart from the in-place card
     * swap for request 120.
     */
    private List<SdkShoppingCard> shoppingCards;
    /**
     * Cache of rule data keyed by shoppingCardRuleUid. It grows as rows are bound and is never
     * cleared, so it survives adapter replacement.
     */
    private List<ShoppingCardData> shoppingCardDatas = new ArrayList<>(16);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_shopping_card);
        // Views must be bound before titleTv and cardLs are used below.
        ButterKnife.bind(this);

        titleTv.setText(R.string.customer_detail_shopping_card);

        shoppingCards = (List<SdkShoppingCard>) getIntent().getSerializableExtra("shoppingCards");
        // With no cards the screen closes with RESULT_CANCELED, and the return skips all adapter
        // and listener setup.
        if (!ListUtil.isNotEmpty(shoppingCards)) {
            sendMessage("没有购物卡");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        adapter = new ShoppingCardAdapter();
        cardLs.setAdapter(adapter);

        cardLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while another operation is in progress.
                if (RamStatic.isProcessing()) {
                    return;
                }

                // A card cannot be opened while the shared selling data's resultPlus list has
                // entries; a warning is shown instead.
                if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
                    sendCode(R.string.selling_warning);
                    return;
                }

                // List positions map straight onto shoppingCards, because getItemId returns the
                // position.
                SdkShoppingCard shoppingCard = shoppingCards.get(position);

                // 当购物卡没有启用的时候
                if (shoppingCard.getEnable() == 0) {
                    sendCode(R.string.shopping_card_invalid);
                    return;
                }

                String startTime = shoppingCard.getStartUseDateTime();
                // A null or empty start time means the card is usable at once. The string
                // compareTo orders times correctly only when both strings share the zero-padded
                // layout of DateUtils.getDateTimeString().
                if (!StringUtils.isNullOrEmpty(startTime) && startTime.compareTo(DateUtils.getDateTimeString()) > 0) {
                    sendCode(R.string.shopping_card_not_yet_effective);
                    return;
                }

                // 当购物卡过期的时候
                String expTime = shoppingCard.getExpireDateTime();
                // An expiry equal to the current time string still passes; only an expiry that
                // sorts earlier is rejected. A null or empty expiry never expires.
                if (!StringUtils.isNullOrEmpty(expTime) && expTime.compareTo(DateUtils.getDateTimeString()) < 0) {
                    sendCode(R.string.shopping_card_expired);
                    return;
                }

                // 当购物卡余额不大于0的时候
                if (shoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
                    sendCode(R.string.shopping_card_not_enough);
                    return;
                }

                String name = null;
                List<SdkCategory> sdkCategories = null;
                // Only rules whose rows have already been bound are in the cache, and the first
                // entry with a matching rule uid is used.
                for (ShoppingCardData data : shoppingCardDatas) {
                    if (data.shoppingCardRuleUid == shoppingCard.getShoppingCardRuleUid()) {
                        name = data.name;
                        sdkCategories = data.sdkCategories;
                        break;
                    }
                }

                // Without cached categories the click does nothing and shows no message.
                if (sdkCategories != null && sdkCategories.size() > 0) {
                    ActivityLauncher.openShoppingCardPay(ShoppingCardActivity.this, sdkCustomer, name, sdkCategories, shoppingCard);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 37 returns a whole replacement list under "shoppingCard", which is the same key
        // onTitleLeftClick uses.
        if (requestCode == 37) {
            if (resultCode == RESULT_OK) {
                shoppingCards = (List<SdkShoppingCard>) data.getSerializableExtra("shoppingCard");
                adapter = new ShoppingCardAdapter();
                cardLs.setAdapter(adapter);
                modified = true;
            }
        } else if (requestCode == 120 && resultCode == RESULT_OK) {
            // Request 120 returns a single updated card under the same key.
            SdkShoppingCard sdkShoppingCard = (SdkShoppingCard) data.getSerializableExtra("shoppingCard");
            if (sdkShoppingCard != null) {
                // Every card with a matching uid is replaced; there is no break. When nothing
                // matches, the list stays the same but is still marked modified.
                for (int i = 0; i < shoppingCards.size(); i++) {
                    if (shoppingCards.get(i).getUid() == sdkShoppingCard.getUid()) {
                        shoppingCards.set(i, sdkShoppingCard);
                    }
                }
            }

            // A fresh adapter redraws the list. The rule cache is kept, so rows bind without new
            // queries.
            adapter = new ShoppingCardAdapter();
            cardLs.setAdapter(adapter);
            modified = true;
        }
    }

    @OnClick(R.id.ok_btn)
    public void onClick() {
        // The permission id is checked on the logged-in cashier. Without it, the same id goes to
        // AuthDialog so that another cashier can authorize.
        if (RamStatic.cashierData.getLoginCashier().hasAuth(1376285462371437378L)) {
            ActivityLauncher.openBuyShoppingCard(this, sdkCustomer);
        } else {
            AuthDialog authDialog = AuthDialog.newInstance(1376285462371437378L);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier authCashier) {
                    ActivityLauncher.openBuyShoppingCard(ShoppingCardActivity.this, sdkCustomer);
                }

                @Override
                public void onCancel() {
                }
            });

            authDialog.showFromActivity(this);
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        if (modified) {
            Intent intent = new Intent();
            // The cast requires the list implementation to be Serializable.
            intent.putExtra("shoppingCard", (Serializable) shoppingCards);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // With nothing changed, the default title-left handling runs.
            super.onTitleLeftClick(v);
        }
    }

    @com.squareup.otto.Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // A type-6 event replaces the list and redraws it, but it does not set modified. On its
        // own, such an event therefore does not cause the list to be returned when leaving.
        if (customerEvent.getType() == 6) {
            shoppingCards = customerEvent.getSdkShoppingCards();
            adapter = new ShoppingCardAdapter();
            cardLs.setAdapter(adapter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the title's left button, so changes are
        // returned either way. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A non-static inner class: every call reads the activity's current shoppingCards and
     * shoppingCardDatas fields.
     */
    class ShoppingCardAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ShoppingCardAdapter() {
            // Uses the enclosing activity's system service.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return shoppingCards.size();
        }

        @Override
        public Object getItem(int position) {
            return shoppingCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_shopping_card, parent, false);
            }

            // A recycled row carries its holder in the tag. New rows get a holder, which is stored
            // in the tag below.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
            }

            SdkShoppingCard sdkShoppingCard = shoppingCards.get(position);
            String expTime = sdkShoppingCard.getExpireDateTime();
            String startTime = sdkShoppingCard.getStartUseDateTime();
            // The row is disabled for any card the click handler would reject: not enabled,
            // balance zero or below, start time later than now, or expiry earlier than now. For
            // example, a start time that sorts after now makes compareTo positive, so the inner
            // test is false and its negation disables the row. The click handler repeats these
            // checks on its own.
            if (sdkShoppingCard.getEnable() == 0 || sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0
                    || !(StringUtils.isNullOrEmpty(startTime) || startTime.compareTo(DateUtils.getDateTimeString()) <= 0)
                    || !(StringUtils.isNullOrEmpty(expTime) || expTime.compareTo(DateUtils.getDateTimeString()) >= 0)) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }

            vh.bindCard(sdkShoppingCard);

            convertView.setTag(vh);

            return convertView;
        }

        /**
         * Bound to one row view through its binder.
         */
        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;
            @Bind(R.id.exp_date_tv)
            TextView expDateTv;
            @Bind(R.id.remain_balance_tv)
            TextView remainBalanceTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Finds the card's rule in the cache or loads it from the database, then fills the
             * four text views from it.
             */
            void bindCard(SdkShoppingCard sdkShoppingCard) {
                ShoppingCardData shoppingCardData = null;
                for (ShoppingCardData data : shoppingCardDatas) {
                    if (data.shoppingCardRuleUid == sdkShoppingCard.getShoppingCardRuleUid()) {
                        shoppingCardData = data;
                        break;
                    }
                }

                // 缓存中没有该规则时，从数据库查询规则名称及可用分类
                if (shoppingCardData == null) {
                    // Joins the rule to its basis rows and their categories, keeping enabled
                    // categories only. This yields one row per usable category, and each row
                    // carries the rule name.
                    Cursor cursor = DatabaseHelper.getDatabase().query(
                            "shoppingcardrule AS scr JOIN shoppingcardbasis scb ON scr.uid=scb.shoppingCardRuleUid JOIN category ctg ON scb.categoryUid=ctg.uid",
                            new String[]{
                                    "scr.name, ctg.name, ctg.uid"
                            },
                            "scr.uid=? AND ctg.enable=1",
                            new String[]{
                                    "" + sdkShoppingCard.getShoppingCardRuleUid()
                            }, null, null, null);

                    Logger.log("cursor.count = " + cursor.getCount());

                    List<SdkCategory> sdkCategories = new ArrayList<>();
                    // On an empty cursor isAfterLast is already true, so the loop does not run and
                    // shoppingCardData stays null.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The first row creates the cache entry from the rule name in column 0.
                        // Every row then adds one category, from column 2 for the uid and column 1
                        // for the name.
                        if (shoppingCardData == null) {
                            shoppingCardData = new ShoppingCardData();
                            shoppingCardData.name = cursor.getString(0);
                            shoppingCardData.shoppingCardRuleUid = sdkShoppingCard.getShoppingCardRuleUid();
                        }

                        SdkCategory sdkCategory = new SdkCategory(cursor.getLong(2));
                        sdkCategory.setName(cursor.getString(1));
                        sdkCategories.add(sdkCategory);

                        cursor.moveToNext();
                    }
                    cursor.close();

                    // A rule with no enabled categories is not cached, so it is queried again each
                    // time its row is bound.
                    if (shoppingCardData != null) {
                        shoppingCardData.sdkCategories = sdkCategories;
                        shoppingCardDatas.add(shoppingCardData);
                    }
                }

                if (shoppingCardData != null) {
                    nameTv.setText(shoppingCardData.name);
                    // Each name is followed by ", ", and the last two characters are then removed.
                    // For example, "Food, Toys, " becomes "Food, Toys".
                    StringBuilder infoSB = new StringBuilder(32);
                    for (SdkCategory sdkCategory : shoppingCardData.sdkCategories) {
                        infoSB.append(sdkCategory.getName());
                        infoSB.append(", ");
                    }
                    if (infoSB.length() > 0) {
                        infoSB.deleteCharAt(infoSB.length() - 1);
                        infoSB.deleteCharAt(infoSB.length() - 1);
                    }
                    infoTv.setText(infoSB.toString());

                    // Dates show their first 10 characters. A missing start time falls back to the
                    // purchase time.
                    String startDate = sdkShoppingCard.getStartUseDateTime();
                    String expDate;
                    if (startDate != null) {
                        if (startDate.length() > 10) {
                            startDate = startDate.substring(0, 10);
                        }
                    } else {
                        String purchaseDate = sdkShoppingCard.getPurchaseDateTime();
                        if (purchaseDate.length() > 10) {
                            startDate = purchaseDate.substring(0, 10);
                        }
                    }
                    expDate = sdkShoppingCard.getExpireDateTime();
                    if (expDate != null) {
                        if (expDate.length() > 10) {
                            expDate = expDate.substring(0, 10);
                        }
                    } else {
                        // A card without an expiry shows the never-expired text.
                        expDate = ViewHelper.getString(R.string.never_expired);
                    }

                    expDateTv.setText(startDate + " -- " + expDate);
                    // The balance is shown with the configured currency symbol in front.
                    remainBalanceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkShoppingCard.getBalance()));
                } else {
                    // Without rule data, an enabled card still shows its dates and balance under
                    // an unknown-card name.
                    if (sdkShoppingCard.getEnable() == 1) {
                        String startDate = sdkShoppingCard.getStartUseDateTime();
                        String expDate;
                        if (startDate != null) {
                            if (startDate.length() > 10) {
                                startDate = startDate.substring(0, 10);
                            }
                        } else {
                            String purchaseDate = sdkShoppingCard.getPurchaseDateTime();
                            if (purchaseDate.length() > 10) {
                                startDate = purchaseDate.substring(0, 10);
                            }
                        }
                        expDate = sdkShoppingCard.getExpireDateTime();
                        if (expDate != null) {
                            if (expDate.length() > 10) {
                                expDate = expDate.substring(0, 10);
                            }
                        } else {
                            expDate = ViewHelper.getString(R.string.never_expired);
                        }

                        nameTv.setText(getString(R.string.shopping_card_unknow));
                        infoTv.setText("");
                        expDateTv.setText(startDate + " -- " + expDate);
                        remainBalanceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkShoppingCard.getBalance()));
                    } else {
                        // Without rule data, a card that is not enabled shows only the invalid
                        // label, and its other fields are cleared.
                        nameTv.setText(R.string.shopping_card_invalid);
                        infoTv.setText("");
                        expDateTv.setText("");
                        remainBalanceTv.setText("");
                    }
                }
            }
        }
    }
}
