package hk.gov.zalnomex.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host shim: replaces Robolectric's TabSpec shadow so the real TabSpec keeps its content Intent. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
