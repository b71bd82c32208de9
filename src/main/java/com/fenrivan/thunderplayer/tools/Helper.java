/*
 * Reads mp3 entries from the device media library into Music objects, and formats durations in
 * seconds as clock strings. getPlayList walks the audio table in title-key order and runs a second
 * query for each row to find its album art path.
 */
package com.fenrivan.thunderplayer.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrivan.thunderplayer.entity.Music;

import java.util.ArrayList;

/***
 * 裝置媒體庫音樂查詢工具
 */
@SuppressWarnings({"deprecation", "SpellCheckingInspection"})
public class Helper {

    /**
     * 取得媒體庫中所有 mp3 音樂
     *
     * @param activity 用於查詢的 Activity
     * @return 檔案資訊
     */
    public static ArrayList<Music> getPlayList(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection fetches all columns, and sorting by TITLE_KEY gives the list in title
        // order.
        Cursor cursor = contentResolver.query(uri, null, null, null, MediaStore.Audio.Media.TITLE_KEY);

        ArrayList<Music> songs = new ArrayList<>();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Music s = new Music();

                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                // trackId holds the row's ALBUM_ID, which keys the album-art query below.
                int trackId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                Long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                String dis_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                // albumPath stays empty when no album row matches.
                String albumPath = "";
                // This cursor is handed to the Activity to manage and is not closed in this loop.
                Cursor c = activity.managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
                        MediaStore.Audio.Albums._ID + "=?",
                        new String[]{String.valueOf(trackId)},
                        null);
                if (c.moveToFirst()) {
                    albumPath = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                }

                // Only display names ending in .mp3 or .MP3 pass, so forms such as .Mp3 are
                // skipped, although the album lookup above has already run for them.
                if (dis_name.endsWith(".mp3") || dis_name.endsWith(".MP3")) {
                    s.setMusicPath(url);
                    s.setMusicName(title);
                    // The cast applies before the division, so 215500 ms becomes 215 seconds.
                    s.setMusicLength((int) duration / 1000);
                    s.setId(id);
                    s.setTrackId(trackId);
                    s.setTitle(dis_name);
                    s.setAlbum(album);
                    s.setArtist(artist);
                    s.setSize(size);
                    s.setAlbumPath(albumPath);

                    songs.add(s);
                }
                // Advancing here is what lets isAfterLast end the loop.
                cursor.moveToNext();
            }
        }
        cursor.close();
        return songs;
    }

    // Takes whole seconds. For 3725, hr is 1, rem is 125, mn is 2 and sec is 5, giving 01:02:05.
    // For 65 it returns 01:05, since the hour part is added only when it is nonzero.
    public static String ParseTimeToString(int duration) {
        int hr = (duration / 3600);
        int rem = (duration % 3600);
        int mn = rem / 60;
        int sec = rem % 60;
        String sHour = "";
        String sMinute = (mn < 10 ? "0" : "") + mn + ":";
        String sSecond = (sec < 10 ? "0" : "") + sec;

        if (hr != 0) {
            sHour = (hr < 10 ? "0" : "") + hr + ":";
        }

        return sHour + sMinute + sSecond;
    }
}
