package com.norvoto.eagle;

/**
 * Represents a generic clip
 *
 */
public class Clip {
	/**
	 * Title is also used as the file name when the clip is saved as a ringtone.
	 */
	private String m_title;
	private int    m_image;

	private int    m_resourceId;

	/**
	 * Creates a new clip
	 * @param title
	 * @param image
	 * @param resourceId
	 */
	public Clip(String title, int image, int resourceId) {
		m_title = title;
		m_image = image;
		m_resourceId = resourceId;
	}

	/**
	 * Gets the resource ID related to this clip
	 * @return
	 */
	public int getResourceId() { return m_resourceId; }

	public String getTitle() { return m_title; }
	public int getImage() { return m_image; }	
}
