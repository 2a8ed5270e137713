// Stand-in for the Umeng share SDK (com.umeng.socialize): one entry of the share board, a platform or an added button.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    /** The word shown, or for an added button the name of the string resource that holds it. */
    public String mShowWord;
    public String mKeyword;
    /** null for an added button. */
    public SHARE_MEDIA mPlatform;
}
