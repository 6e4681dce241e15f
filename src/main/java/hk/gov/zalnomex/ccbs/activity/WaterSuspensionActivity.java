/*
 * Shows water supply suspension cases grouped by district, one ViewPager page per district, with a
 * row of page-indicator buttons under it. onCreate and refresh call getSuspensionListAsy. Its
 * success callback builds per-district read, alert and new-case flag maps and saves this load's
 * case IDs to preferences for the next comparison. It then either fills the pager or, when no
 * district is returned, calls a second endpoint to choose between two empty layouts. Detail and
 * filter screens are added as fragments on the back stack, and a receiver registered between
 * onResume and onPause pops that stack when a particular broadcast token arrives.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.gov.zalnomex.adapter.SuspensionPageAdapter;
import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.fragment.FilterFragment;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.MainSubConcernedDistrictsFragment;
import hk.gov.zalnomex.fragment.SuspensionDetailFragment;
import hk.gov.zalnomex.fragment.WaterSuspensionFragment;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.model.Discrict;
import hk.gov.zalnomex.model.WaterSusList;
import hk.gov.zalnomex.model.WaterSuspension;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.HeaderView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class WaterSuspensionActivity extends BaseFragmentActivity implements GetDetail{

    private Gson gson;
    public SuspensionPageAdapter suspensionPageAdapter;
    private ViewPager vp;
    private Type type;
    /**
     * Pager index saved by refresh before reloading and restored afterwards; getPageControl also
     * uses it to choose which indicator is highlighted.
     */
    private int VPCurrentPage = 0;
    /**
     * One entry per district. After the first load the same list object is cleared and refilled in
     * place, and it is the object handed to the adapter.
     */
    private ArrayList<WaterSusList> waterSusLists;
    /**
     * District code mapped to true while that district's isRead is 0, meaning a set-read request
     * is still due; distSetRead sets it to false once that request succeeds.
     */
    private HashMap<String, Boolean> setRead;
    /**
     * Request maps reused across loads and cleared before each use; the success callback also
     * reuses param to write the stored case IDs to preferences.
     */
    private HashMap<String, String> header;
    private HashMap<String, String> param;
    private RelativeLayout relativeLayout, redis;
    private IntentFilter intentFilter;
    /**
     * Shared outgoing broadcast with the broadcast1 action; its "broadcast.fragment" extra is
     * overwritten before every send.
     */
    private Intent intent;
    private MyWBaseBroadcastReciver myWBroadcastReciver;
    private ViewGroup group;
    private ImageButton imageView;
    private FilterFragment filterFragment;
    private FrameLayout frameLayout;
    /**
     * Per-district maps of case ID to flag that are passed to the adapter; waterIsNew is filled
     * directly by the load callback, and the other two are copied from app by setMap.
     */
    private HashMap<String, HashMap<String, Boolean>> waterIsNew = new HashMap<String, HashMap<String, Boolean>>(3);
    private HashMap<String, HashMap<String, Boolean>> waterIsSelected = new HashMap<String, HashMap<String, Boolean>>(3);
    private HashMap<String, HashMap<String, Boolean>> waterIsEnabled = new HashMap<String, HashMap<String, Boolean>>(3);
private SuspensionDetailFragment suspensionDetailFragment;
    private ArrayList<Discrict> discricts;
    /**
     * Preference key under which the JSON map of district code to case IDs from the last load is
     * stored.
     */
    private static final String KEY = "isNew";
    /**
     * True until a page selection changes it; together with the setRead argument it decides
     * whether a load marks the current district as read.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);
        app.addActivity(this);
        intent = new Intent();
        intent.setAction("hk.gov.zalnomex.broadcast1");
        intentFilter = new IntentFilter();
        intentFilter.addAction("hk.gov.zalnomex.broadcast2");
        myWBroadcastReciver = new MyWBaseBroadcastReciver();
        initView();
        headerView.nextPage(R.string.water_suspension);
        header = new HashMap<String, String>();
        param = new HashMap<String, String>();
        // onCreate passes true, so the first load always checks whether the shown district needs a
        // set-read request; gson and type are only read in the success callback, which runs after
        // this method returns.
        getSuspensionListAsy(true, header, param);
        gson = new Gson();
        // Describes a map of district code to a list of case IDs; it is used both to parse the
        // stored JSON and to write it back.
        type = new TypeToken<HashMap<String, ArrayList<String>>>() {
        }.getType();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        vp = (ViewPager) findViewById(R.id.water_viewpager);
        frameLayout = (FrameLayout) findViewById(R.id.frame);
        relativeLayout = (RelativeLayout) findViewById(R.id.w_empty);
        redis = (RelativeLayout) findViewById(R.id.w_empty_dis);
        headerView = (HeaderView) findViewById(R.id.hv_water);
        headerView.initHeaderView(width, app, this);
        final Button go = (Button) findViewById(R.id.w_go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets app.toLogon, then asks the broadcast1 listener to show the
                // concerned-districts fragment.
                app.toLogon = true;
                intent.putExtra("broadcast.fragment", MainSubConcernedDistrictsFragment.TAG);
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        if (HttpUtil.haveConnection(app)) {
            VPCurrentPage = vp.getCurrentItem();
            getSuspensionListAsy(false,header,param);
        }else {
            headerView.stopAnim();
        }
    }

    @Override
    public void filter() {
        super.filter();
        selectFragment(R.string.filter, null);
    }

    @Override
    public void headerManager() {
        super.headerManager();
        headerView.clearPreStack();
        headerView.nextPage(R.string.water_suspension);
    }

    @Override
    public void returnPrevious() {
        super.returnPrevious();
        if (filterFragment != null && filterFragment.isAdded()) {
            Log.e(FilterFragment.TAG, "store filter data");
        }
    }

    @Override
    public void returnToMainMenu() {
        super.returnToMainMenu();
        intent.putExtra("broadcast.fragment", MainMenuFragment.TAG);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myWBroadcastReciver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("WaterSuspensionActivity","onResume()");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app.
        androidx.core.content.ContextCompat.registerReceiver(this, myWBroadcastReciver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void goToDetailPage(String caseNum) {
        intent.putExtra("broadcast.fragment", WaterSuspensionFragment.TAG);
        sendBroadcast(intent);
        selectFragment(R.string.suspension_detail,caseNum);
    }
    /**
     * The int is a string resource used both as the header title and to choose which fragment to
     * add. Any attached fragment with the same tag is removed in the same transaction, so at most
     * one detail or filter fragment exists. The entry goes on the back stack so Back removes it,
     * and commitAllowingStateLoss lets the commit go through even after the activity state has
     * been saved. Any other ID only changes the header and pushes an empty transaction.
     */
    private void selectFragment(int detail, String caseNum) {
        ft = fm.beginTransaction();
        headerView.nextPage(detail);
        if(detail==R.string.suspension_detail){
            suspensionDetailFragment = (SuspensionDetailFragment) fm.findFragmentByTag(SuspensionDetailFragment.TAG);
            Bundle b = new Bundle();
            b.putString(SuspensionDetailFragment.TAG,caseNum);
            if(suspensionDetailFragment!=null&&suspensionDetailFragment.isAdded()){
                ft.remove(suspensionDetailFragment);
            }
            suspensionDetailFragment=new SuspensionDetailFragment();
            suspensionDetailFragment.setArguments(b);
            ft.add(R.id.w_content,suspensionDetailFragment,SuspensionDetailFragment.TAG);

        }else if(detail==R.string.filter){
            filterFragment = (FilterFragment) fm.findFragmentByTag(FilterFragment.TAG);
            if (filterFragment != null && filterFragment.isAdded()) {
                ft.remove(filterFragment);
            }
            filterFragment = new FilterFragment();
            ft.add(R.id.w_content, filterFragment, FilterFragment.TAG);
        }
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
    }
    /**
     * Reads the comma-separated cenDist preference, where a null or the literal "null" means none.
     * It returns true when any stored code resolves to a district whose code equals first_DC.
     * Example: stored "A_1,B" with first_DC "B" resolves "A_1" to A, which does not match, then
     * "B" to B, which matches, so the result is true.
     */
    private boolean isContainDist(String first_DC){
        String str = AndroidUtil.getMessagefromXML(app, "null", "cenDist").get("cenDist");
        Log.e(WaterSuspensionFragment.TAG + "=============>", str);
        if(str==null||str.equals("null")){
            return false;
        }else {
            String[] str1 = str.split(",");
            getDistrictList();
            for (String s : str1) {
                Log.e(WaterSuspensionFragment.TAG, s + "--------------------------");
                Discrict dis = getDiscrictByCode(discricts, s);
                // Stored codes that match no known district are skipped.
                if (dis == null) {
                } else if (dis.code.equals(first_DC)) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Linear search that returns null for an empty list or when nothing matches. The suffix is
     * stripped on the first pass and the shortened code is kept for the rest of the loop.
     */
    private static Discrict getDiscrictByCode(ArrayList<Discrict> districts, String code) {
        for (Discrict x : districts) {
            Log.d(WaterSuspensionFragment.TAG, x.code + " : " + code);
            // Codes may carry a suffix after "_"; only the part before it is compared
            if(code.indexOf("_")>0){
                code=code.split("_")[0];
                Log.d(WaterSuspensionFragment.TAG, x.code + " : " + code);
            }
            if (x.code.equals(code)) {
                return x;
            }
        }

        return null;
    }
    /**
     * Loads the district list once and returns early when it is already non-empty. The empty list
     * is assigned before addAll, so a JSONException leaves it empty, lookups return null, and the
     * next call tries again.
     */
    private void getDistrictList(){
        if(discricts!=null&&discricts.size()>0){
            return ;
        }
        try {
            discricts= new ArrayList<Discrict>();
            discricts.addAll(app.getAppInfo().getInfo().getDiscricts());
            Log.d(WaterSuspensionFragment.TAG,"SIZE : "+String.valueOf(discricts.size()));
        }catch (JSONException e){
            Log.e(WaterSuspensionFragment.TAG,"SIZE : JSONException");
            e.printStackTrace();
        }
    }
    /**
     * Sets app.dialogIsShowed while the dialog is up; the confirm button sets it back to false
     * before dismissing.
     */
    private void showDialog(Context context, String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.dialogIsShowed = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
        app.dialogIsShowed = true;
    }
    /**
     * Builds the list request. If app.distCode holds a code, it is sent as first_DC only when
     * isContainDist accepts it; otherwise a dialog naming the district is shown. The code is then
     * cleared, so it affects a single request.
     */
    private void getSuspensionListAsy(boolean setRead,HashMap<String, String> header,HashMap<String, String> param){
        if (waterSusLists != null) {
            waterSusLists.clear();
        } else {
            waterSusLists = new ArrayList<>();
        }
        // Cleared because the same maps are reused by every load and rewritten inside the
        // callbacks.
        header.clear();
        param.clear();
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
        header.put("x-client-version", app.version);
        header.put("x-client-id", "android");
        param.put("a_reg_id", app.getCurrentUser().deviceID);
        Log.e(WaterSuspensionFragment.TAG, "first_DC 11:" + app.distCode.toString());
        // Same StringBuffer object as app.distCode, so setLength(0) below empties the app-wide
        // value too.
        StringBuffer first_DC = app.distCode;
        if (first_DC != null && first_DC.length() > 0) {
            Log.e(WaterSuspensionFragment.TAG, first_DC.toString() + "=======================distCode");
            if(isContainDist(first_DC.toString())){
                param.put("first_DC", first_DC.toString());
                Log.e(WaterSuspensionFragment.TAG, "first_DC 22:" + first_DC.toString());
            }else {
                // Dialog text is "(" + district name, or the code when no district has it, + ")" +
                // no_cen. Locales not starting with "en" get the "now" string in front.
                String location = "(";
                getDistrictList();
                Discrict discrictByCode = getDiscrictByCode(discricts, first_DC.toString());
                // Compares the first two characters of the locale string, so it expects at least
                // two.
                if(!app.getStrLocale().substring(0, 2).equals("en")){
                    location = getString(R.string.now) + location;
                }
                location = location + (discrictByCode != null ? discrictByCode.getString(app.getStrLocale()) : first_DC.toString());
                location = location + ")"+getString(R.string.no_cen);
                showDialog(this, location);
            }
            first_DC.setLength(0);
        }
        AsyncTaskService service = new AsyncTaskService(app, context, true, ConstService.URL_SUSPENSION_LIST, header, param, new AsyncTaskService.AsyCallback() {

            @Override
            public void successCallback(String result) {
                try {
                    // Cleared again because another request may have refilled the list since this
                    // one started.
                    waterSusLists.clear();
                    waterSusLists.addAll(JsonService.getWaterSusListFromJson(result));
                    Log.e("getWaterSusListFromJson", result);
                    // Case IDs stored on the previous load, per district, used to flag new cases
                    String strNew = AndroidUtil.getMessagefromXML(context,null,KEY).get(KEY);
                    // Stays true when no IDs were stored before, so on the very first load no case
                    // is flagged as new.
                    boolean notSetNew=true;
                    HashMap<String, ArrayList<String>> tempNew;
                    if (strNew != null) {
                        tempNew = gson.fromJson(strNew, type);
                        notSetNew=false;
                    } else {
                        tempNew = new HashMap<>();
                    }
                    HashMap<String, ArrayList<String>> storeNew = new HashMap<>();
                    app.waterIsSelected.clear();
                    app.waterIsEnabled.clear();
                    for (int i = 0; i < waterSusLists.size(); i++) {
                        Log.e(WaterSuspensionFragment.TAG, waterSusLists.get(i).districtcode);
                        HashMap<String, Boolean> readFlags = new HashMap<String, Boolean>();
                        HashMap<String, Boolean> enableFlags = new HashMap<String, Boolean>();
                        HashMap<String, Boolean> isnewFlags = new HashMap<String, Boolean>();
                        ArrayList<String> caseIDs = new ArrayList<String>();
                        WaterSusList waterSusList = waterSusLists.get(i);
                        ArrayList<WaterSuspension> waterSuspensions = (ArrayList<WaterSuspension>) waterSusList.getWaterSuspensions();
                        ArrayList<String> tempOld = tempNew.get(waterSusList.districtcode);
                        for (WaterSuspension tempWater :
                                waterSuspensions) {
                            caseIDs.add(tempWater.caseID);
                            // read 0 maps to true in the read flags, which the adapter receives as
                            // waterIsSelected; alert 1 maps to true in the enabled flags.
                            if (tempWater.read == 0) {
                                readFlags.put(tempWater.caseID,true);
                            } else {
                                readFlags.put(tempWater.caseID,false);
                            }
                            if (tempWater.alert == 1) {
                                enableFlags.put(tempWater.caseID, true);
                            } else {
                                enableFlags.put(tempWater.caseID, false);
                            }
                            // A case is new only when IDs were stored, this district has a stored
                            // list, and isNotContain returns true for the case ID; a district
                            // absent from storage gets false for every case.
                            isnewFlags.put(tempWater.caseID,notSetNew==false&&tempOld!=null&&AndroidUtil.isNotContain(tempOld,tempWater.caseID));
                        }
                        app.waterIsSelected.put(waterSusList.districtcode, readFlags);
                        app.waterIsEnabled.put(waterSusList.districtcode, enableFlags);
                        waterIsNew.put(waterSusList.districtcode,isnewFlags);
                        // storeNew holds only districts from this response, and it replaces the
                        // stored map as a whole, so districts missing from this load are dropped
                        // from storage.
                        storeNew.put(waterSusList.districtcode,caseIDs);
                    }
                    param.clear();
                    // The param map is reused as the preference map here; the next request clears
                    // it before use.
                    param.put(KEY,gson.toJson(storeNew,type));
                    AndroidUtil.setMessageIntoXMl(app, param);
                    // Rebuilt on every load from each district's isRead: 0 gives true, meaning a
                    // set-read is still due.
                    if(WaterSuspensionActivity.this.setRead==null){
                        WaterSuspensionActivity.this.setRead = new HashMap<>();
                    }else {
                        WaterSuspensionActivity.this.setRead.clear();
                    }
                    for (int j = 0; j < waterSusLists.size(); j++) {
                        WaterSusList read = waterSusLists.get(j);
                        if (read.isRead == 0) {
                            WaterSuspensionActivity.this.setRead.put(read.districtcode, true);
                        } else {
                            WaterSuspensionActivity.this.setRead.put(read.districtcode, false);
                        }
                    }
                    // With no districts, a pending app.caseNum opens that case's detail page and
                    // is then cleared. The pager is hidden, and the alert-list request picks the
                    // empty layout: w_empty with waterTemp 1 when no district has alert 1,
                    // otherwise w_empty_dis with waterTemp 2.
                    if (waterSusLists.size() == 0) {
                        String number = app.caseNum.toString();
                        if (number.length() > 0) {
                            goToDetailPage(number);
                            app.caseNum.setLength(0);
                        }
                        frameLayout.setVisibility(View.GONE);
                        header.clear();
                        param.clear();
                        header.put("x-client-id", "android");
                        header.put("x-client-version", app.version);
                        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
                        param.put("a_reg_id", app.getCurrentUser().deviceID);
                        AsyncTaskService service1 = new AsyncTaskService(app, context, true, ConstService.URL_LIST_ALERT, header, param, new AsyncTaskService.AsyCallback() {
                            @Override
                            public void successCallback(String result) {
                                try {
                                    if (!hasConcernedDist(result,app.getAppInfo().getInfo().getDiscricts())) {
                                        relativeLayout.setVisibility(View.VISIBLE);
                                        redis.setVisibility(View.GONE);
                                        app.waterTemp = 1;
                                    } else {
                                        relativeLayout.setVisibility(View.GONE);
                                        redis.setVisibility(View.VISIBLE);
                                        app.waterTemp = 2;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void showErrMsg(String result) {
                            }

                            @Override
                            public void hideDialog() {
                            }
                        });
                        // Errors from this second request are ignored, so the empty layouts keep
                        // their previous visibility.
                        service1.execute();

                    } else {
                        frameLayout.setVisibility(View.VISIBLE);
                        relativeLayout.setVisibility(View.GONE);
                        redis.setVisibility(View.GONE);
                        // The remembered page may be past the end when this load has fewer districts.
                        VPCurrentPage = Math.min(VPCurrentPage, waterSusLists.size() - 1);
                        // Indicators are rebuilt before the adapter changes so the highlighted dot
                        // matches the page about to be shown.
                        getPageControl();
                        // On the first load the adapter is created and currentDist is set to the
                        // first district. Later loads refill, through setMap, the same map objects
                        // that were passed to the adapter, notify it, and restore the saved page.
                        if (suspensionPageAdapter == null) {
                                setMap();
                            app.currentDist = waterSusLists.get(0).districtcode;
                            suspensionPageAdapter = new SuspensionPageAdapter(fm, waterSusLists, waterIsSelected, waterIsEnabled,waterIsNew);
                            vp.setOnPageChangeListener(new MyListener());
                            vp.setAdapter(suspensionPageAdapter);
                        } else {
                                setMap();
                            Log.d("WateSuspension","suspensionPageAdapter.notifyDataSetChanged();");
                                suspensionPageAdapter.notifyDataSetChanged();
                                vp.setCurrentItem(VPCurrentPage);
                        }
                        // Marks the visible district read on the first load or when the caller
                        // asked for it, and only while its setRead flag is true.
                        if (isStart || setRead) {
                            String key = waterSusLists.get(VPCurrentPage).districtcode;
                            if (WaterSuspensionActivity.this.setRead.get(key)) {
                                distSetRead(VPCurrentPage);
                            }
                        }
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void showErrMsg(String result) {

            }

            @Override
            public void hideDialog() {
                hideHoldLoading();
                headerView.stopAnim();
            }
        });
        // The loading view shown here is hidden in hideDialog.
        showHoldLoading();
        service.execute();

    }
    /**
     * putAll copies the app's top-level maps into the activity's own map objects; the inner
     * per-district maps are shared, not copied.
     */
    private void setMap() {
        waterIsEnabled.clear();
        waterIsSelected.clear();
        waterIsEnabled.putAll(app.waterIsEnabled);
        waterIsSelected.putAll(app.waterIsSelected);
    }

    /**
     * Returns true only when the response status is good and at least one district produced by
     * addAlertFromJson has alert 1. A bad status or a JSONException gives false.
     */
    public static boolean hasConcernedDist(String result,ArrayList<Discrict> discricts) {
        boolean temp = false;
        ArrayList<Discrict> discricts2 = new ArrayList<Discrict>();
        try {
            if (JsonService.getStatus(result)) {
                discricts2.clear();
                discricts2.addAll(JsonService
                        .addAlertFromJson(result, discricts));
                for (Discrict discrict : discricts2) {
                    if (discrict.alert == 1) {
                        temp = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Creates one 34 by 15 pixel indicator per district, up to 12, highlighting VPCurrentPage;
     * tapping one moves the pager to its page. The array is sized to the full list, so its entries
     * from index 12 on stay null.
     */
    public void getPageControl() {
        group = (ViewGroup) findViewById(R.id.viewGroup);
        group.removeAllViews();
        imageViews = new ImageButton[waterSusLists.size()];
        // At most 12 page indicators are shown
        for (int i = 0, length = waterSusLists.size(); i < length; ++i) {
            if (i == 12) {
                break;
            } else {
                imageView = new ImageButton(this);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(34, 15);
                imageView.setLayoutParams(lp);
                imageViews[i] = imageView;
                if (i == VPCurrentPage) {
                    imageViews[i].setBackgroundResource(R.drawable.cycle);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.cycle_ed);
                }

                // Copied into a final local so each click listener captures its own page index.
                final int page = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp.setCurrentItem(page);
                    }
                });
                group.addView(imageViews[i]);
            }
        }
    }

    protected class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps app.currentDist in step with the visible page and sends a set-read request if
            // that district is still flagged.
            app.currentDist = waterSusLists.get(arg0).districtcode;
            Log.d(WaterSuspensionFragment.TAG, app.currentDist);
            if (setRead.get(app.currentDist)) {
                distSetRead(arg0);
                isStart = vp.getCurrentItem() == arg0;
            }

            // A page below 12 lights its own dot; any page from 12 on lights the last dot (index
            // 11). Example: with 15 districts, selecting page 13 lights dot 11 and dims dots 0 to
            // 10.
            if (arg0 < 12) {
                for (int i = 0, length = Math.min(imageViews.length, 12); i < length; ++i) {
                    imageViews[arg0].setBackgroundResource(R.drawable.cycle);
                    if (arg0 != i) {
                        imageViews[i].setBackgroundResource(R.drawable.cycle_ed);
                    }
                }
            } else {
                for (int i = 0; i < 12; ++i) {
                    imageViews[11].setBackgroundResource(R.drawable.cycle);
                    if (i < 11) {
                        imageViews[i].setBackgroundResource(R.drawable.cycle_ed);
                    }
                }
            }
        }

    }

    /**
     * Posts a set-read for the district on the given page. On success it marks the entry read and
     * clears its setRead flag, so the request is not sent again. It then broadcasts broadcast2
     * with the logged-on token when an access token exists, and the error token otherwise.
     */
    private synchronized void distSetRead(final int page) {
        HashMap<String, String> param = new HashMap<String, String>(3);
        HashMap<String, String> header = new HashMap<String, String>(3);
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
        param.put("distcode", waterSusLists.get(page).districtcode);
        param.put("a_reg_id", app.getCurrentUser().deviceID);
        AsyncTaskService service = new AsyncTaskService(app, context, true, ConstService.URL_DIST_SET_READ, header, param, new AsyncTaskService.AsyCallback() {
            @Override
            public void successCallback(String result) {
                Intent intent = new Intent();
                intent.setAction("hk.gov.zalnomex.broadcast2");
                waterSusLists.get(page).isRead = 1;
                setRead.put(waterSusLists.get(page).districtcode, false);
                int token;
                if (app.getCurrentUser().access_token != null) {
                    token = LogonFragment.I_LOGON_ED_I;
                } else {
                    token = LogonFragment.I_LOGON_ERR_I;
                }
                intent.putExtra("broadcast.token", token);
                app.sendBroadcast(intent);
            }

            @Override
            public void showErrMsg(String result) {
            }

            @Override
            public void hideDialog() {
                hideHoldLoading();
            }
        });
        showHoldLoading();
        service.execute();
    }

    @Override
    public void goToLogin() {

    }

    private class MyWBaseBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Reacts only to broadcast2. Tokens other than the water suspension one, such as those
            // sent by distSetRead, leave the back stack alone.
            if (arg1.getAction().equals("hk.gov.zalnomex.broadcast2")) {
                int token = arg1.getIntExtra("broadcast.token", 0);
                // Only token 35 clears the fragment back stack
                if (token == WaterSuspensionFragment.I_WATER_SUSPENSION_I) {
                    // popBackStack is asynchronous, so the count is read once and one pop is
                    // queued per entry, with the header reset after each pop.
                    int backStackEntryCount = fm.getBackStackEntryCount();
                    for (int i = backStackEntryCount; i > 0; i--) {
                        fm.popBackStack();
                        headerManager();
                    }
                }
            }

        }

    }
}
