/*
 * Shows either a sign-in form or a signed-in panel, chosen by whether the shared app object's
 * current user holds an access token, and sends logon, logout and iamsmart requests through
 * AsyncTaskService. The layout is picked by locale when the view is created. initView and onResume
 * then switch the two LinearLayouts, fields and buttons to match the token state. onClick builds
 * the shared header and param maps and passes them to logon, logout or getiamsmartqrcode. Their
 * success callbacks update the token, save values through AndroidUtil and ask the host activity,
 * held since onAttach, to switch screens.
 */
package hk.gov.zalnomex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.interface1.ActivityInterface;
import hk.gov.zalnomex.model.IAMSmart;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonFragment extends BaseFragment implements View.OnClickListener {
    public static final int FLAG = R.string.logon_logout;
    public static final String TAG = LogonFragment.class.getName();

    public static final int I_LOGON_ED = 26;
    public static final int I_LOGON_ED_I = 36;
    public static final int I_LOGON_ERR = 27;
    public static final int I_LOGON_ERR_I = 37;

    private View view;
    /**
     * on holds the form shown while no token is present; out is shown instead once a token exists,
     * and every state change flips both together.
     */
    private LinearLayout on;
    private LinearLayout out;

    /**
     * Assigned in onAttach from the host activity. Despite the name, it also carries navigation to
     * the main menu and refuseMainMenu.
     */
    private ActivityInterface goToRegist;
    private Button submit, regisration, logout;
    private Button iamsmartchi;
    private Button iamsmarteng;
    private TextView iamsmarttveng;
    private TextView iamsmarttvchi;
    private TextView moreInfo;


    /**
     * Shared by logon, logout and getiamsmartqrcode. onClick and the logout dialog create the maps
     * only when they are null. getiamsmartqrcode replaces both, and each request clears param
     * before filling it.
     */
    private HashMap<String,String> header;
    private HashMap<String,String> param;
    private String locale;
    private EditText userID;
    private EditText psw;
    private ArrayList<IAMSmart> qrCodeString = new ArrayList<IAMSmart>();
    private Context mContext = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once here; initView and the more_info click use this field, while getiamsmartqrcode
        // reads the locale again itself.
        locale=app.getStrLocale();

            // Only en_US gets the English layout; zh_CN, zh_HK, zh_TW and any other locale all
            // inflate fragment_logon.
            if(locale.equals("en_US")){
                view = inflater.inflate(R.layout.fragment_logon_eng, container, false);
            }else{
                view = inflater.inflate(R.layout.fragment_logon, container, false);
            }
        initView(view);
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        on = (LinearLayout) view.findViewById(R.id.login);
        out = (LinearLayout) view.findViewById(R.id.logout);
        userID = (EditText) view.findViewById(R.id.et_esd_id);
        psw = (EditText) view.findViewById(R.id.pwd);
        submit = (Button) view.findViewById(R.id.btn_submit);

        regisration = (Button) view.findViewById(R.id.btn_regist);
        logout = (Button) view.findViewById(R.id.btn_logout);

        submit.setOnClickListener(this);
        regisration.setOnClickListener(this);
        logout.setOnClickListener(this);

        // A non-null token means signed in. The user id comes from the in-memory user, while the
        // password is read back from the values stored by AndroidUtil.setMessageIntoXMl after a
        // successful logon.
        if (app.getCurrentUser().access_token != null) {
            out.setVisibility(View.VISIBLE);//显示
            on.setVisibility(View.GONE);//隐藏
            Map<String, String> messagefromXML = AndroidUtil.getMessagefromXML(app, null, "user_id", "password");
            userID.setText(app.getCurrentUser().user_id);
            psw.setText(messagefromXML.get("password"));

            // The filled-in credentials are only for display while signed in, so both fields are
            // locked.
            userID.setEnabled(false);
            psw.setEnabled(false);
            submit.setVisibility(View.GONE);
            logout.setVisibility(View.VISIBLE);

            // The Chinese iamsmart views are looked up only for the three zh locales and the
            // English ones only for en_US. Any other locale leaves those four fields null and
            // their views untouched.
            if(locale.equals("zh_CN")||locale.equals("zh_HK")||locale.equals("zh_TW")){

                iamsmartchi = (Button) view.findViewById(R.id.btn_logon_iamsmart_chi);
                iamsmartchi.setVisibility(View.GONE);
                iamsmarttvchi=(TextView) view.findViewById(R.id.tv_other_login_method_chi);
                iamsmarttvchi.setVisibility(View.GONE);
            }else if(locale.equals("en_US")){

                iamsmarteng = (Button) view.findViewById(R.id.btn_logon_iamsmart_eng);
                iamsmarttveng=(TextView)view.findViewById(R.id.tv_other_login_method_eng);
                iamsmarteng.setVisibility(View.GONE);
                iamsmarttveng.setVisibility(View.GONE);
            }
            moreInfo = (TextView) view.findViewById(R.id.more_info);
            moreInfo.setVisibility(View.GONE);
        } else {
            on.setVisibility(View.VISIBLE);//显示
            out.setVisibility(View.GONE);//隐藏
            submit.setVisibility(View.VISIBLE);
            logout.setVisibility(View.GONE);
            if(locale.equals("zh_CN")||locale.equals("zh_HK")||locale.equals("zh_TW")){

                iamsmartchi = (Button) view.findViewById(R.id.btn_logon_iamsmart_chi);
                iamsmartchi.setVisibility(View.VISIBLE);
                iamsmarttvchi=(TextView) view.findViewById(R.id.tv_other_login_method_chi);
                iamsmarttvchi.setVisibility(View.VISIBLE);
                iamsmartchi.setOnClickListener(this);
            }else if(locale.equals("en_US")){

                iamsmarteng = (Button) view.findViewById(R.id.btn_logon_iamsmart_eng);
                iamsmarteng.setVisibility(View.VISIBLE);
                iamsmarttveng=(TextView)view.findViewById(R.id.tv_other_login_method_eng);
                iamsmarttveng.setVisibility(View.VISIBLE);
                iamsmarteng.setOnClickListener(this);
            }
            moreInfo = (TextView) view.findViewById(R.id.more_info);
            moreInfo.setOnClickListener(this);
        }
        Log.e(TAG, "LogonFragment Final Call");

    }

    @Override
    public void onResume() {
        // Repeats initView's switch so the screen follows a token change made elsewhere while the
        // fragment was paused. It does not touch the iamsmart views or moreInfo, which keep
        // whatever initView set.
        if (app.getCurrentUser().access_token != null) {
            out.setVisibility(View.VISIBLE);
            on.setVisibility(View.GONE);
            Map<String, String> messagefromXML = AndroidUtil.getMessagefromXML(app, null, "user_id", "password");
            userID.setText(app.getCurrentUser().user_id);
            psw.setText(messagefromXML.get("password"));

            userID.setEnabled(false);
            psw.setEnabled(false);
            submit.setVisibility(View.GONE);
            logout.setVisibility(View.VISIBLE);

        } else {
            // Clears any credentials left in the fields from an earlier signed-in state.
            userID.setText("");
            psw.setText("");
            on.setVisibility(View.VISIBLE);
            out.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
            logout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Text made only of whitespace counts as empty, so "  " in either field shows the
                // warning dialog and sends nothing.
                if (isNUll(psw) || isNUll(userID)) {
                    showNullInputDialog(getActivity()).create().show();
                } else {

                    app.rockBar=true;
                    // The header is built only once. Its accept-language reflects the locale at
                    // first use unless getiamsmartqrcode has since replaced the map.
                    if(header==null){
                        header=new HashMap<>(3);
                        header.put("x-client-id", "android");
                        header.put("x-client-version", app.version);

                        header.put("accept-language",InternationalizationUtil.changeLocale(app.getStrLocale()));

                    }
                    if(param==null)
                        param=new HashMap<>(3);
                    logon(header,param);
                }
                break;
            case R.id.btn_regist:
                goToRegist.goToRegister(R.string.regist);
                break;
            case R.id.btn_logout:
                app.rockBar=true;
                // When rockDialog is already set, the click only resets both flags and no dialog
                // is shown.
                if (!app.rockDialog)
                    showLogoutDialog();
                else{
                    app.rockBar = false;
                    app.rockDialog = false;
                }
                break;
            // Both iamsmart buttons send the same request; the language goes out as lang_code
            // inside getiamsmartqrcode.
            case R.id.btn_logon_iamsmart_chi:

                getiamsmartqrcode();

                break;
            case R.id.btn_logon_iamsmart_eng:

                getiamsmartqrcode();
                break;
            case R.id.more_info:
                // en_US opens the English page and zh_CN the sc page. zh_HK, zh_TW and any other
                // locale open the tc page. Note that getiamsmartqrcode sends sc for unknown
                // locales instead.
                if(locale.equals("en_US")){
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.iamsmart.gov.hk/en/")));
                }else if(locale.equals("zh_CN")){
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.iamsmart.gov.hk/sc/")));
                }else if(locale.equals("zh_HK")||locale.equals("zh_TW")){
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.iamsmart.gov.hk/tc/")));
                }else{
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.iamsmart.gov.hk/tc/")));
                }
                break;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ActivityInterface, so every host must.
        goToRegist = (ActivityInterface) activity;
    }

    /**
     * Trims before comparing, so for example " a " is accepted while "   " is treated as empty.
     */
    private static final boolean isNUll(EditText e) {
        return e.getText().toString().trim().equals("") || e.getText().toString().trim() == null;
    }

    /**
     * Returns the builder rather than a dialog; the caller creates and shows it. Confirm only
     * dismisses.
     */
    private static AlertDialog.Builder showNullInputDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.logon_null);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        return dialog;
    }

    /**
     * Not cancelable, so the user must pick a button. Both buttons clear rockBar, and only confirm
     * sends the logout request.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.exit_u);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.rockBar=false;
                dialog.dismiss();


                // Builds the header the same way onClick does, in case logout is the first request
                // since the fragment was created.
                if(header==null){
                    header=new HashMap<>(3);
                    header.put("x-client-id", "android");
                    header.put("x-client-version", app.version);

                    header.put("accept-language",InternationalizationUtil.changeLocale(app.getStrLocale()));

                }
                if(param==null)
                    param=new HashMap<>(3);

                logout(header,param);
            }

        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                app.rockBar=false;
            }


        });
        // Runs before the dialog is shown and whatever the user later chooses.
        goToRegist.refuseMainMenu();
        dialog.create().show();
    }



    /**
     * param is cleared first so keys from an earlier request do not leak into this one; a_reg_id
     * sends the current user's deviceID.
     */
    private void logon(HashMap<String, String> header, final HashMap<String,String> param) {
        app.rockBar=false;
        param.clear();
        param.put("user_id", AndroidUtil.strChange(userID));
        param.put("password", AndroidUtil.strChange(psw));
        param.put("a_reg_id", app.getCurrentUser().deviceID);
        AsyncTaskService asy = new AsyncTaskService(app, getActivity(), true, ConstService.URL_LOGON, header, param, new AsyncTaskService.AsyCallback() {
            @Override
            public void successCallback(String response) {
                try {
                    // param is reused as the map of values to save, so after success it holds
                    // access_token and password, not the request fields. The user id is kept only
                    // in memory here.
                    param.clear();
                    // If getToken throws JSONException, no field or view changes. The form stays
                    // as it was, apart from param being already cleared.
                    app.getCurrentUser().access_token = JsonService.getToken(response);
                    app.getCurrentUser().user_id = AndroidUtil.strChange(userID);
                    param.put("access_token", JsonService.getToken(response));
                    param.put("password", AndroidUtil.strChange(psw));
                    AndroidUtil.setMessageIntoXMl(app, param);
                    on.setVisibility(View.GONE);
                    out.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.GONE);
                    logout.setVisibility(View.VISIBLE);
                    userID.setText(AndroidUtil.strChange(userID));
                    userID.setEnabled(false);
                    psw.setText(AndroidUtil.strChange(psw));
                    psw.setEnabled(false);
                    submit.setEnabled(false);
                    logout.setEnabled(true);
                    // Asks the host to leave this screen for the main menu once the signed-in
                    // state is shown.
                    goToRegist.goToRegister(R.string.main_menu);
                } catch (JSONException e) {

                }
            }

            @Override
            public void showErrMsg(String msg) {
            }

            @Override
            public void hideDialog() {
                hideHoldLoading();
            }
        });
        // The loading indicator goes up before execute and comes down through the hideDialog
        // callback.
        showHoldLoading();
        asy.execute();

    }

    private void logout(HashMap<String, String> header, HashMap<String,String> param) {
        param.clear();
        // Sends the current token and device id; param is cleared first because it still holds the
        // values saved by logon.
        param.put("access_token", app.getCurrentUser().access_token);
        param.put("a_reg_id", app.getCurrentUser().deviceID);
        AsyncTaskService asy = new AsyncTaskService(app, getActivity(), true, ConstService.URL_LOGOUT, header, param, new AsyncTaskService.AsyCallback() {
            @Override
            public void successCallback(String response) {
                // The token is dropped in memory, and only the access_token key is removed from
                // stored values. The saved password stays and is shown again at the next sign-in.
                app.getCurrentUser().access_token = null;
                out.setVisibility(View.GONE);
                on.setVisibility(View.VISIBLE);
                userID.setText("");
                userID.setEnabled(true);
                psw.setText("");
                psw.setEnabled(true);
                // Uses getActivity() as the context here, whereas logon saves through app.
                AndroidUtil.removeXmlByKey(getActivity(), "access_token");
                submit.setVisibility(View.VISIBLE);
                logout.setVisibility(View.GONE);
                goToRegist.goToRegister(R.string.main_menu);

            }

            @Override
            public void showErrMsg(String msg) {
            }

            @Override
            public void hideDialog() {
                hideHoldLoading();
            }
        });
        showHoldLoading();
        asy.execute();
    }
    //qr code call from header and param
    private void getiamsmartqrcode(){
        header=new HashMap<String, String>(3);
        header.put("x-client-id", "android");
        header.put("x-client-version",app.version);
        header.put("accept-language",InternationalizationUtil.changeLocale(app.getStrLocale()));
        param=new HashMap<String, String>(3);
        // access_token is passed as it stands, which is null while signed out; HashMap accepts a
        // null value.
        param.put("access_token",app.getCurrentUser().access_token);
        param.put("a_reg_id",app.getCurrentUser().deviceID);
        String locale = app.getStrLocale();
        // en_US maps to en and zh_HK or zh_TW to tc. Everything else, zh_CN included, falls
        // through to sc.
        if(locale.equals("en_US")){
            param.put("lang_code","en");
        }else if(locale.equals("zh_HK")||locale.equals("zh_TW")){
            param.put("lang_code","tc");
        }else{
            param.put("lang_code","sc");
        }

        // Unlike logon and logout, nothing is shown before execute here, yet hideDialog still
        // calls hideHoldLoading when the task ends.
        AsyncTaskService asy=new AsyncTaskService(app, getActivity(), true, ConstService.URL_LOGON_IAMSMART, header, param, new AsyncTaskService.AsyCallback() {
            public void showErrMsg(String errMsg) {

            }

            public void hideDialog() {
                hideHoldLoading();
            }

            @Override
            public void successCallback(String response) {

                JSONObject jsonObject = null;
                try {
                    Log.e("qrCodeString=>",""+response);
                    jsonObject = new JSONObject(response);
                    // The response must hold a records object with qrCodeAppLink and qrCodeUrl; a
                    // missing key throws JSONException and nothing is opened.
                    JSONObject records=jsonObject.getJSONObject("records");
                    IAMSmart iamSmart = new IAMSmart();
                    iamSmart.qrCodeAppLink = records.getString("qrCodeAppLink");
                    iamSmart.qrCodeUrl = records.getString("qrCodeUrl");
                    // If the package has a launch intent, the app link is opened so that app can
                    // handle it. Otherwise the web URL is opened with a plain ACTION_VIEW intent.
                    if (getPackageManager().getLaunchIntentForPackage("hk.gov.ogcio.iamsmart") != null) {
                        Log.e("qrCodeAppLink========>",records.getString("qrCodeAppLink"));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Log.e("qrBean========>",records.getString("qrBean"));
                        intent.setData(Uri.parse(iamSmart.qrCodeAppLink));
                        startActivity(intent);
                    } else {
                        Log.e("qrCodeUrl==========>",records.getString("qrCodeUrl"));
                        Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(iamSmart.qrCodeUrl));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        asy.execute();
    }

    /**
     * Routes through app so the success callback can check installed packages without going
     * through the fragment's host activity.
     */
    public PackageManager getPackageManager() {
        return app.getPackageManager();
    }
}
