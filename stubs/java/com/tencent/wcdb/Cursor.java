// Stand-in for WCDB's com.tencent.wcdb.Cursor (com.tencent.wcdb:wcdb-android). WCDB loads a native library that
// is built only for Android devices, so here its cursor is the platform's android.database.Cursor.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
