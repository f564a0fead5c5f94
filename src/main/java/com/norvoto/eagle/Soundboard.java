package com.norvoto.eagle;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a grid of audios
 *
 */
public class Soundboard {
    /**
     * List order is grid order: a clip's index here is its cell position in ClipAdapter.
     */
    protected List<Clip> m_samples = new ArrayList<Clip>();

    /**
     * Creates a new Soundboard holding the clips for the given index
     */
    public Soundboard(int index) {
    	// Only index 0 adds clips, twelve in all. Any other index leaves the board empty.
    	switch(index) {
			case 0:
				//Adds all the clips available
				addClip(new Clip("Eagle_s1", R.drawable.pic1, R.raw.sound1));
				addClip(new Clip("Eagle_s2", R.drawable.pic2, R.raw.sound2));
				addClip(new Clip("Eagle_s3", R.drawable.pic3, R.raw.sound3));
				addClip(new Clip("Eagle_s4", R.drawable.pic4, R.raw.sound4));
				addClip(new Clip("Eagle_s5", R.drawable.pic5, R.raw.sound5));
				addClip(new Clip("Eagle_s6", R.drawable.pic6, R.raw.sound6));
				addClip(new Clip("Eagle_s7", R.drawable.pic7, R.raw.sound7));
				addClip(new Clip("Eagle_s8", R.drawable.pic8, R.raw.sound8));
				addClip(new Clip("Eagle_s9", R.drawable.pic9, R.raw.sound9));
				addClip(new Clip("Eagle_s10", R.drawable.pic10, R.raw.sound10));
				addClip(new Clip("Eagle_s11", R.drawable.pic11, R.raw.sound11));
				addClip(new Clip("Eagle_s12", R.drawable.pic12, R.raw.sound12));
				break;
		}
    }
	/**
	 * Returns the backing list itself, so callers can change the board's contents.
	 */
	public List<Clip> getClips() { return m_samples; }

	/**
	 * Adds a new clip to the soundboard
	 * @param c
	 */
	public void addClip(Clip c) {
		m_samples.add(c);
	}

	/**
	 * Gets the amount of sounds in this soundboard
	 * @return
	 */
	public int getSize() { return m_samples.size(); }

	/**
	 * Gets the clip at given index
	 * @param index
	 * @return
	 */
	public Clip get(int index) { return m_samples.get(index); }
}
