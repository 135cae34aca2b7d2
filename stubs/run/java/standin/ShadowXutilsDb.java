// Stand-in for xUtils' SQLite databases (org.xutils.x.getDb) in the Robolectric host, a shadow:
// Robolectric's SQLite needs a native library that Linux Arm lacks, and xUtils' HTTP opens its
// cookie database (DbCookieStore) before any request. Here there is no database: the cookie
// store catches the failures and keeps no cookies, and the requests go out as they are.
// It is applied to every test and the start by src/test/resources/robolectric.properties.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xutils.DbManager;
import org.xutils.x;

@Implements(value = x.class, isInAndroidSdk = false)
public class ShadowXutilsDb {

    @Implementation
    protected static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return null;
    }
}
