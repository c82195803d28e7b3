/*
 * Lists the participants of a stock-taking plan, one row per participant, each with an info line
 * and a status line. getView recycles rows and keeps a ViewHolder in each row's tag. The holder
 * remembers the participant it last drew and calls bindParticipant only when a different object
 * arrives. bindParticipant looks up the participant's uid in the local cashier or guider table
 * through the DAOs and picks the status text from the participant's status code.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter extends BaseAdapter {

    private Activity activity;
    private List<SyncStockTakingPlanParticipant> participants;
    private LayoutInflater inflater;

    public ParticipantAdapter(Activity activity, List<SyncStockTakingPlanParticipant> participants) {
        this.activity = activity;
        this.participants = participants;

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return participants == null ? 0 : participants.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_check_progress, parent, false);
        }

        // The tag holds the holder made the first time this row view is used, so the ButterKnife
        // lookups run once per row view rather than once per getView call.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        SyncStockTakingPlanParticipant participant = participants.get(position);
        // The comparison is by reference. A recycled row already showing this same object skips
        // the database lookups, while a fresh list of equal-content objects rebinds every row.
        if (holder.participant == null || holder.participant != participant) {
            holder.bindParticipant(participant);
        }

        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.info_tv)
        TextView infoTv;
        @Bind(R.id.status_tv)
        TextView statusTv;
        @Bind(R.id.arrow_iv)
        ImageView arrowIv;

        SyncStockTakingPlanParticipant participant;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindParticipant(SyncStockTakingPlanParticipant participant) {
            this.participant = participant;

            int participantType = participant.getParticipantType();
            long participantUid = participant.getParticipantUid();
            // 1: cashier, 2: guider
            if (participantType == 1) {
                // The uid goes in as a string selection argument. Only the first matching cashier
                // is used, and its name and job number are formatted into the info text.
                ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{participantUid + ""});
                if (ListUtil.isNotEmpty(cashiers)) {
                    SdkCashier cashier = cashiers.get(0);
                    infoTv.setText(activity.getString(R.string.check_cashier_info, cashier.getName(), cashier.getJobNumber()));
                } else {
                    infoTv.setText(activity.getString(R.string.not_find_cashier));
                }
            } else if (participantType == 2) {
                ArrayList<SdkGuider> guiders = GuiderDao.getInstance().query("uid=?", new String[]{participantUid + ""});
                if (ListUtil.isNotEmpty(guiders)) {
                    // Guider rows show only the name of the first matching guider.
                    infoTv.setText(guiders.get(0).getName());
                }
                infoTv.setVisibility(View.VISIBLE);
            }

            // 15: participant has committed
            if (participant.getStatus() == 15) {
                // Status 15 marks a participant who has committed: the text carries the last
                // update time in short form, the status view is activated and the arrow is shown.
                // Any other status shows the checking text with an empty argument, clears
                // activation and hides the arrow.
                statusTv.setText(ViewHelper.getString(R.string.check_cashier_committed, DateUtils.formatShortTime(participant.getLastUpdateTime())));
                statusTv.setActivated(true);
                arrowIv.setVisibility(View.VISIBLE);
            } else {
                statusTv.setText(activity.getString(R.string.checking, ""));
                statusTv.setActivated(false);
                arrowIv.setVisibility(View.GONE);
            }
        }
    }

}
