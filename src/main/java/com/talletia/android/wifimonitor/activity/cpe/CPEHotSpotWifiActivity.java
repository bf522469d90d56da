/*
 * Shows a hotspot Wi-Fi screen with the main and secondary SSID, the multi-SSID switch, a list of
 * attached devices that refreshes every second while the screen is in front, and a MAC block list.
 * Each part is filled by an asynchronous DataManager request whose ResponseHandler writes the
 * result into the layout. The attached-device list comes from two chained requests:
 * getAccessDevicesInfo fetches the stations, then getAccessDevicesHostNameInfo matches them
 * against stored host names. Rows carry buttons that call blockDevice and replaceHostname.
 * blockDevice edits the shared macFilter and hostNameFilter strings, which getMacFilterInfo fills,
 * and its removal path relies on that having happened. Switch changes go through confirm dialogs
 * and end in relogin.
 */
package com.talletia.android.wifimonitor.activity.cpe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.cpe.DeviceInfo;
import com.talletia.android.wifimonitor.datamng.data.cpe.DevicesList;
import com.talletia.android.wifimonitor.datamng.data.cpe.HostNameInfo;
import com.talletia.android.wifimonitor.datamng.data.cpe.HostNameList;
import com.talletia.android.wifimonitor.datamng.data.cpe.MacFilterInfo;
import com.talletia.android.wifimonitor.datamng.data.cpe.WifiBasic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onResume is paired with onPause: each resume creates a new Timer and each pause cancels it, so
 * polling runs only while the activity is in front.
 */
public class CPEHotSpotWifiActivity extends AbstractActivity
{

    private static final String TAG = "CPEHotSpotWifiActivity";

    /**
     * A new Timer is created in accessDevicesInfoRefresh on every resume and cancelled in onPause.
     * A cancelled java.util.Timer cannot take new tasks, so a fresh one is needed on each resume.
     */
    private Timer timer;

    /**
     * These are semicolon-separated block lists as last read by getMacFilterInfo in ACL mode 2.
     * blockDevice edits them and sends both back, so the nth host name pairs with the nth MAC.
     */
    private String hostNameFilter, macFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpe_hotspotwifi);
        // The manual Wi-Fi switch shows only when the config flag equals 1; any other value hides
        // it. This is checked once at creation, while the multi-SSID checkbox is checked again on
        // every resume.
        if (DataManager.getInstance().getConfig().getWifi_attr_support_manual_switch().intValue() == 1)
        {
            findViewById(R.id.hotspot_wifi_switch).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.hotspot_wifi_switch).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading runs before the timer starts. The timer's first tick has no delay, so a second
        // attached-device request follows right after the one loadDefaultValue sends.
        loadDefaultValue();
        accessDevicesInfoRefresh();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the one-second polling. Without this, ticks would keep posting requests to the UI
        // thread after the screen leaves the foreground.
        timer.cancel();
    }

    protected void accessDevicesInfoRefresh()
    {
        timer = new Timer();
        // The task runs every 1000 ms with no initial delay. It runs on the Timer's background
        // thread, so it hands the request to runOnUiThread, where the handlers may touch views.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getAccessDevicesInfo();
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void loadDefaultValue()
    {
        // The steps run in this order: SSID state, the config-driven checkbox, power-save text,
        // attached devices, block list, then a reset of the scroll position.
        getMultiSSIDSwitch();
        if (DataManager.getInstance().getConfig().getWifi_attr_support_multi_ssid().intValue() == 1)
        {
            findViewById(R.id.hotspot_ssid_checkbox).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.hotspot_ssid_checkbox).setVisibility(View.GONE);
        }
        // Device type 0 and type 1 pick different power-save texts. Any other type leaves the text
        // set in the layout.
        if (DataManager.getInstance().getDeviceType() == 0)
        {
            ((TextView)findViewById(R.id.hotspot_powersetting_info)).setText(R.string.power_save_value_cpe);
        }
        else if (DataManager.getInstance().getDeviceType() == 1)
        {
            ((TextView)findViewById(R.id.hotspot_powersetting_info)).setText(R.string.power_save_value_ufi);
        }
        getAccessDevicesInfo();
        getMacFilterInfo();
        final ScrollView scrollView = (ScrollView)findViewById(R.id.hotspot_scrollview);

        // The scroll is posted to the view's message queue, so it runs after the pending layout
        // pass rather than before it.
        scrollView.post(new Runnable()
        {
            public void run()
            {
                scrollView.scrollTo(0, 0);
            }
        });

    }

    // mSSID开关状态与SSID名称显示
    protected void getMultiSSIDSwitch()
    {
        final CheckBox multiSSIDSwitch = (CheckBox)findViewById(R.id.hotspot_multissid_switch);
        final TextView main_SSID = (TextView)findViewById(R.id.hotspot_mainssid);
        final TextView m_SSID = (TextView)findViewById(R.id.hotspot_secondaryssid);
        // m_ssid_enable 1 checks the switch and 0 clears it; any other value leaves the checkbox
        // as it was. The secondary SSID row is hidden only for 0 and shown for every other value.
        ResponseHandlerInterface handler = new ResponseHandler<WifiBasic>(this)
        {
            @Override
            public void onSuccess(WifiBasic data)
            {
                if (1 == data.getM_ssid_enable().intValue())
                {
                    multiSSIDSwitch.setChecked(true);
                }
                else if (data.getM_ssid_enable().intValue() == 0)
                {
                    multiSSIDSwitch.setChecked(false);
                }
                main_SSID.setText(data.getSSID1());
                m_SSID.setText(data.getM_SSID());
                if (data.getM_ssid_enable() == 0)
                {
                    findViewById(R.id.hotspot_mssid).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.hotspot_mssid).setVisibility(View.VISIBLE);
                }
            }
        };
        DataManager.getInstance().getWifiBasic(handler);
    }

    // 设备主机名称信息展示
    protected void getAccessDevicesHostNameInfo(final List<DeviceInfo> accessDeviceList)
    {
        final ListView listview = (ListView)findViewById(R.id.hotspot_accessdevice_list);
        // The shown list is built from two sources matched by MAC: the stored host names fetched
        // here and the stations passed in.
        ResponseHandler<HostNameList> hostNameHandler = new ResponseHandler<HostNameList>()
        {
            @Override
            public void onSuccess(HostNameList data)
            {
                boolean removeFlag = false;
                boolean addFlag = false;
                int i, j;
                List<HostNameInfo> hostNameInfo = data.getDevices();
                int hostNameListSize = hostNameInfo.size();
                // The first pass drops stored names whose MAC is not among the attached stations.
                // After a removal, i steps back and the bound shrinks, so the element that slid
                // into slot i is tested next. Example: names for A, B and C with stations A and C.
                // B at i=1 is removed, i goes back to 0 and then up to 1, and C is tested at its
                // new index.
                for (i = 0; i < hostNameListSize; i++)
                {
                    removeFlag = false;
                    for (j = 0; j < accessDeviceList.size(); j++)
                    {
                        if ((accessDeviceList.get(j).getMac_addr()).equals(hostNameInfo.get(i).getMac()))
                        {
                            removeFlag = true;
                        }
                    }
                    if (!removeFlag)
                    {
                        hostNameInfo.remove(i);
                        hostNameListSize--;
                        i--;
                    }
                }
                // The second pass appends an entry for each station with no stored name, built
                // from that station's own MAC and reported host name. Matching only asks whether
                // an equal MAC exists, so duplicates in either list are kept as they are.
                for (j = 0; j < accessDeviceList.size(); j++)
                {
                    addFlag = false;
                    for (i = 0; i < hostNameInfo.size(); i++)
                    {
                        if ((accessDeviceList.get(j).getMac_addr()).equals(hostNameInfo.get(i).getMac()))
                        {
                            addFlag = true;
                        }
                    }
                    if (!addFlag)
                    {
                        HostNameInfo changedhostNameInfo = new HostNameInfo();
                        changedhostNameInfo.setMac(accessDeviceList.get(j).getMac_addr());
                        changedhostNameInfo.setHostname(accessDeviceList.get(j).getHostname());
                        hostNameInfo.add(changedhostNameInfo);
                    }
                }
                // Each refresh wraps the merged list in a new HostNameList and a new adapter, so
                // all rows are rebuilt every second. The height is then recomputed because the
                // list is nested in the scrolling page.
                HostNameList hostNameList = new HostNameList();
                hostNameList.setDevices(hostNameInfo);
                DevicesListAdapter adapter = new DevicesListAdapter(CPEHotSpotWifiActivity.this, hostNameList);
                listview.setAdapter(adapter);
                setListViewHeightBasedOnChildren(listview);
                listview.setFocusable(false);
            }

            @Override
            public void onFailure(int errCode)
            {
                Log.e(TAG, "Here is exception!");
                // If the host-name request fails, the stations alone are shown, each with the name
                // it reported.
                List<HostNameInfo> hostNameInfo = new ArrayList<HostNameInfo>();
                for (int j = 0; j < accessDeviceList.size(); j++)
                {
                    HostNameInfo changedhostNameInfo = new HostNameInfo();
                    changedhostNameInfo.setMac(accessDeviceList.get(j).getMac_addr());
                    changedhostNameInfo.setHostname(accessDeviceList.get(j).getHostname());
                    hostNameInfo.add(changedhostNameInfo);
                }
                HostNameList hostNameList = new HostNameList();
                hostNameList.setDevices(hostNameInfo);
                DevicesListAdapter adapter = new DevicesListAdapter(CPEHotSpotWifiActivity.this, hostNameList);
                listview.setAdapter(adapter);
                setListViewHeightBasedOnChildren(listview);
                listview.setFocusable(false);
                Log.e(TAG, "Here is exception END!");
            }
        };
        DataManager.getInstance().getCurrentlyAttachedDevicesHostNameList(hostNameHandler);
    }

    protected void getAccessDevicesInfo()
    {
        // Only onSuccess is overridden, so a failed request falls to ResponseHandler's default
        // handling. The list is rebuilt only when stations arrive.
        ResponseHandler<DevicesList> handlerDevices = new ResponseHandler<DevicesList>()
        {
            @Override
            public void onSuccess(DevicesList data)
            {
                // Starts the second request; the station list is captured by the host-name handler
                // for the merge.
                getAccessDevicesHostNameInfo(data.getStation_list());
            }
        };
        DataManager.getInstance().getCurrentlyAttachedDevicesInfo(handlerDevices);
    }

    // 黑名单设备列表信息展示
    protected void getMacFilterInfo()
    {
        final ListView blackDevices = (ListView)findViewById(R.id.hotspot_blackdevice_list);
        final LinearLayout blackDevicesTitleGone = (LinearLayout)findViewById(R.id.hotspot_blackdevice_title_gone);
        ResponseHandler<MacFilterInfo> filterHandler = new ResponseHandler<MacFilterInfo>(this)
        {
            @Override
            protected void onSuccess(MacFilterInfo data)
            {
                // A null or empty MAC block list hides both the title and the list. With entries,
                // only ACL_mode 2 shows and fills them; in any other mode the views keep their
                // previous visibility and the shared filters are not updated.
                if (data.getWifi_mac_black_list() == null || data.getWifi_mac_black_list().isEmpty())
                {
                    blackDevicesTitleGone.setVisibility(View.GONE);
                    blackDevices.setVisibility(View.GONE);
                }
                else if (2 == data.getACL_mode().intValue())
                {
                    blackDevicesTitleGone.setVisibility(View.VISIBLE);
                    blackDevices.setVisibility(View.VISIBLE);
                    // These copies are what blockDevice edits, so each block or unblock starts
                    // from the last list read in mode 2.
                    macFilter = data.getWifi_mac_black_list();
                    hostNameFilter = data.getWifi_hostname_black_list();
                    DevicesBlockListAdapter adapter = new DevicesBlockListAdapter(CPEHotSpotWifiActivity.this, data);
                    blackDevices.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(blackDevices);
                    blackDevices.setFocusable(false);
                }
            }
        };
        DataManager.getInstance().getMacFilterInfo(filterHandler);
    }

    // WIFI开关事件设置
    public void onClickWifiSwitch(final View target)
    {
        // Only turning the switch off is handled; a tap that leaves the toggle checked does
        // nothing here.
        if (!((ToggleButton)target).isChecked())
        {
            final CheckBox multiSSIDSwitch = (CheckBox)findViewById(R.id.hotspot_multissid_switch);
            // Success and failure both call relogin, so the screen ends the same way whichever
            // reply arrives.
            ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(this)
            {
                @Override
                public void onSuccess(CommonResult data)
                {
                    relogin();
                }

                @Override
                public void onFailure(int errCode)
                {
                    relogin();
                }
            };
            // On confirm, the first argument is 1 only when the multi-SSID checkbox is both
            // visible and checked, and the second argument is 0. On cancel, the toggle is set back
            // to checked to undo the tap.
            ZteAlertDialog.showConfirmDialog(this, R.string.prompt,
                    getString(R.string.cpe_wifi_disconnect), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if ((multiSSIDSwitch.getVisibility() == View.VISIBLE) && (multiSSIDSwitch.isChecked()))
                            {
                                DataManager.getInstance().setWifiBasicMultiSSIDSwitch(1, 0, handler);
                            }
                            else
                            {
                                DataManager.getInstance().setWifiBasicMultiSSIDSwitch(0, 0, handler);
                            }
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ((ToggleButton)findViewById(R.id.hotspot_wifi_switch)).setChecked(true);
                        }
                    });
        }
    }

    // mSSID开关事件设置
    public void onClickMultiSSIDSwitch(final View target)
    {
        // As with the Wi-Fi switch, both outcomes end in relogin.
        ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(this)
        {
            @Override
            public void onSuccess(CommonResult data)
            {
                relogin();
            }

            @Override
            public void onFailure(int errCode)
            {
                relogin();
            }
        };
        // The checkbox has already changed state when the tap arrives, so its new state is sent: 1
        // when now checked, 0 otherwise, with second argument 1. Cancel inverts the checkbox to
        // restore the state before the tap.
        ZteAlertDialog.showConfirmDialog(this, R.string.prompt,
                getString(R.string.wifi_disconnect_confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (((CheckBox)target).isChecked())
                        {
                            DataManager.getInstance().setWifiBasicMultiSSIDSwitch(1, 1, handler);
                        }
                        else
                        {
                            DataManager.getInstance().setWifiBasicMultiSSIDSwitch(0, 1, handler);
                        }
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((CheckBox)target).setChecked(!((CheckBox)target).isChecked());
                    }
                });
    }

    // SSID设置跳转
    public void onClickSSID(final View target)
    {
        Intent intent = new Intent();
        Bundle ssidBundle = new Bundle();
        // The SSID screen gets ssid_Tag 0 from here and 1 from onClickMSSID; these are the only
        // two values this activity sends.
        ssidBundle.putInt("ssid_Tag", 0);
        intent.putExtras(ssidBundle);
        intent.setClass(this, CPEHotSpotSSIDActivity.class);
        startActivity(intent);
    }

    // mSSID设置跳转
    public void onClickMSSID(final View target)
    {
        Intent intent = new Intent();
        Bundle ssidBundle = new Bundle();
        ssidBundle.putInt("ssid_Tag", 1);
        intent.putExtras(ssidBundle);
        intent.setClass(this, CPEHotSpotSSIDActivity.class);
        startActivity(intent);
    }

    // 节电模式设置跳转
    public void onClickPowerSetting(final View target)
    {
        Intent intent = new Intent();
        intent.setClass(this, CPEHotSpotPowerSetActivity.class);
        startActivity(intent);
    }

    // 在线设备信息默认名称替换
    public void replaceHostname(final String changeHostname, final String changeMac, final int index,
            final HostNameList list)
    {
        // The editor is a single line prefilled with the current name, with the cursor at the end.
        // The length filter caps input at 32 characters.
        final EditText replaceHostName = new EditText(this);
        replaceHostName.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
        replaceHostName.setTextColor(getResources().getColor(R.color.black));
        replaceHostName.setSingleLine(true);
        replaceHostName.setText(changeHostname);
        replaceHostName.setSelection(replaceHostName.length());
        InputFilter[] filters = 
            {
                new InputFilter.LengthFilter(32)
            };
        replaceHostName.setFilters(filters);
        ZteAlertDialog.showConfirmDialog(this, R.string.dlna_name_replace, replaceHostName, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ListView listview = (ListView)findViewById(R.id.hotspot_accessdevice_list);
                // A ListView holds child views only for visible rows, so the adapter position is
                // shifted by the first visible position. Example: index 5 with first visible
                // position 3 reads child 2.
                final TextView tv = (TextView)listview.getChildAt(index - listview.getFirstVisiblePosition())
                        .findViewById(R.id.hotspot_accesslist_hostname);
                final String newName = replaceHostName.getText().toString();
                ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>()
                {
                    @Override
                    public void onSuccess(CommonResult data)
                    {
                        // Only a successful result updates both the row text and the backing list
                        // entry, so later block or rename taps on this row use the new name. A
                        // failed result goes to showUssdFailMessage instead.
                        if (data.isSuccess())
                        {
                            tv.setText(newName);
                            list.getDevices().get(index).setHostname(newName);
                        }
                        else
                        {
                            showUssdFailMessage();
                        }
                    }
                };
                DataManager.getInstance().setCurrentlyAttachedDevicesName(changeMac, newName, handler);
                
            }
        });
    }

    // 设备与主机名加入或移出黑名单
    public void blockDevice(String ACL_mode, String hostName, String macAddr)
    {
        // When adding (mode "2"), the MAC is appended after a ';' or starts the list if it was
        // null or empty. Example: "A" plus B gives "A;B".
        if ("2" == ACL_mode)
        {
            if ((macFilter != null) && !macFilter.isEmpty())
            {
                macFilter += ";" + macAddr;
            }
            else
            {
                macFilter = macAddr;
            }
            // The MAC list, already extended, tells whether there were entries: a blank host name
            // leaves its own list empty.
            if (macFilter.contains(";"))
            {
                hostNameFilter += ";" + hostName;
            }
            else
            {
                hostNameFilter = hostName;
            }
        }
        else if ("0" == ACL_mode)
        {
            // Removal covers three positions. For a later entry, the entry and its leading ';' are
            // removed. If there is no ';', the list has one entry, which is removed. Otherwise the
            // entry is first, and it goes with its trailing ';'. Example: "A;B;C" minus B gives
            // "A;C". The host name at the MAC's position goes with it, as names may be blank or
            // repeat.
            int position = Arrays.asList(macFilter.split(";")).indexOf(macAddr);
            if (macFilter.indexOf(macAddr) > 1)
            {
                macFilter = macFilter.replace(";" + macAddr, "");
            }
            else if (!macFilter.contains(";"))
            {
                macFilter = macFilter.replace(macAddr, "");
            }
            else
            {
                macFilter = macFilter.replace(macAddr + ";", "");
            }
            // Splitting with limit -1 keeps blank names, so the name list has one slot per MAC and
            // position lines up. Example: "x;;z" splits into three entries, and removing position
            // 1 leaves "x;z".
            List<String> names = new ArrayList<String>(Arrays.asList(hostNameFilter.split(";", -1)));
            names.remove(position);
            hostNameFilter = TextUtils.join(";", names);
        }
        // A successful write re-reads the block list, which redraws it and refreshes the shared
        // filter strings.
        ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this)
        {
            @Override
            public void onSuccess(CommonResult data)
            {
                if (data.isSuccess())
                {
                    getMacFilterInfo();
                }
            }
        };
        // Both paths send mode "2" with the updated lists; only the edit made to them differs.
        DataManager.getInstance().setMacFilter("2", hostNameFilter, macFilter, handler);
    }

    // 根据子项计算内嵌listview高度
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        // Each row is inflated fresh and measured with spec 0, which is MeasureSpec UNSPECIFIED
        // with size 0. The heights are summed, plus one divider between each pair of rows.
        // Example: three 48 px rows and a 2 px divider give 144 + 4 = 148. With no adapter nothing
        // changes; with zero rows the height becomes 0.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null)
        {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++)
            {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

            listView.setLayoutParams(params);
        }
    }

    // 在线设备信息列表及名称展示适配器
    public class DevicesListAdapter extends BaseAdapter
    {

        /**
         * This is the list shown, and the same object is passed to replaceHostname, which writes
         * renamed entries back into it by index.
         */
        private HostNameList list;

        private LayoutInflater mInflater; // 获取Context的LayoutInflater

        public DevicesListAdapter(Context context, HostNameList list)
        {
            this.list = list;

            // 将Context所对应的LayoutInflater装入mInflater当中
            mInflater = LayoutInflater.from(context);
        }

        // 返回列表数据条目数
        @Override
        public int getCount()
        {
            return list.getDeviceCount();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        // 获取每个条目的view
        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // The holder map keeps the row's child views under fixed keys and is stored as the
            // row's tag, so a recycled row skips findViewById.
            HashMap<String, View> holder = null;

            // 如果当前条目没有view，我们给它装入一个你设计好的列表条目的布局文件
            if (convertView == null)
            {
                holder = new HashMap<String, View>();
                convertView = mInflater.inflate(R.layout.cpe_hotspotaccesslist, null);

                // 装入listview条目的控件组件
                holder.put("hostName", convertView.findViewById(R.id.hotspot_accesslist_hostname));// 设备主机名的显示
                holder.put("blockBtn", convertView.findViewById(R.id.hotspot_accesslist_blockbutton));// 是否屏蔽
                // 针对不一样的产品形态做不同的展示变化
                if(DataManager.getInstance().getDeviceType() == 1){
                    holder.get("blockBtn").setVisibility(View.GONE);
                }else{
                    holder.get("blockBtn").setVisibility(View.VISIBLE);
                }
                holder.put("changeBtn", convertView.findViewById(R.id.hotspot_accesslist_rename));// 设备默认主机名的修改

                // 将convertView和放置的众多组件的holder绑定，convertView是一个 布局文件的外包层，是一个总的概括
                convertView.setTag(holder);
            }
            else
            {
                holder = (HashMap<String, View>)convertView.getTag();
            }

            // 不管你是新new的还是在历史记录中的，都将信息填充好，放到控件里去
            final int index = position;
            // 主机名获取是否为空
            if ((list.getDeviceNameList().get(position) != null) && !list.getDeviceNameList().get(position).isEmpty())
            {
                ((TextView)holder.get("hostName")).setText((list.getDeviceNameList().get(position)));
            }
            else
            {
                ((TextView)holder.get("hostName")).setText((list.getDeviceMacList().get(position)));
            }
            // Listeners are set on every bind, not only when a row is inflated, because a recycled
            // row must act on its new position, which index captures. The text above falls back to
            // the MAC when the name is null or empty. Block passes mode "2" with the row's stored
            // name and MAC.
            holder.get("blockBtn").setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    blockDevice("2", list.getDevices().get(index).getHostname(), list.getDevices().get(index).getMac());
                }
            });
            holder.get("changeBtn").setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    replaceHostname(list.getDevices().get(index).getHostname(), list.getDevices().get(index).getMac(),
                            index, list);
                }
            });

            return convertView;
        }
    }

    // 设备黑名单列表及名称展示适配器
    public class DevicesBlockListAdapter extends BaseAdapter
    {

        /**
         * Row i pairs entry i of the host-name block list with entry i of the MAC block list.
         */
        private MacFilterInfo list;

        private LayoutInflater mInflater; // 获取Context的LayoutInflater

        public DevicesBlockListAdapter(Context context, MacFilterInfo list)
        {
            this.list = list;

            // 将Context所对应的LayoutInflater装入mInflater当中
            mInflater = LayoutInflater.from(context);
        }

        // 返回列表数据条目数
        @Override
        public int getCount()
        {
            // The row count follows the host-name list, and each row reads the MAC list at the
            // same position.
            return list.getWifiHostnameBlackList().size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        // 获取每个条目的view
        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            HashMap<String, View> holder = null;

            // 如果当前条目没有view，我们给它装入一个你设计好的列表条目的布局文件
            if (convertView == null)
            {
                holder = new HashMap<String, View>();
                convertView = mInflater.inflate(R.layout.cpe_hotspotblacklist, null);

                // 装入listview条目的控件组件
                holder.put("hostName", convertView.findViewById(R.id.hotspot_blacklist_hostname));// 设备主机名的显示
                holder.put("deleteBtn", convertView.findViewById(R.id.hotspot_blacklist_delete));// 移出黑名单

                // 将convertView和放置的众多组件的holder绑定，convertView是一个 布局文件的外包层，是一个总的概括
                convertView.setTag(holder);
            }
            else
            {
                holder = (HashMap<String, View>)convertView.getTag();
            }

            // 不管你是新new的还是在历史记录中的，都将信息填充好，放到控件里去
            final int index = position;

            // A null or empty blocked name shows the blocked MAC instead.
            if ((list.getWifiHostnameBlackList().get(position) != null)
                    && !list.getWifiHostnameBlackList().get(position).isEmpty())
            {
                ((TextView)holder.get("hostName")).setText((list.getWifiHostnameBlackList().get(position)));
            }
            else
            {
                ((TextView)holder.get("hostName")).setText((list.getWifiMacBlackList().get(position)));
            }

            // Delete passes mode "0" with this row's name and MAC. blockDevice finds the MAC's
            // position in macFilter and removes the name at that same position.
            holder.get("deleteBtn").setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    blockDevice("0",
                            list.getWifiHostnameBlackList().get(index),
                            list.getWifiMacBlackList().get(index));
                }
            });

            return convertView;
        }
    }

}
