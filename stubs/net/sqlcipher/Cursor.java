// Stand-in for SQLCipher's net.sqlcipher.Cursor (the cursor type SQLiteDatabase.rawQuery returns to
// greenDAO's EncryptedDatabase). SQLCipher's native library cannot load on the JVM; see
// net.sqlcipher.database.SQLiteOpenHelper.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
