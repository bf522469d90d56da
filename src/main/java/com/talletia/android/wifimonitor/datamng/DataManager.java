/*
 * Builds every query and setting request that the app sends to the Wi-Fi gateway's web server, and
 * sends them all through one shared asynchronous HTTP client. Each public method fills
 * RequestParams with either a goformId, for changes posted to SET_CMD, or a cmd list, for reads
 * fetched from GET_CMD. It then hands them to sendRequest, which works out the gateway address
 * from the phone's DHCP lease on every call and returns null when there is none. Writes to
 * messages, phone books and the data connection then start a Timer that moves to the UI thread and
 * queries the device again until a final state arrives, and only then does the caller's handler
 * get onSuccess. The single instance also holds the WifiMonitorConfig that getDeviceType reads.
 */
package com.talletia.android.wifimonitor.datamng;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Time;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.component.SysApplication;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.WifiMonitorConfig;
import com.talletia.android.wifimonitor.datamng.data.message.MessageStatus;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBookState;
import com.talletia.android.wifimonitor.datamng.data.ufi.UfiConnectState;
import com.talletia.android.wifimonitor.datamng.data.update.UpdateState;
import com.talletia.android.wifimonitor.datamng.data.update.UpgradeProcess;
import com.talletia.android.wifimonitor.datamng.data.update.VersionState;
import com.talletia.android.wifimonitor.utils.TimerUtils;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 后台数据管理类，用于处理Wi-Fi网关与界面的所有交互。 该类为单例类，用于接收WEB服务器返回数据，并将返回的结果转换成相应的数据类，回调接口。
 */
public class DataManager {
    /**
     * Product-type values. getDeviceType returns config.getProductType(), so callers can compare
     * its result with these two ints.
     */
    public static final int DEVICE_CPE = 0;
    public static final int DEVICE_UFI = 1;

    public static final int BATTERYN = 0;
    public static final int BATTERYB = 1;

    public static final String LOGIN_STATE = "LOGIN_STATE";
    public static final String HAS_NEW_VERSION = "HAS_NEW_VERSION";
    public static final String HAS_NEW_MESSAGE = "HAS_NEW_MESSAGE";
    public static final String OVERFLOW_BEYOND = "OVERFLOW_BEYOND";
    public static final String OVERFLOW_LIMIT = "OVERFLOW_LIMIT";
    public static final String MESSAGE_TOTAL = "MESSAGE_TOTAL";
    public static final String UPGRADE_STATE = "UPGRADE_STATE";
    public static final String UPGRADE_PROGRESS = "UPGRADE_PROGRESS";
    public static final String UPGRADE_SUCCESS = "UPGRADE_SUCCESS";
    public static final String POLLING_STATE = "POLLING_STATE";

    private static final String TAG = "DataManager";

    /**
     * HTTP请求地址：AT命令查询
     */
    private static final String GET_CMD = "/goform/goform_get_cmd_process";
    /**
     * HTTP请求地址：AT命令设置
     */
    private static final String SET_CMD = "/goform/goform_set_cmd_process";

    /**
     * Created on the first call to getInstance and kept for the life of the process. The client,
     * its headers, the Wi-Fi manager and the config are therefore shared by every caller in the
     * app.
     */
    private static DataManager instance = null;
    /**
     * Starts as a new WifiMonitorConfig and is replaced only through setConfig. getDeviceType
     * reads the product type from it, so a call made before setConfig sees whatever the default
     * object holds.
     */
    private WifiMonitorConfig config = null;

    /**
     * Looked up lazily by getGateway on its first call and reused on every later call. It stays
     * null until a request is first made.
     */
    private WifiManager wifiMng;

    /**
     * One client serves every request. A header added to it, such as the Referer written in
     * sendRequest, therefore carries over to every later request, including the QR code downloads
     * that do not go through sendRequest.
     */
    private AsyncHttpClient client = null;

    /**
     * synchronized so that two threads calling at the same moment cannot each build an instance.
     * The lock is taken on every call, not only the first, which is cheap for the small number of
     * calls made here.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object and the client is built exactly
     * once.
     */
    private DataManager() {
        // Requests run at the same time. Each gets a context of its own over the client's shared
        // one, so that none reads the connection of another that has already been released.
        client = new AsyncHttpClient() {
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                    Context context) {
                // A BasicHttpContext given a parent looks up attributes in itself first and only
                // then in the shared parent. Whatever the library stores for one request therefore
                // lands in that request's own wrapper, while values set on the client's context
                // are still visible.
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                        contentType, responseHandler, context);
            }
        };
        client.setTimeout(10000); // set timeout to 10s
        config = new WifiMonitorConfig();
    }

    /**
     * 发送消息。
     * @param phoneNumber 目标手机号码
     * @param timestamp 消息发送的时间戳
     * @param message 消息内容
     * @param messageId 消息ID
     * @param encodeType 编码类型
     * @param handler 回调接口
     * @return 请求Handler
     */
    public RequestHandle sendSMS(String phoneNumber, Time timestamp, String message,
            long messageId, String encodeType, StateCheckHandler<MessageStatus> handler) {
        // Handles the SEND_SMS reply. onSendSuccess always gets the raw result first. A success
        // result then starts status polling for sms_cmd 4. A failure result is turned into
        // ERROR_CODE_NETWORK, so the caller sees onSendSuccess followed by onFailure for the same
        // request.
        ResponseHandler<CommonResult> sendhandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckMessageState(handler, 4);
                } else {
                    handler.onFailure(ResponseHandler.ERROR_CODE_NETWORK);
                }
            }
        };
        RequestParams params = new RequestParams();
        params.add("goformId", "SEND_SMS");
        params.add("Number", phoneNumber);

        // yy;mm;dd;hh;mm;ss;-<GMT offset>;
        Locale currentLocale = Locale.getDefault();
        // Time.month counts from 0, hence the +1, and the year is cut to two digits. gmtoff is in
        // seconds, and integer division keeps whole hours: 28800 gives +8, -18000 gives -5 and
        // 19800 gives +5. An offset of exactly 0 takes the else branch and is written as -0.
        params.add("sms_time", String.format(currentLocale, "%02d;%02d;%02d;%02d;%02d;%02d;%s%d;",
                timestamp.year % 100, timestamp.month + 1, timestamp.monthDay, timestamp.hour,
                timestamp.minute, timestamp.second, timestamp.gmtoff > 0 ? "+" : "-",
                Math.abs(timestamp.gmtoff) / 3600));

        params.add("MessageBody", message);
        // The caller's messageId is sent as the decimal text of the long. This method does not
        // check it against ids already on the device.
        params.add("ID", String.valueOf(messageId));
        params.add("encode_type", encodeType);
        // Passing SET_CMD makes sendRequest use POST. The result is null, and the handler is never
        // called, when no Wi-Fi gateway can be resolved.
        return this.sendRequest(SET_CMD, params, sendhandler);
    }

    /**
     * 存储消息
     *
     * @param location 消息存储位置
     * @param phoneNumber 消息关联的电话号码
     * @param timestamp 消息发送的时间戳
     * @param message 消息内容
     * @param tags 消息状态
     * @param encodeType 编码类型
     * @param messageId 消息索引
     * @param handler 回调接口
     * @param isGroupDraft 是否是群组草稿
     * @return 请求Handler
     */
    public RequestHandle saveSMS(int location, String phoneNumber, Time timestamp, String message,
            int tags, String encodeType, long messageId,
            StateCheckHandler<MessageStatus> handler, boolean isGroupDraft) {
        // Same result handling as sendSMS: the raw result goes to onSendSuccess, then either
        // status polling for sms_cmd 4 starts on success or ERROR_CODE_NETWORK follows on failure.
        ResponseHandler<CommonResult> sendhandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckMessageState(handler, 4);
                } else {
                    handler.onFailure(ResponseHandler.ERROR_CODE_NETWORK);
                }
            }
        };
        RequestParams params = new RequestParams();
        // The parameter names differ from SEND_SMS (SMSNumber, SMSMessage, Index), although the
        // values are of the same kind. The location and tags ints are sent as decimal text.
        params.add("goformId", "SAVE_SMS");
        params.add("location", String.valueOf(location));
        params.add("tags", String.valueOf(tags));
        params.add("SMSNumber", phoneNumber);
        params.add("SMSMessage", message);
        params.add("Index", String.valueOf(messageId));
        params.add("encode_type", encodeType);

        // yy;mm;dd;hh;mm;ss;-<GMT offset>;
        Locale currentLocale = Locale.getDefault();
        params.add("sms_time", String.format(currentLocale, "%02d;%02d;%02d;%02d;%02d;%02d;%s%d;",
                timestamp.year % 100, timestamp.month + 1, timestamp.monthDay, timestamp.hour,
                timestamp.minute, timestamp.second, timestamp.gmtoff > 0 ? "+" : "-",
                Math.abs(timestamp.gmtoff) / 3600));
        // Group drafts get an extra draft_group_id taken from the timestamp itself. toMillis(true)
        // ignores the daylight-saving flag and returns epoch milliseconds, so two drafts saved
        // with the same Time share one id.
        if (isGroupDraft) {
            params.add("draft_group_id", String.valueOf(timestamp.toMillis(true)));
        }
        return this.sendRequest(SET_CMD, params, sendhandler);
    }

    /**
     * 删除消息。
     *
     * @param ids 消息id列表
     * @param handler 回调接口
     * @return 请求Handler
     */
    public RequestHandle deleteSMS(List<Long> ids, StateCheckHandler<MessageStatus> handler) {

        // A null or empty list returns null before any request is built, so the handler is never
        // called. Callers must read null as "nothing was sent".
        if ((ids == null) || ids.size() == 0) {
            return null;
        }

        // Unlike sendSMS, a non-success result is reported only through onSendSuccess. No
        // onFailure follows and no polling starts. A success result polls sms_cmd 6.
        ResponseHandler<CommonResult> sendhandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckMessageState(handler, 6);
                }
            }
        };

        // get all id number to delete
        StringBuilder idsBuilder = new StringBuilder();
        // Joins the ids with a trailing separator, so [3, 7] becomes "3;7;". Order follows the
        // list and duplicates are kept.
        for (int i = 0; i < ids.size(); ++i) {
            idsBuilder.append(ids.get(i));
            idsBuilder.append(";");
        }
        RequestParams params = new RequestParams();
        params.add("goformId", "DELETE_SMS");
        params.add("msg_id", idsBuilder.toString());
        return this.sendRequest(SET_CMD, params, sendhandler);
    }

    /**
     * Marks the listed messages as read with tag 0 and, on success, polls sms_cmd 7. A null or
     * empty list returns null and sends nothing.
     */
    public RequestHandle setSmsRead(List<Long> ids, StateCheckHandler<MessageStatus> handler) {
        if ((ids == null) || ids.size() == 0) {
            return null;
        }
        ResponseHandler<CommonResult> sendHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onSuccess(CommonResult data) {
                // Here onSendSuccess is reached only for a success result, and a failed result
                // goes straight to onFailure with ERROR_CODE_NETWORK. onFailure is not overridden
                // in this handler, so transport errors are handled inside ResponseHandler and are
                // not forwarded to the caller's handler.
                if (data.isSuccess()) {
                    handler.onSendSuccess(data);
                    startCheckMessageState(handler, 7);
                } else {
                    handler.onFailure(ResponseHandler.ERROR_CODE_NETWORK);
                }
            }
        };
        StringBuilder idsBuilder = new StringBuilder();
        for (int i = 0; i < ids.size(); ++i) {
            idsBuilder.append(ids.get(i));
            idsBuilder.append(";");
        }

        RequestParams params = new RequestParams();
        params.add("goformId", "SET_MSG_READ");
        params.add("msg_id", idsBuilder.toString());
        params.add("tag", "0");

        return this.sendRequest(SET_CMD, params, sendHandler);
    }

    /**
     * 获取消息列表。管理员可指定页码和每页显示数。
     *
     * @param currentPage 当前页数
     * @param pageSize 每页显示数
     * @param storageType 存储类型
     * @param tags 消息状态
     * @param orderType 排序方式
     * @param handler 回调接口
     * @return 请求Handler
     */
    public RequestHandle getSMSMessages(int currentPage, int pageSize, int storageType, int tags,
            String orderType, ResponseHandlerInterface handler) {
        // A plain GET to GET_CMD with cmd sms_data_total. The page, page size, store, tags and
        // order are passed through as text without range checks, so their meaning is left to the
        // device.
        RequestParams params = new RequestParams();
        params.add("cmd", "sms_data_total");
        params.add("page", String.valueOf(currentPage));
        params.add("data_per_page", String.valueOf(pageSize));
        params.add("mem_store", String.valueOf(storageType));
        params.add("tags", String.valueOf(tags));
        params.add("order_by", orderType);
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * Get the message capacity information.
     *
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getMessageTotal(ResponseHandlerInterface handler) {
        // A single-field read of sms_capacity_info with no other parameters. The response handler
        // decides how the capacity values are parsed.
        RequestParams params = new RequestParams();
        params.add("cmd", "sms_capacity_info");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * 获取消息命令的执行状况
     * 
     * @param smsCmd 消息命令编号
     * @param handler 回调接口
     * @return 请求Handler
     */
    public RequestHandle getSMSStatus(int smsCmd, ResponseHandlerInterface handler) {
        // smsCmd picks which earlier command's status comes back. The polling code in this class
        // passes 4 after a send or save, 6 after a delete and 7 after marking messages read.
        RequestParams params = new RequestParams();
        params.add("cmd", "sms_cmd_status_info");
        params.add("sms_cmd", String.valueOf(smsCmd));
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getSMSSetting(ResponseHandlerInterface handler) {
        // Reads sms_parameter_info as one field. Unlike the multi-field reads it needs no
        // multi_data flag.
        RequestParams params = new RequestParams();
        params.add("cmd", "sms_parameter_info");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * start timer to check sms result
     * 
     * @param handler the state check handler
     * @param smsCmd the sms command to check
     */
    protected void startCheckMessageState(final StateCheckHandler<MessageStatus> handler,
            final int smsCmd) {
        // TimerUtils is used here instead of a plain Timer because checkMessageState casts the
        // timer to TimerUtils to call stop(). A plain Timer passed to that method would fail the
        // cast.
        final Timer timer = new TimerUtils();
        // Runs at once and then every 1000 ms on the timer's background thread. Each tick hands
        // the request to the UI thread of the handler's current activity, so that activity must be
        // available on every tick. Ticks do not wait for replies, and with the 10 s timeout
        // several status queries can be in flight at the same time.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkMessageState(timer, handler, smsCmd);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Sends one sms_cmd_status_info query and decides from its answer whether polling ends. A
     * failed query is passed to onFailure but does not stop the timer, so the next tick simply
     * tries again.
     */
    protected void checkMessageState(final Timer timer,
            final ResponseHandler<MessageStatus> handler, int smsCmd) {
        ResponseHandler<MessageStatus> checkHandler = new ResponseHandler<MessageStatus>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(MessageStatus data) {
                // keep polling while the status result is 1
                if (data.getSms_cmd_status_result() == 1) {
                    return;
                }
                // Any result other than 1 ends polling. onSuccess is delivered only when stop()
                // returns true. The cast requires the TimerUtils made in startCheckMessageState.
                boolean result = ((TimerUtils)timer).stop();
                if (result) {
                    handler.onSuccess(data);
                }
            }

        };
        this.getSMSStatus(smsCmd, checkHandler);
    }

    /**
     * save/edit a SIM phone book
     * 
     * @param location book location
     * @param name book name
     * @param phoneNumber book phone number
     * @param editIndex 编辑索引
     * @param handler state check handler
     * @return request handler
     */
    public RequestHandle saveSIMPhoneBook(int location, String name, String phoneNumber,
            long editIndex, final StateCheckHandler<PhoneBookState> handler) {
        // Same pattern as the message writes: the raw result goes to onSendSuccess, and on success
        // the phone book write flag is polled. A non-success result gets no onFailure and starts
        // no polling.
        ResponseHandler<CommonResult> reqHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckPhoneState(handler);
                }
            }
        };

        RequestParams params = new RequestParams();
        // SIM and native saves both post PBM_CONTACT_ADD. Here the index is sent as edit_index,
        // while saveNativePhoneBook sends it as add_index_pc together with its extra fields.
        params.add("goformId", "PBM_CONTACT_ADD");
        params.add("location", String.valueOf(location));
        params.add("name", name);
        // String.valueOf on a String returns the same text, except that a null number becomes the
        // four characters "null" instead of being left out.
        params.add("mobilephone_num", String.valueOf(phoneNumber));
        params.add("edit_index", String.valueOf(editIndex));
        return this.sendRequest(SET_CMD, params, reqHandler);
    }

    /**
     * save a native phone book
     * 
     * @param location book location
     * @param name book name
     * @param mobilePhoneNumber book mobile phone number
     * @param editIndex 编辑索引
     * @param homePhoneNumber book home phone number
     * @param officePhoneNumber book office phone number
     * @param email book email
     * @param group book group
     * @param handler state check handler
     * @return request handler
     */
    public RequestHandle saveNativePhoneBook(int location, String name, String mobilePhoneNumber,
            long editIndex, String homePhoneNumber, String officePhoneNumber, String email,
            String group, final StateCheckHandler<PhoneBookState> handler) {
        // Handles the reply exactly as saveSIMPhoneBook does: raw result to onSendSuccess, then
        // write-flag polling on success only.
        ResponseHandler<CommonResult> reqHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckPhoneState(handler);
                }
            }
        };

        RequestParams params = new RequestParams();
        params.add("goformId", "PBM_CONTACT_ADD");
        params.add("location", String.valueOf(location));
        params.add("name", name);
        params.add("mobilephone_num", mobilePhoneNumber);
        // The edit index travels as add_index_pc here. The home, office, email and group values
        // are sent as given, so null values reach RequestParams unchanged.
        params.add("add_index_pc", String.valueOf(editIndex));
        params.add("homephone_num", homePhoneNumber);
        params.add("officephone_num", officePhoneNumber);
        params.add("email", email);
        params.add("groupchoose", group);
        return this.sendRequest(SET_CMD, params, reqHandler);
    }

    /**
     * delete phone books
     *
     * @param ids the ids of being deleted phone books
     * @param handler the state check handler
     * @return the request handler
     */
    public RequestHandle deletePhoneBooks(List<Long> ids,
            final StateCheckHandler<PhoneBookState> handler) {
        // A success result starts write-flag polling. A non-success result is seen only through
        // onSendSuccess.
        ResponseHandler<CommonResult> comHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckPhoneState(handler);
                }
            }
        };

        // Deletes the listed entries by id, using del_option delete_num.
        RequestParams params = new RequestParams();
        params.add("goformId", "PBM_CONTACT_DEL");
        params.add("del_option", "delete_num");

        // Ids are joined with commas, not the semicolons used for messages, and keep a trailing
        // comma: [12, 15] becomes "12,15,". There is no empty check, so an empty list sends an
        // empty delete_id, and a null list throws in the loop before any request is made.
        StringBuilder numBuilder = new StringBuilder();
        for (Long id : ids) {
            numBuilder.append(id);
            numBuilder.append(",");
        }
        params.add("delete_id", numBuilder.toString());
        return this.sendRequest(SET_CMD, params, comHandler);
    }

    /**
     * delete all phone books at specific location
     * 
     * @param location the location of phone book
     * @param handler state check handler
     * @return request handler
     */
    public RequestHandle deleteAllPhoneBooks(int location,
            final StateCheckHandler<PhoneBookState> handler) {
        ResponseHandler<CommonResult> comHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckPhoneState(handler);
                }
            }
        };

        // delete_all removes every entry at one location. The int location is sent as its decimal
        // text.
        RequestParams params = new RequestParams();
        params.add("goformId", "PBM_CONTACT_DEL");
        params.add("del_option", "delete_all");
        params.add("del_all_location", String.valueOf(location));
        return this.sendRequest(SET_CMD, params, comHandler);
    }

    /**
     * delete all phone books with specific group
     *
     * @param delGroup the group of phone book
     * @param handler state check handler
     * @return request handler
     */
    public RequestHandle deleteAllPhoneBooksByGroup(String delGroup,
                                                    final StateCheckHandler<PhoneBookState> handler) {
        // Same reply handling as the other phone book deletes: the raw result, then polling only
        // on success.
        ResponseHandler<CommonResult> comHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckPhoneState(handler);
                }
            }
        };

        RequestParams params = new RequestParams();
        params.add("goformId", "PBM_CONTACT_DEL");
        params.add("del_option", "delete_all_by_group");
        // The location is always the fixed text "3", whatever group is passed. Only del_group
        // varies between calls.
        params.add("del_all_location", "3");
        params.add("del_group", delGroup);
        return this.sendRequest(SET_CMD, params, comHandler);
    }

    /**
     * get phone book capacity information
     * 
     * @param pbm phone book location
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getPhoneBookCapacity(String pbm,
            ResponseHandlerInterface handler) {
        // pbm is sent as given under pbm_location, so the caller picks the store by its text
        // value.
        RequestParams params = new RequestParams();
        params.add("cmd", "pbm_capacity_info");
        params.add("pbm_location", pbm);
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * get all phone books
     * 
     * @param maxNum the max result
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getPhoneBooks(int maxNum, ResponseHandlerInterface handler) {
        // Reads at most maxNum entries from mem_store 2 in a single page (page 0), sorted by name
        // ascending. Entries beyond maxNum are not returned.
        RequestParams params = new RequestParams();
        params.add("cmd", "pbm_data_total");
        params.add("mem_store", "2");
        params.add("page", "0");
        params.add("data_per_page", String.valueOf(maxNum));
        params.add("isAsc", "true");
        params.add("orderBy", "name");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * get existing phone book ids
     * 
     * @param location the book location
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getPhoneBookID(int location, ResponseHandlerInterface handler) {
        // Reads one page of at most 500 entries from the given store, highest pbm_id first. Ids
        // beyond the first 500 are therefore never returned by this call.
        RequestParams params = new RequestParams();
        params.add("cmd", "pbm_data_total");
        params.add("mem_store", String.valueOf(location));
        params.add("page", "0");
        params.add("data_per_page", "500");
        params.add("isAsc", "false");
        params.add("orderBy", "pbm_id");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * get phone book init flag
     *
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getPhoneBookReady(ResponseHandlerInterface handler) {
        // Both flags come back from one call. multi_data 1 goes with every comma-separated cmd
        // list in this class.
        RequestParams params = new RequestParams();
        params.add("cmd", "pbm_init_flag,modem_main_state");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * start timer to check phone book state
     * 
     * @param handler state check handler
     */
    protected void startCheckPhoneState(final StateCheckHandler<PhoneBookState> handler) {
        // A plain Timer, because checkPhoneBookState stops it directly with cancel and purge. It
        // fires at once and then every 1000 ms, and each tick posts the query to the current
        // activity's UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkPhoneBookState(timer, handler);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Reads pbm_write_flag once per tick and stops polling unless the flag is one of the
     * in-progress values.
     */
    protected void checkPhoneBookState(final Timer timer,
            final ResponseHandler<PhoneBookState> handler) {
        ResponseHandler<PhoneBookState> checkHandler = new ResponseHandler<PhoneBookState>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(PhoneBookState data) {
                // Only 1 to 5 and 20 keep the timer running. 0, 6, 7, 8, 99 and every unlisted
                // value cancel it and pass the state to onSuccess, so the first group and the
                // default branch behave the same. A failed read goes to onFailure without stopping
                // the timer.
                switch (data.getPbm_write_flag()) {
                    case 0:
                    case 6:
                    case 7:
                    case 8:
                    case 99:
                        // cancel stops all future ticks, and purge removes the cancelled task from
                        // the timer's queue. A tick already handed to the UI thread can still run
                        // once more.
                        timer.cancel();
                        timer.purge();
                        handler.onSuccess(data);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 20:
                        // Uncompleted, do nothing
                        break;
                    default:
                        timer.cancel();
                        timer.purge();
                        handler.onSuccess(data);
                        break;
                }
            }

        };
        this.getPhoneBookState(checkHandler);
    }

    /**
     * get phone write flag
     * 
     * @param handler response handler
     * @return request handler
     */
    protected RequestHandle getPhoneBookState(ResponseHandlerInterface handler) {
        // A single-field read with no parameters other than cmd. It is protected because the
        // polling in this class is its only caller here.
        RequestParams params = new RequestParams();
        params.add("cmd", "pbm_write_flag");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * get sleep mode information
     * 
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getSleepMode(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads the idle-time-to-sleep value as one field. The handler parses the reply.
        params.add("cmd", "sysIdleTimeToSleep");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * set sleep mode information
     * 
     * @param sysIdleTimeToSleep the idle time to sleep
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle setSleepMode(String sysIdleTimeToSleep, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "SET_WIFI_SLEEP_INFO");
        // The value is sent exactly as passed. This method does not check it against any list of
        // allowed times.
        params.add("sysIdleTimeToSleep", sysIdleTimeToSleep);
        return this.sendRequest(SET_CMD, params, handler);
    }

    /**
     * get wifi range information
     * 
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getWifiRange(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads wifi_coverage as one field. setWifiRange writes the same name back.
        params.add("cmd", "wifi_coverage");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * set wifi range
     * 
     * @param wifiCoverage the wifi coverage
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle setWifiRange(String wifiCoverage, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "SET_WIFI_COVERAGE");
        // The coverage string is forwarded untouched, so the caller must pass a value the device
        // accepts.
        params.add("wifi_coverage", wifiCoverage);
        return this.sendRequest(SET_CMD, params, handler);
    }

    /**
     * get wifi basic information
     * 
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getWifiBasic(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Fields prefixed m_ belong to the second SSID. setWifiBasic4SSID2 writes under those same
        // names, and setWifiBasic writes the unprefixed ones.
        params.add("cmd",
                "m_ssid_enable,SSID1,AuthMode,HideSSID,WPAPSK1,MAX_Access_num,EncrypType,m_SSID,m_AuthMode,m_HideSSID,m_WPAPSK1,m_MAX_Access_num,m_EncrypType,NoForwarding,RadioOff");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * set wifi basic information
     * 
     * @param ssidName wifi ssid
     * @param broadcastEnabled ssid broadcast is enabled or not
     * @param security_mode AuthMode
     * @param security_shared_mode EncrypType
     * @param passphrase WPAPSK key
     * @param maxAccessNum max station number
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle setWifiBasic(String ssidName, int broadcastEnabled, String security_mode,
            String security_shared_mode, String passphrase, int maxAccessNum,
            ResponseHandlerInterface handler) {
        // The passphrase is Base64-encoded from its bytes in the platform default charset.
        // Base64.DEFAULT ends its output with a newline, which trim removes before the value is
        // posted.
        String password = Base64.encodeToString(passphrase.getBytes(), Base64.DEFAULT);
        password = password.trim();
        RequestParams params = new RequestParams();
        params.add("goformId", "SET_WIFI_SSID1_SETTINGS");
        params.add("ssid", ssidName);
        params.add("broadcastSsidEnabled", String.valueOf(broadcastEnabled));
        params.add("security_mode", security_mode);
        // cipher is always "2" and NoForwarding is always "0", so every save through this method
        // writes NoForwarding as 0 whatever the device held before.
        params.add("cipher", "2");
        params.add("security_shared_mode", security_shared_mode);
        params.add("passphrase", password);
        params.add("MAX_Access_num", String.valueOf(maxAccessNum));
        params.add("NoForwarding", "0");
        return this.sendRequest(SET_CMD, params, handler);
    }

    /**
     * set wifi basic information for ssid2
     *
     * @param ssidName    wifi ssid
     * @param broadcastEnabled ssid broadcast is enabled or not
     * @param security_mode    AuthMode
     * @param security_shared_mode EncrypType
     * @param passphrase  WPAPSK key
     * @param maxAccessNum    max station number
     * @param handler     response handler
     * @return request handler
     */
    public RequestHandle setWifiBasic4SSID2(String ssidName, int broadcastEnabled, String security_mode,
                                            String security_shared_mode, String passphrase, int maxAccessNum,
                                            ResponseHandlerInterface handler) {
        String password = Base64.encodeToString(passphrase.getBytes(), Base64.DEFAULT);
        password = password.trim();
        RequestParams params = new RequestParams();
        params.add("goformId", "SET_WIFI_SSID2_SETTINGS");
        params.add("m_SSID", ssidName);
        // broadcastEnabled is sent under m_HideSSID without change, so the caller must pass the
        // value the device expects for that field. cipher and m_NoForwarding are fixed exactly as
        // for the first SSID.
        params.add("m_HideSSID", String.valueOf(broadcastEnabled));
        params.add("m_AuthMode", security_mode);
        params.add("cipher", "2");
        params.add("m_EncrypType", security_shared_mode);
        params.add("m_WPAPSK1", password);
        params.add("m_MAX_Access_num", String.valueOf(maxAccessNum));
        params.add("m_NoForwarding", "0");
        return this.sendRequest(SET_CMD, params, handler);
    }

    /**
     * get WPS related information
     *
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getWpsInfo(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads both SSID names and encryption settings together with the WPS mode, so one reply
        // is enough to decide which SSID WPS can use.
        params.add("cmd",
                "WscModeOption,AuthMode,RadioOff,EncrypType,wps_mode,WPS_SSID,m_ssid_enable,SSID1,m_SSID,m_EncrypType");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * open wps. use set command currently
     *
     * @param wpsSSID     WPS_SSID
     * @param wpsMode     wps_mode
     * @param wpPin     wps pin, sent only in "PIN" mode
     * @param handler     response handler
     * @return request handler
     */
    public RequestHandle openWps(String wpsSSID, String wpsMode, String wpPin,
                                 ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "WIFI_WPS_SET");
        params.add("WPS_SSID", wpsSSID);
        params.add("wps_mode", wpsMode);
        // Comparing from the literal side keeps a null wpsMode from throwing. The pin is left out
        // unless the mode is exactly "PIN", so wpPin may be null for every other mode.
        if ("PIN".equals(wpsMode)) {
            params.add("wps_pin", wpPin);
        }
        return this.sendRequest(SET_CMD, params, handler);

    }

    public RequestHandle connect(final StateCheckHandler<UfiConnectState> handler) {
        // On a success result, startCheckConnState polls ppp_status until the link settles.
        // connect and disconnect share that same poll and its stop rule.
        ResponseHandler<CommonResult> ufiConnHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {
            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckConnState(handler);
                }
            }
        };
        RequestParams params = new RequestParams();
        params.add("goformId", "CONNECT_NETWORK");
        return this.sendRequest(SET_CMD, params, ufiConnHandler);
    }

    public RequestHandle disconnect(final StateCheckHandler<UfiConnectState> handler) {
        // Mirrors connect: the raw result goes to onSendSuccess, and only a success result starts
        // the ppp_status poll.
        ResponseHandler<CommonResult> ufiDisconnHandler = new ResponseHandler<CommonResult>(
                handler.getActivity()) {
            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(CommonResult data) {
                handler.onSendSuccess(data);
                if (data.isSuccess()) {
                    startCheckConnState(handler);
                }
            }
        };
        RequestParams params = new RequestParams();
        params.add("goformId", "DISCONNECT_NETWORK");
        return this.sendRequest(SET_CMD, params, ufiDisconnHandler);
    }

    /**
     * The same one-second poll on the UI thread as the phone book check, ending in checkConnState,
     * with a plain Timer that the check cancels itself.
     */
    protected void startCheckConnState(final StateCheckHandler<UfiConnectState> handler) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkConnState(timer, handler);
                    }
                });
            }
        }, 0, 1000);
    }

    protected void checkConnState(final Timer timer,
            final ResponseHandler<UfiConnectState> handler) {
        ResponseHandler<UfiConnectState> checkHandler = new ResponseHandler<UfiConnectState>(
                handler.getActivity()) {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(UfiConnectState data) {
                // Polling ends only on "ppp_disconnected" or on a status that
                // UIUtils.isPPPConncted accepts. Any other status keeps the timer running, with no
                // limit on the number of ticks in this code. A connect that ends disconnected
                // still reports onSuccess, so callers must read ppp_status from the data.
                if ("ppp_disconnected".equals(data.getPpp_status())
                        || UIUtils.isPPPConncted(data.getPpp_status())) {
                    timer.cancel();
                    timer.purge();
                    handler.onSuccess(data);
                }
            }
        };
        this.getUfiConnState(checkHandler);
    }

    public RequestHandle getUfiConnState(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads ppp_status alone. It is also the query the connect and disconnect polls repeat
        // each second.
        params.add("cmd", "ppp_status");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle addOrEditApn(int index, String pdpType, String profileName,
            String wanApn, String pppAuthMode, String pppUsername, String pppPasswd,
            String ipv6WanApn, String ipv6PppAuthMode, String ipv6PppUsername, String ipv6PppPasswd,
            ResponseHandlerInterface handler) {
        // Saves one APN profile. The dial string, the manual modes and the empty DNS and pdp_addr
        // fields are always sent, so a save through this call also writes those fixed values. Only
        // the index, types, names and credentials come from the caller.
        RequestParams params = new RequestParams();
        params.add("goformId", "APN_PROC_EX");
        params.add("apn_action", "save");
        params.add("apn_mode", "manual");
        params.add("wan_dial", "*99#");
        params.add("apn_select", "manual");
        params.add("pdp_select", "auto");
        params.add("dns_mode", "");
        params.add("ipv6_dns_mode", "");
        params.add("prefer_dns_manual", "");
        params.add("ipv6_prefer_dns_manual", "");
        params.add("standby_dns_manual", "");
        params.add("ipv6_standby_dns_manual", "");
        params.add("pdp_addr", "");
        params.add("index", String.valueOf(index));
        params.add("pdp_type", pdpType);
        params.add("profile_name", profileName);
        params.add("wan_apn", wanApn);
        params.add("ppp_auth_mode", pppAuthMode);
        params.add("ppp_username", pppUsername);
        params.add("ppp_passwd", pppPasswd);
        params.add("ipv6_wan_apn", ipv6WanApn);
        params.add("ipv6_ppp_auth_mode", ipv6PppAuthMode);
        params.add("ipv6_ppp_username", ipv6PppUsername);
        params.add("ipv6_ppp_passwd", ipv6PppPasswd);
        return this.sendRequest(SET_CMD, params, handler);
    }

    /**
     * mode is passed through, whereas addOrEditApn always sends manual. set_default_flag is always
     * 1, and index stays a string as given.
     */
    public RequestHandle setManualDefaultApn(String mode, String index, String pdpType,
            ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "APN_PROC_EX");
        params.add("apn_action", "set_default");
        params.add("apn_mode", mode);
        params.add("index", index);
        params.add("pdp_type", pdpType);
        params.add("set_default_flag", "1");
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle setAutoDefaultApn(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Switches to automatic APN selection. No index or apn_action is sent.
        params.add("goformId", "APN_PROC_EX");
        params.add("apn_mode", "auto");
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle deleteApn(int index, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Removes a manual profile by index. The index is the same slot number that addOrEditApn
        // writes to.
        params.add("goformId", "APN_PROC_EX");
        params.add("apn_action", "delete");
        params.add("apn_mode", "manual");
        params.add("index", String.valueOf(index));
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle readTrafficInformation(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("multi_data", "1");
        // Cumulative totals and current-session counters and throughput come back in one
        // multi_data reply.
        params.add(
                "cmd",
                "total_tx_bytes,total_rx_bytes,total_time,realtime_tx_bytes,realtime_rx_bytes,realtime_time,realtime_tx_thrpt,realtime_rx_thrpt");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setUsedTrafficInfo(String unit, int time, long data,
                                                    ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "FLOW_CALIBRATION_MANUAL");
        // unit goes as calibration_way, and time and data go as the decimal text of the raw
        // numbers, so the caller must already have converted them to the unit the device expects.
        params.add("calibration_way", unit);
        params.add("time", String.valueOf(time));
        params.add("data", String.valueOf(data));
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle clearTrafficAlertInfo(String currtotalmonth,
            ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "RESET_DATA_COUNTER");
        // The option string is forwarded as given to RESET_DATA_COUNTER. Nothing else is sent.
        params.add("option", currtotalmonth);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getConnectionMode(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads ConnectionMode alone. setConnectionMode writes it back together with the roaming
        // option.
        params.add("cmd", "ConnectionMode");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setConnectionMode(String mode, String option,
            ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "SET_CONNECTION_MODE");
        // Mode and roaming option are always sent together, so changing one means passing the
        // current value of the other.
        params.add("ConnectionMode", mode);
        params.add("roam_setting_option", option);
        return this.sendRequest(SET_CMD, params, handler);
    }

    /**
     * Generic only so that any typed ResponseHandler is accepted. The query asks for twenty IPv4
     * and twenty IPv6 profile slots, numbered 0 to 19, plus the current APN mode and selection.
     */
    public <T> RequestHandle getApnSettings(ResponseHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.add("cmd", "APN_config0,APN_config1,APN_config2,APN_config3,"
                + "APN_config4,APN_config5,APN_config6,APN_config7,APN_config8,APN_config9,"
                + "ipv6_APN_config0,ipv6_APN_config1,ipv6_APN_config2,ipv6_APN_config3,"
                + "ipv6_APN_config4,ipv6_APN_config5,ipv6_APN_config6,ipv6_APN_config7,"
                + "ipv6_APN_config8,ipv6_APN_config9,APN_config10,APN_config11,APN_config12,"
                + "APN_config13,APN_config14,APN_config15,APN_config16,APN_config17,"
                + "APN_config18,APN_config19,ipv6_APN_config10,ipv6_APN_config11,"
                + "ipv6_APN_config12,ipv6_APN_config13,ipv6_APN_config14,ipv6_APN_config15,"
                + "ipv6_APN_config16,ipv6_APN_config17,ipv6_APN_config18,ipv6_APN_config19,"
                + "apn_mode,m_profile_name,wan_apn,pdp_type,Current_index, ipv6_wan_apn,"
                + "ipv6_pdp_type,apn_auto_config,ipv6_apn_auto_config,modem_main_state");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * 登录
     * @param username 用户名
     * @param password 密码
     * @param handler 回调接口
     * @return 请求Handler
     */
    public RequestHandle login(String username, String password, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "LOGIN");
        // Only the Base64 form of the password's default-charset bytes is posted under goformId
        // LOGIN.
        params.add("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        return sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle logout(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Posts LOGOUT with no other fields.
        params.add("goformId", "LOGOUT");
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle changePassword(String oldPasswd, String newPasswd,
            ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "CHANGE_PASSWORD");
        // Both passwords are Base64-encoded the same way as at login, from their default-charset
        // bytes.
        params.add("oldPassword", Base64.encodeToString(oldPasswd.getBytes(), Base64.DEFAULT));
        params.add("newPassword", Base64.encodeToString(newPasswd.getBytes(), Base64.DEFAULT));
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle restore(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Posts the factory reset with no confirmation step in this class. Any confirmation has to
        // happen before this call.
        params.add("goformId", "RESTORE_FACTORY_SETTINGS");
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle reboot(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Posts REBOOT_DEVICE with no other fields.
        params.add("goformId", "REBOOT_DEVICE");
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getPinData(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads the PIN and PUK retry counts with the PIN status and modem state in one multi_data
        // reply.
        params.add("cmd", "pinnumber,pin_status,puknumber,modem_main_state");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getFastStart(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads mgmt_quicken_power_on as one field. setFastStart writes the same name.
        params.add("cmd", "mgmt_quicken_power_on");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setFastStart(String mgmt, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "MGMT_CONTROL_POWER_ON_SPEED");
        // The flag is posted as given under its own field name.
        params.add("mgmt_quicken_power_on", mgmt);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle enablePin(String oldPin, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // enablePin and disablePin send only the current PIN. changPin posts ENABLE_PIN as well
        // and adds NewPinNumber.
        params.add("goformId", "ENABLE_PIN");
        params.add("OldPinNumber", oldPin);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle disablePin(String oldPin, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "DISABLE_PIN");
        params.add("OldPinNumber", oldPin);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle changPin(String oldPin, String newPin, ResponseHandlerInterface handler) {

        RequestParams params = new RequestParams();
        // Same goformId as enablePin. The two calls differ only in the added NewPinNumber field.
        params.add("goformId", "ENABLE_PIN");
        params.add("OldPinNumber", oldPin);
        params.add("NewPinNumber", newPin);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle enterPIN(String pinNum, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Submits the PIN once per call. The remaining-attempt count can be read with getPinData.
        params.add("goformId", "ENTER_PIN");
        params.add("PinNumber", pinNum);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle enterPUK(String pukNum, String pinNum, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // The PUK and the PIN go together in one ENTER_PUK post.
        params.add("goformId", "ENTER_PUK");
        params.add("PUKNumber", pukNum);
        params.add("PinNumber", pinNum);
        return this.sendRequest(SET_CMD, params, handler);
    }

    /**
     * 获取实时状态。该接口用于获取路由器实时的一些数据，包括网络信号强度，连接状态，网络类型，流量信息等。
     *
     * @param handler 回调接口
     * @return 请求Handler
     */
    public RequestHandle getRealTimeState(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // One request feeds the status screen: signal, network, PPP, SMS, battery, monthly and
        // real-time traffic, data limit, login and upgrade fields all come back in a single
        // multi_data reply.
        params.add("cmd", "sms_received_flag,simcard_roam,signalbar,network_type,"
                + "network_provider,ppp_status,modem_main_state,sms_unread_num,RadioOff,battery_vol_percent,"
                + "battery_pers,battery_charging,monthly_tx_bytes,monthly_rx_bytes,monthly_time,"
                + "realtime_tx_bytes,realtime_rx_bytes,realtime_time,realtime_tx_thrpt,realtime_rx_thrpt,"
                + "loginfo,date_month,data_volume_limit_switch,data_volume_limit_size,"
                + "data_volume_alert_percent,data_volume_limit_unit,new_version_state,upgrade_result");
        params.add("multi_data", "1");
        // Both flag parameters are always sent as "0" with the cmd list.
        params.add("sms_received_flag_flag", "0");
        params.add("sts_received_flag_flag", "0");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getTrafficAlertInfo(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Returns the limit settings together with the monthly counters, so usage against the
        // limit can be worked out from one reply.
        params.add(
                "cmd",
                "data_volume_limit_switch,data_volume_limit_size,data_volume_alert_percent,"
                        + "data_volume_limit_unit,monthly_tx_bytes,monthly_rx_bytes,monthly_time");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setTrafficAlertInfo(int limitswitch, String limitunit, String limitsize,
            int alertpercent, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "DATA_LIMIT_SETTING");
        // The switch and alert percent are sent as decimal text. The unit and size strings pass
        // through untouched.
        params.add("data_volume_limit_switch", String.valueOf(limitswitch));
        params.add("data_volume_limit_unit", limitunit);
        params.add("data_volume_limit_size", limitsize);
        params.add("data_volume_alert_percent", String.valueOf(alertpercent));
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getInstallData(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Same cmd as getUpdateState. This one is public and returns the RequestHandle.
        params.add("cmd", "current_upgrade_state");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * start timer to check new version status
     * 
     * @param handler state check handler
     */
    public void checkNewVersion(final ResponseHandler<VersionState> handler) {
        // Unlike the other polls, the timer is created here and each tick sends the request
        // straight from the timer thread, with no move to an activity's UI thread. The caller
        // receives no timer to stop.
        final Timer timer = new Timer();
        ResponseHandler<VersionState> stateHandler = new ResponseHandler<VersionState>() {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(VersionState data) {
                // VERSION_NEW, VERSION_NO and VERSION_ERROR are final states and cancel the timer
                // before onSuccess. Any other value keeps the one-second poll going. A failed
                // request is forwarded, but the timer keeps running.
                switch (data.getNewVersion()) {
                case VersionState.VERSION_NEW:
                case VersionState.VERSION_NO:
                case VersionState.VERSION_ERROR:
                    timer.cancel();
                    handler.onSuccess(data);
                    break;
                default:
                    break;
                }
            }

        };
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Each tick sends one new_version_state query that stateHandler answers.
                startCheckNewVersion(timer, stateHandler);
            }

        }, 0, 1000);
    }

    /**
     * start to check new version
     * 
     * @param timer the polling timer
     * @param handler the state check handler
     */
    public void startCheckNewVersion(Timer timer, final ResponseHandler<VersionState> handler) {
        RequestParams params = new RequestParams();
        params.add("cmd", "new_version_state");
        // The RequestHandle is dropped, so a query in flight cannot be cancelled through this
        // method.
        this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * check upgrade process
     * 
     * @param handler state check handler
     */
    public void checkNewProgress(final ResponseHandler<UpgradeProcess> handler) {
        // One-shot: a single pack_size_info request whose result or failure is forwarded
        // unchanged. Repeated progress readings need repeated calls.
        ResponseHandler<UpgradeProcess> stateHandler = new ResponseHandler<UpgradeProcess>() {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(UpgradeProcess data) {
                handler.onSuccess(data);
            }

        };

        startCheckNewProgress(stateHandler);
    }

    /**
     * start to check new progress
     * 
     * @param handler the state check handler
     */
    public void startCheckNewProgress(final ResponseHandler<UpgradeProcess> handler) {
        RequestParams params = new RequestParams();
        params.add("cmd", "pack_size_info");
        // The handle is dropped, as in startCheckNewVersion. getDownloadProgress sends the same
        // cmd and returns it.
        this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * start timer to check new version upgrade status
     * 
     * @param timer the polling timer
     * @param handler state check handler
     */
    public void checkUpdateSate(final Timer timer, final StateCheckHandler<UpdateState> handler) {
        // The caller owns the timer and passes it in. Ticks come every 3000 ms rather than the
        // 1000 ms used by the other polls, and each tick runs on the current activity's UI thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startUpdateState(timer, handler);
                    }
                });
            }

        }, 0, 3000);
    }

    /**
     * start check update state
     * 
     * @param timer the polling timer
     * @param handler state check handler
     */
    public void startUpdateState(final Timer timer,
            final ResponseHandler<UpdateState> handler) {
        ResponseHandler<UpdateState> stateHandler = new ResponseHandler<UpdateState>() {

            @Override
            protected void onFailure(int errCode) {
                handler.onFailure(errCode);
            }

            @Override
            protected void onSuccess(UpdateState data) {
                Log.i(TAG, "data.getStateCode()" + data.getStateCode());
                // Idle, updating and download-success states are reported and polling continues.
                // The failed, verify-failed, low-battery, prepare-install and other states are
                // reported one last time, after which the timer is cancelled, so the caller sees
                // every state including the final one. Unlisted codes are ignored.
                switch (data.getStateCode()) {
                case UpdateState.STATE_IDLE:
                case UpdateState.STATE_UPDATING:
                case UpdateState.STATE_DOWNLOAD_SUCCESS:
                    handler.onSuccess(data);
                    break;
                case UpdateState.STATE_FAILED:
                case UpdateState.STATE_VERIFY_FAILED:
                case UpdateState.STATE_BATTERY_LOW:
                case UpdateState.STATE_PREPARE_INSTALL:
                case UpdateState.STATE_OTHER:
                    handler.onSuccess(data);
                    timer.cancel();
                    timer.purge();
                    break;
                default:
                    break;
                }
            }

        };
        getUpdateState(stateHandler);
    }

    /**
     * get the upgrade progress
     * 
     * @param handler response handler
     * @return request handler
     */
    protected RequestHandle getUpdateState(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Same cmd as getInstallData. It is protected because the upgrade poll is its caller here.
        params.add("cmd", "current_upgrade_state");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getSSIDQRCode(ResponseHandlerInterface handler) {
        // Does not go through sendRequest: a plain GET for an image on the gateway with no
        // parameters. It returns null when there is no Wi-Fi, and the Referer last set on the
        // shared client goes along with it.
        String gw = getGateway();
        if (gw == null) {
            return null;
        }
        return client.get("http://" + gw + "/img/qrcode_ssid_wifikey.png", handler);
    }

    public RequestHandle getMSSIDQrCode(ResponseHandlerInterface handler) {
        // Same as getSSIDQRCode, but fetches the image for the second SSID.
        String gw = getGateway();
        if (gw == null) {
            return null;
        }
        return client.get("http://" + gw + "/img/qrcode_multi_ssid_wifikey.png", handler);
    }

    public RequestHandle setOperationMode(String opmodeString, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "OPERATION_MODE");
        // The mode string is posted as given. The current value can be read through getOpMode.
        params.add("opMode", opmodeString);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getOpMode(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("multi_data", "1");
        // Reads the WAN mode together with the login failure count and lock time in one multi_data
        // reply.
        params.add("cmd", "opms_wan_mode,psw_fail_num_str,login_lock_time");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setWifiBasicMultiSSIDSwitch(int multiSSIDEnable, int wifiEnabled,
            ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "SET_WIFI_INFO");
        // Both ints are sent as decimal text, so the multi-SSID and Wi-Fi switches always change
        // together.
        params.add("m_ssid_enable", String.valueOf(multiSSIDEnable));
        params.add("wifiEnabled", String.valueOf(wifiEnabled));
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getCurrentlyAttachedDevicesInfo(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads station_list as one field. The host names come from
        // getCurrentlyAttachedDevicesHostNameList.
        params.add("cmd", "station_list");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * Get all hostNames based on Mac addresses
     *
     * @param handler response handler
     * @return request handler
     */
    public RequestHandle getCurrentlyAttachedDevicesHostNameList(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // A separate read from station_list. Callers pair the two results by MAC address.
        params.add("cmd", "hostNameList");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setCurrentlyAttachedDevicesName(String macAddress, String hostname,
            ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "EDIT_HOSTNAME");
        // The MAC and host name are sent as given. No format check is made here.
        params.add("mac", macAddress);
        params.add("hostname", hostname);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle setMacFilter(String aclMode, String wifiHostnameBlack, String wifiMacBlack,
            ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "WIFI_MAC_FILTER");
        // The black lists are passed as strings the caller has already built. This method neither
        // joins nor checks them.
        params.add("ACL_mode", aclMode);
        params.add("wifi_hostname_black_list", wifiHostnameBlack);
        params.add("wifi_mac_black_list", wifiMacBlack);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getMacFilterInfo(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("multi_data", "1");
        // Reads the same three fields that setMacFilter writes, in one multi_data reply.
        params.add("cmd", "ACL_mode,wifi_mac_black_list,wifi_hostname_black_list");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setPPPOEMode(String dialMode, String actionLink, String username,
            String password, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "WAN_GATEWAYMODE_PPPOE");
        params.add("action_link", actionLink);
        params.add("dial_mode", dialMode);
        // The PPPoE credentials are posted as given, without the Base64 encoding used for the
        // admin password.
        params.add("pppoe_password", password);
        params.add("pppoe_username", username);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle setStaticMode(String ipAdress, String gateway, String netMask,
            String primaryDns, String secondaryDns, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "WAN_GATEWAYMODE_STATIC");
        // WAN_MODE is always STATIC. The five addresses are sent as given without format checks.
        params.add("WAN_MODE", "STATIC");
        params.add("static_wan_ipaddr", ipAdress);
        params.add("static_wan_gateway", gateway);
        params.add("static_wan_netmask", netMask);
        params.add("static_wan_primary_dns", primaryDns);
        params.add("static_wan_secondary_dns", secondaryDns);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle setDHCPMode(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Switches the WAN to DHCP. No addresses are needed.
        params.add("goformId", "WAN_GATEWAYMODE_DHCP");
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getPPPOEParams(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Returns the PPPoE, static and DHCP WAN settings with their status and the current mode,
        // so one reply can fill a settings screen for any mode.
        params.add("cmd",
                "pppoe_username,pppoe_password,pppoe_dial_mode,ppp_status,"
                        + "static_wan_ipaddr,static_wan_netmask,static_wan_gateway,static_wan_primary_dns,"
                        + "static_wan_secondary_dns,dhcp_wan_status,static_wan_status,opms_wan_mode");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getPollingSetting(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads GetUpgAutoSetting as one field. setPollingSetting writes the matching settings.
        params.add("cmd", "GetUpgAutoSetting");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getVersionInfo(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads update_info as one field, with no multi_data flag.
        params.add("cmd", "update_info");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle setPollingSetting(String upgMode, String upgIntervalDay,
            String upgRoamPermission, ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        params.add("goformId", "SetUpgAutoSetting");
        // All three values are strings passed through unchanged and always sent together.
        params.add("UpgMode", upgMode);
        params.add("UpgIntervalDay", upgIntervalDay);
        params.add("UpgRoamPermission", upgRoamPermission);
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getSimCardRoam(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads simcard_roam alone. getRealTimeState also includes it.
        params.add("cmd", "simcard_roam");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getVersionState(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Sends exactly the same request as getUpgradeState and startCheckNewVersion.
        params.add("cmd", "new_version_state");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getUpgradeState(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Same query as getVersionState: both read new_version_state.
        params.add("cmd", "new_version_state");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getDownloadProgress(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Same cmd as startCheckNewProgress, but this one returns the RequestHandle.
        params.add("cmd", "pack_size_info");
        return this.sendRequest(GET_CMD, params, handler);
    }

    public RequestHandle getTSW(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads the four schedule fields that setTSW writes.
        params.add("cmd", "openEnable,closeEnable,openTime,closeTime");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * handler comes first here, unlike the other setters. All five values are strings the caller
     * formats, currentTime included.
     */
    public RequestHandle setTSW(ResponseHandlerInterface handler, String openEnable,
            String closeEnable, String openTime, String closeTime, String currentTime) {
        RequestParams params = new RequestParams();
        params.add("goformId", "SAVE_TSW");
        params.add("openEnable", openEnable);
        params.add("closeEnable", closeEnable);
        params.add("openTime", openTime);
        params.add("closeTime", closeTime);
        params.add("currentTime", currentTime);

        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle setSelectOption(ResponseHandlerInterface handler, int selectOption) {
        RequestParams params = new RequestParams();
        params.add("goformId", "IF_UPGRADE");
        // selectOption + "" gives the decimal text of the int.
        params.add("select_op", selectOption + "");
        return this.sendRequest(SET_CMD, params, handler);
    }

    public RequestHandle getWifiMonitorConfig(ResponseHandlerInterface handler) {
        RequestParams params = new RequestParams();
        // Reads the capability flags and product_type that a WifiMonitorConfig describes. Storing
        // the parsed result in this instance is left to setConfig.
        params.add("cmd", "wifi_attr_support_multi_ssid,wifi_attr_max_station_number,"
                + "wifi_attr_support_qr_code,wifi_attr_support_manual_switch,pppd_attr_ipv6_support,"
                + "mc_attr_battery_status,apn_attr_default_apn_size,apn_attr_max_apn_size,product_type");
        params.add("multi_data", "1");
        return this.sendRequest(GET_CMD, params, handler);
    }

    /**
     * 发送HTTP请求。
     * 当前实现时根据getGateway接口获取Gateway的值，生成HTTP请求地址，然后调用异步的HTTP请求（GET和POST）。
     * @param type 请求类型
     * @param params 请求参数
     * @param handler 回调接口
     * @return 请求Handler
     */
    protected RequestHandle sendRequest(String type, RequestParams params,
            ResponseHandlerInterface handler) {
        // The gateway is looked up on every call, so a change of Wi-Fi network takes effect at
        // once. A null gateway means no request is made, null is returned and the handler is not
        // called.
        String gw = getGateway();
        if (gw == null) {
            return null;
        }
        String url = "http://" + gw + type;
        // The Referer is set to the gateway root on the shared client before each request, and it
        // stays on the client for later requests too.
        client.addHeader("Referer", "http://" + gw);
        // SET_CMD decides the method: writes are sent by POST with the params in the body, and
        // anything else by GET with the params in the query string.
        if (SET_CMD.equals(type)) {
            return client.post(url, params, handler);
        } else {
            return client.get(url, params, handler);
        }
    }

    /**
     * 获取网关地址。
     * 当前实现时通过WifiManager提供的查询接口，获取Gateway的IP
     * @return Gateway的IP地址，例如"192.168.0.1"
     */
    protected String getGateway() {
        // The system service is taken from SysApplication's context on first use.
        if (wifiMng == null) {
            wifiMng = (WifiManager)SysApplication.getInstance().getSystemService(
                    Context.WIFI_SERVICE);
        }
        WifiInfo wifiinfo = wifiMng.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiMng.getDhcpInfo();
        // Both objects must be present. If either is null, an error is logged and null is
        // returned, which stops every request method.
        if (wifiinfo == null || dhcpInfo == null) {
            Log.e(TAG, "No Wifi connected.");
            return null;
        }
        return (dhcpInfo.gateway & 0xff) + "." + ((dhcpInfo.gateway >> 8) & 0xff) + "."
                + ((dhcpInfo.gateway >> 16) & 0xff) + "." + ((dhcpInfo.gateway >> 24) & 0xff);
    }

    public int getDeviceType() {
        // Reads from config, so the result reflects the last setConfig, or the default object
        // before that.
        return this.config.getProductType();
    }

    public WifiMonitorConfig getConfig() {
        return config;
    }

    public void setConfig(WifiMonitorConfig config) {
        // Replaces the shared config for every caller of the singleton. The object is stored as
        // passed, not copied.
        this.config = config;
    }

}
