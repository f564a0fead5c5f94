package com.norvoto.eagle;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Adapts a soundboard to a GridView
 *
 */
public class ClipAdapter extends BaseAdapter {
    private GridActivity m_context;
    private Soundboard   m_soundboard;

	/**
	 * Creates a new SB Adapter
	 *
	 * @param c The Activity to which it is holded
	 * @param s The Soundboard to control
	 */
    public ClipAdapter(GridActivity c, Soundboard s) {
    	// Receives a Context (Activity) as "c" to which it adds a new ImageView
        m_context = c;
        m_soundboard = s;
    }

    @Override
    public int getCount() {
		return m_soundboard.getSize();
    }

	@Override
	public Object getItem(int position) { return m_soundboard.get(position); }

	@Override
	public long getItemId(int position) { return 0; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// An out-of-range position throws here; it is logged below and the method returns
			// null.
			final Clip c = m_soundboard.get(position);
			if (c != null) {
				ImageView image = new ImageView(m_context);
				image.setAdjustViewBounds(true);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setPadding(10, 10, 10, 10);
				image.setImageResource(c.getImage());
				// Fixed 350 by 180 pixel cell; with 10 pixels padding per side, FIT_XY stretches
				// the image to 330 by 160.
				image.setLayoutParams(new AbsListView.LayoutParams(350, 180));
				m_context.registerForContextMenu(image);
				// The tag carries the clip so the context menu handler can tell which clip was
				// long-pressed.
				image.setTag(c);
				// Detects whenever an image is clicked
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_context.play(c.getResourceId());
					}
				});
				return image;
			}
		} catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getCanonicalName(), "No audio at position " + position);
		}
		return null;
    }
}
