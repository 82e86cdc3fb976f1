/*
 * Settings screen that chooses which server the app loads: production, testing, or a custom URL
 * typed by the user. onCreate finds the views, shows the version and the stored choice, then makes
 * the three checkboxes act as one exclusive group. btRefreshClick checks the custom URL, and
 * configUrls saves the configuration, server URL, white-list URL and a refresh flag to
 * SettingAppPreferences before the screen closes.
 */
package com.lorsator.container;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingAppActivity extends ActionBarActivity {

    private static final int CONF_PRODUCTION = 1;
    private static final int CONF_TESTING = 2;
    private static final int CONF_CUSTOM = 3;

    private CheckBox cbProduction;
    private CheckBox cbTesting;
    private CheckBox cbCustom;
    private EditText ed_url;
    private TextView tv_buildNumber;
    private Button btRefresh;
    private Button btCrash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app);

        retrieveUI();
        // initUI runs before any listener is attached, so its setChecked calls trigger nothing;
        // this is why the custom case enables ed_url itself.
        initUI();

        cbProduction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking one box unchecks the other two, and each unchecked box's listener then
                // runs with false. Unchecking a box by hand leaves none of the three checked.
                if (isChecked){
                    cbTesting.setChecked(!isChecked);
                    cbCustom.setChecked(!isChecked);
                }
            }
        });

        cbTesting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    cbProduction.setChecked(!isChecked);
                    cbCustom.setChecked(!isChecked);
                }
            }
        });

        cbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The URL field is enabled exactly while the custom box is checked.
                ed_url.setEnabled(isChecked);
                if (isChecked){
                    cbProduction.setChecked(!isChecked);
                    cbTesting.setChecked(!isChecked);
                }
            }
        });
    }

    private void initUI() {

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);

            // If the package lookup fails, the label keeps its layout text.
            tv_buildNumber.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        cbProduction.setText("Production (" + this.getString(R.string.server_url) + ")");
        cbTesting.setText("Testing Env (" + this.getString(R.string.testing_server_url) + ")");

        // A stored value other than 1, 2 or 3 leaves every box unchecked. The custom case falls
        // through to default, which only breaks.
        switch (new SettingAppPreferences(this).getConfiguration()){
            case CONF_PRODUCTION:
                cbProduction.setChecked(true);
                break;
            case CONF_TESTING:
                cbTesting.setChecked(true);
                break;
            case CONF_CUSTOM:
                cbCustom.setChecked(true);
                ed_url.setEnabled(true);
                ed_url.setText(new SettingAppPreferences(this).getServerUrl());
            default:
                // Do nothing
                break;
        }
    }

    private void retrieveUI(){
        cbProduction = (CheckBox) findViewById(R.id.cb_production);
        cbTesting = (CheckBox) findViewById(R.id.cb_testenv);
        cbCustom = (CheckBox) findViewById(R.id.cb_custom);
        ed_url = (EditText) findViewById(R.id.ed_url);
        tv_buildNumber = (TextView) findViewById(R.id.tv_buildnumber);
        btRefresh = (Button) findViewById(R.id.bt_refresh);
        btCrash = (Button) findViewById(R.id.bt_crash);
    }

    public void btRefreshClick(View v){

        boolean goBack = false;
        String message = "";

        if (cbCustom.isChecked()){

            String url = ed_url.getText().toString();

            if (url.isEmpty()){
                message = "URL is empty. Please, indicate one";
            }else{
                try {
                    new URL(url);
                    goBack = true;
                } catch (MalformedURLException e) {
                    message = "URL is malformed. Please, fix it";
                }
            }
        }else
            goBack = true;

        if (goBack) {
            // Present flag resources (url and listwhiteldata url) and flag refresh = true
            this.configUrls();
            // The screen closes only after the preferences are written.
            super.onBackPressed();
        }else
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void btCrashClick(View v){
        throw new RuntimeException("This is an autogenerated crash for testing purposes");
    }

    private void configUrls(){

        String url = "";
        String listwhiteurl = "";
        // With no box checked, production is saved with empty URLs.
        int conf = CONF_PRODUCTION;

        if(cbProduction.isChecked()){
            url = this.getString(R.string.server_url);
            listwhiteurl = this.getString(R.string.list_server_url);
        } else if (cbTesting.isChecked()) {
            url = this.getString(R.string.testing_server_url);
            listwhiteurl = this.getString(R.string.testing_list_server_url);
            conf = CONF_TESTING;
        } else if (cbCustom.isChecked()) {
            url = ed_url.getText().toString();
            listwhiteurl = url + "/mobilefeatures/mobile-back-button-settings";
            conf = CONF_CUSTOM;
        }

        SettingAppPreferences prefs = new SettingAppPreferences(this);
        prefs.setConfiguration(conf);
        prefs.setServerUrl(url);
        prefs.setWhiteListUrl(listwhiteurl);
        // The refresh flag is set on every save, even when the choice is unchanged.
        prefs.setRefreshWeb(true);
    }
}
