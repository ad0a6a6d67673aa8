// Stand-in for the Yandex mobile ads SDK's ImpressionData: handed to onImpression, read by nobody.
package com.yandex.mobile.ads.common;

public final class ImpressionData {
}
