/*
 * List adapter that turns a list of MessageSession objects into conversation rows for
 * MessageSessionActivity. getView inflates a row, collects its child views into a ViewHolder, tags
 * the row with its session, then applies four display steps: content, delete checkbox,
 * send-failure icon and time visibility. Delete checkboxes report toggles back to the activity by
 * list position through CheckChangeListener, so positions here must match the list the activity
 * indexes.
 */
package com.talletia.android.wifimonitor.component;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.message.MessageSessionActivity;

import java.util.List;

public class SessionViewAdapter extends BaseAdapter {

    private static final String TAG = SessionViewAdapter.class.getSimpleName();

    private List<MessageSession> sessionList;

    /**
     * Holds the row position captured when the row was bound and forwards each check change to
     * activity.selectSession with it.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        private int delIndex;

        public CheckChangeListener(int position) {
            this.delIndex = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            activity.selectSession(delIndex, isChecked);
        }
    }

    private LayoutInflater mInflater;
    private MessageSessionActivity activity = null;

    public SessionViewAdapter(List<MessageSession> sessionList, MessageSessionActivity theActivity) {
        this.sessionList = sessionList;
        // The inflater comes from the activity's context, so rows are inflated with the activity's
        // theme.
        this.mInflater = LayoutInflater.from(theActivity);
        this.activity = theActivity;
    }

    @Override
    public int getCount() {
        return sessionList.size();
    }

    @Override
    public Object getItem(int position) {
        return sessionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with a session when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row and holder are built on every call; convertView is not read.
        View v = mInflater.inflate(R.layout.session_item, null);
        MessageSession session = sessionList.get(position);
        ViewHolder viewHolder = initviewHolder(v, session);
        v.setTag(session);
        
        // Order matters for the time view: showSessionContent fills its text, and
        // showSessionHidePart then decides whether it is visible.
        showSessionContent(session,viewHolder);
        showSessionDel(position,session,viewHolder);
        showSessionFailMessage(session,viewHolder);
        showSessionHidePart(session,viewHolder);
        return v;
    }


    /**
     * MODE_NORMAL shows the send time. Every other mode hides it.
     */
    private void showSessionHidePart(MessageSession entity, ViewHolder viewHolder) {
        assert (entity != null && viewHolder != null);
        if (entity.getMode() == MessageSession.MODE_NORMAL) {

            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {

            viewHolder.tvSendTime.setVisibility(View.GONE);
        }

    }

    private void showSessionFailMessage(MessageSession entity, ViewHolder viewHolder) {
        assert (entity != null && viewHolder != null);
        if (entity.hasSendFail()) {
            viewHolder.ibSendState.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ibSendState.setVisibility(View.GONE);
        }
    }

    private void showSessionContent(MessageSession entity, ViewHolder viewHolder) {
        assert (entity != null && viewHolder != null);
        StringBuilder contentBuilder = new StringBuilder();
        // Drafts get the sms_draft_tips string placed before the message content.
        if (entity.isDraft()) {
            contentBuilder.append(activity.getString(R.string.sms_draft_tips));
        }

        contentBuilder.append(entity.getContent());
        viewHolder.tvContent.setText(contentBuilder.toString());
        viewHolder.tvSessionName.setTextColor(Color.BLACK);
        viewHolder.tvSessionName.setText(entity.getContacts());
        // Counts appear as "(unread/total)", for example "(2/5)" for two unread out of five.
        viewHolder.tvSessionNums.setText("(" + entity.getUnreadNums() + "/" + entity.getTotalNums()
                + ")");
        viewHolder.tvSendTime.setText(entity.getFormatTime());
        
        
    }



    private void showSessionDel(int position,MessageSession entity, ViewHolder viewHolder) {
        // These assertions run only when the VM has assertions enabled.
        assert (entity != null && viewHolder != null && position >= 0 && position <= sessionList.size());
        // MODE_DELETE shows the delete checkbox and places the content layout to its left. Other
        // modes hide it and clear that rule by passing 0.
        if (entity.getMode() == MessageSession.MODE_DELETE) {
            viewHolder.cbDelMsg.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) 
                    viewHolder.rlLayout.getLayoutParams();
            lParams.addRule(RelativeLayout.LEFT_OF, R.id.session_deletesession);
            // The listener is cleared before setChecked so restoring the saved state does not call
            // selectSession; the new listener is attached afterwards.
            viewHolder.cbDelMsg.setOnCheckedChangeListener(null);
            viewHolder.cbDelMsg.setChecked(entity.isChecked());
            viewHolder.cbDelMsg.setOnCheckedChangeListener(new CheckChangeListener(
                    position));
        } else {
            viewHolder.cbDelMsg.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) 
                    viewHolder.rlLayout.getLayoutParams();
            lParams.addRule(RelativeLayout.LEFT_OF, 0);
        }

    }

    private ViewHolder initviewHolder(View v, MessageSession entity) {
        assert (v != null && entity != null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.cbDelMsg = (CheckBox) v.findViewById(R.id.session_deletesession);
        viewHolder.tvContent = (TextView) v.findViewById(R.id.session_content);
        viewHolder.tvSendTime = (TextView) v.findViewById(R.id.session_time);
        viewHolder.tvSessionName = (TextView) v.findViewById(R.id.session_name);
        viewHolder.tvSessionNums = (TextView) v.findViewById(R.id.session_chartotal);
        viewHolder.ibSendState = (ImageButton) v.findViewById(R.id.session_sendmessagestate);
        viewHolder.rlLayout = (RelativeLayout) v.findViewById(R.id.session_relayout);
        ImageView image = (ImageView) v.findViewById(R.id.session_image);
        // A new BadgeView is attached to the session image for every row; it shows the unread
        // count only when that count is above zero and is hidden otherwise.
        viewHolder.mBadgeView = new BadgeView(activity, image);
        if (entity.getUnreadNums() > 0) {
            viewHolder.mBadgeView.setText(String.valueOf(entity.getUnreadNums()));
            viewHolder.mBadgeView.show();
        } else {
            viewHolder.mBadgeView.hide();
        }

        return viewHolder;

    }

    /**
     * Per-row references to the child views found by initviewHolder; rlLayout is the content block
     * whose LEFT_OF rule showSessionDel changes.
     */
    static class ViewHolder {
        public CheckBox cbDelMsg;
        public TextView tvSessionName;
        public TextView tvSendTime;
        public TextView tvSessionNums;
        public TextView tvContent;
        public ImageButton ibSendState;
        public RelativeLayout rlLayout;
        public BadgeView mBadgeView;
    };

}
