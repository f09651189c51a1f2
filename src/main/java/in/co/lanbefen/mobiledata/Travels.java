/*
 * Keeps one process-wide, mutable list of immutable app records that any class can read or fill
 * through the static field.
 */
package in.co.lanbefen.mobiledata;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a shared static list of app entries.
 */
public class Travels {

    /**
     * Starts empty, and nothing in this class adds to it.
     */
    public static List<Data> IMG_DESCRIPTIONS = new ArrayList<Data>();

    public static final class Data {

        public final int guid;
        public final String imageFilename;
        public final String imgurl;
        public final String title;
        public final String pakage;
        public final int app_amount;
        public final String description;

        /**
         * The argument order differs from the field order: the description comes before
         * app_amount, and the image URL is last.
         */
        public Data( int guid, String imageFileName, String titleName, String pakage,String descriptionText, int app_amount, String img_url) {
            this.guid = guid;
            this.imageFilename = imageFileName;
            this.title = titleName;
            this.pakage = pakage;
            this.description = descriptionText;
            this.imgurl = img_url;
            this.app_amount = app_amount;
        }
    }
}
