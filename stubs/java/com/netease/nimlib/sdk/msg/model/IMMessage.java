// Stand-in for NetEase IM's IMMessage: not rebuilt; the app only names the type (in message filters).
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
}
