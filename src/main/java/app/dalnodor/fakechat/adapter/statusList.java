/*
 * Plain holder for one status entry: a name, a link and a selected image path, set by the
 * constructor and changeable by setters. CallerAdapter shows the name and decodes the link as
 * Base64 image data.
 */
package app.dalnodor.fakechat.adapter;

public class statusList {

    String name;
    String link;
    String selectedImagePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public void setSelectedImagePath(String selectedImagePath) {
        this.selectedImagePath = selectedImagePath;
    }

    public statusList(String name, String link, String selectedImagePath) {
        this.name = name;
        this.link = link;
        this.selectedImagePath = selectedImagePath;
    }

}
