/*
 * Shows the entries of TYPES as a single-choice list with its own adapter. List positions are
 * indexes into TYPES, so getItem, getView and the click handler all read the same entry. Which
 * entry is ticked comes from comparing each type with the one passed in. The close button gives
 * RESULT_CANCELED with no data, which differs from clearing, where the result is still RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.vo.SdkTicketDeliveryType;

/**
 * Picks the ticket's delivery type: eat in, delivery or pick-up. The type passed under
 * "deliveryType" is shown ticked. A tap returns the chosen SdkTicketDeliveryType under
 * "deliveryType"; a tap on the ticked one returns none, which clears the choice.
 */
public class PopDeliveryChooseActivity extends BaseSlideActivity {

    /**
     * The order here is the on-screen order and the position each tap maps to.
     */
    private static final SdkTicketDeliveryTypeEnum[] TYPES = {
            SdkTicketDeliveryTypeEnum.CURRENT, SdkTicketDeliveryTypeEnum.SEND, SdkTicketDeliveryTypeEnum.TAKE};

    private SdkTicketDeliveryType selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);

        // May be null, in which case no entry is ticked.
        selectedType = (SdkTicketDeliveryType) getIntent().getSerializableExtra("deliveryType");

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.delivery_type);
        findViewById(R.id.search_ll).setVisibility(View.GONE);
        findViewById(R.id.dv).setVisibility(View.GONE);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        ListView itemLs = findViewById(R.id.item_ls);
        itemLs.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public Object getItem(int position) {
                return TYPES[position].getSdkTicketDeliveryType();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused, so the tick and the activated state are set on every call, both
                // on and off.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.adapter_single_radio, parent, false);
                }
                SdkTicketDeliveryType type = TYPES[position].getSdkTicketDeliveryType();
                ((TextView) convertView.findViewById(R.id.name_tv)).setText(type.getName());
                boolean checked = isSelected(type);
                convertView.findViewById(R.id.check_iv).setVisibility(checked ? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.root_ll).setActivated(checked);
                return convertView;
            }
        });
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkTicketDeliveryType type = TYPES[position].getSdkTicketDeliveryType();
                Intent data = new Intent();
                // RESULT_OK is set either way; only the presence of the extra differs.
                if (!isSelected(type)) {
                    data.putExtra("deliveryType", type);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    // The passed type is a deserialized copy, so it is matched by name.
    private boolean isSelected(SdkTicketDeliveryType type) {
        return selectedType != null && type.getName().equals(selectedType.getName());
    }
}
