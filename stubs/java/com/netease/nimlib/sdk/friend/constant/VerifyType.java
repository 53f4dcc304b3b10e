// Stand-in for NetEase IM's VerifyType: not rebuilt; how a friend request is made.
package com.netease.nimlib.sdk.friend.constant;

public enum VerifyType {
    DIRECT_ADD
}
