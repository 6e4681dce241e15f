/*
 * Shows one water-suspension case fetched by its case ID and lets the user switch alerts for it on
 * or off. onActivityCreated sends the detail request through AsyncTaskService, and its callbacks
 * look up the label and toggle views, fill the text fields, build the supply-arrangement list and
 * attach the toggle listener. Flipping the toggle calls goSetAlert, which posts the new state on a
 * background AsyncTask; on failure it flips the toggle back with the change flag cleared, so the
 * listener does not send again. The myIntent broadcast is reused, first for the logon state after
 * loading and then for the alert state after a successful change.
 */
package hk.gov.zalnomex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.ccbs.activity.WaterSuspensionActivity;
import hk.gov.zalnomex.model.WaterArrangment;
import hk.gov.zalnomex.model.WaterSuspension;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.HttpException;
import hk.gov.zalnomex.util.HttpUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 停水详情
 */
public class SuspensionDetailFragment extends BaseFragment {
	public static final String TAG = SuspensionDetailFragment.class.getName();
	public static final int FLAG = R.string.suspension_detail;

	private TextView tvTime;
	private ToggleButton alert;

	private WaterSuspensionActivity mActivity;

	/**
	 * Case ID read from the fragment arguments under the TAG key; it is sent as caseid and shown
	 * in error dialogs as "(id)message".
	 */
	private String id;

	private WaterSuspension waterSuspension;
	private LinearLayout arrangment;
	private Intent myIntent;

	/**
	 * Gate for the toggle listener: it is set false only while goSetAlert puts the toggle back
	 * after a failed request, so that programmatic setChecked does not send another request.
	 */
	private boolean change = true;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// One intent, created per activity creation, that both sendBroadcastToMainMenu and
		// goSetAlert fill and send; each send overwrites the same broadcast.token extra.
		myIntent = new Intent();
		myIntent.setAction("hk.gov.zalnomex.broadcast2");
		id = getArguments().getString(TAG);
		final TextView caseID = (TextView) getView().findViewById(
				R.id.case_id);// 详情ID
		final TextView disAffected = (TextView) getView().findViewById(
				R.id.tv_affected);// 影响的区域
		final TextView waterType = (TextView) getView().findViewById(
				R.id.tv_water);// 供水类型
		final TextView suspensionType = (TextView) getView().findViewById(
				R.id.tv_sus);// 停水类型

		final TextView suspensionTime = (TextView) getView().findViewById(
				R.id.tv_sus_time);// 停水時間
		final TextView resumptionTime = (TextView) getView().findViewById(
				R.id.tv_res_time);// 恢复時間

		final TextView status = (TextView) getView().findViewById(R.id.tv_status);// 状态
		final TextView area = (TextView) getView().findViewById(R.id.tv_areas);// 受影响区域
		final TextView reason = (TextView) getView().findViewById(R.id.tv_reason);// 原因
		final TextView remark = (TextView) getView().findViewById(R.id.tv_remark);// 备注

		arrangment = (LinearLayout) getView().findViewById(
				R.id.lin);

		// These maps are captured by the toggle listener and later cleared and refilled by
		// goSetAlert, so the detail request and the alert requests share the same instances.
		final HashMap<String, String> param = new HashMap<String, String>(3);
		final HashMap<String, String> header = new HashMap<String, String>(5);
		header.put("x-client-id", "android");
		header.put("x-client-version", app.version);
		header.put("accept-language",
				InternationalizationUtil.changeLocale(app.getStrLocale()));
		param.put("a_reg_id", app.getCurrentUser().deviceID);
		param.put("caseid", id);
		AsyncTaskService taskService = new AsyncTaskService(app, getActivity(),
				true, ConstService.URL_SUSPENSION_DETAIL,
				header, param,
				new AsyncTaskService.AsyCallback() {
					@Override
					public void successCallback(String result) {
						try {
							// successCallback uses alert and tvTime, which are only assigned in
							// hideDialog, so it relies on hideDialog having been called first.
							waterSuspension = JsonService.getSuspensionDetailFromJson(result);// JSON字符串转为Suspension

							// The broadcast is sent even when the view is gone, so the main screen
							// still learns the logon state.
							sendBroadcastToMainMenu(); // 通知主界面更新
							// The user may have left the page before the reply came.
							if (getView() == null) {
								return;
							}

							caseID.setText(waterSuspension.caseID);
							disAffected.setText(waterSuspension.districtAffected);
							// The toggle is set before its listener is attached, so showing the
							// stored state does not send an alert request.
							alert.setChecked(waterSuspension.receiveAlert == 1 ? true : false);
							waterType.setText(setTextViewStr(getActivity(),
									waterSuspension.supplyType, 20));

							status.setText(waterSuspension.status);
							suspensionType.setText(waterSuspension.suspensionType);

							suspensionTime.setText(waterSuspension.effectiveTime);
							resumptionTime.setText(getResumptionTime());// 根据是否有复供时间来确认是设置预计复供/还是复供时间
							area.setText(waterSuspension.area);
							alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											if (change)
												goSetAlert(header, param);
										}
									});

							// 供水安排
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// With no arrangements a single "---" line is shown instead of an
							// empty block.
							int count = waterSuspension.getArrangements().size();
							if (count > 0) {
								buildSupplyWater(params, count);
							} else {
								defaultSupplyWater(params);
							}

							reason.setText(waterSuspension.reason);
							remark.setText(waterSuspension.remarks);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void hideDialog() {
						hideHoldLoading();
						if (getView() == null) {
							return;
						}
						// The label and toggle are looked up here, after the loading indicator is
						// hidden; both are needed by the success path.
						tvTime = (TextView) getView().findViewById(R.id.text_time);
						alert = (ToggleButton) getView().findViewById(R.id.tog_alert);
					}

					@Override
					public void showErrMsg(String errmsg) {
						// A missing view means the page is gone, so no dialog is shown.
						if (getView() == null) {
							return;
						}
						// 查不到详情对话框
						showNullDetailDialog(mActivity,
								"(" + id + ")" + errmsg);
					}
				});
		showHoldLoading();
		taskService.execute();

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 通知主界面更新
	 */
	private void sendBroadcastToMainMenu() {
		// The extra tells the main menu whether the user is logged on, judged only by whether the
		// current user has an access token.
		myIntent.putExtra("broadcast.token",
				app.getCurrentUser().access_token != null ?
						LogonFragment.I_LOGON_ED_I :
						LogonFragment.I_LOGON_ERR_I);
		app.sendBroadcast(myIntent);
	}

	// 默认安排信息
	private void defaultSupplyWater(LinearLayout.LayoutParams params) {
		// Placeholder line used when the case has no supply arrangements.
		TextView text = new TextView(getActivity());
		text.setText("---");
		text.setTextSize(16);
		text.setTextColor(getResources().getColor(R.color.font_drak_blue));
		arrangment.addView(text, params);
	}

	// 供水安排信息
	private void buildSupplyWater(LinearLayout.LayoutParams params, int count) {
		// Counter used to put a spacer only between entries: with three arrangements, spacers
		// follow the first and second but not the last.
		int i = 1;
		for (WaterArrangment Arrangement : waterSuspension.getArrangements()) {
			TextView text = new TextView(getActivity());
			text.setTextSize(16);
			text.setText(Arrangement.Type);
			text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			text.setTextColor(getResources().getColor(R.color.font_drak_blue));
			arrangment.addView(text, params);

			// The location line is skipped when the location is a single space or the type is the
			// "---" placeholder.
			if (!Arrangement.location.equals(" ") && !Arrangement.Type.equals("---")) {
				TextView text2 = new TextView(getActivity());
				text2.setText(Arrangement.location);
				text2.setTextSize(16);
				text2.setTextColor(getResources().getColor(R.color.font_drak_blue));
				arrangment.addView(text2, params);
			}

			if (i < count) {
				TextView text1 = new TextView(getActivity());
				text1.setText(" ");
				text1.setTextSize(10);
				arrangment.addView(text1, params);
			}
			i++;
		}
	}

	/**
	 * 显示查不到详情对话框
	 *
	 * @param errMsg
	 *            Error message
	 */
	public static void showNullDetailDialog(final WaterSuspensionActivity activity, String errMsg) {
		// The dialog cannot be dismissed by back or outside touch; its only button makes the
		// activity go back via returnPrevious.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage(errMsg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.returnPrevious();
					}
				});
		alertDialogBuilder.create().show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_suspension_detail, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a WaterSuspensionActivity, otherwise this cast throws.
		mActivity = (WaterSuspensionActivity) activity;
	}

	// 是否同意
	public void goSetAlert(final HashMap<String, String> header, final HashMap<String, String> param) {
		// The toggle stays disabled until the reply arrives, so the user cannot queue a second
		// request.
		alert.setEnabled(false);

		// The shared maps are rebuilt from scratch: the headers repeat those of the detail
		// request, and the params carry the case ID from the loaded detail plus the new alert
		// value, 1 for checked and 0 for unchecked.
		header.clear();
		param.clear();
		header.put("x-client-id", "android");
		header.put("x-client-version", app.version);
		header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));

		param.put("caseid", waterSuspension.caseID);
		param.put("a_reg_id", app.getCurrentUser().deviceID);
		param.remove("alert");
		param.put("alert", String.valueOf((alert.isChecked() ? 1 : 0)));

		// The post runs off the main thread; jsonAlert stays null when HttpUtil.post throws, which
		// sends onPostExecute to the error branch.
		new AsyncTask<Void, Void, Void>() {
			String jsonAlert;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					jsonAlert = HttpUtil.post(ConstService.URL_CASE_ALERT, app,
							header, param);
				} catch (HttpException e) {
					err = e.getStringException();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				alert.setEnabled(true);
				if (jsonAlert != null) {
					try {
						// A success status keeps the new toggle state and broadcasts it as enabled
						// or disabled.
						if (JsonService.getStatus(jsonAlert)) {
							change = true;
							myIntent.putExtra(
									"broadcast.token",
									alert.isChecked() ? ConstService.I_ENABLED
											: ConstService.I_DISABLED);
							app.sendBroadcast(myIntent);
							Log.d(TAG, "发送");
						} else {
							Intent intent = new Intent();
							intent.setAction("hk.gov.zalnomex.broadcast1");
							intent.putExtra("broadcast.fragment", LogonFragment.TAG);
							// Error 20401 shows the no-detail dialog that leads back; any other
							// error goes to the shared error dialog, given an intent that names
							// LogonFragment.
							if (JsonService.getErr(jsonAlert) == 20401) {
								// 查不到详情对话框
								showNullDetailDialog(
										mActivity, "(" + id + ")"
												+ getString(R.string.no_detail));
							} else {
								AsyncTaskService.getErrDialog(app, getActivity(), intent, jsonAlert);
							}
							// After the error dialog, change is cleared so that flipping the
							// toggle back does not call goSetAlert, then set again for later user
							// taps.
							change = false;
							if (alert.isChecked()) {
								alert.setChecked(false);
								change = true;
							} else {
								alert.setChecked(true);
								change = true;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A transport failure also puts the toggle back and shows the stored error
					// text as a toast.
					change = false;
					if (alert.isChecked()) {
						alert.setChecked(false);
						change = true;
					} else {
						alert.setChecked(true);
						change = true;
					}
					Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/* 有复供时间则显示复供时间，否则显示预计复供时间 */
	private final String getResumptionTime() {
		String resumption = waterSuspension.resumptionTime;
		String expectedTime = waterSuspension.expectedResumption;
		// If either time is null, the label is left unchanged and the field gets null.
		if (resumption != null && expectedTime != null) {
			// An empty actual time means service is not yet restored, so the expected time is
			// shown under the e_date label; otherwise the actual time is shown under a_date.
			if (resumption.equals("")) {
				tvTime.setText(R.string.e_date);
				return expectedTime;
			} else {
				tvTime.setText(R.string.a_date);
				return resumption;
			}
		} else {
			return null;
		}

	}

	/**
	 * 转换显示方式把你需要转换的字符串其中加入"\n"
	 *
	 * @return 将你需要转换的字符串返回/
	 */
	public static final String setTextViewStr(Activity activity,
			String text, int usedLength) {
		StringBuffer s = new StringBuffer();
		s.append(text);

		// Line breaks are only added on a display exactly 480 px wide and only for text longer
		// than usedLength; every other case returns the text as given.
		if (activity.getWindowManager().getDefaultDisplay().getWidth() == 480) {
			if (text.length() > usedLength) {
				switch (text.length()) {
				case 20:
					text = new StringBuffer(text.substring(0, 11)).append("\n")
							.append(text.substring(11, text.length()))
							.toString();
					break;
				// With usedLength 20, a 21-character value becomes its first 13 characters, a
				// newline and the last 8.
				case 21:
					text = new StringBuffer(text.substring(0, 13)).append("\n")
							.append(text.substring(13, text.length()))
							.toString();
					break;
				// A 26-character value is split after 14 characters when usedLength is 14,
				// otherwise after 19; with usedLength 20 that gives 19 characters, a newline and
				// 7.
				case 26:
					if (usedLength == 14) {
						text = new StringBuffer(text.substring(0, 14))
								.append("\n")
								.append(text.substring(14, text.length()))
								.toString();
					} else {
						text = new StringBuffer(text.substring(0, 19))
								.append("\n")
								.append(text.substring(19, text.length()))
								.toString();
					}

					break;
				default:
					break;
				}

				return text;
			} else {
				return text;
			}

		} else {
			return text;
		}
	}
}
