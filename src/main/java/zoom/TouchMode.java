/*
 * Three touch states, none, drag and zoom, with no behaviour of their own.
 */
package zoom;

public enum TouchMode {
    NONE, DRAG, ZOOM
}
