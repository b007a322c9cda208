package com.obtatec.gamesdk.utils;

/**
 * Sizes (pixels) and colours (ARGB) of the notice window; the SDK ships no Android resources.
 */
public class R {
    public static final class dimen {
        public static final int notice_account_icon_size = 48;
        public static final int notice_account_icon_margin_left = 12;
        public static final int notice_account_icon_margin_top = 12;
        public static final int notice_account_text_size = 16;
        public static final int notice_account_text_margin_left = 10;
        public static final int notice_account_text_margin_top = 16;
        public static final int notice_account_text_padding = 6;
        public static final int notice_account_cross_size = 16;
        public static final int notice_account_cross_margin_top = 12;
        public static final int notice_account_cross_margin_right = 12;
        public static final int notice_list_item_height = 44;
        public static final int notice_listitem_text_margin_left = 12;
        public static final int notice_listitem_text_maxwidth = 220;
        public static final int notice_listitem_image_size = 16;
        public static final int notice_listitem_image_margin_right = 12;
        public static final int notice_button_width = 80;
        public static final int notice_button_height = 32;
        public static final int notice_button_margin_top = 12;
        public static final int notice_button_margin_left = 12;
        public static final int notice_button_margin_right = 12;
    }

    public static final class color {
        public static final int notice_goldcoin_num_color = 0xFFE65100;
    }
}
