// Stand-in for NetEase IM's NIMClient: not rebuilt; hands out the in-memory services below.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserService;

public final class NIMClient {
    private static final FriendService FRIENDS = new FriendService();
    private static final UserService USERS = new UserService();

    public static <T> T getService(Class<T> service) {
        if (service == FriendService.class) return service.cast(FRIENDS);
        if (service == UserService.class) return service.cast(USERS);
        // Any other service class throws here; NIMClient serves every SDK service.
        throw new IllegalArgumentException("no stand-in for " + service.getName());
    }
}
