package com.talnelia.bookstore;

import android.graphics.Bitmap;

/**
 * A book of the store or the shelf. The shelf keeps the text fields in the local database (id is the
 * key); the cover bitmap is transient.
 */
public class Book {
	private String id;
	private String name;
	private String auther;
	private String puhlisher;
	private String coverUrl;
	private String abstractInfo;
	private String publishDate;
	private transient Bitmap cover;

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getAuther() { return auther; }

	public void setAuther(String auther) { this.auther = auther; }

	public String getPuhlisher() { return puhlisher; }

	public void setPuhlisher(String puhlisher) { this.puhlisher = puhlisher; }

	public String getCoverUrl() { return coverUrl; }

	public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

	public String getAbstractInfo() { return abstractInfo; }

	public void setAbstractInfo(String abstractInfo) { this.abstractInfo = abstractInfo; }

	public String getPublishDate() { return publishDate; }

	public void setPublishDate(String publishDate) { this.publishDate = publishDate; }

	public Bitmap getCover() { return cover; }

	public void setCover(Bitmap cover) { this.cover = cover; }
}
