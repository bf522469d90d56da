/*
 * Shows an SMS conversation for one or more phone numbers, sends typed text to each recipient in
 * turn, supports multi-select deletion, and saves or removes drafts when the user backs out.
 * Lifecycle entry points feed loadDefaultValue, which reads intent extras, sets the title and
 * group-draft flag, fills chatList from the CacheManager sessions and may auto-send preset text by
 * clicking the send button. chatList is shared with the list adapter, so server callbacks edit it
 * in place and then notify the adapter and recompute day dividers. Server work goes through
 * DataManager with callback handlers, and currentCount tracks how many rows are checked while
 * selection mode is active.
 */
package com.talletia.android.wifimonitor.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ChatMessage;
import com.talletia.android.wifimonitor.component.ChatMsgViewAdapter;
import com.talletia.android.wifimonitor.component.SysApplication;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.message.MessageInfo;
import com.talletia.android.wifimonitor.datamng.data.message.MessageList;
import com.talletia.android.wifimonitor.datamng.data.message.MessageStatus;
import com.talletia.android.wifimonitor.utils.CodeUtils;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * 短信私聊、群发及草稿界面
 */
public class MessageChatActivity extends AbstractActivity
{
    /**
     * Debugging tag
     */
    private static final String TAG = MessageChatActivity.class.getSimpleName();
    
    /**
     * 电话号码列表
     */
    private List<String> numberList = new ArrayList<String>();
    
    /**
     * 选择短信数量
     */
    private int currentCount = 0;
    /**
     * 聊天列表发送时的初始状态
     */
    private int initState;
    /**
     * 聊天列表数据
     */
    private List<ChatMessage> chatList = new LinkedList<ChatMessage>();
    /**
     * 草稿聊天列表数据
     */
    private List<ChatMessage> chatDraftList = new LinkedList<ChatMessage>();
    /**
     * 是否为群发草稿
     */
    private Boolean isGroupDraft = false;
    /**
     * 草稿联系人
     */
    private String contacts = null;
    
    /**
     * 初始化号码列表及聊天列表
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_chat);
        // Replaces the empty default list with the numbers passed by the caller; later code treats
        // exactly one entry as a private chat and more than one as a group send.
        numberList = getIntent().getStringArrayListExtra("SMS_PHONE_NUM");
        // The adapter is built over the chatList instance itself, so the rest of the class changes
        // that list in place and calls notifyDataSetChanged; assigning a new list to chatList
        // would leave the view showing the old one.
        ChatMsgViewAdapter mAdapter = new ChatMsgViewAdapter(chatList, this);
        ListView mListView = (ListView)findViewById(R.id.message_chatview);
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the extras and view state are re-read each time the screen
        // returns to the front; the message content extra is consumed, so it is sent only once.
        loadDefaultValue();
    }
    
    /**
     * 重写父类初始化界面方法
     */
    @Override
    protected void loadDefaultValue()
    {
        super.loadDefaultValue();
        // Keeps the soft keyboard hidden whenever the screen is shown or resumed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView chatText = (TextView)this.findViewById(R.id.message_messagebox);
        String smsMessage = getIntent().getStringExtra("SMS_MESSAGE_CONTENT");
        getIntent().removeExtra("SMS_MESSAGE_CONTENT");
        // A nonzero launch state keeps the send button disabled, both at the end of this method
        // and whenever changeButtonState re-enables buttons after a send; an absent extra counts
        // as 0.
        initState = getIntent().getIntExtra("SMS_NEWSENDSTATE", 0);
        Button delBtn = (Button)this.findViewById(R.id.message_deletebtn);
        delBtn.setEnabled(false);
        // Must run before any send or draft save, because it sets isGroupDraft and the contacts
        // string that sendClickHandler and sendNewDraft read.
        setContactsTitle();
        
        // Preset text is auto-sent by putting it in the box and clicking send; for a single number
        // the history is loaded first so the new message lands after it and the day divider
        // compares against the last stored message, while for several numbers nothing is loaded
        // before the send.
        if ((numberList.size() > 0) && (smsMessage != null) && !smsMessage.isEmpty())
        {   
            if (numberList.size() == 1)
            {
                loadChatData(0);
            }
            chatText.setText(smsMessage);
            Button sendButton = (Button)this.findViewById(R.id.message_sendmessage);
            sendButton.performClick();
        }
        else
        {
            // Without preset text the conversation is simply rebuilt from the cache; for several
            // numbers this drops the last list entry and appends the newest message of the first
            // number.
            loadChatData(0);
        }
        addListener();
        Button sendButton = (Button)this.findViewById(R.id.message_sendmessage);
        // Recomputed after any auto-send, so a nonzero launch state still ends with send disabled
        // here; the send callbacks change it again later.
        sendButton.setEnabled((initState == 0) ? true : false);
    }
    
    /**
     * 为CheckBox设置回调事件
     */
    protected void addListener()
    {
        // The select-all control is a plain button whose label doubles as its state: a label equal
        // to select_all means check everything, any other label means clear everything, and
        // totalChooseChange keeps the label in step with currentCount.
        Button delCheckBox = (Button)this.findViewById(R.id.message_deleteall);
        delCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {      
                 Button delCheckBox = (Button)findViewById(R.id.message_deleteall);
                 if(getString(R.string.select_all).equals(delCheckBox.getText().toString()))
                 {
                     changeAllCheckState(true);
                 }else
                 {
                     changeAllCheckState(false);
                 }
            }
        });
        
        EditText countEdit = (EditText)findViewById(R.id.message_messagebox);
        TextView countShow = (TextView)findViewById(R.id.message_showcounts);
        // Attaches the CountTextWatcher from MessageNewActivity to the message box, handing it the
        // count label; this runs on every resume along with the rest of loadDefaultValue.
        countEdit.addTextChangedListener(new MessageNewActivity.CountTextWatcher(countShow));    
    }
    /**
     * 发送字符串信息
     * @param view view 控件
     */
    public void sendClickHandler(View view)
    {
        TextView sendContent = (TextView)this.findViewById(R.id.message_messagebox);
        // An empty box sends nothing and leaves all state untouched.
        if(!sendContent.getText().toString().isEmpty())
        {
            // One timestamp is shared by every message created by this click, and it is also what
            // the day-divider check below compares against.
            Time time = new Time();
            time.setToNow();
            List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
            // For a group draft the recipients come from the cached session stored under the first
            // number, one message per cached entry; each message keeps that entry's stored id, so
            // sendMessageSerial skips the capacity check for it and drops that id from the cache
            // once its send is confirmed.
            if(isGroupDraft)
            {
                TreeMap<Long, MessageInfo> sessions = CacheManager.getInstance()
                        .getMessageSessions().get(numberList.get(0));
                List<String> list = new LinkedList<String>();
                if(sessions != null)
                {
                    for(Long id : sessions.keySet())
                    {
                        ChatMessage chat = new ChatMessage(id, sessions.get(id).getNumber(), time,
                                sendContent.getText().toString(), ChatMessage.MSG_TYPE_SENDING, ChatMessage.MSG_STATE_UNFINISH);
                        chatMessages.add(chat);
                        list.add(sessions.get(id).getNumber());
                    }
                }
                // numberList is replaced by the numbers found in the session, in ascending id
                // order of the TreeMap, so later refreshes index those numbers by send position.
                numberList = list;
            }else
            {
                for(String items : numberList)
                {
                    /* -1 表示新短信 */
                    ChatMessage chat = new ChatMessage(-1L, items, time,
                        sendContent.getText().toString(), ChatMessage.MSG_TYPE_SENDING, ChatMessage.MSG_STATE_UNFINISH);
                    // When the conversation has a loaded draft, every message takes the id of the
                    // last draft instead of -1, so the send refers to that stored draft and is
                    // exempt from the capacity check.
                    if(chatDraftList.size() != 0)
                    {
                        chat.setId(chatDraftList.get(chatDraftList.size() -1).getId());
                    }
                    chatMessages.add(chat);
                }
            }
            // The box is cleared before sending, so a back press during the send does not save the
            // sent text as a draft.
            sendContent.setText("");
            // Only the first new message gets a divider decision here: it shows one when the chat
            // is empty or the last shown message is from another calendar day, e.g. last message
            // at 23:50 and now 00:10 the next day gives true; setDivider recomputes all rows after
            // each refresh.
            if(chatList.size() == 0 )
            {
                chatMessages.get(0).setDivider(true);
            }else
            {
                ChatMessage lastentity = chatList.get(chatList.size() -1);
                if(isSameDay(lastentity.getTime(), time))
                {
                    chatMessages.get(0).setDivider(false);
                }else
                {
                    chatMessages.get(0).setDivider(true);
                }  
            }
            // Sending starts at index 0; each later message is started from the previous one's
            // completion callback.
            sendMessageSerial(chatMessages, 0);
        }
    }
    /** 
     * 发送短信 
     */ 
    private void sendMessageSerial(final List<ChatMessage> chatMessages, final int pos)
    {
        // Messages are sent one at a time: the next index is sent only after the current send is
        // confirmed and the cache refreshed, and an index at or past the end ends the chain, so an
        // empty list sends nothing.
        if (pos < chatMessages.size())
        {
            final ChatMessage chat = chatMessages.get(pos);
            // Only new messages (id -1) are checked against capacity; when storage is full the
            // error is shown and the chain stops here, so the remaining recipients get nothing.
            if(chat.getId() == -1L && CacheManager.getInstance().isSmsFull(false, 1))
            {
                UIUtils.showErrorMessage(getString(R.string.sms_capacity_is_full), SysApplication.getInstance());
            } 
            else
            {
                // onSendSuccess receives the direct result of the send request and appends the
                // message to the view at once; onSuccess receives the MessageStatus, refreshes the
                // cache and rebuilds the rows before moving on to the next recipient.
                StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>()
                {
                    @Override
                    protected void onSuccess(MessageStatus data)
                    {
                        /* 发送失败时查询标记为3的短信，否则查询标记为2的短信 */
                        int postTag = data.getSms_cmd_status_result() == 2 ? 3 : 2;
                        // Requests messages carrying that tag, ordered by id descending, so the
                        // cache gains the server's record of what was just sent or failed.
                        ResponseHandler<MessageList> handler = new ResponseHandler<MessageList>()
                        {
                            @Override
                            protected void onSuccess(MessageList data)
                            {
                                // A message that reused a stored draft or session id has that
                                // cached entry removed first, so the refreshed conversation does
                                // not show both the old record and the new one.
                                if(chat.getId() != -1L)
                                {
                                    CacheManager.getInstance().removeMessageByID(chat.getId(), true);
                                }
                                List<MessageInfo> list = data.getMessages();
                                CacheManager.getInstance().updateMessageCache(list);
                                // For a single number this rebuilds chatList from the cache,
                                // replacing the entry appended in onSendSuccess; for several
                                // numbers it removes the last entry and appends the newest cached
                                // message of the number at pos.
                                loadChatData(pos);
                                // Re-enables the buttons disabled in onSendSuccess before the next
                                // message starts.
                                changeButtonState(true);
                                sendMessageSerial(chatMessages, pos+1);
                            }
                        };
                        DataManager.getInstance().getSMSMessages(
                                0,
                                1, 2,
                                postTag,
                                "order by id desc", handler);
                    }

                    @Override
                    protected void onSendSuccess(CommonResult data)
                    {
                        // The message is appended at once and the send and select-all buttons are
                        // disabled until onSuccess re-enables them, which keeps a second send or a
                        // selection from starting mid-chain; the list then scrolls to the new last
                        // row.
                        if (data.isSuccess())
                        {
                            ListView mListView = (ListView)findViewById(R.id.message_chatview);
                            BaseAdapter mAdapter = (BaseAdapter)mListView.getAdapter();
                            chatList.add(chat);
                            mAdapter.notifyDataSetChanged();
                            changeButtonState(false);
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                        else
                        {
                            // A rejected request is reported as a network failure and the message
                            // is not appended; no next message is sent from this path.
                            onFailure(ERROR_CODE_NETWORK);
                        }
                    }

                    @Override
                    public Activity getCurrentActivity()
                    {
                        return MessageChatActivity.this;
                    }
                    // With true, send is re-enabled only when the launch state is 0 and select-all
                    // is enabled; with false both are disabled.
                    private void changeButtonState(Boolean isEnable)
                    {
                        Button sendButton = (Button)findViewById(R.id.message_sendmessage);
                        sendButton.setEnabled(isEnable ? initState == 0 : isEnable);
                        Button checkBox = (Button)findViewById(R.id.message_deleteall);
                        checkBox.setEnabled(isEnable);
                        // Runs on both the disable and enable calls, but warns only for the last
                        // message of a new send, when a capacity check with no extra messages
                        // reports storage as full.
                        if(pos == chatMessages.size()-1 
                                && chat.getId() == -1L
                                && CacheManager.getInstance().isSmsFull(false, 0))
                        {
                            UIUtils.showErrorMessage(getString(R.string.sms_capacity_is_full), SysApplication.getInstance());
                        }
                    }
                };
                // The content is encoded by CodeUtils and sent with the encoding type derived from
                // the raw text, together with the id, which is -1 for a new message or a stored id
                // to reuse.
                DataManager.getInstance().sendSMS(chat.getNumber(), chat.getTime(),
                    CodeUtils.encode(chat.getContent()), chat.getId(), CodeUtils.getEncodeType(chat.getContent()).getStrType(), handler);
            }
        }
    }
    
    public void resendClickHandler(View view)
    {
        // The resend button carries its ChatMessage as the view tag; a message no longer found in
        // chatList is ignored.
        final ChatMessage msg = (ChatMessage)view.getTag();
        final TextView sendContent = (TextView)this.findViewById(R.id.message_messagebox);
        final int pos = chatList.indexOf(msg);
        if(pos != -1)
        {
            final ListView mListView = (ListView)findViewById(R.id.message_chatview);
            final BaseAdapter mAdapter = (BaseAdapter)mListView.getAdapter();
            // Resending works as delete-then-send: the old record is deleted on the server, and
            // only when that succeeds is it removed locally and its text pushed back through the
            // send button as a new message.
            StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>(this)
            {
                @Override
                protected void onSuccess(MessageStatus data)
                {
                    // Status result 3 is taken as success by every status check in this class
                    // except the send chain, which instead tests for 2.
                    if (data.getSms_cmd_status_result() == 3)
                    {
                        /*删除本地数据*/
                       CacheManager.getInstance().removeMessageByID(msg.getId(), false);
                       chatList.remove(pos);
                       setDivider();
                       mAdapter.notifyDataSetChanged();
                       mListView.setSelection(-1);
                       // Restoring the text and clicking send makes the resend go through the same
                       // path as a typed message.
                       sendContent.setText(msg.getContent());
                       Button sendButton = (Button)findViewById(R.id.message_sendmessage);
                       sendButton.performClick();
                    }
                    else
                    {
                        // Any other status leaves the message in place and shows an error.
                        showUpdateErrorMessage(getString(R.string.sms_delmessage_error));
                    }
                }
                @Override
                protected void onSendSuccess(CommonResult data)
                {
                    if(!data.isSuccess())
                    {
                        onFailure(ERROR_CODE_NETWORK);
                    }
                }

                @Override
                public Activity getCurrentActivity()
                {
                   return MessageChatActivity.this;
                }
            }; 
            List<Long> ids = new ArrayList<Long>();
            ids.add(msg.getId());
            DataManager.getInstance().deleteSMS(ids, handler);    
        }
    }
    
    /**
     * 删除聊天对话中的短信
     * @param view view
     */
    public void deleteMessage(View view)
    {
        // Enters selection mode: the title switches to the selection prompt, the normal bottom bar
        // is swapped for the delete bar, and every row is marked unchecked.
        final ListView chatView = (ListView)findViewById(R.id.message_chatview);
        showChooseView();
        ImageButton deletemessage = (ImageButton)findViewById(R.id.message_deletemessage);
        deletemessage.setVisibility(View.GONE);
        RelativeLayout delepart = (RelativeLayout)findViewById(R.id.message_relativelayout_deletepart);
        delepart.setVisibility(View.VISIBLE);
        RelativeLayout relativeBottom = (RelativeLayout)findViewById(R.id.message_relativelayout_bottom);
        relativeBottom.setVisibility(View.GONE);
        LinearLayout linearBottom = (LinearLayout)findViewById(R.id.message_linearlayout_bottom);
        linearBottom.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)chatView.getLayoutParams();
        // The list is re-anchored above the delete bar, since the bar it was anchored to is now
        // gone.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.message_linearlayout_bottom);
        chatView.setLayoutParams(layoutParams);
        // Sets every row's checked flag to false, in contrast to the null that onCancelDel
        // restores.
        changeChatData(true);
        totalChooseChange();
    }
    /**
     * 取消聊天对话中的删除选项
     * @param view 控件
     */
    public void onCancelDel(View view)
    {
        // Leaves selection mode by reversing deleteMessage: bars swapped back and the list
        // re-anchored above the normal bottom bar.
        ListView chatView = (ListView)findViewById(R.id.message_chatview);
        RelativeLayout delepart = (RelativeLayout)findViewById(R.id.message_relativelayout_deletepart);
        delepart.setVisibility(View.INVISIBLE);
        ImageButton deletemessage = (ImageButton)findViewById(R.id.message_deletemessage);
        deletemessage.setVisibility(View.VISIBLE);
        RelativeLayout relativeBottom = (RelativeLayout)findViewById(R.id.message_relativelayout_bottom);
        relativeBottom.setVisibility(View.VISIBLE);
        LinearLayout linearBottom = (LinearLayout)findViewById(R.id.message_linearlayout_bottom);
        linearBottom.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)chatView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.message_relativelayout_bottom);
        chatView.setLayoutParams(layoutParams);
        // Clearing checks first resets currentCount to 0 and disables delete, then changeChatData
        // drops the flags to null.
        changeAllCheckState(false);
        changeChatData(false);
        // Needed because showChooseView replaced the contact title with the selection prompt.
        setContactsTitle();
    }
    
    /**
     * 确定选中的当前的短信删除
     * @param view 控件
     */
    public void onSureDelete(View view)
    {
        // With nothing selected the tap does nothing; otherwise a confirm dialog shows the count,
        // e.g. 3 selected gives "3 " followed by the sms_delmessage text, and deleteList runs only
        // on confirmation.
        if (currentCount > 0)
        {
            ZteAlertDialog.showConfirmDialog(this, R.string.delete, 
                currentCount + " " + getString(R.string.sms_delmessage),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteList();
                    }
                });
        }
        
    }
    private void deleteList()
    {
        final ListView chatView = (ListView)findViewById(R.id.message_chatview);
        final BaseAdapter mAdapter = (BaseAdapter)chatView.getAdapter();
        final List<ChatMessage> removelist = new LinkedList<ChatMessage>();
        // The checked rows are collected once up front, and the callback removes exactly these
        // from cache and chatList, even if the selection changes before the reply arrives.
        for(ChatMessage entity : chatList)
        {
            if(entity.isChecked())
            {
                removelist.add(entity);
            }
        }
        StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>(this)
        {
            @Override
            protected void onSuccess(MessageStatus data)
            {
                // Only status 3 changes anything: cache entries and rows are removed, dividers
                // recomputed, the count reset, selection mode left and a success message shown;
                // other statuses leave everything as it was.
                if (data.getSms_cmd_status_result() == 3)
                {
                    /*删除本地数据*/
                    for(ChatMessage entity : removelist)
                    {
                        CacheManager.getInstance().removeMessageByID(entity.getId(), false);
                    }
                    chatList.removeAll(removelist);
                   setDivider();
                    mAdapter.notifyDataSetChanged();
                    currentCount = 0;
                    Button cancelButton = (Button)findViewById(R.id.message_cancelbtn);
                    // Simulates a tap on the cancel button so its handler restores the normal
                    // layout and title.
                    cancelButton.performClick();
                    String message = getString(R.string.delete) + getString(R.string.success_info);
                    showUpdateErrorMessage(message);
                }
            }

            @Override
            protected void onSendSuccess(CommonResult data)
            {
                if(!data.isSuccess())
                {
                    onFailure(ERROR_CODE_NETWORK);
                }
                
            }
           @Override
           public Activity getCurrentActivity()
           {
               return MessageChatActivity.this;
           }
        };
        // Ids are sent in selection order, one per checked message.
        List<Long> delList = new LinkedList<Long>();
        for(ChatMessage entity : removelist)
        {
            delList.add(entity.getId());
        }
        Log.e(TAG, "Del List is:" + delList.toString());
        DataManager.getInstance().deleteSMS(delList, handler);
    }
    /**
     * 根据位置删除某条聊天数据
     * @param position 点击删除的位置
     */
    private void deleteData(final int position)
    {
        assert ((position > 0) && (position <= chatList.size()));
        final ListView chatView = (ListView)findViewById(R.id.message_chatview);
        final BaseAdapter mAdapter = (BaseAdapter)chatView.getAdapter();
        final ChatMessage entity = chatList.get(position);
        StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>(this)
        {

            @Override
            protected void onSuccess(MessageStatus data)
            {
                if (data.getSms_cmd_status_result() == 3)
                {
                    /*删除本地数据*/
                   CacheManager.getInstance().removeMessageByID(entity.getId(), false);
                   chatList.remove(position);
                   setDivider();
                   mAdapter.notifyDataSetChanged();
                   chatView.setSelection(-1);
                   LinearLayout relativeBottom = (LinearLayout)findViewById(R.id.message_linearlayout_bottom);
                   if (relativeBottom.getVisibility() == View.VISIBLE)
                   {
                       currentCount = entity.isChecked() ? currentCount - 1 : currentCount;
                       totalChooseChange();
                       showChooseView();
                   }
                }
                else
                {
                    showUpdateErrorMessage(getString(R.string.sms_delmessage_error));
                }
            }

            @Override
            protected void onSendSuccess(CommonResult data)
            {
                if(!data.isSuccess())
                {
                    onFailure(ERROR_CODE_NETWORK);
                }
            }
           @Override
           public Activity getCurrentActivity()
           {
               return MessageChatActivity.this;
           }
        };
        List<Long> ids = new ArrayList<Long>();
        ids.add(entity.getId());
        DataManager.getInstance().deleteSMS(ids, handler);
    }
    
    /**
     * 全部选择  全部取消
     * @param allCheck  是否全选
     */
    protected void changeAllCheckState(boolean allCheck)
    {
        // Sets every flag together so currentCount can be taken straight from the list size;
        // checking all of 5 messages gives 5, a Delete(5) label and the select_none caption, while
        // an empty chat gives 0, delete disabled and, since 0 equals the size, also select_none.
        ListView mListView = (ListView)findViewById(R.id.message_chatview);
        Button delButton = (Button)findViewById(R.id.message_deletebtn);
        BaseAdapter mAdapter = (BaseAdapter)mListView.getAdapter();
        for(ChatMessage msg : chatList)
        {
            msg.setChecked(allCheck);
        }
        mAdapter.notifyDataSetChanged();
        currentCount = allCheck ? chatList.size() : 0;
        if(currentCount <= 0)
        {
            delButton.setEnabled(false);
        }else
        {
            delButton.setEnabled(true);
        }
        showChooseView();
    }
    /**
     * 根据数据改变聊天数据的状态
     * @param state 为true时所有数据置为未选中，否则清除选中状态
     */
    private void changeChatData(boolean state)
    {
        ListView mListView = (ListView)findViewById(R.id.message_chatview);
        BaseAdapter mAdapter = (BaseAdapter)mListView.getAdapter();
        // The flag is a Boolean with three states: false is used while in selection mode and null
        // outside it.
        Boolean checked = state ? false : null;
        for(ChatMessage entity : chatList)
        {
             entity.setChecked(checked);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * 加载聊天数据
     * @param pos 多人聊天中的位置
     */
    private void loadChatData(int pos)
    {   
        ListView mListView = (ListView)findViewById(R.id.message_chatview);
        BaseAdapter mAdapter = (BaseAdapter)mListView.getAdapter();
        List<Long> unreadList = new ArrayList<Long>();
        // A single-number chat is rebuilt from scratch, collecting unread ids along the way; a
        // group view keeps all earlier rows and swaps its last row for the newest cached message
        // of the number at pos.
        if(numberList.size() == 1)
        {
            chatList.clear();
            loadSigleChatData(unreadList);
        }else
        {
            if(chatList.size() > 0)
            {
                chatList.remove(chatList.size() -1);
            }
            loadMultiChatData(pos);
        }
        mAdapter.notifyDataSetChanged();
        // The unread ids collected above are sent to be marked read; an empty list sends nothing,
        // which is always the case for a group view.
        setSmsRead(unreadList);
        setDivider();
        // Scrolls to the last row so the newest message is visible.
        mListView.setSelection(mListView.getCount()-1);
    }
    private void loadMultiChatData(int pos)
    {  
        // Sessions are keyed by phone number; a number with no session adds nothing.
        TreeMap<Long, MessageInfo> messages = CacheManager.getInstance().
            getMessageSessions().get(numberList.get(pos));
        if(messages != null)
        {
            // lastEntry holds the highest id in the TreeMap, taken here as the newest message of
            // that number.
            MessageInfo lastMsg = messages.lastEntry().getValue();
            // Cached entries not yet flagged by isEncode get their content decoded and written
            // back onto the cached MessageInfo object.
            if(!lastMsg.isEncode())
            {
                lastMsg.setEncodeContent(CodeUtils.decode(lastMsg.getContent()));
            }
            ChatMessage msg = new ChatMessage(lastMsg.getId(), lastMsg.getNumber(),lastMsg.getDateTime(), 
                    lastMsg.getContent(), lastMsg.getTag(),lastMsg.getReceived_all_concat_sms());
            chatList.add(msg);
            Log.e(TAG, String.valueOf(chatList.size()));
        }
    }
    private void loadSigleChatData(List<Long> unreadList)
    {
        assert unreadList != null;
        // Drafts are rebuilt together with chatList, so this list holds only drafts found in this
        // load.
        chatDraftList.clear();
        TreeMap<Long, MessageInfo> messages = CacheManager.getInstance()
            .getMessageSessions().get(numberList.get(0));
        if(messages != null)
        {
            // TreeMap values come in ascending id order, so rows appear in id order; each draft
            // overwrites the message box, leaving the text of the highest-id draft, and drafts
            // never enter chatList.
            for(MessageInfo item : messages.values())
            {
                if(!item.isEncode())
                {
                    item.setEncodeContent(CodeUtils.decode(item.getContent()));
                }
                ChatMessage msg = new ChatMessage(item.getId(), numberList.get(0),item.getDateTime(),
                 item.getContent(), item.getTag(),item.getReceived_all_concat_sms());
                /* 类型1为未读短信 */
                if(msg.getType() == ChatMessage.MSG_TYPE_UNREAD)
                {
                    unreadList.add(item.getId());
                }
                /* 类型4为草稿 */
                if(msg.getType() == ChatMessage.MSG_TYPE_DRAFT_SAVE)
                {
                    chatDraftList.add(msg);
                    TextView tv = (TextView)findViewById(R.id.message_messagebox);
                    tv.setText(msg.getContent());
                }else
                {
                    chatList.add(msg);
                }
            }
        }
        
    }
    private void setSmsRead(final List<Long> lists)
    {
        /*设置短信已读*/
        if(lists != null && lists.size() != 0)
        {
            // Failures and the direct reply are ignored; only a status 3 result marks the ids read
            // in the cache, keyed by the first number.
            StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>()
            {
    
                @Override
                protected void onSuccess(MessageStatus data)
                {
                    if (data.getSms_cmd_status_result() == 3)
                    {
                        CacheManager.getInstance().setSmsRead(numberList.get(0), lists);
                    }
                }
    
                @Override
                protected void onSendSuccess(CommonResult data)
                {
                    
                }
    
                @Override
                protected void onFailure(int errCode)
                {
                    
                }
                
                @Override
                public Activity getCurrentActivity()
                {
                    return MessageChatActivity.this;
                }
            };
            DataManager.getInstance().setSmsRead(lists, handler);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode ,KeyEvent event)
    {
        boolean flag;
        // Back is consumed and handed to saveDraft, which decides whether and when to finish, in
        // some cases only after server replies arrive; other keys keep the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            saveDraft();
            flag = true;
        }else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void back(View view)
    {
        // Saves or removes the draft before the parent's back handling runs.
        saveDraft();
        super.back(view);
    }
    /**
     * 信息内容应该保存为草稿的保存
     */
    private void saveDraft()
    {
        TextView sendContent = (TextView)findViewById(R.id.message_messagebox);
        // Closes without server calls when the box is empty and no draft exists, when the chat has
        // several numbers, or when the box still equals the last loaded draft; otherwise every
        // loaded draft id is gathered so the old drafts can be replaced.
        if(sendContent.getText().toString().isEmpty() && chatDraftList.size() == 0)
        {
            finish();
        }else
        {
            if(numberList.size() > 1)
            {
                finish();
            }else
            {
                List<Long> groupIDs = new LinkedList<Long>();
                if(chatDraftList.size() > 0)
                {
                    ChatMessage chatDraft = chatDraftList.get(chatDraftList.size() -1);
                    if(sendContent.getText().toString().equals(chatDraft.getContent()))
                    {
                        finish();
                        return;
                    }
                    for(ChatMessage tempDraft : chatDraftList)
                    {
                        groupIDs.add(tempDraft.getId());
                    }
                }
                // Non-empty text saves a new draft and then deletes the old ones; an empty box
                // only deletes the old drafts and then closes, e.g. clearing a loaded draft
                // removes it.
                if(!sendContent.getText().toString().isEmpty())
                {
                    sendNewDraft(sendContent.getText().toString(), groupIDs);
                }else
                {
                    deleteOldDraft(groupIDs, true);
                }   
            }
        }
    }
    
    /**
     * 保存新草稿
     * @param content 草稿内容
     * @param IdLists 草稿ID列表
     */
    private void sendNewDraft(String content, final List<Long> IdLists)
    {
        assert (!"".equals(content) && (!content.isEmpty()));
        // The capacity check applies only when no old draft is being replaced, and asks for one
        // slot per entry in contacts; for "A;B;" String.split drops the trailing empty part and
        // gives 2. When storage is full the error is shown and the activity stays open.
        if(IdLists.size() == 0 && CacheManager.getInstance()
                .isSmsFull(true,contacts.split(";").length ))
        {
            UIUtils.showErrorMessage(getString(R.string.sms_capacity_is_full), SysApplication.getInstance());
        }else
        {
            Time time = new Time();
            time.setToNow();
            String encodeContent = CodeUtils.encode(content);
            StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>(this)
            {
                @Override
                protected void onSuccess(MessageStatus data)
                {
                    // On status 3 the old drafts are deleted next, which then fetches the new
                    // draft ids and closes; any other status shows an error and closes.
                    if(data.getSms_cmd_status_result() == 3)
                    {
                        deleteOldDraft(IdLists, false);
                    }else
                    {
                        showUpdateErrorMessage(getString(R.string.sms_save_draft_failed));
                        MessageChatActivity.this.finish();
                    }
                }
                @Override
                protected void onSendSuccess(CommonResult data)
                {
                    if(!data.isSuccess())
                    {
                        showUpdateErrorMessage(getString(R.string.sms_save_draft_failed));
                        MessageChatActivity.this.finish();
                    }
                }
                @Override
                public Activity getCurrentActivity()
                {
                    return MessageChatActivity.this;
                }
            };
           // Saved with the draft type 4 and id -1, recipients resolved back from contact names to
           // numbers, and the group-draft flag passed through.
           DataManager.getInstance().saveSMS(
                   1, 
                   CacheManager.getInstance().findNumberByName(contacts),
                   time, encodeContent,
                   4, 
                   CodeUtils.getEncodeType(content).getStrType(),  
                   -1L,
                   handler,isGroupDraft);
        }
    }
    
    /**
     * Fetches the newest drafts after a save, one per old draft id and at least one, e.g.
     * replacing 3 drafts fetches 3 and replacing none fetches 1.
     */
    private void getDraftNewID(final List<Long> idList)
    {
        assert idList != null;
        ResponseHandler<MessageList> handler = new ResponseHandler<MessageList>(this)
        {
            @Override
            protected void onSuccess(MessageList data)
            {
                List<MessageInfo> list = data.getMessages();
                // When more than one draft is expected, only messages with a draft group id are
                // kept and stored under the last group id seen; otherwise the fetched messages are
                // merged into the cache. Closing follows in both cases.
                if(idList.size() > 1)
                {
                    List<MessageInfo> value = new LinkedList<MessageInfo>();
                    String groupID = null;
                    for(MessageInfo items : list )
                    {
                        if(items.getDraft_group_id() != null)
                        {
                            groupID = items.getDraft_group_id();
                            value.add(items);
                        }
                    }
                    CacheManager.getInstance().saveSingalGroupDraftList(groupID, value);
                }else
                {
                  CacheManager.getInstance().updateMessageCache(list);
                }
                showUpdateErrorMessage(getString(R.string.sms_save_draft_success));
                MessageChatActivity.this.finish();
            }
        };
        int i = (idList.size() > 0) ? idList.size() : 1;
        DataManager.getInstance().getSMSMessages(0, i, 2, 4, "order by id desc", handler);
    }
    /**
     * 从服务端删除原有草稿
     * @param idList 需要删除的草稿ID列表
     * @param isWantClose 是否是要关闭窗口
     */
    private void deleteOldDraft(final List<Long> idList, final Boolean isWantClose)
    {
        assert idList != null;
        // With no old ids there is nothing to delete: a close request finishes at once, and a save
        // goes straight to fetching the new draft.
        if(idList.size() == 0)
        {
            if(isWantClose)
            {
                finish();
            }else
            {
                getDraftNewID(idList);
            }
        }
        else
        {
            StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>(this)
            {
                @Override
                protected void onSuccess(MessageStatus data)
                {
                    // Cache entries are removed and the follow-up fetch runs only on status 3; a
                    // close request finishes whatever the status, while a failed delete during a
                    // save leaves the activity open.
                    if(data.getSms_cmd_status_result() == 3)
                    {
                        for(Long id : idList)
                        {
                            CacheManager.getInstance().removeMessageByID(id, true);
                        }
                        if(!isWantClose)
                        {
                            getDraftNewID(idList);
                        }
                    }
                    if(isWantClose)
                    {
                        MessageChatActivity.this.finish();
                    }
                }
                @Override
                public Activity getCurrentActivity()
                {
                    return MessageChatActivity.this;
                }
            };
            DataManager.getInstance().deleteSMS(idList, handler);   
        }
    }

    protected void setDivider()
    {
        // The first row always gets a divider, and each later row gets one when its calendar day
        // differs from the row before; rows at Mon 10:00, Mon 18:00 and Tue 09:00 give true,
        // false, true. A missing time counts as a different day.
        if(chatList.size() != 0)
        {
            ChatMessage entity = chatList.get(0);
            entity.setDivider(true);
            for(int i = 1; i < chatList.size(); i++)
            {
                ChatMessage oldEntity = chatList.get(i-1);
                ChatMessage nowEntity = chatList.get(i);
                if(isSameDay(oldEntity.getTime(), nowEntity.getTime()))
                {
                    nowEntity.setDivider(false);
                }else
                {
                    nowEntity.setDivider(true);
                }
            }
        }
    }
    private void setContactsTitle()
    {
        final TextView title = (TextView)findViewById(R.id.message_chattitle);
        // This local variable shadows the field, which is assigned in both branches.
        String contacts =  getIntent().getStringExtra("SMS_GROUPDRAFT_NUM");
        if(contacts == null || contacts.isEmpty())
        {
            // Without a group-draft extra, contact names are joined with a trailing ';' into the
            // field, e.g. "A;B;", and the title shows the same text with the last ';' removed.
            StringBuilder stringBuilder = new StringBuilder();
            for(String item : numberList)
            {
                stringBuilder.append(CacheManager.getInstance().findNameByNumber(item));
                stringBuilder.append(';');
            }
            this.contacts = stringBuilder.toString();
            stringBuilder.deleteCharAt(stringBuilder.length() -1);
            title.setText(stringBuilder);
        }else
        {
            // A group-draft extra is shown as given and switches the screen to group-draft mode
            // for sending and saving.
            title.setText(contacts);
            isGroupDraft= true;
            this.contacts = contacts;
        }
        
    }
    private void showChooseView()
    {
        final TextView title = (TextView)findViewById(R.id.message_chattitle);
        title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // With 3 selected the title is "3" plus sms_haschoose and the delete label is the delete
        // text followed by "(3)"; with none selected the title shows the sms_clickchoose prompt.
        String textTitle = (currentCount  > 0) ? 
        currentCount + getString(R.string.sms_haschoose) : getString(R.string.sms_clickchoose);
        title.setText(textTitle);
        Button delButton = (Button)findViewById(R.id.message_deletebtn);
        textTitle = (currentCount > 0) ? 
        getString(R.string.delete) + "(" + currentCount + ")"
        : getString(R.string.delete);
        delButton.setText(textTitle);
        totalChooseChange();
    }
    public void showDelChoose(int position, boolean state)
    {
        // currentCount moves by exactly one per call, so callers must pass a state that differs
        // from the row's current one or the count drifts from the real number of checked rows.
        assert ((position >= 0) && (position <= chatList.size()));
        Button delButton = (Button)findViewById(R.id.message_deletebtn);
        ChatMessage entity = chatList.get(position);
        entity.setChecked(state);
        currentCount = state ? currentCount + 1 : currentCount -1;
        totalChooseChange();
        showChooseView();
        if(currentCount <= 0)
        {
            delButton.setEnabled(false);
        }else
        {
            delButton.setEnabled(true);
        }
    }
    private void totalChooseChange()
    {   
        // The caption offers select_all until every row is checked, e.g. 4 of 5 checked shows
        // select_all and 5 of 5 shows select_none.
        if(currentCount != chatList.size())
        {
            Button delCheckBox = (Button)findViewById(R.id.message_deleteall);
            delCheckBox.setText(getString(R.string.select_all));
        }
        else
        {
            Button delCheckBox = (Button)findViewById(R.id.message_deleteall);
            delCheckBox.setText(getString(R.string.select_none));
        }
    }
    
    /**
     * Turns a checkbox toggle into checking or clearing every message through changeAllCheckState.
     */
    class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          changeAllCheckState(isChecked);
        }
        
    }

    @Override
    protected IntentFilter getServiceIntentFilter()
    {
        IntentFilter filter =  super.getServiceIntentFilter();
        // Adds the new-message broadcast to the parent's filter so it reaches doReceiver.
        filter.addAction("HAS_NEW_MESSAGE");
        return filter;
    }
    
    @Override
    protected boolean doReceiver(Context context, Intent intent)
    {
        // The parent gets the intent first; only if it did not handle it is the new-message action
        // checked here.
        boolean flg = super.doReceiver(context, intent);
        if (!flg)
        {
            if("HAS_NEW_MESSAGE".equals(intent.getAction()))
            {
                // Only a single-number chat is reloaded on a new message; a group view is left as
                // is, but the intent still counts as handled.
                if(numberList.size() ==1)
                {
                    loadChatData(0);
                }
                flg = true;
            }
        }
        return flg;
    }
    protected  boolean isSameDay(Time one, Time other)
    {
        // Compares year, month and monthDay only, so 00:01 and 23:59 of one date match while 23:59
        // and 00:01 the next day do not; either time being null gives false.
        return (one != null && other != null
                && one.year == other.year
                && one.month == other.month
                && one.monthDay == other.monthDay);
    }
}
