/*
 * Provides the screen for writing one text message to several recipients. initData wires the
 * recipient field to cached contacts, the ';' tokenizer and two listeners, and attaches a part
 * counter to the message body; onCreate then asks DataManager for the SMS settings and the
 * capacity totals, whose handlers store them in CacheManager. Leaving through the back key or the
 * back button goes through saveGroupDraft, which may save a group draft and reload the cached
 * group draft list before finishing. onSend limits the recipient count, turns names into numbers
 * and passes the numbers and text to MessageChatActivity.
 */
package com.talletia.android.wifimonitor.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.AutoTextAdapater;
import com.talletia.android.wifimonitor.component.SemicolonTokenizer;
import com.talletia.android.wifimonitor.component.SysApplication;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.message.MessageInfo;
import com.talletia.android.wifimonitor.datamng.data.message.MessageList;
import com.talletia.android.wifimonitor.datamng.data.message.MessageSetting;
import com.talletia.android.wifimonitor.datamng.data.message.MessageStatus;
import com.talletia.android.wifimonitor.datamng.data.message.MessageTotal;
import com.talletia.android.wifimonitor.utils.CodeUtils;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageNewActivity extends AbstractActivity
{
    /**
     * Extra key under which onSend passes the typed body to MessageChatActivity.
     */
    public static final String SMS_CONTENT = "SMS_MESSAGE_CONTENT";

    /**
     * One tokenizer instance is shared by the input field, PhoneNumTextWatcher and
     * PhoneNumFocusChange, so splitting, deletion and the appended terminator all use the same
     * ';'.
     */
    private final SemicolonTokenizer tokenizer = new SemicolonTokenizer(';');

    private TextView messageCounts;

    /**
     * Contact rows from CacheManager, read through the keys "Name" and "Phone" by the
     * auto-complete adapter.
     */
    private List<Map<String, String>> listItems = null;

    private MultiAutoCompleteTextView phoneInput;

    /**
     * Relies on findViewById, so it must run after setContentView in onCreate.
     */
    private void initData()
    {
        listItems = CacheManager.getInstance().getContactsMap();
        messageCounts = (TextView)findViewById(R.id.Message_EditText_ShowCounts);
        phoneInput = (MultiAutoCompleteTextView)findViewById(R.id.Message_EditText_PhoneNum);

        /*设置适配器*/
        AutoTextAdapater adapater = new AutoTextAdapater(MessageNewActivity.this, listItems,
                R.layout.message_contacts, new String[] {"Name", "Phone"}, new int[] {
                        R.id.name, R.id.phone});

        phoneInput.setAdapter(adapater);
        phoneInput.setTokenizer(tokenizer);
        phoneInput.addTextChangedListener(new PhoneNumTextWatcher());
        phoneInput.setOnFocusChangeListener(new PhoneNumFocusChange());
        EditText editText = (EditText)findViewById(R.id.Message_EditText_MessageBox);
        /*设置编辑信息Count监控*/
        editText.addTextChangedListener(new CountTextWatcher(messageCounts));

        /*设置回复短信的收件人*/
        String newPhone = getIntent().getStringExtra("SMS_PHONE_NUM");
        // When opened as a reply, the number is shown as a contact name through findNameByNumber,
        // and focus moves straight to the message body.
        if (null != newPhone && !newPhone.isEmpty())
        {
            phoneInput.setText(CacheManager.getInstance().findNameByNumber(newPhone));
            editText.requestFocus();
        }

        /*短信满，进入群发短信，提示短信容量已满，无法再发短信*/
        if (CacheManager.getInstance().isSmsFull(false, 0))
        {
            UIUtils.showErrorMessage(getString(R.string.sms_capacity_is_full),
                    SysApplication.getInstance());

            /*设置群发短信不可编辑*/
            phoneInput.setEnabled(false);
            editText.setEnabled(false);
        }
        else
        {
            /*根据发送状态设置发送按钮是否可用*/
            int sendState =
                    getIntent().getIntExtra("SMS_NEWSENDSTATE", 0);

            Button button = (Button)findViewById(R.id.message_sendmessage);
            // The send button stays enabled only when SMS_NEWSENDSTATE is 0, which is also the
            // value used when the extra is missing.
            button.setEnabled(0 == sendState);
        }

    }


    /**
     * The settings and capacity requests are asynchronous, so the full-storage check in initData
     * uses whatever totals CacheManager already held; loadSmsCapability repeats the check once
     * fresh totals arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); 
        this.setContentView(R.layout.message_new);

        /*初始化界面数据*/
        initData();
        /*需获取设置中的短信存储位置*/
        getSmsSetting();
        /*获取短信容量*/
        loadSmsCapability();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Back is consumed by returning true, so the default handling does not close the screen;
        // saveGroupDraft decides whether and when finish runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            /*返回时保存草稿*/
            saveGroupDraft();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void back(View view)
    {
        
        /*返回时保存草稿*/
        saveGroupDraft();
        super.back(view);

    }

    /**
     * 群发短信存草稿
     */
    private void saveGroupDraft() {
        // Draft saving is asynchronous: the screen closes right away when there is nothing to
        // save, otherwise only after the save status, or the draft list reload that follows it,
        // comes back.
        EditText editText = (EditText)findViewById(R.id.Message_EditText_MessageBox);
        // Display names are mapped back to numbers before splitting; String.split drops trailing
        // empty strings, so a result like "123;456;" gives two entries.
        String phones = CacheManager.getInstance().findNumberByName(phoneInput.getText().toString().trim());
        String curPhone[] = phones.split(";");

        // An empty body, no numbers, or a single entry ends the screen without a draft, so only
        // multi-recipient drafts are stored here.
        if(editText.getText().length() == 0 || phones.isEmpty() || curPhone.length==1 ){
            finish();
            return;
        }else
        /*短信满，返回群发短信时，提示短信容量已满*/
        if (CacheManager.getInstance().isSmsFull(true, curPhone.length))
        {
            UIUtils.showErrorMessage(getString(R.string.sms_capacity_is_full),
                    SysApplication.getInstance());

            editText.setText("");
            return;
        }

        // Content and time are final because the handler below reuses them to update the cache
        // after the save completes.
        final String content = editText.getText().toString();
        final Time time = new Time();
        time.setToNow();

        String encodeContent = CodeUtils.encode(content);

        // onSendSuccess reports a failed request; a successful request is followed by onSuccess
        // with the command status.
        StateCheckHandler<MessageStatus> handler =
                new StateCheckHandler<MessageStatus>()
                {

                    @Override
                    public Activity getCurrentActivity()
                    {
                        return MessageNewActivity.this;
                    }

                    @Override
                    protected void onSendSuccess(CommonResult data)
                    {
                        // An accepted request does nothing here; the outcome is decided later in
                        // onSuccess.
                        if (!data.isSuccess())
                        {
                            showUpdateErrorMessage(getString(R.string.sms_save_draft_failed));
                            finish();
                        }

                    }

                    @Override
                    protected void onSuccess(MessageStatus data)
                    {
                        // Only a status of 3 counts as saved; in that case finish is left to
                        // draftUpdateCache after it reloads the draft list.
                        if (data.getSms_cmd_status_result() == 3)
                        {
                            draftUpdateCache(phones, content, time);
                            showUpdateErrorMessage(getString(R.string.sms_save_draft_success));
                        }
                        else
                        {
                            showUpdateErrorMessage(getString(R.string.sms_save_draft_failed));
                            finish();
                        }
                    }
                };

        // The same Time instance goes into the save request and, on success, into
        // draftUpdateCache.
        DataManager.getInstance().saveSMS(1, phones, time, encodeContent,
                4, CodeUtils.getEncodeType(content).getStrType(),
                -1, handler , true);
    }

    /**
     * Reloads the newest group draft entries after a save and caches them under their group id,
     * then closes the screen.
     */
    private void draftUpdateCache(final String phones, 
                                 final String content,
                                 final Time time) {
        // Checked only when assertions are enabled at run time.
        assert (null != phones && null != content && (null != time));
        final String curPhone[] = phones.split(";");

        // With one entry or none, no request is made and this method does not call finish.
        if (curPhone.length>1) {
        
            ResponseHandler<MessageList> groupDraftHandler =
                    new ResponseHandler<MessageList>(MessageNewActivity.this)
                    {
                        @Override
                        protected void onSuccess(MessageList data)
                        {
                            List<MessageInfo> list = data.getMessages();
                            List<MessageInfo> value = new LinkedList<MessageInfo>();               
                            for (MessageInfo items : list) {
                                // Only entries carrying a draft group id belong to a group draft;
                                // any others returned are ignored.
                                if (items.getDraft_group_id()!= null) {
                                    value.add(items);                                    
                                }                               
                            } 
                              
                            //缓存群发草稿列表，列表为空时不保存
                            if (!value.isEmpty()) {
                                // Because the request orders by id descending, the first kept
                                // entry is the newest, and its group id keys the whole list.
                                CacheManager.getInstance().saveSingalGroupDraftList(value.get(0).getDraft_group_id(),
                                        value);
                            }
                            // The screen closes once the list arrives, even when no entry was
                            // cached.
                            finish();
                        }
                    };
             
            DataManager.getInstance().getSMSMessages(0, curPhone.length, 2, 4,
                    "order by id desc", groupDraftHandler);
        }

    }


    /**
     * Stores the five totals before testing, since isSmsFull reads them from CacheManager; the
     * full warning wins, and the near-full warning, checked with 5 instead of 0, appears only when
     * storage is not yet full.
     */
    private void loadSmsCapability() {
        ResponseHandler<MessageTotal> totalHandler = new ResponseHandler<MessageTotal>(MessageNewActivity.this) {

            @Override
            protected void onSuccess(MessageTotal data) {
                CacheManager.getInstance().setSmsCurTotal(data.getSms_total());  
                CacheManager.getInstance().setSmsNvTotal(data.getSms_nv_total());
                CacheManager.getInstance().setSmsSimTotal(data.getSms_sim_total());
                CacheManager.getInstance().setSmsCurNvTotal(data.getCurNv_total());
                CacheManager.getInstance().setSmsCurSimTotal(data.getCurSim_total());

                /*短信满，提示短信容量已满*/
                if (CacheManager.getInstance().isSmsFull(false, 0))
                {
                    showUpdateErrorMessage(getString(R.string.sms_capacity_is_full));
                } else if (CacheManager.getInstance().isSmsFull(false, 5)) {
                    showUpdateErrorMessage(getString(R.string.sms_capacity_will_full));

                }
            }

        };
        DataManager.getInstance().getMessageTotal(totalHandler);

    }

    /*短信群发改造，需获取设置中的短信存储位置*/
    private void getSmsSetting()
    {
        // The storage location from the settings becomes CacheManager's default store.
        ResponseHandler<MessageSetting> settingHandler =
                new ResponseHandler<MessageSetting>(MessageNewActivity.this)
                {

                    @Override
                    protected void onSuccess(MessageSetting data)
                    {

                        // 使用设置中的短信存储位置作为默认存储
                        CacheManager.getInstance().setDefaultStore(data.getSms_para_mem_store());


                    }

                };
        DataManager.getInstance().getSMSSetting(settingHandler);

    }


    /**
     * Compares each edit with the text saved just before it, so a backspace can remove a whole
     * entry and a newly completed entry that repeats an earlier one can be dropped.
     */
    private class PhoneNumTextWatcher implements TextWatcher {
        private String oldString = "";

        /**
         * 反补全标志
         */
        private boolean isBlockCompletion = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot used by afterTextChanged to tell deletions from insertions by length.
            oldString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // deleteLast rewrites the field, which fires this watcher again; the flag makes that
            // nested call return at once and clears itself.
            if (this.isBlockCompletion)
            {
                this.isBlockCompletion = false;
                return;
            }

            
            StringBuilder tempBuilder = new StringBuilder(s.toString());

            //backspace 如果最后一位是分隔符，则分隔符和以前的联系人都删掉
            if (s.toString().length() < oldString.length()) {
                int startPos = s.toString().length();
                if (oldString.endsWith(tokenizer.getSeparatorText())) {
                    startPos = tokenizer.findLastTokenPos(s, s.length());
                }
                deleteLast(s, startPos);                                                           
            }
           
            //新输入以分隔符结尾时，若最后一个联系人已存在则删掉
            if (s.toString().endsWith(tokenizer.getSeparatorText())
                    && s.toString().length() > oldString.length()) {

                // Searching from length minus one skips the trailing separator, so the last token
                // itself is located.
                int startPos = tokenizer.findLastTokenPos(s, s.length() - 1);

                // The last entry keeps its trailing ';'; with old text "123;" and new text
                // "123;123;", the framed prefix ";123;" contains ";123;", so the second copy is
                // deleted.
                String LastContent = tempBuilder.substring(startPos, tempBuilder.length());
                String oldContent = tempBuilder.substring(0, startPos);
                // Framed by separators, an empty entry or one equal to an earlier entry is dropped;
                // one that an earlier entry merely ends with is kept.
                String sep = tokenizer.getSeparatorText();
                if ((sep + oldContent + sep).contains(sep + LastContent)) {
                    deleteLast(s, startPos);
                }
            }
        }

        /**
         * 删除末尾
         *
         * @param s
         * @param startPos 开始位置
         */
        private void deleteLast(Editable s, int startPos) {
            // Positions outside the text are ignored and leave the field untouched.
            if (startPos >= 0 && startPos <= s.length()) {
                StringBuilder tempBuilder = new StringBuilder(s.toString());
                tempBuilder.delete(startPos, tempBuilder.length());
                this.isBlockCompletion = true;
                // Set just before setText so the watcher call this triggers is skipped.
                phoneInput.setText(tempBuilder);
                phoneInput.setSelection(tempBuilder.length());
            }

        }
    }

    /* 
     * 手机号输入框焦点事件
     */
    private class PhoneNumFocusChange implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // On losing focus a missing ';' is appended, so the last typed entry is terminated
            // like a completed one; that setText passes through PhoneNumTextWatcher and can remove
            // it as a duplicate.
            if (!hasFocus)
            {
                // 获取AutoCompleteTextView中的内容
                String curContent = phoneInput.getText().toString();
                // 内容不以分隔符结尾时补上分隔符
                if (curContent != ""
                        && !curContent.endsWith(tokenizer.getSeparatorText()) && !curContent.isEmpty()) {
                    phoneInput.setText(phoneInput.getText().toString() + tokenizer.getSeparatorText());
                }
            }
        }
    }

    /**
     * Counts matches, overlapping ones included, because the search resumes one character after
     * each match start: "aaa" with "aa" gives 2; a start index of -1 is treated by indexOf as 0.
     */
    public static int getOccur(String src, String find)
    {
        int           begin;
        int           occur = 0;

        begin = -1;

        while (true)
        {
            if ((begin = src.indexOf(find, begin))  >  -1)
            {
                begin++;
                occur++;
            }
            else
            {
                break;
            }
        }

        return occur;
    }
    
    /**
     * Entry point for the send button.
     */
    public void onSend(View source)
    {
        String phones = phoneInput.getText().toString().trim();

        if (!phones.isEmpty())
        {
            /*设置收件人最大数量*/
            if (getOccur(phones, ";") >= 4) {
    
                UIUtils.showErrorMessage(R.string.max_send_number,this);
                return;
            }

            String[] numberArray = CacheManager.getInstance().findNumberByName(phones).split(";");
            if (null != numberArray)
            {
                EditText editText = (EditText)findViewById(R.id.Message_EditText_MessageBox);
                // An empty body does nothing and shows no message.
                if (0 != editText.getText().length()){
                
                    List<String> contacts = new ArrayList<String>();
                    for (String number : numberArray)
                    {
                        // Each number is trimmed so spaces around separators do not reach the chat
                        // screen.
                        contacts.add(number.trim());
                    }
                    ArrayList<String> numberlist = new ArrayList<String>();
                    numberlist.addAll(contacts);
    
                    /*设置进入短信群发界面*/
                    Intent intent = new Intent(this, MessageChatActivity.class);
                    intent.putStringArrayListExtra("SMS_PHONE_NUM", numberlist);
                    intent.putExtra(MessageNewActivity.SMS_CONTENT,
                            editText.getText().toString());
                    startActivity(intent);
                    // Finishing after the start keeps this screen from staying under the chat
                    // screen.
                    this.finish();
                }
            }
        }
    }

    /**
     * Rewrites the counter on every body change as the getSmsPuts value, a slash, then the
     * getSmsCount value, both computed from the whole current text.
     */
    static class CountTextWatcher implements TextWatcher
    {
        private final TextView textView;

        public CountTextWatcher(TextView textView)
        {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            int nums = CodeUtils.getSmsCount(s.toString());
            int puts = CodeUtils.getSmsPuts(s.toString());

            String smsContent = puts + "/" + nums;

            this.textView.setText(smsContent);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    }

}
