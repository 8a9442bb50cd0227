/*
 * Maps each UI role to a colour or text size, mostly by parsing one of the app's style colour
 * strings from Globals.STYLE with Color.parseColor. Nothing is cached, so every call parses the
 * string again. Several roles share one source string, so changing it recolours all of them.
 * Color.parseColor throws IllegalArgumentException on a string it cannot parse, and only
 * getBarTintColor catches it, falling back to white.
 */
package com.dralatix.qmstylesheet;

import android.graphics.Color;

import com.dralatix.quickstart.configuration.Globals;

public class QMDefaultStyleSheet {

    //Default Values
    private static final int TRANSPARENT = 0;
    /**
     * Body text size; the web section header adds 3 to it.
     */
    private static final float DEFAULT_TEXT_SIZE = 15F;
    /**
     * Header title size, 2 above the body size.
     */
    private static final float DEFAULT_HEADER_TEXT_SIZE = 17F;

    //Standard Objects
    public static final int getListingViewBackgroundColor() {
        // 0 as an ARGB int is fully transparent, so listing views show whatever lies behind them.
        return TRANSPARENT;
    }
    public static final int getDetailsViewBackgroundColor() {
        // Details views share the primary colour with many title and text roles below.
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getHeaderTitleColor(){
        return Color.WHITE;
    }
    public static final float getHeaderTitleSize(){
        return DEFAULT_HEADER_TEXT_SIZE;
    }
    public static final int getRowHeaderTextColor() {
        return Color.WHITE;
    }
    public static final int getRowHeaderBackgroundColor() {
        return Color.parseColor(Globals.STYLE.SECONDARY_RGB_COLOR);
    }
    public static final int getButtonTextColor() {
        return Color.WHITE;
    }
    public static final int getSectionHeaderTextColor() {
        // Delegates rather than parsing itself, so it always matches getSecondaryColor.
        return getSecondaryColor();
    }

    //Application Colors
    public static final int getPrimaryColor(){
        // Like the other parsed getters, this throws if the string is not in a form parseColor
        // accepts, such as #RRGGBB.
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getSecondaryColor(){
        return Color.parseColor(Globals.STYLE.SECONDARY_RGB_COLOR);
    }
    public static final int getTertiaryColor(){
        return Color.parseColor(Globals.STYLE.TERTIARY_RGB_COLOR);
    }
    public static final int getQuaternaryColor(){
        return Color.parseColor(Globals.STYLE.QUATERNARY_RGB_COLOR);
    }
    public static final int getQuinaryColor(){
        return Color.parseColor(Globals.STYLE.QUINARY_RGB_COLOR);
    }
    public static final int getBarTintColor(){
    	// White is kept as the fallback when parsing fails.
    	int color = Color.WHITE;
    	try {
    		// A malformed bar tint string ends up here and is ignored, leaving white.
    		color = Color.parseColor(Globals.STYLE.BAR_TINT_RGB_COLOR);
    	} catch (IllegalArgumentException e) {}
        return color;
    }

    //Default Sizes
    public static final float getDefaultTextSize() {
        // A fixed value, not read from the style.
        return DEFAULT_TEXT_SIZE;
    }


    //Application Text
    public static final int getMainEventDateColor(){
        // Event dates use the primary colour and locations the secondary.
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getMainEventLocationColor(){
        return Color.parseColor(Globals.STYLE.SECONDARY_RGB_COLOR);
    }
    public static final int getListEmptyTextColor(){
        // Empty-list text uses the fourth style colour.
        return Color.parseColor(Globals.STYLE.QUATERNARY_RGB_COLOR);
    }
    public static final int getTextRowTitleColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getArticleRowTitleColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getArticleRowSubtitleColor(){
        return Color.parseColor(Globals.STYLE.SECONDARY_RGB_COLOR);
    }
    public static final int getArticleDetailTitleColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getArticleDetailPubDateColor(){
        return Color.parseColor(Globals.STYLE.SECONDARY_RGB_COLOR);
    }
    public static final int getArticleDetailDescriptionColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getEventRowHeaderTextColor(){
        return Color.WHITE;
    }
    public static final int getEventRowHeaderBackgroundColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getEventTitleBarBackgroundColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getEventDetailsSpeakerBarTextColor(){
        // Speaker bar text uses the tertiary colour, drawn over the primary background returned
        // just below.
        return Color.parseColor(Globals.STYLE.TERTIARY_RGB_COLOR);
    }
    public static final int getEventDetailsSpeakerBarBackgroundColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }

    public static final int getExhibitorRowHeaderTextColor(){
        return Color.WHITE;
    }
    public static final int getForgetPasswordMessageTextColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getGalleryTitleColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getGalleryDescriptionColor(){
        return Color.parseColor(Globals.STYLE.SECONDARY_RGB_COLOR);
    }
    public static final int getPhotoGalleryCaptionColor(){
        return Color.WHITE;
    }
    public static final int getPhotoGalleryUnavailablePhotoTextColor(){
            return Color.WHITE;
    }

    //Twitter
    public static final int getTwitterRowLeftColor(){
        // The left and right row colours both come from the primary string, and the bottom from
        // the secondary.
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getTwitterRowRightColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getTwitterRowBottomColor(){
        return Color.parseColor(Globals.STYLE.SECONDARY_RGB_COLOR);
    }
    public static final int getTrackRowTitleColor(){
        return Color.parseColor(Globals.STYLE.PRIMARY_RGB_COLOR);
    }
    public static final int getTwitterCharactersLeftColor(){
        // These three tweet labels use fixed black, whatever the style strings hold.
        return Color.BLACK;
    }
    public static final int getTweetAboutPrefixLabelColor(){
        return Color.BLACK;
    }
    public static final int getCurrentTwitterHashTagColor(){
        return Color.BLACK;
    }

}
