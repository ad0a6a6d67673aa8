package common;

/**
 * One card of a recipe or video list: url is a recipe URL or a video id, info the stored favorite
 * entry (empty outside the favorites list), textSize the title size.
 */
public class RecipeItem {
    public String title, url, image, info;
    public boolean isNew;
    /**
     * width and height become pixel layout sizes of the click frame and image. textSize goes to
     * setTextSize, which reads it as sp.
     */
    public int width, height, textSize;

    /**
     * info must be "" rather than null outside the favorites list, since the adapter calls equals
     * on it.
     */
    public RecipeItem(String title, String url, String image, String info, boolean isNew, int width, int height, int textSize) {
        this.title = title;
        this.url = url;
        this.image = image;
        this.info = info;
        this.isNew = isNew;
        this.width = width;
        this.height = height;
        this.textSize = textSize;
    }
}
