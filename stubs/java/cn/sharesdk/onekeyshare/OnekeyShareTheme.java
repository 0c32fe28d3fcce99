// Stand-in for ShareSDK OnekeyShare's themes.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
