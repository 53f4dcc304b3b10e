// Stand-in for NetEase IM's FriendService: not rebuilt; the friend list kept in memory for this process.
// addFriend adds the account at once and reports success on the main thread.
package com.netease.nimlib.sdk.friend;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FriendService {
    private final Set<String> accounts = new LinkedHashSet<>();

    public synchronized InvocationFuture<Void> addFriend(AddFriendData data) {
        accounts.add(data.getAccount());
        return callback -> new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
    }

    public synchronized List<String> getFriendAccounts() {
        return new ArrayList<>(accounts);
    }

    public synchronized List<Friend> getFriends() {
        List<Friend> friends = new ArrayList<>();
        for (String a : accounts) friends.add(new Friend(a));
        return friends;
    }
}
