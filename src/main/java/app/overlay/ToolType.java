/*
 * Fixed list of twelve tool kinds, declared from NONE to CHANGE.
 */
package app.overlay;

public enum ToolType {
    NONE,
    FILTER,
    TEXT,
    STICKER,
    ADJUST,
    FLIP,
    EFFECT,
    OVERLAY,
    BLUR,
    SAVESTICKER,
    WATERMARK,
    CHANGE
}
