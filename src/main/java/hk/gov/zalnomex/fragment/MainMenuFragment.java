/*
 * Runs the main menu screen: six image buttons, three status badges, a notice-board badge and an
 * auto-flipping banner of server images. On view creation it applies the locale, registers a
 * receiver, wires the buttons, then starts two background requests: a menu-refresh post that fills
 * the banner and an other-functions fetch that drives the plumbing button. Four buttons post a
 * fragment tag on action broadcast1 for the host activity to act on. The notice-board button calls
 * the activity interface directly. Badge state lives in imgMap, shared with the application object
 * across pause and resume, and the notice-board flag is saved on destroy and read back in
 * onCreate.
 */
package hk.gov.zalnomex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.interface1.ActivityInterface;
import hk.gov.zalnomex.model.Images;
import hk.gov.zalnomex.model.OtherFunctions;
import hk.gov.zalnomex.model.Reader;
import hk.gov.zalnomex.model.ReaderImage;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpException;
import hk.gov.zalnomex.util.HttpUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class MainMenuFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MainMenuFragment.class.getName();
    public static final int FLAG = R.string.main_menu;
    public static final int I_MAIN_MENU_I = 32;
    /**
     * Base address from the menu-refresh reply; each banner image address is built by appending
     * the language, the width bucket and the image name to it.
     */
    public String url;
    /**
     * Maps a badge key to whether that badge is shown. After onPause or setImgState it is the same
     * object as app.imgMap.
     */
    private SparseArray<Boolean> imgMap;
    private ImageView warningW, remindW, warningRe;
    private HashMap<String, String> header;
    private HashMap<String, String> param;
    /**
     * Registered in initBroadcast and unregistered in onDestroy.
     */
    private MyLOGBroadcastReciver myLOGBroadcastReciver;
    /**
     * Set in onAttach by casting the activity, so the host activity must implement
     * ActivityInterface or attaching throws ClassCastException.
     */
    private ActivityInterface changFragmentInActivity;
    /**
     * Reused for every broadcast1 send; each send overwrites its "broadcast.fragment" extra, so
     * only the latest tag travels with it.
     */
    private Intent myIntent;
    private ViewFlipper flipper;
    /**
     * Whether the new-notice badge shows; it is saved under STATUS_NB so it survives a new
     * fragment instance.
     */
    private boolean statusNB = false;
    private ImageView warningB;
    private static final String STATUS_NB = "warningB";
    private ImageView home_Image;
    /**
     * Width bucket used in banner image addresses: "478", "796" or "1078", chosen in initView.
     */
    private String width;
    /**
     * Filled by getOtherFunctionRecordsOnAsy; only the entry at index 1 is ever read, by the
     * plumbing button.
     */
    private ArrayList<OtherFunctions> listOfOtherFunctions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no shared map, or an empty one, it builds a local map with all three badges false.
        // app.imgMap gets a separate empty array until onPause or setImgState hands this map over.
        // Otherwise the fragment shares the app's map object.
        if (app.imgMap == null || app.imgMap.size() == 0) {
            app.imgMap = new SparseArray<Boolean>(3);
            imgMap = new SparseArray<Boolean>(3);
            imgMap.put(R.id.warning_w, false);
            imgMap.put(R.id.remind_w, false);
            imgMap.put(R.id.warning_re, false);
        } else {
            imgMap = app.imgMap;
        }
        // When nothing is stored, statusNB keeps its default false. Boolean.valueOf yields true
        // only for "true", in any letter case.
        String statusStr = AndroidUtil.getMessagefromXML(app, null, STATUS_NB).get(STATUS_NB);
        if (statusStr != null) {
            statusNB = Boolean.valueOf(statusStr);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("Call Mainmenu again","Call Mainmenu again");
        View afragmentView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // The locale is refreshed before initView because initView reads getStrLocale for label
        // sizing and for the accept-language header.
        app.setStrLocale();
        InternationalizationUtil.setLanguage(app, app.getStrLocale());
        // The receiver is registered before initView starts any request, so logon broadcasts sent
        // while requests run are not missed.
        initBroadcast();
        initView(afragmentView);
        return afragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        changFragmentInActivity = (ActivityInterface) activity;
    }

    private void initBroadcast() {
        myIntent = new Intent();
        // Limiting the intent to this app's package keeps the menu's fragment-switch broadcasts
        // inside the app.
        myIntent.setAction("hk.gov.zalnomex.broadcast1");
        myIntent.setPackage(app.getPackageName());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hk.gov.zalnomex.broadcast2");
        intentFilter.addAction("hk.gov.zalnomex.broadcast1");
        intentFilter.addAction("hk.gov.zalnomex.broadcast3");
        // the view is made again when the menu comes back: one receiver at a time
        if (myLOGBroadcastReciver != null) {
            getActivity().unregisterReceiver(myLOGBroadcastReciver);
        }
        myLOGBroadcastReciver = new MyLOGBroadcastReciver();
        // Not exported, so only broadcasts from within the app arrive. Three actions are
        // registered, but onReceive acts only on broadcast2 and broadcast1; broadcast3 reaches it
        // and does nothing.
        ContextCompat.registerReceiver(Objects.requireNonNull(getActivity()), myLOGBroadcastReciver,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initView(View view) {
        Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
        TextView tv_water_suspension = view.findViewById(R.id.tv_water_suspension);
        TextView tv_reminder = view.findViewById(R.id.tv_reminder);
        TextView tv_bill_summary = view.findViewById(R.id.tv_bill_summary);
        TextView tv_wsd_new = view.findViewById(R.id.tv_wsd_new);
        TextView tv_payment = view.findViewById(R.id.tv_payment);
        TextView tv_contact_us = view.findViewById(R.id.tv_contact_us);
        ImageButton imgbtn_bill_summary = view.findViewById(R.id.imgbtn_bill_summary);
        ImageButton imgbtn_reminder = view.findViewById(R.id.imgbtn_reminder);
        ImageButton imgbtn_water_suspension = view.findViewById(R.id.imgbtn_water_suspension);
        ImageButton imgbtn_payment = view.findViewById(R.id.imgbtn_payment);
        ImageButton imgbtn_notice_board = view.findViewById(R.id.imgbtn_notice_board);
        ImageButton imgbtn_plumbing = view.findViewById(R.id.imgbtn_plumbing);
        warningRe = view.findViewById(R.id.warning_re);
        // The field names and ids are crossed: warningW holds the remind_w view and remindW holds
        // the warning_w view. imgMap keys follow the field names, so key remind_w drives the
        // warning_w view and key warning_w drives the remind_w view.
        warningW = view.findViewById(R.id.remind_w);
        remindW = view.findViewById(R.id.warning_w);
        warningB = view.findViewById(R.id.warning_b);
        // Set New Notice board icon Status
        warningB.setVisibility(statusNB ? View.VISIBLE : View.GONE);


        // Only an English locale on a display exactly 480 pixels wide shrinks the six labels to
        // 13sp. Any other width keeps the layout sizes.
        if (app.getStrLocale().equals("en")
                && display.getWidth() == 480) {
            // change textSize
            tv_water_suspension.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_reminder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_bill_summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_wsd_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_payment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv_contact_us.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        imgbtn_plumbing.setOnClickListener(this);
        imgbtn_bill_summary.setOnClickListener(this);
        imgbtn_reminder.setOnClickListener(this);
        imgbtn_water_suspension.setOnClickListener(this);
        imgbtn_payment.setOnClickListener(this);
        imgbtn_notice_board.setOnClickListener(this);
        // These descriptions are fixed bilingual strings, the same in every locale.
        imgbtn_bill_summary.setContentDescription("Bill Summary 帳單摘要");
        imgbtn_reminder.setContentDescription("Reminder 催繳通知摘要");
        imgbtn_payment.setContentDescription("Pyament 繳費");
        imgbtn_notice_board.setContentDescription("Notice Board 公告欄");
        imgbtn_water_suspension.setContentDescription("Water Suspension 暫停供水通告");
        imgbtn_plumbing.setContentDescription("GA Product Directory 一般認可產品目錄流動應用程式");

        flipper = view.findViewById(R.id.details);
        home_Image = view.findViewById(R.id.home_image);
        // A banner tap at this point reaches onClick, which matches none of its ids. goDetail
        // replaces this listener once the banner reply arrives.
        flipper.setOnClickListener(this);
        flipper.setContentDescription("WSD e-Bill service link水務署電子帳單服務連結");
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Picks the width bucket from pixel width: 480 or less gives "478", 1080 or more gives
        // "1078", and anything between, such as 720, gives "796".
        if (dm.widthPixels <= 480) {
            width = "478";
        } else if (dm.widthPixels >= 1080) {
            width = "1078";
        } else {
            width = "796";
        }
        // getImage builds its own headers, so it does not need the shared header map filled below.
        getImage();

        flipper.setAutoStart(true);
        // param stays empty; header and param are read only by getOtherFunctionRecordsOnAsy.
        param = new HashMap<>(3);
        header = new HashMap<>(3);
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));

        getOtherFunctionRecordsOnAsy();

    }

    /**
     * Posts the device id to the menu-refresh address off the main thread. On a successful reply
     * it rebuilds the banner, or hides it when the reply has no images.
     */
    private void getImage() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            private String json;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    HashMap<String, String> paramImage = new HashMap<>(3);
                    HashMap<String, String> headerImage = new HashMap<>(3);

                    headerImage.put("x-client-id", "android");
                    headerImage.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
                    headerImage.put("x-client-version", app.version);
                    paramImage.put("a_reg_id", app.getCurrentUser().deviceID);

                    json = HttpUtil.post(ConstService.URL_MENU_REFRESH,
                            app, headerImage, paramImage);
                } catch (HttpException e) {
                    // The message goes into the shared err field, and onPostExecute shows it as a
                    // toast because json is still null.
                    err = e.getStringException();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideHoldLoading();
                Log.e("Call getImage OnPost", "YES");
                try {
                    if (json != null) {
                        // A reply whose status is false changes nothing and shows no message.
                        if (JsonService.getStatus(json)) {
                            ReaderImage readerImage = JsonService.getReaderImage(json);
                            url = readerImage.url;


                            String image_url = null;

                            ArrayList<String> list = new ArrayList<>();
                            // With no image list, a static title image replaces the banner, and
                            // the banner views are not rebuilt.
                            if (readerImage.images == null) {
                                home_Image.setBackgroundResource(R.drawable.home_title);
                                flipper.setVisibility(View.GONE);
                            } else {


                                String localeLanguage = InternationalizationUtil.getLocaleLanguage();
                                String imageLanguage = localeLanguage;
                                if (localeLanguage == "zh_TW") {
                                    imageLanguage = "zh";
                                } else if (localeLanguage == "zh_CN") {
                                    imageLanguage = "cn";
                                }
                             int numberOfRow = readerImage.images.size();
                             // One slot per image, indexed by sequence minus one; sequences "1",
                             // "2", "3" land in slots 0, 1, 2. Sequences must be numeric and
                             // within 1 to the image count. A non-number throws
                             // NumberFormatException, one out of range throws
                             // ArrayIndexOutOfBoundsException, and a repeated sequence overwrites
                             // a slot and leaves another null.
                             String [][] names=new String[numberOfRow][1];
                                String name=null;
                                // each refresh replaces the banners shown before
                                flipper.removeAllViews();
                                // order image names by their 1-based sequence
                                for (int i=0;i<readerImage.images.size();i++){
                                    name=readerImage.images.get(i).name;
                                    int sequence=Integer.parseInt(readerImage.images.get(i).sequence)-1;
                                    names[sequence][0]=name;

                                }
                                for(int j=0;j<names.length;j++){
                                    name=names[j][0];
                                    Log.e("hh==========>",name);
                                    ImageView im = new ImageView(app);
                                    // The tag is the sorted position j; goDetail's click listener
                                    // reads it back as an index into images.
                                    im.setTag(j);
                                    // For imageLanguage "en", width "796" and name "b1.png", the
                                    // address is url followed by "en_796_b1.png".
                                    image_url = url + imageLanguage + "_" + width + "_" + name;
                                    Log.d("image_url-----=--", image_url);
                                    // Picasso fetches and sets each image in the background, so
                                    // views are added to the flipper before their images arrive.
                                    Picasso.with(getContext()).load(image_url).into(im);
                                    flipper.addView(im);
                                }

                                // Passes localeLanguage rather than imageLanguage, so the link
                                // lookup uses the full locale key.
                                goDetail(readerImage.frequency, readerImage.images, localeLanguage);

                            }

                        }


                    } else {
                        Toast.makeText(app, err, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        task.execute();
    }

    /**
     * A new client with default settings is built on each call; no instance is kept.
     */
    protected OkHttpClient getOkHttpClient() {
        // Uses the platform's default certificate and hostname checks
        return new OkHttpClient();
    }


    protected void goDetail(String frequency, final ArrayList<Images> images, final String localeLanguage) {
        // frequency is in seconds, so "5" gives a flip every 5000 ms. A non-numeric value throws
        // NumberFormatException.
        int flipMillis = Integer.parseInt(frequency) * 1000;

        flipper.setFlipInterval(flipMillis);


        flipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current view's tag is the index set in getImage, so a tap opens the link for
                // the banner on screen.
                int i = (int) flipper.getCurrentView().getTag();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                // The link comes from the Images entry for the given locale key and opens in any
                // app that handles browsable VIEW intents.
                Uri content_url = Uri.parse(images.get(i).getString(localeLanguage));
                intent.setData(content_url);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Four buttons only post a fragment tag; the host activity receives it on broadcast1 and
        // performs the screen change.
        if (id == R.id.imgbtn_bill_summary) {
            sendBroadcastToActivity(BillSummaryFragment.TAG);
        } else if (id == R.id.imgbtn_reminder) {
            sendBroadcastToActivity(ReminderFragment.TAG);
        } else if (id == R.id.imgbtn_water_suspension) {
            sendBroadcastToActivity(WaterSuspensionFragment.TAG);
        } else if (id == R.id.imgbtn_notice_board) {
            // The badge and flag are cleared before the switch, so the stored state is already
            // false when onDestroy saves it.
            warningB.setVisibility(View.GONE);
            statusNB = false;
            changFragmentInActivity.btnListener(R.string.notice_board, false);
        } else if (id == R.id.imgbtn_payment) {
            sendBroadcastToActivity(PaymentFragment.TAG);
        } else if (id == R.id.imgbtn_plumbing && listOfOtherFunctions.size() > 1) {

            String itemValue = listOfOtherFunctions.get(1).itemValue;
            // Only records of type "app" are handled; other types are ignored.
            if (listOfOtherFunctions.get(1).itemType.equals("app")) {

                // getLaunchIntentForPackage returns null when the package is not installed, and
                // the code then opens the record's market link.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(itemValue);
                if (launchIntent != null) {
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(launchIntent);//null pointer check in case package name was not found
                } else {
                    String itemMarketLink = listOfOtherFunctions.get(1).itemMarketLink;
                    Log.e("itemMarketLink=>",itemMarketLink);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(itemMarketLink)));

                }

            }
        }
    }

    public PackageManager getPackageManager() {
        return app.getPackageManager();
    }

    /**
     * Reuses myIntent, so the tag replaces any extra left by a previous send, including the "read"
     * and "null_read" values.
     */
    private void sendBroadcastToActivity(String sFM) {
        myIntent.putExtra("broadcast.fragment", sFM);
        Objects.requireNonNull(getActivity()).sendBroadcast(myIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is saved as "true" or "false", the form onCreate reads back with
        // Boolean.valueOf.
        Objects.requireNonNull(getActivity()).unregisterReceiver(myLOGBroadcastReciver);
        AndroidUtil.setStringIntoXMl(app, STATUS_NB, String.valueOf(statusNB));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands the badge map to the application so a later fragment instance restores the same
        // badges.
        app.imgMap = imgMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Missing keys are filled with false before the checks below, because SparseArray.get
        // returns null for an absent key and unboxing that null in an if would throw
        // NullPointerException.
        imgMap = app.imgMap;

        if (imgMap.get(Integer.valueOf(R.id.warning_re)) == null) {
            imgMap.put(R.id.warning_re, false);
        }
        if (imgMap.get(Integer.valueOf(R.id.warning_w)) == null) {
            imgMap.put(R.id.warning_w, false);
        }
        if (imgMap.get(Integer.valueOf(R.id.remind_w)) == null) {
            imgMap.put(R.id.remind_w, false);
        }
        if (imgMap.get(Integer.valueOf(R.id.warning_re))) {
            warningRe.setVisibility(View.VISIBLE);
        } else {
            warningRe.setVisibility(View.GONE);
        }
        if (imgMap.get(Integer.valueOf(R.id.warning_w))) {
            warningW.setVisibility(View.VISIBLE);
        } else {
            warningW.setVisibility(View.GONE);
        }
        if (imgMap.get(Integer.valueOf(R.id.remind_w))) {
            remindW.setVisibility(View.VISIBLE);
        } else {
            remindW.setVisibility(View.GONE);
        }
    }

    /**
     * Broadcasts "read" plus the raw reply on broadcast1, starts a fresh banner request, then sets
     * each badge from its flag. A value of 1 shows the badge and any other number hides it. A
     * non-numeric flag throws NumberFormatException.
     */
    private void setImgState(Reader reader, String json) {

        myIntent.putExtra("broadcast.fragment", "read" + json);
        app.sendBroadcast(myIntent);
        Boolean aBoolean;
        getImage();

        // reminder flag
        if (Integer.valueOf(reader.reminder) == 1) {
            warningRe.setVisibility(View.VISIBLE);
            aBoolean = true;
            imgMap.put(R.id.warning_re, aBoolean);
        } else {
            warningRe.setVisibility(View.GONE);
            aBoolean = false;
            imgMap.put(R.id.warning_re, aBoolean);
        }
        // suspension_case flag
        if (Integer.valueOf(reader.suspension_case) == 1) {
            remindW.setVisibility(View.VISIBLE);
            aBoolean = true;
            imgMap.put(R.id.remind_w, aBoolean);
        } else {
            remindW.setVisibility(View.GONE);
            aBoolean = false;
            imgMap.put(R.id.remind_w, aBoolean);
        }
        // suspension_district flag
        if (Integer.valueOf(reader.suspension_district) == 1) {
            warningW.setVisibility(View.VISIBLE);
            aBoolean = true;
            imgMap.put(R.id.warning_w, aBoolean);
        } else {
            warningW.setVisibility(View.GONE);
            aBoolean = false;
            imgMap.put(R.id.warning_w, aBoolean);
        }
        // The map is stored only after all three keys are written, so the app never holds a partly
        // filled map from this path.
        app.imgMap = imgMap;
    }

    /**
     * notShow affects only a log line; both values make the same request.
     */
    private void getNotRead(boolean notShow, HashMap<String, String> header,
                            HashMap<String, String> param) {
        if (notShow) {
            Log.e("getNotRead HoldLoading", "YES");
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            private String json;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    json = HttpUtil.post(ConstService.URL_MENU_REFRESH,
                            app, header, param);
                } catch (HttpException e) {
                    err = e.getStringException();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideHoldLoading();
                Log.e("call getNotRead OnPost", "YES");
                // The map is emptied before the reply is read. setImgState writes all three keys,
                // and the falseFlag block writes all three as false. A JSONException skips both,
                // leaving the map empty until onResume fills the missing keys with false.
                imgMap.clear();
                try {
                    boolean falseFlag = true;
                    if (json != null) {
                        if (JsonService.getStatus(json)) {
                            Reader reader = JsonService.getReader(json);
                            setImgState(reader, json);
                            falseFlag = false;
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("hk.gov.zalnomex.broadcast1");
                            intent.putExtra("broadcast.fragment", LogonFragment.TAG);
                            AsyncTaskService.getErrDialog(app, getActivity(), intent, json);
                        }
                    } else {
                        Toast.makeText(app, err, Toast.LENGTH_LONG).show();
                    }
                    if (falseFlag) {
                        warningRe.setVisibility(View.GONE);
                        imgMap.put(R.id.warning_re, false);
                        remindW.setVisibility(View.GONE);
                        imgMap.put(R.id.remind_w, false);
                        warningW.setVisibility(View.GONE);
                        imgMap.put(R.id.warning_w, false);
                        // "null_read" tells the host activity that no unread data came back, after
                        // a failed request or a false status.
                        myIntent.putExtra("broadcast.fragment", "null_read");
                        app.sendBroadcast(myIntent);
                        app.imgMap = imgMap;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        task.execute();
    }


    // GET OtherFunctions FROM WEB

    private void getOtherFunctionRecordsOnAsy() {

        // The fetched list drives the plumbing button. showErrMsg is empty, so a failed fetch
        // shows nothing here and leaves the list as it was.
        new AsyncTaskService(app, getActivity(),
                true, ConstService.URL_OTHER_FUNCTIONS_DETAIL, header, param,
                new AsyncTaskService.AsyCallback() {
                    @Override
                    public void successCallback(String json) {
                        Log.e("Run Second", "YES");
                        Log.e("RecordsOnAsy=====1", Integer.toString(listOfOtherFunctions.size()));
                        // Clearing before addAll keeps a repeat fetch from duplicating entries. If
                        // parsing fails the list stays empty and the plumbing button does nothing.
                        listOfOtherFunctions.clear();
                        try {
                            listOfOtherFunctions.addAll(JsonService
                                    .getOtherFunctionsSimListFromJson(json));
                            Log.e("RecordsOnAsy=====2", Integer.toString(listOfOtherFunctions.size()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("RecordsOnAsy=====2", "getOtherFunctionRecordsOnAsy");
                        }
                    }

                    @Override
                    public void showErrMsg(String errMsg) {

                    }

                    @Override
                    public void hideDialog() {
                        Log.e("Run First", "YES");
                        hideHoldLoading();
                        Log.e("RecordsOnAsy hideDialog", "YES");
                    }
                }).execute();
    }


    /**
     * Handles logon-state broadcasts, which trigger a badge refresh, and notice broadcasts, which
     * toggle the notice-board badge. It is registered while the fragment lives.
     */
    private class MyLOGBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("hk.gov.zalnomex.broadcast2")) {
                HashMap<String, String> param = new HashMap<>(3);
                HashMap<String, String> head = new HashMap<>(2);
                head.put("x-client-id", "android");
                head.put("x-client-version", app.version);
                head.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
                param.put("a_reg_id", app.getCurrentUser().deviceID);
                // The token defaults to 0 when absent. Token values matching no branch below send
                // no request. The logged-in tokens add the access token. The error and logout
                // tokens send only the device id.
                int flag = intent.getIntExtra("broadcast.token", 0);
                if (flag == LogonFragment.I_LOGON_ED) {
                    param.put("access_token", app.getCurrentUser().access_token);
                    getNotRead(true, head, param);
                } else if (flag == LogonFragment.I_LOGON_ERR || flag == LogonFragment.I_LOGON_ERR_I) {
                    getNotRead(true, head, param);
                } else if (flag == LogonFragment.I_LOGON_ED_I) {
                    param.put("access_token", app.getCurrentUser().access_token);
                    getNotRead(false, head, param);
                } else if (flag == R.string.logon_logout) {
                    getNotRead(true, head, param);
                }
                // Runs right after the request starts. Because getNotRead fills this same map
                // object, the app's copy sees the result when the reply arrives.
                app.imgMap = imgMap;

            } else if (action.equals("hk.gov.zalnomex.broadcast1")) {
                // A tag matching "BSNB" plus the localized new-notice text shows the badge, and
                // the notice board's TAG plus "open" hides it. Other broadcast1 tags, including
                // those this fragment sends itself, are ignored here.
                String fm = intent.getStringExtra("broadcast.fragment");
                if (fm.equals("BSNB" + getString(R.string.new_notice))) {
                    warningB.setVisibility(View.VISIBLE);
                    statusNB = true;
                } else if (fm.equals(NoticeBoardFragment.TAG + "open")) {
                    warningB.setVisibility(View.GONE);
                    statusNB = false;
                }
            }
        }
    }

}
