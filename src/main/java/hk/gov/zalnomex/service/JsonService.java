/*
 * Converts the JSON text of server responses into the app's model objects, and turns some of those
 * objects back into JSON. Most methods parse with org.json and read required keys with getString,
 * getInt or getJSONObject, so a missing key throws JSONException. The list parsers copy each
 * element of a top-level array ("list", "records" or "districts") into a new model, added in array
 * order. The filter status, filter rule and message-list methods use Gson instead, to round-trip
 * whole objects for storage. The status helpers read the "status" field: getStatus treats 0 as
 * success, and getErr(BaseApplication, ...) maps failure codes to localized text, also nulling the
 * current user's access token for two of them.
 */
package hk.gov.zalnomex.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.AppInfo;
import hk.gov.zalnomex.model.Bill;
import hk.gov.zalnomex.model.Discrict;
import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.model.IAMSmart;
import hk.gov.zalnomex.model.Images;
import hk.gov.zalnomex.model.OtherFunctions;
import hk.gov.zalnomex.model.Payment;
import hk.gov.zalnomex.model.Reader;
import hk.gov.zalnomex.model.ReaderImage;
import hk.gov.zalnomex.model.Reminder;
import hk.gov.zalnomex.model.SubDistrict;
import hk.gov.zalnomex.model.WSDMessage;
import hk.gov.zalnomex.model.WaterArrangment;
import hk.gov.zalnomex.model.WaterSusList;
import hk.gov.zalnomex.model.WaterSuspension;
import hk.gov.zalnomex.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonService {

    /**
     * Language codes that serve both as JSON keys in the info response and as keys of the
     * per-language maps in AppInfo. A reader therefore looks up a translated value with the same
     * constant that was used to parse it.
     */
    public static final String S_EN = "en";
    public static final String S_SC = "zh_Hans";
    public static final String S_TC = "zh_Hant";
    public static String TEST = "test";


    /**
     * Parses the app info response: the top-level status, message and version, then the "info"
     * object with the disclaimer, contact details, per-area enquiry offices, registration URL,
     * district list, news URL and about-program text. Every key is read with a throwing getter, so
     * any missing key raises JSONException and no partially filled AppInfo is returned. The nested
     * maps and lists are reached through AppInfo's getters and filled in place.
     */
    public static AppInfo getAppInfoFromJson(String jsonString) throws JSONException {
        Log.e("region=>", "" + jsonString);
        AppInfo appInfo = new AppInfo();
        JSONObject jsonResponse = new JSONObject(jsonString);

        appInfo.setStatus(jsonResponse.getInt("status"));
        appInfo.setMessage(jsonResponse.getString("message"));
        appInfo.setVersion(jsonResponse.getString("version"));
        // The brace blocks below only group the reads by section. infoO stays in scope after them,
        // which is why newsurl and aboutprogram can still be read from it once the block closes.
        JSONObject infoO = jsonResponse.getJSONObject("info");
        {
            JSONObject disclaimerO = infoO.getJSONObject("disclaimer");
            {
                // Each language's text is stored under the same constant used as its JSON key; for
                // example, the disclaimer's "en" value goes to map key "en".
                appInfo.getInfo().getDisclaimer().put(S_EN, disclaimerO.getString(S_EN));
                appInfo.getInfo().getDisclaimer().put(S_SC, disclaimerO.getString(S_SC));
                appInfo.getInfo().getDisclaimer().put(S_TC, disclaimerO.getString(S_TC));
            }
            JSONObject contactO = infoO.getJSONObject("contact");
            {
                appInfo.getInfo().getContact().setWebsite(contactO.getString("website"));
                appInfo.getInfo().getContact().setPhone(contactO.getString("phone"));
                appInfo.getInfo().getContact().setEmail(contactO.getString("email"));
                JSONObject enquiry = contactO.getJSONObject("enquiry");
                {
                    // Fixed area order. Each name is both the JSON array key under "enquiry" and
                    // the selector for which contact list receives that area's entries.
                    String[] areaArrays = new String[]{"hk", "kln", "nt"};
                    for (int i = 0; i < areaArrays.length; i++) {
                        JSONArray areaEnquiries = enquiry.getJSONArray(areaArrays[i]);
                        for (int j = 0; j < areaEnquiries.length(); j++) {
                            // A new map is created for each office entry, so each list element
                            // holds exactly one office's three language versions. Reusing one map
                            // would make every element share the last office's values.
                            Map<String, AppInfo.Enquiry> v = new HashMap<String, AppInfo.Enquiry>();
                            JSONObject entry = areaEnquiries.getJSONObject(j);

                            // Enquiry is an inner class, so each instance has to be created
                            // through the appInfo it belongs to.
                            AppInfo.Enquiry en = appInfo.new Enquiry();
                            // The JSON suffixes En, Sc and Tc correspond to the S_EN, S_SC and
                            // S_TC map keys used below.
                            en.setRegion(entry.getString("regionEn"));
                            en.setRegionName(entry.getString("regionNameEn"));
                            en.setRegionAddr(entry.getString("regionAddressEn"));
                            en.setOfficeHours(entry.getString("officeHourEn"));
                            en.setWorkHours(entry.getString("workingHourEn"));
                            v.put(S_EN, en);

                            AppInfo.Enquiry sc = appInfo.new Enquiry();
                            sc.setRegion(entry.getString("regionSc"));
                            sc.setRegionName(entry.getString("regionNameSc"));
                            sc.setRegionAddr(entry.getString("regionAddressSc"));
                            sc.setOfficeHours(entry.getString("officeHourSc"));
                            sc.setWorkHours(entry.getString("workingHourSc"));
                            v.put(S_SC, sc);

                            AppInfo.Enquiry tc = appInfo.new Enquiry();
                            tc.setRegion(entry.getString("regionTc"));
                            tc.setRegionName(entry.getString("regionNameTc"));
                            tc.setRegionAddr(entry.getString("regionAddressTc"));
                            tc.setOfficeHours(entry.getString("officeHourTc"));
                            tc.setWorkHours(entry.getString("workingHourTc"));
                            v.put(S_TC, tc);

                            // The area string chosen by the outer loop decides the target list.
                            // For example, on the second pass the area is "kln", and each of its
                            // offices is appended to getKlnEnquiry in array order.
                            if ("hk".equals(areaArrays[i])) {
                                appInfo.getInfo().getContact().getHkEnquiry().add(v);
                            } else if ("kln".equals(areaArrays[i])) {
                                appInfo.getInfo().getContact().getKlnEnquiry().add(v);
                            } else if ("nt".equals(areaArrays[i])) {
                                appInfo.getInfo().getContact().getNtEnquiry().add(v);
                            }
                        }

                    }
                }
            }
            appInfo.getInfo().setRegUrl(infoO.getString("regurl"));
            {
                // Districts are appended in JSON array order. sortorder is stored on each district
                // but not used to reorder the list here.
                JSONArray jsonDistricts = infoO.getJSONArray("district");
                for (int j = 0, len = jsonDistricts.length(); j < len; j++) {
                    Discrict dist = new Discrict();
                    JSONObject jsonDistrict = jsonDistricts.getJSONObject(j);
                    dist.setSortorder(jsonDistrict.getInt("sortorder"));
                    dist.setCode(jsonDistrict.getString("code"));
                    dist.setEn(jsonDistrict.getString(S_EN));
                    dist.setZhHans(jsonDistrict.getString(S_SC));
                    dist.setZhHant(jsonDistrict.getString(S_TC));
                    appInfo.getInfo().getDiscricts().add(dist);
                }
            }

        }
        JSONObject newsurl = infoO.getJSONObject("newsurl");
        {
            appInfo.getInfo().getNewsUrl().put(S_EN, newsurl.getString(S_EN));
            appInfo.getInfo().getNewsUrl().put(S_SC, newsurl.getString(S_SC));
            appInfo.getInfo().getNewsUrl().put(S_TC, newsurl.getString(S_TC));
        }
        JSONObject aboutprogram = infoO.getJSONObject("aboutprogram");
        {
            appInfo.getInfo().getAboutProgram().put(S_EN, aboutprogram.getString(S_EN));
            appInfo.getInfo().getAboutProgram().put(S_SC, aboutprogram.getString(S_SC));
            appInfo.getInfo().getAboutProgram().put(S_TC, aboutprogram.getString(S_TC));
        }
        return appInfo;
    }

    /**
     * Builds the short per-account list for bills: one Bill for each element of "list", holding
     * only the account number, address and status. The detail fields are the ones
     * getBillListFromJson reads. An empty array yields an empty list.
     */
    public static ArrayList<Bill> getBillSimListFromJson(String jsonString) throws JSONException {
        ArrayList<Bill> billList = new ArrayList<Bill>();

        JSONObject jsonResponse = new JSONObject(jsonString);

        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            Bill bill = new Bill();
            JSONObject item = array.getJSONObject(i);
            Log.e("json of billsim", String.valueOf(item));
            bill.setAccountNumber(item.getString("accountnumber"));
            bill.setServiceAddr(item.getString("address"));
            bill.setAccountStatus(item.getString("accountstatus"));
            billList.add(bill);
        }

        return billList;
    }

    /**
     * Items in this response carry no account number, so the caller's acctNo is written into every
     * Bill. For example, with two items and acctNo "123", both Bills get "123".
     */
    public static ArrayList<Bill> getBillListFromJson(String jsonString, String acctNo) throws JSONException {
        ArrayList<Bill> billList = new ArrayList<Bill>();

        JSONObject jsonResponse = new JSONObject(jsonString);

        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            Bill bill = new Bill();
            JSONObject item = array.getJSONObject(i);

            bill.setAccountNumber(acctNo);

            //bill info
            bill.setBillIssueDate(item.getString("issuedate"));
            bill.setTotalAmountDue(item.getString("totalamountdue"));
            bill.setPaymentdueDate(item.getString("paymentduedate"));
            bill.setAutoPayAmount(item.getString("autopayamount"));
            bill.setNote(item.getString("note"));

            billList.add(bill);
        }

        return billList;
    }

    /**
     * Same shape as the bill summary list, plus an integer "flag" per account. getInt throws if
     * flag is absent or not numeric.
     */
    public static ArrayList<Reminder> getReminderSimListFromJson(String jsonString) throws JSONException {
        ArrayList<Reminder> reminderList = new ArrayList<Reminder>();

        JSONObject jsonResponse = new JSONObject(jsonString);

        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            Reminder reminder = new Reminder();
            JSONObject item = array.getJSONObject(i);
            Log.e("json of remindersim", String.valueOf(item));
            reminder.setAccountNumber(item.getString("accountnumber"));
            reminder.setFlag(item.getInt("flag"));
            reminder.setServiceAddr(item.getString("address"));
            reminder.setAccountStatus(item.getString("accountstatus"));
            reminderList.add(reminder);
        }

        return reminderList;
    }

    /**
     * Account summary for payments: the address, account number and status for each element of
     * "list".
     */
    public static ArrayList<Payment> getPaymentSimListFromJson(String jsonString) throws JSONException {
        ArrayList<Payment> paymentlist = new ArrayList<>();

        JSONObject jsonResponse = new JSONObject(jsonString);

        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            Payment payment = new Payment();
            JSONObject item = array.getJSONObject(i);
            Log.e("json of paymentsim=>", String.valueOf(item));
            payment.setServiceAddr(item.getString("address"));
            payment.setAccountNumber(item.getString("accountnumber"));
            payment.setAccountStatus(item.getString("accountstatus"));
            paymentlist.add(payment);
        }

        return paymentlist;
    }

    /**
     * Unlike the other list parsers, this one reads the "records" array. Each element describes
     * one extra function through its icon name, title, request type, type value and market link,
     * all read as strings.
     */
    public static ArrayList<OtherFunctions> getOtherFunctionsSimListFromJson(String jsonString) throws JSONException {
        ArrayList<OtherFunctions> otherFunctionsList = new ArrayList<>();
        JSONObject jsonResponse = new JSONObject(jsonString);
        Log.e("otherFunctionsList=>", "" + jsonString);
        JSONArray array = jsonResponse.getJSONArray("records");
        for (int i = 0, len = array.length(); i < len; i++) {
            OtherFunctions otherFunctions = new OtherFunctions();
            JSONObject item = array.getJSONObject(i);
            otherFunctions.setIconName(item.getString("funIconName"));
            otherFunctions.setItemTitle(item.getString("funTitle"));
            otherFunctions.setItemType(item.getString("funReqType"));
            otherFunctions.setItemValue(item.getString("funTypeValue"));
            otherFunctions.setItemMarketLink(item.getString("funMarketLink"));
            otherFunctionsList.add(otherFunctions);
        }

        return otherFunctionsList;
    }


    /**
     * As with bills, the items carry no account number, so it is copied from acctNo into each
     * Payment. Each item also carries a payment type and a QR code string.
     */
    public static ArrayList<Payment> getPaymentListFromJson(String jsonString, String acctNo) throws JSONException {
        ArrayList<Payment> paymentlist = new ArrayList<Payment>();
        JSONObject jsonResponse = new JSONObject(jsonString);

        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            Payment payment = new Payment();
            JSONObject item = array.getJSONObject(i);
            Log.e("json of payment", String.valueOf(item));
            payment.setAccountNumber(acctNo);
            payment.setTotalAmountDue(item.getString("totalamountdue"));
            payment.setPaymentType(item.getString("paymenttype"));
            payment.setPaymentdueDate(item.getString("paymentduedate"));
            payment.setIssueDate(item.getString("issuedate"));
            payment.setQrCode(item.getString("qrcode"));
            payment.setAutoPayAmount(item.getString("autopayamount"));
            paymentlist.add(payment);
        }

        return paymentlist;
    }

    /**
     * Returns only the "fpsqrcodestr" field. getString coerces a non-string value to text and
     * throws if the key is absent.
     */
    public static String getFpsQrcodeFromJson(String jsonString) throws JSONException {
        JSONObject jsonResponse = new JSONObject(jsonString);

        return jsonResponse.getString("fpsqrcodestr");
    }

    /**
     * Each message carries three language versions of its text and URL, under the suffixes en, zh
     * and cn. The effective and expiration dates are kept as plain strings.
     */
    public static ArrayList<WSDMessage> getMessageListFromJson(String jsonString) throws JSONException {
        ArrayList<WSDMessage> msgList = new ArrayList<WSDMessage>();

        JSONObject jsonResponse = new JSONObject(jsonString);

        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            WSDMessage msg = new WSDMessage();
            JSONObject item = array.getJSONObject(i);
            msg.setMsgID(item.getString("messid"));
            msg.setExpirationDate(item.getString("expirationdate"));
            msg.setEffectiveDate(item.getString("effectivedate"));
            msg.setEnMsg(item.getString("message_en"));
            msg.setZhMsg(item.getString("message_zh"));
            msg.setCnMsg(item.getString("message_cn"));
            msg.setEnUrl(item.getString("url_en"));
            msg.setZhUrl(item.getString("url_zh"));
            msg.setCnUrl(item.getString("url_cn"));
            msgList.add(msg);
        }


        return msgList;
    }

    /**
     * The anonymous TypeToken subclass preserves the generic map type, which erasure would
     * otherwise hide from Gson. This method and getFilterStatusFromJson form a round trip for the
     * saved filter state.
     */
    public static String getJsonFromFilterStatus(HashMap<String, Boolean> filterStatus) throws JSONException {
        return new Gson().toJson(filterStatus, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
    }

    public static HashMap<String, Boolean> getFilterStatusFromJson(String jsonString) throws JSONException {
        // Gson returns null for null or empty input, so the fallback below means callers always
        // receive a map, possibly empty.
        HashMap<String, Boolean> filterStatus = new Gson().fromJson(jsonString, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        if (filterStatus == null) {
            filterStatus = new HashMap<>();
        }
        return filterStatus;

    }

    /**
     * Gson fills FilterRule by matching field names. By default it ignores JSON keys that have no
     * matching field.
     */
    public static FilterRule getFilterRuleFromJson(String jsonString) throws JSONException {
        return new Gson().fromJson(jsonString, new TypeToken<FilterRule>() {
        }.getType());
    }

    /**
     * Inverse of getFilterRuleFromJson, using the same TypeToken so the two stay symmetric.
     */
    public static String getJsonFromFilterRule(FilterRule filterRule) throws JSONException {
        return new Gson().toJson(filterRule, new TypeToken<FilterRule>() {
        }.getType());
    }

    /**
     * Reads the single "lastupdatetime" field as text, coercing a numeric value to its string
     * form.
     */
    public static String getLastUpdateTime(String jsonString) throws JSONException {
        JSONObject jsonResponse = new JSONObject(jsonString);
        return jsonResponse.getString("lastupdatetime");
    }

    /**
     * Serializes the message list so that getWSDMessageFromJson can read it back.
     */
    public static String getJsonFromWSDMessage(ArrayList<WSDMessage> wsdmsg) {
        return new Gson().toJson(wsdmsg, new TypeToken<ArrayList<WSDMessage>>() {
        }.getType());
    }

    /**
     * Unlike getFilterStatusFromJson, there is no fallback here: null or empty input gives null,
     * so callers must check the result.
     */
    public static ArrayList<WSDMessage> getWSDMessageFromJson(String jsonString) {
        ArrayList<WSDMessage> wsdmsgList = new Gson().fromJson(jsonString, new TypeToken<ArrayList<WSDMessage>>() {
        }.getType());
        return wsdmsgList;
    }

    /**
     * Parses reminder details. Each element of "list" gives one Reminder with charge ID, issue
     * date, amount and note. Note that the JSON field totalamountdue is stored through
     * setTotalAmountToPayment.
     */
    public static ArrayList<Reminder> getReminderListFromJson(String jsonString, String acctNo) throws JSONException {

        ArrayList<Reminder> reminderList = new ArrayList<Reminder>();
        JSONObject jsonResponse = new JSONObject(jsonString);
        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            Reminder reminder = new Reminder();
            JSONObject item = array.getJSONObject(i);
            reminder.setChargeID(item.getString("chargeid"));
            reminder.setReminderIssueDate(item.getString("issuedate"));
            reminder.setTotalAmountToPayment(item.getString("totalamountdue"));
            reminder.setNote(item.getString("note"));
            reminderList.add(reminder);
        }
        return reminderList;
    }

    /**
     * Parses one suspension case from the "case" object. The actual and expected resumption times
     * are separate fields. Every "temparrangement" entry appends a type and location pair to the
     * case's arrangement list, in array order.
     */
    public static WaterSuspension getSuspensionDetailFromJson(String jsonString) throws JSONException {
        WaterSuspension susp = new WaterSuspension();

        JSONObject jsonResponse = new JSONObject(jsonString);

        JSONObject item = jsonResponse.getJSONObject("case");
        {
            susp.setCaseID(item.getString("caseid"));
            susp.setDistrictAffected(item.getString("districtdesc"));
            susp.setReceiveAlert(item.getInt("alert"));
            susp.setSupplyType(item.getString("watertype"));
            susp.setSuspensionType(item.getString("noticetype"));

            susp.setEffectiveTime(item.getString("suspensiontime"));
            susp.setResumptionTime(item.getString("actualresumptiontime"));

            susp.setExpectedResumption(item.getString("expectedresumptiontime"));
            susp.setArea(item.getString("area"));
            susp.setStatus(item.getString("status"));
            susp.setReason(item.getString("reason"));


            JSONArray alist = item.getJSONArray("temparrangement");
            for (int i = 0, len = alist.length(); i < len; i++) {
                WaterArrangment arra = new WaterArrangment();
                JSONObject jsonObject = alist.getJSONObject(i);

                arra.setType(jsonObject.getString("type"));
                arra.setLocation(jsonObject.getString("location"));
                susp.getArrangements().add(arra);
            }
            susp.setRemarks(item.getString("remark"));
        }
        return susp;
    }


    // Fills the alert state, text and sub-areas into the given districts, matched by index
    public static ArrayList<Discrict> addAlertFromJson(String jsonString, ArrayList<Discrict> districtList) throws JSONException {

        // This is a shallow copy: the returned list holds the same Discrict objects as
        // districtList, so the updates below also show through the caller's list.
        ArrayList<Discrict> lists = new ArrayList<>();
        lists.addAll(districtList);
        JSONObject jsonResponse = new JSONObject(jsonString);
        JSONArray array = jsonResponse.getJSONArray("districts");
        int length = array.length();
        Log.e("districtList.length" + array.length(), jsonString);
        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);
            ArrayList<SubDistrict> subL = new ArrayList<>();
            // Districts are matched by position, not by code. The i-th JSON district updates
            // districtList.get(i), so both must be in the same order. A JSON array longer than the
            // list throws IndexOutOfBoundsException.
            Discrict district = districtList.get(i);
            // A fresh list replaces any previous sub-areas before it is filled, so repeated calls
            // do not pile up entries.
            district.setSubDistrictList(subL);
            // Alert is on only for the string "1". getString coerces a numeric 1 to "1", so both
            // forms count; any other value, such as "0", turns it off.
            district.setIsSelected("1".equals(item.getString("alert")));
            // Keeps the integer alert field in step with the boolean: selected gives 1, otherwise
            // 0.
            district.alert = district.isSelected ? 1 : 0;
            district.setText(item.getString("desc"));

            JSONArray array1 = item.getJSONArray("subareas");
            for (int j = 0, len = array1.length(); j < len; j++) {
                JSONObject one = array1.getJSONObject(j);
                SubDistrict a = new SubDistrict();
                a.setCode(one.getString("code"));
                // The display text joins code and description with a hyphen followed by two
                // spaces. For example, code "A1" and desc "North" give "A1 -  North".
                a.setText(one.getString("code") + " -  " + one.getString("desc"));
                a.setIsSelected("1".equals(one.getString("alert")));
                subL.add(a);
            }
        }

        return lists;
    }


    /**
     * Builds districts from scratch instead of updating a given list. Because of that, it also
     * reads each district's code and sortorder and each sub-area's filename and sortorder. The
     * result follows the JSON array order.
     */
    public static ArrayList<Discrict> addAlertFromJson(String jsonString) throws JSONException {
        ArrayList<Discrict> lists = new ArrayList<>();

        JSONObject jsonResponse = new JSONObject(jsonString);
        JSONArray array = jsonResponse.getJSONArray("districts");
        int length = array.length();
        Log.e("districtList.length" + array.length(), jsonString);
        for (int i = 0; i < length; i++) {
            JSONObject item = array.getJSONObject(i);

            Discrict district = new Discrict();
            ArrayList<SubDistrict> subL = new ArrayList<>();
            district.setIsSelected("1".equals(item.getString("alert")));
            district.alert = district.isSelected ? 1 : 0;
            district.setText(item.getString("desc"));
            district.setCode(item.getString("code"));
            district.setSortorder(item.getInt("sortorder"));

            JSONArray array1 = item.getJSONArray("subareas");
            for (int j = 0, len = array1.length(); j < len; j++) {
                JSONObject one = array1.getJSONObject(j);
                SubDistrict a = new SubDistrict();
                a.setCode(one.getString("code"));
                a.setText(one.getString("code") + " -  " + one.getString("desc"));
                a.setIsSelected("1".equals(one.getString("alert")));
                a.setFilename(one.getString("filename"));
                a.setSortorder(one.getInt("sortorder"));
                subL.add(a);
            }


            district.setSubDistrictList(subL);
            lists.add(district);
        }

        return lists;
    }

    /**
     * Two-level parse: each element of "list" is one district group, with its code, a read flag
     * and a "cases" array of WaterSuspension summaries. Each case summary has stcode, wtcode and
     * ntcode, plus its own read flag from "caseisread", which is separate from the group's
     * "isread". Detail fields such as reason and arrangements are not set here.
     */
    public static ArrayList<WaterSusList> getWaterSusListFromJson(String jsonString) throws JSONException {
        ArrayList<WaterSusList> susL = new ArrayList<>();

        JSONObject jsonResponse = new JSONObject(jsonString);
        JSONArray array = jsonResponse.getJSONArray("list");
        for (int i = 0, len = array.length(); i < len; i++) {
            WaterSusList waL = new WaterSusList();
            JSONObject item = array.getJSONObject(i);
            waL.setDistrictcode(item.getString("districtcode"));
            waL.setIsRead(item.getInt("isread"));

            JSONArray alist = item.getJSONArray("cases");
            for (int j = 0, jlen = alist.length(); j < jlen; j++) {
                WaterSuspension susp = new WaterSuspension();
                JSONObject b = alist.getJSONObject(j);
                {
                    susp.setCaseID(b.getString("caseid"));
                    susp.setStcode(b.getString("stcode"));
                    susp.setWtcode(b.getString("wtcode"));
                    susp.setNtcode(b.getString("ntcode"));
                    susp.setAlert(b.getInt("alert"));
                    susp.setRead(b.getInt("caseisread"));

                    susp.setSupplyType(b.getString("watertype"));
                    susp.setSuspensionType(b.getString("noticetype"));
                    susp.setEffectiveTime(b.getString("suspensiontime"));
                    susp.setArea(b.getString("area"));
                    susp.setStatus(b.getString("status"));
                }
                waL.getWaterSuspensions().add(susp);
            }

            susL.add(waL);
        }

        return susL;
    }


    //check status return true or false;
    public static boolean getStatus(String jsonString) throws JSONException {
        // A null response counts as failure without any parsing. Any other text must be valid JSON
        // with a numeric "status", or JSONException is thrown.
        if (jsonString == null)
            return false;
        JSONObject jsonResponse = new JSONObject(jsonString);
        // 0 is the only success value; every other code, including the error codes handled by
        // getErr, returns false.
        return jsonResponse.getInt("status") == 0;
    }

    //get status
    public static int getErr(String jsonString) throws JSONException {
        // Reads status as text and then converts it, so a status sent either as a number or as a
        // digit string works. Non-integer text throws NumberFormatException, which is unchecked.
        JSONObject jsonResponse = new JSONObject(jsonString);
        String statusCode = jsonResponse.getString("status");
        return Integer.valueOf(statusCode);
    }


    /**
     * Maps the response's status code to a localized message from the app's string resources.
     * Codes 20002 and 10401 also pass "access_token" to AndroidUtil.removeXmlByKey and null the
     * current user's token. Code 20201 builds its message around the server's "error" text.
     * Unlisted codes get the unknown message followed by ten dots.
     */
    public static String getErr(BaseApplication ba, String jsonString) throws JSONException {
        JSONObject jsonResponse = new JSONObject(jsonString);
        String errMsg = "";
        int statusCode = Integer.valueOf(jsonResponse.getString("status"));

        switch (statusCode) {
            case 20002:
                errMsg = ba.getString(R.string.logon_again);
                AndroidUtil.removeXmlByKey(ba, "access_token");
                ba.getCurrentUser().setAccess_token(null);
                break;
            case 10401:
                errMsg = ba.getString(R.string.taken_denny);
                AndroidUtil.removeXmlByKey(ba, "access_token");
                ba.getCurrentUser().setAccess_token(null);
                break;
            case 20011:
                errMsg = ba.getString(R.string.invalid_user);
                break;
            case 20201:
                StringBuffer strB = new StringBuffer(ba.getString(R.string.dist_h));
                // Only an English locale gets spaces around the server text. For example, with
                // locale "en_US" the result is the dist_h text, a space, the error, a space, then
                // the dist_f text; other locales join the three pieces directly. A locale string
                // shorter than two characters makes substring throw.
                if (ba.getStrLocale().substring(0, 2).equals("en"))
                    errMsg = strB.append(" " + jsonResponse.getString("error") + " " + ba.getString(R.string.dist_f)).toString();
                else
                    errMsg = strB.append(jsonResponse.getString("error") + ba.getString(R.string.dist_f)).toString();
                break;
            case 10403:
                errMsg = ba.getString(R.string.access);
                break;
            case 10404:
                errMsg = ba.getString(R.string.method);
                break;
            case 10999:
                errMsg = ba.getString(R.string.new_version);
                break;
            case 11000:
                errMsg = ba.getString(R.string.maintenance);
                break;
            case 10000:
                errMsg = ba.getString(R.string.unknown);
                break;
            case 20401:
                errMsg = ba.getString(R.string.no_detail);
                break;
            case 10500:
                errMsg = ba.getString(R.string.server_error);
                break;
            case 20099:
                errMsg = ba.getString(R.string.busy);
                break;
            default:
                errMsg = ba.getString(R.string.unknown) + "..........";
                break;

        }

        return errMsg;
    }


    /**
     * Reads three top-level fields as text: reminder, suspension_case and suspension_district.
     */
    public static Reader getReader(String jsonString) throws JSONException {
        Reader reader = new Reader();
        JSONObject jsonResponse = new JSONObject(jsonString);
        reader.setReminder(jsonResponse.getString("reminder"));
        reader.setSuspension_case(jsonResponse.getString("suspension_case"));
        reader.setSuspension_district(jsonResponse.getString("suspension_district"));
        return reader;
    }


    /**
     * Parses the "image" object: the frequency, a base URL, and an "images" array. Each entry in
     * that array gives a name, a sequence and one link per language, and is appended in array
     * order.
     */
    public static ReaderImage getReaderImage(String jsonString) throws JSONException {
        ReaderImage readerImage = new ReaderImage();
        JSONObject io = new JSONObject(jsonString);
        JSONObject ii = io.getJSONObject("image");

        readerImage.setFrequency(ii.getString("frequency"));
        readerImage.setBaseUrl(ii.getString("url"));

        JSONArray ja = ii.getJSONArray("images");
        if (ja.equals("")) {
            return readerImage;
        }
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            Images ri = new Images();
            ri.setName(jo.getString("name"));
            ri.setSequence(jo.getString("sequence"));
            ri.setEn(jo.getString("link_en"));
            ri.setZh(jo.getString("link_zh"));
            ri.setCn(jo.getString("link_cn"));
            readerImage.getImages().add(ri);
        }
        return readerImage;
    }

    //get token;
    public static String getToken(String jsonString) throws JSONException {
        // Returns the access token from the top level of the response, whereas getIamSmartToken
        // reads it from inside "records".
        JSONObject jsonResponse = new JSONObject(jsonString);
        return jsonResponse.getString("access_token");
    }


    // get iamSmart token;
    public static IAMSmart getIamSmartToken(String jsonString) throws JSONException {
        // "records" is read as text and then parsed again. This works whether the server sends it
        // as a JSON string or as a nested object, because getString turns an object into its JSON
        // text. The inner object supplies both the token and its status.
        IAMSmart iamSmart = new IAMSmart();
        JSONObject jsonResponse = new JSONObject(jsonString);
        JSONObject jsonResponse1 = new JSONObject(jsonResponse.getString("records"));
        iamSmart.setIamSmartToken(jsonResponse1.getString("access_token"));
        iamSmart.setIamSmartStatus(jsonResponse1.getString("status"));
        return iamSmart;
    }

    //get current page value;
    public static int getCurrentPage(String jsonString) throws JSONException {
        // The paging fields are read on their own, so a caller can parse both the list and the
        // page position from the same response string.
        JSONObject jsonResponse = new JSONObject(jsonString);
        return jsonResponse.getInt("currentpage");
    }

    //get Page count value;
    public static int getPageConut(String jsonString) throws JSONException {
        // Total page count from "pagecount". getInt also accepts a numeric string and throws if
        // the key is missing.
        JSONObject jsonResponse = new JSONObject(jsonString);
        return jsonResponse.getInt("pagecount");
    }


}
