/*
 * Lets the user change the login password. In onCreate, numFiler attaches a TextWatcher to each of
 * the three password fields, so characters are filtered as they are typed. The save handler checks
 * the lengths and the confirmation locally before sending the change through DataManager. Errors
 * appear in the pwdlong1–3 views beside each field, and the screen closes only when the server
 * reports success.
 */
package com.talletia.android.wifimonitor.activity.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.utils.UIUtils;

public class MenuLoginpassword extends AbstractActivity {
    private static final int PASSWD_LEN_MIN = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_loginpassword);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        textFilter();
    }
     public void textFilter(){
         EditText numberEdtit1 = (EditText) findViewById(R.id.login_password);
         numFiler(numberEdtit1);
         EditText numberEdtit3 = (EditText) findViewById(R.id.login_newpassword);
         numFiler(numberEdtit3);
         EditText numberEdtit2 = (EditText) findViewById(R.id.login_confirm_password);
         numFiler(numberEdtit2);

     }
    public void numFiler(EditText edit ){
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                try {

                    String temp = edt.toString();
                    // Only the final character of the text is tested, wherever the edit happened.
                    // On empty text, substring(-1, 0) throws and the empty catch ignores it, so
                    // clearing a field is left alone.
                    String tem = temp.substring(temp.length() - 1, temp.length());
                    char[] temC = tem.toCharArray();
                    int mid = temC[0];// 取出字符的ASCII码

                    // 只保留允许的可打印字符，其余的删除
                    if ((mid < 33 || mid > 37 || mid == 34) && (mid < 42 || mid > 47) && (mid < 48 || mid > 57)
                            && (mid < 58 || mid > 64 || mid == 59 || mid == 60 || mid == 62) && (mid < 65 || mid > 90)
                            && (mid < 91 || mid >= 96 || mid == 92) && (mid < 97 || mid > 122)
                            && (mid < 123 || mid > 126)) {
                        // Deleting here fires the watcher again for the shortened text, which then
                        // checks the new last character.
                        edt.delete(temp.length() - 1, temp.length());
                    }

                } catch (Exception e) {

                }

            }
        };
        edit.addTextChangedListener(watcher);

    }
    /**
     * 保存密码点击事件函数
     * 
     * @param view view
     */
    public void saveClickHandler(View view) {
        String oldPasswd = ((EditText) findViewById(R.id.login_password)).getText().toString();
        String newPasswd = ((EditText) findViewById(R.id.login_newpassword)).getText().toString();
        String confirmPasswd = ((EditText) findViewById(R.id.login_confirm_password)).getText().toString();

        // All three checks run even after one fails, so each field shows or clears its own message
        // in a single pass.
        boolean validate = true;

        if (oldPasswd.length() < PASSWD_LEN_MIN) {
            ((TextView) findViewById(R.id.pwdlong1)).setText(getString(R.string.minlength, PASSWD_LEN_MIN));
            findViewById(R.id.pwdlong1).setVisibility(View.VISIBLE);
            // pwdinit1 is shown only together with the old-password error.
            findViewById(R.id.pwdinit1).setVisibility(View.VISIBLE);
            validate = false;
        } else {
            findViewById(R.id.pwdlong1).setVisibility(View.GONE);
            findViewById(R.id.pwdinit1).setVisibility(View.GONE);
        }

        if (newPasswd.length() < PASSWD_LEN_MIN) {
            ((TextView) findViewById(R.id.pwdlong2)).setText(getString(R.string.minlength, PASSWD_LEN_MIN));
            findViewById(R.id.pwdlong2).setVisibility(View.VISIBLE);
            validate = false;
        } else {
            findViewById(R.id.pwdlong2).setVisibility(View.GONE);
        }

        // The confirmation is compared with the new password only when it meets the minimum
        // length, so a short confirmation shows the length message rather than the mismatch
        // message.
        if (confirmPasswd.length() < PASSWD_LEN_MIN) {
            ((TextView) findViewById(R.id.pwdlong3)).setText(getString(R.string.minlength, PASSWD_LEN_MIN));
            findViewById(R.id.pwdlong3).setVisibility(View.VISIBLE);
            validate = false;
        } else if (!newPasswd.equals(confirmPasswd)) {
            ((TextView) findViewById(R.id.pwdlong3)).setText(R.string.password_not_same);
            findViewById(R.id.pwdlong3).setVisibility(View.VISIBLE);
            validate = false;
        } else {
            findViewById(R.id.pwdlong3).setVisibility(View.GONE);
        }

        if (validate) {
            ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this) {
                @Override
                protected void onSuccess(CommonResult data) {

                    // pwdlong3 is not reset here; validation had already hidden it before the
                    // request was sent.
                    MenuLoginpassword.this.findViewById(R.id.pwdlong1).setVisibility(View.GONE);
                    MenuLoginpassword.this.findViewById(R.id.pwdinit1).setVisibility(View.GONE);
                    MenuLoginpassword.this.findViewById(R.id.pwdlong2).setVisibility(View.GONE);

                    // A negative reply from the server is reported as a wrong current password,
                    // and the screen stays open.
                    if (data.isSuccess()) {
                        MenuLoginpassword.this.finish();
                    } else {
                        UIUtils.showErrorMessage(R.string.current_password_error, MenuLoginpassword.this);
                    }
                }
            };

            DataManager.getInstance().changePassword(oldPasswd, newPasswd, handler);

        }
    }
}
