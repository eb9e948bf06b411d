/*
 * Holds one media entry's descriptive fields, stream URL and ordered image list, and moves them in
 * and out of an Android Bundle using the KEY_ constants. fromBundle and toBundle are the two
 * halves of that exchange, though position travels in neither direction and toBundle writes the
 * content type as video/mp4 whatever the field holds.
 */
package org.galvovel.masteriptv.ccst.media;

import android.os.Bundle;

import java.util.ArrayList;

public class MediaItem {


	/**
	 * Created empty so the image methods never see null; indexes follow the order images were
	 * added.
	 */
	private ArrayList<String> images=new ArrayList<String>();

	private String title;
	private String subtitle;

	private String studio;
	private String movieUrls;
	private int position;
	private String contentType;
	private String linkList;
	private String posiName;

	public static final String KEY_IMAGES = "images";

	/** The studio value to be passed to the video player */
	public static final String KEY_STUDIO = "studio";
	/** The title parameter to be passed to the video player */
	public static final String KEY_TITLE = "title";
	/** The subtitle parameter to be passed to the video player */
	public static final String KEY_SUBTITLE = "subtitle";

	public static final String KEY_MOVIE_URLS = "movie-urls";

	public static final String KEY_CONTENT_TYPE = "content-type";

	public static final String KEY_LINK_LIST = "link-lista";
	public static final String KEY_POSI_NAME="posi-nome";

	/**
	 * A null bundle gives null. Each string field comes back null when its key is missing, but
	 * KEY_IMAGES must hold a list because addAll receives it as is.
	 */
	public static final MediaItem fromBundle(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		MediaItem media = new MediaItem();
		media.setMovieUrls(bundle.getString(KEY_MOVIE_URLS));
		media.setTitle(bundle.getString(KEY_TITLE));
		media.setSubtitle(bundle.getString(KEY_SUBTITLE));
		media.setStudio(bundle.getString(KEY_STUDIO));
		media.setLinkList(bundle.getString(KEY_LINK_LIST));

		media.images.addAll(bundle.getStringArrayList(KEY_IMAGES));
		media.setContentType(bundle.getString(KEY_CONTENT_TYPE));
		media.setPosiName(bundle.getString(KEY_POSI_NAME));

		return media;
	}

	public void addImage(String image){
		images.add(image);
	}

	/**
	 * Only replaces an existing slot and never grows the list: with two images, posi 2 is ignored.
	 */
	public void setImage(String image,int posi){
		if(posi < this.images.size())
		this.images.set(posi,image);
	}

	public String getContentType() {
		return contentType;
	}
	public int getPosition() {
		return position;
	}

	/**
	 * Returns null for an index at or past the end, for example posi 2 on a two-image list.
	 */
	public String getImage(int posi){
		if(posi<images.size())
			return images.get(posi);
			return null;
	}
	/**
	 * Hands out the item's own list, so changes made by the caller show up in this item.
	 */
	public ArrayList<String> getImages(){
		return images;
	}

	public String getLinkList() {
		return linkList;
	}
	public String getPosiName() {
		return posiName;
	}

	public String getStudio() {
		return studio;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getMovieUrls() {
		return movieUrls;
	}

	public boolean hasImages(){
		return !images.isEmpty();
	}



	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	public void setLinkList(String linkList) {
		this.linkList = linkList;
	}
	public void setPosiName(String posiName) {
		this.posiName = posiName;
	}

	public void setStudio(String studio) {
		this.studio = studio;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setMovieUrls(String movieUrl) {
		this.movieUrls = movieUrl;
	}

	public Bundle toBundle() {
		final Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_SUBTITLE, subtitle);
		bundle.putString(KEY_LINK_LIST,linkList);
		bundle.putString(KEY_MOVIE_URLS, movieUrls);
		bundle.putString(KEY_STUDIO, studio);
		bundle.putStringArrayList(KEY_IMAGES, images);
		// The content type written here is the fixed video/mp4, not the contentType field.
		bundle.putString(KEY_CONTENT_TYPE,"video/mp4");
		bundle.putString(KEY_POSI_NAME,posiName);

		return bundle;
	}
}
