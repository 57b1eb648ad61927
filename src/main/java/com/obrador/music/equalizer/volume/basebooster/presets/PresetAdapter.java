/*
 * List adapter that gives one row per preset name, with the count and labels read from the static
 * PresetData.presetNames array, which must be assigned before the adapter is used. Each new row is
 * inflated from item_peset_item and its TextView is kept in a ViewHolder stored as the view's tag,
 * so recycled rows skip findViewById.
 */
package com.obrador.music.equalizer.volume.basebooster.presets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrador.music.equalizer.volume.basebooster.R;

public class PresetAdapter extends BaseAdapter {
    private Context context = null;

    public PresetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PresetData.presetNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the name; the same index selects a preset's value in
        // each of PresetData's band arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated, with no parent, only when there is no view to recycle; otherwise the
        // holder set earlier is taken back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_peset_item, null);

            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.eqName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(PresetData.presetNames[position]);

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
