// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean). Nothing is shared, and the code
// names no platform, so there are no constants.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
}
