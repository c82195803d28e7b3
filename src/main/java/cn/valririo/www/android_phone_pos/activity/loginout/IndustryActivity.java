/*
 * Shows a choice of industry demo versions and passes a chosen demo account back to the caller.
 * Once the layout has been posted, a notice dialog appears. Cancelling it closes the screen, while
 * a result from it requests the demo account list and reveals the three industry rows. Tapping an
 * industry filters the loaded accounts by industry name and opens the account selector with the
 * matches. A successful selector result is returned to this screen's caller. The account list
 * arrives asynchronously through onHttpRespond, so a tap before it has loaded only shows a
 * message.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.DemoAccount;

import com.android.volley.Request;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class IndustryActivity extends BaseActivity {
    /**
     * Caches view lookups by id in a map created on first use. A null from findViewById is stored,
     * but since null counts as a miss it is looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cached = (View) this.viewCache.get(id);
        View view = cached;
        if (cached == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Appended to the activity's tag to build the request tag, and matched as a substring in
     * onHttpRespond.
     */
    private final String tryAccountTag = "product-getTryAccount";
    /**
     * Stays null until a successful response arrives; selectDemoAccount uses that null to tell the
     * data has not loaded.
     */
    private DemoAccount[] demoAccounts;
    private HashMap viewCache;
    public static final Companion Companion = new Companion(null);

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for request code 229 that carries data is forwarded. The
        // activity then finishes, so its caller receives that same intent.
        if ((requestCode == 229) && (resultCode == RESULT_OK) && (intent != null)) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry);
        registerBus();
        ((LinearLayout) findCachedView(R.id.retail_version_ll)).post((Runnable) new Runnable() {
            public final void run() {
                final AttentionDialog attentionDialog = AttentionDialog.create();
                attentionDialog.showFromActivity((BaseActivity) IndustryActivity.this);
                attentionDialog.setCallback((BaseDialogFragment.DialogCallback) new BaseDialogFragment.DialogCallback() {
                    public void onCancelled() {
                        // Cancelling the notice ends the screen before any request is made.
                        activeInstance.finish();
                    }

                    public void onDismissed() {
                    }

                    public void onResult(Intent intent) {
                        // The request starts when the dialog delivers a result. The industry rows
                        // are shown right away, before the accounts have arrived.
                        loadDemoAccounts();
                        LinearLayout industryLl1 = (LinearLayout) findCachedView(R.id.industry_ll1);
                        // Throws if the layout lacks the row, instead of failing later on a null
                        // view.
                        Intrinsics.checkExpressionValueIsNotNull(industryLl1, "industry_ll1");
                        industryLl1.setVisibility(View.VISIBLE);
                        LinearLayout industryLl2 = (LinearLayout) findCachedView(R.id.industry_ll2);
                        Intrinsics.checkExpressionValueIsNotNull(industryLl2, "industry_ll2");
                        industryLl2.setVisibility(View.VISIBLE);
                        LinearLayout industryLl3 = (LinearLayout) findCachedView(R.id.industry_ll3);
                        Intrinsics.checkExpressionValueIsNotNull(industryLl3, "industry_ll3");
                        industryLl3.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        ((LinearLayout) findCachedView(R.id.retail_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("Retail");
            }
        });
        ((LinearLayout) findCachedView(R.id.food_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("Catering");
            }
        });
        ((LinearLayout) findCachedView(R.id.baby_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("MotherAndBaby");
            }
        });
        ((LinearLayout) findCachedView(R.id.cloth_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("Apparel");
            }
        });
        ((LinearLayout) findCachedView(R.id.bake_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("Baking");
            }
        });
        ((LinearLayout) findCachedView(R.id.fresh_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("Fresh");
            }
        });
        ((LinearLayout) findCachedView(R.id.hair_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("LifeService");
            }
        });
        ((LinearLayout) findCachedView(R.id.pet_version_ll)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public final void onClick(View view) {
                selectDemoAccount("Pet");
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBus in onCreate, so responses are no longer delivered to this
        // activity after it is destroyed.
        unregisterBus();
    }

    /**
     * Keeps the accounts whose industry exactly equals the given name. For example, with loaded
     * industries Retail, Retail and Pet, choosing "Retail" passes both Retail accounts, while
     * "Catering" finds none and only shows a message.
     */
    private final void selectDemoAccount(String industry) {
        if (this.demoAccounts == null) {
            sendCode(R.string.fail_to_get_demo_account);
            return;
        }
        ArrayList<DemoAccount> fitAccounts = new ArrayList<>();
        DemoAccount[] accounts = this.demoAccounts;
        if (accounts == null) {
            Intrinsics.throwNpe();
        }
        int count = accounts.length;
        int i = 0;
        while (i < count) {
            DemoAccount account = accounts[i];
            if (Intrinsics.areEqual(industry, account.getIndustry())) {
                fitAccounts.add(account);
            }
            i += 1;
        }
        if (fitAccounts.size() == 0) {
            sendCode(R.string.no_fit_demo_account);
            return;
        }
        Intent intent = new Intent((Context) this.activeInstance, DemoAccountSelectorActivity.class);
        // ArrayList is Serializable, so the whole filtered list travels in the intent under
        // "accounts".
        intent.putExtra("accounts", (Serializable) fitAccounts);
        ActivityLauncher.startForResult229((Context) this.activeInstance, intent);
    }

    @Subscribe
    public final void onHttpRespond(ApiRespondData<Object> data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        String respondTag = data.getTag();
        // Ignores responses whose tag this activity did not register through addHandlerTag.
        if (!this.handlerTags.contains(respondTag)) {
            return;
        }
        Intrinsics.checkExpressionValueIsNotNull(respondTag, "respondTag");
        // The loading indicator is hidden on success or failure, but on failure demoAccounts stays
        // as it was, so industry taps keep showing the failure message.
        if (StringsKt.contains((CharSequence) respondTag, (CharSequence) this.tryAccountTag, false)) {
            hideLoading();
            if (data.isSuccess()) {
                this.demoAccounts = ((DemoAccount[]) data.getResult());
            }
        }
    }

    /**
     * Builds the request from a copy of the default parameters, so the shared map is not changed.
     * The request tag is registered so onHttpRespond accepts the matching response.
     */
    private final void loadDemoAccounts() {
        showLoadingDefault();
        HashMap params = new HashMap(HttpConfig.defaultParams);
        String requestTag = this.tag + this.tryAccountTag;
        // The demo service's host; the setting "demo_host" (default SharedPreferences) points it elsewhere.
        String demoHost = PreferenceManager.getDefaultSharedPreferences(this).getString("demo_host", "https://demo.vendor.example/");
        ApiRequest request = new ApiRequest(demoHost + "pos-api2/posClient/queryDemoAccount", (Map) params, DemoAccount[].class, requestTag);
        RequestQueue.getRequestQueue().add((Request) request);
        addHandlerTag(requestTag);
    }

    /**
     * Has no members; its only public constructor takes a marker argument and exists for the
     * static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
