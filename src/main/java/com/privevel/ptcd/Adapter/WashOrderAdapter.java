/*
 * Lists wash orders with up to four photos decoded from Config.savepath, plus each order's
 * creation time and status, and shows a pay button only for some statuses. An order's photo name
 * holds one name or several separated by "/". Each of the three click targets first calls
 * setWashList, which rebuilds the static WashUI.mList from the database from the photos named in
 * the order, each with its count taken from that order's detail records. The pay button then hands
 * the order to PayUI through static fields. The wash button and the row click pass it as a
 * serializable extra, with turnFlag "order".
 */
package com.privevel.ptcd.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.Data.DetailBean;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.WashBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.DetailWashUI;
import com.privevel.ptcd.PayUI;
import com.privevel.ptcd.R;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.WashUI;

import java.util.List;

public class WashOrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<WashBean> orderlist;
    private Handler handler;
    /**
     * One MyDbAdapter is created with the adapter and reused by every setWashList call.
     */
    private MyDbAdapter myDbAdapter;

    public WashOrderAdapter() {
    }

    public WashOrderAdapter(Context context, List<WashBean> orderlist, Handler handler) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orderlist = orderlist;
        this.handler = handler;
        myDbAdapter = new MyDbAdapter(context);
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
     * Rows are reused through the holder in the view's tag; every image, text and listener is
     * rebound for the current order.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.washorderitems, null);
            holder = new ViewHolder();
            holder.lv = (LinearLayout) convertView.findViewById(R.id.washorderitem_lv);
            holder.iv1 = (ImageView) convertView.findViewById(R.id.washorderitem_iv1);
            holder.iv2 = (ImageView) convertView.findViewById(R.id.washorderitem_iv2);
            holder.iv3 = (ImageView) convertView.findViewById(R.id.washorderitem_iv3);
            holder.iv4 = (ImageView) convertView.findViewById(R.id.washorderitem_iv4);
            holder.timeTv = (TextView) convertView.findViewById(R.id.washorderitem_createTimeTv);
            holder.StatusTv = (TextView) convertView.findViewById(R.id.washorderitem_status);
            holder.payBtn = (Button) convertView.findViewById(R.id.washorderitem_payBtn);
            holder.washBtn = (Button) convertView.findViewById(R.id.washorderitem_washBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WashBean washbean = orderlist.get(position);
        String status = washbean.getStatus();
        holder.timeTv.setText(washbean.getCreateTime());
        holder.StatusTv.setText(washbean.getStatus());
        String name = washbean.getPhotoName();
        // A recycled row may still show another order's pictures in the later views.
        holder.iv2.setImageBitmap(null);
        holder.iv3.setImageBitmap(null);
        holder.iv4.setImageBitmap(null);
        // Each name maps to savepath + name + ".jpg". For "a/b/c", iv1 to iv3 are filled and iv4
        // stays cleared; with more than four names, only the first four are shown.
        if (name.contains("/")) {
            String[] args = name.split("/");
            if (args.length == 2) {
                Bitmap bm1 = BitmapFactory.decodeFile(Config.savepath + args[0] + ".jpg");
                holder.iv1.setImageBitmap(bm1);
                Bitmap bm2 = BitmapFactory.decodeFile(Config.savepath + args[1] + ".jpg");
                holder.iv2.setImageBitmap(bm2);
            } else if (args.length == 3) {
                Bitmap bm1 = BitmapFactory.decodeFile(Config.savepath + args[0] + ".jpg");
                holder.iv1.setImageBitmap(bm1);
                Bitmap bm2 = BitmapFactory.decodeFile(Config.savepath + args[1] + ".jpg");
                holder.iv2.setImageBitmap(bm2);
                Bitmap bm3 = BitmapFactory.decodeFile(Config.savepath + args[2] + ".jpg");
                holder.iv3.setImageBitmap(bm3);
            } else if (args.length >= 4) {
                Bitmap bm1 = BitmapFactory.decodeFile(Config.savepath + args[0] + ".jpg");
                holder.iv1.setImageBitmap(bm1);
                Bitmap bm2 = BitmapFactory.decodeFile(Config.savepath + args[1] + ".jpg");
                holder.iv2.setImageBitmap(bm2);
                Bitmap bm3 = BitmapFactory.decodeFile(Config.savepath + args[2] + ".jpg");
                holder.iv3.setImageBitmap(bm3);
                Bitmap bm4 = BitmapFactory.decodeFile(Config.savepath + args[3] + ".jpg");
                holder.iv4.setImageBitmap(bm4);
            }
        } else {
            // A single name fills only iv1, leaving the other three image views cleared above.
            Bitmap bm = BitmapFactory.decodeFile(Config.savepath + washbean.getPhotoName() + ".jpg");
            holder.iv1.setImageBitmap(bm);
        }
        // The pay button shows only for these three statuses and is hidden for all others, though
        // its listener is still attached.
        if (status.equals("已提交") ||
                status.equals("冲洗支付中") || status.equals("冲洗支付失败")) {
            holder.payBtn.setVisibility(View.VISIBLE);
        } else {
            holder.payBtn.setVisibility(View.GONE);
        }
        holder.payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // PayUI is started without extras. Its trade flag, the order and the photo list
                // are passed through static fields, so all must be set before the activity starts.
                PayUI.tradeFlag = 2;
                WashUI.washbean = washbean;
                // setWashList runs before the activity starts, so WashUI.mList already holds this
                // order's photos when PayUI opens.
                setWashList(washbean);
                Tool.TurnActivity(context, PayUI.class);
            }
        });
        //冲洗按钮
        holder.washBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWashList(washbean);
                // The order goes as a Serializable extra under "washbean", so WashBean must
                // implement Serializable for putSerializable to accept it.
                Intent intent = new Intent();
                intent.setClass(context, WashUI.class);
                intent.putExtra("turnFlag", "order");
                Bundle bundle = new Bundle();
                bundle.putSerializable("washbean", washbean);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // A row click opens DetailWashUI with the same extras and the same prepared WashUI.mList
        // as the wash button.
        holder.lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWashList(washbean);
                Intent intent = new Intent();
                intent.setClass(context, DetailWashUI.class);
                intent.putExtra("turnFlag", "order");
                Bundle bundle = new Bundle();
                bundle.putSerializable("washbean", washbean);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's four image views, texts and buttons so lookups run once per inflated row.
     */
    static class ViewHolder {
        LinearLayout lv;
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        ImageView iv4;
        TextView timeTv;
        TextView StatusTv;
        Button payBtn;
        Button washBtn;
    }

    //取出订单中的所有照片，放入 WashUI.mList
    private void setWashList(WashBean washbean) {
        // Clearing first keeps repeated clicks from piling up photos from earlier orders.
        WashUI.mList.clear();
        String name = washbean.getPhotoName();
        String washid = washbean.getWashId();
        // All photos and this order's detail records are read once, then matched by name in
        // memory.
        List<PhotoBean> photoList = myDbAdapter.findPhoto();
        List<DetailBean> detailList = myDbAdapter.findDetail(washid);
        // With a single name, every photo with that name is added, each taking the count of the
        // first detail record with the same name; a photo with no matching detail record is left
        // out.
        if (!name.contains("/")) {
            for (int i = 0; i < photoList.size(); i++) {
                PhotoBean photo = photoList.get(i);
                if (photo.getName().equals(name)) {
                    for (int k = 0; k < detailList.size(); k++) {
                        DetailBean detail = detailList.get(k);
                        if (detail.getPhotoName().equals(name)) {
                            // The detail's photo number becomes the bean's washNumber before the
                            // bean is added.
                            photo.setWashNumber(detail.getPhotoNumber());
                            WashUI.mList.add(photo);
                            // break stops at the first matching detail, so one photo is added at
                            // most once for each name checked.
                            break;
                        }
                    }
                }
            }
        } else {
            // Photos are added in the order their names appear in the string, each at its first
            // detail record. A name repeated in the string is added again.
            String[] args = name.split("/");
            // For "a/b" with detail counts a→2 and b→1, the list becomes [a with 2, b with 1].
            for (int m = 0; m < args.length; m++) {
                for (int n = 0; n < photoList.size(); n++) {
                    PhotoBean photo = photoList.get(n);
                    if (photo.getName().equals(args[m])) {
                        for (int k = 0; k < detailList.size(); k++) {
                            DetailBean detail = detailList.get(k);
                            if (detail.getPhotoName().equals(args[m])) {
                                photo.setWashNumber(detail.getPhotoNumber());
                                WashUI.mList.add(photo);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
