package com.zaltatro.android.remix;

/**
 * The attribute sets that the app's custom views read, under the names they use (some views name them by
 * short keys). Each is the styleable of res/values/view_attrs.xml, whose attributes stand in the order of the
 * indices the views read.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        public static final int[] AiReadAttrs = R.styleable.AiReadAttrs;
        public static final int[] AlphaClickImageView = R.styleable.AlphaClickImageView;
        public static final int[] AlphaClickButton = R.styleable.AlphaClickButton;
        public static final int[] ArrowTips = R.styleable.ArrowTips;
        public static final int[] BookTagMixLayout = R.styleable.BookTagMixLayout;
        public static final int[] CircleIndicator = R.styleable.CircleIndicator;
        public static final int[] CircleWaveView = R.styleable.CircleWaveView;
        public static final int[] ClearView = R.styleable.ClearView;
        public static final int[] CornerStatusTextView = R.styleable.CornerStatusTextView;
        public static final int[] ExpandableTextViewLayout = R.styleable.ExpandableTextViewLayout;
        public static final int[] GradientCircleImage = R.styleable.GradientCircleImage;
        public static final int[] KanRoundView = R.styleable.KanRoundView;
        public static final int[] MZPerAlertButton = R.styleable.MZPerAlertButton;
        public static final int[] LetterSpacingTextView = R.styleable.LetterSpacingTextView;
        public static final int[] PileLayout = R.styleable.PileLayout;
        public static final int[] RippleLayout = R.styleable.RippleLayout;
        public static final int[] TopArrowView = R.styleable.TopArrowView;
        public static final int[] VerticalRollTextView = R.styleable.VerticalRollTextView;
        public static final int[] ViewIndicator = R.styleable.ViewIndicator;
        public static final int[] aC = R.styleable.AudioBookCornerView;
        public static final int[] bX = R.styleable.PopupArrowView;
        public static final int[] ba = R.styleable.KGSpecialCoverView;
        public static final int[] bg = R.styleable.KgStateTextView;
        public static final int[] cM = R.styleable.SineWaveView;
        public static final int[] commentUserNameText = R.styleable.CommentUserNameText;
        public static final int[] customFontAttrs = R.styleable.CustomFontAttrs;
        public static final int[] dO = R.styleable.WaveProgressBar3;
        public static final int[] de = R.styleable.SlideSecondNameView;
        public static final int[] maskedRoundedImageView = R.styleable.MaskedRoundedImageView;
        public static final int[] mediaBoxLayout = R.styleable.MediaBoxLayout;
        public static final int[] musicBoxView = R.styleable.MusicBoxView;
        public static final int[] skinRectLayout = R.styleable.SkinRectLayout;
        public static final int[] w = R.styleable.CustomTransparentView;
        /** UserMZBottomLayout reads no attribute of its own. */
        public static final int[] K = new int[0];
    }
}
