/*
 * WebView that draws a thin horizontal progress bar across its top while a page loads. The bar is
 * a child view that moves on every scroll so it stays at the visible top. The inner
 * WebChromeClient feeds it the load progress and hides it at 100.
 */
package hk.gov.zalnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Full width, 5 px high, placed at 0,0 of the scrolled content.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, 5, 0, 0));
		// In a layout editor preview the bar and the chrome client are both skipped.
		if (isInEditMode()) { return; } else addView(progressbar);
		// A later setWebChromeClient call replaces this one, and the bar then stops updating.
		setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
