package unnamed;

import android.content.Context;

import com.ixvonor.data.DaoMaster;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/** Opens the app database and creates its tables on first use. */
public class DbOpenHelper extends DatabaseOpenHelper {

    public DbOpenHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        DaoMaster.createAllTables(db, false);
    }
}
