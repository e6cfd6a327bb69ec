/*
 * Binds a list of PhotoBean records to rows that show the photo decoded from its path, its
 * creation time, its status and its type. Each row's status string decides whether the inspect
 * button is shown and which activity it opens. Every click handler first stores the row's bean in
 * Config.currentPhotoBean, and sometimes its path in Config.theViewFlag, and only then calls
 * Tool.TurnActivity, so the opened screen finds the selected record in those static fields. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.privevel.ptcd.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.CommitUI;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.DetailOrderUI;
import com.privevel.ptcd.InspectPayUI;
import com.privevel.ptcd.R;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.WashUI;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PhotoBean> orderlist;
    private Handler handler;

    public OrderAdapter() {
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the row count follows that list once
     * the adapter is notified of a change.
     */
    public OrderAdapter(Context context, List<PhotoBean> orderlist, Handler handler) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orderlist = orderlist;
        this.handler = handler;
    }

    public int getCount() {
        return orderlist.size();
    }

    public Object getItem(int arg0) {
        return orderlist.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Inflates a row only when no recycled view is offered; otherwise it reuses the child views
     * cached in the tag, then rebinds every field and listener for the current position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.orderitems, null);
            holder = new ViewHolder();
            holder.lv = (LinearLayout) convertView.findViewById(R.id.orderitem_lv);
            holder.iv = (ImageView) convertView.findViewById(R.id.orderitem_iv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.orderitem_createTimeTv);
            holder.StatusTv = (TextView) convertView.findViewById(R.id.orderitem_status);
            holder.TypeTv = (TextView) convertView.findViewById(R.id.orderitem_type);
            holder.inspectBtn = (Button) convertView.findViewById(R.id.orderitem_inspectBtn);
            holder.washBtn = (Button) convertView.findViewById(R.id.orderitem_washBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhotoBean photobean = orderlist.get(position);
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // image view empty.
        Bitmap bm = BitmapFactory.decodeFile(photobean.getPath());
        holder.iv.setImageBitmap(bm);
        String status = photobean.getStatus();
        // The status must be non-null. "存档" gives the button one background and opens CommitUI;
        // the four statuses in the next branch use another background and open InspectPayUI.
        if (status.equals("存档")) {
            holder.inspectBtn.setBackgroundResource(R.drawable.cert_success_nowords);
            holder.inspectBtn.setVisibility(View.VISIBLE);
            holder.inspectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.currentPhotoBean = photobean;
                    Config.theViewFlag = photobean.getPath();
                    Tool.TurnActivity(context, CommitUI.class);
                }
            });
        } else if (status.equals("认证失败")) {
            holder.inspectBtn.setVisibility(View.GONE);
        } else if (status.equals("待认证") || status.equals("待支付")
                || status.equals("认证成功") || status.equals("支付失败")) {
            holder.inspectBtn.setBackgroundResource(R.drawable.wait_payment_nowards);
            holder.inspectBtn.setVisibility(View.VISIBLE);
            holder.inspectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.currentPhotoBean = photobean;
                    Config.theViewFlag = photobean.getPath();
                    Tool.TurnActivity(context, InspectPayUI.class);
                }
            });
        } else if (status.equals("支付成功") || status.equals("已支付，待确认") || status.equals("获得回执")) {
            // These three statuses hide the inspect button, so no listener is attached for them.
            holder.inspectBtn.setVisibility(View.GONE);
        }
        holder.washBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.currentPhotoBean = photobean;
                // Empties the shared WashUI.mList before opening WashUI; unlike the inspect
                // handlers, this one does not set Config.theViewFlag.
                WashUI.mList.clear();
                Tool.TurnActivity(context, WashUI.class);
            }
        });
        holder.lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the whole row opens DetailOrderUI with the same bean in
                // Config.currentPhotoBean.
                Config.currentPhotoBean = photobean;
                Tool.TurnActivity(context, DetailOrderUI.class);
            }
        });
        holder.timeTv.setText(photobean.getCreateTime());
        holder.StatusTv.setText(photobean.getStatus());
        holder.TypeTv.setText(photobean.getType());
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class ViewHolder {
        LinearLayout lv;
        ImageView iv;
        TextView timeTv;
        TextView StatusTv;
        TextView TypeTv;
        Button inspectBtn;
        Button washBtn;
    }
}
