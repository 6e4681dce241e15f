/*
 * Shows WSDMessage items as swipeable SlideView rows, each wrapping a list_msg layout with a date,
 * locale-specific message text and a delete area. getView records the SlideView bound at each
 * position in mSlideViews, which getItem returns. Tapping the delete area removes the message from
 * the shared list, invalidates the adapter, then reports the message ID through DelCallBack. Dates
 * are formatted for the app locale and passed through changeText.
 */
package hk.gov.zalnomex.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.WSDMessage;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.widget.SlideView;

import java.util.ArrayList;

public  class SlideViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<WSDMessage> messages;
    private SlideView.OnSlideListener onSlideListener;
    private DelCallBack delCallBack;
    /**
     * Maps a position to the SlideView last bound there; since rows are recycled, one SlideView
     * can be stored under several positions.
     */
    private SparseArray<SlideView> mSlideViews ;
    private BaseApplication app;
    /**
     * Constructor
     */
    public SlideViewAdapter(BaseApplication app, DelCallBack delCallBack,SlideView.OnSlideListener onSlideListener,ArrayList<WSDMessage> messages) {
        mInflater = LayoutInflater.from(app);
        this.messages=messages;
        this.onSlideListener=onSlideListener;
        this.delCallBack=delCallBack;
        this.app=app;
        mSlideViews = new SparseArray<SlideView>();
    }
    @Override
    public int getCount() {
        return messages.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the row view rather than the message, and null for a position not yet drawn.
        return mSlideViews.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is always one built below, so the cast and the tag lookup hold.
        SlideView slideView = (SlideView)convertView;
         MViewHolder holder;
        if (slideView == null) {
            // 消息的主界面
            View itemView = mInflater.inflate(R.layout.list_msg, null);
            slideView = new SlideView(app);
            slideView.setContentView(itemView);
            holder = new MViewHolder(slideView);
            // The slide listener is attached once when the SlideView is created; recycled rows
            // keep it.
            slideView.setOnSlideListener(onSlideListener);
            slideView.setTag(holder);
        } else {
            holder = (MViewHolder) slideView.getTag();
        }
        final WSDMessage message =messages.get(position);
        mSlideViews.put(position, slideView);
        // Runs on every bind, so a recycled row gets the same shrink call whatever happened to it
        // at an earlier position.
        mSlideViews.get(position).shrink();
			/*需要转换一下格式**/
            holder.mDate.setText(changeText(AndroidUtil.getStringFromLongTime(message.effectiveDate, app.getStrLocale())));
            holder.mMsg.setText(message.getMsgByLocale(app.getStrLocale()));
        //删除按钮的点击
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens before the callback, and the callback gets the ID captured at
                // bind time, so it still names the removed message.
                messages.remove(position);
                notifyDataSetInvalidated();
                delCallBack.delete(message.msgID);
            }
        });
        return slideView;
    }

    class MViewHolder {
        public TextView mMsg;
        public TextView mDate;
        public ViewGroup deleteHolder;
        /**
         * Looks up the date, message and delete-area views inside the SlideView, which contains
         * the inflated list_msg layout.
         */
        public MViewHolder(View view) {
            mDate = (TextView) view.findViewById(R.id.m_date);
            mMsg = (TextView) view.findViewById(R.id.msg);
            deleteHolder = (ViewGroup)view.findViewById(R.id.holder);
        }
    }
    /**
     * 将时间中的24:xx处理为00:xx
     * @param dateTime
     * @return
     * */
    public static final String changeText(String dateTime) {
        // Splits on a space and checks the first two characters of the second part. For example,
        // "d 24:30" becomes "d 00:30", while "d 23:30" is returned unchanged. In the rewritten
        // case only the first two parts are kept, so text after a second space is dropped. Input
        // with no space, or a second part shorter than two characters, throws.
        StringBuffer sb =new StringBuffer();
        sb.append(dateTime);
        String [] dataTimes =dateTime.split("\\ ");
        String current=dataTimes[1].substring(0, 2);
        if(current.equals("24")){
            sb.setLength(0);
            sb.append(dataTimes[0]+" "+dataTimes[1].replaceFirst("24","00"));
        }else{
            return sb.toString();
        }
        return sb.toString();
    }

    //删除消息的回调
    public interface DelCallBack{
        /**
         * Called after the message has already been removed from the adapter's list, with that
         * message's msgID.
         */
        public void delete(String msgId);
    }
}
