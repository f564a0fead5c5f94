/*
 * Robolectric tests that drive GridActivity the way a user would: tapping cells, long-pressing
 * them to save a clip as a system sound, and pressing Back. The open helper builds and fully
 * starts an activity and replaces the shared controller, activity and grid fields, so every other
 * helper needs an open call first. Dialogs appear through work posted to the main looper, so the
 * helpers idle the looper before reading the latest alert. Saved clips are checked through the
 * MediaProvider class, registered under the "media" authority, and through RingtoneManager's
 * default-sound settings.
 */
package com.norvoto.eagle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {
    private ActivityController<GridActivity> m_controller;
    private GridActivity m_activity;
    private GridView m_grid;
    // Where the second clip, in cell 1, is saved, and the MediaStore table that lists it.
    private File m_file = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/Eagle_s2.mp3");
    /**
     * getContentUriForPath picks the audio table from the path, and this path lies under external
     * storage.
     */
    private Uri m_table = Media.getContentUriForPath(m_file.getAbsolutePath());

    /** A media store that refuses every insert. */
    public static class FailingMediaProvider extends MediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new IllegalStateException("media store is read-only");
        }
    }

    private void open(Intent intent) {
        // setup() runs the activity through creation to a resumed, visible state, so the grid's
        // cells are laid out and can be clicked.
        m_controller = Robolectric.buildActivity(GridActivity.class, intent);
        m_activity = m_controller.setup().get();
        m_grid = m_activity.findViewById(R.id.grid);
    }

    private void openFirstBoard() {
        // Each call registers a fresh provider with an empty table, so one test's rows never reach
        // another.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        open(new Intent().putExtra("tabindex", 0));
    }

    private static AlertDialog latestAlert() {
        // Runs posted main-looper work so that a dialog shown by the last action exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private AlertDialog longPress(int cell) {
        // True only if a long-click listener took the press.
        assertTrue(m_grid.getChildAt(cell).performLongClick());
        return latestAlert();
    }

    private void choose(int cell, int entry) {
        // The entry is the position in the long-press menu: 0 ringtone, 1 notification, 2 alarm,
        // as the menu test checks. The looper is idled so any follow-up dialog is shown.
        shadowOf(longPress(cell).getListView()).performItemClick(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The saved clip's only MediaStore row. */
    private Cursor row() {
        // The provider adds its own volume condition to this selection.
        Cursor c = m_activity.getContentResolver().query(m_table, null,
                "_data = ?", new String[] { m_file.getAbsolutePath() }, null);
        // Exactly one row: saving the same clip again must not add a row.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    private static boolean flag(Cursor c, String column) {
        // The flag columns hold integers, and 1 means set.
        return c.getInt(c.getColumnIndex(column)) == 1;
    }

    private Uri defaultSound(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(m_activity, type);
    }

    private Uri uri(Cursor c) {
        // The row's content URI, table plus _id, the form in which the defaults are compared.
        return ContentUris.withAppendedId(m_table, c.getLong(c.getColumnIndex("_id")));
    }

    @Test
    public void launcherOpensGridOfTwelveClipsInOrder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The started intent is only recorded here, not launched.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(GridActivity.class.getName(), started.getComponent().getClassName());
        // Opening with the launcher's own intent checks the tabindex it passed.
        open(started);
        ListAdapter cells = m_grid.getAdapter();
        assertEquals(12, cells.getCount());
        for (int i = 0; i < 12; i++) {
            ImageView cell = (ImageView) cells.getView(i, null, m_grid);
            // Cell i must show drawable pic(i+1); for example, cell 0 shows pic1 and cell 11 shows
            // pic12.
            int pic = m_activity.getResources().getIdentifier("pic" + (i + 1), "drawable", m_activity.getPackageName());
            assertEquals(pic, shadowOf(cell.getDrawable()).getCreatedFromResId());
        }

        // The manifest must declare this permission in the app's own package with signature
        // protection.
        PermissionInfo own = main.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(main.getPackageName(), own.packageName);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, own.getProtection());

        // Any tab other than the first has no clips, so its grid is empty.
        open(new Intent().putExtra("tabindex", 1));
        assertEquals(0, m_grid.getAdapter().getCount());
    }

    @Test
    public void tapPlaysClipAndNextTapOrPauseStopsIt() {
        openFirstBoard();
        // A device decodes the raw sounds; the host's player needs their media info instead.
        String pkg = m_activity.getPackageName();
        for (int i = 1; i <= 12; i++) {
            int sound = m_activity.getResources().getIdentifier("sound" + i, "raw", pkg);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + sound),
                    new MediaInfo(500, 0));
        }
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Players are recorded in the order they are created, so players.get(n) belongs to the
        // (n+1)th tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        m_grid.getChildAt(0).performClick();
        MediaPlayer first = players.get(0);
        assertEquals(R.raw.sound1, shadowOf(first).getSourceResId());
        assertTrue(first.isPlaying());

        m_grid.getChildAt(1).performClick();
        MediaPlayer second = players.get(1);
        // END means the first player was released before the second clip started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.sound2, shadowOf(second).getSourceResId());
        assertTrue(second.isPlaying());

        // Pausing stops the playing clip without releasing it.
        m_controller.pause();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(second).getState());

        // A stopped player is released too when the next clip plays.
        m_controller.resume();
        m_grid.getChildAt(0).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());

        // A clip the player can't open leaves no player; the next pause and tap still work.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.sound3),
                new IOException("cannot decode"));
        m_grid.getChildAt(2).performClick();
        m_controller.pause();
        m_controller.resume();
        m_grid.getChildAt(0).performClick();
        // The newest player is the one from the last tap on cell 0, so a failed open does not
        // block later playback.
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void longPressOffersRingtoneNotificationAlarm() {
        openFirstBoard();
        AlertDialog menu = longPress(0);
        assertEquals(m_activity.getString(R.string.setOption), shadowOf(menu).getTitle().toString());
        ListAdapter entries = menu.getListView().getAdapter();
        assertEquals(3, entries.getCount());
        assertEquals(R.id.menu_ringtone, ((MenuItem) entries.getItem(0)).getItemId());
        assertEquals(R.id.menu_notification, ((MenuItem) entries.getItem(1)).getItemId());
        assertEquals(R.id.menu_alarm, ((MenuItem) entries.getItem(2)).getItemId());
    }

    @Test
    public void ringtoneThenAlarmCopiesClipAndKeepsOneRowWithBothFlags() throws Exception {
        openFirstBoard();
        // Cell 1 holds sound2, and entry 0 sets it as the ringtone.
        choose(1, 0);
        // The saved file must be a byte-for-byte copy of the raw resource.
        assertArrayEquals(m_activity.getResources().openRawResource(R.raw.sound2).readAllBytes(),
                Files.readAllBytes(m_file.toPath()));
        try (Cursor c = row()) {
            assertTrue(flag(c, AudioColumns.IS_RINGTONE));
            assertFalse(flag(c, AudioColumns.IS_ALARM));
            assertEquals(uri(c), defaultSound(RingtoneManager.TYPE_RINGTONE));
        }
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        // The yes button must dismiss the confirmation.
        confirmation.findViewById(R.id.btn_yes).performClick();
        assertFalse(confirmation.isShowing());

        // Setting the same clip as the alarm must update the existing row, so both flags are set
        // and row() still finds one row.
        choose(1, 2);
        try (Cursor c = row()) {
            assertTrue(flag(c, AudioColumns.IS_RINGTONE));
            assertTrue(flag(c, AudioColumns.IS_ALARM));
            assertEquals(uri(c), defaultSound(RingtoneManager.TYPE_ALARM));
        }
    }

    @Test
    public void failedCopyOrMediaStoreUpdateIsReported() throws Exception {
        openFirstBoard();
        // A plain file stands where the ringtones folder should be.
        m_file.getParentFile().getParentFile().mkdirs();
        // A plain file named like the ringtones folder makes it impossible to create the directory
        // or write the clip.
        assertTrue(m_file.getParentFile().createNewFile());
        choose(1, 0);
        assertEquals("Could not write to the memory card!", message(latestAlert()));
        // The failed copy must leave the default ringtone unset.
        assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE));

        // Removing the blocking file lets the next copy succeed, so only the MediaStore insert
        // fails.
        assertTrue(m_file.getParentFile().delete());
        Robolectric.setupContentProvider(FailingMediaProvider.class, "media");
        choose(1, 1);
        assertEquals("Unable to set audio", message(latestAlert()));
        assertNull(defaultSound(RingtoneManager.TYPE_NOTIFICATION));
    }

    private AlertDialog back() {
        // Each call opens a new activity, so each button is tried on an unfinished activity.
        open(new Intent().putExtra("tabindex", 0));
        // Both the down and up events are sent, as a real key press would send them.
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = latestAlert();
        assertEquals("Are you sure you want to exit?", message(dialog));
        return dialog;
    }

    /** Presses a button of the Back dialog and returns what it opened, if anything. */
    private Intent press(int button) {
        back().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m_activity.isFinishing());
        // Null when the button only finished the activity.
        return shadowOf(m_activity).getNextStartedActivity();
    }

    private void assertOpens(int button, int url) {
        Intent opened = press(button);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(m_activity.getString(url), opened.getDataString());
    }

    @Test
    public void backAsksBeforeLeavingOrOpeningStorePages() {
        // Cancelling the dialog must leave the activity running.
        back().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(m_activity.isFinishing());

        // The positive button leaves without opening anything.
        assertNull(press(AlertDialog.BUTTON_POSITIVE));
        // Neutral opens the appurl page and negative opens the apprecurl page, each as a VIEW
        // intent.
        assertOpens(AlertDialog.BUTTON_NEUTRAL, R.string.appurl);
        assertOpens(AlertDialog.BUTTON_NEGATIVE, R.string.apprecurl);
    }
}
