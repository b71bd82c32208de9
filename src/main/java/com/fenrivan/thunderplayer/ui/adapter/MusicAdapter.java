/*
 * Feeds a ListView from an ArrayList of Music. Each song gets a built-in two-line row: its name on
 * top and its length, formatted by Helper.ParseTimeToString, below. The list is kept as passed,
 * not copied, so a caller's later edits change what getCount and getView see.
 */
package com.fenrivan.thunderplayer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrivan.thunderplayer.entity.Music;
import com.fenrivan.thunderplayer.tools.Helper;

import java.util.ArrayList;

/**
 * Rows of the device's music list: the song's name above its length.
 */
public class MusicAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Music> musicList;

    public MusicAdapter(Context context, ArrayList<Music> musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Music getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new row. A recycled row is reused, and both of its
        // text views are overwritten below, so no text from the old song stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Music music = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(music.getMusicName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(Helper.ParseTimeToString(music.getMusicLength()));
        return convertView;
    }
}
