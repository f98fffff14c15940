/*
 * Models a gallery read from JSON: id, title, kind, cover images and its media items. indexOf and
 * itemsFrom locate positions and slices within the item list. The gallery itself always reports
 * rank 0.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Gallery2 extends RankedItem<Gallery2> {

    private final String id;
    private final String title;
    private final int kind;
    private final ImageList cover;
    private final MediaItemList galleryItems;

    public Gallery2(JSONObject data) {
        super(data.toString());

        id = JsonParser.getString(data,"id");
        title = JsonParser.getString(data,"title");
        kind = JsonParser.getInt(data,"kind", 0);
        cover = new ImageList(JsonParser.getArray(data,"cover"));
        galleryItems = new MediaItemList(JsonParser.getArray(data,"gallery_items"));
    }

    public String getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }
    public String getTitle() {
        return title;
    }

    public MediaItemList getGalleryItems() {
        return galleryItems;
    }

    public ImageList getCover() {
        return cover;
    }

    /**
     * Matches items by equals. An item that is not in the list returns 0, the same result as the
     * first item.
     */
    public int indexOf(MediaItem i) {
        for ( int ix = 0; ix < galleryItems.size(); ix++ ) {
            if ( galleryItems.get(ix).equals(i) ) return ix;
        }
        return 0;
    }

    /**
     * Selects by rank, not by list position: it keeps each item whose rank is at least the start
     * item's rank, in list order. For example, ranks 3, 1, 5 with a start rank of 3 give the items
     * ranked 3 and 5.
     */
    public MediaItemList itemsFrom(MediaItem start) {

        MediaItemList items = new MediaItemList();

        for ( MediaItem mi: galleryItems ) {
            if ( mi.getRank() >= start.getRank() ) {
                items.add(mi);
            }
        }

        return items;
    }

    @Override
    public int getRank() {
        return 0;
    }
}
