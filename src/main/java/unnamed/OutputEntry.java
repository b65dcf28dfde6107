/*
 * Holds one entry's path, label and content as strings. The path is fixed when the entry is built,
 * while label and content start empty and are replaced through the setters. The owning canvas is
 * stored but is not read here.
 */
package unnamed;

import calrarel.CalraRel;

class OutputEntry {
    private String label;
    private String path;
    private String content;
    final private InputCanvas owner;

    static {
        CalraRel.classLoaded("l");
    }

    OutputEntry(final InputCanvas owner, String path) {
        this.owner = owner;
        this.path = path;
        this.content = "";
        label = "";
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setContent(String content){
        this.content = content;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("l");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
