/*
 * Holds a fetched list of items; each Content carries the nine data fields that
 * ContentDataEntity.setItem copies into a row.
 */
package best.hh.musicplayerapp.db;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 받아온 리스트를 저장할 객체.
 */
public class ContentDataEntityList implements Serializable {

    /**
     * Content is a non-static inner class, so each instance needs an enclosing
     * ContentDataEntityList to be created.
     */
    public ArrayList<Content> contentList;

    public ContentDataEntityList() {

        // Starts empty rather than null, so callers can add to it or iterate it at once.
        contentList = new ArrayList<>();

    }

    /**
     * 하나의 Item의 데이터.
     */
    public class Content {

        public Long id;
        public String videoId;
        public String titleOrigin;
        public String title;
        public String description;
        public String thumbnails;
        public String channelId;
        public String singer;
        public String videoName;

    }

}
