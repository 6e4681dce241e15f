package hk.gov.zalnomex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class ProgramFragment extends BaseFragment{

    public static final String TAG = ProgramFragment.class.getName();
    public static final int FLAG = R.string.about;

    public ProgramFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_program, container, false);
        // Works on v directly because getView() is not yet set inside onCreateView.
        initView(v);
        return v;
    }

    private void initView(View v) {
        TextView tv_link = (TextView) v.findViewById(R.id.link);
        TextView tv_version = (TextView) v.findViewById(R.id.version);
        TextView tv = (TextView) v.findViewById(R.id.webview);

        try {
            // The version is shown with a literal "a" appended, e.g. version 2.1 shows as "2.1a".
            tv_version.setText(getString(R.string.copyright) + " " + app.version + "a" );
            tv_link.setText(app.getAppInfo().getInfo().getContact().website);
            tv.setText(app.getAppInfo().getInfo().getLacleProgram(app.getStrLocale()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
