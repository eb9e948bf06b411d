/*
 * Holds one playlist as ChannelActions and PurchaseTimerTask pass it to IptvDatabase.addChannel,
 * built from the same seven values that updateChannel takes. title and titleReal are kept apart,
 * and itens and data are opaque strings carried through unchanged. The no-argument constructor
 * fills placeholders, with id -1 and an empty itens.
 */
package org.galvovel.masteriptv.data;

public class PlaylistItem {

    private int id;
    private String title;
    private String image;
    private String link;
    private String itens;
    private  String titleReal;
    private  String data;

    public PlaylistItem() {
        this.id = -1;
        this.title = "Sem título";
        this.image = "http://image";
        this.link = "http://link";
        this.itens = "";
        this.titleReal ="Título";
        this.data = "data";
    }

    /**
     * Stores the arguments as given; nothing is checked or trimmed, so null values pass through to
     * the database.
     */
    public PlaylistItem(int id, String title, String image, String link, String itens, String titleReal, String data) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.link = link;
        this.itens = itens;
        this.titleReal = titleReal;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getItens() {
        return itens;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
    public String getTitleReal() {
        return titleReal;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setItens(String itens) {
        this.itens = itens;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleReal(String titleReal) {
        this.titleReal = titleReal;
    }

    @Override
    public String toString() {
        return "Book [id=" + id + ", title=" + title + ", image=" + image + ", link=" + link + ", itens=" + itens + ", title_real=" + titleReal + ", data=" + data + "]";
    }

}
