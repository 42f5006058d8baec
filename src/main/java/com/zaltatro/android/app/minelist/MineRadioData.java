/*
 * Plain holder for one radio row; the holders branch on type.
 */
package com.zaltatro.android.app.minelist;

public class MineRadioData {
    public String title;
    public String subtitle;
    public boolean enabled;
    public boolean visible;
    public int type;
}
