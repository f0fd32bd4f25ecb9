/*
 * Builds an endlessly repeating carousel of image slides for a view flow. getCount reports
 * Integer.MAX_VALUE so the flow can keep scrolling, and getView maps each position back onto the
 * entity list with a modulo. The flag given at construction decides whether entries are treated as
 * news items (1) or store items (2). It also picks which fields supply the image and caption, and
 * which detail screen a tap opens, passing the tapped entity along as a serializable extra.
 */
package com.elrotor.jiulong.view.viewflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.enjoy.EnjoyListDetailActivity;
import com.elrotor.jiulong.activity.news.NewsDetailActivity;
import com.elrotor.jiulong.entity.EnjoyStoreEntity;
import com.elrotor.jiulong.entity.NewsEntity;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulongpo.activity.R;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ViewFlowAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private FinalBitmap finalBitmap;
    private Context mContext;
    private Activity mActivity;
    private List<Serializable> mList;
    private StringBuffer pics = null;
    /**
     * 1 means mList holds NewsEntity objects and 2 means EnjoyStoreEntity objects; any other value
     * leaves image and caption unset and makes taps do nothing.
     */
    private int flag = 0;

    public ViewFlowAdapter(Activity context, FinalBitmap fb,
                           List<Serializable> list, int flag) {
        // The application context inflates layouts and builds the news intent, while the Activity
        // itself is kept to call startActivity.
        mContext = context.getApplicationContext();
        this.mActivity = context;
        this.finalBitmap = fb;
        this.finalBitmap = FinalBitmap.create(mContext);
        this.mList = list;
        this.flag = flag;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE = 2^31-1
        return Integer.MAX_VALUE;
    }

    @Override
    public Serializable getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // With three entities, position 7 gives 7 % 3 = 1, the second entity; an empty list makes
        // the divisor zero and throws ArithmeticException.
        final Serializable entity = mList.get(position % mList.size());
        convertView = mInflater.inflate(R.layout.viewflow_image_item, null);
        holder.imag = (ImageView) convertView.findViewById(R.id.imgView);
        holder.content_descipt = (TextView) convertView
                .findViewById(R.id.descipt);
        holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
        // An alpha of 150 out of 255 leaves the caption strip about 59% opaque so the image shows
        // through.
        holder.ll.getBackground().setAlpha(150);// 0~255透明度值
        if (flag == 1) {
            // Each entity must match the flag's type, otherwise this cast throws
            // ClassCastException.
            final NewsEntity ent = (NewsEntity) entity;
            holder.imag.setClickable(true);
            finalBitmap.display(holder.imag, "http://images.example"
                    + ent.getNewsImage());
            holder.content_descipt.setText(ent.getNewsTitle());
        } else if (flag == 2) {
            final EnjoyStoreEntity ent = (EnjoyStoreEntity) entity;
            holder.imag.setClickable(true);
            finalBitmap.display(holder.imag, "http://images.example"
                    + ent.getEnjoyStoreImage());
            holder.content_descipt.setText(ent.getEnjoyStoreDes());
        }

        // The listener captures the final entity and reads flag at tap time, so it opens the
        // detail screen for the slide that was tapped.
        holder.imag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    NewsEntity ent = (NewsEntity) entity;

                    if (ent != null) {
                        Intent intent = new Intent(mContext,
                                NewsDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // News detail gets its entity under the key "newsEntity", whereas the
                        // store branch below uses "entity"; a receiving screen has to read the
                        // matching key.
                        bundle.putSerializable("newsEntity", entity);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    } else {
                        MessageUtil.alertMessage(mContext,
                                R.string.get_data_error3);
                    }
                } else if (flag == 2) {
                    EnjoyStoreEntity ent = (EnjoyStoreEntity) entity;

                    if (ent != null) {
                        Intent intent = new Intent(mActivity,
                                EnjoyListDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", ent);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    } else {
                        MessageUtil.alertMessage(mContext,
                                R.string.get_data_error3);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Groups the views looked up in the layout inflated for the current getView call.
     */
    class ViewHolder {
        ImageView imag;
        TextView content_descipt;
        LinearLayout ll;
    }
}
