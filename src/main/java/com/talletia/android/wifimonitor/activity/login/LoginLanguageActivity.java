/*
 * Language chooser opened from the login screen. Its two radio buttons reflect the saved
 * languageSetting preference, which defaults to en, so a fresh install starts in English. Checking
 * a button saves the new code, switches the app's resource locale, closes every tracked activity
 * and starts the login screen again.
 */
package com.talletia.android.wifimonitor.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.SysApplication;

import java.util.Locale;

public class LoginLanguageActivity extends AbstractActivity {

    public static final String LANGUAGE_ZH_CN = "zh-cn";

    public static final String LANGUAGE_EN = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_language);
        // loadDefaultValue runs before addListener, so checking the saved button here does not
        // trigger setLanguage and restart the app.
        loadDefaultValue();
        addListener();
    }

    /** 添加语言选择监听 */
    protected void addListener() {
        // 获取控件
        final RadioButton rb_chinese = (RadioButton) this.findViewById(R.id.login_radio_chinese);
        final RadioButton rb_english = (RadioButton) this.findViewById(R.id.login_radio_english);
        // 添加监听
        rb_chinese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other button calls its listener with false, which does
                    // nothing, so the two listeners never trigger each other in a loop.
                    rb_english.setChecked(false);
                    setLanguage(LANGUAGE_ZH_CN);
                    
                }
            }
        });

        rb_english.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_chinese.setChecked(false);
                    setLanguage(LANGUAGE_EN);
                }
            }
        });
    }

    /** 默认值加载 */
    @Override
    protected void loadDefaultValue() {
        // 获取控件
        RadioButton rb_chinese = (RadioButton) this.findViewById(R.id.login_radio_chinese);
        RadioButton rb_english = (RadioButton) this.findViewById(R.id.login_radio_english);

        // 加载默认值(默认选中en)
        SharedPreferences savedata = getSharedPreferences("dataFile", MODE_PRIVATE);
        String languageSetting = savedata.getString("languageSetting", "en");

        // Any saved value other than en, including zh-cn, checks the Chinese button.
        if (LANGUAGE_EN.equals(languageSetting)) {
            rb_english.setChecked(true);
        } else {
            rb_chinese.setChecked(true);
        }

    }

    /**
     * zh-cn：设置语言为中文
     * 
     * 其他: 设置语言为英文
     * @param language : 设置语言代码
     */
    protected void setLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        final SharedPreferences savedata = getSharedPreferences("dataFile", MODE_PRIVATE);
        
        // Only zh-cn selects Chinese. Every other code is stored exactly as given but applied as
        // English.
        if (LANGUAGE_ZH_CN.equals(language)) {
        	config.locale = Locale.CHINA;
        	// commit writes synchronously, so the choice is saved before the activities are torn
        	// down below.
        	savedata.edit().putString("languageSetting", language).commit();
        } else {
        	savedata.edit().putString("languageSetting", language).commit();
        	config.locale = Locale.ENGLISH;
        }
        // Applies the new locale to this Resources object so later string lookups use it.
        resources.updateConfiguration(config, dm);
        
		// All tracked activities are closed so none keeps showing text in the old language.
		SysApplication.getInstance().removeAllActivity();
        
        
        // 界面切换
        Intent intent = new Intent(this, LoginMainActivity.class);
       //  清空Activity Stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK together with CLEAR_TOP starts the login screen fresh after the activity stack
        // was emptied.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
