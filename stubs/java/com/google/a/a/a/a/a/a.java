// Stand-in for the desugar runtime's ThrowableExtension under its shrunk name com.google.a.a.a.a.a.a
// (not served by any registry): a(Throwable) prints the throwable's stack trace.
package com.google.a.a.a.a.a;

public final class a {
    private a() {
    }

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
