/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. onCreate takes the
 * BaseApplication and builds two reusable broadcast intents that the later callbacks use.
 * onMessageReceived reads the "type" entry and its case_id or code, builds a tap intent for
 * MainTabActivity and broadcasts according to app.isVisible. One second later it posts a
 * notification on its own channel and broadcasts the login state. onNewToken registers or upgrades
 * the token with the server when it differs from the stored one, then reloads the concerned
 * districts into stored settings.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.fragment.ConcernedDistrictsFragment;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.model.Discrict;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpException;
import hk.gov.zalnomex.util.HttpUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The type codes are the same as the GCM service's; here SENDER_ID only feeds CHANNEL_ID.
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String NEW_DIST = "WSDA";
    public static final String NEW_REMINDER = "BSRA";
    public static final String NEW_CASE = "WSCA";
    public static final String NEW_MSG = "BSNB";

    /**
     * Case id or code of the latest WSCA or WSDA message; other types leave the previous value,
     * which getMessage ignores for them.
     */
    private String msg;
    /**
     * Built once in onCreate and reused, so each broadcast overwrites the extra of the last one.
     */
    private Intent myIntent, tIntent;
    private int currentTab;
    /**
     * Overwritten by every message, so the timer task works from its own copy.
     */
    private PendingIntent pIntent = null;
    /**
     * onNewToken sets this when the stored token differs, and the upload task reads and clears it.
     */
    private boolean upgradeDevice = false;

    /**
     * Assigned in onCreate before super.onCreate, so it is ready for the message and token
     * callbacks.
     */
    BaseApplication app;
    Context context;
    /**
     * The channel id is fixed, so every notification from this service goes to one channel.
     */
    private static final String CHANNEL_ID = "WSD_" + SENDER_ID;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("onMessageReceived", "Success");
        // Only the data map is read for the type, case_id and code; the notification payload is
        // only logged below.
        final String message = remoteMessage.getData().get("type");
        // CLEAR_TOP makes a tap return to an existing MainTabActivity by closing the activities
        // above it.
        final Intent intent1 = new Intent(this, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("message", message);
        if (message.equals(NEW_CASE)) {
            msg = remoteMessage.getData().get("case_id");
            Log.e("Case_id", msg);
            intent1.putExtra("case_id", msg);
        }
        else if (message.equals(NEW_DIST)) {
            msg = remoteMessage.getData().get("code");
            intent1.putExtra("code", msg);
            Log.e("code", msg);
        }
        // CANCEL_CURRENT cancels any matching existing PendingIntent before this one is created;
        // the data set first makes each message's intent its own, so earlier taps stay.
        // sendNotification attaches pIntent as the tap action.
        intent1.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        pIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, intent1, PendingIntent.FLAG_CANCEL_CURRENT);

        // When isVisible is 1, only the "gcm" marker goes out. When it is 0,
        // sendBroadcastToMainTab sends the type plus text instead, so one message never triggers
        // both.
        if (1 == app.isVisible){
            tIntent.putExtra("broadcast.fragment", "gcm");
            app.sendBroadcast(tIntent);
        }

        // Assembles the text again with getMessage from the type and msg.
        sendBroadcastToMainTab(message, msg);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("current_tab", String.valueOf(currentTab));
        AndroidUtil.setMessageIntoXMl(app, map);


        // Runs on the Timer thread 1000 ms later and, unlike the GCM service, does not wake the
        // screen; the token extra is I_LOGON_ED_I with access_token set, else I_LOGON_ERR_I. The
        // text and tap action are this message's, taken now, as a later message overwrites the
        // fields.
        final String text = msg;
        final PendingIntent tap = pIntent;
        TimerTask sTaskNotification = new TimerTask() {
            @Override
            public void run() {

                sendNotification(message, text, tap);
                myIntent.putExtra("broadcast.token", app.getCurrentUser().access_token != null ? LogonFragment.I_LOGON_ED_I : LogonFragment.I_LOGON_ERR_I);
                app.sendBroadcast(myIntent);

            }
        };

        Timer sTimerNotification = new Timer();
        // Each message gets a new Timer and its thread.
        sTimerNotification.schedule(sTaskNotification, 1000);

        // Logging only; neither payload changes what is shown.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Message data payload: ", remoteMessage.getData().toString());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("Msg Notification Body: ", remoteMessage.getNotification().getBody());
        }

        super.onMessageReceived(remoteMessage);

    }

    /**
     * Uses the msg and pIntent of the message being notified, handed in by onMessageReceived.
     */
    private void sendNotification(final String message, final String msg, final PendingIntent pIntent) {
        // Builds one notification: a locale-based title, getMessage text, the tap action,
        // auto-cancel and default priority.
        Log.e("sendNotification", "Success");

        String strLocale = app.getStrLocale();

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.logo_mini);
        // Only zh_HK and zh_TW get the escaped title; unlike the GCM path, other zh locales get
        // the English one.
        if ("zh_HK".equals(strLocale) || "zh_TW".equals(strLocale))
        {
            notificationBuilder.setContentTitle("\u60a8\u6709\u65b0\u8a0a\u606f");
        }
        else {
            notificationBuilder.setContentTitle("You have new message(s)");
        }

        // Example: WSCA with case id 123 gives the new_case text, " (123) " and the new_case1
        // text.
        notificationBuilder.setContentText(getMessage(app, message, msg))
                .setContentIntent(pIntent)
                .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT);



        if (NEW_REMINDER.equals(message)){

            // BSRA reminders swap the title for the depart string; the text and tap action stay as
            // set above.
            notificationBuilder.setContentTitle(getString(R.string.depart));
            notificationBuilder.setContentText(getMessage(app, message, msg));

            notificationBuilder.setContentIntent(pIntent);

        }


        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // On Android 8.0 and later a notification needs an existing channel. Re-creating an
        // existing channel id does not reset the importance the user chose, so this can run before
        // each notify.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "xasds", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("gg");
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(app.notificationId, notificationBuilder.build());
        // The id is raised after posting, so each message's notification stacks instead of
        // replacing the previous one.
        app.notificationId++;
    }

    /**
     * The upload depends on the token stored under a_reg_id. With none stored, the token is
     * registered; with a different one, it is upgraded from the stored one; with the same one,
     * nothing is uploaded. Example: stored A, new B posts a_reg_id B with o_reg_id A.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("Refreshed token: ", s);
        super.onNewToken(s);
        // Set first, because the upload, saveDevId and loadCenDistAsy all read this field.
        app.getCurrentUser().deviceID = s;

        boolean doUpload = true;
        if (AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id") != null)
        {
            if (!s.equals(AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id")))
            {
                upgradeDevice = true;
            }
            else
            {
                doUpload = false;
            }
        }
        if (doUpload)
        {
            sendRegistrationToServer(s);
        }
        // Queued after the upload (AsyncTasks run one at a time), so a renamed device lists the
        // districts moved to its new id.
        loadCenDistAsy();
    }

    /**
     * Same request as the GCM upload. Headers name the client, its version and mapped locale, and
     * the body carries a_reg_id, plus o_reg_id when upgrading.
     */
    private void sendRegistrationToServer(final String deviceID) {
        Log.e("sendRegistration", "Success");

        final HashMap<String, String> header = new HashMap<String, String>(3);
        final HashMap<String, String> param = new HashMap<String, String>(3);
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));

        param.put("a_reg_id", deviceID);
        AsyncTask<Void, Integer, String> mDevIdLoadService = new AsyncTask<Void, Integer, String>()
        {
            private String regDiv, err;

            protected String doInBackground(Void... unused)
            {
                try
                {
                    // The stored a_reg_id is still the old token here, because saveDevId writes
                    // the new one only after the server accepts it.
                    if (upgradeDevice)
                    {
                        upgradeDevice = false;
                        param.put("o_reg_id", AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id"));
                        regDiv = HttpUtil.post(ConstService.URL_UPGRADE, app, header, param);
                        Log.e("post deviceId upgrade", "a_reg_id");
                    }
                    else
                    {
                        regDiv = HttpUtil.post(ConstService.URL_REG_DEV, app, header, param);
                        Log.e("post deviceId reg_dev", "a_reg_id");
                    }
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                    err = e.getStringException();
                }
                // The outcome goes through the regDiv and err fields, and onPostExecute reads them
                // on the main thread.
                return null;
            }

            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                try
                {
                    // A success status saves the token; a failed status or no reply ends the app
                    // through errExitApp.
                    if (regDiv != null)
                    {
                        if (JsonService.getStatus(regDiv))
                        {
                            saveDevId(app);
                        }
                        else
                        {
                            errExitApp(app, regDiv);
                        }
                    }
                    else
                    {
                        errExitApp(app, err);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        mDevIdLoadService.execute();

    }

    private void sendBroadcastToMainTab(final String message, String msg)
    {

        String nextTab = message + getMessage(app, message, msg);
        // Type codes are four letters, so the log splits the string into type and assembled text.
        Log.d("go to tab", nextTab.substring(0, 4) + "   " + nextTab.substring(4, nextTab.length() - 1));
        if (app.isVisible == 0)
        {
            tIntent.putExtra("broadcast.fragment", message + getMessage(app, message, msg));
            app.sendBroadcast(tIntent);
        }
    }

    /**
     * Shows the error text when JsonService.getErr can extract it, then closes the activity, calls
     * onTerminate and ends the process with code 0.
     */
    private static final void errExitApp(BaseApplication app, String str)
    {
        try
        {
            Toast.makeText(app, JsonService.getErr(app, str), Toast.LENGTH_LONG).show();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        app.exitActivity();
        app.onTerminate();
        System.exit(0);
    }

    /**
     * Saves the token set by onNewToken as a_reg_id, which the next onNewToken compares against.
     */
    private static final void saveDevId(BaseApplication app)
    {
        HashMap<String, String> map = new HashMap<String, String>(3);
        map.put("a_reg_id", app.getCurrentUser().deviceID);
        AndroidUtil.setMessageIntoXMl(app, map);
    }

    // Loads the concerned districts for the registered device
    private void loadCenDistAsy()
    {
        Log.e("loadCenDistAsy", "Success");
        final HashMap<String, String>header = new HashMap<String, String>(3);
        final HashMap<String, String>param = new HashMap<String, String>(3);
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));

        // Sends the token set by onNewToken, so the alert list belongs to the current
        // registration.
        param.put("a_reg_id", app.getCurrentUser().deviceID);

        AsyncTask<Void, Integer, String> mDevInfoLoadService = new AsyncTask<Void, Integer, String>()
        {
            private String err;

            protected String doInBackground(Void... unused)
            {
                String result = null;
                try
                {
                    result = HttpUtil.post(ConstService.URL_LIST_ALERT, app, header, param);
                }
                catch (HttpException e)
                {
                    err = e.getStringException();
                }
                return result;
            }

            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                try
                {
                    // A failed status only goes to JsonService.getErr. No reply shows the HTTP
                    // error and closes the activity, without exiting the process.
                    if (result != null)
                    {
                        if (JsonService.getStatus(result))
                        {
                            convertDistMap(app, result);
                        }
                        else
                        {
                            JsonService.getErr(app, result);
                        }
                    }
                    else
                    {
                        Toast.makeText(app, err, Toast.LENGTH_LONG).show();
                        app.exitActivity();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        mDevInfoLoadService.execute();
    }

    @Override
    public void onCreate() {
        // app is assigned before the intents and super.onCreate, since every callback of this
        // service reads it.
        app = (BaseApplication) getApplication();
        myIntent = new Intent();
        myIntent.setAction("hk.gov.zalnomex.broadcast2");
        tIntent = new Intent();
        tIntent.setAction("hk.gov.zalnomex.broadcast1");
        super.onCreate();
    }

    /**
     * according the push message keyword to assemble the message
     */
    public static final String getMessage(BaseApplication app, String src, String msg)
    {
        // Unknown types return "". WSDA names the district of code msg, or the code itself when
        // getADis knows none; WSCA wraps msg, the case id, in parentheses.
        String res = "";
        if (src.equals(NEW_DIST))
        {
            // getADis is asked twice for the same code, and the name is read in the app's current
            // locale.
            res = app.getString(R.string.new_dist2) + " (" + (app.getADis(msg) != null ? app.getADis(msg).getString(app.getStrLocale()) : msg) + ") " + app.getString(R.string.new_dist1);

        }
        else if (src.equals(NEW_REMINDER))
        {
            res = app.getString(R.string.new_reminder);
        }
        else if (src.equals(NEW_CASE))
        {
            res = app.getString(R.string.new_case) + " (" + msg + ") " + app.getString(R.string.new_case1);
        }
        else if (src.equals(NEW_MSG))
        {
            Log.e("NB========>", "NB");
            res = app.getString(R.string.new_notice);
        }
        return res;
    }

    /**
     * convert the serialize string to xml
     */
    public static void convertDistMap(BaseApplication app, String json)
    {
        // Merges alert flags from json into the app's district list and keeps the codes whose
        // alert is 1, with duplicates counted once. If parsing throws, the list stays empty.
        HashSet<String> hashSet = new HashSet<String>(3);
        ArrayList<Discrict> disList = new ArrayList<Discrict>(18);
        try
        {

            disList.addAll(JsonService.addAlertFromJson(json, app.getAppInfo().getInfo().getDiscricts()));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        for (Discrict discrict : disList)
            if (discrict.alert == 1)
            {
                hashSet.add(discrict.code);
            }
        // With no flagged district, the literal string "null" is stored under cenDist; otherwise
        // the set is joined by ConcernedDistrictsFragment.assemblingStr.
        AndroidUtil.setStringIntoXMl(app, "cenDist", hashSet.size() > 0 ? ConcernedDistrictsFragment
                .assemblingStr(hashSet) : "null");

    }
}
