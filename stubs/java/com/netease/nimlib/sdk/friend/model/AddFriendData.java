// Stand-in for NetEase IM's AddFriendData: not rebuilt; a friend request.
package com.netease.nimlib.sdk.friend.model;

import com.netease.nimlib.sdk.friend.constant.VerifyType;

public class AddFriendData {
    private final String account;

    public AddFriendData(String account, VerifyType verifyType, String msg) {
        // verifyType and msg are dropped; NetEase's AddFriendData keeps both for the request.
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
