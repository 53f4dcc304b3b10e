// Stand-in for NetEase IM's UserService: not rebuilt; user infos kept in memory for this process. With no
// IM server to ask, an account's info is made on first request with the account as its name and no avatar.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
    private final Map<String, NimUserInfo> infos = new HashMap<>();

    public synchronized List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) list.add(infos.computeIfAbsent(a, k -> new NimUserInfo(k, k, "")));
        return list;
    }
}
