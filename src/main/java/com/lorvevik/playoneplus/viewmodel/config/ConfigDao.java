/*
 * Room DAO for configuration_table, covering insert with replace on key conflict, update by
 * primary key, a single-row read, and deletion of every row.
 */
package com.lorvevik.playoneplus.viewmodel.config;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lorvevik.playoneplus.model.config.Configuration;

@Dao
public interface ConfigDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void inset(Configuration configuration);

    @Update
    void update(Configuration configuration);

    /**
     * Returns one Configuration. The implementation reads only the first row the cursor yields and
     * returns null when the table is empty.
     */
    @Query("SELECT * FROM configuration_table")
    Configuration getConfigData();

    @Query("DELETE FROM configuration_table")
    void deleteAll();

}
