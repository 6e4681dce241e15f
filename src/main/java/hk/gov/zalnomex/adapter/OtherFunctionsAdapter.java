/*
 * Lists links to other apps and websites: each row shows a title and an icon fetched over HTTP.
 * Tapping the title opens either a web page or an installed app, falling back to the app's market
 * link when the app is absent. Rows are never recycled: every getView call inflates a new row and
 * starts a new icon download, whose result is set on that row's image view once it arrives.
 */
package hk.gov.zalnomex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.OtherFunctions;
import hk.gov.zalnomex.service.ConstService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class OtherFunctionsAdapter extends BaseAdapter {

    private ArrayList<OtherFunctions> otherFunctions;
    private LayoutInflater layoutInflater;
    private Context mContext = null;
    /**
     * Written by each row's background download and returned from it; the tasks for all rows share
     * this one field.
     */
    Bitmap myBitmap;

    public OtherFunctionsAdapter(Context context, ArrayList<OtherFunctions> otherFunctions) {
        this.otherFunctions = otherFunctions;
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return otherFunctions.size();
    }

    @Override
    public Object getItem(int position) {
        return otherFunctions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({"StaticFieldLeak", "ViewHolder"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is final so that the download task and the click listener can reach this
        // row's views after getView returns.
        final ViewHolder viewHolder = new ViewHolder();

        View convertViewTemp;

        // download the row icon in the background
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                try {
                            // The icon comes from the base URL's AMSS_Image/Android folder, using
                            // the item's iconName.
                            String src = ConstService.URL_BASEURL + "AMSS_Image/Android/"+otherFunctions.get(position).iconName;
                            URL url = new URL(src);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();

                            // decodeStream yields null when the data is not an image, which then
                            // clears the row's icon just as a failed download does.
                            myBitmap = BitmapFactory.decodeStream(input);
                            input.close();
                            connection.disconnect();
                                Log.e("myBitmapmyBitmap",String.valueOf(myBitmap));

                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an I/O failure the task returns null, so the row gets no icon.
                            return null;
                        }
                        return myBitmap;
                    }
                    @Override
                    protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                viewHolder.imgName.setImageBitmap(result);
            }
        }.execute();

        convertViewTemp = layoutInflater.inflate(R.layout.list_other_functions, null);

        viewHolder.tvItemName = (TextView) convertViewTemp.findViewById(R.id.tv_app_or_website);
        viewHolder.tvItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String website = otherFunctions.get(position).itemValue;
                String packageName = otherFunctions.get(position).itemValue;
                // itemType "web" treats itemValue as a URL to view, and "app" treats the same
                // itemValue as a package name. Any other type does nothing on tap.
                if (otherFunctions.get(position).itemType.equals("web")) {
                    Uri webpage = Uri.parse(website);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    mContext.startActivity(intent);
                    Log.e("itemValueWebsite==>",website);
                }
                else if (otherFunctions.get(position).itemType.equals("app")) {
                    Intent LaunchIntent= getPackageManager().getLaunchIntentForPackage(packageName);
                    Log.e("packageName==>",otherFunctions.get(position).itemValue);
                    // A null launch intent means no app with that package is installed.
                    if (LaunchIntent != null) {
                        LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mContext.startActivity(LaunchIntent);
                    }
                    else
                    {
                        // app not installed: open its market link instead
                        String url = otherFunctions.get(position).itemMarketLink;
                        Uri webpage = Uri.parse(url);
                        Intent AppIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        mContext.startActivity(AppIntent);
                    }
                }
            }

            private PackageManager getPackageManager() {
                return mContext.getPackageManager();
            }
        });
        convertViewTemp.setTag(viewHolder);


        Log.e("AMSS Image",ConstService.URL_BASEURL + "AMSS_Image/" + otherFunctions.get(position).iconName);
        viewHolder.imgName = (ImageView) convertViewTemp.findViewById(R.id.img_app_or_website);

        viewHolder.tvItemName.setText(otherFunctions.get(position).itemTitle);

        return convertViewTemp;
    }


    class ViewHolder {
        private ImageView imgName;
        private TextView tvItemName;
    }
}
