// Stand-in for the Facebook SDK: its request codes (64206 to 64305, the login using 64206).
package com.facebook;

public final class FacebookSdk {

    static final int REQUEST_CODE_OFFSET = 64206;

    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_OFFSET && requestCode < REQUEST_CODE_OFFSET + 100;
    }
}
