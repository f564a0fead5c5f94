package com.norvoto.eagle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows one soundboard as a grid. Tapping plays a clip; long-pressing offers to save it as the
 * ringtone, notification or alarm sound.
 */
public class GridActivity extends Activity {
    private MediaPlayer  m_player;
    private GridView     m_grid;
    private ImageView    m_contextMenuCaller;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid);

        // Gives onPause and play() a player to query before the first tap.
        m_player = new MediaPlayer();

        // Get the tab index passed to this activity
        int tabindex = this.getIntent().getExtras().getInt("tabindex");

        // Reference GridView from grid.xml file
        m_grid = findViewById(R.id.grid);

        // Only tab index 0 has clips; any other index gives an empty grid.
        Soundboard s = new Soundboard(tabindex);

        // Sets the adapter for the grid
        m_grid.setAdapter(new ClipAdapter(this, s));
    }

    /**
     * Stops the player when the app is in pause
     */
    @Override
    protected void onPause() {
    	super.onPause();

    	if(m_player != null && m_player.isPlaying()) {
    		m_player.stop();
    	}
    }

    /**
     * Releases the player when the activity is closed
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	if(m_player != null) {
    		m_player.release();
    	}
    }

    /**
     * Creates a new MediaPlayer with the given resource ID and plays it
     * @param resourceId
     */
    public void play(int resourceId) {
		// Checks if we're already playing and stops before playing anything else,
    	// otherwise the sounds will run over each other. The old player is released either way.
		if(m_player != null) {
			if(m_player.isPlaying()) {
				m_player.stop();
			}
			m_player.release();
		}

		// create() returns an already prepared player, or null if it fails, so start() needs no
		// prepare() and must be skipped on null, as must isPlaying() and release() later.
		m_player = MediaPlayer.create(this, resourceId);
		// Plays the selected audio
		if(m_player != null) {
			m_player.start();
		}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Inflate the menu from xml.
        if(v.getClass() == ImageView.class) {
        	// Kept because onContextItemSelected gets no view; the view's tag holds the Clip to
        	// save.
        	m_contextMenuCaller = (ImageView)v;

	        MenuInflater inflater = getMenuInflater();
	        menu.setHeaderTitle(R.string.setOption);
	        inflater.inflate(R.menu.popup, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles the contextual menu's item selections.
        boolean ret = false;

		// Each menu entry copies the clip out and registers it for the matching RingtoneManager
		// type. Other items go to the superclass.
		switch(item.getItemId()) {
			case R.id.menu_ringtone:
				setRingtone((Clip) m_contextMenuCaller.getTag(), RingtoneManager.TYPE_RINGTONE);
				ret = true;
				break;
			case R.id.menu_notification:
				setRingtone((Clip) m_contextMenuCaller.getTag(), RingtoneManager.TYPE_NOTIFICATION);
				ret = true;
				break;
			case R.id.menu_alarm:
				setRingtone((Clip) m_contextMenuCaller.getTag(), RingtoneManager.TYPE_ALARM);
				ret = true;
				break;
			default:
				ret = super.onContextItemSelected(item);
				break;
		}
        return ret;
    }

	/**
	 * Shows a dialog with the given message
	 *
	 * @param message
	 */
	private void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).show();
	}

	/**
	 * Makes the selected clip a ringtone or other sound type
	 * @param clip
	 * @param ringtoneType
	 * @return
	 */
	private boolean setRingtone(Clip clip, int ringtoneType) {
		// Copies the raw clip to external storage under media/audio/ringtones, replaces its
		// MediaStore row and makes it the default for ringtoneType. Returns false if the copy or
		// the MediaStore update throws.
		File file;

		try (InputStream is = getBaseContext().getResources().openRawResource(clip.getResourceId())) {
			// The title becomes the file name, e.g. "Eagle_s1" gives Eagle_s1.mp3. Saving the same
			// clip again overwrites that file.
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/audio/ringtones/",  String.format("%s.mp3", clip.getTitle()));
			File parentDir = file.getParentFile();

			Log.w("dir", parentDir.getAbsolutePath());

			if (!parentDir.exists()) {
				// The result of mkdirs is not checked. If it fails, opening the stream below
				// throws and the copy is reported as failed.
				parentDir.mkdirs();
			}

			// Both streams are closed on leaving the try blocks, also when a write fails.
			try (OutputStream os = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];

				// read returns -1 at end of stream and may fill less than the 1024-byte buffer, so
				// only i bytes are written each time.
				for (int i = is.read(buffer); i != -1; i = is.read(buffer)) {
					os.write(buffer, 0, i);
				}
			}
		} catch (Exception e) {
			Log.w("error", e.getMessage());
			showMessage("Could not write to the memory card!");
			return false;
		}

		// Picks the internal or external audio table according to the file path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

		String[] projection = {
			MediaStore.MediaColumns.DATA,
			MediaStore.Audio.AudioColumns.IS_RINGTONE,
			MediaStore.Audio.AudioColumns.IS_ALARM,
			MediaStore.Audio.AudioColumns.IS_MUSIC,
			MediaStore.Audio.AudioColumns.IS_NOTIFICATION
		};

		// Reads any existing row for this file so flags already set, e.g. already an alarm, are
		// kept rather than cleared. If several rows match, the last one wins.
		Cursor c = this.getContentResolver().query(uri, projection, MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() }, null);
		String strRingtoneVal = null;
		String strMusicVal = null;
		String strAlarmVal = null;
		String strNotifiVal = null;

		while (c.moveToNext()) {
			strRingtoneVal = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE));
			strAlarmVal = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM));
			strNotifiVal = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
			strMusicVal = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
		}
		c.close();
		boolean tIsringtone = false;
		boolean tIsalarm = false;
		boolean tIsnotifi = false;
		boolean tIsmusic = false;

		// A set flag reads back as "1". With no matching row the value stays null and counts as
		// false.
		if(strRingtoneVal!=null && strRingtoneVal.equals("1"))
			tIsringtone=true;
		if(strAlarmVal!=null &&  strAlarmVal.equals("1"))
			tIsalarm=true;
		if(strNotifiVal!=null && strNotifiVal.equals("1"))
			tIsnotifi=true;
		if(strMusicVal!=null && strMusicVal.equals("1"))
			tIsmusic=true;

		// Only the requested type is switched on; the other flags keep their previous values.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: tIsringtone = true; break;
			case RingtoneManager.TYPE_NOTIFICATION: tIsnotifi = true; break;
			case RingtoneManager.TYPE_ALARM: tIsalarm = true; break;
		}

		boolean ret = false;

		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, clip.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.AudioColumns.ARTIST, "SoundBoard");
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, tIsringtone);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, tIsnotifi);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, tIsalarm);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, tIsmusic);

			// Deleting first stops insert from adding a second row for the same path. The URI that
			// insert returns becomes the default sound.
			this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() });

			Uri newUri = this.getContentResolver().insert(uri, values);
			RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
			// Confirms only once the sound is set.
			showConfirmation();
			ret = true;
		} catch (Exception e) {
			Log.w("error", e.getMessage());
			showMessage("Unable to set audio");
			ret = false;
		}

		return ret;
	}
	/**
	 * Confirmation dialog; its yes button only closes it.
	 */
	private void showConfirmation() {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle(R.string.dialogtitle);
		dialog.setCancelable(true);
		
		Button yesButton = dialog.findViewById(R.id.btn_yes);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();		
			}
		});

		dialog.show();
	}
	@Override
	public void onBackPressed() {
	    // Back opens a dialog instead of leaving. Each of its three buttons finishes the activity,
	    // two of them after opening a URL from string resources. Cancelling the dialog keeps the
	    // activity open.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Alert!");
	    builder.setMessage("Are you sure you want to exit?")
	           .setCancelable(true).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
	 		   	.setNeutralButton("Rating", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    				Intent gotoApp = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.appurl)));
	    		        startActivity(gotoApp);
	    				finish();
	    			}
	 		   	})
  
		  	    .setNegativeButton("More Apps", new DialogInterface.OnClickListener() {
	 		        public void onClick(DialogInterface dialog, int id) {
	 		        	Intent gotoApp = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.apprecurl)));
	 					startActivity(gotoApp);
	 					finish();
	 		        }
	 		    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();  
	}
}
