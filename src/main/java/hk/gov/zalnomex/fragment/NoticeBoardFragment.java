/*
 * Shows the notice board: messages fetched from the server, merged with messages stored on the
 * device, with deleted and expired ones removed and the newest first. Each load sends the saved
 * last update time and stores the new one. It then passes the reply through setlocalMsg, msgFilter
 * and the comparator before refreshing the list. Deleted message ids are kept in storage as one
 * string joined with "*"; markID writes them from the row delete callback or from cancelMsg, and
 * msgFilter prunes them. Tapping a row passes the message as JSON to the host activity and
 * remembers its position for cancelMsg.
 */
package hk.gov.zalnomex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.gov.zalnomex.adapter.SlideViewAdapter;
import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.MainMenuActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.WSDMessage;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.SlideListView;
import hk.gov.zalnomex.widget.SlideView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;

public class NoticeBoardFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, SlideView.OnSlideListener {

    public static final int FLAG = R.string.notice_board;
    public static final String TAG = NoticeBoardFragment.class.getName();
    /**
     * Storage keys used with AndroidUtil for the saved update time, the deleted-id string and the
     * stored message list JSON.
     */
    public static final String S_LASTUPDATETIME = "lastupdatetime";
    public static final String S_DELETE_ID = "delete_id";
    public static final String S_MSGLIST = "msg_list";
    /**
     * Created on the first successful load and afterwards only cleared and refilled, so the list
     * object given to the adapter stays the one this fragment updates.
     */
    private ArrayList<WSDMessage> messages;
    private SlideViewAdapter adapter;
    private SlideListView listView;
    private Button wsdNew;
    private MainMenuActivity mActivity;
    private Intent tIntent;
    private SlideView slideView;
    /**
     * Position of the row last opened in the detail page; it is -1 until a row is tapped.
     */
    private int detailMsgPosition = -1;
    /**
     * Update time from the latest reply; while it is null the request leaves the parameter out.
     */
    private String last;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One intent reused for every pause broadcast; onPause puts its extra each time.
        tIntent = new Intent();
        tIntent.setAction("hk.gov.zalnomex.broadcast1");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        last = AndroidUtil.getMessagefromXML(app, null,
                S_LASTUPDATETIME).get(S_LASTUPDATETIME);
        loadMsgFromServerToShow();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notice_board, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        listView = (SlideListView) v.findViewById(R.id.list_m);
        wsdNew = (Button) v.findViewById(R.id.btn_wsd_new);
        wsdNew.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    public void refresh() {
        last = AndroidUtil.getMessagefromXML(app, null,
                S_LASTUPDATETIME).get(S_LASTUPDATETIME);
        loadMsgFromServerToShow();
    }

    private void loadMsgFromServerToShow() {
        // refresh may run while the fragment is not added, and then no loading indicator is shown.
        if (isAdded()) {
            showHoldLoading();
        }
        HashMap<String, String> parmas = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil.changeLocale(app
                .getStrLocale()));
        parmas.put("a_reg_id", app.getCurrentUser().deviceID);
        if (null != last) {
            parmas.put(S_LASTUPDATETIME, last);
        }

        new AsyncTaskService(app, getActivity(), true, ConstService.URL_MSG, header,
                parmas, new AsyncTaskService.AsyCallback() {

            @Override
            public void successCallback(String data) {

                try {
                    // Both are parsed first: a reply that fails to parse leaves the shown list and
                    // the saved update time as they were.
                    ArrayList<WSDMessage> received = JsonService.getMessageListFromJson(data);
                    last = JsonService.getLastUpdateTime(data);
                    if (messages == null) {
                        messages = new ArrayList<WSDMessage>();
                    } else {
                        messages.clear();
                    }
                    AndroidUtil.setStringIntoXMl(app, S_LASTUPDATETIME, last);

                    messages.addAll(received);
                    // setlocalMsg merges and saves the stored list before msgFilter runs, so the
                    // stored list still holds deleted and expired messages; they are dropped on
                    // each display instead.
                    setlocalMsg();
                    Log.e(TAG, String.valueOf(messages.size()));
                    // The filtered result replaces the contents of messages rather than the list
                    // object itself, keeping the adapter's list reference valid.
                    ArrayList<WSDMessage> temp = msgFilter(app, messages);
                    messages.clear();
                    messages.addAll(temp);
                    temp.clear();
                    Collections.sort(messages, comparator);
                    initListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void hideDialog() {
                hideHoldLoading();
            }

            @Override
            public void showErrMsg(String err) {
            }
        }).execute();

    }

    /**
     * Appends each stored message whose msgID is not in the reply, then writes the merged list
     * back. Example: the reply holds ids 5 and 6 and storage holds 4 and 5, so stored 4 is
     * appended, giving 5, 6, 4, which is saved. With nothing stored, only the reply is saved.
     */
    private void setlocalMsg() {
        String dataFromXML = AndroidUtil.getMessagefromXML(app, null, S_MSGLIST).get(
                S_MSGLIST);
        if (null != dataFromXML) {
            ArrayList<WSDMessage> list = JsonService.getWSDMessageFromJson(dataFromXML);
            ArrayList<WSDMessage> temp_msgs = new ArrayList<WSDMessage>();
            boolean bln = false;
            for (WSDMessage wsd : list) {
                bln = false;
                for (WSDMessage msd : messages) {
                    if (wsd.msgID.equals(msd.msgID)) {
                        bln = true;
                    }
                }
                if (!bln) {
                    temp_msgs.add(wsd);
                    Log.d(TAG, "old   " + wsd.msgID + "\n");
                }

            }
            messages.addAll(temp_msgs);
        }
        dataFromXML = JsonService.getJsonFromWSDMessage(messages);
        AndroidUtil.setStringIntoXMl(app, S_MSGLIST, dataFromXML);

    }


    /**
     * The first call creates the adapter with the messages list and the delete callback; later
     * calls only invalidate it, which relies on messages still being that same list object.
     */
    private void initListView() {
        if (adapter == null) {
            adapter = new SlideViewAdapter(app, new SlideViewAdapter.DelCallBack() {

                @Override
                public void delete(String id) {
                    // A row deleted from the list is recorded by id so that msgFilter hides it on
                    // later loads.
                    markID(app, id);
                }
            }, this, messages);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Orders by effectiveDate, falls back to msgID when the dates are equal, and negates the
     * result so that the larger value comes first in both cases.
     */
    private final Comparator<WSDMessage> comparator = new Comparator<WSDMessage>() {

        @Override
        public int compare(WSDMessage msd1, WSDMessage msd2) {

            boolean bln = msd1.effectiveDate.equals(msd2.effectiveDate);

            int ret = !bln ? msd1.effectiveDate.compareTo(msd2.effectiveDate) : msd1.msgID
                    .compareTo(msd2.msgID);
            ret = -ret;
            return ret;
        }
    };

    @Override
    public void onSlide(View view, int status) {
        // Only one row stays slid open: when a different row slides, the previous one is shrunk.
        if (slideView != null && slideView != view) {
            slideView.shrink();
        }

        // A row is remembered only when it opens, so that it can be shrunk when another row
        // slides.
        if (status == SLIDE_STATUS_ON) {
            slideView = (SlideView) view;
        }
    }

    /**
     * Adds the id to the stored deleted-id list at most once; an id already present leaves the
     * list unchanged, but the list is still written back.
     */
    protected static void markID(Context context, String id) {
        String dataFromPreference = AndroidUtil.getMessagefromXML(context, null,
                S_DELETE_ID).get(S_DELETE_ID);
        ArrayList<String> ids = getIDfromStr(dataFromPreference);
        if (!ids.contains(id)) {
            ids.add(id);
        }
        storeDelID(context, ids);
    }

    private static void storeDelID(Context context, ArrayList<String> ids) {
        HashMap<String, String> map = new HashMap<>();
        String str = getStrFromID(ids);
        map.put(S_DELETE_ID, str);
        AndroidUtil.setMessageIntoXMl(context, map);
    }

    /**
     * Joins the ids with "*": [a, b] gives "a*b". An empty list is stored as the text null, which
     * getIDfromStr reads back as no ids.
     */
    public final static String getStrFromID(ArrayList<String> ids) {
        StringBuffer sb = new StringBuffer();
        int len = ids.size();
        for (int i = 0; i < len; i++) {
            sb.append(ids.get(i) + "*");
        }
        return len > 0 ? sb.substring(0, sb.length() - 1).toString() : "null";
    }

    /**
     * Reverses getStrFromID: null or the text null give an empty list; otherwise the string is
     * split on "*", so "a*b" gives [a, b].
     */
    public final static ArrayList<String> getIDfromStr(String str) {

        ArrayList<String> ids = new ArrayList<>();

        if (str == null || str.equals("null"))
            return ids;
        String[] temps = str.split("\\*");
        int len = temps.length;
        if (temps.length > 0) {
            for (int i = 0; i < len; i++) {
                ids.add(temps[i]);
            }
        }

        return ids;
    }

    private static ArrayList<String> loadLocalMsgID(Context context) {
        String dataFromPreference = AndroidUtil.getMessagefromXML(context, null,
                S_DELETE_ID).get(S_DELETE_ID);
        if (null != dataFromPreference)
            Log.e(TAG, "loadLocalMsgID" + dataFromPreference);
        return getIDfromStr(dataFromPreference);
    }

    /**
     * Keeps a message only if its id is not among the stored deleted ids and it has not expired;
     * when no ids are stored, only expiry is checked.
     */
    private static ArrayList<WSDMessage> msgFilter(BaseApplication app,
                                                   ArrayList<WSDMessage> messages) {
        ArrayList<WSDMessage> temp = new ArrayList<>();
        ArrayList<String> ids = loadLocalMsgID(app);
        boolean isCanceled = false;
        boolean needResetLocalIds = false;
        ArrayList<String> newLocalIDs = new ArrayList<>();

        for (WSDMessage msg : messages) {
            isCanceled = false;
            if (ids.size() > 0) {
                for (String id : ids) {
                    // expirationDate is read as seconds, moved back 8 * 3600 seconds and turned
                    // into milliseconds: 100000 gives (100000 - 28800) * 1000 = 71200000, which is
                    // compared with the current time. Long.valueOf throws on a value that is not a
                    // number.
                    long dataLong = (Long.valueOf(msg.expirationDate) - 8 * 3600) * 1000;
                    if (msg.msgID.equals(id) || dataLong < AndroidUtil.getTimeInMillis()) {
                        Log.e(TAG, "isCanceled : "
                                + AndroidUtil.getStringFromLongTime(msg.expirationDate, app.getStrLocale()));
                        isCanceled = true;
                    }
                    // Stored ids that still match an unexpired message are carried over; an id
                    // whose message is absent or expired is left out of newLocalIDs.
                    if (msg.msgID.equals(id) && dataLong > AndroidUtil.getTimeInMillis()) {
                        newLocalIDs.add(id);
                        needResetLocalIds = true;
                    }
                }
            } else if (((Long.valueOf(msg.expirationDate) - 8 * 3600) * 1000) < AndroidUtil
                    .getTimeInMillis()) {
                isCanceled = true;
                Log.e(TAG, "isCanceled : "
                        + AndroidUtil.getStringFromLongTime(msg.expirationDate, app.getStrLocale()));
            }
            if (!isCanceled) {
                temp.add(msg);
            }
        }
        // The stored ids are rewritten only when at least one still matched; if none matched, the
        // old list stays as it was.
        if (needResetLocalIds) {
            storeDelID(app, newLocalIDs);
        }
        return temp;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_wsd_new) {
            try {
                Log.e("", app.getAppInfo().getInfo().getLacleNewUrl(app.getStrLocale()));
                // Opens the app info's address for the current locale through the host activity,
                // passing true; a JSONException while reading it only prints a trace.
                mActivity.go(app.getAppInfo().getInfo().getLacleNewUrl(app.getStrLocale()), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Log.d(TAG, String.valueOf(listView.getViewShowed()));

        // Taps are ignored while getViewShowed reports true.
        if (!listView.getViewShowed()) {
            Gson gson = new Gson();
            String str = gson.toJson(messages.get(position), new TypeToken<WSDMessage>() {
            }.getType());
            Log.d(TAG, str);
            mActivity.goToDetailPage(str);
            // cancelMsg removes the message at this position, so the position refers to messages
            // as it was at this tap.
            detailMsgPosition = position;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause sends the broadcast1 action with TAG plus open as the broadcast.fragment
        // extra.
        tIntent.putExtra("broadcast.fragment", TAG + "open");
        app.sendBroadcast(tIntent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainMenuActivity, or this cast throws ClassCastException.
        mActivity = (MainMenuActivity) activity;
    }

    /**
     * Needs an earlier row tap, because with detailMsgPosition still -1, messages.get throws. It
     * records the id as deleted before removing the row, so the message stays hidden on later
     * loads.
     */
    public void cancelMsg() {
        mActivity.needCancal = false;
        markID(app, messages.get(detailMsgPosition).msgID);
        messages.remove(detailMsgPosition);
        adapter.notifyDataSetInvalidated();
    }
}
