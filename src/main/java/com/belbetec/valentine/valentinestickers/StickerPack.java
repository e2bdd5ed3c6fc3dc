package com.belbetec.valentine.valentinestickers;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A pack as WhatsApp reads it through StickerContentProvider. Stored with Hawk under
 * "sticker_packs", so the fields keep their names.
 */
@Keep
public class StickerPack
{
    /**
     * Also the folder name under files/stickers_asset/ and the value the provider matches against
     * the pack segment of a URI.
     */
    String identifier;
    String name;
    String publisher;
    /** File name of the tray icon, kept in stickers_asset/<identifier>/try/. */
    String trayImageFile;
    String publisherEmail;
    String publisherWebsite;
    String privacyPolicyWebsite;
    String licenseAgreementWebsite;
    /** "1" for an animated pack. */
    String animatedStickerPack;
    /**
     * Set after construction; sent in the android_play_store_link column.
     */
    String androidPlayStoreLink;
    /**
     * Set after construction with setStickers; besides the tray icon, these file names are the
     * only ones the provider opens.
     */
    List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite,
                       String animatedStickerPack) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.animatedStickerPack = animatedStickerPack;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
