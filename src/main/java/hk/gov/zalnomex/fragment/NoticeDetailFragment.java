/*
 * Shows one notice passed in the arguments under msg: its effective date, its text for the current
 * locale, and a more button that appears only when the message has a non-empty address for that
 * locale. onCreateView finds the views before onActivityCreated fills them. The more button opens
 * that address through the host activity, and the delete button asks the host to run its cancel
 * handling and then go back.
 */
package hk.gov.zalnomex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.gov.zalnomex.adapter.SlideViewAdapter;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.MainMenuActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.WSDMessage;
import hk.gov.zalnomex.util.AndroidUtil;

public class NoticeDetailFragment extends BaseFragment implements View.OnClickListener {
    public static final int FLAG = R.string.notice_detail;
    public static final String TAG = NoticeDetailFragment.class.getName();
    private WSDMessage message;
    private TextView date, msg;
    private Button btnDel, btnMore;
    private MainMenuActivity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold a WSDMessage under msg; otherwise a NullPointerException
        // follows.
        message = (WSDMessage) getArguments().getSerializable("msg");
        date.setText(SlideViewAdapter.changeText(AndroidUtil.getStringFromLongTime(message.effectiveDate, app
                .getStrLocale())));
        msg.setText(message.getMsgByLocale(app.getStrLocale()));
        String url = message.getUrlByLocale(app.getStrLocale());
        // GONE rather than INVISIBLE, so the button takes no space when there is no address.
        if (url == null || url.equals("")) {
            btnMore.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        date = (TextView) v.findViewById(R.id.d_date);
        msg = (TextView) v.findViewById(R.id.d_msg);
        btnDel = (Button) v.findViewById(R.id.btn_del);
        btnMore = (Button) v.findViewById(R.id.btn_more);
        btnDel.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        msg.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainMenuActivity, or this cast throws ClassCastException.
        mActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:

                // Passes false, where the notice board's new-message button passes true.
                mActivity.go(message.getUrlByLocale(app.getStrLocale()), false);

                break;

            case R.id.btn_del:
                mActivity.cancelControl();
                mActivity.returnPrevious();
                break;
        }

    }

}
