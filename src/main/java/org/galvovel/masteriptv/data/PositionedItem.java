/*
 * Holds one recent item for RecentDatabase, built by ChannelActions.addPositionedItem. It has the
 * same fields as FavoriteItem plus position, a string kept with the entry so a repeated title can
 * be stored again with a new value. The no-argument constructor fills placeholders, such as id -1
 * and position "posnull".
 */
package org.galvovel.masteriptv.data;

public class PositionedItem {

	private int id;
	private String title;
	private String image;
	private String link;
	private String linklistas;
	private String group;
	private String data;
	private String position;

	public PositionedItem() {
		this.id = -1;
		this.title = "Sem título";
		this.image = "http://image";
		this.link = "http://link";
		this.linklistas = "linklistas";
		this.group = "Entretenimento";
		this.data = "data";
		this.position = "posnull";
	}

	public PositionedItem(int id, String title, String image, String link, String linklistas, String group, String data, String position) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.link = link;
		this.linklistas = linklistas;
		this.group = group;
		this.data = data;
		this.position = position;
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

	public String getPosition() {
		return position;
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

	public void setPosition(String position) {
		this.position = position;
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
