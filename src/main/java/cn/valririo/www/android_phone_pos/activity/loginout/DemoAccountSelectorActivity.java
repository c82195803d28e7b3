/*
 * Shows the demo accounts passed in under the "accounts" extra and returns the one the user taps.
 * A tap saves that account name through SettingsStore, sets RESULT_OK with "account" and
 * "password" extras, and finishes. The close icon only finishes, so the caller gets Android's
 * default RESULT_CANCELED with no data.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.DemoAccount;

import java.util.ArrayList;
import java.util.List;

public class DemoAccountSelectorActivity extends BaseSlideActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_demo_account_selector);
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cast expects an ArrayList of DemoAccount. The adapter and the click handler share
        // this one list, so a row position indexes the same account in both.
        ArrayList<DemoAccount> accounts = (ArrayList<DemoAccount>) getIntent().getSerializableExtra("accounts");
        ListView accountLs = findViewById(R.id.account_ls);
        accountLs.setAdapter(new AccountAdapter(accounts));
        accountLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // The position comes straight from the list view. Each row stands for the element
                // at that index, so both extras come from the same account.
                intent.putExtra("account", accounts.get(position).getAccount());
                intent.putExtra("password", accounts.get(position).getPassword());
                // Only the account name is persisted here. The password travels back to the caller
                // in the result intent alone.
                SettingsStore.saveDemoAccount(accounts.get(position).getAccount());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    class AccountAdapter extends BaseAdapter {
        private List<DemoAccount> accounts;

        public AccountAdapter(List<DemoAccount> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain indexes, not stable ids, so they change if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder;
            // A fresh row is inflated and gets its holder once. Recycled rows reuse the holder
            // stored in the tag, which skips the findViewById lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(activeInstance).inflate(R.layout.item_demo_account_selector, parent, false);
                holder = new AccountViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            holder.bind(accounts.get(position));
            return convertView;
        }
    }

    /**
     * Caches the row's text view so that bind only sets the account name for each position.
     */
    class AccountViewHolder {
        private final TextView accountTv;

        AccountViewHolder(View root) {
            accountTv = root.findViewById(R.id.account_tv);
        }

        void bind(DemoAccount account) {
            accountTv.setText(account.getAccount());
        }
    }
}
