/*
 * Keeps one shared in-memory cache of SMS messages and phone-book contacts. Messages are held
 * twice: in a flat list in ascending id order, and in per-conversation TreeMaps keyed by number or
 * draft group id. rebuildMessageCache fills both, updateMessageCache and the remove methods keep
 * them in step, and maxId records the last list id so an update can tell a new message from a
 * changed one. SIM and NV capacity and usage counters are set from outside, moved on insert and
 * delete, and checked by isSmsFull. Most message operations lock on the sessions map, and contact
 * lookups and edits lock on the contacts map.
 */
package com.talletia.android.wifimonitor.activity.message;

import android.text.format.Time;
import android.util.Log;

import com.talletia.android.wifimonitor.datamng.data.message.MessageInfo;
import com.talletia.android.wifimonitor.datamng.data.phone.Contact;
import com.talletia.android.wifimonitor.utils.CodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * A single instance, reached through getInstance, holds all state; callers share it.
 */
public class CacheManager {
    private static CacheManager instance;
    /**
     * Id of the last message in messageList, or -1 when the list is empty; ids above it count as
     * new messages.
     */
    private long maxId = -1;
    /**
     * Expected in ascending id order, since the backward scans in the update, resend and remove
     * methods stop at the first smaller id.
     */
    private List<MessageInfo> messageList = null;

    private static final String TAG = "CacheManager";
    /**
     * message sessions, keyed by number or draft group id;
     * each TreeMap stores the messages of a session in id order.
     */
    private Map<String, TreeMap<Long, MessageInfo>> messageSessions = null;

    /**
     * contact list (contact id to contact mapping)
     */
    private Map<Long, Contact> contacts = null;

    /**
     * Capacity figures compared against the current counts in isSmsFull.
     */
    private int smsNvTotal = 0;
    private int smsSimTotal = 0;
    /**
     * Only set and read through its accessors; no method here adjusts it.
     */
    private int smsCurTotal = 0;
    
    /**
     * Incremented on each new message and decremented on each removal, following the same store
     * choice as isSmsFull.
     */
    private int smsCurNvTotal = 0;
    private int smsCurSimTotal = 0;

    /**
     * Any value other than 0 or 1, including the initial 2, makes drafts follow defaultStore.
     */
    private int memStore = 2;
    /**
     * 1 selects the NV counters; any other value selects the SIM counters.
     */
    private int defaultStore = 1;
    
    /**
     * TreeMap keeps the contacts ordered by phone-book id, so the contact lookups and listings run
     * in ascending id order.
     */
    private CacheManager() {
    	messageList = new ArrayList<MessageInfo>();
    	messageSessions = new HashMap<String, TreeMap<Long, MessageInfo>>();
        contacts = new TreeMap<Long, Contact>();
    }

    /*
     * default store (0: SIM, 1: NV)
     */
    public int getDefaultStore() {
		return defaultStore;
	}

	public void setDefaultStore(int defaultStore) {
		this.defaultStore = defaultStore;
	}
	
	/*
	 * memory store (0: SIM, 1: NV, other: decided by the default store)
	 */
	public int getMemStore() {
		return memStore;
	}

	public void setMemStore(int memStore) {
		this.memStore = memStore;
	}
    
	/*
	 * current sms NV total counts
     */
    public int getSmsCurNvTotal() {
		return smsCurNvTotal;
	}

	public void setSmsCurNvTotal(int smsCurNvTotal) {
		this.smsCurNvTotal = smsCurNvTotal;
	}

	/*
	 * current sms SIM total counts
     */
	public int getSmsCurSimTotal() {
		return smsCurSimTotal;
	}

	public void setSmsCurSimTotal(int smsCurSimTotal) {
		this.smsCurSimTotal = smsCurSimTotal;
	}
	
	/*
	 *  sms NV space
	 */
	public int getSmsNvTotal() {
		return smsNvTotal;
	}

	public void setSmsNvTotal(int smsNvTotal) {
		this.smsNvTotal = smsNvTotal;
	}
	
	/*
	 *  sms SIM space
	 */
	public int getSmsSimTotal() {
		return smsSimTotal;
	}

	public void setSmsSimTotal(int smsSimTotal) {
		this.smsSimTotal = smsSimTotal;
	}
	
	/*
	 * current sms total counts(sms in NV and SIM)
     */
	public int getSmsCurTotal() {
		return smsCurTotal;
	}

	public void setSmsCurTotal(int smsCurTotal) {
		this.smsCurTotal = smsCurTotal;
	}
	
    /**
     * Get the CacheManager instance handler.
     */
    public synchronized static CacheManager getInstance() {
        // Lazily creates the instance; the synchronized modifier keeps two threads from each
        // creating one.
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }
    
    /**
     * Re-build the cache for messages
     */
    public void rebuildMessageCache(List<MessageInfo> list) {
    	// Both views are cleared and rebuilt under the sessions lock, so other locked readers
    	// never see a half-built cache.
    	synchronized (messageSessions) {
        	messageSessions.clear();

        	messageList.clear();
            // With maxId reset to -1, the break inside the loop can only stop on an id of -1 or
            // below.
            maxId = -1;
        	
        	TreeMap<Long, List<MessageInfo>> groupDraftListMap = new TreeMap<Long, List<MessageInfo>>();
// save sms into sessions by number (group drafts by group id), in sms id order
        	for (int i = list.size() - 1; i >= 0; --i) {
        		MessageInfo msg = list.get(i);
        		if (msg.getId() <= maxId) {
        			break;
        		}
                if (msg.getDraft_group_id() != null) {
                	// The group id string is parsed as a long, so a non-numeric id throws
                	// NumberFormatException here.
                	List<MessageInfo> lists = groupDraftListMap.get(Long.parseLong(msg.getDraft_group_id()));
                	if (lists == null) {
                		lists = new LinkedList<MessageInfo>();
                		groupDraftListMap.put(Long.parseLong(msg.getDraft_group_id()), lists);
                	}
                	
                	lists.add(msg);
                } else {
            		// The TreeMap orders each session by id whatever order the input arrives in.
            		TreeMap<Long, MessageInfo> session = messageSessions.get(msg.getNumber());
            		if (session == null) {
            			session = new TreeMap<Long, MessageInfo>();
            			messageSessions.put(msg.getNumber(), session);
            		}

            		session.put(msg.getId(), msg);
                }
        	}

        	// Each draft group becomes its own session, keyed by the decimal form of its group id.
        	saveGroupDraftList(groupDraftListMap);
            // The caller's list itself becomes the flat view, so its ascending id order is what
            // the later scans rely on.
            this.messageList = list;

        	// For a list ending in ids 40, 41, 45, maxId becomes 45; an empty list leaves it at
        	// -1.
        	if(messageList.size()>0)
        		maxId = messageList.get(messageList.size() - 1).getId();
    	}
    }
    
    /**
     * An empty map returns at once; otherwise each group is saved in ascending group id order.
     */
    public void saveGroupDraftList(TreeMap<Long, List<MessageInfo>> groupDraftListMap) {
    	if (groupDraftListMap.size() == 0) {
    		return;
    	}
    	
        Iterator<Entry<Long, List<MessageInfo>>> iter = groupDraftListMap.entrySet().iterator();
        while(iter.hasNext()) {
        	Entry<Long, List<MessageInfo>> entry = iter.next();
        	// The key is turned back into a string so saveSingalGroupDraftList can parse it again.
        	saveSingalGroupDraftList("" + entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Does nothing for a null or empty list or a null group id.
     */
    public void saveSingalGroupDraftList(String groupID, List<MessageInfo> list) {
    	if (list == null || list.size() == 0 || groupID == null) {
    		return;
    	}

		TreeMap<Long, MessageInfo> map = new TreeMap<Long, MessageInfo>();
    	for (MessageInfo messageInfo : list) {
    		map.put(messageInfo.getId(), messageInfo);
		}
	
    	// Parsing and re-printing the id gives the same key form as removeMessageByID, so "007" is
    	// stored as "7"; an existing session under that key is replaced.
    	messageSessions.put("" + Long.parseLong(groupID), map);
    	messageList.addAll(list);
    }
    
    /**
     * Reports whether adding the given number of messages would exceed the chosen store's
     * capacity; for example 98 stored, 3 more and a capacity of 100 gives 101 > 100, so full.
     */
    public boolean isSmsFull(boolean draft, int number) {
    	boolean isFull = false;
    	
    	// Drafts go to memStore when it names a store, else to defaultStore.
    	if (draft) {
    		switch (memStore) {
			case 0:
				isFull = smsCurSimTotal + number > smsSimTotal ? true : false;
				break;
				
			case 1:
				isFull = smsCurNvTotal + number > smsNvTotal ? true : false;
				break;

			// memStore outside 0 and 1 falls back to the default store.
			default:
				if (defaultStore == 1) {
					isFull = smsCurNvTotal + number > smsNvTotal ? true : false;
				} else {
					isFull = smsCurSimTotal + number > smsSimTotal ? true : false;	
				}
				break;
			}
    	} else {
    		// Non-draft messages always count against defaultStore.
    		if (defaultStore == 1) {
        		isFull = smsCurNvTotal + number > smsNvTotal ? true : false;
			} else {
				isFull = smsCurSimTotal + number > smsSimTotal ? true : false;	
    		}
    	}
    	
    	return isFull;
    }

    /**
     * Update the cache of messages.
     * 
     * @param list
     *            New messages
     */
    public void updateMessageCache(List<MessageInfo> list) {
    	synchronized (messageSessions) {
    		// Walks the new messages from the end, skipping any with a null or negative id.
    		for (int i = list.size() - 1; i >= 0; --i) {
    			MessageInfo msg = list.get(i);
    			if ((msg.getId() == null) || (msg.getId() < 0)) {
    				continue;
    			}
//update sms status when sms status changed
    			if (msg.getId() <= maxId) {
    				// For an id not above maxId, scans the cache backward and replaces the
    				// matching entry in both the list and its session; the scan stops early once
    				// it passes a smaller id, and an id not found is dropped.
    				for (int j = messageList.size() - 1; j >= 0; --j) {
    					MessageInfo cur = messageList.get(j);
    					if (cur.getId().equals(msg.getId())) { 
    						messageList.set(j, msg);
                    		TreeMap<Long, MessageInfo> session = messageSessions.get(msg.getNumber());
                    		if(session != null){
                    			session.put(msg.getId(), msg);
                    		}
    						break;
    					}else if(cur.getId() <= msg.getId()) {
    						break;
    					}
    				}
    			}else{
//insert sms when receive a new sms
            		TreeMap<Long, MessageInfo> session = messageSessions.get(msg.getNumber());
            		// A message with an id above maxId is new: it joins its number's session, is
            		// appended to the list and becomes the new maxId.
            		if (session == null) {
            			session = new TreeMap<Long, MessageInfo>();
            			messageSessions.put(msg.getNumber(), session);
            		}

            		session.put(msg.getId(), msg);
            		messageList.add(msg);
            		maxId = msg.getId();
                	// Counts the new message against the default store; a defaultStore outside 0
                	// and 1 leaves both counters unchanged.
                	switch (defaultStore) {
					case 0:
						smsCurSimTotal ++;
						break;
						
					case 1:
						smsCurNvTotal ++;
						break;

					default:
						break;
					}
    			}
    		}
		}
    }
    
    public void updateMessageResend(long id) {
    	synchronized (messageSessions) {
    		// Backward scan from the newest message, stopping at the match or at the first smaller
    		// id.
    		for (int j = messageList.size() - 1; j >= 0; --j) {
    			MessageInfo cur = messageList.get(j);
    			if (cur.getId() == id) { 
					Time time = new Time();
					time.setToNow();
					// The list's "yy,MM,dd,HH,mm,ss,+Z" form. gmtoff is in seconds, e.g. 28800 gives
					// "+8" and -18000 "-5". Time.month is 0-based, so it is written as 1 to 12.
					String date = String.format(Locale.getDefault(), "%02d,%02d,%02d,%02d,%02d,%02d,%s%d",
					time.year % 100, time.month + 1, time.monthDay,
					time.hour, time.minute, time.second,
					time.gmtoff > 0 ? "+" : "-", Math.abs(time.gmtoff) / 3600);
    				// Sets the tag to 2 and stamps the current local time as the message date.
    				cur.setTag(2);
    				cur.setDate(date);
    				break;
    			}else if(cur.getId() <= id) {
    				break;
    			}
    		}
    	}
    }

    // Get the message according to the message ID
    public MessageInfo getMessageByID(Long id) {
    	synchronized (messageSessions) {
			MessageInfo oneInfo = null;
			// Linear search in list order; returns null when no message has the id.
			Iterator<MessageInfo> iter = messageList.iterator();
			while (iter.hasNext()) {
				MessageInfo info = iter.next();
				if (info.getId().equals(id)) {
					oneInfo = info;
					break;
				}
			}

			return oneInfo;
    	}
    }
    
  // Remove a message according to the current ID
    public void removeMessageByID(Long id, Boolean draft) {
    	synchronized (messageSessions) {
    		// Only the first message with the id is removed; an unknown id changes nothing.
    		for (int i = 0; i < messageList.size(); ++i) {
    			if (messageList.get(i).getId().equals(id)) {
    				MessageInfo msg = messageList.remove(i);
    				String number;
                	TreeMap<Long, MessageInfo> session;
    				// Group drafts live under their group id's decimal string, other messages under
    				// their number; an emptied session is dropped.
    				if (msg.getDraft_group_id() != null) {
    					number = "" + Long.parseLong(msg.getDraft_group_id());
    					session = messageSessions.get(number);
    				} else {
    					session = messageSessions.get(msg.getNumber());
    					number = msg.getNumber();
    				}
    				// The message also leaves its session, and a session left empty is removed
    				// from the map.
    				if (session != null) {
    					session.remove(msg.getId());
    					if (session.size() == 0) {
    						messageSessions.remove(number);
    					}
    				}
    				// When the removed entry was the last in the list, maxId falls back to the new
    				// last id, or -1 if the list is now empty; for ids 3, 5, 9, removing 9 makes
    				// maxId 5.
    				if(i==messageList.size()){
	    				if(i == 0){
	    					maxId = -1;
	    				}else{
	    					maxId = messageList.get(i - 1).getId();
	    				}
    				}
                	// Decrements the same counter that isSmsFull would check for a message of this
                	// kind, so draft and non-draft removals mirror the insert rules.
                	if (draft) {
                    	switch (memStore) {
    					case 0:
    						smsCurSimTotal --;
    						break;
    						
    					case 1:
    						smsCurNvTotal --;
    						break;

    					default:
    		        		if (defaultStore == 1) {
    		        			smsCurNvTotal --;
    						} else {
    							smsCurSimTotal --;
    		        		}
    						break;
    					}
                	} else {
    	        		if (defaultStore == 1) {
    	        			smsCurNvTotal --;
    					} else {
    						smsCurSimTotal --;
    		        	}
    				}
    				break;
    			}
    		}
    	}
    }
    
    // Remove the session contacts according to the number
    public void removeSessionByID(String number){
    	synchronized (messageSessions) {
    		// The session is removed first; an unknown number returns without touching the list.
    		TreeMap<Long, MessageInfo> session = messageSessions.remove(number);
    		if(session != null){
    			// remove the messages in the current contact
    			int index = 0;
    			// Session keys come in ascending id order, so each search resumes from the index
    			// of the previous removal instead of the list start.
    			for (Long key : session.keySet()) {
    				// The list search uses only the message id, so messages are removed without
    				// regard to which session they belonged to.
    				for (int i = index; i < messageList.size(); ++i) {
    					if (messageList.get(i).getId().equals(key)) {
    						messageList.remove(i);
    						index = i;
    						// Removing the last list entry moves maxId back to the new last id, or
    						// to -1 when the list empties.
    						if(i == messageList.size()){
    							if(i == 0){
    								maxId = -1;
    								break;
    							}
    							maxId = messageList.get(i - 1).getId();
    						}
    						break;
    					}
    				}
    			}
    		}
    	}
    }

    /**
     * Get the message sessions.
     */
    public Map<String, TreeMap<Long, MessageInfo>> getMessageSessions() {
        // Returns the live map itself; changes made through it affect the cache directly.
        return messageSessions;
    }
    
    public List<Long> getMessageSessionID(String number) {
    	synchronized (messageSessions) {
			// Returns the session's message ids in ascending order, or an empty list for an
			// unknown number.
			TreeMap<Long, MessageInfo> list = messageSessions.get(number);
			List<Long> l;
			if (list != null) {
				l = new ArrayList<Long>();
				for (Long key : list.keySet()) {
					l.add(key);
    			}
			} else {
				l = new ArrayList<Long>();
			}
			
			return l;
    	}
    }
    
    /**
     * Get the contact list.
     */
    public Map<Long, Contact> getContacts() {
        return contacts;
    }
    
    // mark the given messages of a session as read
    public void setSmsRead(String number, List<Long> unReadlists){
    	// A null or empty number is logged and ignored.
    	if("".equals(number) || number == null){
			Log.e(TAG, "number is wrong!");
			return;
		}
    	// Tag 0 is set only on ids present in this session; other ids, or an unknown number, are
    	// skipped.
    	TreeMap<Long, MessageInfo> map = messageSessions.get(number);
    	for (Long id : unReadlists) {
    		if(map != null && map.containsKey(id)){   			
    			map.get(id).setTag(0);
    		}
		}

    }

    /**
     * Update contact list.
     * 
     * @param contacts
     *            New contacts
     */
    public void updatePhoneBook(List<Contact> contacts) {
    	// Replaces the whole phone book under the contacts lock.
    	synchronized (this.contacts) {
        	this.contacts.clear();
            for (Contact contact : contacts) {
            	// Contacts without a phone-book id are dropped; for a repeated id the later
            	// contact wins.
            	if (contact.getPbm_id() != null) {
            		this.contacts.put(contact.getPbm_id(), contact);
				}
            }
		}
    }
    
    /**
     * Remove a contact from contact list.
     */
    public Contact removeContact(Long pbm_index) {
    	synchronized (contacts) {
    		// Returns the removed contact, or null when no contact has that index.
    		return contacts.remove(pbm_index);
		}
    }

    /**
     * Find a contact from contact list.
     * 
     * @param s
     *            part of a name or number
     * @return all contacts whose number or name contains the string s
     */
    public List<Contact> findContact(String s) {
        // Matching is case-sensitive substring search on the stored number and stored name, and
        // results come in ascending phone-book id order.
        List<Contact> list = new ArrayList<Contact>();

    	synchronized (contacts) {
            for (Contact contact : contacts.values()) {
                if (contact.getPbm_number().contains(s) ||
                        contact.getPbm_name().contains(s)) {
                    list.add(contact);
                }
            }
		}
        return list;
    }

      // sort the session keys by the id of each session's latest message, newest first,
      // and collect them into the sortedSet collection
    public Set<String> sortMapByValue(){
    	// The LinkedHashSet keeps the sorted order when the keys are returned.
    	Set<String> sortedSet = new LinkedHashSet<String>();
    	Map<String, MessageInfo> sortedMap = new LinkedHashMap<String, MessageInfo>();
        for (String item : messageSessions.keySet()){
        	// lastEntry is the message with the highest id, which stands for the session's latest
        	// message.
        	if(messageSessions.get(item).lastEntry().getValue() != null){
        		sortedMap.put(item, messageSessions.get(item).lastEntry().getValue());
        	}
        }
        
        if(!sortedMap.isEmpty()) {
            List<Entry<String, MessageInfo>> entryList = new ArrayList<Entry<String, MessageInfo>>(sortedMap.entrySet());
            // The comparator puts the session with the highest latest id first.
            Collections.sort(entryList, new CacheCompactor());
            Iterator<Entry<String, MessageInfo>> iter = entryList.iterator();
            Entry<String, MessageInfo> tmpEntry = null;
            while (iter.hasNext()) {
            	tmpEntry = iter.next();
            	sortedSet.add(tmpEntry.getKey());
            }
        }
        
        return sortedSet;
    }
    
    /**
     * Orders entries by their message id in descending order; for ids 12 and 7, 12 comes first.
     */
    class CacheCompactor implements Comparator<Entry<String, MessageInfo>> {
		@Override
		public int compare(Entry<String, MessageInfo> lhs,
				Entry<String, MessageInfo> rhs) {
			MessageInfo value1 = lhs.getValue();
			MessageInfo value2 = rhs.getValue();
			// Compares through the sign of the difference, mapping positive to -1 and negative to
			// 1 to reverse the natural order.
			long result = value1.getId() - value2.getId();
			if (result > 0) {
				return -1;
			} else if (result < 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}
    
    public String findNameByNumber(String s) {
    	StringBuilder name = new StringBuilder();
    	
    	if (s == null || "".equals(s)) {
    		Log.e(TAG, "Number is null!");
    		return "";
    	}
    	
    	// The input is a semicolon-separated list of numbers, each resolved on its own.
    	String [] numbers = s.split(";");
    	synchronized (contacts) {
			for (String number : numbers) {
				Boolean hasName = false;
				for (Contact contact : contacts.values()) {
					// The first contact with exactly this number supplies its decoded name;
					// unmatched numbers stay as they are, so for "111;222" where only 111 is
					// known, the result is the name for 111, a semicolon, then 222.
					if (contact.getPbm_number().equals(number)) {
						name.append(CodeUtils.decode(contact.getPbm_name()));
						hasName = true;
						break;
					}
				}
				
				if (!hasName) {
					name.append(number);
				}
				
				name.append(";");
			}
		}
    	
    	// Drops the trailing semicolon added after the last entry.
    	name.deleteCharAt(name.length() - 1);
        
        return name.toString();
    }
    
    /**
     * Reverses findNameByNumber: each semicolon-separated name becomes the first matching
     * contact's number, or stays as given when no contact matches.
     */
    public String findNumberByName(String s) {
    	StringBuilder number = new StringBuilder();
    	
    	if (s == null || "".equals(s)) {
    		Log.e(TAG, "Name is null!");
    		return "";
    	}
    	
    	String [] names = s.split(";");
    	synchronized (contacts) {
			for (String name : names) {
				Boolean hasNumber = false;
				for (Contact contact : contacts.values()) {
					// Stored names are in encoded form, so the query name is encoded before the
					// exact comparison.
					if (contact.getPbm_name().equals(CodeUtils.encode(name))) {
						number.append(contact.getPbm_number());
						hasNumber = true;
						break;
					}
				}
				
				if (!hasNumber) {
					number.append(name);
				}
				
				number.append(";");
			}
		}
    	
        // The result keeps the semicolon added after the last entry.
        return number.toString();
    }
    
    /**
     * Builds one map per contact with the keys "Name", holding the decoded name, and "Phone", in
     * ascending phone-book id order.
     */
    public List<Map<String, String>> getContactsMap() {
    	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    	synchronized (contacts) {
			for (Contact contact : contacts.values()) {
				Map<String, String> listItem = new HashMap<String, String>();
				listItem.put("Name", CodeUtils.decode(contact.getPbm_name()));
				listItem.put("Phone", contact.getPbm_number());
				list.add(listItem);
			}
		}
        
        return list;
    }
}
