/*
 * Holds one favorite channel as it moves between ChannelActions.addFavorite and FavoritesDatabase.
 * The database stores group in its itens column. When reading rows back, the database calls
 * setters for every field on a default-built instance, so the constructor defaults show only on
 * objects that are never filled.
 */
package org.galvovel.masteriptv.data;

public class FavoriteItem {

	private int id;
	private String title;
	private String image;
	private String link;
	private String linklistas;
	private String group;
	private String data;

	/**
	 * Placeholder values; id -1 marks an item that has not come from a stored row.
	 */
	public FavoriteItem() {
		this.id = -1;
		this.title = "Sem título";
		this.image = "http://image";
		this.link = "http://link";
		this.linklistas = "linklistas";
		this.group = "Entretenimento";
		this.data = "data";
	}
	
	public FavoriteItem(int id, String title, String image, String link, String linklistas, String group, String data) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.link = link;
		this.linklistas = linklistas;
		this.group = group;
		this.data = data;
	}


	public String getData() {
		return data;
	}

	public String getGroup() {
		return group;
	}


	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getLinklistas() {
		return linklistas;
	}

	public String getTitle() {
		return title;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLinklistas(String linklistas) {
		this.linklistas = linklistas;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "Book [id=" + id + ", title=" + title + ", image=" + image + ", link=" + link + ", linklistas=" + linklistas
				+ ", group=" + group + ", data=" + data + "]";
	}

	


}
