/*
 * Horizontally scrolling strip that hosts one SwipeMonitorLayoutTabView child and keeps a chosen
 * tab in view. setCurrentItem records a pending index, and the child's layout callback scrolls to
 * it once widths exist, jumping the first time and animating afterwards. The same callback widens
 * every tab once when the tabs are narrower than the strip. Touch handling shares gestures with
 * the parent in one of two modes chosen by disallowIntercept: an angle test on the drag, or
 * returning the gesture when the strip cannot scroll further that way.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * Description:支持滑动的TabView
 */
public class SwipeScrollTabView extends HorizontalScrollView implements SkinAware {

    private boolean autoSetBg=false;
    private boolean forbiddenSetBg=false;

    //为true时在dispatchTouchEvent中控制父View是否拦截触摸事件
    private boolean disallowIntercept;
    public SwipeScrollTabView( Context context,AttributeSet attrs,int defStyle ){
        super( context, attrs, defStyle );
        // Clears the will-not-draw flag so this view's own draw pass runs.
        setWillNotDraw(false);
        readAttributes( context, attrs );
        ViewConfiguration vc = ViewConfiguration.get( context );
        // A third of the paging slop, for example 48 px becomes 16 px. A move must go past this
        // distance before the edge hand-off in interceptHorizontalScroll.
        int mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop( vc )/3;
        touchSlop = mTouchSlop;
        // Field initializers have already run, so layoutChangeListener, pendingIndex and
        // instantScroll hold their starting values here.
        setupTabView();
    }

    public SwipeScrollTabView( Context context,AttributeSet attrs ){
        this( context, attrs, 0 );
    }

    private void readAttributes( Context context,AttributeSet attrs ){
        final TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.SwipeScrollTabView );
        if ( a != null ){
            // Attributes are read by index within the styleable array: 0 for autoSetBg and 1 for
            // forbiddenSetBg, both defaulting to false.
            autoSetBg=a.getBoolean( 0,false );
            forbiddenSetBg=a.getBoolean( 1,false );
            a.recycle();
        }
    }

    private void setupTabView(){
        tabView = getSwipeMonitorLayoutTabView();
        tabView.setId( com.zaltatro.android.remix.R.id.dt6 );
        tabView.setAutoSetBg( autoSetBg );
        tabView.setForbiddenSetBackground( forbiddenSetBg );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        tabView.setLayoutParams( params );
        tabView.setBackgroundColor( android.graphics.Color.TRANSPARENT );
        tabView.setLayoutChangeListener( layoutChangeListener );
        addView( tabView );
    }

    /**
     * Subclasses can override this to supply their own tab view. It is called during construction,
     * before any subclass fields are initialized.
     */
    protected SwipeMonitorLayoutTabView getSwipeMonitorLayoutTabView(){
        return new SwipeMonitorLayoutTabView( getContext() );
    }

    private int tabLength=0; //tab数

    public void setCustomTabView( SwipeMonitorLayoutTabView tabView ){
        // Unlike setupTabView, this does not set the id, background flags or layout params on the
        // new view; updateSkin then applies the current skin to it.
        removeView( this.tabView );
        this.tabView=tabView;
        this.tabView.setLayoutChangeListener( layoutChangeListener );
        addView( tabView );
        updateSkin();
    }

    SwipeMonitorLayoutTabView.LayoutChangeListener layoutChangeListener = new SwipeMonitorLayoutTabView.LayoutChangeListener(){
        @Override
        public void onLayoutChanged( boolean changed,int l,int t,int r,int b ){
            // Needs a changed layout, a pending index and a measured tab view. instantScroll is
            // true only until the first scrollToTab or jumpToTab, so only the first positioning
            // jumps.
            if ( changed && pendingIndex>=0 && tabView.getWidth()>0 ){
                if ( instantScroll ){
                    jumpToTab( pendingIndex );
                }else{
                    scrollToTab( pendingIndex );
                }
                pendingIndex=-1;
            }
            // Runs on every layout callback, but needsAdjust allows the widening only while
            // tabsWidth is still 0.
            adjustTabWidths();
        }

    };

    //没有铺满时需要计算每个tab的宽度；通过左右padding来计算出tab width;需要知道所有的tab宽度才行
    private void adjustTabWidths(){

        if ( !needsAdjust() ){
            return;
        }
        // tabsWidth is stored before the bail-outs. A sum of 0 lets a later layout retry, while a
        // nonzero sum ends further attempts even when no widening was applied.
        tabsWidth=computeTabsWidth();
        int screenWidth=getWidth();
        int itemCount=tabView.getItemCount();
        // needsAdjust has already ensured at least two tabs, so index itemCount-1 is valid.
        int tabWidthLast=getTabWidth( itemCount-1 );
        if ( tabsWidth==0 || screenWidth==0 || itemCount<2 ){ //至少两个item才能算padding，一个item会除以0
            return;
        }
        if ( screenWidth<=tabsWidth ){
            return;
        }
        int padding=computePadding( tabsWidth,tabWidthLast );

        for ( int i=0;i<tabView.getItemCount();i++ ){
            View view=tabView.getItemView( i );
            // Assumes each tab item view sits in a LinearLayout. Each tab grows by the padding on
            // both sides of its current width.
            LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)view.getLayoutParams();
            lp.width=view.getWidth()+( padding*2 );
            view.setLayoutParams( lp );
        }
    }


    private boolean needsAdjust(){
        int tabCount=tabView.getItemCount();
        if ( !tabView.isAdjustTabWidthEnabled() || tabCount<2 || tabsWidth>0 ){
            return false;
        }
        return true;
    }

    private int computeTabsWidth(){
        int tabWidth=0;
        for ( int i=0;i<tabView.getItemCount();i++ ){
            tabWidth+=getTabWidth( i );
        }
        return tabWidth;
    }


    private int computePadding( int tabsWidth,int lastTabWidth ){
        int tabCount=tabView.getItemCount();
        int width=getWidth();
        // Trace: a strip 1080 wide with four tabs of 200 gives tabsWidth 800 and last 200, so
        // (1080 - 100 - 600) / 7 = 54 and each tab becomes 308 wide.
        int padding=( width-( lastTabWidth/2 )-( tabsWidth-lastTabWidth ) )/( tabCount*2-1 );

        return padding;
    }

    private SwipeMonitorLayoutTabView tabView;
    public SwipeTabView getSwipeTabView(){
        return tabView;
    }

    public void setTabLength( int length ){
        this.tabLength = length;
    }

    private int offset=0;

    private int tabsWidth = 0;          //tab总宽度

    private int pendingIndex=-1;

    public void setCurrentItem( int which ){
        pendingIndex=which;
        // Tabs report width 0 before layout, so the scroll is then left to the layout callback.
        // pendingIndex stays set either way, so a later changed layout scrolls to it again.
        if ( getTabWidth( which )>0 ){
            scrollToTab( which );
        }
    }

    private boolean instantScroll = true; //为true时布局完成后直接跳转到目标tab，否则平滑滚动

    public void scrollToTab( int which ){
        boolean hasSpaceRight=hasSpaceRight( which );
        int centerOffset=getCenterOffset( which );
        // With width 1080, a tab at left 1200 and width 200 gives offset |1200 - 440| = 760, and
        // scrolling to 760 centres it. A tab at left 300 gives -140, which HorizontalScrollView
        // clamps to 0, the strip's start.
        smoothScrollTo( hasSpaceRight?-centerOffset:centerOffset,0 );
        instantScroll=false;
    }

    public void jumpToTab( int which ){
        boolean hasSpaceRight=hasSpaceRight( which );
        int centerOffset=getCenterOffset( which );
        scrollTo( hasSpaceRight?-centerOffset:centerOffset,0 );
        instantScroll=false;
    }

    /**
     * Compares the tab's right edge in strip coordinates with the container width, ignoring the
     * current scroll.
     */
    private boolean hasSpaceRight( int which ){
        int containerWidth=getContainerWidth();
        int tabLength=getTabLeft( which );
        int tabWidth=getTabWidth( which );
        int spaceRight=containerWidth-tabLength-tabWidth;
        return spaceRight>0;
    }

    private int getContainerWidth(){
        // Falls back to the screen width before layout, when getWidth is 0.
        return getWidth()>0?getWidth():screenWidth;
    }

    private int screenWidth=DisplayUtil.getScreenWidth( getContext() );

    private int getCenterOffset( int which ){
        int containerWidth=getContainerWidth();
        int tabLength=getTabLeft( which );
        int tabWidth=getTabWidth( which );
        int rightTabLength=( containerWidth-tabWidth )/2;   //tab居中时左端的位置
        return Math.abs( tabLength-rightTabLength );
    }


    int getTabWidth( int which ){
        return getSwipeTabView().getTabItemView( which ).getWidth();
    }

    int getTabLeft( int which ){
        // Sums the widths of earlier tabs, treating the tabs as laid end to end with no margins or
        // gaps.
        int rel=0;
        for ( int i=0;i<which;i++ ){
            rel+=getTabWidth( i );
        }
        return rel;
    }


    public void setmIsInCategory(boolean inCategory){
        tabView.setmIsInCategory(inCategory);
        tabView.setCateSwipeId(com.zaltatro.android.remix.R.layout.dx);
    }

    public void setInCategory(boolean inCategory){
        tabView.setmIsInCategory(inCategory);
        tabView.setCateSwipeId(com.zaltatro.android.remix.R.layout.dy);
    }

    @Override
    public void updateSkin(){
        tabView.updateSkin();
    }

    public void setDisallowIntercept( boolean disallowIntercept ){
        this.disallowIntercept=disallowIntercept;
    }

    private int lastX, lastY;
    private boolean isHorizontalDrag;

    public void setmForbiddenSetAnyBg( boolean mForbiddenSetAnyBg ){
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ){
        // With disallowIntercept off, touches pass straight through and onInterceptTouchEvent does
        // the edge hand-off instead.
        if ( !disallowIntercept ){
            return super.dispatchTouchEvent( ev );
        }
        int x=(int)ev.getX();
        int y=(int)ev.getY();
        switch ( ev.getAction() ){
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture from the parent at the start; MOVE decides whether to give it
                // back.
                getParent().requestDisallowInterceptTouchEvent( true );
                lastX=x;
                lastY=y;
                isHorizontalDrag=false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the DOWN point, since lastX and lastY are not updated
                // on MOVE.
                int deltaX=x-lastX;
                int deltaY=y-lastY;
                // A drag counts as horizontal when |dx| exceeds |dy|, so dx 30 and dy 10 give 3.
                // With dy 0 and dx nonzero the float ratio is infinite and counts as horizontal.
                // 0/0 is NaN and fails, but with no movement the claim is kept. The horizontal
                // latch holds until UP or CANCEL.
                if ( Math.abs( deltaX*1f )/Math.abs( deltaY )>1.0f ){
                    if ( !isHorizontalDrag ){
                        isHorizontalDrag=true;
                    }
                }
                // A drag not yet judged horizontal that has moved, such as dx 5 and dy 20,
                // releases the gesture so the parent can take it.
                if ( !isHorizontalDrag && ( Math.abs( deltaX )!=0 || Math.abs( deltaY )!=0 ) ){
                    getParent().requestDisallowInterceptTouchEvent( false );
                }else{
                    //可能是左右滑
                    getParent().requestDisallowInterceptTouchEvent( true );
                }
                break;
            case MotionEvent.ACTION_UP:
                lastX=(int)ev.getX();
                lastY=(int)ev.getY();
                isHorizontalDrag=false;
                break;
            case MotionEvent.ACTION_CANCEL:
                lastX=(int)ev.getX();
                lastY=(int)ev.getY();
                isHorizontalDrag=false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ){
        if ( !disallowIntercept ){
            return interceptHorizontalScroll( ev );
        }else{
            return super.onInterceptTouchEvent( ev );
        }

    }

    private int touchSlop;

    public boolean interceptHorizontalScroll( MotionEvent ev ){
        float x=ev.getX(), deltaX;
        switch ( ev.getAction() ){
            case MotionEvent.ACTION_DOWN:
                downX=ev.getX();
                // The parent is kept off the gesture until the drag shows the strip is at an edge.
                getParent().requestDisallowInterceptTouchEvent( true );
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX=x-downX;
                // With slop 16, moving 20 px right while scrollX is 0, or 20 px left at the right
                // end, returns the gesture to the parent.
                if ( deltaX>touchSlop && !canScrollLeft() ){
                    getParent().requestDisallowInterceptTouchEvent( false );
                }else if ( deltaX<-touchSlop && !canScrollRight() ){
                    getParent().requestDisallowInterceptTouchEvent( false );
                }
                break;
            case MotionEvent.ACTION_UP:
                // Each gesture end releases the claim, so the parent intercepts normally
                // afterwards.
                getParent().requestDisallowInterceptTouchEvent( false );
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent( false );
                break;
        }
        return super.onInterceptTouchEvent( ev );
    }

    private float downX;

    private boolean canScrollRight(){
        // A child 1500 wide in a 1080 strip can scroll right while scrollX is below 420.
        return getScrollX()<tabView.getWidth()-getContainerWidth();
    }

    private boolean canScrollLeft(){
        return getScrollX()>0;
    }
}
