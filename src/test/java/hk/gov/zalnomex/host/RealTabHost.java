package hk.gov.zalnomex.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shim: replaces Robolectric's TabHost shadow so the real TabHost starts each tab's activity. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
