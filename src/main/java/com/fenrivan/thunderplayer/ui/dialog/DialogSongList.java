/*
 * Shows CONST.SongList as one-line rows in a Dialog. A tap passes the row position, which is also
 * the index into CONST.SongList, to the listener given to setListener. Nothing in this class
 * dismisses the dialog.
 */
package com.fenrivan.thunderplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrivan.thunderplayer.CONST;

/**
 * Lists the bundled tracks; a tap on a row hands its index to the SongListener.
 */
public class DialogSongList extends Dialog {
    private SongListener listener;

    public interface SongListener {
        void selectedSong(int song);
    }

    public DialogSongList(Context context) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, CONST.SongList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setListener must run before the first tap, because listener starts null and a
                // tap would throw a NullPointerException.
                listener.selectedSong(position);
            }
        });
        setContentView(listView);
    }

    public void setListener(SongListener listener) {
        this.listener = listener;
    }
}
