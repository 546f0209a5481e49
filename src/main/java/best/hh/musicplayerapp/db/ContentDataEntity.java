/*
 * Row type for the `items` table: pkId is the database key, while the other nine columns hold one
 * fetched item's data, which setItem copies in.
 */
package best.hh.musicplayerapp.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "items")
public class ContentDataEntity implements Serializable {
    /**
     * Leave pkId null on a new entity so the database assigns it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public Long pkId;
    public Long id;
    public String videoId;
    public String titleOrigin;
    public String title;
    public String description;
    public String thumbnails;
    public String channelId;
    public String singer;
    public String videoName;

    public ContentDataEntity() {
    }

    /**
     * Copies every field except pkId, so calling this on a loaded entity keeps its row key.
     */
    public void setItem(ContentDataEntityList.Content item) {
        this.id = item.id;
        this.videoId = item.videoId;
        this.titleOrigin = item.titleOrigin;
        this.title = item.title;
        this.description = item.description;
        this.thumbnails = item.thumbnails;
        this.channelId = item.channelId;
        this.singer = item.singer;
        this.videoName = item.videoName;
    }
}
