/*
 * Edits one APN connection profile on a phone-style settings screen. It can create a manual
 * profile, change or delete an existing one, and show auto-configured profiles read-only. onCreate
 * reads the launch extras. onResume either loads an existing profile through loadDefaultValue or
 * sets IPv4 defaults, then fetches the manual profile names used for duplicate checks. Each row
 * handler opens a dialog only while the button bar is visible, and on accept writes the value into
 * both a field and its label. saveButtonClickHandler validates the labels, and saveAPN sends the
 * fields through DataManager. loadContentSpace sizes a filler view and decides whether the button
 * bar and the edit arrows appear.
 */
package com.talletia.android.wifimonitor.activity.conn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ShowPasswdEditText;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.WifiMonitorConfig;
import com.talletia.android.wifimonitor.datamng.data.conn.ApnSetting;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Editing state lives in fields, and the labels mirror them. Save validation reads the labels,
 * while saveAPN sends the fields, so every handler that changes one also updates the other.
 */
public class ConnControlAPNSettingfileActivity extends AbstractActivity{
	/**
	 * Index of the PDP choice: 0 is IPv4, 1 is IPv6, 2 is both. It selects the validation branch
	 * on save and the item preselected in the PDP dialog.
	 */
	private int pdpChechedId=0;
	/**
	 * Authentication index for the IPv4 section: 0 none, 1 CHAP, 2 the third option. It is
	 * preselected when the authentication dialog opens.
	 */
	private int ipv4ChapChechedId=0;
	private int ipv6ChapChechedId=0;
	/**
	 * Either "manual" or "auto", taken from the extras; loadDefaultValue branches on it.
	 */
	private String mode="";
	/**
	 * When this is "create_new_file", the duplicate-name check counts every match and
	 * loadContentSpace shows the button bar and arrows.
	 */
	private String type="";
	/**
	 * Index of this profile in the list. It is used for delete, for skipping the profile's own
	 * name in the duplicate check, and as the save index when count is 0.
	 */
	private int position=0;
	/**
	 * Position of the profile currently in use. When it equals position, the profile is shown
	 * read-only.
	 */
	private int checkedId=0;
	/**
	 * Index passed to addOrEditApn. A value of 0 is replaced by position in saveAPN.
	 */
	private int count=0;
	/**
	 * PDP type as sent on save: "IP", "IPv6" or "IPv4v6". The labels shown to the user can differ
	 * from these strings.
	 */
	private String pdpString="";
	/**
	 * Profile name sent on save. It comes from info[0] when a profile is loaded, or from the name
	 * dialog.
	 */
	private String mFileName="";
	private boolean checkName=false;
	private String apnName="";
	/**
	 * Names of the manual profiles, in list order, so index i can be compared with position. It
	 * stays null until the getApnNameList callback arrives.
	 */
	private List<String> filenameList=null;
	/**
	 * Profiles whose position is below this count are defaults and are shown read-only.
	 */
	private int defaultApnSize=1;
	/**
	 * Selects which PDP options are offered and how the IPv4v6 type is laid out. Exact-match
	 * comparisons treat a null value as neither "ipv4" nor "ipv4v6".
	 */
	private String ipv6Support="ipv4";
	
	/**
	 * IPv4 values sent on save. They stay empty until a profile is loaded or the user enters them.
	 */
	private String ipv4ChapString="";
	private String ipv4ApnName="";
	private String ipv4UserName="";
	private String ipv4Password="";
	private String ipv6ChapString="";
	private String ipv6ApnName="";
	private String ipv6UserName="";
	private String ipv6Password="";
	
	/**
	 * Index in the profile array where the IPv6 block begins, found by looking for the profile
	 * name from index 7 onward. The IPv6 APN, authentication, user name and password sit at
	 * offsets 1, 4, 5 and 6, the same offsets the IPv4 block uses from index 0.
	 */
	private int ipv6Start=0;
    /**
     * Reads the launch extras and marks the required fields with a red star. Without its extra,
     * defaultApnSize starts from the configuration read at login. defaultApnSize and ipv6Support
     * may be replaced later by getDefaultApnInfo.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_apn_settingfile);
        Bundle bundle=getIntent().getExtras();
		// Missing int extras read as 0, so a launch without "count" leaves count at 0 and saveAPN
		// falls back to position.
		position=bundle.getInt("position");
		checkedId=bundle.getInt("checkedid");
		mode=bundle.getString("mode");
		count=bundle.getInt("count");
		type=bundle.getString("type");
		defaultApnSize=bundle.getInt("defaultApnSize",DataManager.getInstance().getConfig().getApn_attr_default_apn_size());
		// Bundle.getString returns null when the extra is absent.
		ipv6Support=bundle.getString("ipv6Support");
		UIUtils.setAppendRedStar((TextView) findViewById(R.id.conn_filename));
		UIUtils.setAppendRedStar((TextView) findViewById(R.id.ipv4conn_apn));
		UIUtils.setAppendRedStar((TextView) findViewById(R.id.ipv6conn_apn));
    }
    /**
     * Counts onResume calls; 0 means the first resume, which is the only one that loads or
     * initialises values.
     */
    private int contentFlag=0;
    @Override
	protected void onResume() {
    	super.onResume();
    	// A "name" extra means an existing profile is being opened. Without it, the first resume
    	// sets the PDP label to IPv4 and pdpString to "IP"; later resumes keep the chosen type.
    	if(getIntent().getExtras().getString("name")!=null && contentFlag==0){
    		// Runs once, so later resumes keep the user's unsaved edits instead of reloading the
    		// stored profile.
    		loadDefaultValue();
    		contentFlag++;
    	}
    	else 
    	{
			if(contentFlag++==0)
			{
				((TextView) findViewById(R.id.conn_textview_pdpmode)).setText(R.string.filter_ipv4);
				pdpString="IP";
			}
			// Recomputes the filler height and button visibility on every resume, because the
			// visible sections may have changed.
			loadContentSpace();
		}
    	// Refetched on each resume so the duplicate check sees names added or removed elsewhere.
    	getApnNameList();
	}
	
    public void cancelButtonClickHandler(View view)
	{	
		finish();
	}
    
    public void saveButtonClickHandler(View view)
    {	
    	TextView fileNameView=(TextView) findViewById(R.id.conn_textview_filename);
      	String fileName=fileNameView.getText().toString();
      	TextView ipv4ApnView=(TextView) findViewById(R.id.ipv4conn_textview_currentapn);
      	String apnIPV4=ipv4ApnView.getText().toString();
      	TextView ipv6ApnView=(TextView) findViewById(R.id.ipv6conn_textview_currentapn);
      	String apnIPV6=ipv6ApnView.getText().toString();
      	// The placeholder text counts as empty, so a label that was never set fails validation
      	// just like blank text.
      	String unSet=getResources().getString(R.string.unset);
		// Validation depends on the PDP type. Each branch checks the profile name, then its
		// uniqueness, then the APN of each section that is used.
		switch (pdpChechedId) {
		case 0:
			if(unSet.equals(fileName)||fileName.isEmpty())
			{
				UIUtils.showErrorMessage(R.string.profile_notnull, this);
			}
			else
			{
				// A true result means another profile already uses this name.
				if(checkNameUni(fileName))
				{
					UIUtils.showErrorMessage(R.string.profilename_repeated, this);
				}
				else if(unSet.equals(apnIPV4)||apnIPV4.isEmpty())
				{
					UIUtils.showErrorMessage(R.string.apn_notnull, this);
				}
				else
				{	
					saveAPN();
				}
			}
			break;

		// IPv6 only: just the IPv6 APN is required.
		case 1:
			
			if(unSet.equals(fileName)||fileName.isEmpty())
			{
				UIUtils.showErrorMessage(R.string.profile_notnull, this);
			}
			else
			{
				if(checkNameUni(fileName))
				{
					UIUtils.showErrorMessage(R.string.profilename_repeated, this);
				}
				else if(unSet.equals(apnIPV6)||apnIPV6.isEmpty())
				{
					UIUtils.showErrorMessage(R.string.apn_notnull, this);
				}
				else
				{	
					saveAPN();
				}
			}
			break;
		// IPv4v6: the IPv4 APN is always required. The IPv6 APN may be empty only when ipv6Support
		// is "ipv4v6", because that layout shows a single section whose values saveAPN sends for
		// both.
		case 2:
			if(unSet.equals(fileName)||fileName.isEmpty())
			{
				UIUtils.showErrorMessage(R.string.profile_notnull, this);
			}
			else
			{
				if(checkNameUni(fileName))
				{
					UIUtils.showErrorMessage(R.string.profilename_repeated, this);
				}
				else if(unSet.equals(apnIPV4)||apnIPV4.isEmpty())
				{
					UIUtils.showErrorMessage(R.string.apn_notnull, this);
				}
				else if(unSet.equals(apnIPV6)||apnIPV6.isEmpty())
				{
					// Example: with ipv6Support "ipv4v6", pdpChechedId 2, an IPv4 APN set and the
					// IPv6 label unset, the profile is saved. With any other support value, the
					// same input shows the APN error.
					if(("ipv4v6").equals(ipv6Support)){
						saveAPN();
					}
					else 
					{
						UIUtils.showErrorMessage(R.string.apn_notnull, this);
					}
				}
				else
				{	
					saveAPN();
				}
			}
			break;
		default:
			break;
		}
	}
    
    protected void getApnNameList()
    {
    	// The handler is built without this activity, unlike the others. Its only effect is
    	// storing the names for checkNameUni.
    	ResponseHandler<ApnSetting> handler = new ResponseHandler<ApnSetting>() {
			@Override
			protected void onSuccess(ApnSetting data) {
				filenameList=data.getManualProfileName();
			}
		};
		DataManager.getInstance().getApnSettings(handler);
    }
    
    /**
     * Returns true when the name is already taken, even though the name suggests the opposite.
     * Until filenameList is loaded, no name counts as taken.
     */
    protected boolean checkNameUni(String name)
    {
    	checkName=false;
    	apnName=name;
    	if(filenameList==null)
    	{
    		return checkName;
    	}
    	// A new profile may not reuse any existing name.
    	if(("create_new_file").equals(type))
    	{
    		for(int i=0;i<filenameList.size();i++)
    		{
    			if(apnName.equals(filenameList.get(i)))
        		{
        			checkName=true;
        			break;
        		}
    		}
    	}
    	else
    	{
    		// When editing, the profile's own slot is skipped so keeping its name is allowed.
    		// Example: with names [a, b, c] and position 1, "b" passes, while "c" matches at i=2
    		// and is rejected.
    		for(int i=0;i<filenameList.size();i++)
			{
				if(apnName.equals(filenameList.get(i))&&position!=i)
				{
					checkName=true;
					break;
				}
			}
    	}
    		return checkName;

    }
    
    protected void saveAPN()
    {	
    	// The screen closes only when the result reports success; on failure it stays open with
    	// the message so the user can retry.
    	ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this) {
			@Override
			protected void onSuccess(CommonResult data) {
				if(data.isSuccess()){
					finish();
				}else {
					showUssdFailMessage();
				}				
			}			
		};
		// Example: opened with count 0 and position 3, the profile is written at index 3. A
		// nonzero count is used as given.
		if(count==0)
		{
			count=position;
		}
		// In this layout the IPv4v6 type shows only the IPv4 section, so its APN, authentication,
		// user name and password are sent in both the IPv4 and the IPv6 arguments.
		if(("ipv4v6").equals(ipv6Support)&&("IPv4v6").equals(pdpString)){
			DataManager.getInstance().addOrEditApn(count,pdpString, mFileName,ipv4ApnName, ipv4ChapString,ipv4UserName, ipv4Password,ipv4ApnName,
					ipv4ChapString,ipv4UserName, ipv4Password, handler);
		}
		else {
			// Every other combination sends the IPv4 and IPv6 fields as they are held. Fields for
			// a hidden section keep whatever was loaded or entered earlier.
			DataManager.getInstance().addOrEditApn(count,pdpString, mFileName,ipv4ApnName, ipv4ChapString,ipv4UserName, ipv4Password,ipv6ApnName,
					ipv6ChapString,ipv6UserName, ipv6Password, handler);
		}
		
    }
    
	/**
	 * Deletes the profile at position after confirmation. The screen closes only when the result
	 * reports success; otherwise the failure message is shown and the screen stays open.
	 */
	public void deleteButtonClickHandler(View view) 
	{
		ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.delete_confirm,
        new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
		    {
				ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(ConnControlAPNSettingfileActivity.this) {
					@Override
					protected void onSuccess(CommonResult data) {
						if(data.isSuccess()){
							finish();
						}else {
							showUssdFailMessage();
						}
					}
				};
				// Deletes by list index, not by name.
				DataManager.getInstance().deleteApn(position, handler);
			}   	
	    });			
	}
	
    /**
     * Fills the screen from the stored profile whose name came in the "name" extra. It also starts
     * a config request that may replace defaultApnSize and ipv6Support. Nothing here orders the
     * two requests, so the branch chosen below uses whatever ipv6Support holds when the settings
     * arrive.
     */
    public void loadDefaultValue()
    {
    	getDefaultApnInfo();
    	final String name=getIntent().getExtras().getString("name");
        ResponseHandler<ApnSetting> handler = new ResponseHandler<ApnSetting>(this) 
         {
			@SuppressWarnings({ "unused", "unchecked" })
			@Override
			protected void onSuccess(ApnSetting data) 
			{
				// Each profile is an array keyed by its name. Index 0 is the name, 1 the APN, 4
				// the authentication, 5 the user name, 6 the password and 7 the PDP type, with the
				// IPv6 block found later in the array.
				HashMap<String,String[]> fileInfo=data.getProfileHashMap();
				TextView pdp=(TextView) findViewById(R.id.conn_textview_pdpmode);
				TextView filename=(TextView) findViewById(R.id.conn_textview_filename);
				TextView ipv4ApnMode=(TextView) findViewById(R.id.ipv4conn_textview_currentapn);
				TextView ipv4RrcMode=(TextView) findViewById(R.id.ipv4conn_textview_rrcmode);
				TextView ipv4Username=(TextView) findViewById(R.id.ipv4conn_textview_username);
				TextView ipv4Pwd=(TextView) findViewById(R.id.ipv4conn_textview_pwd);
				TextView ipv6ApnMode=(TextView) findViewById(R.id.ipv6conn_textview_currentapn);
				TextView ipv6RrcMode=(TextView) findViewById(R.id.ipv6conn_textview_rrcmode);
				TextView ipv6Username=(TextView) findViewById(R.id.ipv6conn_textview_username);
				TextView ipv6Pwd=(TextView) findViewById(R.id.ipv6conn_textview_pwd);
				LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
				LinearLayout ipv4lLayout=(LinearLayout) findViewById(R.id.ipv4_layout);
				LinearLayout ipv6lLayout=(LinearLayout) findViewById(R.id.ipv6_layout);
				Log.i("ConnControlAPNSettingfileActivity", String.valueOf(data.getAPN_config0())+data.getIpv6_apn_auto_config());
				if(("manual").equals(mode))
    			{
					// IPv4-only support: the PDP type is fixed to IPv4 and only the IPv4 block is
					// read.
					if(("ipv4").equals(ipv6Support))
					{
						// An empty array leaves every field at its default and changes no
						// visibility.
						if(fileInfo.get(name).length!=0)
						{
							String info[]=fileInfo.get(name);
	    					pdp.setText("IPv4");
	    					ipv4lLayout.setVisibility(View.VISIBLE);
	    					ipv6lLayout.setVisibility(View.GONE);
	    					pdpString="IP";
	    					filename.setText(info[0]);
	    					mFileName=info[0];
	    					ipv4ApnMode.setText(info[1]);
	    					ipv4ApnName=info[1];
	    					// An empty authentication value keeps index 0 and an empty string.
	    					// NONE maps to 0, CHAP to 1 and any other text to 2, matching the
	    					// dialog order of none, CHAP, PAP.
	    					if(!("").equals(info[4])){
	    						ipv4RrcMode.setText(info[4]);
	    						if(("NONE").equals(info[4])){
	    							ipv4ChapChechedId=0;
	    						}
	    						else if(("CHAP").equals(info[4])){
	    							ipv4ChapChechedId=1;
	    						}
	    						else {
	    							ipv4ChapChechedId=2;
	    						}
	    						ipv4ChapString=info[4];
	    					}
	    					// Empty stored values are not copied, so the field stays "" and the
	    					// label keeps its placeholder.
	    					if(!info[5].isEmpty()){
	    						ipv4UserName=info[5];
		    					ipv4Username.setText(ipv4UserName);
	    					}
	    					if(!info[6].isEmpty()){
	    						ipv4Password=info[6];
	    						ipv4Pwd.setText(ipv4Password);
	    						// The label is switched to password input so the loaded password
	    						// is shown masked.
	    						ipv4Pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    					}
	    					
	    					// Default profiles and the profile currently in use are read-only.
	    					// Hiding the button bar also blocks every row handler, since each one
	    					// checks that bar's visibility. Otherwise the delete button and the
	    					// edit arrows are shown.
	    					if(position<defaultApnSize || checkedId==position)
	    					{
	    						
	    						buttonlLayout.setVisibility(View.INVISIBLE);
	    						setItemUnclickable();
	    					}
	    					else
	    					{
	    						Button delButton=(Button) findViewById(R.id.apn_button_delfile);
	    	    				delButton.setVisibility(View.VISIBLE);
	    	    				setArrowVisibility();
	    					}
						}
					}
					else if(("ipv4v6").equals(ipv6Support))
					{
						if(fileInfo.get(name).length!=0)
						{
							String info[]=fileInfo.get(name);
	    					
	    					// The PDP type at index 7 maps "IP" to 0 and "IPv4v6" to 2. Any other
	    					// text is treated as IPv6.
	    					if(("IP").equals(info[7])){
								pdpChechedId=0;
							}
							else if(("IPv4v6").equals(info[7])){
								pdpChechedId=2;
							}
							else 
							{
								pdpChechedId=1;
							}
	    					// Example: if info[10] equals the name, ipv6Start becomes 10 and the
	    					// IPv6 APN is read from info[11], authentication from info[14], user
	    					// name from info[15] and password from info[16]. With no match,
	    					// ipv6Start keeps its earlier value, 0 at first.
	    					for(int i=7;i<info.length;i++)
							{
								if(name.equals(info[i])){
									ipv6Start=i;
									break;
								}
							}
	    					switch (pdpChechedId) 
	    					{
								case 0:
									pdp.setText("IPv4");
			    					ipv4lLayout.setVisibility(View.VISIBLE);
			    					ipv6lLayout.setVisibility(View.GONE);
			    					pdpString="IP";
									break;
								case 1:
									pdp.setText("IPv6");
			    					ipv4lLayout.setVisibility(View.GONE);
			    					ipv6lLayout.setVisibility(View.VISIBLE);
			    					pdpString="IPv6";
									break;
								// IPv4v6 here uses a single visible section with generic titles
								// set by changeTitle, matching the way saveAPN sends the same
								// values for both.
								case 2:
									pdp.setText("IPv4v6");
									changeTitle();
			    					ipv4lLayout.setVisibility(View.VISIBLE);
			    					ipv6lLayout.setVisibility(View.GONE);
			    					pdpString="IPv4v6";
									break;
								default:
									break;
							}
	    					filename.setText(info[0]);
	    					mFileName=info[0];
	    					ipv4ApnMode.setText(info[1]);
	    					ipv4ApnName=info[1];
	    					if(!("").equals(info[4])){
	    						ipv4RrcMode.setText(info[4]);
	    						if(("NONE").equals(info[4])){
	    							ipv4ChapChechedId=0;
	    						}
	    						else if(("CHAP").equals(info[4])){
	    							ipv4ChapChechedId=1;
	    						}
	    						else {
	    							ipv4ChapChechedId=2;
	    						}
	    						ipv4ChapString=info[4];
	    					}
	    					if(!info[5].isEmpty()){
	    						ipv4UserName=info[5];
		    					ipv4Username.setText(ipv4UserName);
	    					}
	    					if(!info[6].isEmpty()){
	    						ipv4Password=info[6];
	    						ipv4Pwd.setText(ipv4Password);
	    						ipv4Pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    					}
	    					
	    					ipv6ApnMode.setText(info[ipv6Start+1]);
	    					ipv6ApnName=info[ipv6Start+1];
	    					if(!("").equals(info[ipv6Start+4])){
	    						ipv6RrcMode.setText(info[ipv6Start+4]);
	    						if(("NONE").equals(info[ipv6Start+4])){
	    							ipv6ChapChechedId=0;
	    						}
	    						else if(("CHAP").equals(info[ipv6Start+4])){
	    							ipv6ChapChechedId=1;
	    						}
	    						else {
	    							ipv6ChapChechedId=2;
	    						}
	    						ipv6ChapString=info[ipv6Start+4];
	    					}
	    					if(!info[ipv6Start+5].isEmpty()){
	    						ipv6UserName=info[ipv6Start+5];
		    					ipv6Username.setText(ipv6UserName);
	    					}
	    					if(!info[ipv6Start+6].isEmpty()){
	    						ipv6Password=info[ipv6Start+6];
	    						ipv6Pwd.setText(ipv6Password);
	    						ipv6Pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    					}
	    					if(position<defaultApnSize || checkedId==position)
	    					{
	    						buttonlLayout.setVisibility(View.INVISIBLE);
	    						setItemUnclickable();
	    					}
	    					else
	    					{
	    						Button delButton=(Button) findViewById(R.id.apn_button_delfile);
	    	    				delButton.setVisibility(View.VISIBLE);
	    	    				setArrowVisibility();
	    					}
						}
					}
					else 
					{
    					// Any other support value lays out IPv4v6 with both sections visible, each
    					// with its own values.
    					if(fileInfo.get(name).length!=0)
    					{
    						String info[]=fileInfo.get(name);
    						Log.i("info", info.length+"");
    						if(("IP").equals(info[7])){
    							pdpChechedId=0;
    						}
    						else if(("IPv4v6").equals(info[7])){
    							pdpChechedId=2;
    						}
    						else 
    						{
    							pdpChechedId=1;
    						}
    						for(int i=7;i<info.length;i++)
    						{
    							if(name.equals(info[i])){
    								ipv6Start=i;
    								break;
    							}
    						}
    						
    						switch (pdpChechedId) 
    						{
    							case 0:
    								pdp.setText("IPv4");
    			    				ipv4lLayout.setVisibility(View.VISIBLE);
    			    				ipv6lLayout.setVisibility(View.GONE);
    			    				pdpString="IP";
    								break;
    							case 1:
    								pdp.setText("IPv6");
    			    				ipv4lLayout.setVisibility(View.GONE);
    			    				ipv6lLayout.setVisibility(View.VISIBLE);
    			    				pdpString="IPv6";
    								break;
    							case 2:
    								// Only the label differs from the ipv4v6 layout; pdpString is
    								// still "IPv4v6".
    								pdp.setText("IPv4&IPv6");
    			    				ipv4lLayout.setVisibility(View.VISIBLE);
    			    				ipv6lLayout.setVisibility(View.VISIBLE);
    			    				pdpString="IPv4v6";
    								break;
    							default:
    								break;
    						}
    						filename.setText(info[0]);
    						mFileName=info[0];
    						ipv4ApnMode.setText(info[1]);
    						ipv4ApnName=info[1];
    						if(!("").equals(info[4])){
								ipv4RrcMode.setText(info[4]);
								if(("NONE").equals(info[4])){
									ipv4ChapChechedId=0;
								}
								else if(("CHAP").equals(info[4])){
									ipv4ChapChechedId=1;
								}
								else {
									ipv4ChapChechedId=2;
								}
								ipv4ChapString=info[4];
							}
	    					if(!info[5].isEmpty()){
	    						ipv4UserName=info[5];
		    					ipv4Username.setText(ipv4UserName);
	    					}
	    					if(!info[6].isEmpty()){
	    						ipv4Password=info[6];
	    						ipv4Pwd.setText(ipv4Password);
	    						ipv4Pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    					}
    						
    						ipv6ApnMode.setText(info[ipv6Start+1]);
    						ipv6ApnName=info[ipv6Start+1];
    						if(!("").equals(info[ipv6Start+4])){
    							ipv6RrcMode.setText(info[ipv6Start+4]);
    							if(("NONE").equals(info[ipv6Start+4])){
    								ipv6ChapChechedId=0;
    							}
    							else if(("CHAP").equals(info[ipv6Start+4])){
    								ipv6ChapChechedId=1;
    							}
    							else {
    								ipv6ChapChechedId=2;
    							}
    							ipv6ChapString=info[ipv6Start+4];
    						}
    						if(!info[ipv6Start+5].isEmpty()){
    							ipv6UserName=info[ipv6Start+5];
    							ipv6Username.setText(ipv6UserName);
    						}
    						if(!info[ipv6Start+6].isEmpty()){
    							ipv6Password=info[ipv6Start+6];
    							ipv6Pwd.setText(ipv6Password);
    							ipv6Pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    						}
    						if(position<defaultApnSize || checkedId==position)
    						{	
    							buttonlLayout.setVisibility(View.INVISIBLE);
    							setItemUnclickable();
    						}
    						else
    						{
    							Button delButton=(Button) findViewById(R.id.apn_button_delfile);
    	        				delButton.setVisibility(View.VISIBLE);
    	        				setArrowVisibility();
    						}
    					}
					}
					
    			}
    			else if(("auto").equals(mode))
    			{	
    				Log.i("name",name);
    				// Auto profiles are single strings whose fields are separated by "($)". The
    				// split limit of 20 caps the field count. Field 0 is the name and field 7 the
    				// PDP type.
    				String []autoConfig=data.getApn_auto_config();
    				for(int i=0;i<autoConfig.length;i++)
    				{
    					// Every matching entry updates the labels, so if names repeat, the last
    					// one shown wins. Auto values only fill labels; the editing fields are not
    					// set.
    					if(name.equals(autoConfig[i].split("\\(\\$\\)", 20)[0]))
    					{
    						
    						String []info=autoConfig[i].split("\\(\\$\\)", 20);
    						if(("IP").equals(info[7]))
    						{
    							pdp.setText("IPv4");	
    						}
    						else 
    						{
    							pdp.setText(info[7]);
    						}
    						filename.setText(info[0]);
    						ipv4ApnMode.setText(info[1]);
    						ipv4RrcMode.setText(info[4]);
    						ipv4Username.setText(info[5]);
    					}
    				}
    				// Auto profiles are always read-only, whatever their position.
    				buttonlLayout.setVisibility(View.INVISIBLE);
    				setItemUnclickable();  		
    			}				
    			// Runs after the labels and sections change so the measured heights reflect the
    			// loaded content.
    			loadContentSpace();
			}			
		};
		DataManager.getInstance().getApnSettings(handler);  	 
	}
    
    public void choosePDPModeHandler(View view)
	{
		LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		// The visible button bar marks the profile as editable; otherwise the tap is ignored.
		if(buttonlLayout.getVisibility()==View.VISIBLE){
			if(("ipv4v6").equals(ipv6Support)){
				final String[] options = new String[] {"IPv4", "IPv6","IPv4v6"};
				ZteAlertDialog.showSingleChoiceDialog(
						ConnControlAPNSettingfileActivity.this, R.string.apn_pdp_type,
						options, pdpChechedId,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) 
			            	{
			    				TextView pdp=(TextView) findViewById(R.id.conn_textview_pdpmode);
			    				LinearLayout ipv4lLayout=(LinearLayout) findViewById(R.id.ipv4_layout);
			    				LinearLayout ipv6lLayout=(LinearLayout) findViewById(R.id.ipv6_layout);
			    				pdpChechedId=which;
			    				// The first option is sent as "IP". The other labels equal the
			    				// strings sent on save.
			    				if(which==0){
			    					pdpString="IP";
			    				}
			    				else 
			    				{
									pdpString=options[which];
								}
			    				pdp.setText(options[which]);
			    				if(pdpChechedId==0)
			    				{
			    					// Choosing IPv4 restores the IPv4-specific titles, in case an
			    					// earlier IPv4v6 choice replaced them with generic ones.
			    					changeTitle();
			    					ipv4lLayout.setVisibility(View.VISIBLE);
			    					ipv6lLayout.setVisibility(View.GONE);		
			    					loadContentSpace();
			    				}
			    				else if(pdpChechedId==1)
			    				{
			    					// IPv6 hides the IPv4 section, so its titles are left
			    					// unchanged.
			    					ipv4lLayout.setVisibility(View.GONE);
			    					ipv6lLayout.setVisibility(View.VISIBLE);
			    					loadContentSpace();
			    				}
			    				else 
			    				{
			    					// IPv4v6 in this layout uses the single IPv4 section with
			    					// generic titles, as loadDefaultValue does.
			    					changeTitle();
			    					ipv4lLayout.setVisibility(View.VISIBLE);
			    					ipv6lLayout.setVisibility(View.GONE);	
			    					loadContentSpace();
								}
			    				dialog.dismiss();
					        }
				});
			}
			else 
			{
				// This label set shows "IPv4&IPv6" for the third option, so the value sent is
				// mapped explicitly below instead of being taken from the label.
				final String[] options = new String[] {"IPv4", "IPv6","IPv4&IPv6"};
				ZteAlertDialog.showSingleChoiceDialog(
						ConnControlAPNSettingfileActivity.this, R.string.apn_pdp_type,
						options, pdpChechedId,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) 
			            	{
			    				TextView pdp=(TextView) findViewById(R.id.conn_textview_pdpmode);
			    				LinearLayout ipv4lLayout=(LinearLayout) findViewById(R.id.ipv4_layout);
			    				LinearLayout ipv6lLayout=(LinearLayout) findViewById(R.id.ipv6_layout);
			    				pdpChechedId=which;
			    				if(which==2){
			    					pdpString="IPv4v6";
			    				}
			    				else if(which==0){
									pdpString="IP";
								}
			    				else 
			    				{
			    					pdpString="IPv6";
								}
			    				pdp.setText(options[which]);
			    				if(pdpChechedId==0)
			    				{
			    					ipv4lLayout.setVisibility(View.VISIBLE);
			    					ipv6lLayout.setVisibility(View.GONE);
			    					loadContentSpace();
			    				}
			    				else if(pdpChechedId==1)
			    				{
			    					ipv4lLayout.setVisibility(View.GONE);
			    					ipv6lLayout.setVisibility(View.VISIBLE);
			    					loadContentSpace();
			    				}
			    				else 
			    				{
			    					ipv4lLayout.setVisibility(View.VISIBLE);
			    					ipv6lLayout.setVisibility(View.VISIBLE);
			    					loadContentSpace();
								}
			    				dialog.dismiss();
					        }
				});
			}
		}
	}
    
    public void chooseSettingfileNameHandler(View view)
    {
    	LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
			    final ShowPasswdEditText editText = new ShowPasswdEditText(ConnControlAPNSettingfileActivity.this);
			    editText.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
                editText.setTextColor(getResources().getColor(R.color.black));
                editText.setCursorVisible(true);
			    editText.setText(mFileName);
			    editText.setSingleLine();
				editText.setSelection(editText.length());
				
				// The listener is placed on the negative button, which acts as the accept action.
				// The dialog closes only when dismiss is called, so empty input keeps it open with
				// the error.
				final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.apn_profile_name, editText ,null);     
		
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TextView filename = (TextView) findViewById(R.id.conn_textview_filename);                           	   	
		        	mFileName=editText.getText().toString();
		        	if("".equals(mFileName))
		        	{
		        		UIUtils.showErrorMessage(R.string.profile_notnull, ConnControlAPNSettingfileActivity.this);
		        	}
		        	else
		        	{
		        		// Only a non-empty name reaches the label that save validation reads.
		        		filename.setText(mFileName);
		        		dialog.dismiss();
		        	}
				}
				});
		}
	}
  
    public void settingIpv4APNHandler(View view)
    {
    	LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
				final ShowPasswdEditText editText = new ShowPasswdEditText(ConnControlAPNSettingfileActivity.this);
				editText.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
                editText.setTextColor(getResources().getColor(R.color.black));
				editText.setText(ipv4ApnName);
				editText.setSingleLine();
				editText.setSelection(editText.length());
				
				// Same pattern as the name dialog: the negative button accepts, and empty input
				// keeps the dialog open.
				final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.apn, editText ,null);     
		
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					TextView apnView = (TextView) findViewById(R.id.ipv4conn_textview_currentapn);                             	   	
		        	ipv4ApnName=editText.getText().toString();
		        	if("".equals(ipv4ApnName))
		        	{
		        		UIUtils.showErrorMessage(R.string.apn_notnull, ConnControlAPNSettingfileActivity.this);
		        	}
		        	else
		        	{
		        		// The label is what saveButtonClickHandler checks for an empty or unset
		        		// APN.
		        		apnView.setText(ipv4ApnName);
		        		dialog.dismiss();
		        	}
				}
				});
			
		}

    }
    
	public void settingIpv6APNHandler(View view)
    {
    	LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
			final ShowPasswdEditText editText = new ShowPasswdEditText(ConnControlAPNSettingfileActivity.this);
			editText.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
            editText.setTextColor(getResources().getColor(R.color.black));
			editText.setText(ipv6ApnName);
			editText.setSingleLine();
			editText.setSelection(editText.length());
			
		    // Same accept pattern, writing to the IPv6 APN field and label.
		    final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.apn, editText ,null);     
		    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	TextView apnView = (TextView) findViewById(R.id.ipv6conn_textview_currentapn);                             	   	
		        ipv6ApnName=editText.getText().toString();
		        if("".equals(ipv6ApnName))
		        	{
		        		UIUtils.showErrorMessage(R.string.apn_notnull, ConnControlAPNSettingfileActivity.this);
		        	}
		        else
		        	{
		        	 apnView.setText(ipv6ApnName);
		        	 dialog.dismiss();
		        	}
		    }
		 });
		}
    }
	
	public void settingIpv4CHAPHandler(View view)
	{
		LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
				// The item order matches the index mapping used when a profile is loaded: 0 none,
				// 1 CHAP, 2 PAP.
				final int[] options = new int[] {R.string.apn_none, R.string.apn_chap,R.string.apn_pap};	
				ZteAlertDialog.showSingleChoiceDialog
				(ConnControlAPNSettingfileActivity.this,R.string.apn_authentication,options, ipv4ChapChechedId,
				new DialogInterface.OnClickListener() {		
		        	@Override
		          	public void onClick(DialogInterface dialog, int which) 
		            {
		               	TextView chap=(TextView) findViewById(R.id.ipv4conn_textview_rrcmode);
		                ipv4ChapChechedId=which;
		                // The labels are built from the same resources as the options, so which
		                // maps straight to the text shown. That localized text is also what gets
		                // stored and sent on save.
		                String []chapType=new String[3];
						chapType[0]=getString(R.string.apn_none);
			            chapType[1]=getString(R.string.apn_chap);
			            chapType[2]=getString(R.string.apn_pap);		
		                ipv4ChapString=chapType[which];
		                chap.setText(ipv4ChapString);
		                dialog.dismiss();
		            }
		         });
		}
	}
	
	public void settingIpv6CHAPHandler(View view)
	{
		LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
				// Same as the IPv4 authentication dialog, applied to the IPv6 index, field and
				// label.
				final int[] options = new int[] {R.string.apn_none, R.string.apn_chap,R.string.apn_pap};	
				ZteAlertDialog.showSingleChoiceDialog
				(ConnControlAPNSettingfileActivity.this,R.string.apn_authentication,options, ipv6ChapChechedId,
				new DialogInterface.OnClickListener() {		
		        	@Override
		          	public void onClick(DialogInterface dialog, int which) 
		            {
		               	TextView chap=(TextView) findViewById(R.id.ipv6conn_textview_rrcmode);
		                ipv6ChapChechedId=which;
		                String []chapType=new String[3];
						chapType[0]=getString(R.string.apn_none);
			            chapType[1]=getString(R.string.apn_chap);
			            chapType[2]=getString(R.string.apn_pap);		
		                ipv6ChapString=chapType[which];
		                chap.setText(ipv6ChapString);
		                dialog.dismiss();
		            }
		         });
		}
	}
	
	public void settingIpv4UsernameHandler(View view)
    {
		LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
			    final ShowPasswdEditText editText = new ShowPasswdEditText(ConnControlAPNSettingfileActivity.this);
			    editText.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
                editText.setTextColor(getResources().getColor(R.color.black));
			    editText.setText(ipv4UserName);
			    editText.setSingleLine();
				editText.setSelection(editText.length());
				
				final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.apn_user_name, editText ,null);     
		
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					TextView userNameView = (TextView) findViewById(R.id.ipv4conn_textview_username);                             	   	
		        	ipv4UserName=editText.getText().toString();
		        	if("".equals(ipv4UserName))
		        	{
		        		// An empty user name is refused, so once set, a user name cannot be
		        		// cleared through this dialog.
		        		UIUtils.showErrorMessage(R.string.username_notnull, ConnControlAPNSettingfileActivity.this);
		        	}
		        	else
		        	{
		        		userNameView.setText(ipv4UserName);
		        		dialog.dismiss();
		        	}
				}
				});
		}
    }
	public void settingIpv6UsernameHandler(View view)
    {
		LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
			final ShowPasswdEditText editText = new ShowPasswdEditText(ConnControlAPNSettingfileActivity.this);
			editText.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
            editText.setTextColor(getResources().getColor(R.color.black));
			// The input type is set to plain text so this field does not inherit masking.
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_NORMAL);  
			editText.setText(ipv6UserName);
			editText.setSingleLine(true);
			editText.setSelection(editText.length());
			    
			final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.apn_user_name, editText ,null);     
			    
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				TextView userNameView = (TextView) findViewById(R.id.ipv6conn_textview_username);                             	   	
			    ipv6UserName=editText.getText().toString();
			    if("".equals(ipv6UserName))
			    {
			    	UIUtils.showErrorMessage(R.string.username_notnull, ConnControlAPNSettingfileActivity.this);
			    }
			    else
			    {
			    	userNameView.setText(ipv6UserName);
	        		dialog.dismiss();
	        	}
				}
				});
		}
    }
	
	public void settingIpv4PWDHandler(View view)
    {
		
    	LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
		    // The eye icon is given explicit bounds because setCompoundDrawables draws nothing for
		    // a drawable without bounds.
		    final Drawable see_off =getResources().getDrawable(R.drawable.see_off);
		    final ShowPasswdEditText replacePwd=new ShowPasswdEditText(ConnControlAPNSettingfileActivity.this);
		    replacePwd.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
            replacePwd.setTextColor(getResources().getColor(R.color.black));
		    replacePwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    see_off.setBounds( 0, 0, see_off.getMinimumWidth(), see_off.getMinimumHeight());	
		    replacePwd.setCompoundDrawables( null, null, see_off, null);
		        replacePwd.setText(ipv4Password);
			    replacePwd.setSingleLine(true);
			    replacePwd.setSelection(replacePwd.length());
			    // The field opens masked, with the password already filled in for editing.
			    replacePwd.showPassword(false);
			    final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.apn_password, replacePwd ,null);     
			    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			    	TextView ipv4Pwd = (TextView) findViewById(R.id.ipv4conn_textview_pwd);                             	   	
			        ipv4Password=replacePwd.getText().toString();
			        if("".equals(ipv4Password))
			        	{
			        		UIUtils.showErrorMessage(R.string.pwd_notnull, ConnControlAPNSettingfileActivity.this);
			        	}
			        else
			        	{
			        		ipv4Pwd.setText(ipv4Password);
			        		// Password input type on the label keeps the saved value masked on
			        		// screen.
			        		ipv4Pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			        		dialog.dismiss();
			        	}
			    }
			    });            	
		}

    }
	
	public void settingIpv6PWDHandler(View view)
    {
		
    	LinearLayout buttonlLayout=(LinearLayout) findViewById(R.id.apn_button_layout);
		if(buttonlLayout.getVisibility()==View.VISIBLE){
		    final Drawable see_off =getResources().getDrawable(R.drawable.see_off);
		    final ShowPasswdEditText replacePwd=new ShowPasswdEditText(ConnControlAPNSettingfileActivity.this);
			replacePwd.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
            replacePwd.setTextColor(getResources().getColor(R.color.black));
		    // Same set-up as the IPv4 password dialog, writing to the IPv6 field and label.
		    replacePwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    see_off.setBounds( 0, 0, see_off.getMinimumWidth(), see_off.getMinimumHeight());	
		    replacePwd.setCompoundDrawables( null, null, see_off, null);
		    replacePwd.setText(ipv6Password);
			replacePwd.setSingleLine(true);
			replacePwd.setSelection(replacePwd.length());
			replacePwd.showPassword(false);
			final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(ConnControlAPNSettingfileActivity.this, R.string.apn_password, replacePwd ,null);     
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView ipv6Pwd = (TextView) findViewById(R.id.ipv6conn_textview_pwd);                             	   	
			    ipv6Password=replacePwd.getText().toString();
			    if("".equals(ipv6Password))
			    	{
			    		UIUtils.showErrorMessage(R.string.pwd_notnull, ConnControlAPNSettingfileActivity.this);
			    	}
			    else
			    	{
			    		ipv6Pwd.setText(ipv6Password);
			    		ipv6Pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    		dialog.dismiss();
			    	}
			}
			});            	
		}

    }
	
	/**
	 * Sizes the filler view so the title, content and button bar fill the screen height, then
	 * decides whether the button bar is shown. The local count is always 0, so adding it changes
	 * none of the sizes.
	 */
	protected void loadContentSpace(){
		int count=0;

		LinearLayout layout = (LinearLayout)this.findViewById(R.id.apn_content_layout);
        // An UNSPECIFIED spec with size 0 makes each layout report its natural size regardless of
        // the current screen.
        int w = View.MeasureSpec.makeMeasureSpec(0,
            			View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
            			View.MeasureSpec.UNSPECIFIED);
        layout.measure(w, h);
        int contentWidth=layout.getMeasuredWidth()+count;
        int contentHeight=layout.getMeasuredHeight();
        Log.i("height", contentWidth+" "+contentHeight);
    
        LinearLayout buttonLayout = (LinearLayout)this.findViewById(R.id.apn_button_layout);
        buttonLayout.measure(w, h);
        int buttonWidth=buttonLayout.getMeasuredWidth()+count;
        int buttonHeight=buttonLayout.getMeasuredHeight();
        Log.i("button", buttonWidth+" "+buttonHeight); 
        
        LinearLayout titleLayout = (LinearLayout)this.findViewById(R.id.title_layout);
        titleLayout.measure(w, h);
        int titleWidth=titleLayout.getMeasuredWidth()+count;
        int titleHeight=titleLayout.getMeasuredHeight();
        Log.i("title", titleWidth+" "+titleHeight);
        
      
        Point point = getScreenSize();        
        View otherlayout = findViewById(R.id.apn_other_layout);
        
		// Example: screen height 1280, title 100, content 900 and buttons 150 leave a filler 130
		// high. A negative remainder becomes 0, so the filler never gets a negative height.
		if((point.y - titleHeight - contentHeight - buttonHeight+count)>0)
		{
        	android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(point.x,point.y - titleHeight - contentHeight - buttonHeight+count);
       	 	otherlayout.setLayoutParams(params);
		}
		else
		{
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(point.x,0);
			otherlayout.setLayoutParams(params);
		}
		// Edits of profiles past the defaultApnSize defaults, other than checkedId, show the
		// buttons, except in auto mode. New profiles also get the arrows that mark rows as editable.
		if ((position>=defaultApnSize) && (checkedId!=position) && !(("auto").equals(mode)))
        {        	
        	buttonLayout.setVisibility(View.VISIBLE);
        } 
		else if(("create_new_file").equals(type))
		{
			// New profiles are always editable, so the edit arrows appear as well.
			buttonLayout.setVisibility(View.VISIBLE);
			setArrowVisibility();
		}
	}
	
	/**
	 * Shows the arrows that mark rows as editable. The PDP row stays disabled when the device
	 * supports IPv4 only, since there is nothing else to choose.
	 */
	public void setArrowVisibility(){
		LinearLayout pdpLinearLayout=(LinearLayout) findViewById(R.id.conn_pdpmode);
		ImageButton pdpImageButton=(ImageButton) findViewById(R.id.pdpArrow);
		if(("ipv4").equals(ipv6Support)){
			pdpImageButton.setVisibility(View.INVISIBLE);
	    	pdpLinearLayout.setEnabled(false);
		}
		else 
		{	
			pdpImageButton.setVisibility(View.VISIBLE);
	    	pdpLinearLayout.setEnabled(true);
		}
		
		ImageButton filenameImageButton=(ImageButton) findViewById(R.id.filenameArrow);
    	filenameImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv4ApnImageButton=(ImageButton) findViewById(R.id.ipv4ApnArrow);
		ipv4ApnImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv4ChapImageButton=(ImageButton) findViewById(R.id.ipv4ChapArrow);
		ipv4ChapImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv4UsernameImageButton=(ImageButton) findViewById(R.id.ipv4UsernameArrow);
		ipv4UsernameImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv4PwdImageButton=(ImageButton) findViewById(R.id.ipv4PwdArrow);
		ipv4PwdImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv6ApnImageButton=(ImageButton) findViewById(R.id.ipv6ApnArrow);
		ipv6ApnImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv6ChapImageButton=(ImageButton) findViewById(R.id.ipv6ChapArrow);
		ipv6ChapImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv6UsernameImageButton=(ImageButton) findViewById(R.id.ipv6UsernameArrow);
		ipv6UsernameImageButton.setVisibility(View.VISIBLE);
		ImageButton ipv6PwdImageButton=(ImageButton) findViewById(R.id.ipv6PwdArrow);
		ipv6PwdImageButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Disables every row, including the PDP row, for read-only profiles. The handlers also check
	 * the button bar, so this adds a second guard.
	 */
	public void setItemUnclickable(){
		
		LinearLayout pdpLinearLayout=(LinearLayout) findViewById(R.id.conn_pdpmode);
		pdpLinearLayout.setEnabled(false);
		LinearLayout mfileLinearLayout=(LinearLayout) findViewById(R.id.conn_mfile);
		mfileLinearLayout.setEnabled(false);
		LinearLayout ipv4ApnLinearLayout=(LinearLayout) findViewById(R.id.ipv4conncontrol_layout_apn);
		ipv4ApnLinearLayout.setEnabled(false);
		LinearLayout ipv4ChapLinearLayout=(LinearLayout) findViewById(R.id.ipv4conncontrol_layout_rrc);
		ipv4ChapLinearLayout.setEnabled(false);
		LinearLayout ipv4UsernameLinearLayout=(LinearLayout) findViewById(R.id.ipv4conncontrol_layout_username);
		ipv4UsernameLinearLayout.setEnabled(false);
		LinearLayout ipv4PwdLinearLayout=(LinearLayout) findViewById(R.id.ipv4conncontrol_layout_pwd);
		ipv4PwdLinearLayout.setEnabled(false);
		LinearLayout ipv6ApnLinearLayout=(LinearLayout) findViewById(R.id.ipv6conncontrol_layout_apn);
		ipv6ApnLinearLayout.setEnabled(false);
		LinearLayout ipv6ChapLinearLayout=(LinearLayout) findViewById(R.id.ipv6conncontrol_layout_rrc);
		ipv6ChapLinearLayout.setEnabled(false);
		LinearLayout ipv6UsernameLinearLayout=(LinearLayout) findViewById(R.id.ipv6conncontrol_layout_username);
		ipv6UsernameLinearLayout.setEnabled(false);
		LinearLayout ipv6PwdLinearLayout=(LinearLayout) findViewById(R.id.ipv6conncontrol_layout_pwd);
		ipv6PwdLinearLayout.setEnabled(false);
	}
	
	 /**
	  * Replaces the values set in onCreate once the configuration arrives. Because the request is
	  * asynchronous, checks made before it returns use the older values.
	  */
	 public void getDefaultApnInfo()
	    {
			ResponseHandler<WifiMonitorConfig> configHandler = new ResponseHandler<WifiMonitorConfig>()
			{
				@Override
				protected void onSuccess(WifiMonitorConfig data) 
				{
					defaultApnSize=data.getApn_attr_default_apn_size();
					ipv6Support=data.getPppd_attr_ipv6_support();
				}
			};
			DataManager.getInstance().getWifiMonitorConfig(configHandler);
	    }
		/**
		 * For IPv4v6 (index 2), the single visible section carries both address families, so it
		 * gets generic titles; otherwise it gets IPv4-specific ones. setText replaces the required
		 * marker, so the marker is appended again in both branches.
		 */
		public void changeTitle(){
			TextView apnModeTitle=(TextView) findViewById(R.id.ipv4conn_apn);
			TextView rrcModeTitle=(TextView) findViewById(R.id.ipv4conn_authentication);
			TextView usernameTitle=(TextView) findViewById(R.id.ipv4conn_username);
			TextView pwdTitle=(TextView) findViewById(R.id.ipv4conn_pwd);
			if(pdpChechedId==2)
			{
				apnModeTitle.setText(getString(R.string.apn));
				rrcModeTitle.setText(getString(R.string.apn_authentication));
				usernameTitle.setText(getString(R.string.apn_user_name));
				pwdTitle.setText(getString(R.string.apn_password));
				UIUtils.setAppendRedStar((TextView) findViewById(R.id.ipv4conn_apn));
			}
			else 
			{
				apnModeTitle.setText(getString(R.string.apn_ipv4_apn));
				rrcModeTitle.setText(getString(R.string.apn_authentication_ipv4));
				usernameTitle.setText(getString(R.string.apn_user_name_ipv4));
				pwdTitle.setText(getString(R.string.apn_password_ipv4));
				UIUtils.setAppendRedStar((TextView) findViewById(R.id.ipv4conn_apn));
			}

		}
}
