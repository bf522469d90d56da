/*
 * Shows the device's SMS messages grouped into one row per phone number, and lets the user open,
 * create or delete these conversations. On first resume it asks DataManager for SMS status and
 * then the SIM PIN state, and may show a PIN or PUK dialog. Once the modem reports init complete,
 * it fetches the phone book, storage setting and capacity counters into CacheManager, then the
 * messages. refreshSessionList turns the cached message map into MessageSession rows in dataList,
 * the same list the ListView adapter draws. The selectCount field serves as a "not built yet" flag
 * (-1) and as the count of checked rows in delete mode.
 */
package com.talletia.android.wifimonitor.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.MessageSession;
import com.talletia.android.wifimonitor.component.SessionViewAdapter;
import com.talletia.android.wifimonitor.component.ShowPasswdEditText;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.message.MessageInfo;
import com.talletia.android.wifimonitor.datamng.data.message.MessageList;
import com.talletia.android.wifimonitor.datamng.data.message.MessageSetting;
import com.talletia.android.wifimonitor.datamng.data.message.MessageStatus;
import com.talletia.android.wifimonitor.datamng.data.message.MessageTotal;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBook;
import com.talletia.android.wifimonitor.datamng.data.pin.PinState;
import com.talletia.android.wifimonitor.utils.CodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MessageSessionActivity extends AbstractActivity {

	/**
	 * Intent extra key for an ArrayList holding the single phone number of the tapped
	 * conversation.
	 */
	public static final String SMS_PHONE_NUM = "SMS_PHONE_NUM";

	/**
	 * Intent extra key carrying initState to the chat and new-message screens.
	 */
	public static final String SMS_NEWSENDSTATE = "SMS_NEWSENDSTATE";

	/**
	 * Intent extra key carrying the contacts string of a group draft row, set only when that
	 * string has an inner ';'.
	 */
	public static final String SMS_GROUPDRAFT_NUM = "SMS_GROUPDRAFT_NUM";

	public static final String SMS_CONTACT = "SMS_CONTACT";

	private static final String TAG = MessageSessionActivity.class
			.getSimpleName();

	/**
	 * -1 means no session list has been built yet, and refreshSessionList does nothing while it
	 * holds -1. Every path that loads messages sets it to 0. In delete mode it counts the checked
	 * rows.
	 */
	private int selectCount = -1;

	/**
	 * Mirrors the mode set on every MessageSession; tap, long-press and new-message refresh act
	 * only in MODE_NORMAL.
	 */
	private int viewMode = MessageSession.MODE_NORMAL;// 0:show,1:delete

	/**
	 * Shared with the SessionViewAdapter built in onCreate, so it is cleared and refilled in place
	 * rather than replaced; the adapter sees changes after notifyDataSetChanged.
	 */
	private List<MessageSession> dataList = new ArrayList<MessageSession>();

	/**
	 * False until the first onResume has started the SMS status and PIN check; later resumes skip
	 * that check.
	 */
	private boolean isCheckReady = false;

	/**
	 * Set to 1 only when the modem reports no SIM; passed to the chat and new-message screens.
	 */
	private int initState = 0;

	/**
	 * Wires click handlers before attaching the adapter; the adapter starts on the empty dataList,
	 * which refreshSessionList fills later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_session);
		addListViewClickListener();
		ListView lv = (ListView) findViewById(R.id.session_listview);
		SessionViewAdapter servadap = new SessionViewAdapter(dataList, this);
		lv.setAdapter(servadap);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// With selectCount still -1 no list exists, so the phone book and messages are fetched
		// again (rebuild); otherwise the existing cache is only redrawn.
		if (isCheckReady) {
			boolean rebuild;
			if (selectCount != -1) {
				rebuild = false;
			} else {
				rebuild = true;
			}
			loadDefaultValue(rebuild);
			selectCount = 0;
		} else {
			getMessageReady();
			isCheckReady = true;
		}

	}

	/**
	 * Sends an SMS status request only to learn that the device answers; on success the PIN check
	 * starts with a freshly inflated dialog view and no dialog, which checkPinPuk reads as a first
	 * attempt.
	 */
	private void getMessageReady() {

		final View mydialogview = LayoutInflater.from(this).inflate(
				R.layout.pinpuk_start_dialog, null);

		ResponseHandler<MessageStatus> handler = new ResponseHandler<MessageStatus>(
				this) {

			@Override
			protected void onSuccess(MessageStatus data) {

				checkPinPuk(mydialogview, null);
			}

		};
		Log.e("getMessageReady CallBack", System.currentTimeMillis() + "");
		DataManager.getInstance().getSMSStatus(1, handler);
		return;
	}

	/**
	 * With rebuild true the chain is phone book (up to 1000 entries), then the storage setting and
	 * capacity; the capacity callback loads the messages, which in turn refreshes the list. With
	 * rebuild false it only redraws from the cache.
	 */
	protected void loadDefaultValue(boolean rebuild) {
		super.loadDefaultValue();
		Spinner spinner = (Spinner) findViewById(R.id.message_spinner);
		spinner.setOnItemSelectedListener(new LocationChangeListener());

		if (rebuild) {
			ResponseHandler<PhoneBook> handler = new ResponseHandler<PhoneBook>(
					this) {

				@Override
				protected void onSuccess(PhoneBook data) {
					CacheManager.getInstance().updatePhoneBook(
							data.getPbm_data());

					getSmsSetting();
					loadSmsCapability();
				}
			};

			DataManager.getInstance().getPhoneBooks(1000, handler);
		} else {
			refreshSessionList();
		}
		return;
	}

	/**
	 * Stores the device's default SMS storage in CacheManager; nothing in this class waits for the
	 * result.
	 */
	private void getSmsSetting() {
		ResponseHandler<MessageSetting> handler = new ResponseHandler<MessageSetting>(
				this) {

			@Override
			protected void onSuccess(MessageSetting data) {
				CacheManager.getInstance().setDefaultStore(
						data.getSms_para_mem_store());
			}
		};

		DataManager.getInstance().getSMSSetting(handler);
	}

	/**
	 * Copies all five capacity counters into CacheManager, then loads store 2, the value the
	 * spinner's "All" entry maps to. Checking isSmsFull with 0 before 5 makes the full warning win
	 * over the near-full one.
	 */
	private void loadSmsCapability() {
		ResponseHandler<MessageTotal> handler = new ResponseHandler<MessageTotal>(
				this) {

			@Override
			protected void onSuccess(MessageTotal data) {
				CacheManager.getInstance().setSmsCurTotal(data.getSms_total());
				CacheManager.getInstance().setSmsNvTotal(data.getSms_nv_total());
				CacheManager.getInstance()
						.setSmsSimTotal(data.getSms_sim_total());
				CacheManager.getInstance().setSmsCurNvTotal(
						data.getCurNv_total());
				CacheManager.getInstance().setSmsCurSimTotal(
						data.getCurSim_total());

				loadMessage(2);

				if (CacheManager.getInstance().isSmsFull(false, 0)) {
					showUpdateErrorMessage(getString(R.string.sms_capacity_is_full));
				} else if (CacheManager.getInstance().isSmsFull(false, 5)) {
					showUpdateErrorMessage(getString(R.string.sms_capacity_will_full));
				}
			}
		};

		DataManager.getInstance().getMessageTotal(handler);
	}

	/**
	 * Asks for messages in the given store ordered by ascending id, hands them to
	 * rebuildMessageCache, and then rebuilds the rows from the cache.
	 */
	protected void loadMessage(int mem_store) {
		ResponseHandler<MessageList> handler = new ResponseHandler<MessageList>(
				this) {

			@Override
			protected void onSuccess(MessageList data) {
				List<MessageInfo> list = data.getMessages();
				CacheManager.getInstance().rebuildMessageCache(list);
				refreshSessionList();
			}
		};

		DataManager.getInstance().getSMSMessages(0, 500, mem_store, 10,
				"order by id asc", handler);
	}

	// set click events
	@SuppressWarnings("unchecked")
	protected void addListViewClickListener() {

		// Row views carry their MessageSession as the view tag, and both listeners read it from
		// there rather than from dataList by position.
		ListView lv = (ListView) findViewById(R.id.session_listview);

		// Long-press deletes a single conversation through two dialogs: the first names the
		// contact, the second asks for confirmation. It returns true only when the dialog is
		// shown, so the long press is not passed on in delete mode.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean result = false;

				if (viewMode == MessageSession.MODE_NORMAL) {
					final Object obj = view.getTag();
					if (obj instanceof MessageSession) {
						ZteAlertDialog
								.showDeleteDialog(
										MessageSessionActivity.this,
										((MessageSession) obj).getContacts(),
										getString(R.string.sms_session_delete),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												MessageSession item = (MessageSession) obj;
												showDeleteDialog(item);

											}
										});
						result = true;
					}
				}

				return result;
			}

			// Wraps the one session in a list so the same deleteSessions path serves single and
			// multi-row deletion.
			protected void showDeleteDialog(final MessageSession session) {
				ZteAlertDialog.showConfirmDialog(
						MessageSessionActivity.this, R.string.delete,
						R.string.sms_delthesession,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								final List<MessageSession> list = new ArrayList<MessageSession>();
								list.add(session);

								deleteSessions(list);

							}
						});

			}
		});

		// In delete mode a tap does nothing here; checking is done through selectSession.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long longId) {
				if (viewMode == MessageSession.MODE_NORMAL) {
					Intent intent = new Intent(MessageSessionActivity.this,
							MessageChatActivity.class);
					Object obj = view.getTag();
					if (obj instanceof MessageSession) {
						ArrayList<String> arr = new ArrayList<String>();
						arr.add(((MessageSession) obj).getPhone());
						intent.putStringArrayListExtra(SMS_PHONE_NUM, arr);
						intent.putExtra(SMS_NEWSENDSTATE, initState);

						String contacts = ((MessageSession) obj).getContacts();

						// The string counts as a group only when ';' is found after the first
						// character and before the last. For example "111;222" has ';' at 3, less
						// than 6 and above 0, so it qualifies. "111;" (3 is not below 3) and
						// ";111" (index 0) do not qualify.
						if (contacts.indexOf(";") < contacts
								.length() - 1
								&& contacts.indexOf(";") > 0) {

							intent.putExtra(SMS_GROUPDRAFT_NUM, contacts);
						}

						startActivity(intent);
					}
				}

			}
		});

		Button btn = (Button) findViewById(R.id.message_deleteall);
		btn.setOnClickListener(new AllCheckedChangeListener());
	}

	// refresh view
	private void refreshSessionList() {
		// Rows are rebuilt only after some load has run; see selectCount.
		if (selectCount != -1) {
			Set<String> sortByValueList;

			Map<String, TreeMap<Long, MessageInfo>> msgSessionList;
			msgSessionList = CacheManager.getInstance().getMessageSessions();
			dataList.clear();

			// Locks the map object returned by getMessageSessions while iterating, so code
			// elsewhere that syncs on the same object cannot change it mid-loop.
			synchronized (CacheManager.getInstance().getMessageSessions()) {
				if (msgSessionList != null && msgSessionList.size() > 0) {
					sortByValueList = CacheManager.getInstance().sortMapByValue();

					for (String phone : sortByValueList) {
						// Each session is a TreeMap keyed by Long, so lastEntry is the message
						// with the greatest key and supplies the row's preview, time, draft and
						// failure state.
						MessageInfo msg = msgSessionList.get(phone).lastEntry()
								.getValue();

						// get draft
						Boolean draftFlag = false;

						// A draft_group_id on the latest message marks the session as a group
						// draft; its name is then looked up from all numbers joined with ';'.
						if (null != msg.getDraft_group_id()) {
							draftFlag = true;
						}

						// get content
						if (!msg.isEncode()) {
							// Decodes the content once and stores it on the message, so a later
							// refresh skips messages already marked encoded.
							msg.setEncodeContent(CodeUtils
									.decode(msg.getContent()));
						}

						StringBuilder num = new StringBuilder();

						int unNum = 0;

						// count unread messages and collect group draft numbers
						for (MessageInfo data : msgSessionList.get(phone)
								.values()) {
							// Tag 1 counts toward the unread badge. Later checks use tag 3 for a
							// failed send and tag 4 for a draft, always on the latest message
							// only.
							if (data.getTag().intValue() == 1) {
								unNum++;
							}

							// Builds e.g. "111;222;" for a two-message group draft; the number is
							// appended once per message, repeats included.
							if (draftFlag) {
								num.append(data.getNumber());
								num.append(";");
							}
						}

						// build session item
						MessageSession item = new MessageSession();

						// The name comes from the joined numbers for group drafts and from the
						// session key otherwise, then is trimmed before it is stored as contacts.
						String displayName = draftFlag ? CacheManager
								.getInstance().findNameByNumber(
										num.toString())
								: CacheManager.getInstance().findNameByNumber(
										phone);
						item.setPhone(phone);
						item.setContacts(displayName.trim());
						item.setContent(msg.getContent().trim());

						item.setSendFail(msg.getTag().intValue() == 3);

						item.setTotalNums(msgSessionList.get(phone).size());
						item.setUnreadNums(unNum);
						item.setTime(msg.getDateTime());
						item.setDraft(msg.getTag().intValue() == 4);
						dataList.add(item);
					}

				}
			}

			ListView lv = (ListView) findViewById(R.id.session_listview);
			BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
			adapter.notifyDataSetChanged();
			// Resets the count because a rebuilt list has no checked rows; this also ends the -1
			// "not built" state.
			this.selectCount = 0;
			updateSessionView();
		}
	}

	/**
	 * Layout click handler that enters delete mode: it swaps the bottom bars, hides the storage
	 * spinner and shows the selection header.
	 */
	public void deleteButtonClickHandler(View v) {
		ListView lv = (ListView) findViewById(R.id.session_listview);
		LinearLayout lbottom = (LinearLayout) findViewById(R.id.message_linearlayout_bottom);
		lbottom.setVisibility(View.GONE);
		LinearLayout ldbottom = (LinearLayout) findViewById(R.id.message_linearlayout_delbottom);
		ldbottom.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv
				.getLayoutParams();
		// addRule replaces the earlier ABOVE rule, so the list is re-anchored to the delete bar
		// instead of the hidden normal bar.
		lp.addRule(RelativeLayout.ABOVE, R.id.message_linearlayout_delbottom);
		lv.setLayoutParams(lp);

		Spinner msgSpinner = (Spinner) findViewById(R.id.message_spinner);
		msgSpinner.setVisibility(View.GONE);
		RelativeLayout rdbottom = (RelativeLayout) findViewById(R.id.message_relativelayout_deletepart);
		rdbottom.setVisibility(View.VISIBLE);

		onCheckCountChange();
		changeViewMode(MessageSession.MODE_DELETE);
	}

	public void newButtonClickHandler(View v) {
		Intent intent = new Intent(MessageSessionActivity.this,
				MessageNewActivity.class);
		intent.putExtra(SMS_NEWSENDSTATE, initState);
		startActivity(intent);
	}

	/**
	 * Reverses deleteButtonClickHandler. It unchecks every row first, so selectCount returns to 0
	 * before normal mode and the plain title are restored.
	 */
	public void cancelButtonClickHandler(View v) {
		ListView lv = (ListView) findViewById(R.id.session_listview);
		LinearLayout lbottom = (LinearLayout) findViewById(R.id.message_linearlayout_bottom);
		lbottom.setVisibility(View.VISIBLE);
		LinearLayout ldbottom = (LinearLayout) findViewById(R.id.message_linearlayout_delbottom);
		ldbottom.setVisibility(View.GONE);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv
				.getLayoutParams();
		lp.addRule(RelativeLayout.ABOVE, R.id.message_linearlayout_bottom);
		lv.setLayoutParams(lp);

		Spinner msgSpinner = (Spinner) findViewById(R.id.message_spinner);
		msgSpinner.setVisibility(View.VISIBLE);
		RelativeLayout rdbottom = (RelativeLayout) findViewById(R.id.message_relativelayout_deletepart);
		rdbottom.setVisibility(View.GONE);

		TextView chatTitle = (TextView) findViewById(R.id.message_chattitle);

		// selectAllSession(false) also calls onCheckCountChange, which writes the selection title;
		// the title is then overwritten with the plain SMS title below.
		selectAllSession(false);
		changeViewMode(MessageSession.MODE_NORMAL);
		chatTitle.setText(this.getString(R.string.sms));
		this.updateSessionView();
	}

	/**
	 * Asks for confirmation, then deletes every checked row.
	 */
	public void sureButtonClickHandler(View v) {
		ZteAlertDialog.showConfirmDialog(MessageSessionActivity.this,
				R.string.delete, this.getString(R.string.sms_delselectsession),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteSelectSessions();
					}
				});
	}

	/**
	 * An empty dataList shows the empty placeholder and a separate bottom bar in place of the list
	 * and its normal bar.
	 */
	private void updateSessionView() {
		ListView list = (ListView) findViewById(R.id.session_listview);
		LinearLayout localViewBottom = (LinearLayout) findViewById(R.id.message_linearlayout_bottom);
		RelativeLayout sessionViewBottom = (RelativeLayout) findViewById(R.id.message_relativelayout_bottom);
		LinearLayout sessionViewNull = (LinearLayout) findViewById(R.id.session_listnullLayout);

		if (dataList.size() == 0) {
			sessionViewNull.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			localViewBottom.setVisibility(View.GONE);
			sessionViewBottom.setVisibility(View.VISIBLE);
		} else {
			sessionViewNull.setVisibility(View.GONE);
			sessionViewBottom.setVisibility(View.GONE);
			localViewBottom.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 选中一条记录
	 * 
	 * @param position
	 * @param state
	 */
	public void selectSession(int position, boolean state) {
		// Out-of-range positions are ignored. The count moves by one per call, so it stays correct
		// only when each row's state changes once per call.
		if (position >= 0 && position < this.dataList.size()) {
			Button btnDelete = (Button) findViewById(R.id.message_deletebtn);
			MessageSession item = this.dataList.get(position);
			item.setCheck(state);

			selectCount = state ? selectCount + 1 : selectCount - 1;

			onCheckCountChange();

			if (selectCount <= 0) {
				btnDelete.setEnabled(false);
			} else {
				btnDelete.setEnabled(true);
			}
		}
	}

	/**
	 * 选中全部记录
	 * 
	 * @param state
	 */
	protected void selectAllSession(boolean state) {
		// Sets the count straight to the row total or 0 rather than counting changes.
		ListView list = (ListView) findViewById(R.id.session_listview);
		BaseAdapter adapter = (BaseAdapter) list.getAdapter();

		for (MessageSession data : dataList) {
			data.setCheck(state);
		}

		adapter.notifyDataSetChanged();
		selectCount = state ? dataList.size() : 0;

		onCheckCountChange();
	}

	private void changeViewMode(int mode) {
		viewMode = mode;
		ListView list = (ListView) findViewById(R.id.session_listview);
		BaseAdapter adapter = (BaseAdapter) list.getAdapter();

		for (MessageSession data : dataList) {
			data.setMode(mode);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes the header and both buttons from selectCount. With 3 checked the title is "3" plus
	 * the chosen-count text and the button shows the delete text plus "(3)". The select-all label
	 * becomes select_none whenever the count equals the row total, which also holds for 0 rows.
	 */
	private void onCheckCountChange() {
		TextView chatTitle = (TextView) findViewById(R.id.message_chattitle);
		chatTitle.setGravity(Gravity.CENTER);
		String title;

		title = this.selectCount > 0 ? this.selectCount
				+ getString(R.string.sms_haschoose)
				: getString(R.string.sms_clickchoose);

		chatTitle.setText(title);

		Button btnDelete = (Button) findViewById(R.id.message_deletebtn);

		title = this.selectCount > 0 ? getString(R.string.delete) + "("
				+ selectCount + ")" : getString(R.string.delete);

		btnDelete.setText(title);
		// The label written here is what AllCheckedChangeListener reads to decide whether to check
		// or clear all rows.
		if (selectCount != dataList.size()) {
			Button btn = (Button) findViewById(R.id.message_deleteall);
			btn.setText(getString(R.string.select_all));
		} else {
			Button btn = (Button) findViewById(R.id.message_deleteall);
			btn.setText(getString(R.string.select_none));
		}

		btnDelete.setEnabled(selectCount > 0);
	}

	/**
	 * Collects checked rows from dataList and deletes them in one request.
	 */
	private void deleteSelectSessions() {

		List<MessageSession> removelist = new ArrayList<MessageSession>();

		for (MessageSession ms : dataList) {
			if (ms.isChecked()) {
				removelist.add(ms);
			}
		}

		deleteSessions(removelist);
	}

	/**
	 * Sends one delete request with the message ids of every given session, taken from the cache
	 * by phone number.
	 */
	@SuppressWarnings("unchecked")
	protected void deleteSessions(final List<MessageSession> sessions) {

		StateCheckHandler<MessageStatus> handler = new StateCheckHandler<MessageStatus>(
				this) {

			@Override
			public Activity getCurrentActivity() {
				return MessageSessionActivity.this;
			}

			@Override
			protected void onSuccess(MessageStatus data) {

				// A command status of 3 is treated as success; only then are the sessions removed
				// from the cache. Any other value shows an error and leaves the cache and list as
				// they were.
				if (data.getSms_cmd_status_result().intValue() == 3) {
					for (MessageSession ms : sessions) {
						CacheManager.getInstance().removeSessionByID(
								ms.getPhone());
					}

					// Reloads the capacity counters, and its callback redraws the list from the
					// trimmed cache.
					updateSmsCapability();
					Button cancelBtn = (Button) findViewById(R.id.message_cancelbtn);
					// Simulates a tap on the cancel button so delete mode is left the same way as
					// a manual cancel.
					cancelBtn.performClick();
					Log.e(TAG, getString(R.string.sms_session_delete)
							+ getString(R.string.success_info));
				} else {
					showUpdateErrorMessage(getString(R.string.sms_session_delete)
							+ getString(R.string.error_info));
				}
			}
		};

		List<Long> ids = new ArrayList<Long>();

		for (MessageSession ms : sessions) {
			List<Long> idsList = (CacheManager.getInstance()
					.getMessageSessionID(ms.getPhone()));
			ids.addAll(idsList);
		}

		DataManager.getInstance().deleteSMS(ids, handler);

	}

	/**
	 * Same counter update as loadSmsCapability, but it redraws from the cache instead of reloading
	 * messages.
	 */
	private void updateSmsCapability() {
		ResponseHandler<MessageTotal> handler = new ResponseHandler<MessageTotal>() {

			@Override
			protected void onSuccess(MessageTotal data) {
				CacheManager.getInstance().setSmsCurTotal(data.getSms_total());
				CacheManager.getInstance().setSmsNvTotal(data.getSms_nv_total());
				CacheManager.getInstance()
						.setSmsSimTotal(data.getSms_sim_total());
				CacheManager.getInstance().setSmsCurNvTotal(
						data.getCurNv_total());
				CacheManager.getInstance().setSmsCurSimTotal(
						data.getCurSim_total());

				refreshSessionList();
			}
		};

		DataManager.getInstance().getMessageTotal(handler);
	}

	/**
	 * Back finishes the activity before the key event is handed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds the new-message action to the broadcasts the base class listens for.
	 */
	@Override
	protected IntentFilter getServiceIntentFilter() {
		IntentFilter intentFilter = super.getServiceIntentFilter();
		intentFilter.addAction("HAS_NEW_MESSAGE");

		return intentFilter;
	}

	/**
	 * The base class gets the intent first. New-message broadcasts are claimed here even when no
	 * refresh happens.
	 */
	@Override
	protected boolean doReceiver(Context context, Intent intent) {
		boolean flg = super.doReceiver(context, intent);

		if (!flg) {
			if ("HAS_NEW_MESSAGE".equals(intent.getAction())) {
				// No refresh in delete mode, because refreshSessionList would rebuild the rows and
				// reset selectCount, dropping the user's checks.
				if (viewMode == MessageSession.MODE_NORMAL) {
					refreshSessionList();
				}
				flg = true;
			} else {
				flg = false;
			}

		}

		return flg;
	}

	/**
	 * Maps spinner positions to stores: 0 (All) gives 2, 1 (Phone) gives 1, and 2 (SIM) gives 0.
	 * Any other position keeps the current store. Messages are reloaded either way.
	 */
	class LocationChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long arg3) {

			switch (position) {
			case 0:// All SMS
				CacheManager.getInstance().setMemStore(2);
				break;
			case 1:// PHONE
				CacheManager.getInstance().setMemStore(1);
				break;
			case 2:// SIM
				CacheManager.getInstance().setMemStore(0);
				break;
			default:
				break;
			}

			// Loads the store held in CacheManager, so an unmapped position reloads the previous
			// store.
			loadMessage(CacheManager.getInstance().getMemStore());

			selectCount = 0;

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Toggles between checking and clearing all rows based on the button's current label.
	 */
	class AllCheckedChangeListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Button btnAll = (Button) findViewById(R.id.message_deleteall);
			if (getString(R.string.select_all).equals(btnAll.getText().toString())) {
				selectAllSession(true);
			} else {
				selectAllSession(false);
			}
			;
		}
	}

	/**
	 * keyType 0 sends a PIN and 1 sends a PUK with the new PIN; any other value sends nothing. On
	 * success the PIN state is read again with the same dialog, so a wrong code updates that
	 * dialog in place.
	 */
	protected void unlockPinPuk(int keyType, String enterkey,
			String newPin, AlertDialog ad, View view) {
		ResponseHandler<CommonResult> requestHandler = new ResponseHandler<CommonResult>(
				this) {
			@Override
			protected void onSuccess(CommonResult data) {
				checkPinPuk(view, ad);
			}
		};
		if (keyType == 0)
			DataManager.getInstance().enterPIN(enterkey, requestHandler);
		else if (keyType == 1)
			DataManager.getInstance().enterPUK(enterkey, newPin, requestHandler);
	}

	/**
	 * Reads the modem state and handles it. A null alert means the first check from
	 * getMessageReady, which creates a dialog; a non-null alert means a retry, so its messages get
	 * the error prefix. The negative button submits the code and the positive button skips entry.
	 * Each code is checked for a length of 4 to 8 before it is sent.
	 */
	protected void checkPinPuk(final View view, final AlertDialog alert) {

		final String pin_error = this.getResources().getString(R.string.pin_error);
		final String attempts_left = this.getResources().getString(R.string.attempts_left);
		final String last_enter_pin = this.getResources().getString(R.string.last_enter_pin);
		final String puk_error = this.getResources().getString(R.string.puk_error);
		final String last_enter_puk = this.getResources().getString(R.string.last_enter_puk);
		final String puk_locked = this.getResources().getString(R.string.puk_locked);
		final TextView titleMsg = (TextView) view.findViewById(R.id.pinpuk_start_msg);
		final TextView alertMsg = (TextView) view.findViewById(R.id.pinpuk_start_alertmsg);
		final TextView enterKeyMsg = (TextView) view.findViewById(R.id.pinpuk_start_enterkeymsg);
		final ShowPasswdEditText enterKey = (ShowPasswdEditText) view.findViewById(R.id.pinpuk_start_enterkey);
		final TextView newPinMsg = (TextView) view.findViewById(R.id.pinpuk_start_newpinmsg);
		final ShowPasswdEditText newPin = (ShowPasswdEditText) view.findViewById(R.id.pinpuk_start_newpin);
		final TextView confirmPinMsg = (TextView) view.findViewById(R.id.pinpuk_start_confirmpinmsg);
		final ShowPasswdEditText confirmPin = (ShowPasswdEditText) view.findViewById(R.id.pinpuk_start_confirmpin);
		final Button message_btn_del = (Button) findViewById(R.id.message_deletesession);
		final Button message_btn_new = (Button) findViewById(R.id.message_newsession);
		final Spinner listLocal = (Spinner) findViewById(R.id.message_spinner);

		ResponseHandler<PinState> checkPinRequestHandler = new ResponseHandler<PinState>(
				this) {

			
			@Override
			protected void onSuccess(PinState data) {
				boolean rebuild;
				if ("modem_waitpin".equals(data.getModem_main_state())) {
					if (alert != null)
						alert.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(
								true);
					titleMsg.setText(R.string.enter_pin);
					// Remaining PIN tries pick the message: 1 shows the last-try text, 2 shows the
					// attempts text with the count, and 3 shows the count with no error prefix.
					// Other values leave the message unchanged.
					switch (data.getPinnumber()) {
					case 1: {
						if (alert == null) {
							alertMsg.setText(last_enter_pin);
						} else {
							alertMsg.setText(pin_error + last_enter_pin);
						}
						break;
					}
					case 2: {
						if (alert == null) {
							alertMsg.setText(attempts_left
									+ data.getPinnumber());
						} else {
							alertMsg.setText(pin_error + attempts_left
									+ data.getPinnumber());
						}
						break;
					}
					case 3: {
						alertMsg.setText(attempts_left + data.getPinnumber());
						break;
					}
					}
					enterKeyMsg.setText(R.string.pin);
					enterKey.setText("");
					enterKey.setEnabled(true);
					// Listeners are attached only when the dialog is first created; on a retry the
					// existing dialog keeps them and only its submit button is re-enabled above.
					if (alert == null) {
						final AlertDialog dialog = ZteAlertDialog
								.showConfirmDialog(MessageSessionActivity.this,
										R.string.pin, view, null);
						
						// Replacing the button's own click listener keeps the dialog open until
						// dismiss() is called. Skipping the PIN selects spinner position 1, which
						// the listener maps to store 1, and then locks the spinner.
						dialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CacheManager.getInstance().setMemStore(
												1);
										dialog.dismiss();
										listLocal.setSelection(1);
										listLocal.setEnabled(false);
										loadMessage(1);
										selectCount = 0;
									}

								});
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// For example "123" or "123456789" only shows a toast and
										// leaves the dialog open for another try.
										if (enterKey.getText().toString()
												.length() < 4
												|| enterKey.getText()
														.toString().length() > 8) {
											Toast.makeText(
													MessageSessionActivity.this,
													R.string.pin_check,
													Toast.LENGTH_LONG).show();
										} else {
											unlockPinPuk(0, enterKey.getText()
													.toString(), "", dialog,
													view);
											// Input is locked until the state callback re-enables
											// it, which blocks a second submit while the first is
											// in flight.
											dialog.getButton(
													AlertDialog.BUTTON_NEGATIVE)
													.setEnabled(false);
											enterKey.setEnabled(false);
										}
									}

								});
					}

					
				} else if ("modem_waitpuk".equals(data
						.getModem_main_state())) {
					// The PUK branch reuses the PIN dialog when one exists, retitling it, and then
					// reveals the new-PIN and confirm fields.
					if (alert != null) {
						alert.setTitle(R.string.puk);
						alert.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(
								true);
					}
					titleMsg.setText(R.string.enter_puk);
					enterKey.setText("");
					enterKey.setEnabled(true);
					// Remaining PUK tries: 0 shows the locked text, 1 the last-try text, and 10
					// the count with no error prefix. Any other value shows the count, prefixed
					// with the error text on a retry.
					switch (data.getPuknumber()) {
					case 0: {
						alertMsg.setText(puk_locked);
						break;
					}
					default: {
						if (alert == null) {
							alertMsg.setText(attempts_left
									+ data.getPuknumber());
						} else {
							alertMsg.setText(puk_error
									+ attempts_left
									+ data.getPuknumber());
						}
						break;
					}

					case 1: {
						if (alert == null) {
							alertMsg.setText(last_enter_puk);
						} else {
							alertMsg.setText(puk_error + last_enter_puk);
						}
						break;
					}

					case 10: {
						alertMsg.setText(attempts_left + data.getPuknumber());
						break;
					}

					}

					enterKeyMsg.setText(R.string.puk_old);
					enterKey.setHint(R.string.puk_check);
					newPinMsg.setVisibility(View.VISIBLE);
					newPin.setVisibility(View.VISIBLE);
					newPin.setText("");
					newPin.setEnabled(true);
					confirmPinMsg.setVisibility(View.VISIBLE);
					confirmPin.setVisibility(View.VISIBLE);
					confirmPin.setText("");
					confirmPin.setEnabled(true);
					// Unlike the PIN branch, both button listeners are set again on each pass, so
					// the reused dialog is wired too.
					final AlertDialog dialog = alert != null ? alert : ZteAlertDialog
							.showConfirmDialog(MessageSessionActivity.this,
									R.string.puk, view, null);
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
							.setEnabled(true);
					
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CacheManager.getInstance().setMemStore(
											1);
									dialog.dismiss();
									listLocal.setSelection(1);
									listLocal.setEnabled(false);
									loadMessage(1);
									selectCount = 0;
								}

							});
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Only the PUK length is checked; the new PIN must match the
									// confirmation, and on a mismatch both fields are cleared.
									if (enterKey.getText().toString()
											.length() < 4
											|| enterKey.getText()
													.toString().length() > 8) {
										Toast.makeText(
												MessageSessionActivity.this,
												R.string.puk_check,
												Toast.LENGTH_LONG).show();
									} else if (!newPin.getText()
											.toString().equals(
													confirmPin.getText()
															.toString())) {
										Toast.makeText(
												MessageSessionActivity.this,
												R.string.pin_inconsistent,
												Toast.LENGTH_LONG).show();
										newPin.setText("");
										confirmPin.setText("");
									} else {
										// The confirmation text is sent as the new PIN; it equals
										// newPin at this point.
										unlockPinPuk(1, enterKey.getText()
												.toString(), confirmPin
												.getText().toString(),
												dialog, view);
										dialog.getButton(
												AlertDialog.BUTTON_NEGATIVE)
												.setEnabled(false);
										enterKey.setEnabled(false);
										newPin.setEnabled(false);
										confirmPin.setEnabled(false);
									}
								}

							});

					
				} else if ("modem_sim_destroy".equals(data
						.getModem_main_state())) {
					Toast.makeText(MessageSessionActivity.this,
							R.string.sim_status_destroy, Toast.LENGTH_LONG)
							.show();
					// Without a usable SIM the list is loaded with store 1, the same store used
					// when the PIN is skipped, and the spinner is locked on position 1.
					CacheManager.getInstance().setMemStore(1);
					loadMessage(1);
					selectCount = 0;
					listLocal.setSelection(1);
					listLocal.setEnabled(false);
				} else if ("modem_sim_undetected".equals(data
						.getModem_main_state())) {
					// A missing SIM also sets initState to 1, which later screens receive; the
					// destroyed-SIM case above does not set it.
					Toast.makeText(MessageSessionActivity.this, R.string.nosim,
							Toast.LENGTH_LONG).show();
					CacheManager.getInstance().setMemStore(1);
					loadMessage(1);
					selectCount = 0;
					listLocal.setSelection(1);
					listLocal.setEnabled(false);
					initState = 1;
				} else if ("modem_init_complete".equals(data
						.getModem_main_state())) {
					if (alert != null)
						alert.dismiss();
					// Reached after a successful unlock or on first check; rebuild only if no list
					// has been built yet, as in onResume.
					rebuild = selectCount != -1 ? false : true;
					loadDefaultValue(rebuild);
					selectCount = 0;
				} else {
					// Any other state blocks the delete and new buttons and reports that SMS could
					// not be initialised.
					message_btn_del.setClickable(false);
					message_btn_new.setClickable(false);
					Toast
							.makeText(
									MessageSessionActivity.this,
									R.string.sms_init_fail,
									Toast.LENGTH_LONG).show();
				}

				Log.e("checkPinPuk END: ", System.currentTimeMillis() + "");
				return;

			}
		};
		DataManager.getInstance().getPinData(checkPinRequestHandler);
		return;
	}

}
