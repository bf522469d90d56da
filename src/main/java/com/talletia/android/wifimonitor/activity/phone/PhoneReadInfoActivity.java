/*
 * Shows one phone-book contact taken from the launching intent's extras and offers delete, edit
 * and send-SMS actions. The contact fields are filled by getPhoneInfo from the extras and by
 * onActivityResult from the edit screen's result, and they are forwarded to the edit screen.
 * Delete goes through DataManager with a StateCheckHandler that closes the screen on success. Send
 * SMS first fetches the phone book into CacheManager and then opens MessageNewActivity. After each
 * load, loadHeightDefaultValue resizes a filler view to take up the leftover screen height.
 */
package com.talletia.android.wifimonitor.activity.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.message.CacheManager;
import com.talletia.android.wifimonitor.activity.message.MessageNewActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBook;
import com.talletia.android.wifimonitor.datamng.data.phone.PhoneBookState;

import java.util.ArrayList;
import java.util.List;

public class PhoneReadInfoActivity extends AbstractActivity
{
    /**
     * Copied from the extras and passed unchanged to the edit screen.
     */
    private boolean getSIMPhoneFlag;

    /**
     * Identifies the contact for delete and edit; replaced by the value the edit screen returns.
     */
    private long pbm_id;

    private String name;

    private String mobile;

    private String home;

    private String office;

    private String mail;

    private String group;

    /**
     * Set to 0 when the extra "location" is 0 and to 1 for any other value; 0 means only name and
     * mobile are shown.
     */
    private int location;

    /**
     * Value of the "SMS_NEWSENDSTATE" extra, 0 when absent; forwarded to the new-message screen.
     */
    private int initState = 0;

    /**
     * Height last given to the filler view; each call to loadHeightDefaultValue adds it into the
     * new height and then stores the result.
     */
    private int goneHeight = 0;

    /**
     * Request code for the edit screen; onActivityResult does not check it.
     */
    protected int my_requestCode = 1000;

    /**
     * Set by onActivityResult; once true, onResume no longer reloads from the launching intent, so
     * edited values are not overwritten by the original extras.
     */
    private boolean refreshFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_readinfo);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume runs after onActivityResult, so without this check the intent's old values
        // would replace the edited ones.
        if (!refreshFlag)
        {
            loadDefaultValue();
        }
    }

    @Override
    protected void loadDefaultValue()
    {
        // Text and row visibility must be set before measuring, because the measured heights
        // depend on them.
        getPhoneInfo();

        loadHeightDefaultValue();

        initState = getIntent().getIntExtra("SMS_NEWSENDSTATE", 0);
    }

    protected void getPhoneInfo()
    {
        // Localized labels for storage location and group, shown instead of the raw values.
        String str_native = getString(R.string.save_location_1);
        String str_sim = getString(R.string.save_location_0);
        String group_common = getString(R.string.group_common);
        String group_family = getString(R.string.group_family);
        String group_friend = getString(R.string.group_friend);
        String group_colleague = getString(R.string.group_colleague);

        LinearLayout phone_read_home_gone = (LinearLayout)findViewById(R.id.phone_read_home_gone);
        LinearLayout phone_read_office_gone = (LinearLayout)findViewById(R.id.phone_read_office_gone);
        LinearLayout phone_read_mail_gone = (LinearLayout)findViewById(R.id.phone_read_mail_gone);
        LinearLayout phone_read_group_gone = (LinearLayout)findViewById(R.id.phone_read_group_gone);

        TextView phone_read_name = (TextView)findViewById(R.id.phone_read_name);
        TextView phone_read_mobile = (TextView)findViewById(R.id.phone_read_mobile);
        TextView phone_read_home = (TextView)findViewById(R.id.phone_read_home);
        TextView phone_read_office = (TextView)findViewById(R.id.phone_read_office);
        TextView phone_read_mail = (TextView)findViewById(R.id.phone_read_mail);
        TextView phone_read_location = (TextView)findViewById(R.id.phone_read_location);
        TextView phone_read_group = (TextView)findViewById(R.id.phone_read_group);

        // Requires extras on the intent; name and mobile are always read, the other fields only
        // for non-SIM entries.
        Bundle phoneIfo = this.getIntent().getExtras();

        getSIMPhoneFlag = phoneIfo.getBoolean("getSIMPhoneFlag");
        pbm_id = phoneIfo.getLong("pbm_id");
        name = phoneIfo.getString("name");
        mobile = phoneIfo.getString("mobile");

        // SIM entries hide the home, office, mail and group rows and leave those fields unchanged,
        // so the edit screen gets whatever they held before.
        if (phoneIfo.getInt("location") == 0)
        {
            location = 0;
            phone_read_name.setText(name);
            phone_read_mobile.setText(mobile);
            phone_read_location.setText(str_sim);

            phone_read_home_gone.setVisibility(View.GONE);
            phone_read_office_gone.setVisibility(View.GONE);
            phone_read_mail_gone.setVisibility(View.GONE);
            phone_read_group_gone.setVisibility(View.GONE);
        } else
        {
            location = 1;
            home = phoneIfo.getString("home");
            office = phoneIfo.getString("office");
            mail = phoneIfo.getString("mail");
            group = phoneIfo.getString("group");
            phone_read_name.setText(name);
            phone_read_mobile.setText(mobile);
            phone_read_home.setText(home);
            phone_read_office.setText(office);
            phone_read_mail.setText(mail);
            phone_read_location.setText(str_native);

            // Maps the stored group key to its label; any other value, including null, leaves the
            // group text as it was.
            if ("common".equals(group))
            {
                phone_read_group.setText(group_common);
            } else if ("family".equals(group))
            {
                phone_read_group.setText(group_family);
            } else if ("friend".equals(group))
            {
                phone_read_group.setText(group_friend);
            } else if ("colleague".equals(group))
            {
                phone_read_group.setText(group_colleague);
            }

        }

    }

    public void onClickDelete(View target)
    {
        // Passes the current id through a confirmation dialog before anything is deleted.
        deletePhoneDialog(pbm_id);
    }

    protected void deletePhoneDialog(final long pbm_id)
    {
        ZteAlertDialog.showConfirmDialog(this, R.string.delete, R.string.delete_thisphone,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Runs when the dialog invokes this listener; the id is captured by the
                        // final parameter, not read from the field later.
                        deletePhoneBooks(pbm_id);
                    }
                });
    }

    protected void deletePhoneBooks(final long pbm_id)
    {
        StateCheckHandler<PhoneBookState> handler = new StateCheckHandler<PhoneBookState>()
        {
            @Override
            public Activity getCurrentActivity()
            {
                return PhoneReadInfoActivity.this;
            }

            // The request was sent, but the device reported failure, so it goes to the failure
            // path with code ERROR_CODE_NETWORK.
            @Override
            protected void onSendSuccess(CommonResult data)
            {
                if (!data.isSuccess())
                {
                    onFailure(ERROR_CODE_NETWORK);
                }
            }

            @Override
            protected void onSuccess(PhoneBookState data)
            {
                // The contact no longer exists, so the screen closes and returns to the previous
                // one.
                finish();
            }
        };

        // DataManager takes a list of ids, so the single id is wrapped.
        List<Long> ids = new ArrayList<Long>();
        ids.add(pbm_id);

        DataManager.getInstance().deletePhoneBooks(ids, handler);
    }

    public void onClickEditPhone(View target)
    {
        // Sends every current field with backmain 0; the edit screen reports back through
        // onActivityResult.
        Intent editIntent = new Intent();
        editIntent.setClass(PhoneReadInfoActivity.this, PhoneEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("getSIMPhoneFlag", getSIMPhoneFlag);
        bundle.putLong("pbm_id", pbm_id);
        bundle.putInt("location", location);
        bundle.putInt("backmain", 0);
        bundle.putString("name", name);
        bundle.putString("mobile", mobile);
        bundle.putString("home", home);
        bundle.putString("office", office);
        bundle.putString("mail", mail);
        bundle.putString("group", group);
        editIntent.putExtras(bundle);
        startActivityForResult(editIntent, my_requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Set for every result, including cancel, so from now on onResume never reloads from the
        // launching intent.
        refreshFlag = true;

        String str_native = getString(R.string.save_location_1);
        String str_sim = getString(R.string.save_location_0);

        String group_common = getString(R.string.group_common);
        String group_family = getString(R.string.group_family);
        String group_friend = getString(R.string.group_friend);
        String group_colleague = getString(R.string.group_colleague);

        LinearLayout phone_read_home_gone = (LinearLayout)findViewById(R.id.phone_read_home_gone);
        LinearLayout phone_read_office_gone = (LinearLayout)findViewById(R.id.phone_read_office_gone);
        LinearLayout phone_read_mail_gone = (LinearLayout)findViewById(R.id.phone_read_mail_gone);
        LinearLayout phone_read_group_gone = (LinearLayout)findViewById(R.id.phone_read_group_gone);

        TextView phone_read_name = (TextView)findViewById(R.id.phone_read_name);
        TextView phone_read_mobile = (TextView)findViewById(R.id.phone_read_mobile);
        TextView phone_read_home = (TextView)findViewById(R.id.phone_read_home);
        TextView phone_read_office = (TextView)findViewById(R.id.phone_read_office);
        TextView phone_read_mail = (TextView)findViewById(R.id.phone_read_mail);
        TextView phone_read_location = (TextView)findViewById(R.id.phone_read_location);
        TextView phone_read_group = (TextView)findViewById(R.id.phone_read_group);

        switch (resultCode)
        {
        case RESULT_OK:
            // Only a RESULT_OK result is read; the returned extras replace the fields and redraw
            // the views exactly as getPhoneInfo does.
            Bundle bunde = data.getExtras();
            pbm_id = bunde.getLong("pbm_id");
            int backmain = bunde.getInt("backmain");

            // finish only schedules the close, so the fields and views below are still updated in
            // the same call.
            if (backmain == 1)
            {
                finish();
            }

            name = bunde.getString("name");
            mobile = bunde.getString("mobile");

            // Same rule as getPhoneInfo: 0 means a SIM entry with the extra rows hidden, any other
            // value means a full entry.
            if (bunde.getInt("location") == 0)
            {
                location = 0;
                phone_read_name.setText(name);
                phone_read_mobile.setText(mobile);
                phone_read_location.setText(str_sim);

                phone_read_home_gone.setVisibility(View.GONE);
                phone_read_office_gone.setVisibility(View.GONE);
                phone_read_mail_gone.setVisibility(View.GONE);
                phone_read_group_gone.setVisibility(View.GONE);
            } else
            {
                location = 1;
                home = bunde.getString("home");
                office = bunde.getString("office");
                mail = bunde.getString("mail");
                group = bunde.getString("group");
                phone_read_name.setText(name);
                phone_read_mobile.setText(mobile);
                phone_read_home.setText(home);
                phone_read_office.setText(office);
                phone_read_mail.setText(mail);
                phone_read_location.setText(str_native);

                if ("common".equals(group))
                {
                    phone_read_group.setText(group_common);
                } else if ("family".equals(group))
                {
                    phone_read_group.setText(group_family);
                } else if ("friend".equals(group))
                {
                    phone_read_group.setText(group_friend);
                } else if ("colleague".equals(group))
                {
                    phone_read_group.setText(group_colleague);
                }

            }
            break;
        // Cancel or any other code keeps the current fields and views.
        default:
            break;
        }

        // Re-measured after any result because the text and hidden rows may have changed.
        loadHeightDefaultValue();

    }

    public void onClickSendSMS(View target)
    {
        // Uses the mobile field as currently shown, which may come from an edit.
        getMoboleName(mobile);
    }

    /**
     * The parameter shadows the mobile field and is captured for the handler.
     */
    protected void getMoboleName(final String mobile)
    {
        ResponseHandler<PhoneBook> handler = new ResponseHandler<PhoneBook>()
        {
            @Override
            protected void onSuccess(PhoneBook data)
            {
                // Refreshes the shared cached phone book with the fetched data before the
                // new-message screen opens.
                CacheManager.getInstance().updatePhoneBook(data.getPbm_data());
                
                Intent intent = new Intent(PhoneReadInfoActivity.this, MessageNewActivity.class);
                intent.putExtra("SMS_PHONE_NUM", mobile);
                intent.putExtra("SMS_NEWSENDSTATE", initState);
                startActivity(intent);
            }
        };

        // The new-message screen opens only from onSuccess, after this request answers.
        DataManager.getInstance().getPhoneBooks(1000, handler);
    }

    public void loadHeightDefaultValue()
    {
        // Both layouts are measured with UNSPECIFIED specs, so each reports the height its content
        // needs with no parent limit.
        LinearLayout layoutTitle = (LinearLayout)findViewById(R.id.phone_read_title);

        int wTitle = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hTitle = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        layoutTitle.measure(wTitle, hTitle);

        int titleHeight = layoutTitle.getMeasuredHeight();

        LinearLayout layoutInfo = (LinearLayout)findViewById(R.id.phone_read_info);

        int wInfo = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hInfo = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        layoutInfo.measure(wInfo, hInfo);

        int infoHeight = layoutInfo.getMeasuredHeight();

        // The leftover height is screen height minus title and info heights, plus goneHeight.
        Point point = getScreenSize();

        View otherlayout = findViewById(R.id.phone_read_textview_gone);

        // stretch the filler view so the content fills the remaining screen height
        if ((point.y - titleHeight - infoHeight + goneHeight) > 0)
        {
            // Example: screen 480 by 800, title 100, info 300, goneHeight 0 gives a filler 480
            // wide and 400 high.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(point.x, point.y - titleHeight - infoHeight
                    + goneHeight);

            // Stored so the next call adds it to its own computation; in the example it becomes
            // 400.
            goneHeight = (point.y - titleHeight - infoHeight + goneHeight);
            otherlayout.setLayoutParams(params);
        }
    }
}
