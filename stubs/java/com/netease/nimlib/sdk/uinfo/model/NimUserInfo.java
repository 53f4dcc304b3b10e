// Stand-in for NetEase IM's NimUserInfo: not rebuilt; one user's account, name and avatar. The app reads
// user infos back through Gson under the keys a (account), b (name) and c (avatar), so the fields carry
// those names.
package com.netease.nimlib.sdk.uinfo.model;

public class NimUserInfo {
    private final String a;
    private final String b;
    private final String c;

    public NimUserInfo(String account, String name, String avatar) {
        a = account;
        b = name;
        c = avatar;
    }
}
