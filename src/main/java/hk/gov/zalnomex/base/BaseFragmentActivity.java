/*
 * Base activity for fragment screens: it sets up the window, the shared application and the screen
 * width. It also owns a loading dialog and routes Back and the options-menu EXIT item either to an
 * exit dialog or to popping the fragment back stack. The header callbacks are empty here for
 * subclasses to override. fm is never assigned in this class, so a subclass must set it before any
 * back-stack method runs.
 */
package hk.gov.zalnomex.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.interface1.HeaderViewListener;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.widget.HeaderView;

public  class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, HeaderViewListener {

	public BaseApplication app;
	public Context context = this;
	public FragmentManager fm;
	public FragmentTransaction ft;
	private Dialog dialog;
	public BaseFragment fragment;
	public String err;
	public HeaderView headerView;
	/**
	 * Updates the page-indicator buttons so the selected page's button shows the cycle drawable
	 * and the rest show cycle_ed.
	 */
	public class MyListeners implements ViewPager.OnPageChangeListener{
    	@Override
		public void onPageSelected(final int arg0) 
		{
			// Pages 0 to 11 map to their own indicator; e.g. page 3 lights button 3 and dims the
			// others.
			if (arg0<12)
			{
				for(int i=0;i<imageViews.length;i++){
					imageViews[arg0].setBackgroundResource(R.drawable.cycle);
					if (arg0 !=i)
					{
						imageViews [i].setBackgroundResource(R.drawable.cycle_ed);
					}
				}
			}
			else
			{
				// Pages 12 and above all light the last of twelve buttons (index 11) and dim 0 to
				// 10, so imageViews must hold at least twelve buttons.
				for(int i=0;i<12;i++){
					imageViews[11].setBackgroundResource(R.drawable.cycle);
					if (i<11)
					{
						imageViews[i].setBackgroundResource(R.drawable.cycle_ed);
					}
				}
	
			}
		}
		
		@Override
			public void onPageScrolled(final int arg0, final float arg1, final int arg2) 
			{
			}
		@Override
			public void onPageScrollStateChanged(final int arg0) 
			{
			}
    }
	public ImageButton[] imageViews;
	public int width;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtil.setFullNoTitleScreen(this);
		AndroidUtil.caugthExption();
		app = (BaseApplication)getApplication();

		// Width in pixels of the default display, stored for subclasses.
		width = getWindowManager().getDefaultDisplay().getWidth();
	}
	
	@Override
	public void returnToMainMenu(){
	}
	
	protected void showHoldLoading() {
			if (!app.dialogIsShowed) {
				// Dismisses any earlier dialog so the single field never leaves one showing
				// untracked.
				hideHoldLoading();
				dialog = new Dialog(context,R.style.dialog_loaing);
				LayoutInflater mInflater = LayoutInflater.from(app); 
				View view=mInflater.inflate(R.layout.global_loading_dialog, null);
				dialog.setContentView(view);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
	}
	
	protected void hideHoldLoading() {
		if (dialog != null)
			dialog.dismiss();
	}
	
	@Override
	public void headerManager()
	{
	}
	
	@Override
	public void returnPrevious() {
		// Header is updated before the pop so subclasses can adjust it for the screen being
		// returned to.
		headerManager();
		fm.popBackStack();
	}

	protected void hideFragment(Fragment f) {
		ft = fm.beginTransaction();
		if (f != null) {
			ft.hide(f);
		}
		// Putting the hide on the back stack lets Back or returnPrevious undo it.
		ft.addToBackStack(null);
		// Allows the commit even after the activity state is saved, at the cost of the hide being
		// lost on restore.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void refresh()
	{
	}
	@Override
	public void filter()
	{
	}
	
	@Override
	public void save()
	{
	}
	@Override
	public void accController()
	{
	}
	
	@Override
	public void onBackPressed() {
		// With no fragment transactions left to undo, Back asks to exit the app instead.
		if (fm.getBackStackEntryCount() == 0) {

			AndroidUtil.showExitDialog(app,this,getString(R.string.exit_msg));
		}else{
			returnPrevious();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is the item id matched in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "EXIT");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			AndroidUtil.showExitDialog(app,this,getString(R.string.exit_msg));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		hideHoldLoading();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
