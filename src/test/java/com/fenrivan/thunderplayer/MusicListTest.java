/*
 * Tests how MainActivity and Helper read the device's songs. A fake media-store ContentProvider,
 * registered under MediaStore.AUTHORITY before each launch, answers both the song query and the
 * album-art lookup. Each test adds its rows before the read happens. The tests cover the
 * storage-permission flow, the mp3 filter, the art path and time formatting.
 */
package com.fenrivan.thunderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivan.thunderplayer.activity.MainActivity;
import com.fenrivan.thunderplayer.entity.Music;
import com.fenrivan.thunderplayer.tools.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The device's media store: the songs that a test adds, and one album with art, id 7. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The column order must match the Object arrays that add() builds.
         */
        final MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME});

        void add(int album, String title, String file) {
            // The id is the row count before the add, so ids run 0, 1, 2. Every song lasts 215_432
            // ms, holds 4096 bytes and has DATA set to /music/ plus the file name.
            songs.addRow(new Object[]{songs.getCount(), album, title, "Album", "Artist", "/music/" + file, 215_432L, 4096L, file});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any URI other than the albums table gets the same song cursor, whatever the
            // projection or selection.
            if (!uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) return songs;
            MatrixCursor albums = new MatrixCursor(projection);
            // The album query is answered by its first selection argument. Only album 7 returns a
            // row, giving 7 and the art path as the first two requested columns.
            if (args[0].equals("7")) albums.addRow(new Object[]{7, "/art/7.jpg"});
            return albums;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaStoreProvider mediaStore;
    private MainActivity activity;

    @Before
    public void launch() {
        // Registered before launch, so any read the activity makes at startup also reaches this
        // fake.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity = StartApp.launch().get();
    }

    @Test
    public void grantedPermissionShowsTheDeviceSongs() {
        mediaStore.add(7, "Rain", "rain.mp3");
        activity.permissionReadStorage();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // permissionReadStorage asks for READ_EXTERNAL_STORAGE with request code 100.
        assertEquals(100, asked.requestCode);
        assertEquals(READ[0], asked.requestedPermissions[0]);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ[0], true);
        activity.onRequestPermissionsResult(100, READ, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, with a rationale due, the activity shows an alert. Its OK button
        // requests the permission again, so a new request is recorded.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(READ);
        // Once granted, the result fills listItem with the store's songs.
        activity.onRequestPermissionsResult(100, READ, new int[]{PackageManager.PERMISSION_GRANTED});
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listItem)).getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, activity.findViewById(R.id.listItem));
        assertEquals("Rain", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // 215_432 ms is stored as 215 s and shows as 03:35.
        assertEquals("03:35", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void playListKeepsOnlyMp3FilesAndEmptyArtWithoutAlbum() {
        mediaStore.add(7, "Lower", "a.mp3");
        mediaStore.add(8, "Upper", "b.MP3");
        mediaStore.add(7, "Mixed", "c.Mp3");
        mediaStore.add(7, "Wave", "d.wav");
        ArrayList<Music> songs = Helper.getPlayList(activity);
        // a.mp3 and b.MP3 stay, while c.Mp3 and d.wav are dropped. So only an all-lower or
        // all-upper mp3 extension passes.
        assertEquals(2, songs.size());
        assertEquals("Lower", songs.get(0).getMusicName());
        // Album 7 has art in the fake store. Album 8 has none, so its song gets an empty path.
        assertEquals("/art/7.jpg", songs.get(0).getAlbumPath());
        assertEquals(215, songs.get(0).getMusicLength());
        assertEquals("Upper", songs.get(1).getMusicName());
        assertEquals("", songs.get(1).getAlbumPath());
    }

    @Test
    public void timeStringShowsHoursOnlyWhenNonzero() {
        // 65 s gives 01:05. 3725 s is 1 h 2 min 5 s and gives 01:02:05; the hours field appears
        // only when hours are nonzero.
        assertEquals("01:05", Helper.ParseTimeToString(65));
        assertEquals("01:02:05", Helper.ParseTimeToString(3725));
    }
}
