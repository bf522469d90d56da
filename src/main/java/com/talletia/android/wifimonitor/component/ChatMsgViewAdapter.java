/*
 * Binds a list of ChatMessage to a chat ListView owned by MessageChatActivity. getView picks a
 * right or left bubble layout by message type, caches the child views in a ViewHolder tag, then
 * fills in the status icon, delete checkbox, content with time and date divider, in that order.
 * Checkbox changes go to the activity's showDelChoose by position. A long press leads through two
 * dialogs to a reflective call of the activity's deleteData(int). The list is held by reference,
 * so the activity's edits to it appear once the adapter is notified.
 */
package com.talletia.android.wifimonitor.component;

import android.content.DialogInterface;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.message.MessageChatActivity;

import java.lang.reflect.Method;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
    private List<ChatMessage> messagelist;
    private LayoutInflater mInflater;
    private MessageChatActivity theActivity;

    public ChatMsgViewAdapter(List<ChatMessage> messages, MessageChatActivity activity) {
        this.messagelist = messages;
        this.mInflater = LayoutInflater.from(activity);
        this.theActivity = activity;
    }

    @Override
    public int getCount() {
        return messagelist.size();
    }

    @Override
    public Object getItem(int position) {
        return messagelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messagelist.get(position).getId();
    }

    // 视图类别即消息类型
    @Override
    public int getItemViewType(int position) {
    	// The view type is the message type constant, 0 to 5. ListView needs every type within 0
    	// up to getViewTypeCount, so adding a type constant means raising the count.
    	ChatMessage coming = messagelist.get(position);
    	return coming.getType();
    }

    // 消息类型共有6种
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	ChatMessage coming = messagelist.get(position);
        View chatView = null;
        ViewHolder holder = null;
        // Because each type is its own view type, ListView only hands back a convertView inflated
        // for the same type, so a recycled row keeps the right side.
        if (convertView == null) {//如果convertView不存在的话,就生成新的view
        	// Send, sending and draft-error go on the right; read, unread and draft-save use the
        	// left layout.
        	if (coming.getType() == ChatMessage.MSG_TYPE_SEND || coming.getType() == ChatMessage.MSG_TYPE_SENDING || coming.getType() == ChatMessage.MSG_TYPE_DRAFT_ERR ) {
                chatView = mInflater.inflate(R.layout.chatting_item_msg_text_right,null);//我发送的短信,在气泡的右边.
            } else {
                chatView = mInflater.inflate(R.layout.chatting_item_msg_text_left,null);//不是我发送的短信,在气泡的左边.
            }
            holder = createViewHolder(chatView, coming);//为了convertview的复用,性能更好.
            chatView.setTag(holder);
        } else {
            chatView = convertView;
            holder = (ViewHolder) chatView.getTag();//i这里用了convertview,所以要重新设置下.
        }

        // Each step sets both the shown and hidden state of its views, because recycled rows carry
        // the last row's state. showDelCheckBox runs after showChatBubble so that in checkbox mode
        // it hides the status button even for sending or failed messages.
        showChatBubble(position, coming, holder);// 填充气泡.种类.
        showDelCheckBox(position, coming, holder);//这里防止错乱,总是自己设置一遍
        
        showChatContent(position, coming, holder);// 填充消息内容
        showChatTimeDivider(coming, holder);

        return chatView;
    }


    /**
     * The divider text comes from getFormatDate, so it reads today, yesterday or a yyyy-mm-dd
     * date.
     */
    private void showChatTimeDivider(ChatMessage entity, ViewHolder viewHolder) {
    	assert (entity != null && viewHolder != null);
		if(entity.isDivider()){
			viewHolder.rlTimeDivider.setVisibility(View.VISIBLE);
			viewHolder.tvDividerTimer.setText(entity.getFormatDate(theActivity));
		}
		else{
			viewHolder.rlTimeDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs once per inflated view; recycled views reuse the holder stored in their tag.
	 */
	private ViewHolder createViewHolder(View view,ChatMessage coming) {
		assert (view != null && coming != null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvContent = (TextView) view.findViewById(R.id.chat_showmessage);
		
		Point point = theActivity.getScreenSize();
		
		// On a screen 1080 px wide the limit is (int)(756.0) = 756 px.
		viewHolder.tvContent.setMaxWidth((int)(point.x * 0.7));// 短信内容的最大宽度不超过屏幕宽度的0.7
		viewHolder.tvSendTime = (TextView) view.findViewById(R.id.chat_time);
        viewHolder.cbDelMsg = (CheckBox) view.findViewById(R.id.chat_deletemessage);
        viewHolder.ibSendState = (ImageButton) view.findViewById(R.id.chat_sendmessagestate);
		viewHolder.rlTimeDivider = (RelativeLayout) view.findViewById(R.id.chat_relativelayout_dividertime);
		viewHolder.tvDividerTimer = (TextView) view.findViewById(R.id.chat_dividertime);
		return viewHolder;
	}


	private void showChatContent(int position, ChatMessage entity, ViewHolder viewHolder) {
		assert(position >= 0 && position < this.messagelist.size() && entity!= null && viewHolder != null);

		viewHolder.tvSendTime.setText(entity.getFormatTime());
        viewHolder.tvContent.setText(entity.getContent());
        // A new listener is set on each bind, because a recycled view now stands for a different
        // position.
        viewHolder.tvContent.setOnLongClickListener(new LongClickListener(position));
	}


	/**
	 * In checkbox mode a right-side bubble drops ALIGN_PARENT_RIGHT and sits LEFT_OF the checkbox,
	 * so the box fits at the edge; leaving the mode restores both rules, and passing 0 clears a
	 * rule.
	 */
	private void showDelCheckBox(int position, ChatMessage entity, ViewHolder viewHolder) {
		assert (entity != null && viewHolder != null && position >= 0 && position < this.messagelist.size());
		
		if(entity.displayCheck()){//如果显示多选框的话
			if(entity.isSendMsg()){//如果信息在右方
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.tvContent.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.LEFT_OF, R.id.chat_deletemessage);
			}
			viewHolder.cbDelMsg.setVisibility(View.VISIBLE);
			// The old listener is removed before setChecked, so restoring this row's state on a
			// recycled box does not report a change for the previous row's position to the
			// activity.
			viewHolder.cbDelMsg.setOnCheckedChangeListener(null);
			viewHolder.cbDelMsg.setChecked(entity.isChecked());
			viewHolder.cbDelMsg.setOnCheckedChangeListener(new CheckChangeListener(position));
			viewHolder.ibSendState.setVisibility(View.GONE);
		}else{//隐藏多选框.
			if(entity.isSendMsg()){//如果信息在右方
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.tvContent.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);//把右侧气泡靠右放置
				params.addRule(RelativeLayout.LEFT_OF, 0);
			}
			// INVISIBLE hides the box but keeps its layout space.
			viewHolder.cbDelMsg.setVisibility(View.INVISIBLE);
		}
	}


   /**
    * Only sending and draft-error messages show the status button: sending gets a sent icon that
    * cannot be clicked, while draft-error gets a clickable resend icon. Every other type hides it.
    */
   private void showChatBubble(int position, ChatMessage coming, ViewHolder holder) {
       assert (coming != null && holder != null );
       switch(coming.getType()){
       case ChatMessage.MSG_TYPE_SENDING:
           //正在发送,显示发送状态图标
           holder.tvContent.setBackgroundResource(R.drawable.chat_to_now_item);//背前绿消息
           holder.ibSendState.setVisibility(View.VISIBLE);
           holder.ibSendState.setImageResource(R.drawable.sent_icon);
           holder.ibSendState.setClickable(false);//不可点击
           break;

       case ChatMessage.MSG_TYPE_DRAFT_ERR:
           holder.tvContent.setBackgroundResource(R.drawable.chat_to_now_item);// 草稿,还是背前绿消息;
           holder.ibSendState.setVisibility(View.VISIBLE);
           holder.ibSendState.setImageResource(R.drawable.sms_resend);//发送失败,变为重发的图标.可以点击重发;
           holder.ibSendState.setClickable(true);
           // The button's tag holds the message shown on this bind and is replaced each time the
           // row is reused.
           holder.ibSendState.setTag(coming);
           break;

       default:
           holder.ibSendState.setVisibility(View.GONE);//不需要发送状态按钮
           break;
       }
   }

	// 构建ViewHolder
	private static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;// 内容
		public CheckBox cbDelMsg;// 短信选中状态
		public ImageButton ibSendState;
		
		public RelativeLayout rlTimeDivider;
		public TextView tvDividerTimer;// 自定义的divider时间
	}

    /**
     * Bound to a fixed position captured when the row was last bound.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener { //隐藏删除卡点击事件
        private int delIndex;

        public CheckChangeListener(int i) {
            delIndex = i;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            theActivity.showDelChoose(delIndex, isChecked);
        }

    }

    /**
     * A long press opens a first dialog; its button opens a confirm dialog, whose button calls the
     * activity's deleteData with the captured position.
     */
    class LongClickListener implements View.OnLongClickListener { // 为弹出删除框而设置的
        private int delIndex;

        public LongClickListener(int i) {
            delIndex = i;
        }

        @Override
        public boolean onLongClick(View v){
            ZteAlertDialog.showDeleteDialog(theActivity,
                    theActivity.getString(R.string.sms_message_tips),
                    theActivity.getString(R.string.sms_message_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDeleteDialog();
                        }
                    });
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        private void showDeleteDialog() {
            ZteAlertDialog.showConfirmDialog(theActivity, R.string.delete,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // getDeclaredMethod finds deleteData only when it is declared on
                                // the activity's runtime class itself, and setAccessible allows a
                                // private method. Any failure, including an exception thrown
                                // inside deleteData, is logged and not rethrown.
                                Method method = theActivity.getClass().getDeclaredMethod("deleteData", int.class);
                                method.setAccessible(true);
                                method.invoke(theActivity, delIndex);
                                method.setAccessible(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("My ERROR", "Refaletion is wrong!");
                            }
                            
                        }
                    });
        }
    }
}
