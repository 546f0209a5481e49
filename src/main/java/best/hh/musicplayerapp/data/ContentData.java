/*
 * Holds a list of items and the per-item record, where each Item can be filled from a stored
 * ContentDataEntity with its stored text fields while view, bookmark, selection and file name are
 * reset to defaults. Both classes are Serializable, so a ContentData and its items serialize
 * together.
 */
package best.hh.musicplayerapp.data;

import best.hh.musicplayerapp.db.ContentDataEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentData implements Serializable {
    /**
     * Created empty in the constructor, so it is non-null for any ContentData built with new.
     */
    public ArrayList<Item> contentList;

    public ContentData(){
        contentList = new ArrayList<>();
    }

    public static class Item implements Serializable{
        public Long id = 0L;
        public String videoId = "";
        public String title = "";
        public String titleOrigin = "";
        public String description = "";
        public String thumbnails = "";
        public String channelId = "";
        public String singer = "";
        public String view = "1212";
        public Boolean isBookmarked = false;
        public Boolean isSelected = false;
        public String fileName = "";

        /**
         * View, bookmark, selection and file name are not read from the entity but reset, and
         * collectionName, sameSingerSize and hasAd keep their field defaults.
         */
        public Item(ContentDataEntity item){
            this.id = item.id;
            this.videoId = item.videoId;
            this.title = item.title;
            this.titleOrigin = item.titleOrigin;
            this.description = item.description;
            this.thumbnails = item.thumbnails;
            this.channelId = item.channelId;
            this.videoName = item.videoName;
            this.view = "1212";
            this.isBookmarked = false;
            this.isSelected = false;
            this.fileName = "";
            this.singer = item.singer;
        }

        public Item(){

        }

        public Boolean isNullOrEmpty(String str) {
            if(str == null)    return true;
            // Also treats the text "null" as empty; a title like "nullify" does not count as empty.
            if(str.isEmpty() || str.equals("null"))    return true;
            return false;
        }

        /**
         * These initializers run before any constructor body despite their position, so the
         * videoName copied in the entity constructor is not overwritten with the empty default.
         */
        public String collectionName = "";
        public String videoName = "";
        public Long sameSingerSize = 0L;
        public Boolean hasAd = false;

        /**
         * Built from singer and title, not from the videoName field; singer "A" and title "B" give
         * "A - B", and a null singer gives "null - B".
         */
        public String getVideoName() {
            return singer + " - " + title;
        }

        /**
         * Lists every field except hasAd.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "id=" + id +
                    ", videoId='" + videoId + '\'' +
                    ", title='" + title + '\'' +
                    ", titleOrigin='" + titleOrigin + '\'' +
                    ", description='" + description + '\'' +
                    ", thumbnails='" + thumbnails + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", view='" + view + '\'' +
                    ", isBookmarked=" + isBookmarked +
                    ", isSelected=" + isSelected +
                    ", fileName='" + fileName + '\'' +
                    ", collectionName='" + collectionName + '\'' +
                    ", singer='" + singer + '\'' +
                    ", videoName='" + videoName + '\'' +
                    ", sameSingerSize=" + sameSingerSize +
                    '}';
        }
    }
}
