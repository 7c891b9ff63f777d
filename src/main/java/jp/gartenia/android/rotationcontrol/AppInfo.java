/*
 * Holds one app's icon, display label, list index and package name in public mutable fields, all
 * set at once by the constructor.
 */
package jp.gartenia.android.rotationcontrol;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public Drawable icon=null;
    public String label=null;
    public int index=0;
    public String packageName=null;

    public AppInfo(Drawable icon,String label,int index,String packageName) { 
            this.icon = icon;
            this.label = label;
            this.index = index;
            this.packageName=packageName;
    }

}
