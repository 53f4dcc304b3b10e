// Stand-in for the Tencent ad SDK's legacy NativeExpressAD: not rebuilt; the app only declares a field of it.
package com.qq.e.ads.nativ;

public class NativeExpressAD {
}
