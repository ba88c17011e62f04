/*
 * Serializable value object for one track, holding its id, name, full file URL and lyrics, built
 * by the database reads and the list fragment.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import java.io.Serializable;

public class ItemListTrack implements Serializable {
	private String TrackName;
	private String TrackUrl;
	private String TrackLyrics;
	private int TrackId;

	/**
	 * The no-argument and id-only constructors leave every string null until the setters fill it.
	 */
	public ItemListTrack() {
	}

	public ItemListTrack(int id) {
		this.TrackId = id;
	}

	/**
	 * Arguments are ordered (id, name, url, lyrics), unlike DatabaseHandler.insertTrack, which
	 * takes lyrics before url.
	 */
	public ItemListTrack(int id, String name, String url, String lyrics) {
		this.TrackId = id;
		this.TrackLyrics = lyrics;
		this.TrackName = name;
		this.TrackUrl = url;
	}

	public int getTrackId() {
		return TrackId;
	}

	public void setTrackId(int id) {
		this.TrackId = id;
	}

	public String getTrackLyrics() {
		return TrackLyrics;
	}

	public void setTrackLyrics(String lyrics) {
		this.TrackLyrics = lyrics;
	}

	public String getTrackName() {
		return TrackName;
	}

	public void setTrackName(String name) {
		this.TrackName = name;
	}

	public String getTrackUrl() {
		return TrackUrl;
	}

	public void setTrackUrl(String url) {
		this.TrackUrl = url;
	}


}
