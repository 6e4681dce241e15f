/*
 * Receives GCM push messages and registration callbacks for the app. onCreate builds two reusable
 * broadcast intents and onStart takes the BaseApplication, and the callbacks rely on both. For
 * each message, onMessage builds a tap intent for MainTabActivity and broadcasts either a plain
 * marker or the typed text, depending on app.isVisible. One second later it posts a status-bar
 * notification, wakes the screen for five seconds and broadcasts the login state. onRegistered
 * records the new id and reloads the concerned districts; when the id is new or changed, it
 * registers or upgrades the id with the server before saving it locally.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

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

/**
 * GCMIntentService Class <br>
 * This class is responsible for handling message push from GCM server
 * 
 */
@SuppressLint({ "NewApi", "Wakelock" })
public class GCMIntentService extends GCMBaseIntentService
{
  public static final String SENDER_ID       = "YOUR_SENDER_ID";
  public static final String SENDER_ID_DEBUG = "YOUR_DEBUG_SENDER_ID";

  // Four-letter push type codes carried in the "type" extra. onMessage, sendNotification and
  // getMessage branch on them, and the log in sendBroadcastToMainTab splits its string at four
  // characters to match their length.
  public static final String NEW_DIST        = "WSDA";
  public static final String NEW_REMINDER    = "BSRA";
  public static final String NEW_CASE        = "WSCA";
  public static final String NEW_MSG         = "BSNB";

  private int                currentTab;
  // myIntent carries action broadcast2 with the login-state extra, and tIntent carries broadcast1
  // with the "broadcast.fragment" extra. Both are built once in onCreate and reused, so each send
  // overwrites the extra left by the previous one.
  private Intent myIntent, tIntent;
  // Holds the case id or district code of the latest WSCA or WSDA message. Other types leave the
  // previous value in place, and getMessage does not read it for BSRA or BSNB.
  private String             msg;
  // onRegistered sets this when a stored id exists and differs from the new one. The upload task
  // reads it and clears it to choose the upgrade request.
  private boolean            upgradeDevice   = false;
  // Tap action of the latest message; each message overwrites it, which is why the timer task
  // takes its own copy.
  private PendingIntent      pIntent         = null;

  // Assigned in onStart and read by the callbacks and helpers below.
  BaseApplication            app;

  public GCMIntentService()
  {
    // Hands SENDER_ID to the GCMBaseIntentService constructor.
    super(SENDER_ID);
  }

  @Override
  public void onCreate()
  {
    // Both intents are created before super.onCreate and then reused for every broadcast this
    // service sends.
    myIntent = new Intent();
    myIntent.setAction("hk.gov.zalnomex.broadcast2");
    tIntent = new Intent();
    tIntent.setAction("hk.gov.zalnomex.broadcast1");
    super.onCreate();
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    // The application is taken again on each start; onError, onMessage and onRegistered all read
    // it.
    app = (BaseApplication) getApplication();
  }

  @Override
  protected void onError(Context context, String errorId)
  {
    // Any non-null error id makes receivers of broadcast1 get "gcm_null"; a null id sends nothing.
    if (errorId != null)
    {
      tIntent.putExtra("broadcast.fragment", "gcm_null");
      app.sendBroadcast(tIntent);
    }
  }

  @Override
  protected void onMessage(final Context context, Intent intent)
  {
    // The type picks the branch below: WSCA brings case_id, WSDA brings code, and other types
    // bring neither.
    final String message = intent.getStringExtra("type");
    // CLEAR_TOP makes a tap return to an existing MainTabActivity by closing the activities above
    // it.
    final Intent  intent1 = new Intent(this, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent1.putExtra("message", message);
    if (message.equals(NEW_CASE)) {
      msg = intent.getStringExtra("case_id");
      Log.e("Case_id", msg);
      intent1.putExtra("case_id", msg);

    }
    else if (message.equals(NEW_DIST)) {
      msg = intent.getStringExtra("code");
      intent1.putExtra("code",msg);
      Log.e("code", msg);

    }

    // The timestamped data Uri makes this intent unequal to earlier ones, so FLAG_CANCEL_CURRENT
    // on the next line leaves the tap actions of notifications already shown in place.
    intent1.setData(Uri.parse("custom://" + System.currentTimeMillis()));
    pIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, intent1, PendingIntent.FLAG_CANCEL_CURRENT);

    // When isVisible is 1, broadcast1 receivers get only the "gcm" marker. When it is 0,
    // sendBroadcastToMainTab sends the type plus the assembled text instead, so one message never
    // triggers both broadcasts.
    if (1 == app.isVisible){
      tIntent.putExtra("broadcast.fragment", "gcm");
      app.sendBroadcast(tIntent);
    }
    sendBroadcastToMainTab(message, msg);
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("current_tab", String.valueOf(currentTab));
    AndroidUtil.setMessageIntoXMl(app, map);

    // Runs on the Timer thread 1000 ms later. The token extra is I_LOGON_ED_I when access_token is
    // set, else I_LOGON_ERR_I. The tap action is this message's, taken now, as a later message
    // overwrites pIntent.
    final PendingIntent tap = pIntent;
    TimerTask sTaskNotification = new TimerTask() {
      @Override
      public void run() {
        sendNotification(message, tap);
        wakeUpScreen(context);
        myIntent.putExtra("broadcast.token", app.getCurrentUser().access_token != null ? LogonFragment.I_LOGON_ED_I : LogonFragment.I_LOGON_ERR_I);
        app.sendBroadcast(myIntent);

      }
    };

  // Each message gets a new Timer, and with it a new timer thread.
  Timer sTimerNotification = new Timer();
  sTimerNotification.schedule(sTaskNotification, 1000);

  }

  // The upload depends on the id stored under a_reg_id. With none stored, the new id is
  // registered; with a different one, it is upgraded from the stored id; with the same one,
  // nothing is uploaded. Example: stored A, new B sets upgradeDevice and posts a_reg_id B with
  // o_reg_id A.
  @Override
  protected void onRegistered(Context context,String deviceID)
  {
    Log.e("onRegistered=====>", "Yes");
    // Set before loadCenDistAsy and the upload, which both send it, and before saveDevId stores
    // it.
    app.getCurrentUser().deviceID = deviceID;
    loadCenDistAsy();
    boolean doUpload = true;
    if (AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id") != null)
    {
      if (!deviceID.equals(AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id")))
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
      upgradDivCodeOnAsy(deviceID);
    }
  }

  @Override
  protected void onUnregistered(Context context, String registrationId)
  {
    Log.e("onUnregistered=====>", "Yes");
  }

  /**
   * To wake up device from stand by mode when arrived, wake for 5 seconds then screen off automatically
   */
  private void wakeUpScreen(Context context)
  {
    final PowerManager             pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on rather than only keep it
    // on.
    final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "GCM_PUSH");
    mWakelock.acquire();
    TimerTask sTaskWaked   = new TimerTask()
    {
      @Override
      public void run()
      {
        // Releasing here is what lets the screen switch off again after the 5000 ms delay.
        mWakelock.release();
      }
    };

    Timer sTimerWaked      = new Timer();
    sTimerWaked.schedule(sTaskWaked, 5000);

  }

  /**
   * Action the message and notify MainTabActivity
   */
  private void sendBroadcastToMainTab(final String message, String msg)
  {
    String nextTab = message + getMessage(app, message, msg);
    Log.d("GCMBaseIntentService", nextTab.substring(0, 4) + "   " + nextTab.substring(4, nextTab.length() - 1));
    // The full type-plus-text string is broadcast only when isVisible is 0, for example "BSRA"
    // followed by the new_reminder text.
    if (app.isVisible == 0)
    {
      tIntent.putExtra("broadcast.fragment", message + getMessage(app, message, msg));
      app.sendBroadcast(tIntent);
    }
  }

  /**
   * for push notification in the status bar
   */
  private void sendNotification(final String message, final PendingIntent pIntent)
  {
    // The builder sets only the icon and time. The ticker, sound, auto-cancel and tap action are
    // set on the Notification fields afterwards.
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    @SuppressWarnings("deprecation") Notification.Builder  builder       = new Notification.Builder(getApplicationContext());

    builder.setSmallIcon(R.drawable.logo_mini);
    builder.setWhen(System.currentTimeMillis());
    // This Notification is customised below and posted last under the same notificationId,
    // replacing the one posted from builder.build(); it is built after the icon is set.
    @SuppressWarnings("deprecation") Notification         notification  =  builder.getNotification();
    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(app.notificationId, builder.build());

    String strLocale = app.getStrLocale();

    // zh_HK and zh_TW get one ticker text, other locales starting with "zh" get a second, and
    // every remaining locale gets English.
    if ("zh_HK".equals(strLocale) || "zh_TW".equals(strLocale))
    {
      notification.tickerText = "\u60a8\u6709\u65b0\u8a0a\u606f";
    }
    else
    {
      notification.tickerText = "zh".equals(strLocale.substring(0, 2)) ? "\u60a8\u6709\u65b0\u4fe1\u606f" : "You have new message(s).";
    }

    /** Change the settings below to customize notification effect - key word "audioStreamType" "defaults" */
    notification.audioStreamType = AudioManager.ADJUST_LOWER;
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.contentIntent = pIntent;
    // Only BSRA reminders play the default sound.
    if (NEW_REMINDER.equals(message))
    {
      notification.defaults = Notification.DEFAULT_SOUND;
    }
    notificationManager.notify(app.notificationId, notification);
    // The id is raised after posting, so the next message gets a new id and its notification
    // stacks instead of replacing this one.
    app.notificationId++;
  }

  /**
   * sync with app service to register or update the device id
   * 
   */
  private void upgradDivCodeOnAsy(final String deviceID)
  {
    // Headers name the client as android with app.version and the locale mapped by
    // InternationalizationUtil; loadCenDistAsy sends the same three.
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
          // Clearing the flag here sends a later unchanged registration down the plain path. The
          // stored a_reg_id is still the old id at this point, because saveDevId writes the new
          // one only after the server accepts it.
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
        // The outcome travels through the regDiv and err fields rather than the return value, and
        // onPostExecute reads them on the main thread.
        return null;
      }

      protected void onPostExecute(String result)
      {
        super.onPostExecute(result);
        try
        {
          // A success status saves the id. A failure status, or no response at all, ends the app
          // through errExitApp with the server text or the HTTP error.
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

  /**
   * load concerned districts for late register
   */
  private void loadCenDistAsy()
  {
    // Posts the current device id to the alert-list URL and turns the reply into the stored
    // cenDist string.
    final HashMap<String, String>header = new HashMap<String, String>(3);
    final HashMap<String, String>param = new HashMap<String, String>(3);
    header.put("x-client-id", "android");
    header.put("x-client-version", app.version);
    header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));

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
          // A reply with a failed status only goes to JsonService.getErr. No reply shows the HTTP
          // error and closes the activity, without the process exit that errExitApp performs.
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

  /**
   * convert the serialize string to xml
   */
  public static void convertDistMap(BaseApplication app, String json)
  {
    // Merges the alert flags from json into the app's district list, then collects the codes of
    // districts whose alert is 1. The set counts a duplicate code once. If parsing throws, the
    // list stays empty, and the literal string "null" is stored, just as when no district is
    // flagged.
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
    AndroidUtil.setStringIntoXMl(app, "cenDist", hashSet.size() > 0 ? ConcernedDistrictsFragment
        .assemblingStr(hashSet) : "null");

  }

  /**
   * save the device id into the xml file
   */
  private static final void saveDevId(BaseApplication app)
  {
    // Saves the deviceID that onRegistered set as a_reg_id; the next onRegistered compares its id
    // against this value.
    HashMap<String, String> map = new HashMap<String, String>(3);
    map.put("a_reg_id", app.getCurrentUser().deviceID);
    AndroidUtil.setMessageIntoXMl(app, map);
  }

  /**
   * catch Error
   */
  private static final void errExitApp(BaseApplication app, String str)
  {
    // The toast shows what JsonService.getErr takes from str. Then the activity is closed,
    // onTerminate is called directly and the process exits with code 0, even when the toast step
    // threw.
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
   * according the push message keyword to assemble the message
   */
  public static final String getMessage(BaseApplication app, String src, String msg)
  {
    // Unknown types return "". WSDA names the district of code msg, or the code itself when getADis
    // knows none; WSCA wraps msg, the case id, in parentheses.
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
      res = app.getString(R.string.new_notice);
    }
    return res;
  }

}
