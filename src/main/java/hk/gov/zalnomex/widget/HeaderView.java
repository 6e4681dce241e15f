/*
 * Title bar that shows a screen title and up to six buttons, picked from resource arrays by a page
 * code. nextPage pushes the current code on a stack and shows the new header, and prePage pops
 * back to the one before. setHeader matches the code's text against header_tag and uses that index
 * into parallel arrays for the title, a small-title flag and a button-set key, which initHeader
 * then applies. Button taps go to the HeaderViewListener through two time gates, one kept by this
 * view and one shared through the application object. initHeaderView must run before any header is
 * set, since initHeader reads the width and application it stores.
 */
package hk.gov.zalnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.interface1.HeaderViewListener;

import java.util.Stack;

public class HeaderView extends RelativeLayout implements View.OnClickListener {

	// ======================= input variable ========================
	private HeaderViewListener headerViewListener;
	private BaseApplication app;
	private Animation operatingAnim;
	
	private int width;
	
	/**
	 * Both arrays run parallel to header_tag: small[i] == 0 marks a title that may shrink, and
	 * titleFlag[i] is a key into flags.
	 */
	private final int[] small, titleFlag;
	
	/**
	 * Static, so every instance shares it; each constructor writes the same keys 0 to 8, each
	 * mapped to an int-array resource that lists which buttons to hide.
	 */
	private final static SparseIntArray flags = new SparseIntArray();
	
	/**
	 * Code of the header on display; 0 until the first nextPage.
	 */
	public int currentFlag = 0;
	/**
	 * Codes of the headers left by nextPage, newest on top.
	 */
	private Stack<Integer> previousFlag;

	// ======================= initial UI ===============================
	private TextView textView;
	private ImageButton imgBtnReturn, imgBtnAcc, imgBtnRefresh, imgBtnFilter, imgBtnReturnMM;
	private Button btnSave;
	
	// ============================ variable ============================================
	private double end;

	private Context context;
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		small = getResources().getIntArray(R.array.header_small);
		titleFlag = getResources().getIntArray(R.array.header_flag);
		previousFlag = new Stack<Integer>();	// save previous flag
		
		this.context = context;
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.global_header_1, this);
		// Starts this view's tap clock, so a tap within 300 ms of construction is dropped.
		end = System.currentTimeMillis();

		// header
		// screent title
		textView = (TextView) findViewById(R.id.text_title);
		// return
		imgBtnReturn = (ImageButton) findViewById(R.id.imgbtn_return);
		imgBtnReturn.setContentDescription("back \u8fd4\u56de");
		// account
		imgBtnAcc = (ImageButton) findViewById(R.id.imgbtn_acc);
		imgBtnAcc.setContentDescription("login \u767b\u5165");
		// Save
		btnSave = (Button) findViewById(R.id.save);
		btnSave.setContentDescription("save \u5132\u5b58");
		// Refresh
		imgBtnRefresh = (ImageButton) findViewById(R.id.imgbtn_refresh);
		imgBtnRefresh.setContentDescription("refresh \u66f4\u65b0");
		// Filter
		imgBtnFilter = (ImageButton) findViewById(R.id.imgbtn_filter);
		// Return MainMenu
		imgBtnReturnMM = (ImageButton) findViewById(R.id.imgbtn_return_mm);
		imgBtnReturnMM.setContentDescription("back \u8fd4\u56de");
		
		
		flags.put(0, R.array.header_flag_main);
		flags.put(1, R.array.header_flag_acc);
		flags.put(2, R.array.header_flag_return);
		flags.put(3, R.array.header_flag_refresh_filter);
		flags.put(4, R.array.header_flag_acc_re);
		flags.put(5, R.array.header_flag_sa_re);
		flags.put(6, R.array.header_flag_back_mm_acc);
		flags.put(7, R.array.header_flag_back_mm_water);
		flags.put(8, R.array.header_flag_back_mm_wsd);

		setOnclickListener();

	}
	
	public void initHeaderView(int c_width, BaseApplication app, HeaderViewListener headerViewListener) {
		this.width = c_width;
		this.app = app;
		this.headerViewListener = headerViewListener;
		
		// refresh button animation
		LinearInterpolator lin = new LinearInterpolator();
		// Spun on the refresh button when refresh fires; stopAnim clears it.
		operatingAnim = AnimationUtils.loadAnimation(app, R.anim.tip);
		operatingAnim.setInterpolator(lin);
	}
	
	public void clearPreStack() { previousFlag.clear(); }
	
	/**
	 * Needs a matching earlier nextPage call. On an empty stack, Stack.peek throws
	 * EmptyStackException. The 0 kept before the first page is no page, so the header stays.
	 */
	public void prePage() { if (previousFlag.peek() != 0) setHeader(previousFlag.pop().intValue()); }
	
	/**
	 * Saves the header being left so prePage can restore it; the first call pushes the starting
	 * value 0.
	 */
	public void nextPage(int code) { previousFlag.push(currentFlag); setHeader(code); }
	
	// set top line
	private void setHeader(int code) {
		// header_tag and header_text are parallel, so one index gives both the tag to match and
		// the title to show.
		String[] id = getResources().getStringArray(R.array.header_tag);
		String[] header = getResources().getStringArray(R.array.header_text);
		
		currentFlag = code;
		
		int i = 0;
		for (; i < id.length; i++) {
			// code is a string resource id, and its text, not the id, is compared.
			if (context.getString(code).equals(id[i])) break;
		}
		// With no match, entry 0 is used. Example: if the code's text equals id[2], then i is 2,
		// the title is header[2], small[2] sets the size and flags.get(titleFlag[2]) picks the
		// buttons.
		if (i == id.length) i = 0;
		
		boolean small_title = small[i] == 0 ? true : false;
		
		// titleFlag values must be among the keys 0 to 8 put in flags; for any other key
		// SparseIntArray.get returns 0, which names no resource.
		initHeader(header[i], flags.get(titleFlag[i]), small_title);
	}
	
	public void stopAnim() { imgBtnRefresh.clearAnimation(); }

	/**
	 * init head title and body button
	 * 
	 * @param screentTitle
	 * @param type
	 */
	protected void initHeader(String screentTitle, int type, boolean small) {
		// Six entries in this order: refresh, return, account, save, filter, return to main menu.
		// A value of 1 hides that button and any other value shows it.
		int[] array = getResources().getIntArray(type);

		// 17 sp only when the title is marked small, the width passed to initHeaderView is at most
		// 480 and the locale is "en"; otherwise 22 sp.
		textView.setTextSize( (small && width <= 480 && app.getStrLocale().equals("en")) ? 17F : 22F);
		
		textView.setText(screentTitle);
		
		imgBtnRefresh.setVisibility(array[0] == 1 ? View.GONE : View.VISIBLE);
		
		imgBtnReturn.setVisibility(array[1] == 1 ? View.GONE : View.VISIBLE);
		
		imgBtnAcc.setVisibility(array[2] == 1 ? View.GONE : View.VISIBLE);
		
		btnSave.setVisibility(array[3] == 1 ? View.GONE : View.VISIBLE);
		
		imgBtnFilter.setVisibility(array[4] == 1 ? View.GONE : View.VISIBLE);
		
		imgBtnReturnMM.setVisibility(array[5] == 1 ? View.GONE : View.VISIBLE);
	}

	private void setOnclickListener() {
		btnSave.setOnClickListener(this);
		imgBtnAcc.setOnClickListener(this);
		imgBtnRefresh.setOnClickListener(this);
		imgBtnReturn.setOnClickListener(this);
		imgBtnFilter.setOnClickListener(this);
		imgBtnReturnMM.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, as before initHeaderView, the tap is dropped and neither clock
		// moves.
		if (headerViewListener != null) {
			// last is this view's previous tap; app.start and app.end hold the previous and the
			// current tap for every view that shares app. Both clocks move on every tap, even a
			// rejected one.
			double last = end;
			end = System.currentTimeMillis();
			app.start = app.end;
			app.end = end;
			final int id = v.getId();
			if (id == R.id.imgbtn_return) {
				// Fires only after more than 300 ms since this view's last tap and more than 400
				// ms since the last tap recorded in app. Example: taps here at 1000 and 1350, with
				// nothing else writing app, pass 350 > 300 but fail 350 > 400, so the second is
				// dropped.
				if (end - last > 300 && app.end - app.start > 400)
					headerViewListener.returnPrevious();
				
			} else if (id == R.id.imgbtn_refresh) {
				if (end - last > 300 && app.end - app.start > 400) {
					// The spin starts before the listener runs.
					imgBtnRefresh.startAnimation(operatingAnim);
					headerViewListener.refresh();
				}
			} else if (id == R.id.imgbtn_acc) {
				if (end - last > 300 && app.end - app.start > 400)
					headerViewListener.accController();
				
			} else if (id == R.id.save) {
				if (end - last > 300 && app.end - app.start > 400)
					headerViewListener.save();
				
			} else if (id == R.id.imgbtn_filter) {
				if (end - last > 300 && app.end - app.start > 400)
					headerViewListener.filter();
			} else if (id == R.id.imgbtn_return_mm) {
				if (end - last > 300 && app.end - app.start > 400)
					headerViewListener.returnToMainMenu();
			}
		}
	}
	
}
