package com.zaltatro.common.base.maincontainer;

/** A page that the main container shows as one of its tabs; its listeners are told when it is shown. */
public interface MainContainerPage {
    /** The page's name, as logs and statistics show it. */
    String getName();
}
