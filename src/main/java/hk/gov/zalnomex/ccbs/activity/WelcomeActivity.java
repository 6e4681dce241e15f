/*
 * Runs the splash screen: it posts to the info URL, waits for a push-messaging token and then
 * opens MainTabActivity. onCreate starts a worker thread whose result comes back through a
 * main-thread handler. A successful reply is stored and announced with an app-internal broadcast,
 * which the inner receiver turns into a call to startMainTask. startMainTask picks either a fresh
 * server fetch or the stored app info, depending on the last load date and stored registration ID
 * that registerGCM checks, and both paths end in acceptAndReturn. Failures end in the server's
 * error dialog, in a toast followed by exit, or in a dialog when no device token can be obtained.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import hk.gov.zalnomex.base.BaseGroupActivity;
import hk.gov.zalnomex.ccbs.R;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.model.AppInfo;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.FilterRuleService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpException;
import hk.gov.zalnomex.util.HttpUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Welcome Activity with timer
 * for checking maintenance status and loading app info
 */
@SuppressLint({"ShowToast", "HandlerLeak"})
public class WelcomeActivity extends BaseGroupActivity {
    // S_DATE is the preference key for the time app info was last stored by checkUpgradStatus;
    // startMainTask reads it back as lastLoadDate.
    private static final String S_DATE = "date";
    private static final int I_MAINTENANCE = 2184;
    private static final String maintenance_mode = "maintenance";
    // Serves both as the handler message code for the second fetch and as the day count at which
    // registerGCM requests a new token and a fresh fetch.
    private static final int I_DAY_UPDATE = 7;
    // startMainTask fills lastLoadDate and nowDate before registerGCM compares them.
    // maintenanceInfo and upgradeInfo are written on worker threads and read by the handler once
    // the matching message arrives.
    private String lastLoadDate, nowDate, maintenanceInfo, upgradeInfo;
    private Map<String, String> returnMap;
    private MyWEBroadcastReciver myBroadcastReciver;
    private Intent myIntent;
    private Handler handler, handler2;

    // isLoad chooses in startMainTask between a fresh server fetch and the stored info. gcmNull
    // records that the receiver already showed the token dialog, so message 18 does not show a
    // second one.
    private boolean isLoad = false, gcmNull = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        // Registered before the worker thread starts, so the maintenance broadcast sent from the
        // handler has a receiver.
        initBroadcast();
        app.setStrLocale();
        InternationalizationUtil.setLanguage(this.getApplicationContext(), app.getStrLocale());
        // The filter rule is loaded from local data only when the application has none yet; a JSON
        // error leaves it null.
        if (app.filterRule == null) {
            try {
                app.filterRule = FilterRuleService.loadLocalFilterRule(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Created on the main thread without a looper argument, so handleMessage runs on the UI
        // thread and can show toasts and dialogs on behalf of the worker threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e("handler_000", "Success");
                switch (msg.what) {
                    // no device ID after loading app info
                    case 18:
                        if (!gcmNull) {
                            showGcmNullDialog();
                        }
                        break;
                    case I_DAY_UPDATE:
                        // upgradeInfo stays null when the post throws, and err then holds that
                        // exception's message.
                        if (upgradeInfo != null) {
                            Log.e("handler_111", "Success");
                            checkUpgradStatus();
                        } else {
                            Log.e("handler_111", "Error");
                            Toast.makeText(app, err, Toast.LENGTH_LONG).show();
                            app.exitActivity();
                        }
                        break;
                    case I_MAINTENANCE:
                        Log.e("I_MAINTENANCE", "I_MAINTENANCE");
                        // As with the second fetch, null here means the post threw and err holds
                        // the reason.
                        if (maintenanceInfo != null) {
                            Log.e("handler2_1010", "Success:"+maintenanceInfo);
                            try {
                                // A false status shows the server's error dialog. A true status
                                // saves the info under the "appinfo" key that startMainTask reads
                                // back; the date is saved with it by checkUpgradStatus alone.
                                if (!JsonService.getStatus(maintenanceInfo)) {
                                    Intent errIntent = new Intent();
                                    errIntent.setAction("hk.gov.zalnomex.broadcast1");
                                    errIntent.putExtra("broadcast.fragment", LogonFragment.TAG);
                                    AsyncTaskService.getErrDialog(app, context, errIntent, maintenanceInfo);
                                }else{
                                    Map<String, String> map = new HashMap<>();
                                    map.put("appinfo", maintenanceInfo);
                                    AndroidUtil.setMessageIntoXMl(app, map);
                                    myIntent=new Intent();
                                    myIntent.setAction("hk.gov.zalnomex.broadcast1");
                                    myIntent.putExtra("broadcast.fragment", maintenance_mode);
                                    app.sendBroadcast(myIntent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(app, R.string.server_error, Toast.LENGTH_LONG).show();
                                app.exitActivity();
                            }

                        } else {
                            Log.e("checkUpgradStatus=>", "Failed");
                            Toast.makeText(app, err, Toast.LENGTH_LONG).show();
                            app.exitActivity();
                        }
                        break;
                }
            }
        };

        // The network call runs off the main thread, and its outcome comes back only as message
        // I_MAINTENANCE.
        Thread thread = new Thread(checkMaintenanceRunnable);
        thread.start();
        Log.e("before startMainTask()", "before startMainTask()");
    }

    Runnable checkMaintenanceRunnable = new Runnable() {
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("x-client-id", "android");
            map.put("x-client-version", app.version);
            map.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
            // The message is sent whether or not the post succeeded, so the handler is the one
            // place that decides between continuing and exiting.
            Message msg = handler.obtainMessage();
            try {
                maintenanceInfo = HttpUtil.post(ConstService.URL_GETINFO, app, map, null);
            } catch (HttpException e) {
                err = e.getStringException();
            }
            msg.what = I_MAINTENANCE;
            handler.sendMessage(msg);
        }
    };

    private void startMainTask() {
        try {
            Log.e("checkUpgradStatus=>111", "Success");
            Log.e("checkUpgradStatus=>222", "Success");
            Log.e("checkUpgradStatus=>333", "Success");
            Log.e("checkUpgradStatus=>444", "Success");
            app.getCurrentUser().status = true;
            Log.e("checkUpgradStatus=>555", "Success");
            // Reads the stored date and app info in one call; registerGCM treats a null date as a
            // first launch.
            returnMap = AndroidUtil.getMessagefromXML(WelcomeActivity.this, null, S_DATE, "appinfo");
            Log.e("checkUpgradStatus=>666", "Success");
            lastLoadDate = returnMap.get(S_DATE);
            Log.e("checkUpgradStatus=>777", "Success");
            nowDate = AndroidUtil.getNowDate();
            Log.e("checkUpgradStatus=>888", "Success");
            // Without a connection the user gets a toast, and a Timer thread finishes the activity
            // and exits the process 3100 ms later.
            if (HttpUtil.haveConnection(getApplicationContext())) {
                Log.e("checkUpgradStatus=>0000", "Success");
                // Must run before the branch below, because it sets the isLoad value read there.
                registerGCM();
                Log.e("checkUpgradStatus=>1111", "Success");
                if (isLoad) {
                    Log.e("checkUpgradStatus=>2222", "Success");
                    getServerInfo();
                    Log.e("checkUpgradStatus=>3333", "Success");
                } else {
                    Log.e("checkUpgradStatus=>4444", "Success");
                    getLocationInfo();
                    Log.e("checkUpgradStatus=>5555", "Success");
                }
            } else {
                Log.e("checkUpgradStatus=>6666", "Success");
                Toast.makeText(WelcomeActivity.this, getString(R.string.net_fail), 3000).show();
                TimerTask task = new TimerTask() {
                    public void run() {
                        finish();
                        System.exit(0);
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 3100);
            }
        } catch (UnsupportedOperationException ex) {
            // An UnsupportedOperationException from any step above ends in the token dialog.
            showGcmNullDialog();
        }
    }


    // Sends the same request as checkMaintenanceRunnable, but stores the result in upgradeInfo and
    // reports it as I_DAY_UPDATE so that checkUpgradStatus handles it.
    Runnable updateInfoRunnable = new Runnable() {
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("x-client-id", "android");
            map.put("x-client-version", app.version);
            map.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
            Message msg = handler.obtainMessage();
            try {
                upgradeInfo = HttpUtil.post(ConstService.URL_GETINFO, app, map, null);
                Log.e("upgradeInfo==========>", "Success");
            } catch (HttpException e) {
                err = e.getStringException();
                Log.e("handler.obtainMessage=>", err);
            }
            msg.what = I_DAY_UPDATE;
            handler.sendMessage(msg);
        }
    };

    // Requests the instance ID asynchronously. On success the token becomes the current user's
    // deviceID; on failure deviceID is left unchanged, which acceptAndReturn later checks.
    private void registerFCM() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // the token itself is not written to the log
                        Log.e("Token=====>", "received");

                        app.getCurrentUser().deviceID = token;
                    }
                });
    }

    // A missing last load date means a first launch, so a token is requested and isLoad set. With
    // a date but no stored a_reg_id, a token is requested and isLoad keeps its value. Otherwise
    // getDay on the two dates decides: 7 or more requests a token and reloads the info, while for
    // example 6 reuses the stored a_reg_id as deviceID and keeps the cached info.
    private void registerGCM() {
        Log.e("call registerGCM", "Success");
        if (lastLoadDate == null) {
            app.firstLaunch = true;
            registerFCM();
            Log.e("GCMRegistrar.register", "Success");
            isLoad = true;
        } else {
            String gcmRegID = AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id");
            if (gcmRegID == null) {
                registerFCM();
            } else {
                int iDay = AndroidUtil.getDay(lastLoadDate, nowDate);
                if (iDay >= I_DAY_UPDATE) {
                    registerFCM();
                    isLoad = true;
                } else {
                    app.getCurrentUser().deviceID = AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id");
                    isLoad = false;

                }
            }
        }
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hk.gov.zalnomex.broadcast1");
        myBroadcastReciver = new MyWEBroadcastReciver();
        // From Android 13 the export flag can be passed. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from this app; below Android 13 ContextCompat does it with the app's
        // signature permission (see the manifest).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            androidx.core.content.ContextCompat.registerReceiver(this, myBroadcastReciver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    // Not cancelable, so the only way out is the button, which exits the activities and then the
    // process.
    private void showGcmNullDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(WelcomeActivity.this);
        builder1.setMessage(R.string.gcm_null);
        builder1.setCancelable(false);
        builder1.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                app.exitActivity();
                System.exit(0);
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    // On a true status the fresh info is stored together with today's date, which restarts the
    // seven-day count in registerGCM, and isLoad is cleared before the info is applied. A false
    // status shows the server's error dialog; unparseable JSON shows a server error and exits.
    private void checkUpgradStatus() {
        try {
            if (JsonService.getStatus(upgradeInfo)) {
                isLoad = false;
                Map<String, String> map = new HashMap<>();
                map.put(S_DATE, nowDate);
                map.put("appinfo", upgradeInfo);
                AndroidUtil.setMessageIntoXMl(app, map);
                Log.e("checkUpgradStatus=>xxx", "Success");
                acceptAndReturn(upgradeInfo);
                Log.e("checkUpgradStatus=>yyy", "Success");
            } else {
                Log.e("checkUpgradStatus=>zzz", upgradeInfo);
                Intent errIntent = new Intent();
                errIntent.setAction("hk.gov.zalnomex.broadcast1");
                errIntent.putExtra("broadcast.fragment", LogonFragment.TAG);
                AsyncTaskService.getErrDialog(app, context, errIntent, upgradeInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(app, R.string.server_error, Toast.LENGTH_LONG).show();
            app.exitActivity();
        }
    }

    private void getServerInfo() {
        Thread thread = new Thread(updateInfoRunnable);
        thread.start();
    }

    // After 2500 ms, passes the appinfo that startMainTask read from storage to acceptAndReturn;
    // this runs on the Timer's thread, not the main thread.
    private void getLocationInfo() {
        TimerTask task = new TimerTask() {
            public void run() {
                String info = returnMap.get("appinfo");
                acceptAndReturn(info);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 2500);
    }

    // Handles broadcast1. The gcm_null extra shows the token dialog and marks it as shown; the
    // maintenance extra, sent by the handler's I_MAINTENANCE branch, calls startMainTask.
    private class MyWEBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("onReceive==========>", "123456879");
            if ("hk.gov.zalnomex.broadcast1".equals(action)) {
                String author = intent.getStringExtra("broadcast.fragment");

                if ("gcm_null".equals(author)) {
                    gcmNull = true;
                    showGcmNullDialog();
                } else {

                    if (maintenance_mode.equals(author)) {
                        Log.e("author.equals=>", "123456879");
                        startMainTask();
                    }
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.weicome, menu);
        return true;
    }

    // A JSON error skips setAppInfo, leaving the previous app info in place, but still goes on to
    // set the tab and schedule the launch.
    private void acceptAndReturn(String upgradeInfo) {
        AppInfo appInfo = null;
        try {
            appInfo = JsonService.getAppInfoFromJson(upgradeInfo);
            app.setAppInfo(appInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        app.setCurrentTab(R.string.main_menu);
        // The 1500 ms delay leaves room for the asynchronous token callback to set deviceID. If it
        // is still null, the token request is awaited on this Timer thread; only when it fails
        // does message 18 show the dialog instead of opening MainTabActivity.
        TimerTask task = new TimerTask() {
            public void run() {
                if (app.getCurrentUser().deviceID == null) {
                    try {
                        app.getCurrentUser().deviceID = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId()).getToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (app.getCurrentUser().deviceID != null) {
                    // the device token itself is not written to the log
                    Log.e("acceptAndReturn devID", "present");
                    Intent intent = new Intent(context, MainTabActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash screen from the back stack once MainTabActivity
                    // has been started.
                    finish();
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 18;
                    handler.sendMessage(msg);
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made by initBroadcast in onCreate.
        unregisterReceiver(myBroadcastReciver);
        System.gc();
    }
}
