/*
 * Lists the producers from ProducerRepository and returns the one tapped. Tapping records its uid
 * for the check mark and sets RESULT_OK with the producer under the "producer" extra, which
 * ProduceMainActivity reads. The screen then closes right away.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.ProducerRepository;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkProducer;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProducerSelectActivity extends BaseActivity {
    @Bind(R.id.producer_lv)
    ListView producerLv;
    List<SdkProducer> producers;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    private CommonAdapter adapter;
    /**
     * Starts at 0, so no row is marked until a producer is tapped.
     */
    private long selectedUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producer_sekect);
        ButterKnife.bind(this);
        titleTv.setText(R.string.select_producer_hint);
    }


    @Override
    protected boolean shouldInit() {
        producers = ProducerRepository.getInstance().queryProducers();
        adapter = new CommonAdapter<SdkProducer>(activeInstance, producers, R.layout.adapter_producer) {
            @Override
            public void convert(ViewHolder viewHolder, SdkProducer item, int position) {
                viewHolder.setText(R.id.producer_tv, item.getName() + " " + item.getNumber());
                // Only the row whose uid equals selectedUid gets the checked drawable.
                if (item.getUid() == selectedUid) {
                    viewHolder.setTextDrawable(R.id.producer_tv, R.drawable.cb_checked_blue, 1001);
                }
            }
        };
        producerLv.setAdapter(adapter);
        producerLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedUid = producers.get(position).getUid();
                adapter.notifyDataSetChanged();
                // The whole SdkProducer object is returned as a serializable extra rather than
                // only its uid.
                setResult(Activity.RESULT_OK, new Intent().putExtra("producer", producers.get(position)));
                finish();
            }
        });
        return super.shouldInit();
    }
}
