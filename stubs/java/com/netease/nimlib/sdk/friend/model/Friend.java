// Stand-in for NetEase IM's Friend: not rebuilt; one friend's account.
package com.netease.nimlib.sdk.friend.model;

public class Friend {
    private final String account;

    public Friend(String account) {
        this.account = account;
    }
}
