/*
 * Lists the address records held in the static PlaceUI.placeList, showing each one's name, phone
 * and address, and checks the box of the record marked "Y". Checking a box makes that record the
 * only one marked "Y", both in memory and through MyDbAdapter. It then sends message code 69952 to
 * PlaceUI.placeHandler.
 */
package com.privevel.ptcd.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.Data.PlaceBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.PlaceUI;
import com.privevel.ptcd.R;
import com.privevel.ptcd.Util.Tool;

import java.util.List;

public class PlaceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Handler handler;

    public PlaceAdapter() {
    }

    public PlaceAdapter(Context context, List<PlaceBean> placelist, Handler handler) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    /**
     * Count and items come from PlaceUI.placeList, so that static list must be filled before the
     * list view asks for rows.
     */
    @Override
    public int getCount() {
        return PlaceUI.placeList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return PlaceUI.placeList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.placeitems, null);
            holder = new ViewHolder();
            holder.lv = (LinearLayout) convertView.findViewById(R.id.placeitem_lv);
            holder.cb = (CheckBox) convertView.findViewById(R.id.placeitems_cb);
            holder.nameTv = (TextView) convertView.findViewById(R.id.placeitems_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.placeitems_phone);
            holder.addressTv = (TextView) convertView.findViewById(R.id.placeitems_address);
            holder.editBtn = (Button) convertView.findViewById(R.id.placeitems_aditBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PlaceBean placebean = PlaceUI.placeList.get(position);
        // Only the exact string "Y" checks the box; any other value, such as "N", clears it, and a
        // null value would throw.
        if (placebean.getChecked().equals("Y")) {
            holder.cb.setChecked(true);
        } else {
            holder.cb.setChecked(false);
        }
        holder.nameTv.setText(placebean.getName());
        holder.phoneTv.setText(placebean.getPhone());
        holder.addressTv.setText(placebean.getAddress());
        // The listener is rebound on every bind, so it captures the current position and not the
        // one the recycled view was first built for.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // Unchecking does nothing, so that record stays marked "Y" in the list until
                // another box is checked.
                if (cb.isChecked()) {
                    // Clears every record and then marks this one, so exactly one entry is "Y"
                    // afterwards; checking row 2 of 3 leaves N, Y, N.
                    for (int i = 0; i < PlaceUI.placeList.size(); i++) {
                        PlaceUI.placeList.get(i).setChecked("N");
                    }
                    PlaceUI.placeList.get(position).setChecked("Y");
                    // setFalse runs before setTrue. The zero-based position is passed as position
                    // + 1, so the second row passes 2.
                    MyDbAdapter db = new MyDbAdapter(context);
                    db.setFalse();
                    db.setTrue(position + 1);
                    Tool.sendMessage(PlaceUI.placeHandler, 69952);
                }
            }
        });
        return convertView;
    }


    static class ViewHolder {
        LinearLayout lv;
        CheckBox cb;
        TextView nameTv;
        TextView phoneTv;
        TextView addressTv;
        Button editBtn;
    }
}
