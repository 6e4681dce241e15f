/*
 * Hosts the settings screen. onCreate inflates the layout, sets up the header and, in one fragment
 * transaction, either attaches a SettingFragment to the content container or shows the existing
 * one. headerManager pushes the header title again, save passes on to the concerned-districts
 * fragment when that fragment is on screen, and returnToMainMenu announces the main menu through
 * an app broadcast. onResume also handles a launching URI: it turns the URI into extras for
 * MainTabActivity, then empties the launch intent so the same URI is not handled twice.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.ccbs.R;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.MainSubConcernedDistrictsFragment;
import hk.gov.zalnomex.fragment.SettingFragment;
import hk.gov.zalnomex.widget.HeaderView;

public class SettingActivity extends BaseFragmentActivity {
    /**
     * Resolved by tag in initFragment, so an instance restored by the fragment manager is reused;
     * it is null on a fresh start until fragmentSelector creates it.
     */
    private SettingFragment settingFragment;
    private MainSubConcernedDistrictsFragment mainSubConcernedDistrictsFragment;
    private Intent intent;
    private IntentFilter intentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("settingA", "onCreate");
        super.onCreate(savedInstanceState);
        // Must come before initFragment, which looks up the header view in this layout.
        setContentView(R.layout.activity_setting);
        Log.e("settingA", "onCreate - after setcontentview");
        app.addActivity(this);
        Log.e("settingA", "onCreate - 1");
        initFragment();
        Log.e("settingA", "onCreate - 2");
        // initFragment runs first because it assigns fm and resolves settingFragment;
        // fragmentSelector needs both to show a restored fragment instead of adding a second one.
        ft = fm.beginTransaction();
        fragmentSelector();
        Log.e("settingA", "onCreate - 2.5");
        ft.commitAllowingStateLoss();
        Log.e("settingA", "onCreate - 2.8");
        intent=new Intent();
        Log.e("settingA", "onCreate - 3");
        intent.setAction("hk.gov.zalnomex.broadcast1");
        intentFilter = new IntentFilter();
        intentFilter.addAction("hk.gov.zalnomex.broadcast2");
    }

    private void initFragment() {
        //Set fragment manager
        fm = getSupportFragmentManager();

        //Set Fragment
        settingFragment = (SettingFragment) fm.findFragmentByTag(SettingFragment.TAG);

        headerView = (HeaderView) findViewById(R.id.hv_setting);
        headerView.initHeaderView(width, app, this);
        headerView.nextPage(R.string.setting);
    }

    @Override
    public void headerManager() {
        super.headerManager();
        headerView.clearPreStack();
        headerView.nextPage(R.string.setting);
    }

    /**
     * Works on the transaction already open in ft and leaves committing to the caller; the TAG
     * given on add is what lets findFragmentByTag find the fragment next time.
     */
    protected void fragmentSelector() {
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
            ft.add(R.id.content, settingFragment, SettingFragment.TAG);
        } else {
            ft.show(settingFragment);
        }
    }

    @Override
    public void save() {
        Log.e("SettingA", "save");
        super.save();
        // Looked up on each call, and saved only while it is present and visible, so a hidden
        // instance is not saved.
        mainSubConcernedDistrictsFragment = (MainSubConcernedDistrictsFragment) fm.findFragmentByTag(MainSubConcernedDistrictsFragment.TAG);
        if(mainSubConcernedDistrictsFragment!=null && mainSubConcernedDistrictsFragment.isVisible())
            mainSubConcernedDistrictsFragment.saveConDist();
    }

    @Override
    public void returnToMainMenu() {
        super.returnToMainMenu();
        // The same intent object is reused, so each call overwrites this one extra before sending.
        intent.putExtra("broadcast.fragment", MainMenuFragment.TAG);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onResume(){
        super.onResume();

        Log.e("Setting onResume: ", "000");
        Uri uri = getIntent().getData();
        if(null != uri)
        {
            String host = uri.getHost();
            String path = uri.getPath();
            Log.e("Setting onResume host: ", uri.getScheme());
            Log.e("Setting onResume host: ", String.valueOf(host));

            // A link without a host asks for a login check, so both CODE and STATE carry
            // CHECK_LOGIN.
            if(host == null || host.length()<= 0)
            {
                Intent loginIntent = new Intent(this, MainTabActivity.class);
                Log.e("goToMainIntent=====>","goToMainIntent");
                loginIntent.putExtra("CODE", "CHECK_LOGIN");
                loginIntent.putExtra("STATE", "CHECK_LOGIN");
                startActivity(loginIntent);

            }
            else
            {
                if(path != null)
                {
                    // Other paths on a host start nothing and go straight to the clean-up below.
                    if(path.equals("/authcallback"))
                    {
                        Log.e("host is: ", host);
                        Log.e("path is: ", path);
                        Log.e("Get Intent", getIntent().toString());

                        String getCode = "emptyCode";
                        String getState = "emptyState";

                        // code wins over error_code. For example, ?error_code=E1&state=S9 sends
                        // CODE E1 and STATE S9, and a link with neither parameter sends emptyCode
                        // and emptyState.
                        if(getIntent().getData().getQueryParameter("code") != null)
                        {
                            getCode = getIntent().getData().getQueryParameter("code");
                        }
                        else if(getIntent().getData().getQueryParameter("error_code") != null)
                        {
                            getCode = getIntent().getData().getQueryParameter("error_code");
                        }
                        else
                        {
                            getCode = "emptyCode";
                        }

                        if(getIntent().getData().getQueryParameter("state") != null)
                        {
                            getState = getIntent().getData().getQueryParameter("state");
                        }
                        else
                        {
                            getState = "emptyState";
                        }

                        // the authorization code itself is not written to the log
                        Log.e("getCode=====>", "received");
                        Log.e("getState=====>", getState);

                        Intent loginIntent = new Intent(this, MainTabActivity.class);
                        loginIntent.putExtra("CODE", getCode);
                        loginIntent.putExtra("STATE", getState);
                        startActivity(loginIntent);

                    }
                }
            }
            Log.e("replaceExtras=====>","replaceExtras");
            // Emptying extras, action, data and flags makes getData return null on the next
            // onResume, such as a return from MainTabActivity, so the link is not handled again.
            getIntent().replaceExtras(new Bundle());
            Log.e("setAction=====>","setAction");
            getIntent().setAction("");
            Log.e("setData=====>","setData");
            getIntent().setData(null);
            Log.e("setFlags=====>","setFlags");
            getIntent().setFlags(0);
        }
    }

}
