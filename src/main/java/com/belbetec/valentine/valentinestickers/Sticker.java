package com.belbetec.valentine.valentinestickers;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One sticker of a pack: its file name inside stickers_asset/<pack id>/ and the emojis WhatsApp
 * files it under. Stored with Hawk under the pack id, so the fields keep their names.
 */
@Keep
public class Sticker
{
    String imageFileName;
    /**
     * Joined with commas into the sticker_emoji column of the stickers query.
     */
    List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }
}
