/*
 * A single callback interface whose one method, postFinished, takes no arguments.
 */
package in.amazing.photo.editor.utils;

public interface OnFilterFinishedListener {

    void postFinished();
}
