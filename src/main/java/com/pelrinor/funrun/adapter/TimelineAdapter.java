/*
 * Fills list rows from a list of maps, one map per row, showing a step or sleep label, a time, a
 * status, a drain value and an image. getView reuses row views through a ViewHolder stored as the
 * view's tag, then writes the map's values into it and colors the label and drain text by the
 * label. The list is held by reference, so changes to it appear once the adapter is told its data
 * changed.
 */
package com.pelrinor.funrun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.view.LanTingBoldBlackTextView;

import java.util.List;
import java.util.Map;

public class TimelineAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> list;

    public TimelineAdapter(Context context, List<Map<String, Object>> mlist) {
        this.context = context;
        this.list = mlist;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its five views are looked up once, then cached in a ViewHolder
        // tag. A recycled row hands back its holder, so findViewById is not repeated while
        // scrolling.
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.listview_data_item, null);
            holder = new ViewHolder();
            holder.mStepSleepTv = (LanTingBoldBlackTextView) convertView.findViewById(R.id.data_step_sleep_tv);// 计步睡眠
            holder.mTimeTv = (LanTingBoldBlackTextView) convertView.findViewById(R.id.data_time_tv);// 时间
            holder.mStatusTv = (LanTingBoldBlackTextView) convertView.findViewById(R.id.data_status_tv);// 状态
            holder.mDrainTv = (LanTingBoldBlackTextView) convertView.findViewById(R.id.data_drain_tv);// 卡路里
            holder.mImgIv = (ImageView) convertView.findViewById(R.id.data_img);// 计步睡眠图片
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only a map with exactly five entries is bound; the keys read are step_sleep, time,
        // status, drain and img. For any other size the row is returned untouched, so a recycled
        // row keeps the text and image of the record it last showed.
        if (list.get(position).size() == 5) {
            String step_sleep = list.get(position).get("step_sleep").toString();
            String time = list.get(position).get("time").toString();
            String status = list.get(position).get("status").toString();
            String drain = list.get(position).get("drain").toString();

            // The label is compared with the localized lightsleep, deepsleep and awake strings, so
            // it must hold that exact resource text. Each match gives the label and the drain
            // value one shared color, and any other label falls to the final branch.
            if (step_sleep.equals(context.getResources().getString(R.string.lightsleep))) {
                holder.mStepSleepTv.setTextColor(Color.parseColor("#1cb0ee"));
                holder.mDrainTv.setTextColor(Color.parseColor("#1cb0ee"));
            } else if (step_sleep.equals(context.getResources().getString(R.string.deepsleep))) {
                holder.mStepSleepTv.setTextColor(Color.parseColor("#7724f5"));
                holder.mDrainTv.setTextColor(Color.parseColor("#7724f5"));
            } else if (step_sleep.equals(context.getResources().getString(R.string.awake))) {
                holder.mStepSleepTv.setTextColor(Color.parseColor("#37eeea"));
                holder.mDrainTv.setTextColor(Color.parseColor("#37eeea"));
            } else {
                holder.mStepSleepTv.setTextColor(Color.parseColor("#f19715"));
                holder.mDrainTv.setTextColor(Color.parseColor("#f19715"));
            }

            holder.mStepSleepTv.setText(step_sleep);
            holder.mTimeTv.setText(time);
            holder.mStatusTv.setText(status);
            holder.mDrainTv.setText(drain);
            // The img value must be an Integer drawable id; any other type makes this cast throw.
            holder.mImgIv.setImageResource((Integer) list.get(position).get("img"));
        }
        return convertView;
    }

    /**
     * Holds the five views of one row so that rebinding only sets values.
     */
    static class ViewHolder {
        public LanTingBoldBlackTextView mStepSleepTv;
        public LanTingBoldBlackTextView mTimeTv;
        public LanTingBoldBlackTextView mStatusTv;
        public LanTingBoldBlackTextView mDrainTv;
        public ImageView mImgIv;
    }
}
