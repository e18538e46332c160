/*
 * Three identifiers are fixed at construction and have no setters. Every other stored field starts
 * at its default and changes only through its setter, so an item can be filled in any order. The
 * trailing getters return constants with no field behind them, so nothing set on the item reaches
 * those columns.
 */
package com.minonix.datasiftHanler;

/**
 * An interaction as SaveItemsThread fills it and Utilities.saveItem writes it
 * into socialitems and socialitemsdata. The defaults keep that insert valid:
 * texts "", numbers 0, and workedById, dispositionId, resDate "0" (a new item).
 */
public class SocialItem {
	/**
	 * Kept exactly as the constructor receives it, null included, since the constructor has no
	 * default and no check.
	 */
	private String id;
	private String tenantId;
	private String profileId;
	private String socialItemId = "";
	private String url = "";
	private String title = "";
	private String text = "";
	private String authorAccount = "";
	private String author = "";
	private String source = "";
	private String personId = "";
	private String language = "";
	private String pictureURL = "";
	private String linkURL = "";
	private String linkCaption = "";
	private String iconURL = "";
	private String videoURL = "";
	private String workedById = "0";
	private String dispositionId = "0";
	private String resDate = "0";
	private long datePublished = 0;
	private int mediatype = 0;
	private int wasResponded = 0;
	private int retweet = 0;
	
	/**
	 * Only these three values are required, and nothing checks them for null or emptiness.
	 */
	public SocialItem(String id, String tenantId, String profileId) {
		this.id = id;
		this.tenantId = tenantId;
		this.profileId = profileId;
	}
	
	/**
	 * With no setters, the three identifiers stay as constructed for the item's whole life.
	 */
	public String getId() { return id; }
	public String getTenantId() { return tenantId; }
	public String getProfileId() { return profileId; }
	
	public String getSocialItemId() { return socialItemId; }
	/**
	 * Setters store whatever they receive with no trimming or check, so passing null replaces the
	 * non-null default.
	 */
	public void setSocialItemId(String socialItemId) { this.socialItemId = socialItemId; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getAuthorAccount() { return authorAccount; }
	public void setAuthorAccount(String authorAccount) { this.authorAccount = authorAccount; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getPersonId() { return personId; }
	public void setPersonId(String personId) { this.personId = personId; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getPictureURL() { return pictureURL; }
	public void setPictureURL(String pictureURL) { this.pictureURL = pictureURL; }
	public String getLinkURL() { return linkURL; }
	public void setLinkURL(String linkURL) { this.linkURL = linkURL; }
	public String getLinkCaption() { return linkCaption; }
	public void setLinkCaption(String linkCaption) { this.linkCaption = linkCaption; }
	public String getIconURL() { return iconURL; }
	public void setIconURL(String iconURL) { this.iconURL = iconURL; }
	public String getVideoURL() { return videoURL; }
	public void setVideoURL(String videoURL) { this.videoURL = videoURL; }
	public String getWorkedById() { return workedById; }
	public void setWorkedById(String workedById) { this.workedById = workedById; }
	public String getDispositionId() { return dispositionId; }
	public void setDispositionId(String dispositionId) { this.dispositionId = dispositionId; }
	public String getResDate() { return resDate; }
	/**
	 * resDate is held as a string like the other ids, so its default is the text "0" rather than a
	 * number.
	 */
	public void setResDate(String resDate) { this.resDate = resDate; }
	public long getDatePublished() { return datePublished; }
	public void setDatePublished(long datePublished) { this.datePublished = datePublished; }
	/**
	 * mediatype is a plain int code with no range check, so any value passes through to the insert
	 * unchanged.
	 */
	public int getMediatype() { return mediatype; }
	public void setMediatype(int mediatype) { this.mediatype = mediatype; }
	/**
	 * wasResponded is held as an int rather than a boolean, and nothing limits it to 0 and 1;
	 * retweet below works the same way.
	 */
	public int getWasResponded() { return wasResponded; }
	public void setWasResponded(int wasResponded) { this.wasResponded = wasResponded; }
	public int getRetweet() { return retweet; }
	public void setRetweet(int retweet) { this.retweet = retweet; }
	
	// Not read from DataSift's interactions: stored empty or 0
	public String getPublicationId() { return ""; }
	public String getAuthorId() { return ""; }
	public String getTopicId() { return ""; }
	public String getDescription() { return ""; }
	public String getPlace() { return ""; }
	public String getParentId() { return ""; }
	public String getContentId() { return ""; }
	public String getTelligentContainerId() { return ""; }
	/**
	 * Although the return type is a boxed Double, the value is never null, so a caller that
	 * unboxes it cannot hit a NullPointerException.
	 */
	public Double getInfluenceScore() { return 0.0; }
	public Double getRelevancy() { return 0.0; }
	public int getSentiment() { return 0; }
	public int getLikeCount() { return 0; }
	public int getFavorite() { return 0; }
	/**
	 * Always false, so a caller branching on this flag always takes the path for an author not yet
	 * set.
	 */
	public boolean isAuthorAlreadySet() { return false; }
}
