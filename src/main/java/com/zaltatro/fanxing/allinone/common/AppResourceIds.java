/*
 * Holds integer resource ids as static constants in nested classes, so other code can refer to
 * them by field name. Each class starts with literal numbers. Several classes then add values read
 * from the generated R class for the mini program's styleables, styles, layouts, view ids,
 * drawables and animations. Nothing here runs code beyond initialising these fields.
 */
package com.zaltatro.fanxing.allinone.common;

public final class AppResourceIds {

    /**
     * Mixes plain small numbers, literal id arrays, and the FxTagFlowLayout array from R with two
     * indices into it.
     */
    public static final class StyleableIds {
        /**
         * These small values run from 0 to 12 and repeat across fields: attrByte, attrClass,
         * attrGoto and attrIf are all 0, so the number alone does not tell which field was meant.
         */
        public static final int attrBreak = 4;
        public static final int attrByte = 0;
        public static final int attrCase = 1;
        public static final int attrChar = 2;
        public static final int attrClass = 0;
        public static final int attrConst = 1;
        public static final int attrDouble = 8;
        public static final int attrFinal = 2;
        public static final int attrFloat = 3;
        public static final int attrFor = 1;
        public static final int attrGoto = 0;
        public static final int attrIf = 0;
        public static final int attrImport = 9;
        public static final int attrInt = 2;
        public static final int attrLong = 1;
        public static final int attrNative = 10;
        public static final int attrNew = 3;
        public static final int attrPublic = 11;
        public static final int attrReturn = 12;
        public static final int attrShort = 4;
        public static final int attrSuper = 5;
        public static final int attrThis = 2;
        public static final int attrThrow = 6;
        public static final int attrVoid = 3;
        public static final int attrWhile = 7;
        /**
         * doAttrs, tryAttrs, elseAttrs and catchAttrs hold 4, 3, 5 and 13 entries. final fixes
         * only each reference, so the elements stay writable and every reader shares them.
         */
        public static final int[] doAttrs = {2130772080, 2130772081, 2130772082, 2130772083};
        public static final int[] tryAttrs = {2130773308, 2130773309, 2130773310};
        public static final int[] elseAttrs = {2130773751, 2130773752, 2130773753, 2130773754, 2130773755};
        public static final int[] catchAttrs = {16843037, 2130773761, 2130773762, 2130773763, 2130773764, 2130773765, 2130773766, 2130773767, 2130773768, 2130773769, 2130773770, 2130773771, 2130773772};
        /** TagFlowLayout's attributes: whether its tags can be selected, and how many at most. */
        public static final int[] tagFlowLayoutAttrs = R.styleable.FxTagFlowLayout;
        /**
         * As with any R.styleable entry, tagFlowLayoutAttrs is the same array object R holds, the
         * kind passed to obtainStyledAttributes. These two fields are positions in that array for
         * reading the returned TypedArray, not resource ids.
         */
        public static final int tagFlowLayoutSelectable = R.styleable.FxTagFlowLayout_fx_tag_selectable;
        public static final int tagFlowLayoutMaxSelect = R.styleable.FxTagFlowLayout_fx_tag_max_select;
    }

    public static final class ValueIds {
        /**
         * Literal values such as these are compile-time constants, which javac copies into every
         * class that reads them, so a changed value only takes effect once those classes are
         * rebuilt.
         */
        public static final int valueDo = 2131624237;
        public static final int valueFor = 2131624242;
        public static final int valueIf = 2131624241;
        /** The mini program's bottom pop-up dialog theme (ranking list). */
        public static final int bottomDialogTheme = R.style.FxMpBottomDialogTheme;
        /** The mini program's confirm dialog theme, and its window's fade in and out. */
        public static final int confirmDialogTheme = R.style.FxMpConfirmDialogTheme;
        /**
         * All three R-backed fields here are style resources, including dialogAnimation, which is
         * a style rather than an R.anim id.
         */
        public static final int dialogAnimation = R.style.FxMpDialogAnimation;
    }

    /**
     * Holds only literal view ids, four distinct values; view ids taken from R live in StringIds
     * instead.
     */
    public static final class ViewIds {
        public static final int idDo = 2131428534;
        public static final int idFor = 2131428561;
        public static final int idIf = 2131428559;
        public static final int idInt = 2131428657;
    }

    /**
     * Eleven literal layout ids, then R.layout ids, each the kind LayoutInflater.inflate or
     * setContentView takes.
     */
    public static final class LayoutIds {
        public static final int layoutByte = 2130969209;
        public static final int layoutCase = 2130969210;
        public static final int layoutChar = 2130969212;
        public static final int layoutDo = 2130969195;
        public static final int layoutElse = 2130969213;
        public static final int layoutFor = 2130969203;
        public static final int layoutGoto = 2130969332;
        public static final int layoutIf = 2130969201;
        public static final int layoutInt = 2130969204;
        public static final int layoutNew = 2130969207;
        public static final int layoutTry = 2130969208;
        /** The empty window that the mini program's pop-up activities show their dialogs over. */
        public static final int activityContainer = R.layout.fx_mp_activity_container;
        /**
         * The view ids found inside these two layouts are kept in StringIds, from
         * rankingRecyclerView to rankValue.
         */
        public static final int rankingListDialog = R.layout.fx_mp_ranking_list_dialog;
        public static final int rankingListItem = R.layout.fx_mp_ranking_list_item;
        /** The mini program's title bar and its "more" menu. */
        public static final int titleBarLayout = R.layout.fx_mp_title_bar;
        /**
         * Its item view ids, reportItem and developerInfoItem, are kept in StringIds.
         */
        public static final int moreMenuLayout = R.layout.fx_mp_more_menu;
        /** The mini program's index page (web view, loading and retry views) and its about page. */
        public static final int indexLayout = R.layout.fx_mp_index;
        /**
         * The about view's inner ids, aboutPanel through privacyContent, are in StringIds, and its
         * slide animations are MiscIds.showAnim and hideAnim.
         */
        public static final int mpAboutView = R.layout.fx_mp_about_view;
        /** The mini program's confirm dialog: message, one or two buttons. */
        public static final int confirmDialog = R.layout.fx_mp_confirm_dialog;
    }

    /**
     * Despite the class name, the R-backed fields are R.id values: they name views for
     * findViewById, not strings for getString.
     */
    public static final class StringIds {
        public static final int stringBoolean = 2131894831;
        public static final int stringBreak = 2131894811;
        public static final int stringByte = 2131894837;
        public static final int stringCase = 2131894804;
        public static final int stringCatch = 2131894814;
        public static final int stringChar = 2131894838;
        public static final int stringClass = 2131894836;
        public static final int stringConst = 2131894816;
        public static final int stringDefault = 2131895169;
        public static final int stringDo = 2131894786;
        public static final int stringDouble = 2131894829;
        public static final int stringElse = 2131894807;
        public static final int stringExtends = 2131895170;
        public static final int stringFinal = 2131894815;
        public static final int stringFinally = 2131895171;
        public static final int stringFloat = 2131894821;
        public static final int stringFor = 2131887454;
        public static final int stringGoto = 2131894805;
        public static final int stringIf = 2131894777;
        public static final int stringImport = 2131894824;
        public static final int stringInt = 2131894823;
        public static final int stringLong = 2131894806;
        public static final int stringNative = 2131894800;
        public static final int stringNew = 2131894833;
        public static final int stringPackage = 2131895172;
        public static final int stringPrivate = 2131888176;
        public static final int stringPublic = 2131894813;
        public static final int stringReturn = 2131894803;
        public static final int stringShort = 2131894809;
        public static final int stringStatic = 2131894835;
        public static final int stringSuper = 2131894810;
        public static final int stringSwitch = 2131894817;
        public static final int stringThis = 2131894808;
        public static final int stringThrow = 2131894830;
        public static final int stringThrows = 2131894818;
        public static final int stringTry = 2131894820;
        public static final int stringVoid = 2131894812;
        public static final int stringWhile = 2131894827;
        /** The ranking list dialog's list and its rows' views (view ids). */
        public static final int rankingRecyclerView = R.id.fx_mp_ranking_recycler;
        /**
         * These are read inside a row inflated from LayoutIds.rankingListItem, the layout for one
         * row.
         */
        public static final int rankIcon = R.id.fx_mp_rank_icon;
        public static final int rankText = R.id.fx_mp_rank_text;
        public static final int avatar = R.id.fx_mp_rank_avatar;
        public static final int nickname = R.id.fx_mp_rank_nickname;
        public static final int rankValue = R.id.fx_mp_rank_value;
        /** The title bar's views (view ids): its coloured bar, the menu and close buttons' capsule, and the menu's items. */
        public static final int titleBarContainer = R.id.fx_mp_title_bar_container;
        /**
         * By its R name this field is the capsule behind the menu and close buttons, not the whole
         * bar, which is titleBarContainer.
         */
        public static final int titleBarBackground = R.id.fx_mp_title_capsule_bg;
        /**
         * DrawableIds keeps a black and a white icon for each of the back, menu and close buttons.
         */
        public static final int menuButton = R.id.fx_mp_title_menu;
        public static final int closeButton = R.id.fx_mp_title_close;
        public static final int backButton = R.id.fx_mp_title_back;
        public static final int titleText = R.id.fx_mp_title_text;
        public static final int reportItem = R.id.fx_mp_more_report;
        public static final int developerInfoItem = R.id.fx_mp_more_developer;
        /** The index page's views (view ids), and the id its web view's layout rule names. */
        public static final int loadingView = R.id.fx_mp_index_loading;
        public static final int retryView = R.id.fx_mp_index_retry;
        public static final int webViewAnchor = R.id.fx_mp_index_web_anchor;
        /** The about page's views (view ids): its loading panel, its retry overlay and its three items. */
        public static final int aboutPanel = R.id.fx_mp_about_panel;
        public static final int aboutOverlay = R.id.fx_mp_about_overlay;
        /**
         * Each of the about page's three items has a title view and a content view, listed in that
         * order.
         */
        public static final int developerTypeTitle = R.id.fx_mp_about_developer_type_title;
        public static final int developerTypeContent = R.id.fx_mp_about_developer_type_content;
        public static final int developerTitle = R.id.fx_mp_about_developer_title;
        public static final int developerContent = R.id.fx_mp_about_developer_content;
        public static final int privacyTitle = R.id.fx_mp_about_privacy_title;
        public static final int privacyContent = R.id.fx_mp_about_privacy_content;
        /** The confirm dialog's line under its title and the line between its buttons (view ids). */
        public static final int dialogDivider = R.id.fx_mp_dialog_divider;
        public static final int buttonDivider = R.id.fx_mp_dialog_button_divider;
    }

    /**
     * Literal drawable ids, then R.drawable ids of the kind ImageView.setImageResource or
     * getDrawable takes.
     */
    public static final class DrawableIds {
        public static final int drawableBreak = 2130839270;
        public static final int drawableByte = 2130839167;
        public static final int drawableCase = 2130839168;
        public static final int drawableCatch = 2130839573;
        public static final int drawableChar = 2130839170;
        public static final int drawableDo = 2130838650;
        public static final int drawableElse = 2130839171;
        public static final int drawableFor = 2130839024;
        public static final int drawableGoto = 2130839174;
        public static final int drawableIf = 2130839023;
        public static final int drawableInt = 2130839134;
        public static final int drawableLong = 2130839175;
        public static final int drawableNew = 2130839135;
        public static final int drawableThis = 2130839176;
        public static final int drawableTry = 2130839136;
        public static final int drawableVoid = 2130839269;
        /** The ranking list's marks of the first three places, and the avatar shown while one loads. */
        public static final int rankFirst = R.drawable.fx_mp_rank_first;
        public static final int rankSecond = R.drawable.fx_mp_rank_second;
        public static final int rankThird = R.drawable.fx_mp_rank_third;
        public static final int defaultAvatar = R.drawable.fx_mp_default_avatar;
        /** The title bar's icons in its black style (light bars) and white style (dark bars). */
        public static final int backIconBlack = R.drawable.fx_mp_icon_back_black;
        /**
         * The white set matches the black one icon for icon, so one style choice selects all three
         * icons.
         */
        public static final int menuIconBlack = R.drawable.fx_mp_icon_menu_black;
        public static final int closeIconBlack = R.drawable.fx_mp_icon_close_black;
        public static final int backIconWhite = R.drawable.fx_mp_icon_back_white;
        public static final int menuIconWhite = R.drawable.fx_mp_icon_menu_white;
        public static final int closeIconWhite = R.drawable.fx_mp_icon_close_white;
    }

    /**
     * Two literal ids, then two R.anim ids of the kind AnimationUtils.loadAnimation takes.
     */
    public static final class MiscIds {
        public static final int miscDo = 2131034185;
        public static final int miscIf = 2131034187;
        /** The mini program's about page slides in and out. */
        public static final int showAnim = R.anim.fx_mp_about_show;
        public static final int hideAnim = R.anim.fx_mp_about_hide;
    }
}
